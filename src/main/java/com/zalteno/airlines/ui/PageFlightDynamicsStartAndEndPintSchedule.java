/*
 * Shows the flight-status results of one search as a list of one- or two-flight rows, with a
 * reload button, a loading overlay and a bottom navigation bar. The caller supplies the results
 * through setFlightsCounts and the search page through setFrom before the page opens; onPageOpened
 * reads both to fill the header and rebuild the list. Tapping a row opens the detail page for that
 * entry. Reload repeats the search on a worker thread, decodes the binary reply, and returns to
 * the UI thread through mHandler, which hides the overlay and redraws. Hiding the overlay is also
 * how the user cancels, so the worker checks its visibility before acting on a result.
 */
package com.zalteno.airlines.ui;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norretix.airlines.webservice.model.flightschedule.Flight;
import com.norretix.airlines.webservice.model.flightschedule.FlightsCount;
import com.norretix.lang.ErrorPack;
import com.norretix.mobjs.eform.EmsForm;
import com.norretix.util.Buffer;
import com.norretix.util.basic.Logger;
import com.zalteno.airlines.database.FlightSubscriberTable;
import com.zalteno.airlines.defs.DebugLogger;
import com.zalteno.airlines.model.AirportTable;
import com.zalteno.airlines.service.FlightScheduleServer;
import com.zalteno.airlines.util.NetworkUtil;
import com.zalteno.airlines.util.Util;
import com.zalteno.cone.DialogNotification;
import com.zalteno.cone.MisAndroidPage;
import com.zalteno.cone.MisDialogType;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.tna.apps.R;

import java.util.Vector;

public class PageFlightDynamicsStartAndEndPintSchedule extends MisAndroidPage
                                            implements View.OnClickListener{

    /**
     * Compared with Flight.getIsCancel() when drawing a single-flight row. Only the cancelled
     * value turns the status text red; any value other than these three leaves the status view as
     * the layout inflated it.
     */
    private static final int FLIGHT_STATUS_CANCELLED = 1;
    private static final int FLIGHT_STATUS_ARRIVED = 2;
    private static final int FLIGHT_STATUS_DEPARTED = 3;
    /**
     * The search page that produced the results. Its type (route search or flight-number search)
     * decides which date is shown, which parameters a reload sends and which search page
     * clearBottomPage resets.
     */
    private MisAndroidPage _page = null;
    /**
     * One entry per result row. A row's tag holds its index in this vector, so rows and entries
     * must stay aligned between drawing and a click.
     */
    private Vector<FlightsCount> _datas = null;

    private Button  _command_reload = null;

    private ImageButton _more           = null;
    private ImageButton _timetable      = null;
    private ImageButton _flight_status  = null;
    private ImageButton _my_travel      = null;
    private ImageButton _mobile_check_in= null;
    private TextView    _year           = null;
    private TextView    _data           = null;
    private TextView    _flight_departure_name  = null;
    private TextView    _flight_arrive_name     = null;
    private LinearLayout _list = null;
    private RelativeLayout _loading = null;
    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs the page; the reload worker posts here so overlay and list changes run on that
     * thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                // Sent once by every reload outcome, so the overlay always closes. onPageOpened
                // then redraws from _datas, which is only replaced when the reload returned at
                // least one entry, unless another page (the detail of a single result) is shown.
                case 1:
                    DebugLogger.println("loading view dismiss");
                    _loading.setVisibility(View.GONE);
                    if (MisPageContainer.instance().isCurrentPage(PageFlightDynamicsStartAndEndPintSchedule.this)) {
                        onPageOpened();
                    }
                    break;
            }
        }
    };
    private Button _loading_cancel =null;

    public PageFlightDynamicsStartAndEndPintSchedule(int aViewId, int aPageType) {
        super(aViewId, aPageType);
    }
    @Override
    public void onInitPage() {
    }

    @Override
    public void onPageOpened() {

        // Each view is looked up again on every open because the activity's content is shared with
        // other pages; listeners are re-attached for the same reason.
        _loading = (RelativeLayout)getActivity().findViewById(R.id.loading);
        _loading.setVisibility(View.GONE);
        _loading_cancel = (Button)getActivity().findViewById(R.id.loading_cancel);
        _loading_cancel.setOnClickListener(this);


        _command_reload = (Button)getActivity().findViewById(R.id.comfirm);
        _command_reload.setText(getI18nResourceString(R.string.command_reload));
        _command_reload.setOnClickListener(this);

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

        _year = (TextView)getActivity().findViewById(R.id.year_text);
        _data = (TextView)getActivity().findViewById(R.id.day_text);

        // Precondition: _datas holds at least one entry and its first entry at least one flight,
        // otherwise this throws before the try below. The header stations come from that first
        // flight.
        Flight flight = _datas.get(0).getFlight(0);
        _flight_departure_name = (TextView)getActivity().findViewById(R.id.flight_departure);
        _flight_arrive_name = (TextView)getActivity().findViewById(R.id.flight_arrive);
        _flight_departure_name.setText(AirportTable.formatStringFromAirportCode(flight.getDepStn()));
        _flight_arrive_name.setText(AirportTable.formatStringFromAirportCode(flight.getArrStn()));
        // A search page of any other type, or none, leaves the year and day labels with whatever
        // text they already had.
        if (_page instanceof PageFlightDynamicsStartAndEndPint) {
            PageFlightDynamicsStartAndEndPint page = (PageFlightDynamicsStartAndEndPint) _page;
            _year.setText(page.getSearchYear());
            _data.setText(page.getSearchMonth() + "/" + page.getSearchDay());
        } else if ( _page instanceof  PageFlightDynamicsFilghtNumber) {
            PageFlightDynamicsFilghtNumber page = (PageFlightDynamicsFilghtNumber)_page;
            _year.setText(page.getSearchYear());
            _data.setText(page.getSearchMonth() + "/" + page.getSearchDay());
        }
        try {

            // The list is emptied first so a redraw after reload does not append to the previous
            // rows.
            _list = (LinearLayout) getActivity().findViewById(R.id.list);
            _list.setVisibility(View.VISIBLE);
            _list.removeAllViews();

// Entries holding exactly one flight get a single row and entries holding two get a paired row;
// any other count adds no row, but i still advances, so tags keep matching positions in _datas.
for (int i = 0; i < _datas.size(); i++) {
                FlightsCount flightsCount = _datas.get(i);
                if (1 == flightsCount.getFlightsSize())
                {
                    flight = flightsCount.getFlight(0);

                    // Inflated without a parent; the row is attached by addView at the end of this
                    // branch. Its root must be a LinearLayout, because onClick recognises row taps
                    // by that type.
                    View item_one_emement = getActivity().getLayoutInflater().inflate(R.layout.app_flight_time_item_one_element, null);

                    item_one_emement.setOnClickListener(this);

                    TextView id         = (TextView) item_one_emement.findViewById(R.id.flight_name_list);
                    TextView name       = (TextView) item_one_emement.findViewById(R.id.flight_number_list);
                    TextView flightStatus = (TextView)item_one_emement.findViewById(R.id.flight_time_item_one_emement_flight_status);

                    View departureView = item_one_emement.findViewById(R.id.departure);
                    TextView departure_name = (TextView) departureView.findViewById(R.id.name);
                    TextView departure_time = (TextView) departureView.findViewById(com.zalteno.lib.R.id.time);

                    View arriveView = item_one_emement.findViewById(R.id.arrive);
                    TextView arrive_name = (TextView) arriveView.findViewById(R.id.name);
                    TextView arrive_time = (TextView) arriveView.findViewById(com.zalteno.lib.R.id.time);

                    String flightStatusStrng = flight.getFlightStatus();
                    flightStatus.setText(flightStatusStrng);

                    // Cancelled statuses show in red. Arrived and departed show the status text in
                    // the layout's default colour.
                    switch (flight.getIsCancel()){
                        case FLIGHT_STATUS_CANCELLED:
                            flightStatus.setTextColor(Color.RED);
                            flightStatus.setVisibility(View.VISIBLE);
                            break;
                        case FLIGHT_STATUS_ARRIVED:

                            flightStatus.setVisibility(View.VISIBLE);
                            break;

                        case FLIGHT_STATUS_DEPARTED:

                            flightStatus.setVisibility(View.VISIBLE);
                            break;
                    }



                    // The single-flight row shows bare station codes, while the two-flight row
                    // below prefixes each code with the station name.
                    id.setText(flight.getAirlineCode());
                    name.setText(flight.getFltNo());
                    departure_name.setText(flight.getDepStn());
                    arrive_name.setText(flight.getArrStn());

                    // Departure time falls back from actual to estimated to scheduled. Example:
                    // actual is "  " (blank after trim) and estimated is "10:35", so 10:35 is
                    // shown; if both are blank the scheduled time is shown even when it is empty
                    // too. A null time would throw and stop the loop, leaving only the rows
                    // already added.
                    if( ! flight.getDepActTime().trim().equals("") )//航班出发实际时间(不一定到)
                    {
                        departure_time.setText(flight.getDepActTime());//起飞时间
                    }
                    else
                    {
                        if( ! flight.getDepEtdTime().trim().equals("") ){
                            departure_time.setText(flight.getDepEtdTime());//预计起飞时间
                        }
                        else{
                            departure_time.setText(flight.getDepStdTime());//计划起飞时间
                        }
                    }

                    // Same fallback for arrival: actual, then estimated, then scheduled.
                    if( ! flight.getArrActTime().trim().equals("") )
                    {
                        arrive_time.setText(flight.getArrActTime());
                    }
                    else
                    {
                        if(  ! flight.getArrEtaTime().trim().equals("")){
                            arrive_time.setText(flight.getArrEtaTime());
                        }
                        else{
                            arrive_time.setText(flight.getArrStaTime());
                        }
                    }


                    // The index is stored as a String and parsed back with Integer.parseInt in
                    // onClick.
                    item_one_emement.setTag(String.valueOf(i));

                    _list.addView(item_one_emement);

                }
                else if (2 == flightsCount.getFlightsSize())
                {
                    // Two flights in one entry are shown together in one row, each with its own
                    // airline code, flight number, stations and times.
                    flight = flightsCount.getFlight(0);

                    //不同地的航班
                    Flight flight_2 = flightsCount.getFlight(1);

                    View item_two_element = getActivity().getLayoutInflater().inflate(R.layout.app_flight_time_item_two_element, null);

                    item_two_element.setOnClickListener(this);

                    TextView id = (TextView)item_two_element.findViewById(R.id.flight_name_list);
                    TextView name = (TextView)item_two_element.findViewById(R.id.flight_number_list);

                    TextView id_2 = (TextView)item_two_element.findViewById(R.id.flight_name_list_2);
                    TextView name_2 = (TextView)item_two_element.findViewById(R.id.flight_number_list_2);

                    View departureView = item_two_element.findViewById(R.id.departure);
                    TextView departure_name = (TextView)departureView.findViewById(R.id.name);
                    TextView departure_time = (TextView)departureView.findViewById(com.zalteno.lib.R.id.time);

                    View arriveView = item_two_element.findViewById(R.id.arrive);
                    TextView arrive_name = (TextView)arriveView.findViewById(R.id.name);
                    TextView arrive_time = (TextView)arriveView.findViewById(com.zalteno.lib.R.id.time);

                    View departureView_2 = item_two_element.findViewById(R.id.departure_2);
                    TextView departure_name_2 = (TextView) departureView_2.findViewById(R.id.name);
                    TextView departure_time_2 = (TextView) departureView_2.findViewById(com.zalteno.lib.R.id.time);

                    View arriveView_2 = item_two_element.findViewById(R.id.arrive_2);
                    TextView arrive_name_2 = (TextView)arriveView_2.findViewById(R.id.name);
                    TextView arrive_time_2 = (TextView)arriveView_2.findViewById(com.zalteno.lib.R.id.time);

                    DebugLogger.println("set view");

                    // Station name and code are concatenated with no separator.
                    departure_name.setText(flight.getDepStnName() + flight.getDepStn());
                    arrive_name.setText(flight.getArrStnName() + flight.getArrStn());

                    departure_name_2.setText(flight_2.getDepStnName() + flight_2.getDepStn());
                    arrive_name_2.setText(flight_2.getArrStnName() + flight_2.getArrStn());


                    id.setText(flight.getAirlineCode());
                    name.setText(flight.getFltNo());

                    id_2.setText(flight_2.getAirlineCode());
                    name_2.setText(flight_2.getFltNo());


                    // The same actual, estimated, scheduled fallback, applied separately to each
                    // flight's departure and arrival.
                    if( ! flight.getDepActTime().trim().equals("") )//航班出发实际时间(不一定到)
                    {
                        departure_time.setText(flight.getDepActTime());//起飞时间

                    }
                    else
                    {
                        if( ! flight.getDepEtdTime().trim().equals("") )
                        {
                            departure_time.setText(flight.getDepEtdTime());//预计起飞时间
                        }
                        else
                        {
                            departure_time.setText(flight.getDepStdTime());//计划起飞时间

                        }
                    }

                    if( ! flight.getArrActTime().trim().equals("") )
                    {
                        arrive_time.setText(flight.getArrActTime());
                    }
                    else
                    {
                        if( ! flight.getArrEtaTime().trim().equals("") )
                        {
                            arrive_time.setText(flight.getArrEtaTime());
                        }
                        else
                        {
                            arrive_time.setText(flight.getArrStaTime());
                        }
                    }






                    // The second flight's times are chosen independently, so the two legs may show
                    // different kinds of time.
                    if( ! flight_2.getDepActTime().trim().equals("") )//航班出发实际时间(不一定到)
                    {
                        departure_time_2.setText(flight_2.getDepActTime());//起飞时间
                    }
                    else
                    {
                        if( ! flight_2.getDepEtdTime().trim().equals("") )
                        {
                            departure_time_2.setText(flight_2.getDepEtdTime());//预计起飞时间
                        }
                        else
                        {
                            departure_time_2.setText(flight_2.getDepStdTime());//计划起飞时间
                        }
                    }

                    if( ! flight_2.getArrActTime().trim().equals("") )
                    {
                        arrive_time_2.setText(flight_2.getArrActTime());
                    }
                    else
                    {
                        if( ! flight_2.getArrEtaTime().trim().equals("") )
                        {
                            arrive_time_2.setText(flight_2.getArrEtaTime());
                        }
                        else
                        {
                            arrive_time_2.setText(flight_2.getArrStaTime());
                        }
                    }
                    item_two_element.setTag(String.valueOf(i));
                    _list.addView(item_two_element);
                }
            }
        } catch (Throwable t) {
            // Any failure while building rows is only printed; rows added before it stay visible
            // and the title and badge are still updated.
            t.printStackTrace();
        }

        this.adjustUIView();
        this.showNotificationBadge();
    }

    /**
     * 显示信息提示
     */
    private void showNotificationBadge() {

        // The badge is only shown when there are unread items; a count of zero leaves the badge as
        // it was.
        int count = FlightSubscriberTable.unreadCount();

        if (count > 0) {
            TextView textView = (TextView) getActivity().findViewById(R.id.notification_badge);
            textView.setText(String.valueOf(count));
            textView.setVisibility(View.VISIBLE);
        }

    }
    private void adjustUIView() {
        // The title view comes from the shared library's resources, so the page's own title
        // replaces whatever the previous page set there.
        TextView textView = (TextView) getActivity().findViewById(com.zalteno.lib.R.id.title);
        textView.setText(getTitleFromResource());
    }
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

    @Override
    public void onClick(View aView) {
        // Only result rows have a LinearLayout root among the views wired to this listener, so
        // this branch handles row taps.
        if (aView instanceof LinearLayout) {
            PageFlightDynamicsStartAndEndPointDetailed page = (PageFlightDynamicsStartAndEndPointDetailed)MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_FLIGHT_DYNAMICS_START_AND_END_POINT_DETAILED);

            // The tag set while drawing is the entry's index in _datas; the detail page receives
            // that entry, its index and the originating search page.
            int index = Integer.parseInt((String)aView.getTag());
            page.setFlightsCount(_datas.get(index));
            page.setFlightscountIndex(index);
            page.setFrom(this.getFrom());

            MisPageContainer.instance().switchToPage(page, true);
        } else if ( aView == _command_reload) {
            // Showing the overlay marks the request as live; the cancel button hides it again, and
            // the worker checks this before each user-facing step.
            _loading.setVisibility(View.VISIBLE);

            new Thread() {
                public void run() {
                    super.run();
                    Message message = new Message();
                    message.what = 1;

                    // The new results are gathered in a fresh vector so _datas is replaced only
                    // after a complete, non-empty decode.
                    Vector<FlightsCount> vector = new Vector<FlightsCount>();
                    boolean result = false;
                    ErrorPack errorPack = new ErrorPack();
                    Buffer aBuffer = new Buffer();
                    // Both search types send the same language code and date, joined as
                    // year/month/day with slashes. Route searches send empty airport and
                    // flight-number fields with departure and arrival codes; flight-number
                    // searches send the airport code and flight number with empty route codes.
                    if ( _page instanceof  PageFlightDynamicsStartAndEndPint) {
                        PageFlightDynamicsStartAndEndPint page = (PageFlightDynamicsStartAndEndPint)_page;
                        String year = page.getSearchYear();
                        String month = page.getSearchMonth();
                        String day  = page.getSearchDay();
                        String searchDate = year + "/" + month + "/" + day;

                        result = FlightScheduleServer.instance().queryFlightStatus(
                                Util.getCILanguageCode(),
                                "",
                                "",
                                page.getSearchDepartureAirport().getCode(),
                                page.getSearchArrivalAirport().getCode(),
                                searchDate,
                                aBuffer,
                                errorPack,
                                page.getSearchStatus());
                    } else if ( _page instanceof PageFlightDynamicsFilghtNumber){
                        PageFlightDynamicsFilghtNumber page = (PageFlightDynamicsFilghtNumber)_page;
                        String year = page.getSearchYear();
                        String month = page.getSearchMonth();
                        String day  = page.getSearchDay();
                        String searchDate = year + "/" + month + "/" + day;
                        result = FlightScheduleServer.instance().queryFlightStatus(
                                Util.getCILanguageCode(),
                                page.getSearchAirportCode(),
                                page.getSearchFlightNumber(),
                                "",
                                "",
                                searchDate,
                                aBuffer,
                                errorPack,
                                page.getSearchStatus());
                    }
                    if (result) {
                        try {

                            // The reply starts with an error string; a non-empty one means the
                            // server rejected the query, and the worker stops here after closing
                            // the overlay.
                            String errmsg = aBuffer.readUniString();
                            if ( ! errmsg.equals("")
                                && View.GONE != _loading.getVisibility()) {
                                mHandler.sendMessage(message);
                                DialogNotification notification = new DialogNotification(errmsg, MisDialogType.ERROR, 0);
                                return;
                            }
                            // Next comes the entry count, then per entry an EmsForm followed by a
                            // FlightsCount. The form has to be read first so the buffer position
                            // reaches the FlightsCount that follows it.
                            int size = aBuffer.readInteger();
                            for (int i=0; i<size; i++) {
                                EmsForm emsForm = new EmsForm();
                                emsForm.importFromBinary(aBuffer);
                                FlightsCount flightsCount = new FlightsCount();
                                flightsCount.importFromBinary(aBuffer);
                                vector.add(flightsCount);
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                            // A decode failure throws away any partly read entries so a
                            // half-decoded list never reaches the page.
                            vector.clear();
                            if ( View.GONE != _loading.getVisibility()) {
                                DialogNotification notification = new DialogNotification(
                                        getI18nResourceString(R.string.alert_message_searching_mis_remote_access_failed),
                                        MisDialogType.ERROR, 0
                                );
                            }
                        }
                        // Exactly one result skips the list and opens its detail page directly at
                        // index 0, using the same originating page as a row tap would.
                        if ( 1 == vector.size()
                                && View.GONE != _loading.getVisibility()) {
                            PageFlightDynamicsStartAndEndPointDetailed page =
                                    (PageFlightDynamicsStartAndEndPointDetailed)MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_FLIGHT_DYNAMICS_START_AND_END_POINT_DETAILED);
                                page.setFlightsCount(vector.get(0));
                                page.setFlightscountIndex(0);
                                page.setFrom(getFrom());
                                MisPageContainer.instance().switchToPage(page, true);

                        } else if ( 0 != vector.size()
                                && View.GONE != _loading.getVisibility()) {
                            // Several results replace _datas from this worker thread; the message
                            // sent below makes the UI thread redraw from them.
                            setFlightsCounts(vector);
                        } else {
                            // Reached when nothing was decoded, or when the user cancelled; either
                            // way the previously shown data is kept.
                            Logger.instance().logWarning(PageFlightDynamicsStartAndEndPint.class, " vecor size is zero");
                        }
                        // Sent on every successful query path that reaches here, so the overlay is
                        // hidden and the list redrawn if this page is still current.
                        mHandler.sendMessage(message);
                    } else {
                        // Query failure: the error appears only if the user has not cancelled,
                        // and the overlay is closed.
                        if ( View.GONE != _loading.getVisibility()) {
                            DialogNotification notification = new DialogNotification(
                                    getI18nResourceString(R.string.alert_message_searching_mis_remote_access_failed),
                                    MisDialogType.ERROR, 0
                            );
                        }
                        mHandler.sendMessage(message);
                    }
                }
            }.start();

        } else if ( aView == _loading_cancel) {
            // Cancelling only hides the overlay. The worker keeps running, but its visibility
            // checks stop it from navigating, replacing the data or raising dialogs.
            _loading.setVisibility(View.GONE);
        } else if ( aView == _flight_status) {

            // Flight status and timetable need a connection; without one a NetworkErrorDialog is
            // constructed and the click does nothing else.
            if( ! NetworkUtil.checkInternetConnection(this.getActivity()) )
            {
                NetworkErrorDialog ced = new NetworkErrorDialog();
                return;
            }

            // The originating search page is reset and this page closed before opening the route
            // search, so that search starts empty.
            clearBottomPage();
            MisPageContainer.instance().closeCurrentPage(false);
            MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_FLIGHT_DYNAMICS_START_AND_END_POINT, true);
        } else if ( aView == _timetable) {
            if( ! NetworkUtil.checkInternetConnection(this.getActivity()) )
            {
                NetworkErrorDialog ced = new NetworkErrorDialog();
                return;
            }
            clearBottomPage();
            MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_FLIGHT_TIME, true);
        } else if ( aView == _my_travel) {
            clearBottomPage();
            MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_MY_TRAVEL_PORTAL, true);
        } else if (aView == _mobile_check_in) {

            // Opening member services always resets the route search page, whatever type _page is,
            // and leaves a flight-number search page untouched.
            PageFlightDynamicsStartAndEndPint page =
                    (PageFlightDynamicsStartAndEndPint) MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_FLIGHT_DYNAMICS_START_AND_END_POINT);
            page.clear();
            MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_MEMBER_SERVICE_POARTL, true);

        } else if (aView == _more){
            // The "more" page opens with no connection check and without resetting any search
            // page.
            MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_BOTTOM_MORE, true);
        }
    }

    private  void clearBottomPage() {

        // The search page is fetched from the container by its page id instead of through _page,
        // and only the one matching _page's type is cleared.
        if (  _page instanceof PageFlightDynamicsStartAndEndPint) {

            PageFlightDynamicsStartAndEndPint page =
                    (PageFlightDynamicsStartAndEndPint) MisPageContainer.instance()
                            .getSpecificPage(MisPageDefs.PAGE_FLIGHT_DYNAMICS_START_AND_END_POINT);
            page.clear();
        } else if ( _page instanceof PageFlightDynamicsFilghtNumber) {

            PageFlightDynamicsFilghtNumber page =
                    (PageFlightDynamicsFilghtNumber) MisPageContainer.instance()
                            .getSpecificPage(MisPageDefs.PAGE_FLIGHT_DYNAMICS_FILGHT_NUMBER);
            page.clear();
        }
    }





    /**
     * Stores the given vector itself, which is drawn on the next onPageOpened. It must be
     * non-empty before the page opens.
     */
    public void setFlightsCounts(Vector<FlightsCount> aDatas) {
        this._datas = aDatas;
    }
    /**
     * Must be set before opening the page; it is also passed on as the originating page when a
     * detail page is opened.
     */
    public void setFrom(MisAndroidPage aObject) {
        _page = aObject;
    }
    public MisAndroidPage getFrom() {
        return _page;
    }
}
