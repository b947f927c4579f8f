/*
 * Shows, for each flight segment of the current check-in, the passengers on it with their check-in
 * status, seat and note. onInitPage creates the flight-number table. onPageOpened first fills that
 * table through loadPaxTable from the shared UserStatus flight and passenger data, then inflates
 * one block per flight and one row per passenger through getPaxLayoutItem. Both passes walk the
 * same flight list and meet through the flight-number key; the page has no actions of its own and
 * hides its confirm button.
 */
package com.zalteno.airlines.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalteno.airlines.checkinobjs.CAFlightData;
import com.zalteno.airlines.checkinobjs.CAFlightInfo;
import com.zalteno.airlines.checkinobjs.CAOnwardData;
import com.zalteno.airlines.checkinobjs.CAPaxData;
import com.zalteno.airlines.checkinobjs.CAPaxInfo;
import com.zalteno.airlines.status.UserStatus;
import com.zalteno.airlines.util.Util;
import com.zalteno.cone.MisAndroidPage;
import com.zalteno.tna.apps.R;

import java.util.Hashtable;
import java.util.Vector;

public class PageMobileCheckInPaxInfo extends MisAndroidPage implements View.OnClickListener
{
	private LinearLayout _root = null;	
	/**
	 * Maps a flight number to the passenger rows for that flight. It is created in onInitPage, so
	 * loadPaxTable throws if that has not run first. Two flights with the same number share one
	 * key, and the later put replaces the earlier list.
	 */
	private Hashtable<String, Vector<PaxInfo>> _table = null;
	
	public PageMobileCheckInPaxInfo(int aViewResourceId, int aPageType)
	{
		super(aViewResourceId, aPageType);
	}

	@Override
	public void onInitPage()
	{		
		_table = new Hashtable<String, Vector<PaxInfo>>();
	}

	@Override
	public void onPageOpened()
	{
		_root = (LinearLayout) getActivity().findViewById(R.id.root_block);
		
		TextView title_label = (TextView) getActivity().findViewById(com.zalteno.lib.R.id.title);
		if (title_label != null)
			title_label.setText(getI18nResourceString(R.string.page_check_in_pax_info_title));
		
		Button confirm_button = (Button) getActivity().findViewById(R.id.comfirm);
		if (confirm_button != null)
			confirm_button.setVisibility(View.GONE);
		
		loadPaxTable();
		
		CAFlightInfo f_info = UserStatus.getCAFlightInfo();
				
		for (int i = 0 ; i < f_info.getAllFlightDataSize() ; i++)
		{
			CAFlightData f_data = f_info.getFlightData(i);
			
			LinearLayout layout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.app_mobile_check_in_pax_info_item, null);
			
			_root.addView(layout);
			
			TextView flight_num = (TextView) layout.findViewById(R.id.flight_number);
			
			// Segment type "S" gets the departure prefix and any other value gets the arrival
			// prefix, followed directly by the flight number.
			if (f_data.getSegmentType().equals("S"))
				flight_num.setText(getI18nResourceString(R.string.page_check_in_pax_info_departure) + f_data.getFlightNumber());
			else
				flight_num.setText(getI18nResourceString(R.string.page_check_in_pax_info_arrival) + f_data.getFlightNumber());
			
			LinearLayout pax_block = (LinearLayout) layout.findViewById(R.id.pax_block);
			
			// loadPaxTable put every flight number into the table in this same loop order, so the
			// lookup finds a list; an empty list leaves the block with no rows.
			Vector<PaxInfo> paxes = _table.get(f_data.getFlightNumber());
			
			for (int j = 0 ; j < paxes.size() ; j++)
			{
				PaxInfo info = paxes.get(j);
				
				LinearLayout pax_item = getPaxLayoutItem(pax_block, info.getName(), info.getStatus(), info.getSeat(), info.getNote());
				
				pax_block.addView(pax_item);
				
				// Rows are separated by a 1dp grey line, and the last row gets the c_02 background
				// instead, so three passengers give row, line, row, line, row.
				if (j != paxes.size() - 1)
				{
					FrameLayout sep = new FrameLayout(getActivity());
					
					sep.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.convertDipToPixel(getActivity(), 1)));
					
					sep.setBackgroundColor(0xFF959595);
					
					pax_block.addView(sep);
				}
				else
					pax_item.setBackgroundResource(R.drawable.c_02);
			}		
		}
	}

	@Override
	public void onRefreshPage() {}

	@Override
	public void onRestorePage() {}

	@Override
	public void onClick(View aView) {}
	
	/**
	 * Clears and rebuilds the table on every call, so rows from an earlier fill are not kept.
	 */
	private void loadPaxTable()
	{
		_table.clear();
		
		CAFlightInfo f_info = UserStatus.getCAFlightInfo();
		
		for (int i = 0 ; i < f_info.getAllFlightDataSize() ; i++)
		{
			CAFlightData f_data = f_info.getFlightData(i);			
			
			Vector<PaxInfo> p_datas = new Vector<PaxInfo>();
			
			_table.put(f_data.getFlightNumber(), p_datas);	
			
			CAPaxInfo pax_info = UserStatus.getCAPaxInfo();
			
			for (int j = 0 ; j < pax_info.getAllPaxDataSize() ; j++)
			{
				CAPaxData p_data = pax_info.getPaxData(j);
				
				// Segments other than "S" list only passengers with an onward record for this
				// flight number; the first matching record is used and the break skips any later
				// ones. Status here reads as checked when that record has a non-empty seat, but
				// the seat is shown only if the passenger's own check-in flag is set.
				if (!f_data.getSegmentType().equalsIgnoreCase("S"))
				{
					for (int k = 0 ; k < p_data.getOnwardDataSize() ; k++)
					{
						CAOnwardData o_data = p_data.getOnwardData(k);
						if (o_data.getFlightNumber().equals(f_data.getFlightNumber()))
						{
							PaxInfo pax = new PaxInfo(p_data.getPaxName(),
													  (o_data.getSeatNumber().equals("") ?
													  getI18nResourceString(R.string.page_check_in_pax_info_non_checked) :
													  getI18nResourceString(R.string.page_check_in_pax_info_checked)),
													  (p_data.isCheckInStatus() ? o_data.getSeatNumber() : ""),
													  o_data.getDescription());
							
							p_datas.add(pax);
							
							break;
						}
					}
				}
				else
				{
					// An "S" segment lists every passenger, with status and seat both driven by
					// the passenger's own check-in flag, seat number and description.
					PaxInfo pax = new PaxInfo(p_data.getPaxName(),
											  (p_data.isCheckInStatus() ?
											  getI18nResourceString(R.string.page_check_in_pax_info_checked) :
											  getI18nResourceString(R.string.page_check_in_pax_info_non_checked)),
											  (p_data.isCheckInStatus() ? p_data.getSeatNumber() : ""),
											  p_data.getDescription());					
					
					p_datas.add(pax);
				}
			}
		}
	}
	
	private LinearLayout getPaxLayoutItem(LinearLayout aParent, String aName, String aCheckInStatus, String aSeat, String aNote)
	{
		LinearLayout layout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.app_mobile_check_in_pax_info_subitem, null);
		
		TextView name = (TextView) layout.findViewById(R.id.name);
		
		TextView status = (TextView) layout.findViewById(R.id.check_status);
		
		TextView seat = (TextView) layout.findViewById(R.id.seat);
		
		// A null or empty note hides the whole note block instead of showing a blank line.
		if (aNote != null && aNote.length() > 0)
		{
			TextView note = (TextView) layout.findViewById(R.id.note);
		
			note.setText(aNote);
		}
		else
			layout.findViewById(R.id.pax_note_block).setVisibility(View.GONE);
		
		name.setText(aName);
		
		status.setText(aCheckInStatus);
		
		seat.setText(aSeat);
				
		return layout;
	}
}
