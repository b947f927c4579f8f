/*
 * Shows the booking step that lists price options from the shared booking data instance, builds
 * one row view per price info and keeps a single selected row. onPageOpened resets the selection
 * to row 0, fills the flight header and rebuilds the rows, and onPageBack clears the selection
 * state. The row click handlers and the forward listener share _item_views and _select_index. The
 * forward button stores the chosen price info, builds a departure flight list with its RBD
 * attribute, runs buildMemberInfo and hands the data instance to the departure-plane page.
 */
package com.zalteno.airlines.ui;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalteno.airlines.defs.DebugLogger;
import com.zalteno.airlines.model.booking.MobileBookingDataInstance;
import com.zalteno.airlines.util.Util;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.eform.base.EmsNode;
import com.zalteno.tna.apps.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class PageBookingSelectPrice extends PageBooking {
	private static final String TAG = "PageBookingSelectPrice";
	
	/**
	 * Rows in the same order as the price infos, so a row's position here, its tag and the price
	 * info index all match.
	 */
	private Vector<PageBookingSelectPriceItemView> _item_views = new Vector<PageBookingSelectPriceItemView>();
	/**
	 * Starts at 0 because the first row is drawn with the radio on.
	 */
	private int _select_index = 0;
	private LinearLayout _list = null;
	
	public PageBookingSelectPrice(int aViewId, int aPageType) {
		super(aViewId, aPageType);
	}

	public void onInitPage() {
	}
	
	public void onPageBack() {
		super.onPageBack();
		clear();
	}
	
	public void onPageOpened() {
		super.onPageOpened();
		// Reset before the rows are rebuilt so the selection agrees with row 0 being drawn as
		// selected.
		_select_index = 0;
		setTitle(getI18nResourceString(R.string.mobile_booking_by_price_select_price_title));
        Button forwardButton = (Button)getActivity().findViewById(R.id.comfirm);
        forwardButton.setText(getI18nResourceString(R.string.next));
        forwardButton.setOnClickListener(_forward_listener);
		
		// Any failure while setting the step bar or title or loading rows, including a parse error
		// thrown by a row view, is printed and ignored, and the label logic below still runs.
		try {
			
			this.setStepBar(2);
			this.setTitle(getI18nResourceString(R.string.mobile_booking_step_2_1));
			loadDataFromInstance();
		} 
		catch (Throwable aThrowable) {
			aThrowable.printStackTrace();
		}
	    // An IDCD of "I" picks label_1 and "J" picks label_2; any other value, null included,
	    // hides the label.
	    if("I".equals(this.getDataInstance().getIDCD())) {
	    	this.setTextView(R.id.label, this.getActivity().getString(R.string.label_1));
	    } else if("J".equals(this.getDataInstance().getIDCD())) {
	    	this.setTextView(R.id.label, this.getActivity().getString(R.string.label_2));
	    } else {
	    	this.getActivity().findViewById(R.id.label).setVisibility(View.GONE);
	    }
	}
	
	private void loadDataFromInstance() throws Exception {
		ViewGroup flight_info = (ViewGroup) this.getActivity().findViewById(R.id.flight_info);
		
		TextView text_view = null;
		text_view = (TextView) flight_info.findViewById(R.id.departure_date);
		// Shows the date from its sixth character on; a date shorter than five characters throws
		// and ends loading.
		text_view.setText(getDataInstance().getDepartureDate().subSequence(5, getDataInstance().getDepartureDate().length()));
		text_view = (TextView) flight_info.findViewById(R.id.departure_airport);
		text_view.setText(getDeparture());
		text_view = (TextView) flight_info.findViewById(R.id.arrival_airport);
		text_view.setText(getArrival());
		
		// On a round trip the return leg shows the airports swapped: it departs from the outbound
		// arrival and arrives at the outbound departure.
		if(this.getDataInstance().getContainsReturn()) {
			text_view = (TextView) flight_info.findViewById(R.id.return_date);
			text_view.setText(getDataInstance().getReturnDate().subSequence(5, getDataInstance().getReturnDate().length()));
			text_view.setVisibility(View.VISIBLE);
			ViewGroup return_flight = (ViewGroup) this.getActivity().findViewById(R.id.return_departure_airport_layout);
			return_flight.setVisibility(View.VISIBLE);
			text_view = (TextView) flight_info.findViewById(R.id.return_departure_airport);
			text_view.setText(getArrival());
			text_view.setVisibility(View.VISIBLE);
			text_view = (TextView) flight_info.findViewById(R.id.return_arrival_airport);
			text_view.setText(getDeparture());
			text_view.setVisibility(View.VISIBLE);
		}
		
		_list = (LinearLayout) this.getActivity().findViewById(R.id.list);
		// Old rows are removed and the vector cleared so the new rows line up with price infos 0
		// to count-1.
		_list.removeAllViews();
		int count = getDataInstance().getPriceInfosSize();
		_item_views.clear();
		for(int i=0;i<count;i++) {
			PageBookingSelectPriceItemView item_view = getPriceLayout(i, getDataInstance().getPriceInfo(i));
			_item_views.add(item_view);
			_list.addView(item_view);
		}
	}
	
	private PageBookingSelectPriceItemView getPriceLayout(int aIndex, Hashtable<String,Object> aHashtable) throws Exception {
		PageBookingSelectPriceItemView view = new PageBookingSelectPriceItemView(this.getActivity(), this.getDataInstance(), aHashtable);
		String departure_rbd = null;
		String return_rbd = null;
		if(this.getDataInstance().getContainsReturn()) {
			// On a round trip the "rbd" value holds one character per leg, so "YM" gives Y
			// outbound and M return; a one-way trip uses the whole string.
			departure_rbd = aHashtable.get("rbd").toString().substring(0, 1);
			return_rbd = aHashtable.get("rbd").toString().substring(1,2);
		} else {
			departure_rbd = aHashtable.get("rbd").toString();
		}
		view.rbd.setText(String.format("%s:%s", getI18nResourceString(R.string.mobile_booking_price_info_label_8), departure_rbd));
		if(this.getDataInstance().getContainsReturn()) {
			view.return_rbd.setText(String.format("%s:%s", getI18nResourceString(R.string.mobile_booking_price_info_label_9), return_rbd));
		}
		
		// Reads the row index back from the tag; only a different row switches the radios and
		// updates _select_index, so tapping the selected row does nothing.
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View aView) {
				int index = Integer.parseInt((String)aView.getTag());
				DebugLogger.println(TAG, "onClick: index " + index);
				if(index != _select_index) {
					_item_views.get(index).radio_button.setImageResource(R.drawable.btn_radio_on);
					DebugLogger.println(TAG, "onClick: setImageResource btn_radio_on");
					_item_views.get(_select_index).radio_button.setImageResource(R.drawable.btn_radio_off);
					DebugLogger.println(TAG, "onClick: _select_index " + _select_index);
					DebugLogger.println(TAG, "onClick: setImageResource btn_radio_off");
					_select_index = index;
				}
			}
		});
		
		// Stored as a string because the click handler parses it with Integer.parseInt.
		view.setTag(String.valueOf(aIndex));
		if(aIndex == 0) {
			view.radio_button.setImageResource(R.drawable.btn_radio_on);
		} else {
			view.radio_button.setImageResource(R.drawable.btn_radio_off);
		}
		return view;
	}
	
	/**
	 * Resets only the selection state; the row views stay in _list until the next rebuild.
	 */
	public void clear() {
		_item_views.clear();
		_select_index = 0;
	}
	
	/**
	 * Uses the row selected at the time of the tap, writing into the same data instance that the
	 * next page then receives.
	 */
	private View.OnClickListener _forward_listener = new View.OnClickListener() {
		public void onClick(View aView) {
			PageBookingSelectDeparturePlane page = (PageBookingSelectDeparturePlane) MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_BOOKING_SELECT_DEPARTURE_PLANE);
			MobileBookingDataInstance new_instance = getDataInstance();
			new_instance.setSelectedPriceInfo(getDataInstance().getPriceInfo(_select_index));
			EmsNode flight_datas = (EmsNode) new_instance.getSelectedPriceInfo().get("flight_datas");
			EmsNode departure_flights = new EmsNode();
			ArrayList<String> departure_flight_no_list = new ArrayList<String>();
			// Keeps the first OriginDestinationOption for each airline code plus flight number, so
			// two segments that both give "AB100" add only one child.
			for(EmsNode FlightSegment:flight_datas) {
				EmsNode OriginDestinationOption = FlightSegment.searchNodeByName("OriginDestinationOption");
				String flight_no = OriginDestinationOption.getChildValue("AirlineCode")+
						OriginDestinationOption.getChildValue("FlightNumber");
				if(departure_flight_no_list.contains(flight_no) == false) {
					departure_flight_no_list.add(flight_no);
					departure_flights.addChild(OriginDestinationOption);
				}
			}
			new_instance.setSelectedDepartureFlight(departure_flights);
			
			// RBD
			String rbd_list = new_instance.getSelectedPriceInfo().get("rbd").toString();
			String departure_rbd = "";
			// Same rule as the rows: a round trip takes only the first character as the departure
			// RBD.
			if(new_instance.getContainsReturn()) {
				departure_rbd = rbd_list.substring(0, 1);
			} else {
				departure_rbd = rbd_list;
			}
			new_instance.getSelectedDepartureFlight().setAttribute("RBD", departure_rbd);
			try {
				new_instance.buildMemberInfo();
			} catch (Throwable aThrowable) {
				String message = Util.getStackTrace(aThrowable);
				AlertDialog dialog = new AlertDialog.Builder(getActivity())
						.setTitle("PageBookingSelectPrice")
						.setMessage(message)
						.show();
				return;
			}
			// The data instance is set on the next page before switching to it.
			page.setDataInstance(new_instance);
			MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_BOOKING_SELECT_DEPARTURE_PLANE, true);
		}
	};
	
	private String getDepartureFlightNumber(MobileBookingDataInstance aData) {
		StringBuilder builder = new StringBuilder();
		return builder.toString();
	}
	
	public String getDepartureRbd(MobileBookingDataInstance aData) {
		StringBuilder builder = new StringBuilder();
		return builder.toString();
	}
	
	public String getFirstFlightNumber(MobileBookingDataInstance aData) {
		return "";
	}
	
	public String getFirstSegment(MobileBookingDataInstance aData) {
		return "";
	}
	
	private void tmpPnr() {
		
	}
	
}
