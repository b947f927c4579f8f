/*
 * Android page that searches flight status by flight number for a date picked from a ten-day
 * strip. onPageOpened binds the views, sets this page as their click listener, and refills the
 * fields from any stored search. It then builds the date strip and shows the title and unread
 * badge. onClick handles each control. A search copies the on-screen date, airport code and flight
 * number into the _search_* fields, shows the loading overlay and queries FlightScheduleServer on
 * a worker thread. One result opens the detailed page and several open the schedule page. The
 * overlay's visibility also serves as the cancel flag that the worker checks before it navigates.
 * clear() empties the stored search before most navigations away.
 */
package com.zalteno.airlines.ui;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norretix.airlines.webservice.model.flightschedule.FlightsCount;
import com.norretix.lang.ErrorPack;
import com.norretix.mobjs.eform.EmsForm;
import com.norretix.util.Buffer;
import com.norretix.util.basic.DateTime;
import com.norretix.util.basic.Logger;
import com.zalteno.airlines.database.FlightSubscriberTable;
import com.zalteno.airlines.defs.DebugLogger;
import com.zalteno.airlines.service.FlightScheduleServer;
import com.zalteno.airlines.util.NetworkUtil;
import com.zalteno.airlines.util.Util;
import com.zalteno.cone.DialogNotification;
import com.zalteno.cone.MisAndroidPage;
import com.zalteno.cone.MisDialogType;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.tna.apps.R;

import java.util.Date;
import java.util.Vector;

public class PageFlightDynamicsFilghtNumber extends MisAndroidPage implements View.OnClickListener{

	private TextView _year = null;
	private TextView _month = null;
	private TextView _day = null;
	private ImageButton _more = null;
	private ImageButton _timetable = null;
	private ImageButton _flight_status = null;
	private ImageButton _my_travel = null;
	private ImageButton _mobile_check_in = null;
	/**
	 * Index i shows the date today + (i - 2) days, so index 0 is two days back, index 2 is today
	 * and index 9 is seven days ahead.
	 */
	private Button[] _dayButton = new Button[10];
	private Button _search = null;
	
	private Button _button_ci = null;
	private Button _button_ae = null;
	private EditText _edit_text_fight_number = null;
	private RelativeLayout _loading = null;
	private String _select_airport_code = null;

	// search
	private String _search_year = null;
	private String _search_month = null;
	private String _search_day = null;
	private String _search_airport_code = null;
	private String _search_flight_number = null;
	
	/**
	 * Message what == 1 is the only one handled; the worker sends it on every exit path to hide
	 * the loading overlay through this handler instead of touching the view from the worker
	 * thread.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				_loading.setVisibility(View.GONE);
				break;
			}
		}
		
	};
	/**
	 * Inside the anonymous Thread in onClick, this refers to the thread, so this field keeps the
	 * page reference passed to setFrom on the result pages.
	 */
	private MisAndroidPage _this = null;
	private Button _loading_cancel = null;
	
	/**
	 * "1" selects departures and "2" selects arrivals; the value is passed as the last argument of
	 * queryFlightStatus and exposed by getSearchStatus.
	 */
	private String _status_departures_arrival = "1";
	private Button _status_departures = null;
	private Button _status_arrival = null;

	public PageFlightDynamicsFilghtNumber(int aViewId, int aPageType) {
		super(aViewId, aPageType);
	}

	@Override
	public void onInitPage() {
		
	}
	
	@Override
	public void onPageOpened() {
		_this = this;
		_loading = (RelativeLayout)getActivity().findViewById(R.id.loading);
		_loading.setVisibility(View.GONE);
		_loading_cancel = (Button)getActivity().findViewById(R.id.loading_cancel);
		_loading_cancel.setOnClickListener(this);
		_button_ci = (Button)getActivity().findViewById(R.id.fight_dynamics_fight_number_ci);
		_button_ae = (Button)getActivity().findViewById(R.id.fight_dynamics_fight_number_ae);
		// The selected airport code goes back to the GE constant on each opening, until the CI or
		// AE button changes it.
		_select_airport_code = FlightScheduleServer.AIRPORT_CODE_GE;
		_dayButton[0] = (Button)getActivity().findViewById(R.id.flight_time_timeline_1_f);
		_dayButton[1] = (Button)getActivity().findViewById(R.id.flight_time_timeline_2_f);
		_dayButton[2] = (Button)getActivity().findViewById(R.id.flight_time_timeline_3_f);
		_dayButton[3] = (Button)getActivity().findViewById(R.id.flight_time_timeline_4_f);
		_dayButton[4] = (Button)getActivity().findViewById(R.id.flight_time_timeline_5_f);
		_dayButton[5] = (Button)getActivity().findViewById(R.id.flight_time_timeline_1_f_2);
		_dayButton[6] = (Button)getActivity().findViewById(R.id.flight_time_timeline_2_f_2);
		_dayButton[7] = (Button)getActivity().findViewById(R.id.flight_time_timeline_3_f_2);
		_dayButton[8] = (Button)getActivity().findViewById(R.id.flight_time_timeline_4_f_2);
		_dayButton[9] = (Button)getActivity().findViewById(R.id.flight_time_timeline_5_f_2);
		// Every date button routes to onClick, which maps the button back to its index for
		// setDataTextColor.
		for(int x=0;x<_dayButton.length;x++){
			_dayButton[x].setOnClickListener(this);
		}
		_year = (TextView)getActivity().findViewById(R.id.fight_time_sail_date_year);
		_month = (TextView)getActivity().findViewById(R.id.fight_time_sail_date_month);
		_day = (TextView)getActivity().findViewById(R.id.fight_time_sail_date_day);

		// The two tab buttons are restyled so the flight-number tab looks selected; the airport
		// tab clears the stored search before it switches pages.
		Button searchByFlightNumber = (Button)getActivity().findViewById(R.id.button_filght_dynamics_flight_number);
		Button searchByAirport = (Button)getActivity().findViewById(R.id.button_filght_dynamics_start_and_end_point);
		searchByAirport.setBackgroundResource(R.drawable.my_upbutton_w);
		searchByAirport.setTextColor(Color.BLACK);
		searchByFlightNumber.setBackgroundResource(R.drawable.my_upbutton_blue);
		searchByFlightNumber.setTextColor(Color.WHITE);
		searchByAirport.setOnClickListener(new View.OnClickListener() {
			public void onClick(View aView) {
				clear();
				MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_FLIGHT_DYNAMICS_START_AND_END_POINT, true);
			}
		});
		
		_more = (ImageButton)getActivity().findViewById(R.id.bottom_button_more);
		_timetable = (ImageButton)getActivity().findViewById(R.id.bottom_button_timetable);
		_flight_status = (ImageButton)getActivity().findViewById(R.id.bottom_button_flight_status);
		_mobile_check_in = (ImageButton)getActivity().findViewById(R.id.bottom_button_mobile_check_in);
		_my_travel = (ImageButton)getActivity().findViewById(R.id.bottom_button_promotion);
		_status_departures = (Button)getActivity().findViewById(R.id.flight_status_departures);
		_status_arrival = (Button)getActivity().findViewById(R.id.flight_status_arrival);
		_status_departures.setOnClickListener(this);
		_status_arrival.setOnClickListener(this);
		_more.setOnClickListener(this);
		_timetable.setOnClickListener(this);
		_flight_status.setOnClickListener(this);
		_mobile_check_in.setOnClickListener(this);
		_my_travel.setOnClickListener(this);
		_edit_text_fight_number = (EditText)getActivity().findViewById(R.id.fight_dynamics_fight_number_nu);
		_button_ci.setOnClickListener(this);
		_button_ae.setOnClickListener(this);
		_search = (Button)getActivity().findViewById(R.id.comfirm);
		_search.setText(getI18nResourceString(R.string.search));
		_search.setOnClickListener(this);
	
		// Order matters: setSearchCondition first restores stored values, then getNowTime
		// overwrites the date views with today and re-selects the stored date if it still falls
		// inside the strip.
		setSearchCondition();
		getNowTime();
		adjustUIView();
		showNotificationBadge();
	}

	/**
	 * The badge is only made visible when the unread count is positive; a count of zero leaves it
	 * as the layout already has it.
	 */
	private void showNotificationBadge() {
		int count = FlightSubscriberTable.unreadCount();
		if (count > 0) {
			TextView textView = (TextView)getActivity().findViewById(R.id.notification_badge);
			textView.setText(String.valueOf(count));
			textView.setVisibility(View.VISIBLE);
		} 
	}

	private void adjustUIView() {
		((TextView)getActivity().findViewById(com.zalteno.lib.R.id.title)).setText(getTitleFromResource());
	}
	
	private String getTitleFromResource(){
		return getI18nResourceString(R.string.page_filght_dynamics_tital);
	}

	
    public String getSearchStatus(){
    	return _status_departures_arrival;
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
	 * Each restore is skipped for a null field, so after clear() the views keep whatever text they
	 * already show.
	 */
	private void setSearchCondition(){
		
		if(_search_flight_number != null){
			_edit_text_fight_number.setText(_search_flight_number);
		}
		if(_search_airport_code != null){
			_search_airport_code = FlightScheduleServer.AIRPORT_CODE_GE;
		}
		if(_search_year != null){
			_year.setText(_search_year);
		}
		if(_search_month != null){
			_month.setText(_search_month);
		}
		if(_search_day != null){
			_day.setText(_search_day);
		}
	}
	
	/**
	 * Fills the strip for offsets -2 to 7 days and highlights today. It then simulates a tap on
	 * the button whose date equals the stored search date. If nothing matches, target stays null;
	 * null equals none of the views compared in onClick, so only today's highlight remains. That
	 * also happens when no search is stored, because the comparison string is then
	 * "null/null/null".
	 */
	public void getNowTime() {
		Date now = new Date();
		Button target = null;
		for (int idx = -2; idx < 8; idx++) {
			// The day offset is computed in int milliseconds; the largest, 86,400,000 × 7 =
			// 604,800,000, fits in an int. For idx = 3 this is now plus three days, shown on
			// button 5.
			String today = DateTime.getLocalDateString(new Date(now.getTime() + 1000 * 60 * 60 * 24 * idx));
			// The code takes parts [0], [1] and [2] of the date string as year, month and day, so
			// the string must contain three slash-separated parts.
			String[] _today_str = today.split("/");
			_dayButton[idx + 2].setText(_today_str[1] + "/" + _today_str[2]);
			if (idx == 0) {
				_year.setText(_today_str[0]);
				_month.setText(_today_str[1]);
				_day.setText(_today_str[2]);
				_dayButton[idx + 2].setBackgroundResource(R.drawable.timecheak);
				_dayButton[idx + 2].setTextColor(Color.YELLOW);
			}
			if(today.equals(getSearchYear()+"/"+getSearchMonth()+"/"+getSearchDay())){
				target = _dayButton[idx + 2];
			}
		}
		onClick(target);
	}
	
	/**
	 * Selects button nu and deselects the rest. The date is recomputed from the index rather than
	 * read from the button text: nu = 5 gives now + 3 days. That date is written both to the
	 * _search_* fields and to the year, month and day views.
	 */
	private void setDataTextColor(int nu) {
		for (int x = 0; x < _dayButton.length; x++) {
			if (x == nu) {
				_dayButton[x].setTextColor(Color.YELLOW);
				Date now = new Date();
				String[] _today_str = DateTime.getLocalDateString(new Date(now.getTime() + 1000 * 60 * 60 * 24 * (nu - 2))).split("/");
				_dayButton[nu].setText(_today_str[1] + "/" + _today_str[2]);
				_dayButton[nu].setBackgroundResource(R.drawable.timecheak);
				_search_year= _today_str[0];
				_search_month = _today_str[1];
				_search_day = _today_str[2];
				_year.setText(_search_year);
				_month.setText(_search_month);
				_day.setText(_search_day);
			} else {
				_dayButton[x].setTextColor(Color.WHITE);
				_dayButton[x].setBackgroundDrawable(null);
			}
		}
	}

	/**
	 * Dispatches on which view was clicked. getNowTime also calls it directly, with a date button
	 * or null.
	 */
	@Override
	public void onClick(View aView){
		
		if (aView == _search) {
			
			// A flight number that is empty after trimming shows an error dialog and starts no
			// query.
			if(_edit_text_fight_number.getText().toString().trim().equals("")){ //當使用者沒有輸入航班號碼時
				new DialogNotification(getI18nResourceString(R.string.flight_search_flight_number_empty), MisDialogType.ERROR, 0);
			} else { //當使用者有輸入航班號碼時
			
		    // Making the overlay visible before starting the thread is what lets the worker later
		    // tell a live search from one cancelled with the loading cancel button.
		    _loading.setVisibility(View.VISIBLE);
			setSearchYear(_year.getText().toString());		
			setSearchMonth(_month.getText().toString());
			setSearchDay(_day.getText().toString());
			setSearchAirportCode(_select_airport_code);
			setSearchFlightNumber(_edit_text_fight_number.getText().toString());
			new Thread(){
				public void run() {
					super.run();
					Message m = new Message();
					m.what = 1;
					Vector<FlightsCount> vector = new Vector<FlightsCount>();
					ErrorPack errorPack = new ErrorPack();
					Buffer aBuffer = new Buffer();
					// The date is rebuilt from the stored fields as year/month/day, the same shape
					// getNowTime compares against.
					String searchDate = getSearchYear() + "/" + getSearchMonth() + "/" + getSearchDay();
					String language = Util.getCILanguageCode();
					// The two empty strings are passed as they stand. The call returns false when
					// the request itself fails, which leads to the generic remote-access error
					// below.
					if(FlightScheduleServer.instance().queryFlightStatus(
							language,
							getSearchAirportCode(),
							getSearchFlightNumber(),
							"",
							"",
							searchDate,
							aBuffer, errorPack,_status_departures_arrival)){
						try {
							// The response starts with an error string. An empty one means
							// success, followed by a count and then that many record pairs.
							String errorMessage = aBuffer.readUniString();
							// Records are also parsed when the overlay is already gone, so a
							// cancelled search never shows the server's error dialog.
							if(errorMessage.equals("") || (View.GONE == _loading.getVisibility())){
							int size = aBuffer.readInteger();
							for (int i = 0; i < size; i++) {
								// Each EmsForm is read only to move the buffer past it. The
								// FlightsCount that follows is the record that is kept.
								EmsForm emsForm = new EmsForm();
								emsForm.importFromBinary(aBuffer);
								FlightsCount flightsCount = new FlightsCount();
								flightsCount.importFromBinary(aBuffer);
								vector.add(flightsCount);
							}
							} else {
								
								mHandler.sendMessage(m);
								new DialogNotification(errorMessage, MisDialogType.ERROR, 0);
								return;
							}
						} catch (Throwable t) {
							t.printStackTrace();
							mHandler.sendMessage(m);
							new DialogNotification(
									getI18nResourceString(R.string.alert_message_searching_mis_remote_access_failed), 
									MisDialogType.ERROR, 
									0);
							return;
						}
						// Navigation happens only while the overlay is still visible. Exactly one
						// record opens the detailed page at index 0; more than one opens the
						// schedule list. Zero records, or a cancelled search, end in the warning
						// log below.
						if(1 == vector.size() && (View.GONE != _loading.getVisibility())){
							PageFlightDynamicsStartAndEndPointDetailed page = (PageFlightDynamicsStartAndEndPointDetailed) MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_FLIGHT_DYNAMICS_START_AND_END_POINT_DETAILED);
							page.setFrom(_this);
							page.setFlightsCount(vector.get(0));
							page.setFlightscountIndex(0);
							MisPageContainer.instance().switchToPage(page, true);
						} else if(0 != vector.size() && (View.GONE != _loading.getVisibility())){
							PageFlightDynamicsStartAndEndPintSchedule page = (PageFlightDynamicsStartAndEndPintSchedule) MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_FLIGHT_DYNAMICS_START_AND_END_POINT_SCHEDULE);
							page.setFrom(_this);
							page.setFlightsCounts(vector);
							MisPageContainer.instance().switchToPage(page, true);
						} else {
							Logger.instance().logWarning(PageFlightDynamicsStartAndEndPint.class, " vecor size is zero");
						}
						// The overlay is hidden after any page switch, on every path that reaches
						// here.
						mHandler.sendMessage(m);
					} else {
						mHandler.sendMessage(m);
						new DialogNotification(
								getI18nResourceString(R.string.alert_message_searching_mis_remote_access_failed), 
								MisDialogType.ERROR, 
								0);
					}
					
				}
			}.start();		
			} //end else
			
		}else if (aView == _button_ci) {
			
			// The code changes here and the button styling is swapped back from the AE branch.
			_button_ci.setBackgroundResource(R.drawable.fly_ci);
			// The two buttons swap background images, which shows which one is selected; only
			// _select_airport_code affects the query, and it is read on the next search.
			_button_ae.setBackgroundResource(R.drawable.fly_ae);
			_button_ae.setTextColor(getActivity().getResources().getColor(R.drawable.defaultAEColor));
			_button_ci.setTextColor(getActivity().getResources().getColor(R.drawable.defaultCIColor));
			_select_airport_code = FlightScheduleServer.AIRPORT_CODE_CI;
			
		} else if (aView == _button_ae) {
			
			// Mirror of the CI branch, with the backgrounds and text colours swapped the other
			// way.
			_button_ci.setBackgroundResource(R.drawable.fly_ae);
			_button_ae.setBackgroundResource(R.drawable.fly_ci);
			_button_ae.setTextColor(getActivity().getResources().getColor(R.drawable.defaultCIColor));
			_button_ci.setTextColor(getActivity().getResources().getColor(R.drawable.defaultAEColor));
			_select_airport_code = FlightScheduleServer.AIRPORT_CODE_AE;
			
		} else if (aView == _dayButton[0]) {
			
			setDataTextColor(0);
			
		} else if (aView == _dayButton[1]) {
			
			setDataTextColor(1);
			
		} else if (aView == _dayButton[2]) {
			
			setDataTextColor(2);
			
		} else if (aView == _dayButton[3]) {
			
			setDataTextColor(3);
			
		} else if (aView == _dayButton[4]) {
			
			setDataTextColor(4);
			
		} else if (aView == _dayButton[5]) {
			
			setDataTextColor(5);
			
		} else if (aView == _dayButton[6]) {
			
			setDataTextColor(6);
			
		} else if (aView == _dayButton[7]) {
			
			setDataTextColor(7);
			
		} else if (aView == _dayButton[8]) {
			
			setDataTextColor(8);
			
		} else if (aView == _dayButton[9]) {
			
			setDataTextColor(9);
			
		} else if (aView == _loading_cancel) {
			// Hiding the overlay is the whole cancel action. The running query is not stopped, but
			// the visibility checks in the worker keep it from navigating.
			_loading.setVisibility(View.GONE);
		} else if (aView == _timetable) {
			// The stored search is cleared even when the network check fails and the page stays
			// open.
			clear();
			if(!NetworkUtil.checkInternetConnection(getActivity())){
				new NetworkErrorDialog();
			} else {
				MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_FLIGHT_TIME, true);
			}
		} else if (aView == _my_travel) {
			clear();
			MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_MY_TRAVEL_PORTAL,true);
		} else if (aView == _mobile_check_in) {
			clear();
			MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_MEMBER_SERVICE_POARTL, true);
		}else if (aView == _more) {
			// This is the one navigation branch that keeps the stored search, so returning here
			// restores it.
			MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_BOTTOM_MORE, true);
		} else if (aView ==_status_departures){
			// Changes only the flag and the styling; a search already running read the flag when
			// it built its query.
			_status_departures_arrival = "1";
			_status_departures.setBackgroundResource(R.drawable.flydate_changetime_left1);
			_status_arrival.setBackgroundResource(R.drawable.flydate_changetime_left2);
			_status_departures.setTextColor(getActivity().getResources().getColor(R.drawable.white));
			_status_arrival.setTextColor(getActivity().getResources().getColor(R.drawable.gray));
		}else if (aView == _status_arrival){
			_status_departures_arrival = "2";
			_status_departures.setBackgroundResource(R.drawable.flydate_changetime_left2);
			_status_arrival.setBackgroundResource(R.drawable.flydate_changetime_left1);
			_status_departures.setTextColor(getActivity().getResources().getColor(R.drawable.gray));
			_status_arrival.setTextColor(getActivity().getResources().getColor(R.drawable.white));
		}
		
	}
	
	@Override
	public void onPageBack(){
		// Clears the stored search before closing, so the next opening starts from today with no
		// restored flight number.
		clear();
		Logger.instance().setConsoleLogAllowed(true);
		 DebugLogger.println(getClass()+" onPageBack");
		 MisPageContainer.instance().closeCurrentPage(false);
		 MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_PORTAL, true);
	}
	
	/**
	 * Resets every stored search field to null, which makes setSearchCondition skip them and
	 * leaves getNowTime no date to re-select.
	 */
	public void clear(){
			_search_airport_code = null;
			_search_flight_number = null;
			_search_year = null;
			_search_month = null;
			_search_day = null;
    }
	
	/**
	 * The setters and getters below are the only access to the _search_* fields from the worker
	 * thread in onClick.
	 */
	public void setSearchYear(String aValue){
		_search_year = aValue;
	}
	
	public String getSearchYear(){
		return _search_year;
	}
	
	public void setSearchMonth(String aValue){
		_search_month = aValue;
	}
	
	public String getSearchMonth(){
		return _search_month;
	}
	
	public void setSearchDay(String aValue){
		_search_day = aValue;
	}
	
	public String getSearchDay(){
		return _search_day;
	}
	
	public void setSearchAirportCode(String aValue){
		_search_airport_code = aValue;
	}
	
	public String getSearchAirportCode(){
		return _search_airport_code;
	}
	
	public void setSearchFlightNumber(String aValue){
		_search_flight_number = aValue;
	}
	
	public String getSearchFlightNumber(){
		return _search_flight_number;
	}

}
