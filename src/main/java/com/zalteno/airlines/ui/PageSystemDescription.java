/*
 * A page whose own code only wires the bottom menu bar and the unread badge. onPageOpened finds
 * five bottom buttons, registers this page as their click listener and shows the unread count.
 * onClick routes each button to its page through MisPageContainer. Timetable and Flight Status go
 * ahead only when a network connection is available.
 */
package com.zalteno.airlines.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalteno.airlines.database.FlightSubscriberTable;
import com.zalteno.airlines.util.NetworkUtil;
import com.zalteno.cone.MisAndroidPage;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.tna.apps.R;

public class PageSystemDescription extends MisAndroidPage implements View.OnClickListener{
	
	private ImageButton _more = null;
	private ImageButton _timetable = null;
	private ImageButton _flight_status = null;
	private ImageButton _promotion = null;
	private ImageButton _mobile_check_in = null;
	
	public PageSystemDescription(int aViewId, int aPageType) {
		super(aViewId, aPageType);
	}
	
	public void onInitPage() {
	}
	
	/**
	 * Adds nothing to the base back handling.
	 */
	public void onPageBack() {
		super.onPageBack();
	}

	public void onPageOpened() {
		_more = (ImageButton)getActivity().findViewById(R.id.bottom_button_more);
		_timetable = (ImageButton)getActivity().findViewById(R.id.bottom_button_timetable);
		_flight_status = (ImageButton)getActivity().findViewById(R.id.bottom_button_flight_status);
		_mobile_check_in = (ImageButton)getActivity().findViewById(R.id.bottom_button_mobile_check_in);
		_promotion = (ImageButton)getActivity().findViewById(R.id.bottom_button_promotion);
		_more.setOnClickListener(this);
		_timetable.setOnClickListener(this);
		_flight_status.setOnClickListener(this);
		_mobile_check_in.setOnClickListener(this);
		_promotion.setOnClickListener(this);

		showNotificationBadge();
	}
	
	private void showNotificationBadge() {
		// The badge is made visible only for a positive unread count; with zero it is left as it
		// is.
		int cnt = FlightSubscriberTable.unreadCount();
		
		if(cnt > 0) {
			TextView notification_badge = (TextView) getActivity().findViewById(R.id.notification_badge);
			notification_badge.setText(String.valueOf(cnt));
			notification_badge.setVisibility(View.VISIBLE);
		}
	}
	public void onRefreshPage() {
	}
	public void onRestorePage() {
	}
	public void onPageClosed() {

	}

	/**
	 * Flight Status, Promotion and Mobile Check-in close the current page before switching.
	 * Timetable and More switch without closing it.
	 */
	public void onClick(View aView) {

		if(aView == _timetable) {
			// With no connection, a NetworkErrorDialog is constructed and no page switch happens.
			if (!NetworkUtil.checkInternetConnection(getActivity())) {
				NetworkErrorDialog dialog = new NetworkErrorDialog();
			}else{
				MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_FLIGHT_TIME, true);
			}
		}
		else if(aView == _flight_status) {
			if (!NetworkUtil.checkInternetConnection(getActivity())) {
				NetworkErrorDialog dialog = new NetworkErrorDialog();
			}else{
				MisPageContainer.instance().closeCurrentPage(false);

				MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_FLIGHT_DYNAMICS_START_AND_END_POINT, true);
			}
		}
 else if(aView == _promotion) {
			MisPageContainer.instance().closeCurrentPage(false);

			MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_PROMOTIONS_OFFERS, true);
 }
		else if(aView == _mobile_check_in) {
			// 線上報到
			MisPageContainer.instance().closeCurrentPage(false);
			MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_MEMBER_SERVICE_POARTL, true);
		}
		else if(aView == _more) {
			MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_BOTTOM_MORE, true);
		}
	}
	

}
