/*
 * Runs a flight-status search page: the user picks a departure and an arrival airport, one of ten
 * dates around today, and a departures-or-arrivals mode, then the page queries the flight schedule
 * server. On first open, reloadFlightSegment loads airport segment data behind a loading dialog;
 * onPageOpened then binds the views, fills the airport buttons from saved state and builds the
 * date strip. onClick handles most controls: airport choice goes through the airport-code page and
 * comes back through onSelect. The search runs on a worker thread that decodes the reply and opens
 * a detail page or a list page. Search fields persist across openings until clear() resets them.
 */
package com.zalteno.airlines.ui;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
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
import com.zalteno.airlines.model.FlightAirport;
import com.zalteno.airlines.model.FlightSegmentDataInstance;
import com.zalteno.airlines.service.FlightScheduleServer;
import com.zalteno.airlines.ui.component.LoadingDialog;
import com.zalteno.airlines.util.NetworkUtil;
import com.zalteno.airlines.util.Util;
import com.zalteno.cone.DialogNotification;
import com.zalteno.cone.MisAndroidPage;
import com.zalteno.cone.MisDialogType;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.tna.apps.R;

import java.util.Date;
import java.util.Vector;

/**
 * Acts as its own click listener and as the airport picker's listener, so one instance receives
 * both button clicks and picked airports.
 */
public class PageFlightDynamicsStartAndEndPint extends MisAndroidPage implements View.OnClickListener, PageFlightScheduleSelectAirportCode.SelectFlightAirportCodeListener {

	private static final String TAG = "PageFlightDynamicsStarAndEndPint";

	/**
	 * Ten date buttons bound to ten layout ids; index i shows the date i - 2 days from today, so
	 * index 2 is today, index 0 two days ago and index 9 seven days ahead.
	 */
	private Button[] _dayButton = new Button[10];
	private TextView _year = null;
	private TextView _month = null;
	private TextView _day = null;
	private ImageButton _more = null;
	private ImageButton _timetable = null;
	private ImageButton _flight_status = null;
	private ImageButton _my_travel = null;
	private ImageButton _mobile_check_in = null;
	private Button _search = null;
	private ImageButton _refresh = null;
	private Button _button_arrival = null;
	private Button _button_departure = null;
	private RelativeLayout _loading = null;
	/**
	 * Year, month and day of the chosen date, taken from a slash-split date string; null until a
	 * date is chosen or after clear().
	 */
	private String _search_year = null;
	private String _search_month = null;
	private String _search_day = null;
	/**
	 * Records which picker was opened last, so onSelect knows whether the returned airport fills
	 * the departure or the arrival slot.
	 */
	private SELECT_AIRPORT _select_airport = SELECT_AIRPORT.SELECT_DEPARTURE_AIRPORT;
	private FlightAirport _search_departure_airport = null;
	private FlightAirport _search_arrival_airport = null;
	/**
	 * Message 1 hides the loading overlay; the search worker posts it here instead of touching the
	 * view from its own thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				_loading.setVisibility(View.GONE);
				break;
			}
		}
	};
	/**
	 * Kept so the worker thread's anonymous class can hand this page to the result pages, where a
	 * bare this would mean the Thread.
	 */
	private MisAndroidPage _this = null;
	private Button _loading_cancel = null;
	/**
	 * Sent as the last argument of queryFlightStatus; the two status buttons in onClick switch it.
	 */
	private String _status_departures_arrival = "1"; // 1 出發, 2 到達
	private Button _status_departures = null;
	private Button _status_arrival = null;
	/**
	 * True until the segment data has loaded (set false in the load callback) and true again after
	 * clear(), so the next opening reloads.
	 */
	private boolean _first_open = true;

	public PageFlightDynamicsStartAndEndPint(int aViewId, int aPageType) {
		super(aViewId, aPageType);
	}

	@Override
	public void onInitPage() {
	}

	@Override
	public void onPageOpened() {
		try {
			// The segment reload only starts the download; the view binding below carries on at
			// once, without waiting for it to finish.
			if (_first_open) {
				reloadFlightSegment();
			}
			_this = this;
			// The overlay starts hidden; the search makes it visible, and the worker treats a
			// hidden overlay as a cancelled search.
			_loading = (RelativeLayout) getActivity().findViewById(R.id.loading);
			_loading.setVisibility(View.GONE);
			_loading_cancel = (Button) getActivity().findViewById(R.id.loading_cancel);
			_loading_cancel.setOnClickListener(this);
			_dayButton[0] = (Button) getActivity().findViewById(R.id.flight_time_timeline_1_s);
			_dayButton[1] = (Button) getActivity().findViewById(R.id.flight_time_timeline_2_s);
			_dayButton[2] = (Button) getActivity().findViewById(R.id.flight_time_timeline_3_s);
			_dayButton[3] = (Button) getActivity().findViewById(R.id.flight_time_timeline_4_s);
			_dayButton[4] = (Button) getActivity().findViewById(R.id.flight_time_timeline_5_s);
			_dayButton[5] = (Button) getActivity().findViewById(R.id.flight_time_timeline_1_s_2);
			_dayButton[6] = (Button) getActivity().findViewById(R.id.flight_time_timeline_2_s_2);
			_dayButton[7] = (Button) getActivity().findViewById(R.id.flight_time_timeline_3_s_2);
			_dayButton[8] = (Button) getActivity().findViewById(R.id.flight_time_timeline_4_s_2);
			_dayButton[9] = (Button) getActivity().findViewById(R.id.flight_time_timeline_5_s_2);
			_year = (TextView) getActivity().findViewById(R.id.fight_time_sail_date_year);
			_month = (TextView) getActivity().findViewById(R.id.fight_time_sail_date_month);
			_day = (TextView) getActivity().findViewById(R.id.fight_time_sail_date_day);
			_more = (ImageButton) getActivity().findViewById(R.id.bottom_button_more);
			_timetable = (ImageButton) getActivity().findViewById(R.id.bottom_button_timetable);
			_flight_status = (ImageButton) getActivity().findViewById(R.id.bottom_button_flight_status);
			_mobile_check_in = (ImageButton) getActivity().findViewById(R.id.bottom_button_mobile_check_in);
			_my_travel = (ImageButton) getActivity().findViewById(R.id.bottom_button_promotion);
			_more.setOnClickListener(this);
			_timetable.setOnClickListener(this);
			_flight_status.setOnClickListener(this);
			_mobile_check_in.setOnClickListener(this);
			_my_travel.setOnClickListener(this);
			_search = (Button) getActivity().findViewById(R.id.comfirm);
			_search.setText(getI18nResourceString(R.string.page_search_submit_label));
			_refresh = (ImageButton) getActivity().findViewById(R.id.fight_dynamics_flight_refresh_s);
			_button_arrival = (Button) getActivity().findViewById(R.id.fight_dynamics_flight_aim_s);
			_button_departure = (Button) getActivity().findViewById(R.id.fight_dynamics_flight_departure_s);
			_button_arrival.setOnClickListener(this);
			_button_departure.setOnClickListener(this);
			// 出境飛到
			_status_departures = (Button) getActivity().findViewById(R.id.flight_status_departures);
			_status_arrival = (Button) getActivity().findViewById(R.id.flight_status_arrival);
			_status_departures.setOnClickListener(this);
			_status_arrival.setOnClickListener(this);

			// All ten date buttons route to onClick, which tells them apart by comparing against
			// each array slot.
			for (int x = 0; x < _dayButton.length; x++) {
				_dayButton[x].setOnClickListener(this);
			}
			_refresh.setOnClickListener(this);
			// "按航班搜尋"
			Button button_filght_dynamics_flight_number = (Button) getActivity().findViewById(R.id.button_filght_dynamics_flight_number);
			// Searching by flight number drops this page's saved airports and date first, because
			// clear() also resets _first_open.
			button_filght_dynamics_flight_number.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View aView) {
					clear();
					MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_FLIGHT_DYNAMICS_FILGHT_NUMBER, true);
				}

			});

			_search.setOnClickListener(this);
			// 設置搜尋的預設條件
			setSearchCondition();
			// 這是那一天
			getNowTime();
		} catch (Throwable e) {
			// Any failure while binding is logged and swallowed, so the title and badge below are
			// still attempted.
			DebugLogger.println(TAG, Util.getStackTrace(e));
		}

		adjustUIView();

		showNotificationBadge();
	}

	private void showNotificationBadge() {
		// The badge is made visible only when there are unread subscriber entries; with zero it
		// keeps whatever visibility the layout gave it.
		int count = FlightSubscriberTable.unreadCount();
		if (count > 0) {
			TextView textView = (TextView) getActivity().findViewById(R.id.notification_badge);

			textView.setText(String.valueOf(count));
			textView.setVisibility(View.VISIBLE);
		}
	}

	private void adjustUIView() {
		// The title view comes from the library's resource ids, not the app's R.
		TextView page_title = (TextView) getActivity().findViewById(com.zalteno.lib.R.id.title);
		page_title.setText(getTitleFromResource());
	}

	/**
	 * 取得此頁的 TITLE
	 */
	private String getTitleFromResource() {
		return getI18nResourceString(R.string.page_filght_dynamics_tital);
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
	 * 設置總表選取的內容至TEXTVIEW 若無值 設成 請選擇
	 */
	private void setSearchCondition() {

		// Each airport button shows "name code" when an airport is chosen, or the localized prompt
		// when the slot is null.
		if (_search_departure_airport != null) {
			_button_departure.setText(_search_departure_airport.getName() + " " + _search_departure_airport.getCode());
			if ("J" == Util.getCILanguageCode()) {
				if (7 < _search_departure_airport.getName().length()) {
					_button_departure.setTextSize(9);
				} else {
					_button_departure.setTextSize(18);
				}

			} else {
				_button_departure.setTextSize(18);
			}
		} else {
			_button_departure.setText(getI18nResourceString(R.string.select_flight_departure));
		}
		if (_search_arrival_airport != null) {
			_button_arrival.setText(_search_arrival_airport.getName() + " " + _search_arrival_airport.getCode());
			if ("J" == Util.getCILanguageCode()) {
				if (7 < _search_arrival_airport.getName().length()) {
					_button_arrival.setTextSize(9);
				} else {
					_button_arrival.setTextSize(18);
				}

			} else {
				_button_arrival.setTextSize(18);
			}
		} else {
			_button_arrival.setText(getI18nResourceString(R.string.select_flight_aim));
		}
		// Date text is only written when a part was saved; getNowTime runs right after and writes
		// today's date over it anyway.
		if (_search_year != null) {
			_year.setText(_search_year);
		}
		if (_search_month != null) {
			_month.setText(_search_month);
		}
		if (_search_day != null) {
			_day.setText(_search_day);
		}
	}

	/**
	 * 取得現在時間
	 */
	public void getNowTime() {
		Date now = new Date();
		Button target = null;
		// idx runs from -2 to 7, filling buttons 0 to 9; 86400000 is one day in milliseconds, and
		// 7 * 86400000 still fits in an int.
		for (int idx = -2; idx < 8; idx++) {
			String today = DateTime.getLocalDateString(new Date(now.getTime() + (86400000 * idx)));
			// The local date string is split on "/" into year, month and day; the button shows
			// "month/day" and keeps the full string as its tag.
			String[] _today_str = today.split("/");
			_dayButton[idx + 2].setText(_today_str[1] + "/" + _today_str[2]);
			_dayButton[idx + 2].setTag(today);
			// Today's button (index 2) is highlighted and fills the year, month and day views.
			if (0 == idx) {
				_year.setText(_today_str[0]);
				_month.setText(_today_str[1]);
				_day.setText(_today_str[2]);
				_dayButton[idx + 2].setBackgroundResource(R.drawable.timecheak);
				_dayButton[idx + 2].setTextColor(Color.YELLOW);
			}
			// If the saved search date matches one of the ten dates, that button is clicked again
			// below so the earlier selection is restored.
			if (today.equals(getSearchYear() + "/" + getSearchMonth() + "/" + getSearchDay())) {
				target = _dayButton[idx + 2];
			}
		}
		// Passing the matched button through onClick reruns setDataTextColor for it, which resets
		// every other button's colors, today's included.
		onClick(target);
	}

	/**
	 * 設定日期選取值
	 * 
	 * @param nu
	 *            選取值
	 */
	private void setDataTextColor(int nu) {
		// Highlights only button nu and clears the other nine.
		for (int x = 0; x < _dayButton.length; x++) {
			if (x == nu) {
				_dayButton[x].setTextColor(Color.YELLOW);
				Date now = new Date();
				// The date is recomputed from the index instead of the tag, e.g. nu = 5 gives now
				// + 3 days; those parts then become the search date and fill the three text views.
				String[] _today_str = DateTime.getLocalDateString(new Date(now.getTime() + ((nu - 2) * 86400000))).split("/");
				_dayButton[nu].setText(_today_str[1] + "/" + _today_str[2]);
				_dayButton[nu].setBackgroundResource(R.drawable.timecheak);
				_search_year = _today_str[0];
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
	 * 查詢點擊事件
	 */
	@Override
	public void onClick(View aView) {
		// Checks run in order: both airports empty, departure empty, arrival empty, then the same
		// code at both ends; only when all pass does the query start.
		if (aView == _search) {
			if (_search_departure_airport == null && _search_arrival_airport == null) {
				new DialogNotification(getI18nResourceString(R.string.flight_departure_stationsearch_and_arrival_station_empty), MisDialogType.ERROR, 0);
			} else {
				// 檢查出發站
				if (_search_departure_airport == null) {
					new DialogNotification(getI18nResourceString(R.string.flight_departure_station_empty), MisDialogType.ERROR, 0);
				} else if (_search_arrival_airport == null) {
					new DialogNotification(getI18nResourceString(R.string.flight_arrival_station_empty), MisDialogType.ERROR, 0);
				} else if (_search_departure_airport.getCode().equals(_search_arrival_airport.getCode())) {
					new DialogNotification(getI18nResourceString(R.string.dialog_select_airport_duplicate), MisDialogType.ERROR, 0);
				} else {
					// The search date is taken from the visible text views, so it matches what the
					// user sees even if the fields were set elsewhere.
					setSearchYear(_year.getText().toString());
					setSearchMonth(_month.getText().toString());
					setSearchDay(_day.getText().toString());
					_loading.setVisibility(View.VISIBLE);
					// The network call runs off the UI thread; results come back as page switches,
					// and the overlay is hidden through mHandler.
					new Thread() {
						public void run() {
							super.run();
							android.os.Message m = new Message();
							m.what = 1;
							Vector<FlightsCount> vector = new Vector<FlightsCount>();
							EmsForm emsForm = null;
							ErrorPack errorPack = new ErrorPack();
							Buffer aBuffer = new Buffer();
							// Sent as "year/month/day", the same slash format getNowTime reads
							// from DateTime.
							String searchDate = getSearchYear() + "/" + getSearchMonth() + "/" + getSearchDay();
							String language = Util.getCILanguageCode();
							// A false return means the request itself failed; a true return means
							// aBuffer holds the reply to decode below.
							if (FlightScheduleServer.instance().queryFlightStatus(language, "", "", _search_departure_airport.getCode(), _search_arrival_airport.getCode(), searchDate, aBuffer, errorPack, _status_departures_arrival)) {
								try {
									// The reply starts with an error string; a non-empty one is
									// shown instead of results, but only while the overlay is
									// still visible.
									String errorMessage = aBuffer.readUniString();
									if (!errorMessage.equals("") && !(View.GONE == _loading.getVisibility())) {
										mHandler.sendMessage(m);
										new DialogNotification(errorMessage, MisDialogType.ERROR, 0);
										return;
									}
									// Next comes a record count; each record is an EmsForm
									// followed by a FlightsCount, and the form is read and
									// discarded so the buffer stays lined up on the count.
									int size = aBuffer.readInteger();
									for (int i = 0; i < size; i++) {
										emsForm = new EmsForm();
										emsForm.importFromBinary(aBuffer);
										FlightsCount flightsCount = new FlightsCount();
										flightsCount.importFromBinary(aBuffer);
										vector.add(flightsCount);
									}
								} catch (Throwable t) {
									t.printStackTrace();
									vector.clear();
									if (!(View.GONE == _loading.getVisibility())) {
										new DialogNotification(getI18nResourceString(R.string.alert_message_searching_mis_remote_access_failed), MisDialogType.ERROR, 0);
									}
								}
								// Exactly one result opens the detail page at index 0; several
								// open the schedule list; none only logs. Each switch is skipped
								// if the overlay was hidden, meaning the user cancelled.
								if (1 == vector.size() && !(View.GONE == _loading.getVisibility())) {
									PageFlightDynamicsStartAndEndPointDetailed page = (PageFlightDynamicsStartAndEndPointDetailed) MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_FLIGHT_DYNAMICS_START_AND_END_POINT_DETAILED);
									page.setFrom(_this);
									page.setFlightsCount(vector.get(0));
									page.setFlightscountIndex(0);
									MisPageContainer.instance().switchToPage(page, true);
								} else if (0 != vector.size() && !(View.GONE == _loading.getVisibility())) {

									PageFlightDynamicsStartAndEndPintSchedule page = (PageFlightDynamicsStartAndEndPintSchedule) MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_FLIGHT_DYNAMICS_START_AND_END_POINT_SCHEDULE);
									page.setFrom(_this);
									page.setFlightsCounts(vector);
									MisPageContainer.instance().switchToPage(page, true);
								} else {
									Logger.instance().logWarning(PageFlightDynamicsStartAndEndPint.class, " vecor size is zero");
								}
								// The overlay is hidden on every path once the request has
								// returned.
								mHandler.sendMessage(m);
							} else {
								if (!(View.GONE == _loading.getVisibility())) {
									new DialogNotification(getI18nResourceString(R.string.alert_message_searching_mis_remote_access_failed), MisDialogType.ERROR, 0);
								}
								mHandler.sendMessage(m);
							}
						}
					}.start();
				}
			}
		} else if (aView == _refresh) {
			String aim = _button_departure.getText().toString();
			String departure = _button_arrival.getText().toString();
			if (aim.equals(getI18nResourceString(R.string.select_flight_aim)) && departure.equals(getI18nResourceString(R.string.select_flight_departure))) {

			} else {
				if (aim.equals(getI18nResourceString(R.string.select_flight_aim))) {
					aim = getI18nResourceString(R.string.select_flight_departure);
				}
				if (departure.equals(getI18nResourceString(R.string.select_flight_departure))) {
					departure = getI18nResourceString(R.string.select_flight_aim);
				}
				// Swaps the two airports and redraws both buttons; when both slots are empty the
				// swap is skipped.
				FlightAirport temp = _search_departure_airport;
				_search_departure_airport = _search_arrival_airport;
				_search_arrival_airport = temp;
				setSearchCondition();
			}
		} else if (aView == _button_departure) {
			// Choosing a new departure also clears the arrival, because the arrival list is
			// filtered by the departure code.
			_select_airport = SELECT_AIRPORT.SELECT_DEPARTURE_AIRPORT;
			PageFlightScheduleSelectAirportCode page = (PageFlightScheduleSelectAirportCode) MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_FLIGHT_SCHEDULE_SELECT_AIRPORT_CODE);
			page.setTitle(getI18nResourceString(R.string.page_filght_dynamics_tital));
			page.setListener(this);
			_search_arrival_airport = null;
			_button_arrival.setText("");
			MisPageContainer.instance().switchToPage(page, true);
		} else if (aView == _button_arrival) {
			// The arrival picker needs a departure first; without one an alert is shown and no
			// page opens.
			if (_search_departure_airport == null) {
				new AlertDialog.Builder(getActivity()).setPositiveButton(getActivity().getString(R.string.command_ok), null).setTitle(getActivity().getString(R.string.mobile_booking_main_err_30)).show();
			} else {
				_select_airport = SELECT_AIRPORT.SELECT_ARRIVAL_AIRPORT;
				PageFlightScheduleSelectAirportCode page = (PageFlightScheduleSelectAirportCode) MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_FLIGHT_SCHEDULE_SELECT_AIRPORT_CODE);
				page.setTitle(getI18nResourceString(R.string.page_filght_dynamics_tital));
				// Offers only airports that the loaded segment data pairs with the chosen
				// departure, so reloadFlightSegment must have finished.
				page.setFilter(FlightSegmentDataInstance.getInstance().getAirPortListFilter(_search_departure_airport.getCode()));
				page.setListener(this);
				MisPageContainer.instance().switchToPage(page, true);
			}
		} else if (aView == _dayButton[0]) {
			// Each day button passes its own index; setDataTextColor then recomputes the search
			// year, month and day from that index relative to now.
			String[] _str = ((String) aView.getTag()).split("/");
			_search_year = _str[0];
			_search_month = _str[0];
			_search_day = _str[0];
			setDataTextColor(0);
		} else if (aView == _dayButton[1]) {
			String[] _str = ((String) aView.getTag()).split("/");
			_search_year = _str[0];
			_search_month = _str[0];
			_search_day = _str[0];
			setDataTextColor(1);
		} else if (aView == _dayButton[2]) {
			String[] _str = ((String) aView.getTag()).split("/");
			_search_year = _str[0];
			_search_month = _str[0];
			_search_day = _str[0];
			setDataTextColor(2);
		} else if (aView == _dayButton[3]) {
			String[] _str = ((String) aView.getTag()).split("/");
			_search_year = _str[0];
			_search_month = _str[0];
			_search_day = _str[0];
			setDataTextColor(3);
		} else if (aView == _dayButton[4]) {
			String[] _str = ((String) aView.getTag()).split("/");
			_search_year = _str[0];
			_search_month = _str[0];
			_search_day = _str[0];
			setDataTextColor(4);
		} else if (aView == _dayButton[5]) {
			String[] _str = ((String) aView.getTag()).split("/");
			_search_year = _str[0];
			_search_month = _str[0];
			_search_day = _str[0];
			setDataTextColor(5);
		} else if (aView == _dayButton[6]) {
			String[] _str = ((String) aView.getTag()).split("/");
			_search_year = _str[0];
			_search_month = _str[0];
			_search_day = _str[0];
			setDataTextColor(6);
		} else if (aView == _dayButton[7]) {
			String[] _str = ((String) aView.getTag()).split("/");
			_search_year = _str[0];
			_search_month = _str[0];
			_search_day = _str[0];
			setDataTextColor(7);
		} else if (aView == _dayButton[8]) {
			String[] _str = ((String) aView.getTag()).split("/");
			_search_year = _str[0];
			_search_month = _str[0];
			_search_day = _str[0];
			setDataTextColor(8);
		} else if (aView == _dayButton[9]) {
			String[] _str = ((String) aView.getTag()).split("/");
			_search_year = _str[0];
			_search_month = _str[0];
			_search_day = _str[0];
			setDataTextColor(9);
		} else if (aView == _loading_cancel) {
			// Hiding the overlay is how cancel works: the worker still finishes, but its
			// visibility checks stop it from showing results or dialogs.
			_loading.setVisibility(View.GONE);
		}
		// 首頁按鈕
		else if (aView == _timetable) {
			// The timetable needs a connection; without one only the network error dialog is shown
			// and the page stays.
			if (NetworkUtil.checkInternetConnection(getActivity()) == false) {
				new NetworkErrorDialog();
			} else {
				clear();
				// Leaving for another main section resets the saved search and closes this page
				// before switching.
				MisPageContainer.instance().closeCurrentPage(false);
				_search_departure_airport = null;
				_search_arrival_airport = null;
				MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_FLIGHT_TIME, true);
			}
		} else if (aView == _my_travel) {
			clear();
			MisPageContainer.instance().closeCurrentPage(false);
			_search_departure_airport = null;
			_search_arrival_airport = null;
			MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_MY_TRAVEL_PORTAL, true);
		} else if (aView == _mobile_check_in) {
			clear();
			MisPageContainer.instance().closeCurrentPage(false);
			_search_departure_airport = null;
			_search_arrival_airport = null;
			MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_MEMBER_SERVICE_POARTL, true);
		} else if (aView == _more) {
			// The "more" page opens on top without closing this page; only the airports are
			// dropped, and the date and _first_open are kept.
			_search_departure_airport = null;
			_search_arrival_airport = null;
			MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_BOTTOM_MORE, true);
		} 
		// 出發 status
		else if (aView == _status_departures) {
			// "1" asks for departures; the two buttons swap background and text colors to show
			// which mode is active.
			_status_departures_arrival = "1";
			_status_departures.setBackgroundResource(R.drawable.flydate_changetime_left1);
			_status_arrival.setBackgroundResource(R.drawable.flydate_changetime_left2);
			_status_departures.setTextColor(this.getActivity().getResources().getColor(R.drawable.white));
			_status_arrival.setTextColor(this.getActivity().getResources().getColor(R.drawable.gray));
		}
		// 到達 status
		else if (aView == _status_arrival) {
			// "2" asks for arrivals, with the colors mirrored from the departures branch.
			_status_departures_arrival = "2";
			_status_departures.setBackgroundResource(R.drawable.flydate_changetime_left2);
			_status_arrival.setBackgroundResource(R.drawable.flydate_changetime_left1);
			_status_departures.setTextColor(this.getActivity().getResources().getColor(R.drawable.gray));
			_status_arrival.setTextColor(this.getActivity().getResources().getColor(R.drawable.white));
		}
	}

	@Override
	public void onPageBack() {
		// Going back resets the search and turns console logging on before returning to the
		// portal.
		clear();
		Logger.instance().setConsoleLogAllowed(true);
		MisPageContainer.instance().closeCurrentPage(false);
		MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_PORTAL, true);
	}

	/**
	 * Clears every saved search field and marks the page for a segment reload on its next opening.
	 */
	public void clear() {
		_search_departure_airport = null;
		_search_arrival_airport = null;
		_search_year = null;
		_search_month = null;
		_search_day = null;
		_first_open = true;
	}

	/**
	 * 設置搜尋的年
	 * 
	 * @param aValue
	 *            年
	 */
	public void setSearchYear(String aValue) {
		_search_year = aValue;
	}

	/**
	 * 取得搜尋的年
	 */
	public String getSearchYear() {
		return _search_year;
	}

	/**
	 * 設置搜尋的月
	 * 
	 * @param aValue
	 *            月
	 */
	public void setSearchMonth(String aValue) {
		_search_month = aValue;
	}

	/**
	 * 取得搜尋的月
	 */
	public String getSearchMonth() {
		return _search_month;
	}

	/**
	 * 設置搜尋的日
	 * 
	 * @param aValue
	 *            日
	 */
	public void setSearchDay(String aValue) {
		_search_day = aValue;
	}

	/**
	 * 取得搜尋的日
	 */
	public String getSearchDay() {
		return _search_day;
	}

	/**
	 * 取得搜尋的狀態
	 */
	public String getSearchStatus() {
		return _status_departures_arrival;
	}

	// 設置搜尋出發站代碼
	public void setSearchDepartureAirport(FlightAirport aObject) {
		_search_departure_airport = aObject;
	}

	// 取得出發站代碼
	public FlightAirport getSearchDepartureAirport() {
		return _search_departure_airport;
	}

	// 設置搜尋目的站代碼
	public void setSearchArrivalAirport(FlightAirport aObject) {
		_search_arrival_airport = aObject;
	}

	// 取得目的站代碼
	public FlightAirport getSearchArrivalAirport() {
		return _search_arrival_airport;
	}

	private enum SELECT_AIRPORT {
		SELECT_DEPARTURE_AIRPORT, SELECT_ARRIVAL_AIRPORT
	}

	@Override
	public void onSelect(FlightAirport aAirport) {
		// The slot is chosen by the picker opened last; the buttons are then redrawn from the new
		// state.
		if (_select_airport == SELECT_AIRPORT.SELECT_DEPARTURE_AIRPORT) {
			_search_departure_airport = aAirport;
		} else {
			_search_arrival_airport = aAirport;
		}
		setSearchCondition();
	}

	// ---------------------------------------------------------------------------------------------
	// 飛機動態 , ALL FLIGHT SEGMENT
	// ---------------------------------------------------------------------------------------------
	private void reloadFlightSegment() {
		// Shows a loading dialog whose cancel action stops the server request and closes this
		// page.
		final FlightScheduleServer server = FlightScheduleServer.instance();
		LoadingDialog.showDialog(getActivity(), new Runnable() {
			public void run() {
				FlightScheduleServer.instance().cancel();
				MisPageContainer.instance().closeCurrentPage(false);
			}
		});
		// Both callbacks are set before the thread starts, so they are in place whenever the query
		// ends; each hops back to the UI thread before touching views.
		server.finishedCallback = new Runnable() {
			public void run() {
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						// Stores the airport data used later for the arrival filter, and clears
						// _first_open only on success, so a failed load retries on the next
						// opening.
						FlightSegmentDataInstance.getInstance().load(server.response);
						LoadingDialog.hideDialog();
						_first_open = false;
					}
				});
			}
		};
		// On failure the page closes and the server's error message is shown in an alert.
		server.failedCallback = server.new FailedCallBack() {
			@Override
			protected void onFailed(final com.zalteno.airlines.model.ErrorPack aErrorPack) {
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						MisPageContainer.instance().closeCurrentPage(false);
						LoadingDialog.hideDialog();
						new AlertDialog.Builder(getActivity()).setMessage(aErrorPack.error_message).setPositiveButton(getActivity().getString(R.string.command_ok), null).show();
					}
				});
			}
		};
		new Thread() {
			public void run() {
				// The blocking query runs on its own thread and reports only through the two
				// callbacks.
				server.queryAirportByFlightStatus();
			}
		}.start();
	}
}
