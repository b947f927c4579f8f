/*
 * Shows the timetable search result as a list of flight rows and lets the user open a row's
 * details, subscribe the searched route, or move to other sections from the bottom bar. The search
 * page fills the data set and search fields through the setters before opening. onPageOpened then
 * looks up the views, picks the data set, and calls refreshList, adjustUIView and
 * showNotificationBadge in that order. A round trip keeps its data in _cache_datas and a one-way
 * search uses _datas. Subscribing runs a network call on a worker thread, which reports back
 * through _handler.
 */
package com.zalteno.airlines.ui;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norretix.airlines.webservice.model.flightschedule.TimetableCount;
import com.norretix.airlines.webservice.model.flightschedule.TimetableInfo;
import com.zalteno.airlines.database.FlightSubscriberTable;
import com.zalteno.airlines.defs.DebugLogger;
import com.zalteno.airlines.model.AirportTable;
import com.zalteno.airlines.service.FlightScheduleServer;
import com.zalteno.airlines.ui.component.DialogHelper;
import com.zalteno.airlines.util.NetworkUtil;
import com.zalteno.cone.DialogNotification;
import com.zalteno.cone.DialogYesOrNo;
import com.zalteno.cone.MisAndroidPage;
import com.zalteno.cone.MisDialogType;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.tna.apps.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

public class PageFlightTimeScheduleList extends MisAndroidPage implements
		View.OnClickListener {

	/**
	 * Values for Message.what sent from the subscribe thread to _handler; NORMAL is not sent
	 * anywhere in this class.
	 */
	private static final int REMOTE_ACCESS_FAILED = 0;
	private static final int SUBSCRIBE_SUSSED=1;
	private static final int SUBSCRIBE_FALIED=2;
	private static final int NORMAL = -1;

	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * the page. That lets the worker thread in doSubscribe hand results back for UI changes.
	 */
	private Handler _handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Every result hides the loading overlay that doSubscribe showed, whatever the
			// outcome.
			_loading.setVisibility(View.GONE);
			switch (msg.what) {
			case REMOTE_ACCESS_FAILED:
				new DialogNotification(
						getI18nResourceString(R.string.alert_message_searching_mis_remote_access_failed), MisDialogType.ERROR,0);
				break;
			case SUBSCRIBE_SUSSED:
				DialogHelper.DialogNotification(getI18nResourceString(R.string.add_myflight_subscribe_sussed), getI18nResourceString(R.string.command_ok));
				// A successful subscription hides the add button so the same route cannot be
				// submitted again from this screen.
				_add_travel_management_l.setVisibility(View.GONE);
				break;
			case SUBSCRIBE_FALIED:
				new DialogNotification(
						getI18nResourceString(R.string.add_myflight_subscribe_failed), MisDialogType.ERROR,0);
				break;
			default:
				break;
			}

		}
	};
	private RelativeLayout _loading = null;
	private TextView _watting_message = null;
	/******************************************************************
	 * Flight member
	 *******************************************************************/
	private Vector<TimetableCount> _cache_datas = null;
	/**
	 * _datas holds the groups from the latest search, and each TimetableCount is one row of one or
	 * more legs. In a round trip, _cache_datas keeps the first set once onPageOpened has copied
	 * it.
	 */
	private Vector<TimetableCount> _datas = null;
	private TimetableInfo subscribeData = null;
	private String _search_year = null;
	private String _search_date = null;
	private String _search_departure_station = null;
	private String _search_arrival_station = null;

	
	

	/******************************************************************
	 * button
	 *******************************************************************/
	private ImageButton _more = null;
	private ImageButton _timetable = null;
	private ImageButton _flight_status = null;
	private ImageButton _my_travel = null;
	private ImageButton _mobile_check_in = null;

	private LinearLayout _route_list_view = null;
	private RelativeLayout _add_travel_management_l = null;
	/******************************************************************
	 * UI View Component
	 *******************************************************************/
	private TextView _day_text = null;
	private TextView _year_text = null;
	private TextView _title = null;
	private TextView _departure_name = null;
	private TextView _arrive_name = null;
	
	/**
	 * This field is not read anywhere in this class.
	 */
	int _list = 0;

	/******************************************************************
	 * mode
	 *******************************************************************/
	private boolean _show_add_my_flight = false;
	/**
	 * Picks the data set used by onPageOpened, refreshList and onClick, and the path taken by
	 * onPageBack.
	 */
	private boolean _return_search = true; // flight search mode

	public PageFlightTimeScheduleList(int aViewResourceId, int aPageType) {
		super(aViewResourceId, aPageType);
	}

	@Override
	public void onInitPage() {
		// Starts with the add button shown; onPageOpened recomputes this from the subscription
		// table each time.
		_show_add_my_flight = true;
	}

	@Override
	public void onPageOpened() {
		// Any failure while building the page is caught and printed, so the page stays open with
		// whatever was set up before the error.
		try {
			// loading UI
			_loading = (RelativeLayout) (this.getActivity()
					.findViewById(R.id.loading));
			_loading.setVisibility(View.GONE);
			_watting_message = (TextView) getActivity().findViewById(
					R.id.watting_message);
			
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


			TextView title = (TextView) getActivity().findViewById(
					com.zalteno.lib.R.id.title);
			if (null != title) {
				title.setText(getI18nResourceString(R.string.flight_time_str));
			}

			_title = (TextView) getActivity().findViewById(
					com.zalteno.lib.R.id.title);
			_route_list_view = (LinearLayout) getActivity().findViewById(
					R.id.time_list_sl);

			_year_text = (TextView) getActivity().findViewById(R.id.year_text);
			_day_text = (TextView) getActivity().findViewById(R.id.day_text);

			// flights data
			TimetableInfo data_departure;
			TimetableInfo data_destination;
			// The first open of a round trip copies _datas into _cache_datas, and later opens read
			// the cache. The route's ends are the first leg of the first group and the last leg of
			// the last group.
			if (_return_search) {
				if (_cache_datas == null) {
					_cache_datas = _datas;
					data_departure = _datas.get(0).getTimetableInfo(0);
					data_destination = _datas.get(_datas.size()-1).getTimetableInfo(_datas.get(_datas.size() - 1).getTimetableInfosSize()-1);
				} else {
					data_departure = _cache_datas.get(0).getTimetableInfo(0);
					data_destination = _cache_datas.get(_cache_datas.size()-1).getTimetableInfo(_cache_datas.get(_cache_datas.size() - 1).getTimetableInfosSize()-1);
				}
			} else {
				data_departure = _datas.get(0).getTimetableInfo(0);
				data_destination = _datas.get(_datas.size()-1).getTimetableInfo(_datas.get(_datas.size() - 1).getTimetableInfosSize()-1);
			}

			// setting arrive airport
			TimetableInfo data_check = (TimetableInfo) data_departure.clone();
			data_check.setArrivalAPCode(data_destination.getArrivalAPCode());

			// showAddMyFlight
			if (hasSubscribe(data_check)) {
				_show_add_my_flight = false;
			} else {
				_show_add_my_flight = true;
			}

			/**
			 * detect departure and arrival station.
			 */
			_departure_name = (TextView) getActivity().findViewById(R.id.flight_departure);
			_arrive_name = (TextView) getActivity().findViewById(R.id.flight_arrive);
			_departure_name.setText(AirportTable.formatStringFromAirportCode(data_departure.getDepartureAPCode()));
			_arrive_name.setText(AirportTable.formatStringFromAirportCode(data_destination.getArrivalAPCode()));

			// The return date is split on "/" into year, month and day. The year goes in its own
			// label and the day label shows month/day.
			String[] temp = data_departure.getReturnDate().split("/");
			_year_text.setText(temp[0]);
			_day_text.setText(temp[1] + "/" + temp[2]);

			// The leg's description is shown once as an info dialog. It is then cleared on the
			// shared object, so opening the page again does not show it a second time.
			if(!data_departure.getDescription().trim().equals("")){
				new DialogNotification(data_departure.getDescription(),MisDialogType.INFO,0);
				data_departure.setDescription("");
			}
			refreshList();
			adjustUIView();
			showNotificationBadge();

		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Asks the subscription table about this departure date, departure airport and arrival
	 * airport.
	 */
	private boolean hasSubscribe(TimetableInfo data_check) {
		return FlightSubscriberTable.isSubScribed(data_check.getDepartureDate(), data_check.getDepartureAPCode(), data_check.getArrivalAPCode());
	}

	private void showNotificationBadge() {
		int count = FlightSubscriberTable.unreadCount();
		// The badge is shown with the count while it is above zero and hidden otherwise.
		TextView textView = (TextView) getActivity().findViewById(R.id.notification_badge);
		if (count > 0) {
			textView.setText(String.valueOf(count));
			textView.setVisibility(View.VISIBLE);
		} else {
			textView.setVisibility(View.GONE);
		}

	}

	/**
	 * Shows or hides the add-to-my-flight button from _show_add_my_flight. The touch listener is
	 * attached in both cases.
	 */
	private void adjustUIView() {
		TimetableInfo startInfo = new TimetableInfo();
		if (_cache_datas == null) {
			startInfo = _datas.get(0).getTimetableInfo(0);
		} else {
			startInfo = _cache_datas.get(0).getTimetableInfo(0);
		}

		// The field is looked up before the branch, so the hide branch and the touch listener
		// below always have a view to work on.
		_add_travel_management_l = (RelativeLayout) getActivity().findViewById(R.id.flight_travel_management_button_l);

		if (_show_add_my_flight) {
			_add_travel_management_l = (RelativeLayout) getActivity()
					.findViewById(R.id.flight_travel_management_button_l);
			// The click listener is attached only when the button is shown; onClick matches it by
			// reference against _add_travel_management_l.
			_add_travel_management_l.setOnClickListener(this);
			_add_travel_management_l.setVisibility(View.VISIBLE);
		} else {
			_add_travel_management_l.setVisibility(View.GONE);
		}

		_add_travel_management_l.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Down and move show the pressed image, and any other action such as up or cancel
				// puts the normal image back.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					_add_travel_management_l.setBackgroundResource(R.drawable.joinmy_2);
					break;
				default:
					_add_travel_management_l.setBackgroundResource(R.drawable.joinmy);
					break;
				}
				// Returning false leaves the event unconsumed, so the click listener still fires.
				return false;
			}

		});
	}

	/**
	 * Inflates one row per TimetableCount into the list container, using the same data set choice
	 * as onPageOpened. A group with one leg uses the one-element layout. A group with two or more
	 * legs uses the two-element layout, which shows only the first two legs.
	 */
	public void refreshList() {
		// show ListView
		_route_list_view.setVisibility(View.VISIBLE);

		// 取得資料
		Vector<TimetableCount> dataSet = null;

		if (_return_search) {
			if (_cache_datas == null) {
				dataSet = _datas;
			} else {
				dataSet = _cache_datas;
			}
		} else {
			dataSet = _datas;
		}
		// End of 取得資料

		for (int i = 0; i < dataSet.size(); i++) {

			// Variables declaration and initialization
			View v = null;
			TimetableCount info = dataSet.get(i);

			if (1 == info.getTimetableInfosSize()) {
				
				TimetableInfo timetableInfo = info.getTimetableInfo(0);
                v = (View) (getActivity().getLayoutInflater().inflate(R.layout.app_timetable_item_one_element, null));
                v.setOnClickListener(this);

				TextView id = (TextView) v.findViewById(R.id.flight_name_list);
				TextView name = (TextView) v.findViewById(R.id.flight_number_list);

				// 出發地點
				View departure = (View) v.findViewById(R.id.departure);
				TextView departure_name = (TextView) departure.findViewById(R.id.time_element_departure_name);
				TextView departure_time = (TextView) departure.findViewById(R.id.time_element_departure_time);
				TextView departure_date = (TextView) departure.findViewById(R.id.time_element_departure_date);

				// 目的地點
				View arrive = (View) v.findViewById(R.id.arrive);
				TextView arrive_name = (TextView) arrive.findViewById(R.id.time_element_departure_name);
				TextView arrive_time = (TextView) arrive.findViewById(R.id.time_element_departure_time);
				TextView arrive_date = (TextView) arrive.findViewById(R.id.time_element_departure_date);

				// The flight number is split after two characters, so "AB123" shows "AB" as the
				// name and "123" as the number.
				id.setText(timetableInfo.getFlightNo().subSequence(0, 2));
					name.setText(timetableInfo.getFlightNo().subSequence(2, timetableInfo.getFlightNo().length()));

					departure_name.setText(timetableInfo.getDepartureAPCode());
					arrive_name.setText(timetableInfo.getArrivalAPCode());

					departure_time.setText(timetableInfo.getDepartureTime());
					departure_date.setText(timetableInfo.getDepartureDate());

					arrive_time.setText(timetableInfo.getArrivalTime());
					arrive_date.setText(timetableInfo.getArrivalDate());

			} else if (1 < info.getTimetableInfosSize()) {
				TimetableInfo timetableInfo_1 = info.getTimetableInfo(0);
				TimetableInfo timetableInfo_2 = info.getTimetableInfo(1);
				
                v = (View) (getActivity().getLayoutInflater().inflate(R.layout.app_timetable_item_two_element, null));
                v.setOnClickListener(this);

				// FLIGHT NO1
				TextView id = (TextView) v.findViewById(R.id.flight_name_list);
				TextView number = (TextView) v.findViewById(R.id.flight_number_list);
				id.setText(timetableInfo_1.getFlightNo().subSequence(0, 2));
				// As in the one-leg row, the rest after the first two characters is the number.
				number.setText(timetableInfo_1.getFlightNo().subSequence(2, timetableInfo_1.getFlightNo().length()));
				
				// FLIGHT NO2
				TextView id1 = (TextView) v.findViewById(R.id.flight_name_list_2);
				TextView number1 = (TextView) v.findViewById(R.id.flight_number_list_2);
				id1.setText(timetableInfo_2.getFlightNo().subSequence(0, 2));
				number1.setText(timetableInfo_2.getFlightNo().subSequence(2, timetableInfo_2.getFlightNo().length()));

				// DEPARTURE & ARRIVAL STATION
				//1
				View departure_view_1 = (View) v.findViewById(R.id.departure);
				TextView departure_name = (TextView) departure_view_1.findViewById(R.id.time_element_departure_name);
				TextView departure_time = (TextView) departure_view_1.findViewById(R.id.time_element_departure_time);
				TextView departure_date = (TextView) departure_view_1.findViewById(R.id.time_element_departure_date);
				departure_time.setText(timetableInfo_1.getDepartureTime());
				departure_name.setText(timetableInfo_1.getDepartureAPCode());
				departure_date.setText(timetableInfo_1.getDepartureDate());
					View arrive1 = (View) v.findViewById(R.id.arrive);
					TextView arrive_name = (TextView) arrive1.findViewById(R.id.time_element_departure_name);
					TextView arrive_time = (TextView) arrive1.findViewById(R.id.time_element_departure_time);
					TextView arrive_date = (TextView) arrive1.findViewById(R.id.time_element_departure_date);
					arrive_time.setText(timetableInfo_1.getArrivalTime());
					arrive_name.setText(timetableInfo_1.getArrivalAPCode());
					arrive_date.setText(timetableInfo_1.getArrivalDate());
				//2
					View departure_view_2 = (View) v.findViewById(R.id.departure_2);
					TextView departure_name_2 = (TextView) departure_view_2.findViewById(R.id.time_element_departure_name);
					TextView departure_time_2 = (TextView) departure_view_2.findViewById(R.id.time_element_departure_time);
					TextView departure_date_2 = (TextView) departure_view_2.findViewById(R.id.time_element_departure_date);
					departure_time_2.setText(timetableInfo_2.getDepartureTime());
					departure_name_2.setText(timetableInfo_2.getDepartureAPCode());
					departure_date_2.setText(timetableInfo_2.getDepartureDate());
					View arrive2 = (View) v.findViewById(R.id.arrive_2);
					TextView arrive_name_2 = (TextView) arrive2.findViewById(R.id.time_element_departure_name);
					TextView arrive_time_2 = (TextView) arrive2.findViewById(R.id.time_element_departure_time);
					TextView arrive_date_2 = (TextView) arrive2.findViewById(R.id.time_element_departure_date);
					arrive_name_2.setText(timetableInfo_2.getArrivalAPCode());
					arrive_time_2.setText(timetableInfo_2.getArrivalTime());
					arrive_date_2.setText(timetableInfo_2.getArrivalDate());

			}
			// The tag holds the row's index as a string, which onClick parses to find the same
			// group in the data set.
			v.setTag(String.valueOf(i));
			_route_list_view.addView(v);
		}
	}

	@Override
	public void onRefreshPage() {

	}

	@Override
	public void onRestorePage() {

	}

	/**
	 * Dispatches by view. Any FrameLayout counts as a list row, and the other branches compare
	 * against the bottom buttons and the add button by reference.
	 */
	@Override
	public void onClick(View aView) {

		/**
		 * timetableInfo detail.
		 */
		if (aView instanceof FrameLayout) {
			int index = Integer.parseInt((String) aView.getTag());
			PageFlightTimeScheduleDetails page_d = (PageFlightTimeScheduleDetails) MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_FLIGHT_TIME_SCHEDULE_DETAILS);
			// The same data set rule as refreshList is applied, so the parsed index points at the
			// group that was rendered in that row.
			if (_return_search) {
				if (_cache_datas == null) {
					
					page_d.setTimetableCount(this._datas.get(index));
				} else {
					page_d.setTimetableCount(this._cache_datas.get(index));
				}

			} else {
				page_d.setTimetableCount(this._datas.get(index));
			}

			// insert to next page
			page_d.setSearchArrivalStation(getSearchArrivalStation());
			page_d.setSearchDate(getSearchDate());
			page_d.setSearchDepartureStation(getSearchDepartureStation());
			page_d.setSearchYear(getSearchYear());
			page_d.setShowReturnLayout(getReturnSearch());

			MisPageContainer.instance().switchToPage(page_d, true);
		}
		/**
		 * check connection
		 */
		else if (aView == _timetable) {
			// Timetable and flight status check connectivity first and show a network error dialog
			// if it is missing. The timetable branch also closes this page before reopening the
			// search page, after clearing its state.
			if (!NetworkUtil.checkInternetConnection(this.getActivity())) {
				new NetworkErrorDialog();
			} else {
				PageFlightTime page = (PageFlightTime) MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_FLIGHT_TIME);
				page.clear();
				MisPageContainer.instance().closeCurrentPage(false);
				MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_FLIGHT_TIME, true);
			}
		} else if (aView == _flight_status) {
			if (!NetworkUtil.checkInternetConnection(this.getActivity())) {
				new NetworkErrorDialog();
			} else {
				PageFlightTime page = (PageFlightTime) MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_FLIGHT_TIME);

				page.clear();

				MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_FLIGHT_DYNAMICS_START_AND_END_POINT, true);
			}
		} else if (aView == _my_travel) {
			// My travel and check-in clear the search page's state before switching, with no
			// connectivity check.
			PageFlightTime page = (PageFlightTime) MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_FLIGHT_TIME);
			page.clear();

			MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_MY_TRAVEL_PORTAL, true);
		} else if (aView == _mobile_check_in) {
			PageFlightTime page = (PageFlightTime) MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_FLIGHT_TIME);
			page.clear();
			MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_MEMBER_SERVICE_POARTL, true);
		} else if (aView == _more) {
			MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_BOTTOM_MORE, true);
		}
		else if (aView == _add_travel_management_l) {
			// Asks for confirmation first; only the yes command starts the network subscription.
			new DialogYesOrNo(getI18nResourceString(R.string.add_this_time_table_search_result_to_my_flight),
					null,
					getI18nResourceString(R.string.add_myflight_flight_status_dialog_yes),
					getI18nResourceString(R.string.command_cancel),
					Integer.MAX_VALUE) {
				@Override
				protected void doYesCommand() {
					doSubscribe();
				}
			};
		}

	}

	@Override
	public void onPageBack() {

		DebugLogger.println("onPageBack");

		PageFlightTimeScheduleDetails page_d = (PageFlightTimeScheduleDetails) MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_FLIGHT_TIME_SCHEDULE_DETAILS);

                // In one-way mode, back goes to the details page with the search date moved seven
                // days earlier and the return layout shown.
                if (!_return_search) {
			
			// Search year and "MM/dd" are joined into yyyy/MM/dd. If parsing fails, the calendar
			// keeps the current time, so the date falls back to a week before now.
			String dt = getSearchYear() + "/" + getSearchDate();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
			Calendar c = Calendar.getInstance();
			try {
				c.setTime(sdf.parse(dt));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// 一周之前
			c.add(Calendar.DATE, -7);
			// Formatting after the shift recomputes the year too, so 01/03 becomes 12/27 of the
			// previous year. The split limit of three keeps year, month and day apart.
			String[] date = sdf.format(c.getTime()).split("/", 3);
			page_d.setSearchYear(date[0]);
			page_d.setSearchDate(date[1] + "/" + date[2]);
			page_d.setShowReturnLayout(true);

			// 搬移到明細頁
			MisPageContainer.instance().switchToPage(page_d, true);
		} else {
			// When both data sets have been cleared, there is nothing to go back to, so the page
			// closes and the search page opens. Otherwise the container's normal back handling
			// runs.
			if (_cache_datas == null && _datas == null) {
				clear();
				MisPageContainer.instance().closeCurrentPage(false);
				MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_FLIGHT_TIME, true);
			} else {
				super.onPageBack();
			}
		}
	}
	/**
	 * Shows the loading overlay, then sends the subscribe request on a new thread so the network
	 * call stays off the UI thread. _handler receives the outcome.
	 */
	private void doSubscribe(){
		_loading.setVisibility(View.VISIBLE);
		_watting_message.setText(getI18nResourceString(R.string.add_myflight_watting));
		Thread thread = new Thread() {
			@Override
			public void run() {
				super.run();
				Message message = new Message();
				message.what = REMOTE_ACCESS_FAILED;
				PageFlightTime page = (PageFlightTime) MisPageContainer
						.instance().getSpecificPage(MisPageDefs.PAGE_FLIGHT_TIME);
				// The request uses the first group only: its first leg's return date and departure
				// airport, and its last leg's arrival airport. It reads _datas even in round-trip
				// mode.
				String subscribeDateTime = _datas
						.get(0).getTimetableInfo(0).getReturnDate();
				TimetableInfo checkIn = new TimetableInfo();
				checkIn.setDepartureAPCode(_datas
						.get(0).getTimetableInfo(0).getDepartureAPCode());
				checkIn.setArrivalAPCode(_datas
						.get(0).getTimetableInfo(_datas.get(0).getTimetableInfosSize()-1).getArrivalAPCode());

				Vector responseData = null;
				// Any non-null response counts as success, and null counts as failure. The
				// response content is not inspected.
				if ((responseData = FlightScheduleServer
						.instance()
						.subscribeFlightScheduleNotify(
								FlightScheduleServer.CATEGORY_TIMETABLE,
								subscribeDateTime, checkIn)) != null) {
					message.what = SUBSCRIBE_SUSSED;
					_handler.sendMessage(message);
				}else {
					message.what = SUBSCRIBE_FALIED;
					_handler.sendMessage(message);
				}
			}
		};
		thread.start();

	}

	/**
	 * Dropping both data sets sends onPageBack to the search-page branch the next time back is
	 * pressed.
	 */
	public void clear() {
		_cache_datas = null;
		_datas = null;
	}

	/**
	 * The search page is expected to call this before opening. onPageOpened and refreshList index
	 * into the vector without a null or empty check.
	 */
	public void setTimetableCounts(Vector<TimetableCount> aValue) {
		_datas = aValue;
	}

	public Vector<TimetableCount> getTimetableCounts() {
		return _datas;
	}

	/**
	 * Replaces the round-trip copy; leaving it null lets onPageOpened fill it from _datas on the
	 * next open.
	 */
	public void setCache(Vector<TimetableCount> aValue) {
		_cache_datas = aValue;
	}

	public void setSearchYear(String aValue) {
		_search_year = aValue;
	}

	public String getSearchYear() {
		return _search_year;
	}

	public void setSearchDate(String aValue) {
		_search_date = aValue;
	}

	public String getSearchDate() {
		return _search_date;
	}

	public void setSearchDepartureStation(String aValue) {
		_search_departure_station = aValue;
	}

	public String getSearchDepartureStation() {
		return _search_departure_station;
	}

	public void setSearchArrivalStation(String aValue) {
		_search_arrival_station = aValue;
	}

	public String getSearchArrivalStation() {
		return _search_arrival_station;
	}

	/**
	 * True means round-trip handling with the cache; false means one-way, which also changes what
	 * onPageBack does.
	 */
	public void setReturnSearch(boolean aValue) {
		_return_search = aValue;
	}

	public boolean getReturnSearch() {
		return _return_search;
	}

	public void setShowAddMyFlight(boolean aValue) {
		_show_add_my_flight = aValue;
	}

	private String formatDate(int aInt) {
		return formatDate(String.valueOf(aInt));
	}

	/**
	 * Adds one leading zero whenever the length is not two, so "5" becomes "05" and any other
	 * length gets a single "0" in front.
	 */
	public String formatDate(String aString) {
		String rtnString = aString;

		if (rtnString.length() != 2) {
			rtnString = "0" + rtnString;
		}

		return rtnString;
	}
}
