/*
 * Runs a flight timetable search screen: the user picks a departure airport, an arrival airport
 * and a date, and Search runs a timetable query on a worker thread and hands the results to the
 * schedule list page. Each time the page opens after a clear (or for the first time),
 * reloadFlightSegment fetches airport data for a date from FlightScheduleServer behind a loading
 * dialog, and its callbacks load FlightSegmentDataInstance on the UI thread. Airport choice goes
 * through PageFlightScheduleSelectAirportCode, which calls back onSelect, and _select_airport
 * tells that callback which slot to fill. The _search_* fields are shared by click handlers,
 * server callbacks and the worker thread, and setSearchCondition copies them onto the buttons and
 * date labels.
 */
package com.zalteno.airlines.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norretix.airlines.webservice.model.flightschedule.TimetableCount;
import com.norretix.lang.ErrorPack;
import com.norretix.util.Buffer;
import com.norretix.util.basic.DateTime;
import com.norretix.util.basic.Logger;
import com.zalteno.airlines.database.FlightSubscriberTable;
import com.zalteno.airlines.defs.DebugLogger;
import com.zalteno.airlines.model.FlightAirport;
import com.zalteno.airlines.model.FlightSegmentDataInstance;
import com.zalteno.airlines.service.FlightScheduleServer;
import com.zalteno.airlines.ui.component.FlightTimetableDatePickerDialog;
import com.zalteno.airlines.ui.component.LoadingDialog;
import com.zalteno.airlines.util.NetworkUtil;
import com.zalteno.airlines.util.Util;
import com.zalteno.cone.DialogNotification;
import com.zalteno.cone.MisAndroidPage;
import com.zalteno.cone.MisDialogType;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.tna.apps.R;

import java.util.Calendar;
import java.util.Vector;

/**
 * Page that is its own click listener for every view it wires up and also the listener the airport
 * selection page reports back to, so one instance receives both taps and selection results.
 */
public class PageFlightTime extends MisAndroidPage implements View.OnClickListener, PageFlightScheduleSelectAirportCode.SelectFlightAirportCodeListener
{
    private static final String TAG = "PageFlightTime";

    /**
     * Records which airport the next onSelect result fills; onClick sets it just before switching
     * to the selection page.
     */
    private enum SELECT_AIRPORT
    {
        SELECT_DEPARTURE_AIRPORT,
        SELECT_ARRIVAL_AIRPORT
    }

    public PageFlightTime(int aViewId, int aPageType)
    {
        super(aViewId, aPageType);
    }

    /**
     * Bottom navigation buttons; each one switches to another page from onClick.
     */
    private ImageButton _more             = null;
    private ImageButton _timetable        = null;
    private ImageButton _flight_status    = null;
    private ImageButton _my_travel        = null;
    private ImageButton _mobile_check_in  = null;

    /**
     * Date labels; year is shown unpadded, month and day as two digits, and Search and the date
     * picker parse them with Integer.parseInt, so they must hold plain digits.
     */
    private TextView _year                              = null;
    private TextView _month                             = null;
    private TextView _day                               = null;
    private LinearLayout _layout                        = null;
    private LinearLayout _year_layout                   = null;
    private LinearLayout _month_layout                  = null;
    private LinearLayout _day_layout                    = null;
    private Button _search                              = null;
    private ImageButton _refresh                        = null;
    private Button _button_arrival                      = null;
    private Button _button_departure                    = null;

    private SELECT_AIRPORT _select_airport               = SELECT_AIRPORT.SELECT_DEPARTURE_AIRPORT;

    /**
     * Zero means no date has been chosen: setSearchCondition then leaves the labels alone and
     * getSearchDate falls back to today.
     */
    private int _search_year                            = 0;
    private int _search_month                           = 0;
    private int _search_day                             = 0;
    /**
     * Null means the airport has not been chosen; Search refuses to run until both are set and
     * their codes differ.
     */
    private FlightAirport _search_departure_airport           = null;
    private FlightAirport _search_arrival_airport             = null;

    /**
     * Loading overlay for Search; its visibility also acts as the cancel flag, since the worker
     * thread shows results or errors only while it is not GONE.
     */
    private RelativeLayout _loading                     = null;
    // Message 1 hides the loading overlay
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // The Handler was made with the no-argument constructor, so it runs on the looper of
            // the thread that built the page; the worker thread uses message 1 to hide the overlay
            // there.
            switch (msg.what)
            {
            case 1:
                DebugLogger.println("loading cancel");
                _loading.setVisibility(View.GONE);
                break;
            }
        }
    };
    private Button _loading_cancel                      = null;

    /**
     * True until reloadFlightSegment succeeds; clear sets it back so the next open fetches airport
     * data again.
     */
    private boolean _first_open                         = true;

    @Override
    public void onInitPage()
    {
    }

    @Override
    public void onPageOpened()
    {
        try
        {
            // Zeros make reloadFlightSegment ask for the date from getSearchDate, which is today
            // while _search_year is 0.
            if(_first_open)
                reloadFlightSegment(0, 0, 0);

            // Views are looked up and listeners attached again on every open; the overlay always
            // starts hidden.
            _loading = (RelativeLayout)this.getActivity().findViewById(R.id.loading);
            _loading.setVisibility(View.GONE);

            _loading_cancel = (Button)this.getActivity().findViewById(R.id.loading_cancel);
            _loading_cancel.setOnClickListener(this);

            _layout   = (LinearLayout)this.getActivity().findViewById(R.id.layout);
            _layout.setBackgroundResource(R.drawable.date_fly310x80);

            _year_layout = (LinearLayout)this.getActivity().findViewById(R.id.fight_time_sail_date_year_layout);
            _month_layout = (LinearLayout)this.getActivity().findViewById(R.id.fight_time_sail_date_month_layout);
            _day_layout = (LinearLayout)this.getActivity().findViewById(R.id.fight_time_sail_date_day_layout);
            _year = (TextView) this.getActivity().findViewById(R.id.fight_time_sail_date_year);
            _month = (TextView) this.getActivity().findViewById(R.id.fight_time_sail_date_month);
            _day = (TextView) this.getActivity().findViewById(R.id.fight_time_sail_date_day);

            _more = (ImageButton)getActivity().findViewById(R.id.bottom_button_more);
            _timetable = (ImageButton)getActivity().findViewById(R.id.bottom_button_timetable);
            _flight_status = (ImageButton)getActivity().findViewById(R.id.bottom_button_flight_status);
            _mobile_check_in = (ImageButton)getActivity().findViewById(R.id.bottom_button_mobile_check_in);
            _my_travel = (ImageButton)getActivity().findViewById(R.id.bottom_button_promotion);

            _more.setOnClickListener(this);
            _timetable.setOnClickListener(this);
            _flight_status.setOnClickListener(this);
            _mobile_check_in.setOnClickListener(this);
            _my_travel.setOnClickListener(this);

            _search = (Button)this.getActivity().findViewById(R.id.comfirm);
            _search.setText(this.getI18nResourceString(R.string.page_search_submit_label));

            _refresh = (ImageButton)this.getActivity().findViewById(R.id.fight_dynamics_flight_refresh_s);
            _button_arrival = (Button)getActivity().findViewById(R.id.fight_dynamics_flight_aim_s);
            _button_departure = (Button)getActivity().findViewById(R.id.fight_dynamics_flight_departure_s);

            _year_layout.setOnClickListener(this);
            _month_layout.setOnClickListener(this);
            _day_layout.setOnClickListener(this);
            _refresh.setOnClickListener(this);
            _button_arrival.setOnClickListener(this);
            _button_departure.setOnClickListener(this);
            _search.setOnClickListener(this);

            // Splits the local date string on "/" and takes index 0 as year, 1 as month and 2 as
            // day.
            String[] today_str = DateTime.getLocalDateString(Util.getToday()).split("/");

            _year.setText(today_str[0]);
            _month.setText(today_str[1]);
            _day.setText(today_str[2]);

            // Runs after today's date is written, so a stored non-zero search date overwrites the
            // labels and the chosen airports replace the placeholders.
            setSearchCondition();
            adjustUIView();
            showNotificationBadge();
        }
        catch(Throwable e)
        {
            DebugLogger.println(TAG, Util.getStackTrace(e));
        }
    }

    /**
     * The badge is shown only when the unread count is positive; with zero its visibility is not
     * touched here.
     */
    private void showNotificationBadge()
    {
        int count = FlightSubscriberTable.unreadCount();
        if(count > 0)
        {
            TextView _notification_badge = (TextView)this.getActivity().findViewById(R.id.notification_badge);
            _notification_badge.setText(String.valueOf(count));
            _notification_badge.setVisibility(View.VISIBLE);
        }
    }

    private void adjustUIView()
    {
        ((TextView)this.getActivity().findViewById(com.zalteno.lib.R.id.title)).setText(this.getTitleFromResource());
    }

    private String getTitleFromResource()
    {
        return getI18nResourceString(R.string.flight_time_str);
    }

    /**
     * Copies the search fields onto the screen. A chosen airport shows "name code"; with language
     * code "J" and a name longer than 7 characters the text size is 9, otherwise 18, so an
     * 8-character name gets 9. A null airport shows its placeholder and keeps its current text
     * size.
     */
    private void setSearchCondition()
    {
        if( _search_departure_airport != null)
        {
            _button_departure.setText(_search_departure_airport.getName() + " " + _search_departure_airport.getCode());
            if("J".equals(Util.getCILanguageCodeChange()) && 7 < _search_departure_airport.getName().length())
            {
                _button_departure.setTextSize(9);
            }else{
                _button_departure.setTextSize(18);
            }

        }else
            _button_departure.setText(this.getI18nResourceString(R.string.select_flight_departure));

        if (_search_arrival_airport != null) {
            _button_arrival.setText(_search_arrival_airport.getName() + " " + _search_arrival_airport.getCode());
            if("J".equals(Util.getCILanguageCodeChange()) && 7 < _search_arrival_airport.getName().length())
            {
                _button_arrival.setTextSize(9);
            }else{
                _button_arrival.setTextSize(18);
            }
        }
        else
            _button_arrival.setText(this.getI18nResourceString(R.string.select_flight_aim));

        // Only non-zero values overwrite the labels; month and day are padded with %02d, so month
        // 3 shows as "03".
        if(_search_year != 0)
            _year.setText(String.valueOf(_search_year));

        if(_search_month != 0)
            _month.setText(String.format("%02d", _search_month));

        if(_search_day != 0)
            _day.setText(String.format("%02d", _search_day));
    }

    @Override
    public void onRefreshPage()
    {
    }

    @Override
    public void onRestorePage()
    {
    }

    @Override
    public void onPageClosed()
    {
    }

    @Override
    public void onClick(View aView)
    {
        // Checks run in this order, each showing an error dialog and stopping: both airports
        // missing, departure missing, arrival missing, both codes equal.
        if(aView == _search)
        {
            if(_search_departure_airport == null && _search_arrival_airport == null)
            {
                new DialogNotification(this.getI18nResourceString(R.string.flight_departure_stationsearch_and_arrival_station_empty), MisDialogType.ERROR, 0);
            }else{
                if(_search_departure_airport == null)
                {
                    new DialogNotification(this.getI18nResourceString(R.string.flight_departure_station_empty), MisDialogType.ERROR, 0);
                }else{
                    if(_search_arrival_airport == null)
                    {
                        new DialogNotification(this.getI18nResourceString(R.string.flight_arrival_station_empty), MisDialogType.ERROR, 0);
                    }else{
                        if(_search_departure_airport.getCode().equals(_search_arrival_airport.getCode()))
                            new DialogNotification(this.getI18nResourceString(R.string.dialog_select_airport_duplicate), MisDialogType.ERROR, 0);
                        else
                        {
                            // Results of any earlier search are cleared from the list and detail
                            // pages before the new query.
                            PageFlightTimeScheduleList page_flight_time_schedule_list = (PageFlightTimeScheduleList)MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_FLIGHT_TIME_SCHEDULE_LIST);
                            page_flight_time_schedule_list.clear();
                            PageFlightTimeScheduleDetails page_flight_time_schedule_details = (PageFlightTimeScheduleDetails)MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_FLIGHT_TIME_SCHEDULE_DETAILS);
                            page_flight_time_schedule_details.clear();

                            // The labels are parsed back into the fields so the chosen date is
                            // kept when the page is rebuilt.
                            _search_year = Integer.parseInt(_year.getText().toString());
                            _search_month = Integer.parseInt(_month.getText().toString());
                            _search_day = Integer.parseInt(_day.getText().toString());

                            // After choice the airport code, need to show loading...
                            this._loading.setVisibility(View.VISIBLE);
                            // The query runs off the UI thread; message 1 sent through mHandler
                            // hides the overlay when the worker is done.
                            new Thread()
                            {
                                public void run()
                                {
                                    super.run();
                                    Message m = new Message();
                                    m.what = 1;

                                    ErrorPack errorPack = new ErrorPack();
                                    String _error_message = "";

                                    Buffer aBuffer = new Buffer();

                                    Vector<TimetableCount> vector = new Vector<TimetableCount>();
                                    // Date sent to the server is the label text joined with "/",
                                    // in year/month/day order with month and day two-digit.
                                    String _date_search                     = _year.getText().toString() + "/" + _month.getText().toString() + "/" + _day.getText().toString();
                                    String _cilang  = Util.getCILanguageCodeChange();
                                    // On true the reply is in aBuffer; on false the failure branch
                                    // below hides the overlay and reports an error unless the user
                                    // cancelled.
                                    if(FlightScheduleServer.instance().queryTimetable(_cilang, _search_departure_airport.getCode(), _search_arrival_airport.getCode(), _date_search, aBuffer, errorPack)) {
                                        try {
                                            _error_message = aBuffer.readUniString();
                                            // A non-empty leading string is a server error
                                            // message: the overlay is hidden, the message shown
                                            // and the worker stops. If the overlay is already GONE
                                            // this check fails and parsing goes on.
                                            if (!_error_message.equals("") && View.GONE != _loading.getVisibility()) {
                                                mHandler.sendMessage(m);
                                                new DialogNotification(_error_message, MisDialogType.ERROR, 0);
                                                return;
                                            }
                                            // The reply is read in order: a string, then a count,
                                            // then that many TimetableCount records. If parsing
                                            // throws, the records read so far are discarded.
                                            int size = aBuffer.readInteger();
                                            for (int j = 0; j < size; j++) {
                                                TimetableCount timetable_count = new TimetableCount();
                                                timetable_count.importFromBinary(aBuffer);
                                                vector.add(timetable_count);
                                            }
                                        } catch (Throwable t) {
                                            t.printStackTrace();
                                            vector.clear();
                                            // The parse-failure dialog appears only if the search
                                            // was not cancelled.
                                            if (View.GONE != _loading.getVisibility())
                                            {
                                                new DialogNotification(PageFlightTime.this.getI18nResourceString(R.string.alert_message_searching_mis_remote_access_failed), MisDialogType.ERROR, 0);
                                            }
                                        }
                                        // Results are passed on only when at least one record was
                                        // read and the search was not cancelled; the list page
                                        // gets the date as month/day, the year separately and both
                                        // airport codes.
                                        if (vector.size() != 0 && View.GONE != _loading.getVisibility()) {
                                            PageFlightTimeScheduleList page_schduel = (PageFlightTimeScheduleList) MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_FLIGHT_TIME_SCHEDULE_LIST);
                                            page_schduel.setTimetableCounts(vector);
                                            page_schduel.setSearchDate(_month.getText().toString() + "/" + _day.getText().toString());
                                            page_schduel.setSearchYear(_year.getText().toString());
                                            page_schduel.setSearchDepartureStation(_search_departure_airport.getCode());
                                            page_schduel.setSearchArrivalStation(_search_arrival_airport.getCode());
                                            page_schduel.setReturnSearch(true);

                                            // reset departure and arrival
                                            _search_departure_airport = null;
                                            _search_arrival_airport = null;

                                            // After the switch the airports are null, so reopening
                                            // this page shows the placeholders again.
                                            MisPageContainer.instance().switchToPage(page_schduel, true);
                                        } else {
                                            Logger.instance().logWarning(PageFlightTime.class, " vecor size is zero");
                                        }
                                        // The overlay is hidden whether or not results were shown;
                                        // an empty result only logs a warning and shows no dialog.
                                        mHandler.sendMessage(m);
                                    }else{
                                        // Cancellation is read before sending the hide message,
                                        // because that message makes the overlay GONE and would
                                        // otherwise make every failure look cancelled.
                                        boolean cancelled = View.GONE == _loading.getVisibility();
                                        mHandler.sendMessage(m);
                                        if (!cancelled)
                                        {
                                            new DialogNotification(PageFlightTime.this.getI18nResourceString(R.string.alert_message_searching_mis_remote_access_failed), MisDialogType.ERROR, 0);
                                        }
                                    }
                                }
                            }.start();
                        }
                    }
                }
            }
        }
        else if(aView == _loading_cancel) {
            // Cancel only hides the overlay; the worker thread keeps running but skips its results
            // and dialogs once it sees GONE.
            _loading.setVisibility(View.GONE);
        }else if(aView == _refresh)
        {
            // The swap button. The variable named arrival holds the departure button text and the
            // one named departure holds the arrival button text.
            String _i18r_arrival   = _button_departure.getText().toString();
            String _i18r_departure = _button_arrival.getText().toString();
            // The swap is skipped only when the departure button shows the select_flight_aim text
            // and the arrival button shows the select_flight_departure text.
            if( _i18r_arrival.equals(this.getI18nResourceString(R.string.select_flight_aim)) && _i18r_departure.equals(this.getI18nResourceString(R.string.select_flight_departure)))
            {
            }else
            {
                if( _i18r_arrival.equals(this.getI18nResourceString(R.string.select_flight_aim)))
                    _i18r_arrival = this.getI18nResourceString(R.string.select_flight_departure);

                if( _i18r_departure.equals(this.getI18nResourceString(R.string.select_flight_departure)))
                    _i18r_departure = this.getI18nResourceString(R.string.select_flight_aim);

                // The two airports trade places and setSearchCondition redraws both buttons, so a
                // null slot gets its placeholder.
                FlightAirport tmp                      = _search_departure_airport;
                _search_departure_airport              = _search_arrival_airport;
                _search_arrival_airport                = tmp;

                setSearchCondition();
            }
        }
        else if(aView == _button_departure)
        {
            // Choosing a departure clears the arrival and blanks its button, so the arrival must
            // be picked again for the new departure; onSelect later restores the placeholder
            // through setSearchCondition.
            _select_airport = SELECT_AIRPORT.SELECT_DEPARTURE_AIRPORT;

            PageFlightScheduleSelectAirportCode page_time_schedule_select_airport = (PageFlightScheduleSelectAirportCode)MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_FLIGHT_SCHEDULE_SELECT_AIRPORT_CODE);
            page_time_schedule_select_airport.setTitle(this.getI18nResourceString(R.string.flight_time_str));
            page_time_schedule_select_airport.setListener(this);

            _search_arrival_airport = null;
            _button_arrival.setText("");

            MisPageContainer.instance().switchToPage(page_time_schedule_select_airport, true);
        }
        else if(aView == _button_arrival)
        {
            // An arrival can only be chosen after a departure; otherwise an alert is shown and
            // nothing else changes.
            if( _search_departure_airport == null)
            {
                new AlertDialog.Builder(getActivity())
                        .setPositiveButton(getActivity().getString(R.string.command_ok), null)
                        .setTitle(getActivity().getString(R.string.mobile_booking_main_err_30)).show();
            }
            else
            {
                _select_airport = SELECT_AIRPORT.SELECT_ARRIVAL_AIRPORT;

                PageFlightScheduleSelectAirportCode page_time_schedule_select_airport = (PageFlightScheduleSelectAirportCode)MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_FLIGHT_SCHEDULE_SELECT_AIRPORT_CODE);
                page_time_schedule_select_airport.setTitle(this.getI18nResourceString(R.string.flight_time_str));

                // The selection list is filtered by what FlightSegmentDataInstance returns for the
                // departure code, using the airport data loaded by reloadFlightSegment.
                page_time_schedule_select_airport.setFilter(FlightSegmentDataInstance.getInstance().getAirPortListFilter(_search_departure_airport.getCode()));
                page_time_schedule_select_airport.setListener(this);
                MisPageContainer.instance().switchToPage(page_time_schedule_select_airport, true);
            }
        }
        else if( (aView == _year_layout) || (aView == _month_layout) || (aView == _day_layout))
        {
            // The month label is 1-based and the picker is 0-based, so "05" becomes 4 here and
            // onDateSet adds 1 back.
            int year = Integer.parseInt(_year.getText().toString());
            int month = Integer.parseInt(_month.getText().toString()) - 1;
            int day = Integer.parseInt(_day.getText().toString());

            DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener()
            {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
                {
                    int search_year = year;
                    int search_month = monthOfYear + 1;
                    int search_day = dayOfMonth;
                    // Picking a date reloads airport data for that date; the new date reaches the
                    // fields and labels only when the server reports success.
                    reloadFlightSegment(search_year,search_month,search_day);
                }
            };

            FlightTimetableDatePickerDialog dialog = new FlightTimetableDatePickerDialog(getActivity(), dateSetListener, year, month, day);
            // Yesterday is computed with Calendar.add, which rolls month and year as needed, and
            // its year, zero-based month and day are passed to the dialog's setters.
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_MONTH, -1);
            
            dialog.setYear(c.get(Calendar.YEAR));
            dialog.setMonth(c.get(Calendar.MONTH));
            dialog.setDay(c.get(Calendar.DAY_OF_MONTH));
            dialog.show();
        }
        else if(aView == _flight_status)
        {
            // Flight status is the only bottom button that checks connectivity first; without a
            // connection it shows a network error dialog and stays on this page.
            if(!NetworkUtil.checkInternetConnection(getActivity()))
            {
                new NetworkErrorDialog();
            }
            else
            {
                // Search state is reset and this page closed before switching, so the next open
                // reloads airport data.
                clear();

                MisPageContainer.instance().closeCurrentPage(false);
                _search_departure_airport = null;
                _search_arrival_airport   = null;
                MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_FLIGHT_DYNAMICS_START_AND_END_POINT, true);
            }
        }
        else if(aView == _my_travel) {
            clear();

            MisPageContainer.instance().closeCurrentPage(false);
            _search_departure_airport = null;
            _search_arrival_airport   = null;
            MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_MY_TRAVEL_PORTAL, true);
        }
        else if(aView == _mobile_check_in) {
            clear();

            MisPageContainer.instance().closeCurrentPage(false);
            _search_departure_airport = null;
            _search_arrival_airport   = null;
            MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_MEMBER_SERVICE_POARTL, true);
        }
        else if(aView == _more) {
            // More neither calls clear nor closes this page, so the date and _first_open survive
            // and no reload happens on return.
            _search_departure_airport = null;
            _search_arrival_airport   = null;
            MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_BOTTOM_MORE, true);
        }
    }

    @Override
    public void onPageBack()
    {
        // Back resets the search, closes this page and goes to the portal page.
        clear();
        MisPageContainer.instance().closeCurrentPage(false);
        MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_PORTAL, true);
    }

    /**
     * Resets every search field and sets _first_open so the next onPageOpened calls
     * reloadFlightSegment.
     */
    public void clear()
    {
        _search_departure_airport = null;
        _search_arrival_airport = null;
        _search_year = 0;
        _search_month = 0;
        _search_day = 0;
        _first_open = true;
    }

    @Override
    public void onSelect(FlightAirport aAirport)
    {
        // The result goes to whichever slot onClick chose; any other state than departure fills
        // the arrival.
        if(_select_airport == SELECT_AIRPORT.SELECT_DEPARTURE_AIRPORT)
            _search_departure_airport = aAirport;
        else
            _search_arrival_airport = aAirport;

        setSearchCondition();
    }

    public void setSearchYear(int aValue)
    {
        _search_year = aValue;
    }

    public int getSearchYear()
    {
        return _search_year;
    }

    public void setSearchMonth(int aValue)
    {
        _search_month = aValue;
    }

    public int getSearchMonth()
    {
        return _search_month;
    }

    public void setSearchDay(int aValue)
    {
        _search_day = aValue;
    }

    public int getSearchDay()
    {
        return _search_day;
    }

    /**
     * With a stored year the parts are joined with "-" and not padded, so month 3 and day 7 give
     * "-3-7" at the end; otherwise today's local date string is returned in its slash-separated
     * form.
     */
    public String getSearchDate()
    {
        if(_search_year != 0)
            return _search_year + "-" + _search_month + "-" + _search_day;
        else
            return DateTime.getLocalDateString(Util.getToday());
    }

    public void setSearchDepartureAirportCode(FlightAirport aObject)
    {
        _search_departure_airport = aObject;
    }

    public FlightAirport getSearchDepartureAirportCode()
    {
        return _search_departure_airport;
    }

    public void setSearchArrivalAirportCode(FlightAirport aObject)
    {
        _search_arrival_airport = aObject;
    }

    public FlightAirport getSearchArrivalAirportCode()
    {
        return _search_arrival_airport;
    }

    /**
     * Shows a loading dialog whose cancel action stops the server request and closes this page,
     * sets both server callbacks, then runs the query on a new thread; the callbacks are set first
     * so they are in place before the query can finish.
     */
    private void reloadFlightSegment(int aSearchYear, int aSearchMonth, int aSearchDay) {

        DebugLogger.println(TAG, "reloadFlightSegment");

        final FlightScheduleServer server = FlightScheduleServer.instance();
        LoadingDialog.showDialog(this.getActivity(), new Runnable()
        {
            @Override
            public void run()
            {
                FlightScheduleServer.instance().cancel();
                MisPageContainer.instance().closeCurrentPage(false);
            }
        });

        // The callback body is posted to the UI thread with runOnUiThread, since it loads the
        // airport data and updates views.
        server.finishedCallback = new Runnable()
        {
            @Override
            public void run()
            {
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        FlightSegmentDataInstance.getInstance().load(server.response);
                        // The date is stored only on success; a reload called with zeros stores
                        // zeros, so the labels keep showing today.
                        _search_year = aSearchYear;
                        _search_month = aSearchMonth;
                        _search_day = aSearchDay;
                        _first_open = false;
                        setSearchCondition();
                        LoadingDialog.hideDialog();
                    }
                });
            }
        };

        // On failure this page is closed, the loading dialog hidden and the server's error message
        // shown in an alert.
        server.failedCallback = server.new FailedCallBack()
        {
            @Override
            protected void onFailed(final com.zalteno.airlines.model.ErrorPack error_pack)
            {
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        MisPageContainer.instance().closeCurrentPage(false);
                        LoadingDialog.hideDialog();

                        new AlertDialog.Builder(getActivity())
                                .setMessage(error_pack.error_message)
                                .setPositiveButton(getActivity().getString(R.string.command_ok), null)
                                .show();
                    }
                });
            }
        };

        new Thread()
        {
            @Override
            public void run()
            {
                String search_date = null;

                // Year 0 uses getSearchDate with "/" turned into "-"; otherwise the month is
                // padded and the day is not, so month 3 and day 7 give "-03-7" at the end.
                if (aSearchYear == 0)
                    search_date = getSearchDate().replace("/", "-");
                else
                    search_date = aSearchYear + "-" + String.format("%02d", aSearchMonth) + "-" + aSearchDay;

                server.queryAirportByDate(null, search_date);
            }
        }.start();
    }
}
