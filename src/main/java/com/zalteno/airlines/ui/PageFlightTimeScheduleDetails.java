/*
 * Shows the legs of one timetable result, plus any reference flights, and lets the user pick a
 * date for a search on the reverse route. Another page fills this one through its setters before
 * it opens. onPageOpened then looks up the views, builds one row per leg with flightOne and the
 * reference section with showRef, and presets the date buttons to seven days after the first leg's
 * return date. The search button queries FlightScheduleServer on a worker thread and hands any
 * results to the schedule list page. The visibility of the loading overlay is shared with that
 * thread and serves as its cancel flag, and mHandler hides the overlay again.
 */
package com.zalteno.airlines.ui;

import android.app.DatePickerDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norretix.airlines.webservice.model.flightschedule.TimetableCount;
import com.norretix.airlines.webservice.model.flightschedule.TimetableInfo;
import com.norretix.lang.ErrorPack;
import com.norretix.util.Buffer;
import com.norretix.util.basic.Logger;
import com.zalteno.airlines.database.FlightSubscriberTable;
import com.zalteno.airlines.defs.DebugLogger;
import com.zalteno.airlines.model.AirportTable;
import com.zalteno.airlines.service.FlightScheduleServer;
import com.zalteno.airlines.ui.component.FlightTimetableDatePickerDialog;
import com.zalteno.airlines.util.NetworkUtil;
import com.zalteno.airlines.util.Util;
import com.zalteno.cone.DialogNotification;
import com.zalteno.cone.MisAndroidPage;
import com.zalteno.cone.MisDialogType;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.tna.apps.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

public class PageFlightTimeScheduleDetails extends MisAndroidPage implements
		View.OnClickListener {
	/**
	 * Selected date parts as strings. After onPageOpened they are zero-padded from the
	 * "yyyy/MM/dd" format, but after a pick in the date dialog they are unpadded (month 4 is
	 * stored as "4"). The buttons always show padded text.
	 */
	private String _day;
	private String _month;
	private String _year;
	private TextView day_text;
	private TextView _flight_departure_name = null;
	private TextView _flight_arrive_name = null;

	private String _search_year = null;
	private String _search_date = null;
	private String _search_departure_station = null;
	private String _search_arrival_station = null;

	/**
	 * _data is the result passed in through setTimetableCount. _cache_data keeps the first result
	 * shown while the return layout is on, and later opens reuse it until clear() or setCache
	 * replaces it.
	 */
	private TimetableCount _data = null;
	private TimetableCount _cache_data = null;

	private Button _year_btn = null;
	private Button _month_btn = null;
	private Button _day_btn = null;

	private Button _btn_detail = null;

	private ImageButton _more = null;
	private ImageButton _timetable = null;
	private ImageButton _flight_status = null;
	private ImageButton _my_travel = null;
	private ImageButton _mobile_check_in = null;

	private LinearLayout _list_view = null;

	private TextView year_text = null;

	/**
	 * When false, the return-search block is hidden and onPageBack goes back to the list page
	 * without resetting it.
	 */
	private boolean _show_return_layout = true;
	private RelativeLayout _loading = null;

	/**
	 * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * that creates the page. The worker thread sends what == 1 here so the overlay is hidden on
	 * that thread and not on the worker.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				_loading.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		}
	};
	private Button _loading_cancel = null;

	public PageFlightTimeScheduleDetails(int aViewId, int aPageType) {
		super(aViewId, aPageType);
	}

	@Override
	public void onPageOpened() {

		// The whole setup runs inside a catch of Throwable. A missing view, an empty leg list or a
		// malformed date stops the setup part-way and only prints a stack trace, and adjustUIView
		// and the badge still run afterwards.
		try {
			_loading = (RelativeLayout) getActivity().findViewById(
					R.id.loading);
			_loading.setVisibility(View.GONE);

			_loading_cancel = (Button) getActivity().findViewById(
					R.id.loading_cancel);
			_loading_cancel.setOnClickListener(this);

			TextView title = (TextView) getActivity().findViewById(
					com.zalteno.lib.R.id.title);
			if (title != null) {
				title.setText(getI18nResourceString(R.string.flight_time_str));
			}

			LinearLayout layout = (LinearLayout) getActivity().findViewById(
					R.id.search_by_return_layout);
			if (_show_return_layout == false) {
				layout.setVisibility(View.GONE);
			}
			_btn_detail = (Button) getActivity().findViewById(
					R.id.fight_dynamics_schedule_details_back_search);
			year_text = (TextView) getActivity().findViewById(R.id.year_text);
			day_text = (TextView) getActivity().findViewById(R.id.day_text);

			_year_btn = (Button) getActivity().findViewById(
					R.id.fight_dynamics_schedule_details_year);
			_month_btn = (Button) getActivity().findViewById(
					R.id.fight_dynamics_schedule_details_month);
			_day_btn = (Button) getActivity().findViewById(
					R.id.fight_dynamics_schedule_details_day);
			_more = (ImageButton) getActivity().findViewById(
					R.id.bottom_button_more);
			_timetable = (ImageButton) getActivity().findViewById(
					R.id.bottom_button_timetable);
			_flight_status = (ImageButton) getActivity().findViewById(
					R.id.bottom_button_flight_status);
			_mobile_check_in = (ImageButton) getActivity().findViewById(
					R.id.bottom_button_mobile_check_in);
			_my_travel = (ImageButton) getActivity().findViewById(
					R.id.bottom_button_promotion);

			_more.setOnClickListener(this);
			_timetable.setOnClickListener(this);
			_flight_status.setOnClickListener(this);
			_mobile_check_in.setOnClickListener(this);
			_my_travel.setOnClickListener(this);

			_list_view = (LinearLayout) getActivity().findViewById(R.id.list);
			_btn_detail.setOnClickListener(this);
			_year_btn.setOnClickListener(this);
			_month_btn.setOnClickListener(this);
			_day_btn.setOnClickListener(this);
			_list_view.setVisibility(View.VISIBLE);

			TimetableCount data;
			TimetableInfo timetableInfo1;
			TimetableInfo timetableInfo2;

			// With the return layout on, the first open copies _data into the cache and later
			// opens read the cache. With it off, _data is used every time. In each case the first
			// and last legs supply the overall departure and the final arrival.
			if (_show_return_layout) {
				if (_cache_data == null) {
					data = _data;
					_cache_data = _data;
					// An empty leg list makes size - 1 equal -1, and this fetch fails into the
					// outer catch.
					timetableInfo1 = _data.getTimetableInfo(0);
					timetableInfo2 = _data.getTimetableInfo(data
							.getTimetableInfosSize() - 1);
				} else {
					data = _cache_data;
					timetableInfo1 = _cache_data.getTimetableInfo(0);
					timetableInfo2 = _cache_data.getTimetableInfo(data
							.getTimetableInfosSize() - 1);
				}

			} else {
				data = _data;
				timetableInfo1 = _data.getTimetableInfo(0);
				timetableInfo2 = _data.getTimetableInfo(data
						.getTimetableInfosSize() - 1);
			}

			year_text.setText(getSearchYear());
			day_text.setText(getSearchDate());

			/** show the return date **/
			String returnDate = timetableInfo1.getReturnDate();
			// The return date is split on "/" into a year and "MM/dd", which replaces the text set
			// just above. A value with fewer than three parts throws an index exception, which the
			// outer catch absorbs.
			String[] temp = returnDate.split("/");
			year_text.setText(temp[0]);
			day_text.setText(temp[1] + "/" + temp[2]);

			/** preselect one week after the return date **/
			String dt = returnDate;
			// If parsing fails, the Calendar keeps the current time, so the preset becomes seven
			// days from now. Calendar.add carries into month and year: day 28 of a 31-day month
			// plus 7 gives day 4 of the next month, which the format writes as "04".
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
			Calendar c = Calendar.getInstance();
			try {
				c.setTime(sdf.parse(dt));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			c.add(Calendar.DATE, 7);
			dt = sdf.format(c.getTime());

			// The limit of 3 keeps exactly year, month and day, because the formatted string has
			// two slashes.
			String[] date = dt.split("/", 3);
			_year = date[0];
			_month = date[1];
			_day = date[2];

			_year_btn.setText(_year);
			_month_btn.setText(_month);
			_day_btn.setText(_day);

			_flight_departure_name = (TextView) getActivity().findViewById(
					R.id.flight_departure);
			_flight_arrive_name = (TextView) getActivity().findViewById(
					R.id.flight_arrive);
			// The header shows the first leg's departure airport and the last leg's arrival
			// airport, so a trip with connections reads as one route.
			_flight_departure_name.setText(AirportTable
					.formatStringFromAirportCode(timetableInfo1
							.getDepartureAPCode()));
			DebugLogger.println(" timetableInfo1.getArrivalAPCode()",
					timetableInfo1.getArrivalAPCode());
			_flight_arrive_name.setText(AirportTable
					.formatStringFromAirportCode(timetableInfo2
							.getArrivalAPCode()));

			// Both branches end in one flightOne call per leg. Each call appends a row to
			// _list_view in leg order.
			if (1 == data.getTimetableInfosSize()) {
				flightOne(data.getTimetableInfo(0));
			} else {
				for (int i = 0; i < data.getTimetableInfosSize(); i++) {
					flightOne(data.getTimetableInfo(i));
				}
			}
			/** add reference flights **/
			showRef(data.getRef());

		} catch (Throwable t) {
			t.printStackTrace();
		}
		adjustUIView();
		showNotificationBadge();
	}

	/**
	 * The badge is only ever made visible here, when the unread count is positive. A zero count
	 * leaves it in whatever state the layout or an earlier call set.
	 */
	private void showNotificationBadge() {
		final int count = FlightSubscriberTable.unreadCount();
		if (count > 0) {
			final TextView textView = (TextView) getActivity().findViewById(
					R.id.notification_badge);
			textView.setText(String.valueOf(count));
			textView.setVisibility(View.VISIBLE);
		}
	}

	private void adjustUIView() {
		if (Util.isLanguageChinese()) {
		} else {
		}
	}

	/**
	 * Inflates one leg row and appends it to _list_view, so _list_view must already have been
	 * looked up in onPageOpened. The flight number is split after two characters: "XX123" shows
	 * "XX" and "123". A number shorter than two characters throws StringIndexOutOfBoundsException.
	 */
	public void flightOne(TimetableInfo aData) {
		View items = (View) getActivity()
				.getLayoutInflater()
				.inflate(
						R.layout.app_flight_time_schedule_details_list_direct,
						null);

		TextView flight_name = (TextView) items
				.findViewById(R.id.flight_name_z);
		TextView flight_number = (TextView) items
				.findViewById(R.id.flight_number_z);
		flight_name.setText(aData.getFlightNo().substring(0, 2));
		flight_number.setText(aData.getFlightNo().substring(2,
				aData.getFlightNo().length()));

		TextView aircraft = (TextView) items
				.findViewById(R.id.flight_time_schedule_details_list_direct_aircraft);
		// The aircraft line is filled and made visible only when the aircraft text is not blank.
		if (!aData.getAircraft().trim().equals("")) {
			aircraft.setText(getI18nResourceString(
					R.string.flight_time_schedule_details_list_direct_aircraft,
					aData.getAircraft()));
			aircraft.setVisibility(View.VISIBLE);
		}

		// The departure and arrival blocks use the same child ids. Each lookup must therefore go
		// through its own container view, or both would resolve to the same TextViews.
		View view = (View) items.findViewById(R.id.departure);
		TextView name = (TextView) view
				.findViewById(R.id.time_element_departure_name);
		TextView time = (TextView) view
				.findViewById(R.id.time_element_departure_time);
		TextView date = (TextView) view
				.findViewById(R.id.time_element_departure_date);
		time.setText(aData.getDepartureTime());
		name.setText(aData.getDepartureAPCode());
		date.setText(aData.getDepartureDate());

		view = (View) items.findViewById(R.id.arrival);
		TextView name1 = (TextView) view
				.findViewById(R.id.time_element_departure_name);
		TextView time1 = (TextView) view
				.findViewById(R.id.time_element_departure_time);
		TextView date1 = (TextView) view
				.findViewById(R.id.time_element_departure_date);
		time1.setText(aData.getArrivalTime());
		name1.setText(aData.getArrivalAPCode());
		date1.setText(aData.getArrivalDate());

		TextView _other = (TextView) items.findViewById(R.id.flight_other_tyu);
		TextView _other2 = (TextView) items
				.findViewById(R.id.flight_other_tyu2);
		// A blank terminal makes the field INVISIBLE rather than GONE, so it still takes its space
		// and the row keeps its alignment.
		if (aData.getDepartureTerminal().trim().length() != 0) {
			_other.setText(getI18nResourceString(
					R.string.flight_time_schedule_details_list_direct_terminal,
					aData.getDepartureTerminal()));
		} else {
			_other.setVisibility(View.INVISIBLE);
		}
		if (aData.getArrivalTerminal().trim().length() != 0) {
			_other2.setText(getI18nResourceString(
					R.string.flight_time_schedule_details_list_direct_terminal,
					aData.getArrivalTerminal()));
		} else {
			_other2.setVisibility(View.INVISIBLE);
		}

		TextView data = (TextView) items.findViewById(R.id.detail_data_tyu);
		TextView info = (TextView) items.findViewById(R.id.detail_info_tyu);
		TextView textViewtimetableFlyTime = (TextView) items
				.findViewById(R.id.timetable_flyTime);
		data.setText(aData.getFlyDate());
		textViewtimetableFlyTime
				.setText(getI18nResourceString(
						R.string.flight_time_schedule_details_list_direct_fly_time,
						aData.getFlyTime()));
		// With a blank operator, the info view keeps whatever text the layout gives it.
		if (!aData.getOperatedBy().trim().equals("")) {
			info.setText(aData.getOperatedBy());
		}
		_list_view.addView(items);
	}

	/**
	 * Fills the reference section under ref_list with a title, then one item per flight, with the
	 * times but no dates. If ref_list is missing from the layout it only logs; if the vector is
	 * empty it returns before making the section visible.
	 */
	public void showRef(Vector<TimetableInfo> aData) {
		LinearLayout ref_list = (LinearLayout) getActivity().findViewById(
				R.id.ref_list);
		if (ref_list == null) {
			DebugLogger.println("Exception", getClass() + "null pointer exception");
			return;
		}

		int size = aData.size();
		if (size == 0) {
			return;
		}
		ref_list.setVisibility(View.VISIBLE);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		int topMargin = Util.convertPixelToDip(getActivity(), 100.0F);
		params.setMargins(0, topMargin, 0, 0);

		// The title is built in code: white text, size 20 in setTextSize's default sp unit, and
		// padding of 10 dp on the left and 5 dp on top, converted to pixels.
		TextView title = new TextView(getActivity());
		title.setBackgroundResource(R.drawable.fly_l);
		title.setTextColor(0xFFFFFFFF);
		title.setText(getI18nResourceString(R.string.flight_time_reference_title));
		title.setTextSize(20);
		title.setPadding(Util.convertDipToPixel(getActivity(), 10.0F), Util
				.convertDipToPixel(getActivity(), 5.0F), 0, 0);

		ref_list.addView(title);

		ViewGroup viewgroup = (ViewGroup) getActivity().getLayoutInflater()
				.inflate(R.layout.app_flight_time_reference, null);
		ref_list.addView(viewgroup);
		LinearLayout list = (LinearLayout) viewgroup.findViewById(R.id.list);

		for (int i = 0; i < size; i++) {
			// A separator goes before every item except the first, so n items get n - 1 separator
			// lines.
			if (i != 0) {
				FrameLayout sep = new FrameLayout(getActivity());
				sep.setLayoutParams(new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				sep.setBackgroundResource(R.drawable.fly_line_220x2);
				list.addView(sep);
			}
			TimetableInfo timetableInfo = aData.get(i);
			View item = (View) getActivity()
					.getLayoutInflater()
					.inflate(
							R.layout.app_flight_time_reference_item,
							null);

			TextView flight_name = (TextView) item
					.findViewById(R.id.flight_name_z);
			TextView flight_number = (TextView) item
					.findViewById(R.id.flight_number_z);
			// The flight number is split the same way as in flightOne and has the same
			// two-character minimum.
			flight_name.setText(timetableInfo.getFlightNo().substring(0, 2));
			flight_number.setText(timetableInfo.getFlightNo().substring(2,
					timetableInfo.getFlightNo().length()));

			TextView aircraft = (TextView) item
					.findViewById(R.id.flight_time_schedule_details_list_direct_aircraft);
			if (!timetableInfo.getAircraft().trim().equals("")) {
				aircraft.setText(getI18nResourceString(
						R.string.flight_time_schedule_details_list_direct_aircraft,
								timetableInfo.getAircraft()));
				aircraft.setVisibility(View.VISIBLE);
			}

			View view = (View) item.findViewById(R.id.departure);
			TextView name = (TextView) view
					.findViewById(R.id.time_element_departure_name);
			TextView time = (TextView) view
					.findViewById(R.id.time_element_departure_time);
			TextView date = (TextView) view
					.findViewById(R.id.time_element_departure_date);
			// Reference items hide both date fields and show only the times, unlike the leg rows.
			date.setVisibility(View.GONE);
			time.setText(timetableInfo.getDepartureTime());
			name.setText(timetableInfo.getDepartureAPCode());

			view = (View) item.findViewById(R.id.arrival);
			TextView name1 = (TextView) view
					.findViewById(R.id.time_element_departure_name);
			TextView time1 = (TextView) view
					.findViewById(R.id.time_element_departure_time);
			TextView date1 = (TextView) view
					.findViewById(R.id.time_element_departure_date);
			date1.setVisibility(View.GONE);
			time1.setText(timetableInfo.getArrivalTime());
			name1.setText(timetableInfo.getArrivalAPCode());

			TextView _other = (TextView) item.findViewById(R.id.flight_other_tyu);
			TextView _other2 = (TextView) item.findViewById(R.id.flight_other_tyu2);
			if (timetableInfo.getDepartureTerminal().trim().length() != 0) {
				_other.setText(getI18nResourceString(
						R.string.flight_time_schedule_details_list_direct_terminal,
								timetableInfo.getDepartureTerminal()));
			} else {
				_other.setVisibility(View.INVISIBLE);
			}
			if (timetableInfo.getArrivalTerminal().trim().length() != 0) {
				_other2.setText(getI18nResourceString(
						R.string.flight_time_schedule_details_list_direct_terminal,
								timetableInfo.getArrivalTerminal()));
			} else {
				_other2.setVisibility(View.INVISIBLE);
			}

			TextView data = (TextView) item.findViewById(R.id.detail_data_tyu);
			TextView info = (TextView) item.findViewById(R.id.detail_info_tyu);
			TextView textViewtimetableFlyTime = (TextView)item.findViewById(R.id.timetable_flyTime);
			data.setText(timetableInfo.getFlyDate());
			textViewtimetableFlyTime.setText(getI18nResourceString(
					R.string.flight_time_schedule_details_list_direct_fly_time,
					timetableInfo.getFlyTime()));
			// The operated-by block is shown only when the operator text is not blank; otherwise
			// it keeps its layout visibility.
			if (!timetableInfo.getOperatedBy().trim().equals("")) {
				LinearLayout layout = (LinearLayout) item
						.findViewById(R.id.flyDay_layout);
				LinearLayout layout1 = (LinearLayout) item
						.findViewById(R.id.operated_by_layout);
				layout1.setVisibility(View.VISIBLE);
				info.setText(timetableInfo.getOperatedBy());
			}
			list.addView(item);
		}
	}

	/**
	 * Nothing is released on close. Every view reference is looked up again in onPageOpened.
	 */
	@Override
	public void onPageClosed() {
		;
	}

	@Override
	public void onInitPage() {
		;
	}

	@Override
	public void onRefreshPage() {
		;
	}

	@Override
	public void onRestorePage() {
		;
	}

	@Override
	public void onClick(View aView) {
		// Each of the three date buttons opens the same picker, seeded with the current selection.
		// Calendar months are zero-based, hence the - 1. parseInt accepts both "04" and "4".
		if ((aView == _year_btn) || (aView == _month_btn)
				|| (aView == _day_btn)) {
			int year = Integer.parseInt(_year);
			int month = Integer.parseInt(_month) - 1;
			int day = Integer.parseInt(_day);

			DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {

				// The picker returns a zero-based month, so month + 1 is stored. The buttons get
				// padded text and the fields get unpadded text, and the search reads the buttons.
				@Override
				public void onDateSet(DatePicker view, int year, int month,
						int day) {
					_year_btn.setText(String.valueOf(year));
					_month_btn.setText(formatDate(String.valueOf(month + 1)));
					_day_btn.setText(formatDate(String.valueOf(day)));

					_year = String.valueOf(year);
					_month = String.valueOf(month + 1);
					_day = String.valueOf(day);
				}
			};
			FlightTimetableDatePickerDialog dialog = new FlightTimetableDatePickerDialog(
					getActivity(), listener, year, month, day);

			// The dialog is given yesterday's date: today minus one day, with a zero-based month.
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.DATE, -1);
			dialog.setYear(calendar.get(Calendar.YEAR));
			dialog.setMonth(calendar.get(Calendar.MONTH));
			dialog.setDay(calendar.get(Calendar.DAY_OF_MONTH));

			dialog.show();
		} else if (aView == _btn_detail) {
			// The overlay is shown before the thread starts. If the cancel button later sets it to
			// GONE, the thread reads that as cancellation and skips its error dialogs and the page
			// switch.
			_loading.setVisibility(View.VISIBLE);
			new Thread() {
				@Override
				public void run() {
					super.run();
					Message m = new Message();
					m.what = 1;
					String year = _year_btn.getText().toString();
					String month = _month_btn.getText().toString();
					String day = _day_btn.getText().toString();

					ErrorPack errorPack = new ErrorPack();
					Buffer aBuffer = new Buffer();
					Vector<TimetableCount> vector = new Vector<TimetableCount>();
					// The search date is built from the padded button text, giving "yyyy/MM/dd".
					String searchDate = year + "/" + month + "/"
							+ day.toString();
					String language = Util.getCILanguageCode();
					// This page's arrival station is passed ahead of its departure station. The
					// list page below gets the two stations swapped in the same way.
					if (FlightScheduleServer.instance().queryTimetable(
							language, getSearchArrivalStation(),
							getSearchDepartureStation(), searchDate, aBuffer,
							errorPack)) {

						try {
							// The buffer starts with an error string. An empty string means
							// success, followed by a count and that many TimetableCount records in
							// binary form.
							String errorMessage = aBuffer.readUniString();
							if (!errorMessage.equals("") && View.GONE != _loading.getVisibility()) {
								mHandler.sendMessage(m);
								new DialogNotification(errorMessage,
										MisDialogType.ERROR, 0);
								return;
							}
							int size = aBuffer.readInteger();
							for (int i = 0; i < size; i++) {
								TimetableCount timetableCount = new TimetableCount();
								timetableCount.importFromBinary(aBuffer);
								vector.add(timetableCount);
							}
						} catch (Throwable t) {
							t.printStackTrace();
							vector.clear();
							if (View.GONE != _loading.getVisibility()) {
								new DialogNotification(
										getI18nResourceString(R.string.alert_message_searching_mis_remote_access_failed),
										MisDialogType.ERROR, 0);
							}
						}

						// The list page opens only when records arrived and the search was not
						// cancelled. It gets the year and "MM/dd" separately and is marked as not
						// a return search.
						if (vector.size() == 0 || View.GONE == _loading.getVisibility()) {
							Logger.instance().logWarning(PageFlightTime.class,
									" vecor size is zero");
						} else {
							PageFlightTimeScheduleList page = (PageFlightTimeScheduleList) MisPageContainer
									.instance().getSpecificPage(MisPageDefs.PAGE_FLIGHT_TIME_SCHEDULE_LIST);
							page.setTimetableCounts(vector);
							page.setSearchYear(year);
							page.setSearchDate(month + "/" + day);
							page.setReturnSearch(false);
							page.setSearchDepartureStation(getSearchArrivalStation());
							page.setSearchArrivalStation(getSearchDepartureStation());
							MisPageContainer.instance().switchToPage(page, true);
						}
						mHandler.sendMessage(m);

					} else {
						// Cancellation is read before the hide message is sent. Once the handler
						// sets the overlay to GONE, every failure would look cancelled and no
						// error would appear.
						boolean cancelled = View.GONE == _loading.getVisibility();
						mHandler.sendMessage(m);
						/** Pop error message **/
						if (!cancelled) {
							new DialogNotification(
									getI18nResourceString(R.string.alert_message_searching_mis_remote_access_failed),
									MisDialogType.ERROR, 0);
						}
					}
				};
			}.start();
		} else if (aView == _loading_cancel) {
			// Only the overlay is hidden here. The worker thread keeps running and checks this
			// visibility before acting.
			_loading.setVisibility(View.GONE);
		} else if (aView == _timetable) {
			// Timetable and flight status first check for a connection. Both reset PageFlightTime,
			// but only the timetable path closes this page before switching.
			if(!NetworkUtil.checkInternetConnection(getActivity())){
				new NetworkErrorDialog();
			}else{
				PageFlightTime page = (PageFlightTime) MisPageContainer
						.instance().getSpecificPage(MisPageDefs.PAGE_FLIGHT_TIME);
				page.clear();
				MisPageContainer.instance().closeCurrentPage(false);
				MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_FLIGHT_TIME, true);
			}
		} else if (aView == _flight_status) {
			if(!NetworkUtil.checkInternetConnection(getActivity())){
				new NetworkErrorDialog();
			}else{
				
				PageFlightTime page = (PageFlightTime) MisPageContainer
						.instance().getSpecificPage(MisPageDefs.PAGE_FLIGHT_TIME);
				page.clear();
				MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_FLIGHT_DYNAMICS_START_AND_END_POINT, true);
			}
		} else if (aView == _my_travel) {
			// My travel and mobile check-in switch pages without a connection check, after
			// resetting PageFlightTime.
			PageFlightTime page = (PageFlightTime) MisPageContainer
					.instance().getSpecificPage(MisPageDefs.PAGE_FLIGHT_TIME);
			page.clear();
			MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_MY_TRAVEL_PORTAL, true);
		} else if (aView == _mobile_check_in) {
			PageFlightTime page = (PageFlightTime) MisPageContainer
					.instance().getSpecificPage(MisPageDefs.PAGE_FLIGHT_TIME);
			page.clear();
			MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_MEMBER_SERVICE_POARTL, true);
		} else if (aView == _more) {
			MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_BOTTOM_MORE, true);
		}
	}

	/**
	 * Closes this page and reopens the list page. With the return layout on, it first drops the
	 * cached data and has the list page rerun as a return search with this page's year and date.
	 * clear() leaves the search fields untouched, so the getters still return them.
	 */
	@Override
	public void onPageBack() {

		MisPageContainer.instance().closeCurrentPage(false);
		PageFlightTimeScheduleList page = (PageFlightTimeScheduleList) MisPageContainer
				.instance().getSpecificPage(MisPageDefs.PAGE_FLIGHT_TIME_SCHEDULE_LIST);
		if (_show_return_layout == false) {
			MisPageContainer.instance().switchToPage(page, true);
		} else {
			clear();
			page.setSearchDate(getSearchDate());
			page.setSearchYear(getSearchYear());
			page.setReturnSearch(true);
			MisPageContainer.instance().switchToPage(page, true);
		}
	}

	/**
	 * Dropping both fields makes the next open with the return layout cache _data again.
	 */
	public void clear() {
		_data = null;
		_cache_data = null;
	}

	public void setTimetableCount(TimetableCount aValue) {
		_data = aValue;
	}

	public TimetableCount getTimetableCount() {
		return _data;
	}

	public void setCache(TimetableCount aValue) {
		_cache_data = aValue;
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

	public void setShowReturnLayout(boolean aValue) {
		_show_return_layout = aValue;
	}

	public boolean getShowReturnLayout() {
		return _show_return_layout;
	}

	/**
	 * Prepends "0" to any string whose length is not 2: "7" becomes "07" and "12" stays "12". An
	 * empty string becomes "0", and a three-character string also gets a "0".
	 */
	public String formatDate(String aString) {
		if (aString.length() == 2) {
			return aString;
		} else {
			return "0" + aString;
		}
	}

	static final int ID_DATEPICKER = 0;
}
