/*
 * Lets the user pick how many passengers of each type to book, using five amount buttons per row
 * for 0 to 4. The counts are saved to the booking data only if they pass the rules. onPageOpened
 * copies every count from the data instance into the fields, wires the OK button and builds the
 * list. Each tap on an amount button goes to onClick, which sets one field and rebuilds the whole
 * list through fillList. The OK handler checks the working counts and, if they pass, writes all
 * eleven back and closes the page.
 */
package com.zalteno.airlines.ui;

import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalteno.cone.DialogNotification;
import com.zalteno.cone.MisDialogType;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.tna.apps.R;

public class PageBookingSelectPassenger extends PageBooking implements OnClickListener {

	/**
	 * Row labels indexed by row position 0 to 9. The same index picks the icon in _icon and the
	 * count field in fillList and onClick, and forms the first part of each button tag, so these
	 * must stay in the same order.
	 */
	private int[] _name = { R.string.adult, R.string.child, R.string.mobile_booking_src, R.string.mobile_booking_dis, R.string.mobile_booking_ann, R.string.mobile_booking_adr, R.string.mobile_booking_srr, R.string.mobile_booking_mdr, R.string.mobile_booking_cms, R.string.mobile_booking_mil };

	private int[] _icon = { R.drawable.booking_icon3, R.drawable.booking_icon4, R.drawable.booking_icon5, R.drawable.booking_icon6, R.drawable.booking_icon7, R.drawable.booking_icon8, R.drawable.booking_icon10, R.drawable.booking_icon11, R.drawable.booking_icon12, R.drawable.booking_icon13 };

	/**
	 * Working copies of the passenger counts, one per type. onPageOpened overwrites them from the
	 * data instance, so these starting values matter only before it runs.
	 */
	int _adt_count = 1;
	int _cnn_count = 0;
	int _src_count = 0;
	int _dis_count = 0;
	int _ann_count = 0;
	int _adr_count = 0;
	/**
	 * No row or tag index maps to this count, so it is only loaded, included in the OK checks and
	 * stored back unchanged.
	 */
	int _chr_count = 0;
	int _srr_count = 0;
	int _mdr_count = 0;
	int _cms_count = 0;
	int _mil_count = 0;

	private LinearLayout _list = null;

	public PageBookingSelectPassenger(int aViewId, int aPageType) {
		super(aViewId, aPageType);
	}

	@Override
	public void onInitPage() {

	}

	@Override
	public void onPageBack() {
		super.onPageBack();
	}

	@Override
	public void onPageOpened() {
		super.onPageOpened();

		setTitle(getI18nResourceString(R.string.mobile_booking));
		// The amount buttons edit only these copies; the data instance changes only when OK passes
		// validation.
		_adt_count = getDataInstance().getAdultCount();
		_cnn_count = getDataInstance().getChildCount();
		_src_count = getDataInstance().getSRCCount();
		_dis_count = getDataInstance().getDISCount();
		_ann_count = getDataInstance().getANNCount();
		_adr_count = getDataInstance().getADRCount();
		_chr_count = getDataInstance().getCHRCount();
		_srr_count = getDataInstance().getSRRCount();
		_mdr_count = getDataInstance().getMDRCount();
		_cms_count = getDataInstance().getCMSCount();
		_mil_count = getDataInstance().getMILCount();

		// OK
		Button forwardButton = (Button) getActivity().findViewById(R.id.comfirm);
		forwardButton.setText(getI18nResourceString(R.string.command_ok));
		forwardButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View aView) {

				// Rule one: at most four passengers in all, counting every type, including types
				// with no visible row. For example, 2 adults and 3 children sum to 5 and fail.
				if (4 < _adt_count + _cnn_count + _src_count + _dis_count + _ann_count + _adr_count + _chr_count + _srr_count + _mdr_count + _cms_count + _mil_count) {
					String err_message = getI18nResourceString(R.string.mobile_booking_main_err_5);
					new DialogNotification(err_message, MisDialogType.ERROR, 0);
				}

				else if (!(_cnn_count > 0 || _chr_count > 0) || _adt_count + _src_count + _dis_count + _adr_count + _srr_count + _mdr_count + _cms_count + _mil_count != 0) {
					// Checked when DIS plus MDR is nonzero: 1 DIS, 1 MDR and 3 ANN+CMS
					// gives 3 > 2 and fails.
					if (_ann_count + _cms_count > _dis_count + _mdr_count && _dis_count + _mdr_count != 0) {
						String err_message = getI18nResourceString(R.string.mobile_booking_main_err_6);
						new DialogNotification(err_message, MisDialogType.ERROR, 0);
					}

					else if (_ann_count + _cms_count != 0 && _dis_count + _mdr_count == 0) {
						// ANN or CMS with no DIS or MDR at all, e.g. 1 ANN alone. The previous
						// branch skips this case because it needs DIS plus MDR to be nonzero.
						String err_message = getI18nResourceString(R.string.mobile_booking_main_err_38);
						new DialogNotification(err_message, MisDialogType.ERROR, 0);
					}
					else {
						// Also reached with every count zero: with no children the outer test
						// holds and both ANN/CMS checks are false, so an empty selection is saved.
						getDataInstance().setAdultCount(_adt_count);
						getDataInstance().setChildCount(_cnn_count);
						getDataInstance().setSRCCount(_src_count);
						getDataInstance().setDISCount(_dis_count);
						getDataInstance().setANNCount(_ann_count);
						getDataInstance().setADRCount(_adr_count);
						getDataInstance().setCHRCount(_chr_count);
						getDataInstance().setSRRCount(_srr_count);
						getDataInstance().setMDRCount(_mdr_count);
						getDataInstance().setCMSCount(_cms_count);
						getDataInstance().setMILCount(_mil_count);
						// Runs only after all eleven counts are stored, so the next page sees the
						// new values.
						MisPageContainer.instance().closeCurrentPage(false);
					}

				} else {
					// Reached when there is at least one CNN or CHR and every other type except
					// ANN is zero, e.g. 1 child alone or 1 child with 1 ANN.
					String err_message = getI18nResourceString(R.string.mobile_booking_main_err_7);
					new DialogNotification(err_message, MisDialogType.ERROR, 0);
				}
			}
		});

		// Any failure finding the list or building rows is only printed, so the page stays open
		// with whatever rows were added before the error.
		try {
			_list = (LinearLayout) getActivity().findViewById(R.id.list);
			fillList();
		} catch (Throwable aThrowable) {
			aThrowable.printStackTrace();
		}
	}

	/**
	 * Appends one row per passenger type to _list from the current field values. It does not clear
	 * the list, so onClick calls removeAllViews before calling it.
	 */
	private void fillList() {
		View view;
		TextView category;
		TextView name;
		TextView amount_0;
		TextView amount_1;
		TextView amount_2;
		TextView amount_3;
		TextView amount_4;
		View divider;
		ImageView icon;

		// International bookings only offer adult and child
		int count = _name.length;
		// Counts of the hidden types still come from the data instance and still take part in the
		// OK checks.
		if (!getDataInstance().isDomestic()) {
			count = 2;
		}

		for (int i = 0; i < count; i++) {
			// Inflated with no parent and attached to _list only at the end of the loop body.
			view = getActivity().getLayoutInflater().inflate(R.layout.app_booking_select_passenger_item, null);
			category = (TextView) view.findViewById(R.id.category);
			// Headings and dividers start hidden. The switch below shows them only for rows 0, 5
			// and 9, which begin a group.
			category.setVisibility(View.GONE);

			divider = (View) view.findViewById(R.id.divider);
			divider.setVisibility(View.GONE);

			icon = (ImageView) view.findViewById(com.zalteno.lib.R.id.icon);
			icon.setImageResource(_icon[i]);

			name = (TextView) view.findViewById(R.id.name);
			name.setText(getI18nResourceString(_name[i]));
			// The child row gets an extra label appended after its name.
			if (1 == i) {
				name.setText(name.getText() + getI18nResourceString(R.string.mobile_booking_label_6));
			}

			amount_0 = (TextView) view.findViewById(R.id.amount_0);
			amount_0.setOnClickListener(this);
			// The tag "row_amount" is how onClick knows which field to set and to what value; e.g.
			// tag "3_2" sets _dis_count to 2.
			amount_0.setTag(i + "_0");

			amount_1 = (TextView) view.findViewById(R.id.amount_1);
			amount_1.setOnClickListener(this);
			amount_1.setTag(i + "_1");

			amount_2 = (TextView) view.findViewById(R.id.amount_2);
			amount_2.setOnClickListener(this);
			amount_2.setTag(i + "_2");

			amount_3 = (TextView) view.findViewById(R.id.amount_3);
			amount_3.setOnClickListener(this);
			amount_3.setTag(i + "_3");

			amount_4 = (TextView) view.findViewById(R.id.amount_4);
			amount_4.setOnClickListener(this);
			amount_4.setTag(i + "_4");

			int amount = 0;

			switch (i) {
			case 0:
				amount = _adt_count;
				category.setVisibility(View.VISIBLE);
				category.setText(getActivity().getString(R.string.mobile_booking_member_info_label_5));
				divider.setVisibility(View.VISIBLE);
				break;
			case 1:
				amount = _cnn_count;
				break;
			case 2:
				amount = _src_count;
				break;
			case 3:
				amount = _dis_count;
				break;
			case 4:
				amount = _ann_count;
				break;
			case 5:
				amount = _adr_count;
				category.setVisibility(View.VISIBLE);
				category.setText(getActivity().getString(R.string.mobile_booking_member_info_label_6));
				divider.setVisibility(View.VISIBLE);
				break;
			case 6:
				amount = _srr_count;
				break;
			case 7:
				amount = _mdr_count;
				break;
			case 8:
				amount = _cms_count;
				break;
			case 9:
				category.setVisibility(View.VISIBLE);
				category.setText(getActivity().getString(R.string.mobile_booking_mil));
				divider.setVisibility(View.VISIBLE);
				amount = _mil_count;
				break;
			}

			// The button matching the count gets white text and a "_d" background, the others
			// "_u", with end-piece drawables for the first and last buttons. A count outside 0 to
			// 4 matches no case, so no button is marked and the layout's own backgrounds stay.
			switch (amount) {
			case 0:
				amount_0.setTextColor(Color.WHITE);
				amount_0.setBackgroundResource(R.drawable.booking_quantity_l_d);
				amount_1.setBackgroundResource(R.drawable.booking_quantity_m_u);
				amount_2.setBackgroundResource(R.drawable.booking_quantity_m_u);
				amount_3.setBackgroundResource(R.drawable.booking_quantity_m_u);
				amount_4.setBackgroundResource(R.drawable.booking_quantity_r_u);
				break;
			case 1:
				amount_1.setTextColor(Color.WHITE);
				amount_0.setBackgroundResource(R.drawable.booking_quantity_l_u);
				amount_1.setBackgroundResource(R.drawable.booking_quantity_m_d);
				amount_2.setBackgroundResource(R.drawable.booking_quantity_m_u);
				amount_3.setBackgroundResource(R.drawable.booking_quantity_m_u);
				amount_4.setBackgroundResource(R.drawable.booking_quantity_r_u);
				break;
			case 2:
				amount_2.setTextColor(Color.WHITE);
				amount_0.setBackgroundResource(R.drawable.booking_quantity_l_u);
				amount_1.setBackgroundResource(R.drawable.booking_quantity_m_u);
				amount_2.setBackgroundResource(R.drawable.booking_quantity_m_d);
				amount_3.setBackgroundResource(R.drawable.booking_quantity_m_u);
				amount_4.setBackgroundResource(R.drawable.booking_quantity_r_u);
				break;
			case 3:
				amount_3.setTextColor(Color.WHITE);
				amount_0.setBackgroundResource(R.drawable.booking_quantity_l_u);
				amount_1.setBackgroundResource(R.drawable.booking_quantity_m_u);
				amount_2.setBackgroundResource(R.drawable.booking_quantity_m_u);
				amount_3.setBackgroundResource(R.drawable.booking_quantity_m_d);
				amount_4.setBackgroundResource(R.drawable.booking_quantity_r_u);
				break;
			case 4:
				amount_4.setTextColor(Color.WHITE);
				amount_0.setBackgroundResource(R.drawable.booking_quantity_l_u);
				amount_1.setBackgroundResource(R.drawable.booking_quantity_m_u);
				amount_2.setBackgroundResource(R.drawable.booking_quantity_m_u);
				amount_3.setBackgroundResource(R.drawable.booking_quantity_m_u);
				amount_4.setBackgroundResource(R.drawable.booking_quantity_r_d);
				break;
			}

			_list.addView(view);
		}
	}

	@Override
	public void onRefreshPage() {

	}

	@Override
	public void onRestorePage() {

	}

	@Override
	public void onPageClosed() {

	}

	/**
	 * Handles taps on the amount buttons, which fillList registers with this page; the OK button
	 * has its own listener.
	 */
	@Override
	public void onClick(View aView) {
		if (aView.getTag() != null) {
			// Tag format: "<passenger type index>_<amount>"
			String data[] = ((String) aView.getTag()).split("_");
			// Tags set by fillList always have two integer parts, the row index and the amount.
			int type = Integer.parseInt(data[0]);
			int amount = Integer.parseInt(data[1]);

			// Case 6 sets _srr_count, matching row 6 in fillList.
			switch (type) {
			case 0:
				_adt_count = amount;
				break;
			case 1:
				_cnn_count = amount;
				break;
			case 2:
				_src_count = amount;
				break;
			case 3:
				_dis_count = amount;
				break;
			case 4:
				_ann_count = amount;
				break;
			case 5:
				_adr_count = amount;
				break;
			case 6:
				_srr_count = amount;
				break;
			case 7:
				_mdr_count = amount;
				break;
			case 8:
				_cms_count = amount;
				break;
			case 9:
				_mil_count = amount;
				break;
			}

			// The new selection appears only by rebuilding every row; existing views are not
			// updated in place.
			_list.removeAllViews();
			fillList();
		}
	}

}
