/*
 * Builds the change-seat screen of mobile check-in: a strip of checked-in passengers from
 * UserStatus, a header of column letters, row labels and a grid of seat views built from the
 * CASeatMapInfo given to setSeatMapInfo. onInitPage must create the containers before onPageOpened
 * fills them; setSeatMapInfo clears the saved root so the next opening rebuilds, otherwise the
 * saved root is just restored. Seat clicks go to onClick, which swaps seat views and records the
 * focused passenger's new seat in a MemberRecord. A second listener handles the passenger strip,
 * info and OK buttons, OK sending every changed seat to MobileCheckinServer.changeSeat in a
 * background task.
 */
package com.zalteno.airlines.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norretix.lang.ErrorPack;
import com.zalteno.airlines.checkinobjs.CAPaxData;
import com.zalteno.airlines.checkinobjs.CAPaxInfo;
import com.zalteno.airlines.checkinobjs.CASeatData;
import com.zalteno.airlines.checkinobjs.CASeatMapInfo;
import com.zalteno.airlines.checkinobjs.CASeatRow;
import com.zalteno.airlines.service.MobileCheckinServer;
import com.zalteno.airlines.status.UserStatus;
import com.zalteno.airlines.ui.component.CustomHorizontalScrollView;
import com.zalteno.airlines.ui.component.CustomScrollViewListener;
import com.zalteno.airlines.ui.component.OnScrollChangedListener;
import com.zalteno.airlines.util.Util;
import com.zalteno.cone.AsyncWaittingIndicator;
import com.zalteno.cone.DialogNotification;
import com.zalteno.cone.MisDialogType;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.tna.apps.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class PageMobileCheckInChangeSeat extends PageMobileCheckInPage implements OnClickListener, OnScrollChangedListener
{
	/**
	 * Seat states stored in each seat view's ExSeatData tag; onClick compares them with ==, so a
	 * tag's status must be one of these constant references, not an equal string built elsewhere.
	 */
	private static final String STATUS_FREE_SEAT = "[X]";
	private static final String STATUS_NOT_SEAT = "[U]";
	private static final String STATUS_NOT_FREE_SEAT = "[O]";
	private static final String STATUS_CURRENT_SEAT = "[@]";
	/**
	 * Seat map of the flight; it must be set through setSeatMapInfo before any rebuild, including
	 * after releaseAllResource clears it, since onPageOpened reads it while scanning rows.
	 */
	private CASeatMapInfo _seat_map_info = null;
	/**
	 * Root view saved after a build; while it is non-null, onPageOpened only restores it instead
	 * of rebuilding.
	 */
	private LinearLayout _root_layout = null;
	private LinearLayout _loading = null;

	private LinearLayout _member_block = null;
	private LinearLayout _seat_block = null;
	private TextView _flight_number = null;
	private ImageButton _info_btn = null;
	/**
	 * Member layout of the passenger who receives seat clicks; its tag is that passenger's
	 * CAPaxData, whose name keys _members. It stays null when no passenger is checked in.
	 */
	private LinearLayout _forcus_member_layout = null;
	private Vector<LinearLayout> _members_layout = null;
	/**
	 * One MemberRecord per checked-in passenger, keyed by passenger name, holding the 1-based
	 * display number, the original seat and the newly chosen seat; a repeated name replaces the
	 * earlier record.
	 */
	private HashMap<String, MemberRecord> _members = null;
	/**
	 * Seat number to the view currently shown for it, for occupied, free and current seats only;
	 * onClick removes and re-puts entries whenever it swaps a seat's view, so later clicks find
	 * the replacement.
	 */
	private HashMap<String, LinearLayout> _seat_layouts_map = null;
	private CustomHorizontalScrollView _hs1 = null;
	private CustomHorizontalScrollView _hs2 = null;
	/**
	 * Visible width for the seat grid: display width minus 45 dip.
	 */
	private int _hs2_width = 0;
	/**
	 * Sum of the column widths added by fillColumns; when larger than _hs2_width the right arrow
	 * starts visible.
	 */
	private int _hs2_content_width = 0;
	private TextView _cabin_class = null;
	private Button _submit = null;
	private ImageView _arrow_l = null;
	private ImageView _arrow_r = null;
	/**
	 * Created once by constructMemberOnClickListener and reused on rebuilds until
	 * releaseAllResource clears it.
	 */
	private OnClickListener _member_on_click_listener = null;
	
	/**
	 * Constructor
	 * @param aViewResourceId Layout Resource
	 */
	public PageMobileCheckInChangeSeat(int aViewResourceId, int aPageType)
	{
		super(aViewResourceId, aPageType);
	}

	/**
	 * Create the member and seat containers
	 */
	public void onInitPage()
	{
		// onPageOpened clears these containers rather than creating them, so this must run first.
		_members_layout = new Vector<LinearLayout>();
		_members = new HashMap<String, MemberRecord>();
		_seat_layouts_map = new HashMap<String, LinearLayout>();
	}

	/**
	 * Set seat map info
	 * @param aSeatMapInfo CASeatMapInfo 
	 */
	public void setSeatMapInfo(CASeatMapInfo aSeatMapInfo)
	{
		_seat_map_info = aSeatMapInfo;
		// Dropping the saved root makes the next onPageOpened rebuild every view from the new map.
		_root_layout = null;
	}

	/**
	 * When the activity is resumed, all the views would be changed
	 */
	public void onPageOpened()
	{
		//in case of page is in the top of history
		if(_root_layout != null)
		{
			//restore the root block
			getActivity().setContentView(_root_layout);
			//force page layout
			_root_layout.forceLayout();
			//hide the loading indicator
			_loading.setVisibility(View.GONE);
		}
		else
		{
			// Fresh build: both widths are reset because fillColumns adds to the content width
			// instead of assigning it.
			_hs2_width = 0;
			_hs2_content_width = 0;
			_hs2_width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
			_hs2_width = _hs2_width - Util.convertDipToPixel(getActivity(), 45);
			
			_forcus_member_layout = null;
			constructMemberOnClickListener();
			// Column letters come only from the first row (col_scaned), so every row must have
			// seats at the same positions; row labels come from each row's first seat.
			boolean col_scaned = false;
			String cols[] = null;
			RowPair rows[] = null;
			for (int i = 0; i < _seat_map_info.getAllSeatRowSize(); i++)
			{
				final CASeatRow row = _seat_map_info.getSeatRow(i);
				if (cols == null)
					cols = new String[row.getAllSeatDataSize()];
				if (rows == null)
					rows = new RowPair[_seat_map_info.getAllSeatRowSize()];
				for (int j = 0; j < row.getAllSeatDataSize(); j++)
				{
					final CASeatData data = row.getSeatData(j);
					if (col_scaned == false)
					{
						// A blank seat number marks an aisle column as ""; otherwise the last
						// character is the column letter, e.g. "12C" gives "C".
						if (data.getSeatNumber().trim().equals(""))
							cols[j] = "";
						else
							cols[j] = data.getSeatNumber().substring(data.getSeatNumber().length() - 1);
					}
					// The row label is the first seat's number without its last character, e.g.
					// "12A" gives "12", and the row attribute is that seat's attributes.
					if (j == 0)
						rows[i] = new RowPair(data.getSeatNumber().substring(0, data.getSeatNumber().length() - 1), data.getSeatAttributes());
				}
				col_scaned = true;
			}
			// Emptied so a rebuild starts without views or records left from an earlier map.
			_members_layout.clear();
			_members.clear();
			_seat_layouts_map.clear();
			if (_seat_map_info != null)
			{
				_arrow_l = (ImageView) getActivity().findViewById(R.id.arrow_l);
				_arrow_l.setVisibility(View.GONE);
				_arrow_r = (ImageView) getActivity().findViewById(R.id.arrow_r);
				_arrow_r.setVisibility(View.GONE);
				_root_layout = (LinearLayout) getActivity().findViewById(R.id.change_seat_root);
				_loading = (LinearLayout) getActivity().findViewById(R.id.loading);
				_seat_block = (LinearLayout) getActivity().findViewById(R.id.seat_block);
				//get the title
				TextView title_label = (TextView) getActivity().findViewById(com.zalteno.lib.R.id.title);
				if(title_label != null)
				{
					title_label.setText(
						getI18nResourceString(R.string.page_check_in_change_seat_title));
				}
				_submit = (Button) getActivity().findViewById(R.id.comfirm);
				// OK and info buttons share the member listener, which tells them apart by
				// reference to _submit and _info_btn.
				_submit.setOnClickListener(_member_on_click_listener);
				_submit.setText(getI18nResourceString(R.string.command_ok));
				_info_btn = (ImageButton) getActivity().findViewById(com.zalteno.lib.R.id.info);
				_info_btn.setOnClickListener(_member_on_click_listener);
				_flight_number = (TextView) getActivity().findViewById(R.id.flight_number);
				// The flight number is appended to whatever text the layout already shows.
				_flight_number.setText(_flight_number.getText().toString() + _seat_map_info.getFlightNumber());
				_cabin_class = (TextView) getActivity().findViewById(R.id.cabin_class);
				_cabin_class.setText(getCabinClass(_seat_map_info.getCabinClass()));
				_member_block = (LinearLayout) getActivity().findViewById(R.id.member_block);
				// Passengers must be filled before fillSeatBlock, which labels each current seat
				// with the number of the MemberRecord whose original seat matches.
				fillPaxInfo();
				_hs1 = (CustomHorizontalScrollView)getActivity().findViewById(R.id.hs1);
				_hs2 = (CustomHorizontalScrollView)getActivity().findViewById(R.id.hs2);
				// Grid scroll callbacks are routed into onScrollChanged with the grid view itself,
				// which is how that handler recognizes them.
				_hs2.setOnScrollChangedListener(new CustomScrollViewListener()
				{
					public void onScrollChaged(int l, int t)
					{
						onScrollChanged(_hs2, l, t, 0, 0);
					}
				});
				fillColumns(cols);
				fillRows(rows);
				fillSeatBlock(rows, cols);
				// Example: seven columns, one of them an aisle, give 6 × 38 + 30 dip of content;
				// on a screen narrower than that plus 45 dip the right arrow appears.
				if(_hs2_content_width > _hs2_width)
					_arrow_r.setVisibility(View.VISIBLE);
			}
		}
	}

	public void onRefreshPage(){}

	public void onRestorePage(){}

	/**
	 * Handle clicks on the seats of the seat map
	 */
	public void onClick(View aView)
	{
		// Among the seat-grid views, only the blank blocks built for "U" status are FrameLayouts
		// with a listener; aisle blocks have none.
		if (aView instanceof FrameLayout)
			new DialogNotification(getI18nResourceString(R.string.page_check_in_change_seat_not_free_seat), MisDialogType.INFO, 0, Integer.MAX_VALUE, false);
		else if (aView instanceof LinearLayout)
		{
			// Position within the row, so a replacement view can be inserted at the same place.
			LinearLayout layout = (LinearLayout) aView;
			LinearLayout parent = (LinearLayout) layout.getParent();
			int index = parent.indexOfChild(layout);
			// seat is available
			if (((ExSeatData) layout.getTag()).getStatus() == STATUS_FREE_SEAT)
			{
				// Free seat: the clicked view is replaced by a selected-seat view numbered with
				// the focused passenger's id and tagged as current with that passenger's name.
				String seat_num = ((ExSeatData) layout.getTag()).getSeatNum();
				CAPaxData data = (CAPaxData) _forcus_member_layout.getTag();
				MemberRecord record = _members.get(data.getPaxName());
				parent.removeView(aView);
				// Inflating against the row without attaching gives the new view the row's layout
				// parameters.
				LinearLayout selected_layout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.app_mobile_check_in_change_seat_selected_seat, parent, false);
				parent.addView(selected_layout, index);
				selected_layout.setOnClickListener(this);
				TextView member = (TextView) selected_layout.findViewById(R.id.member_number);
				member.setBackgroundResource(R.drawable.chair_o_02);
				member.setText(String.valueOf(record.getId()));
				ExSeatData ex_data = new ExSeatData(seat_num, STATUS_CURRENT_SEAT, ((ExSeatData) layout.getTag()).getAttributes(), record.getName());
				selected_layout.setTag(ex_data);
				// The map entry is replaced so later clicks on this seat number reach the new
				// view.
				_seat_layouts_map.remove(seat_num);
				_seat_layouts_map.put(seat_num, selected_layout);
				// If the passenger had already picked another seat, that seat's view is swapped
				// back to a free chair (chair_04 when its attribute is "U", chair_01 otherwise),
				// so each passenger holds at most one new seat.
				if (!record.getNewSeat().equals(""))
				{
					String bef_seat = record.getNewSeat();
					LinearLayout bef_seat_layout = _seat_layouts_map.remove(bef_seat);
					ExSeatData bf_ex_seat_data = ((ExSeatData) bef_seat_layout.getTag());
					LinearLayout normal_layout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.app_mobile_check_in_change_seat_normal_seat, parent, false);
					normal_layout.setOnClickListener(this);
					ImageView image = (ImageView) normal_layout.findViewById(R.id.chair);
					if (!bf_ex_seat_data.getAttributes().equalsIgnoreCase("U"))
						image.setImageResource(R.drawable.chair_01);
					else
						image.setImageResource(R.drawable.chair_04);
					ExSeatData ex_data1 = new ExSeatData(bf_ex_seat_data.getSeatNum(), STATUS_FREE_SEAT, bf_ex_seat_data.getAttributes(), "");
					normal_layout.setTag(ex_data1);
					_seat_layouts_map.put(bef_seat, normal_layout);
					LinearLayout bf_parent = (LinearLayout) bef_seat_layout.getParent();
					int bf_index = bf_parent.indexOfChild(bef_seat_layout);
					bf_parent.removeView(bef_seat_layout);
					bf_parent.addView(normal_layout, bf_index);
				}
				// Once a new seat exists, the strip entry shows the passenger's number and that
				// seat.
				record.setNewSeat(seat_num);
				((LinearLayout) _forcus_member_layout.findViewById(R.id.changed_seat_block)).setVisibility(View.VISIBLE);
				((TextView) _forcus_member_layout.findViewById(R.id.changed_num)).setText(String.valueOf(record.getId()));
				((TextView) _forcus_member_layout.findViewById(R.id.changed_seat)).setText(record.getNewSeat());
				new DialogNotification(getI18nResourceString(R.string.page_check_in_change_seat_your_choose) + seat_num, MisDialogType.INFO, 0, Integer.MAX_VALUE, false);
			}
			//seat is not available
			else if (((ExSeatData) layout.getTag()).getStatus() == STATUS_NOT_FREE_SEAT)
				new DialogNotification(getI18nResourceString(R.string.page_check_in_change_seat_not_free_seat), MisDialogType.INFO, 0, Integer.MAX_VALUE, false);
			//seat is passenger's
			else if (((ExSeatData) layout.getTag()).getStatus() == STATUS_CURRENT_SEAT)
			{
				// Current seat: the outcome depends on whether the seat is the focused passenger's
				// original, a new pick, or another passenger's original.
				String seat_num = ((ExSeatData) layout.getTag()).getSeatNum();
				CAPaxData data = (CAPaxData) _forcus_member_layout.getTag();
				MemberRecord record = _members.get(data.getPaxName());
				ExSeatData ex_seat_data = (ExSeatData) layout.getTag();
				if (ex_seat_data.getSeatNum().equals(record.getOldSeat()))
				{
					// Clicking one's own original seat with no pick only repeats it in a message;
					// with a pick, the pick is freed and the strip entry hidden, which cancels the
					// change.
					if (record.getNewSeat().equals(""))
						new DialogNotification(getI18nResourceString(R.string.page_check_in_change_seat_your_choose) + seat_num, MisDialogType.INFO, 0, Integer.MAX_VALUE, false);
					else
					{
						String bef_seat = record.getNewSeat();
						LinearLayout bef_seat_layout = _seat_layouts_map.remove(bef_seat);
						ExSeatData bf_ex_seat_data = ((ExSeatData) bef_seat_layout.getTag());
						LinearLayout normal_layout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.app_mobile_check_in_change_seat_normal_seat, parent, false);
						normal_layout.setOnClickListener(this);
						ImageView image = (ImageView) normal_layout.findViewById(R.id.chair);
						if (!bf_ex_seat_data.getAttributes().equalsIgnoreCase("U"))
							image.setImageResource(R.drawable.chair_01);
						else
							image.setImageResource(R.drawable.chair_04);
						// The existing tag object is reused and mutated here, whereas the
						// free-seat path builds a new one.
						bf_ex_seat_data.setStatus(STATUS_FREE_SEAT);
						bf_ex_seat_data.setOccupyPaxName("");
						normal_layout.setTag(bf_ex_seat_data);
						_seat_layouts_map.put(bef_seat, normal_layout);
						LinearLayout bf_parent = (LinearLayout) bef_seat_layout.getParent();
						int bf_index = bf_parent.indexOfChild(bef_seat_layout);
						bf_parent.removeView(bef_seat_layout);
						bf_parent.addView(normal_layout, bf_index);
						record.setNewSeat("");
						((LinearLayout) _forcus_member_layout.findViewById(R.id.changed_seat_block)).setVisibility(View.GONE);
						((TextView) _forcus_member_layout.findViewById(R.id.changed_num)).setText("");
						((TextView) _forcus_member_layout.findViewById(R.id.changed_seat)).setText("");
						new DialogNotification(getI18nResourceString(R.string.page_check_in_change_seat_your_choose) + seat_num, MisDialogType.INFO, 0, Integer.MAX_VALUE, false);
					}
				}
				else
				{
					// Not the focused passenger's original seat: a seat that is already anyone's
					// new pick reports a duplicate, a seat that is another passenger's original
					// reports not free, and otherwise the click does nothing.
					if (ex_seat_data.getSeatNum().equals(record.getNewSeat()))
						new DialogNotification(getI18nResourceString(R.string.page_check_in_change_seat_duplicate) + seat_num, MisDialogType.INFO, 0, Integer.MAX_VALUE, false);
					else
					{
						Iterator<MemberRecord> iter = _members.values().iterator();
						while (iter.hasNext())
						{
							MemberRecord mr = iter.next();
							if (ex_seat_data.getSeatNum().equals(mr.getNewSeat()))
							{
								new DialogNotification(getI18nResourceString(R.string.page_check_in_change_seat_duplicate) + seat_num, MisDialogType.INFO, 0, Integer.MAX_VALUE, false);
								return;
							}
						}
						iter = _members.values().iterator();
						while (iter.hasNext())
						{
							MemberRecord mr = iter.next();
							if (!mr.getName().equals(record.getName()) && ex_seat_data.getSeatNum().equals(mr.getOldSeat()))
							{
								new DialogNotification(getI18nResourceString(R.string.page_check_in_change_seat_not_free_seat), MisDialogType.INFO, 0, Integer.MAX_VALUE, false);
								return;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * The scroll change listener
	 */
	public void onScrollChanged(View aView, int l, int t, int oldl, int oldt)
	{
		// Only the grid scroll view is handled; its offset is copied to the header view _hs1 so
		// the column letters stay aligned.
		if (aView == _hs2)
		{
			_hs1.scrollTo(l, t);
			// The left arrow shows only once the grid has been scrolled right at all.
			if (_hs2.getScrollX() <= 0)
				_arrow_l.setVisibility(View.GONE);
			else
				_arrow_l.setVisibility(View.VISIBLE);
			// The right arrow hides once the right edge reaches the grid's measured width, e.g.
			// offset 200 plus width 400 against a 600-pixel grid.
			if (_hs2.getScrollX() + _hs2.getWidth() >= _seat_block.getMeasuredWidth())
				_arrow_r.setVisibility(View.GONE);
			else
				_arrow_r.setVisibility(View.VISIBLE);
		}
	}

	private void fillPaxInfo()
	{
		// Only passengers flagged as checked in get a strip entry; member_count gives them 1-based
		// numbers in list order.
		final CAPaxInfo pax_info = UserStatus.getCAPaxInfo();
		int member_count = 0;
		for (int i = 0; i < pax_info.getAllPaxDataSize(); i++)
		{
			final CAPaxData pdata = pax_info.getPaxData(i);
			if (pdata.isCheckInStatus())
			{
				member_count++;
				// Every entry, the first one included, is preceded by a 1 dip grey divider.
				FrameLayout fl = new FrameLayout(getActivity());
				fl.setLayoutParams(new ViewGroup.LayoutParams(Util.convertDipToPixel(getActivity(), 1), ViewGroup.LayoutParams.FILL_PARENT));
				fl.setBackgroundColor(0xff959595);
				_member_block.addView(fl);
				LinearLayout layout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.app_mobile_check_in_change_seat_member, null);
				_member_block.addView(layout);
				_members_layout.add(layout);
				layout.setTag(pdata);
				// The first checked-in passenger starts focused and highlighted.
				if (member_count == 1)
				{
					_forcus_member_layout = layout;
					layout.setBackgroundColor(0xffb4c8dc);
				}
				_members.put(pdata.getPaxName(), new MemberRecord(member_count, pdata.getPaxName(), pdata.getSeatNumber()));
				TextView f_name = (TextView) layout.findViewById(R.id.first_name);
				TextView l_name = (TextView) layout.findViewById(R.id.last_name);
				// Names are split on single spaces: two parts give first and last name; otherwise
				// the first part is the first name and each further part is appended with a space
				// before it, so "X Y Z" gives last name " Y Z" and a single part leaves it empty.
				final String names[] = pdata.getPaxName().split(" ");
				if (names.length == 2)
				{
					f_name.setText(names[0]);
					l_name.setText(names[1]);
				}
				else
				{
					f_name.setText(names[0]);
					String last_name = "";
					for (int j = 1; j < names.length; j++)
					{
						if (names.length > 1)
							last_name += " ";
						last_name += names[j];
					}
					l_name.setText(last_name);
				}
				TextView text = (TextView) layout.findViewById(R.id.original_num);
				text.setText(String.valueOf(member_count));
				text.setTag(Integer.valueOf(member_count));
				final TextView original_seat = (TextView) layout.findViewById(R.id.original_seat);
				original_seat.setText(pdata.getSeatNumber());
				original_seat.setTag(pdata.getSeatNumber());
				final LinearLayout original_num_block = (LinearLayout) layout.findViewById(R.id.original_num_block);
				// Tapping the number block goes to the member listener, which moves the focus to
				// this entry.
				original_num_block.setOnClickListener(_member_on_click_listener);
				final LinearLayout changed_seat_block = (LinearLayout) layout.findViewById(R.id.changed_seat_block);
				changed_seat_block.setVisibility(View.GONE);
			}
		}
		// Empty placeholders pad the strip to three slots; with no checked-in passenger the first
		// placeholder has no divider before it. Placeholders get no tag or listener.
		for (int i = member_count; i < 3; i++)
		{
			if (i != 0)
			{
				FrameLayout fl = new FrameLayout(getActivity());
				fl.setLayoutParams(new ViewGroup.LayoutParams(Util.convertDipToPixel(getActivity(), 1), ViewGroup.LayoutParams.FILL_PARENT));
				fl.setBackgroundColor(0xff959595);
				_member_block.addView(fl);
			}
			final LinearLayout layout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.app_mobile_check_in_change_seat_member, null);
			_member_block.addView(layout);
			final TextView f_name = (TextView) layout.findViewById(R.id.first_name);
			f_name.setVisibility(View.GONE);
			final TextView l_name = (TextView) layout.findViewById(R.id.last_name);
			l_name.setVisibility(View.GONE);
			final LinearLayout original_num_block = (LinearLayout) layout.findViewById(R.id.original_num_block);
			original_num_block.setVisibility(View.GONE);
			LinearLayout changed_seat_block = (LinearLayout) layout.findViewById(R.id.changed_seat_block);
			changed_seat_block.setVisibility(View.GONE);
		}
	}

	private void fillColumns(String cols[])
	{
		final LinearLayout column_block = (LinearLayout) getActivity().findViewById(R.id.column_block);
		for (int i = 0; i < cols.length; i++)
		{
			final TextView col = new TextView(getActivity());
			// Aisle columns are 30 dip wide and seat columns 38 dip, matching the blocks
			// fillSeatBlock builds, so header and grid line up.
			if (cols[i].equals(""))
			{
				col.setLayoutParams(new ViewGroup.LayoutParams(Util.convertDipToPixel(getActivity(), 30), ViewGroup.LayoutParams.WRAP_CONTENT));
				_hs2_content_width += Util.convertDipToPixel(getActivity(), 30);
			}
			else
			{
				col.setLayoutParams(new ViewGroup.LayoutParams(Util.convertDipToPixel(getActivity(), 38), ViewGroup.LayoutParams.WRAP_CONTENT));
				_hs2_content_width += Util.convertDipToPixel(getActivity(), 38);
			}
			col.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
			col.setGravity(Gravity.CENTER_HORIZONTAL);
			col.setTextSize(18);
			col.setText(cols[i]);
			col.setShadowLayer(1, 0, -1, 0xFF000000);
			column_block.addView(col);
		}
	}

	private void fillRows(RowPair rows[])
	{
		final LinearLayout row_block = (LinearLayout) getActivity().findViewById(R.id.row_block);
		for (int i = 0; i < rows.length; i++)
		{
			final LinearLayout layout = new LinearLayout(getActivity());
			layout.setOrientation(LinearLayout.HORIZONTAL);
			// Each label row is 40 dip high, the same height as the grid's blocks.
			layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, Util.convertDipToPixel(getActivity(), 40)));
			row_block.addView(layout);
			final TextView row = new TextView(getActivity());
			row.setLayoutParams(new ViewGroup.LayoutParams(Util.convertDipToPixel(getActivity(), 28), ViewGroup.LayoutParams.FILL_PARENT));
			row.setTextColor(Color.BLACK);
			row.setTextSize(16);
			row.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
			row.setSingleLine(true);
			row.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			row.setPadding(0, 0, Util.convertDipToPixel(getActivity(), 5), 0);
			row.setText(rows[i].getId());
			final ImageView image = new ImageView(getActivity());
			image.setLayoutParams(new ViewGroup.LayoutParams(Util.convertDipToPixel(getActivity(), 12), ViewGroup.LayoutParams.FILL_PARENT));
			image.setScaleType(ScaleType.CENTER);
			// Row attribute "E" shows c_ex, "-" shows c_airfoil, and any other value hides the
			// icon.
			if (rows[i].getAttrbute().equalsIgnoreCase("E"))
				image.setImageResource(R.drawable.c_ex);
			else if (rows[i].getAttrbute().equalsIgnoreCase("-"))
				image.setImageResource(R.drawable.c_airfoil);
			else
				image.setVisibility(View.GONE);
			layout.addView(row);
			layout.addView(image);
		}
	}

	private void fillSeatBlock(RowPair rows[], String cols[])
	{
		_seat_block = (LinearLayout) getActivity().findViewById(R.id.seat_block);
		for (int row = 0; row < rows.length; row++)
		{
			final LinearLayout layout = new LinearLayout(getActivity());
			layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			layout.setOrientation(LinearLayout.HORIZONTAL);
			_seat_block.addView(layout);
			final CASeatRow seat_row = _seat_map_info.getSeatRow(row);
			for (int col = 0; col < cols.length; col++)
			{
				// Aisle cells get an empty, non-clickable 30 by 40 dip block and no map entry.
				if (cols[col].equals(""))
				{
					final FrameLayout block = new FrameLayout(getActivity());
					block.setLayoutParams(new ViewGroup.LayoutParams(Util.convertDipToPixel(getActivity(), 30), Util.convertDipToPixel(getActivity(), 40)));
					layout.addView(block);
				}
				else
				{
					// the seat data
					final CASeatData seat_data = seat_row.getSeatData(col);
					// The status is matched, ignoring case or by its first character, in this
					// order: occupied, U, free with attribute "U", current, then plain free; the
					// "U"-attribute branch must stay before plain free or it would never run. A
					// status matching none adds no view for that cell.
					final String status = seat_data.getSeatStatus();
					final String attributes = seat_data.getSeatAttributes();
					// occupied seat
					if (status.equalsIgnoreCase("O") || status.startsWith("O"))
					{
						final LinearLayout normal_layout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.app_mobile_check_in_change_seat_normal_seat, null);
						layout.addView(normal_layout);
						normal_layout.setOnClickListener(this);
						final ImageView image = (ImageView) normal_layout.findViewById(R.id.chair);
						image.setImageResource(R.drawable.chair_02);
						ExSeatData data = new ExSeatData(seat_data.getSeatNumber(), STATUS_NOT_FREE_SEAT, seat_data.getSeatAttributes(), "");
						normal_layout.setTag(data);
						_seat_layouts_map.put(seat_data.getSeatNumber(), normal_layout);
					}
					// U seat
					else if (status.equalsIgnoreCase("U") || status.startsWith("U"))
					{
						// "U" cells are blank but clickable so onClick can report them as not
						// free; they are not put in _seat_layouts_map.
						final FrameLayout block = new FrameLayout(getActivity());
						block.setLayoutParams(new ViewGroup.LayoutParams(Util.convertDipToPixel(getActivity(), 38), Util.convertDipToPixel(getActivity(), 40)));
						layout.addView(block);
						ExSeatData data = new ExSeatData(seat_data.getSeatNumber(), STATUS_NOT_SEAT, seat_data.getSeatAttributes(), "");
						block.setClickable(true);
						block.setOnClickListener(this);
						block.setTag(data);
					}
					// X and U attributes
					else if ((status.equalsIgnoreCase("X") || status.startsWith("X")) && attributes.equalsIgnoreCase("U"))
					{
						final LinearLayout normal_layout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.app_mobile_check_in_change_seat_normal_seat, null);
						layout.addView(normal_layout);
						normal_layout.setOnClickListener(this);
						final ImageView image = (ImageView) normal_layout.findViewById(R.id.chair);
						image.setImageResource(R.drawable.chair_04);
						ExSeatData data = new ExSeatData(seat_data.getSeatNumber(), STATUS_FREE_SEAT, seat_data.getSeatAttributes(), "");
						normal_layout.setTag(data);
						_seat_layouts_map.put(seat_data.getSeatNumber(), normal_layout);
					}
					// current passenger's seat
					else if (status.equalsIgnoreCase("@") || status.startsWith("@"))
					{
						final LinearLayout select_layout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.app_mobile_check_in_change_seat_selected_seat, null);
						layout.addView(select_layout);
						select_layout.setOnClickListener(this);
						TextView member = (TextView) select_layout.findViewById(R.id.member_number);
						member.setBackgroundResource(R.drawable.chair_o_01);
						ExSeatData data = new ExSeatData(seat_data.getSeatNumber(), STATUS_CURRENT_SEAT, seat_data.getSeatAttributes(), "");
						select_layout.setTag(data);
						// The current seat is labeled with the id of the passenger whose original
						// seat it is; without a match it stays unlabeled and has no owner name.
						Iterator<MemberRecord> iter = _members.values().iterator();
						while (iter.hasNext())
						{
							MemberRecord mr = iter.next();
							if (mr.getOldSeat().equals(seat_data.getSeatNumber()))
							{
								member.setText(String.valueOf(mr.getId()));
								data.setOccupyPaxName(mr.getName());
								break;
							}
						}
						_seat_layouts_map.put(seat_data.getSeatNumber(), select_layout);
					}
					// available seat
					else if (status.equalsIgnoreCase("X") || status.startsWith("X"))
					{
						final LinearLayout normal_layout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.app_mobile_check_in_change_seat_normal_seat, null);
						layout.addView(normal_layout);
						normal_layout.setOnClickListener(this);
						final ImageView image = (ImageView) normal_layout.findViewById(R.id.chair);
						image.setImageResource(R.drawable.chair_01);
						ExSeatData data = new ExSeatData(seat_data.getSeatNumber(), STATUS_FREE_SEAT, seat_data.getSeatAttributes(), "");
						normal_layout.setTag(data);
						_seat_layouts_map.put(seat_data.getSeatNumber(), normal_layout);
					}
				}
			}
		}
	}

	/**
	 * Construct the member on-click listener
	 */
	private void constructMemberOnClickListener()
	{
		// The null check keeps a single instance across rebuilds.
		if (_member_on_click_listener == null)
		{
			_member_on_click_listener = new OnClickListener()
			{
				public void onClick(View aView)
				{
					if (aView == _info_btn)
						MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_MOBILE_CHECK_IN_CHANGE_SEAT_EXPLANATION, true);
					else if (aView == _submit)
					{
						// submit seat change to server
						boolean any_changed = false;
						// Submitting needs at least one record that hasChanged; otherwise the user
						// is prompted to pick a seat.
						final Iterator<MemberRecord> check_iter = _members.values().iterator();
						while (check_iter.hasNext())
						{
							if (check_iter.next().hasChanged())
								any_changed = true;
						}
						if (!any_changed)
						{
							new DialogNotification(getI18nResourceString(R.string.page_check_in_change_seat_click_seat_to_change), MisDialogType.INFO, 0, Integer.MAX_VALUE, false);
							return;
						}
						// The loading view is shown here and handed to the indicator; doUiTask
						// hides it again.
						_loading.setVisibility(View.VISIBLE);
						new AsyncWaittingIndicator(getActivity(), getI18nResourceString(R.string.alert_message_downloading), new Object[] { _loading }) {
							protected void doAsyncCommand()
							{
								// Names and seats are joined in the same iteration, so position i
								// of each list belongs together, e.g. "P1,P2" with "12C,14D".
								final Iterator<MemberRecord> iter = _members.values().iterator();
								String pax_name = "";
								String seat_num = "";
								while (iter.hasNext())
								{
									MemberRecord mr = iter.next();
									if (mr.hasChanged())
									{
										if (!pax_name.equals(""))
											pax_name += ",";
										pax_name += mr.getName();
										if (!seat_num.equals(""))
											seat_num += ",";
										seat_num += mr.getNewSeat();
									}
								}
								final StringBuffer err_msg = new StringBuffer();
								final ErrorPack err_pack = new ErrorPack();
								final boolean result = MobileCheckinServer.changeSeat(
									UserStatus.getCAUserInfo().getSessionId(),
									pax_name, _seat_map_info.getFlightNumber(), seat_num, UserStatus.getLanguage(),
									UserStatus.getCAUserInfo(), UserStatus.getCAFlightInfo(), UserStatus.getCAPaxInfo(),
									err_msg, err_pack);

								// The error text prefers err_msg, then the ErrorPack message, then
								// a generic retry message.
								String errorMessage = err_msg.length() > 0 ? err_msg.toString() : err_pack.getErrorMessage();
								if (errorMessage.length() == 0)
									errorMessage = getI18nResourceString(R.string.alert_failed_to_submit_the_request_please_try_again_later);
								// Success requires both a true result and an empty err_msg; the
								// comma lists are split again for the result page.
								if (result && err_msg.length() == 0)
								{
									UserStatus.setBarcode(null);
									// show the result page
									final PageMobileCheckInChangeSeatResult page
										= (PageMobileCheckInChangeSeatResult) MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_MOBILE_CHECK_IN_CHANGE_SEAT_RESULT);
									final String pax_names[] = pax_name.split(",");
									final String pax_seats[] = seat_num.split(",");
									page.setFlightNumber(_seat_map_info.getFlightNumber(), pax_names , pax_seats);
									MisPageContainer.instance().switchToPage(page, true);
									submitUiTaskCommand(0, null);
									// After switching, the last history entry is dropped and this
									// page's references released, so showing this page again needs
									// setSeatMapInfo first.
									MisPageContainer.instance().removePageInHistory(MisPageContainer.instance().getHistorySize() - 1);
									releaseAllResource();
								}
								else
								{
									// show error message
									final Bundle taskParameters = new Bundle();
									// Failure: an error dialog, then the loading view is hidden
									// through doUiTask.
									new DialogNotification(errorMessage, MisDialogType.ERROR, 0, Integer.MIN_VALUE, false);
									// hide progress bar
									submitUiTaskCommand(0, taskParameters);
								}
							}
							
							protected void doUiTask(int aTaskId, Bundle aTaskParameters)
							{
								// Every task id hides the loading view, on success and failure
								// alike.
								_loading.setVisibility(View.GONE);
							}
						};
					}
					else
					{
						// change the passenger focus
						final LinearLayout layout = (LinearLayout) aView;
						// The number block sits two levels below the member root, so its
						// grandparent is the entry to highlight; the previous focus goes back to
						// white.
						final LinearLayout root = (LinearLayout) layout.getParent().getParent();
						_forcus_member_layout.setBackgroundColor(0xffffffff);
						root.setBackgroundColor(0xffb4c8dc);
						_forcus_member_layout = root;
						new DialogNotification(getI18nResourceString(R.string.page_check_in_change_seat_click_seat_to_change), MisDialogType.INFO, 0, Integer.MAX_VALUE, false);
					}
				}
			};
		}
	}
	//releases the all resources while go next page
	private void releaseAllResource(){
		// Clearing the root and seat map forces a full rebuild on the next onPageOpened, where the
		// cleared views and listener are looked up or created again.
		_seat_map_info = null;
		_root_layout = null;
		_member_block = null;
		_flight_number = null;
		_info_btn = null;
		_forcus_member_layout = null;
		_hs1 = null;
		_hs2 = null;
		_cabin_class = null;
		_member_on_click_listener = null;
		_submit = null;
		if(_members_layout != null)
			_members_layout.clear();
		if(_members != null)
			_members.clear();
		if(_seat_layouts_map != null)
			_seat_layouts_map.clear();
	}
}
