/*
 * Shows the flight page with three tabs: subscribed flight-status records, subscribed timetable
 * records, and a booking lookup by card number, PNR or ticket number. Both lists are read from
 * FlightSubscriberTable and split by whether a record's flight_no is empty. Network work (detail
 * queries, unsubscribing, booking lookups) runs on plain threads that each post one what-code to
 * _handler, and the handler updates the body and hides the loading overlay. The static
 * _now_selected outlives page instances, so onPageOpened, onPageBack and onClick all branch on it.
 * Worker threads check whether _loading is still visible before showing results, so hiding the
 * overlay works as a cancel.
 */
package com.zalteno.airlines.ui;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norretix.airlines.webservice.model.flightschedule.Flight;
import com.norretix.airlines.webservice.model.flightschedule.FlightsCount;
import com.norretix.airlines.webservice.model.flightschedule.MyFlightCount;
import com.norretix.airlines.webservice.model.flightschedule.MyTktInfo;
import com.norretix.airlines.webservice.model.flightschedule.TimetableCount;
import com.norretix.lang.ErrorPack;
import com.norretix.util.Buffer;
import com.norretix.util.basic.Logger;
import com.zalteno.airlines.config.SystemConfig;
import com.zalteno.airlines.database.FlightSubscriberTable;
import com.zalteno.airlines.defs.DebugLogger;
import com.zalteno.airlines.model.AirportTable;
import com.zalteno.airlines.model.FlightAirport;
import com.zalteno.airlines.model.MyFlightNotification;
import com.zalteno.airlines.service.FlightScheduleServer;
import com.zalteno.airlines.service.MyFlightServer;
import com.zalteno.airlines.ui.component.DialogHelper;
import com.zalteno.airlines.util.NetworkUtil;
import com.zalteno.airlines.util.Util;
import com.zalteno.cone.DialogNotification;
import com.zalteno.cone.DialogYesOrNo;
import com.zalteno.cone.MisAndroidPage;
import com.zalteno.cone.MisDialogType;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.lib.model.ValueObject;
import com.zalteno.tna.apps.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The page is its own click listener for the bottom bar, the shared action button, the loading
 * cancel button, list rows and their delete buttons; onClick tells these apart first by object
 * identity, then by edit mode and tag.
 */
public class PageMyTravelPortal extends MisAndroidPage implements View.OnClickListener
{
    /**
     * Only stores the view id and page type in the base page; widgets are looked up later in
     * onPageOpened, because they are fetched from the activity.
     */
    public PageMyTravelPortal(int aViewId, int aPageType)
    {
        super(aViewId, aPageType);
    }

    /**
     * The view the body currently shows. The handler, onPageOpened, onPageBack, onClick and
     * dialogContent all switch on it, so a new state must be checked against each of those
     * switches.
     */
    private enum SELECTED {NONE, PORTAL, MY_FLIGHT, FLIGHT_STATUS, TIMETABLE, QUERY_BY_CARD_NUMBER, QUERY_BY_PNR, QUERY_BY_TICKET_NUMBER, MY_FLIGHT_DETAIL, QUERY_BY_SELECT_PNR}

    /**
     * Static, so a reopened or new page instance restores the last tab in onPageOpened; it is
     * reset to NONE only when onPageBack leaves for the portal page.
     */
    private static SELECTED _now_selected = SELECTED.NONE;
    private static final int _BUTTON_HEIGHT = 40;
    private static final int _BUTTON_TEXT_SIZE = 16;

    /**
     * What-codes posted by the worker threads to _handler. Each worker starts with CANCEL_FAILED,
     * so any early return or failure ends with the overlay hidden and nothing else changed.
     */
    private static final int CANCEL_SUCCESS = 0x0000;
    private static final int CANCEL_FAILED = 0x0001;
    private static final int SHOW_DETAIL = 0x0002;
    private static final int SHOW_PNR_LIST = 0x0003;

    /**
     * A no-argument Handler is bound to the looper of the thread that builds the page, so these
     * cases run there even though the messages come from worker threads. Workers fill _my_flight
     * before posting SHOW_DETAIL or SHOW_PNR_LIST, and the handler then reads it.
     */
    private Handler _handler = new Handler()
    {
        @Override
        public void handleMessage(android.os.Message aMessage)
        {
            switch (aMessage.what)
            {
                // Rebuilds the list for the current tab so the removed subscription disappears
                // from the screen, then confirms the removal. TIMETABLE is handled here as well as
                // FLIGHT_STATUS because cancelSubscribe picks its category from the same state.
                case CANCEL_SUCCESS:
                    DebugLogger.println("loading cancel");
                    if (_now_selected == SELECTED.FLIGHT_STATUS)
                        showFlightStatusList();
                    else if (_now_selected == SELECTED.TIMETABLE)
                        showTimetableList();
                    DialogHelper.DialogNotification(getI18nResourceString(R.string.remove_success), getI18nResourceString(R.string.command_ok));
                    _loading.setVisibility(View.GONE);
                    break;
                // Shared "done" signal: besides real failures, every successful detail query also
                // ends with this code, so it just closes the overlay.
                case CANCEL_FAILED:
                    _loading.setVisibility(View.GONE);
                    break;
                // A PNR or ticket lookup finished while the overlay was still up; showDetail
                // renders _my_flight and also stores the view in _save_view for later reopening.
                case SHOW_DETAIL:
                    showDetail(_my_flight);
                    _top_button_group.setVisibility(View.VISIBLE);
                    _loading.setVisibility(View.GONE);
                    break;
                // A card-number lookup can return several bookings, so a pick list is shown
                // instead of details. The tab bar and action button are hidden. The state moves to
                // QUERY_BY_SELECT_PNR, which falls into the default branches of onPageOpened,
                // onPageBack and onClick.
                case SHOW_PNR_LIST:
                    _top_button_group.setVisibility(View.GONE);
                    _button.setVisibility(View.GONE);
                    showPnrList(_my_flight);
                    _now_selected = SELECTED.QUERY_BY_SELECT_PNR;
                    _loading.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Holds the result of the latest booking lookup. The indexes of vector match the view ids that
     * showPnrList gives its items, and getRadioButtion's click handler reads it by that index.
     */
    class MyFlight
    {
        public MyTktInfo myTktInfo = null;
        public Vector<MyFlightCount> vector = null;
        public int _select_index;
    }

    /**
     * Replaced with a fresh instance at the start of every lookup thread, so the handler always
     * reads the latest query's data.
     */
    private MyFlight _my_flight = null;
    private ViewGroup _top_button_group = null;
    private RadioGroup _radioGroup = null;
    /**
     * The shared bottom action button. Its label and role depend on state: "edit" toggles delete
     * buttons on the list tabs, and "search" submits the query forms.
     */
    private Button _button = null;
    /**
     * Loading overlay. Its visibility is also the cancel flag that worker threads test before
     * showing results or dialogs.
     */
    private ViewGroup _loading = null;
    private Button _loading_cancel = null;
    private ImageButton _more = null;
    private ImageButton _timetable = null;
    private ImageButton _flight_status = null;
    private ImageButton _my_travel_button = null;
    private ImageButton _mobile_check_in = null;
    /**
     * While true, each row's delete button is visible and row taps do not open details; onClick
     * only reaches the delete branch in this mode.
     */
    private boolean _status_editable = false;
    /**
     * Every delete button built by the list renderers, so controlLEdit can show or hide all of
     * them at once.
     */
    private List<ImageButton> _delete = null;
    private Button _button_flight_status = null;
    private Button _button_my_flight = null;
    private Button _button_timetable = null;

    private ViewGroup _search_by_dynasty_card_number = null;
    private ViewGroup _search_by_booking = null;
    private ViewGroup _search_by_ticket_number = null;

    private EditText _password = null;
    private EditText _card_no = null;
    private EditText _pnr_id = null;
    private EditText _last_name = null;
    private EditText _first_name = null;
    private EditText _ticket_number = null;
    /**
     * The last rendered booking detail. showMyFlight re-attaches it instead of rebuilding the
     * search portal; clear() and leaving for the portal page drop it.
     */
    private View _save_view = null;

    private LinearLayout _body = null;

    /**
     * Text in the loading overlay. onClick and cancelSubscribe set it before each background task
     * so the overlay says searching or deleting.
     */
    private TextView  _watting_message = null;

    /**
     * Binds every widget the page uses, records itself in _this so detail pages can return here,
     * and restores the body for the remembered state. Errors during binding are printed and
     * swallowed so adjustUIView and the badge still run.
     */
    @Override
    public void onPageOpened()
    {
        _this = this;
        try
        {
            // events bind
            _top_button_group = (ViewGroup)getActivity().findViewById(R.id.top_button);
            _loading = (ViewGroup)getActivity().findViewById(R.id.loading);
            _loading.setVisibility(View.GONE);
            _loading_cancel = ((Button)getActivity().findViewById(R.id.loading_cancel));
            _loading_cancel.setOnClickListener(this);
            _watting_message = (TextView)getActivity().findViewById(R.id.watting_message);

            _more = (ImageButton)getActivity().findViewById(R.id.bottom_button_more);
            _timetable = (ImageButton)getActivity().findViewById(R.id.bottom_button_timetable);
            _flight_status = (ImageButton)getActivity().findViewById(R.id.bottom_button_flight_status);
            _mobile_check_in = (ImageButton)getActivity().findViewById(R.id.bottom_button_mobile_check_in);
            _my_travel_button = (ImageButton)getActivity().findViewById(R.id.bottom_button_promotion);

            _more.setOnClickListener(this);
            _timetable.setOnClickListener(this);
            _flight_status.setOnClickListener(this);
            _mobile_check_in.setOnClickListener(this);
            _my_travel_button.setOnClickListener(this);

            TextView title = (TextView)getActivity().findViewById(com.zalteno.lib.R.id.title);
            title.setText(getI18nResourceString(R.string.myflight));

            _button_flight_status = (Button)getActivity().findViewById(R.id.button_flight_status);
            _button_my_flight = (Button)getActivity().findViewById(R.id.button_my_flight);
            _button_timetable= (Button)getActivity().findViewById(R.id.button_timetable);

            ListenerTopButton linstener = new ListenerTopButton();
            _button_flight_status.setOnClickListener(linstener);
            _button_timetable.setOnClickListener(linstener);
            _button_my_flight.setOnClickListener(linstener);

            _body = (LinearLayout)getActivity().findViewById(R.id.list);
            _body.setVisibility(View.VISIBLE);

            // A fresh list each time the page opens; the list renderers append to it.
            _delete = new ArrayList<ImageButton>();

            // Must run before the switch below, because every show* method changes _button's
            // visibility.
            setEditButton();

            // PORTAL, MY_FLIGHT, NONE and QUERY_BY_SELECT_PNR all reach the default branch and
            // open the flight-status list. Only the query forms and the detail state reopen the
            // lookup tab.
            switch (_now_selected)
            {
                case QUERY_BY_CARD_NUMBER:
                case QUERY_BY_PNR:
                case QUERY_BY_TICKET_NUMBER:
                case MY_FLIGHT_DETAIL:
                    showMyFlight();
                    break;

                case FLIGHT_STATUS:
                    showFlightStatusList();
                    break;

                case TIMETABLE:
                    showTimetableList();
                    break;

                default:
                    showFlightStatusList();
            }
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }

        // Runs outside the try so the action button label is set even when binding failed partway.
        adjustUIView();
        showNotificationBadge();
    }

    /**
     * Shows the unread-notification count on the badge. With zero unread it leaves the badge as
     * the layout declares it, since this method only ever makes it visible.
     */
    private void showNotificationBadge()
    {
        // Notification icon
        //
        int count = FlightSubscriberTable.unreadCount();
        if (count > 0)
        {
            TextView textView = (TextView)getActivity().findViewById(R.id.notification_badge);
            textView.setText(String.valueOf(count));
            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Leaves edit mode and relabels the shared button: "search" while a query form is showing,
     * "edit" otherwise. In the "edit" branch the visibility stays as the caller set it; for
     * example, an empty list keeps the button hidden.
     */
    private void adjustUIView()
    {
        _status_editable = false;

        if ((_now_selected != SELECTED.QUERY_BY_CARD_NUMBER &&
             _now_selected != SELECTED.QUERY_BY_PNR &&
             _now_selected != SELECTED.QUERY_BY_TICKET_NUMBER))
        {
            _button.setText(getI18nResourceString(R.string.edit));
        }
        else
        {
            _button.setVisibility(View.VISIBLE);
            _button.setText(getI18nResourceString(R.string.search));
        }
    }

    @Override
    public void onInitPage()
    {
        // Do nothing
    }

    /**
     * From a query form, goes back to the lookup portal inside this page. From anything else,
     * forgets the saved detail, resets the state and leaves for the portal page. The tab bar is
     * shown again because SHOW_PNR_LIST hides it.
     */
    @Override
    public void onPageBack()
    {
        switch (_now_selected)
        {
            case QUERY_BY_CARD_NUMBER:
            case QUERY_BY_PNR:
            case QUERY_BY_TICKET_NUMBER:
                // Runs before clear(), so if a detail view was saved it is shown again rather than
                // the three search entries.
                showMyFlight();
                _now_selected = SELECTED.PORTAL;
                break;

            default:
                _save_view = null;
                _now_selected = SELECTED.NONE;
                MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_PORTAL, true);
        }
        // Called after either branch so edit mode is off and the saved detail is dropped.
        clear();
        _top_button_group.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefreshPage()
    {
        // Do nothing
    }

    @Override
    public void onRestorePage()
    {
        // Do nothing
    }

    /**
     * Highlights the lookup tab. If a detail view is saved it is re-attached; otherwise the three
     * search entries are inflated and wired. This method never changes _now_selected; callers set
     * it.
     */
    private void showMyFlight()
    {
        _button_my_flight.setTextColor(Color.WHITE);

        _button_flight_status.setBackgroundResource(R.drawable.my_upbutton_w);
        _button_timetable.setBackgroundResource(R.drawable.my_upbutton_w);
        _button_my_flight.setBackgroundResource(R.drawable.my_upbutton_blue);

        if (_save_view != null)
        {
            _body.removeAllViews();
            _body.addView(_save_view);
            _button.setVisibility(View.GONE);
        }
        else
        {
            _body.removeAllViews();

            // Inflating with _body as root attaches the layout and returns _body itself, so the
            // lookups below search the whole body.
            View view = getActivity().getLayoutInflater().inflate(R.layout.app_my_travel_booking_record_portal, _body);

            _search_by_dynasty_card_number = (ViewGroup)view.findViewById(R.id.search_by_dynasty_card_number);
            _search_by_booking = (ViewGroup)view.findViewById(R.id.search_by_booking);
            _search_by_ticket_number = (ViewGroup)view.findViewById(R.id.search_by_ticket_number);

            ListenerMyFlightPortal linstener2 = new ListenerMyFlightPortal();
            _search_by_dynasty_card_number.setOnClickListener(linstener2);
            _search_by_booking.setOnClickListener(linstener2);
            _search_by_ticket_number.setOnClickListener(linstener2);

            // One touch listener for all three entries; it swaps icon, title colour and arrow for
            // the pressed look and returns false so the click listener still fires.
            TouchListener touchListener = new TouchListener();
            _search_by_dynasty_card_number.setOnTouchListener(touchListener);
            _search_by_booking.setOnTouchListener(touchListener);
            _search_by_ticket_number.setOnTouchListener(touchListener);

            // Fills the static MyFlightData fields from the saved file so the forms opened from
            // these entries can be pre-filled.
            MyFlightData.loadLoginData();

            _button.setVisibility(View.GONE);
        }
    }

    /**
     * Lists subscriptions that carry a flight number, one row each, with delete buttons that
     * follow edit mode. Records without a flight number belong to the timetable tab, so the two
     * tabs split the same table.
     */
    private void showFlightStatusList()
    {
        _now_selected = SELECTED.FLIGHT_STATUS;

        _button_flight_status.setTextColor(Color.WHITE);
        _button_flight_status.setBackgroundResource(R.drawable.my_upbutton_blue);
        _button_timetable.setBackgroundResource(R.drawable.my_upbutton_w);
        _button_my_flight.setBackgroundResource(R.drawable.my_upbutton_w);

        // Cleared first so a null result from the table leaves _list_data null, and controlEdit
        // then treats the list as empty.
        _list_data = null;
        ValueObject[] list_data = FlightSubscriberTable.loadAllData();
        if (list_data != null)
        {
            _list_data = new ArrayList<ValueObject>();

            for (ValueObject record : list_data)
            {
                // The "" default makes a missing key count as empty, so such a record goes to the
                // timetable tab instead.
                if (!record.getString("flight_no", "").isEmpty())
                    _list_data.add(record);
            }
        }

        // Covers both a null table result and a table with no flight-status records; the edit
        // button is hidden because there is nothing to delete.
        if (_list_data == null || _list_data.size() == 0)
        {
            _button.setVisibility(View.GONE);
            showNoRecord();
            return;
        }

        _button.setVisibility(View.VISIBLE);
        _body.removeAllViews();

        // A ScrollView can hold only one direct child, so rows go into a vertical LinearLayout
        // inside it.
        ScrollView scrollView = new ScrollView(getActivity());
        RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        scrollView.setLayoutParams(scrollParams);

        LinearLayout layout = new LinearLayout(getActivity());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(params);
        layout.setOrientation(LinearLayout.VERTICAL);

        scrollView.addView(layout);
        _body.addView(scrollView);

        // One malformed record (for example a flight_no shorter than two characters or a
        // flight_date shorter than ten) throws and ends the loop. Rows already added stay, and the
        // footer label below is still appended.
        try
        {
            for (int x = 0; x < _list_data.size(); x++)
            {
                final ValueObject data = _list_data.get(x);
                View view = getActivity().getLayoutInflater().inflate(R.layout.app_travel_management_element, null);
                view.setOnClickListener(this);
                // The record as tag marks this view as a row for onClick, which casts the tag back
                // to ValueObject to open the detail query.
                view.setTag(data);

                // Show information icon
                //
                if (FlightSubscriberTable.loadNotification(data.getString("subscriber_id")) != null)
                {
                    ImageView info =  (ImageView)view.findViewById(com.zalteno.lib.R.id.info);
                    if (!data.getString("received_date", "").isEmpty())
                        info.setBackgroundResource(R.drawable.i45x45_2);
                    else
                        info.setBackgroundResource(R.drawable.i45x45);

                    info.setVisibility(View.VISIBLE);
                }

                final ViewGroup body = (ViewGroup)view.findViewById(R.id.body);

                TextView flight_name = (TextView)view.findViewById(R.id.flight_name);
                TextView flight_number = (TextView)view.findViewById(R.id.flight_number);

                String flight_no = data.getString("flight_no");
                // The first two characters are shown as the airline part and the rest as the
                // number; for example "XY1234" gives "XY" and "1234". The detail query splits it
                // the same way.
                flight_name.setText(flight_no.substring(0, 2));
                flight_number.setText(flight_no.substring(2, flight_no.length()));

                TextView year = (TextView)view.findViewById(R.id.filght_dynamics_saep_schedule_year);
                TextView date = (TextView)view.findViewById(R.id.filght_dynamics_saep_schedule_data);

                String flight_date = data.getString("flight_date");
                // The year is characters 0–3; characters 5–9 are the month and day, skipping the
                // separator at index 4.
                year.setText(flight_date.substring(0, 4));
                date.setText(flight_date.substring(5, 10));

                ImageButton del = (ImageButton)view.findViewById(R.id.delete_flight);
                // Follows the current edit mode, so a list rebuilt while editing (after a delete)
                // keeps its delete buttons showing.
                if (_status_editable)
                    del.setVisibility(View.VISIBLE);
                else
                    del.setVisibility(View.INVISIBLE);

                del.setOnClickListener(this);
                // The subscriber id is the tag that the delete branch of onClick passes to
                // cancelSubscribe; String.valueOf turns a null id into "null".
                del.setTag(String.valueOf(data.getString("subscriber_id")));

                _delete.add(del);

                TextView departure_view = (TextView)view.findViewById(R.id.departure);
                departure_view.setText(AirportTable.formatStringFromAirportCode(data.getString("departure_station")));

                TextView arrival_view = (TextView)view.findViewById(R.id.aim);
                arrival_view.setText(AirportTable.formatStringFromAirportCode(data.getString("arrival_station")));

                // Only swaps the row background for the pressed look; returning false lets the
                // click through to onClick.
                view.setOnTouchListener(new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        switch (event.getAction())
                        {
                            case MotionEvent.ACTION_DOWN:
                            case MotionEvent.ACTION_MOVE:
                                body.setBackgroundResource(R.drawable.mylist_s_2);
                                break;
                            default:
                                body.setBackgroundResource(R.drawable.mylist_s);
                        }
                        return false;
                    }
                });

                layout.addView(view);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // A footer view added after the last row.
        View label = getActivity().getLayoutInflater().inflate(R.layout.app_label_6, null);
        layout.addView(label);
    }

    /**
     * Same construction as the flight-status list, but keeps only records with an empty flight_no
     * and builds rows without a flight number. The row press also swaps the arrow image.
     */
    private void showTimetableList()
    {
        _button_timetable.setTextColor(Color.WHITE);

        _button_flight_status.setBackgroundResource(R.drawable.my_upbutton_w);
        _button_timetable.setBackgroundResource(R.drawable.my_upbutton_blue);
        _button_my_flight.setBackgroundResource(R.drawable.my_upbutton_w);

        _list_data = null;
        ValueObject[] list_data = FlightSubscriberTable.loadAllData();
        if (list_data != null)
        {
            _list_data = new ArrayList<ValueObject>();

            for (ValueObject record : list_data)
            {
                // The exact opposite of the filter in showFlightStatusList, so each record appears
                // on exactly one of the two tabs.
                if (record.getString("flight_no", "").isEmpty())
                    _list_data.add(record);
            }
        }

        if (_list_data == null || _list_data.size() == 0)
        {
            _button.setVisibility(View.GONE);
            showNoRecord();
            return;
        }

        _button.setVisibility(View.VISIBLE);
        _body.removeAllViews();

        ScrollView scrollView = new ScrollView(getActivity());
        RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        scrollView.setLayoutParams(scrollParams);

        LinearLayout layout = new LinearLayout(getActivity());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(params);
        layout.setOrientation(LinearLayout.VERTICAL);

        scrollView.addView(layout);
        _body.addView(scrollView);

        for (int x = 0; x < _list_data.size(); x++)
        {
            final ValueObject aData = _list_data.get(x);
            View view = getActivity().getLayoutInflater().inflate(R.layout.app_travel_management_flight_time_element, null);
            view.setOnClickListener(this);
            view.setTag(aData);

            TextView year = (TextView)view.findViewById(R.id.filght_dynamics_saep_schedule_year);
            TextView date = (TextView)view.findViewById(R.id.filght_dynamics_saep_schedule_data);

            String flight_date = aData.getString("flight_date");
            year.setText(flight_date.subSequence(0, 4));
            date.setText(flight_date.subSequence(5, 10));

            final LinearLayout body = (LinearLayout)view.findViewById(R.id.left_body);

            ImageButton del = (ImageButton)view.findViewById(R.id.delete_flight);
            // Set invisible first, then corrected by the edit-mode check below.
            del.setVisibility(View.INVISIBLE);
            del.setOnClickListener(this);
            del.setTag(String.valueOf(aData.getString("subscriber_id")));

            if (_status_editable)
                del.setVisibility(View.VISIBLE);
            else
                del.setVisibility(View.INVISIBLE);

            // Added to the same shared list as the flight-status buttons, so controlEdit toggles
            // whichever set is on screen.
            _delete.add(del);

            final ImageView arrow = (ImageView)view.findViewById(R.id.arrow);
            TextView departure_view = (TextView)view.findViewById(R.id.departure);
            departure_view.setText(AirportTable.formatStringFromAirportCode(aData.getString("departure_station")));
            TextView arrival_view = (TextView)view.findViewById(R.id.aim);
            arrival_view.setText(AirportTable.formatStringFromAirportCode(aData.getString("arrival_station")));
            view.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View aView, MotionEvent aEvent)
                {
                    switch (aEvent.getAction())
                    {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_MOVE:
                            body.setBackgroundResource(R.drawable.time_m_2);
                            arrow.setImageResource(R.drawable.arrow_2);
                            break;
                        default:
                            body.setBackgroundResource(R.drawable.time_m_1);
                            arrow.setImageResource(R.drawable.arrow_1);
                    }
                    return false;
                }
            });
            layout.addView(view);
        }

        View label = getActivity().getLayoutInflater().inflate(R.layout.app_label_6, null);
        layout.addView(label);
    }

    /**
     * Replaces the body with one centred white message at 18sp filling the available space.
     */
    private void showNoRecord()
    {
        _body.removeAllViews();
        TextView view = new TextView(getActivity());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        view.setText(getI18nResourceString(R.string.no_record));
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        _body.addView(view);
    }

    /**
     * Binds the shared action button (resource id "comfirm") and starts it in "edit" mode;
     * adjustUIView and the portal listener relabel it later.
     */
    private void setEditButton()
    {
        _button = ((Button)getActivity().findViewById(R.id.comfirm));
        _button.setText(getI18nResourceString(R.string.edit));
        _button.setOnClickListener(this);
    }

    /**
     * Flips edit mode and shows or hides every collected delete button to match. It does nothing
     * when there are no list records. Callers that need edit mode off set _status_editable to true
     * first, so the flip turns it off.
     */
    private void controlEdit()
    {
        if (_list_data == null || _list_data.size() == 0)
            return;

        if (_status_editable)
        {
            for (int x = 0; x < _delete.size(); x++)
            {
                ImageButton imageButton = _delete.get(x);
                imageButton.setVisibility(View.INVISIBLE);
            }
            _status_editable = false;
        }
        else
        {
            for (int x = 0; x < _delete.size(); x++)
            {
                ImageButton imageButton = _delete.get(x);
                imageButton.setVisibility(View.VISIBLE);
            }
            _status_editable = true;
        }
    }

    /**
     * Checked in order: the action button, loading cancel, the four bottom buttons, then row taps
     * when not editing, and finally delete buttons (ImageButtons with a tag) while editing.
     */
    @Override
    public void onClick(View aView)
    {
        if (aView == _button)
        {
            // For the three query forms the button means "search": it checks the fields and starts
            // a lookup. In any other state it toggles edit mode on the list.
            switch (_now_selected)
            {
                case QUERY_BY_CARD_NUMBER:
                    String cardID = _card_no.getText().toString();
                    String password = _password.getText().toString();

                    // Both fields blank gives one combined prompt; otherwise the first blank field
                    // is named. Only whitespace counts as blank because of trim().
                    if (cardID.trim().equals("") && password.trim().equals(""))
                    {
                        DialogHelper.DialogNotification(getI18nResourceString(R.string.please_key_in_member_number_and_password), getI18nResourceString(R.string.command_ok));
                        break;
                    }

                    if (cardID.trim().equals(""))
                    {
                        DialogHelper.DialogNotification(getI18nResourceString(R.string.please_key_in_member_number), getI18nResourceString(R.string.command_ok));
                        break;
                    }

                    if (password.trim().equals(""))
                    {
                        DialogHelper.DialogNotification(getI18nResourceString(R.string.please_key_in_password), getI18nResourceString(R.string.command_ok));

                        break;
                    }

                    // Runs on a worker thread and returns at once. The result arrives as
                    // SHOW_PNR_LIST, and the handler moves the state to QUERY_BY_SELECT_PNR then.
                    queryByCardNumber(cardID, password);
                    break;

                case QUERY_BY_PNR:

                    String pnrID = _pnr_id.getText().toString();
                    String lastName = _last_name.getText().toString();
                    String firstName = _first_name.getText().toString();

                    MyTktInfo myTktInfo = new MyTktInfo();

                    // Same order as the card check: all blank gives the combined prompt, then the
                    // PNR, then the name; a blank first or last name alone gives the name prompt.
                    if (pnrID.trim().equals("") && lastName.trim().equals("") && firstName.trim().equals(""))
                    {
                        DialogHelper.DialogNotification(getI18nResourceString(R.string.please_key_in_pnr_number_and_name), getI18nResourceString(R.string.command_ok));
                        break;
                    }

                    if (pnrID.trim().equals(""))
                    {
                        DialogHelper.DialogNotification(getI18nResourceString(R.string.please_key_in_pnr_number), getI18nResourceString(R.string.command_ok));
                        break;
                    }

                    if (lastName.trim().equals("") || firstName.trim().equals(""))
                    {
                        DialogHelper.DialogNotification(getI18nResourceString(R.string.please_key_in_name), getI18nResourceString(R.string.command_ok));
                        break;
                    }

                    // The lookup has already started in the background; the result comes back as
                    // SHOW_DETAIL.
                    queryByPnr(pnrID, lastName, firstName);
                    _now_selected = SELECTED.QUERY_BY_PNR;
                    break;

                case QUERY_BY_TICKET_NUMBER:
                    String ticketNumber = _ticket_number.getText().toString();
                    lastName = _last_name.getText().toString();
                    firstName = _first_name.getText().toString();

                    // Same validation order as the PNR form, with the ticket number in place of
                    // the PNR.
                    if (ticketNumber.trim().equals("") && lastName.trim().equals("") && firstName.trim().equals(""))
                    {
                        DialogHelper.DialogNotification(  getI18nResourceString(R.string.please_key_in_ticket_number_and_name), getI18nResourceString(R.string.command_ok));
                        break;
                    }

                    if (ticketNumber.trim().equals(""))
                    {
                        DialogHelper.DialogNotification(getI18nResourceString(R.string.please_key_in_ticket_number), getI18nResourceString(R.string.command_ok));
                        break;
                    }

                    if (lastName.trim().equals("") || firstName.trim().equals(""))
                    {
                        DialogHelper.DialogNotification(getI18nResourceString(R.string.please_key_in_name), getI18nResourceString(R.string.command_ok));
                        break;
                    }

                    myTktInfo = new MyTktInfo();
                    queryByTicketNumber(ticketNumber, lastName, firstName);
                    _now_selected = SELECTED.QUERY_BY_TICKET_NUMBER;
                    break;
                default:
                    controlEdit();
            }
        }
        else if (aView == _loading_cancel)
        {
            // Only hides the overlay. The worker thread keeps running, but it sees the overlay
            // gone and skips its dialogs and page switch.
            _loading.setVisibility(View.GONE);
        }
        else if (aView == _timetable)
        {
            // Forgets the saved detail and edit mode, checks connectivity, and resets the
            // flight-time page so it opens with no search left from before.
            clear();
            if (!NetworkUtil.checkInternetConnection(getActivity()))
                new NetworkErrorDialog();
            else
            {
                PageFlightTime flightTime = (PageFlightTime)MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_FLIGHT_TIME);
                flightTime.clear();
                MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_FLIGHT_TIME, true);
            }
        }
        else if (aView == _flight_status)
        {
            // Also resets the flight-time page, although it opens the flight-dynamics page.
            clear();
            if (!NetworkUtil.checkInternetConnection(getActivity()))
                new NetworkErrorDialog();
            else
            {
                PageFlightTime flightTime = (PageFlightTime)MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_FLIGHT_TIME);
                flightTime.clear();

                MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_FLIGHT_DYNAMICS_START_AND_END_POINT, true);
            }
        }
        else if (aView == _mobile_check_in)
        {
            clear();
            MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_MEMBER_SERVICE_POARTL, true);
        }
        else if (aView == _more)
        {
            // Forcing the flag to true makes controlEdit flip it to false and hide every delete
            // button before leaving.
            _status_editable = true;
            controlEdit();
            clear();
            MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_BOTTOM_MORE, true);
        }
        else if (!_status_editable)
        {
            // Row taps are handled only outside edit mode. A missing tag (a view that is not a
            // row) does nothing, but the connectivity check runs first.
            if (!NetworkUtil.checkInternetConnection(getActivity()))
                new NetworkErrorDialog();
            else if (aView.getTag() != null)
            {
                _watting_message.setText(getI18nResourceString(R.string.alert_message_searching));
                if (_now_selected == SELECTED.TIMETABLE)
                {
                    final ValueObject data = (ValueObject)aView.getTag();
                    // When checkDate rejects the record's date, timetable rows get a removal hint
                    // and then a "no results" notice, and no query is sent.
                    if (!Util.checkDate(data))
                    {
                        DialogHelper.DialogNotification(getI18nResourceString(R.string.This_rasult_has_been_too_late_suggest_to_remove_it), getI18nResourceString(R.string.command_ok), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface aDialog, int aID)
                            {
                                DialogHelper.DialogNotification(getI18nResourceString(R.string.No_matching_results_were_found_Please_try_your_search_again), getI18nResourceString(R.string.command_ok));
                            }
                        });
                    }
                    else
                        showTimetablePage((ValueObject)aView.getTag());
                }
                else if (_now_selected == SELECTED.FLIGHT_STATUS)
                {
                    final ValueObject data = (ValueObject)aView.getTag();
                    // Flight-status rows with a rejected date get the same hint, but confirming it
                    // still runs the detail query.
                    if (!Util.checkDate(data))
                    {
                        DialogHelper.DialogNotification(getI18nResourceString(R.string.This_rasult_has_been_too_late_suggest_to_remove_it), getI18nResourceString(R.string.command_ok), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface aDialog, int aID)
                            {
                                showFlightStatusPage(data);
                            }
                        });
                    }
                    else
                        showFlightStatusPage((ValueObject)aView.getTag());
                }
            }
        }
        else if (aView instanceof ImageButton)
        {
            // Reached only while editing, from a row's delete button; its tag is the subscriber
            // id. Confirming the dialog calls cancelSubscribe.
            if (aView.getTag() == null)
                return;
            final String id = aView.getTag().toString();
            new DialogYesOrNo(dialogContent(), null, getI18nResourceString(R.string.command_ok), getI18nResourceString(R.string.command_cancel), Integer.MAX_VALUE)
            {
                @Override
                protected void doYesCommand()
                {
                    cancelSubscribe(id);
                }
            };

        }
    }

    /**
     * Confirmation text for removing a subscription on the current tab; any other state gives an
     * empty message.
     */
    private String dialogContent()
    {
        if (_now_selected == SELECTED.FLIGHT_STATUS)
            return getI18nResourceString(R.string.be_sureto_remove_this_flight_status_subscript);
        else if (_now_selected == SELECTED.TIMETABLE)
            return getI18nResourceString(R.string.be_sureto_remove_this_time_table_subscript);
        else
            return "";
    }

    /**
     * Shows the overlay and, on a worker thread, asks the schedule server for the record's flight
     * status. It then finds the matching FlightsCount, builds a search-condition Flight from the
     * record, and switches to the detailed flight-dynamics page. It ends by posting CANCEL_FAILED
     * in every path, which hides the overlay.
     */
    public void showFlightStatusPage(final ValueObject aData)
    {
        _loading.setVisibility(View.VISIBLE);
        new Thread()
        {
            public void run()
            {
                super.run();
                Message m = new Message();
                m.what = CANCEL_FAILED;
                Vector<FlightsCount> vector = new Vector<FlightsCount>();
                ErrorPack errorPack = new ErrorPack();
                Buffer aBuffer = new Buffer();
                String language = Util.getCILanguageCode();
                String flight_no = aData.getString("flight_no");
                // The airline code, flight number, both stations and the date part (first ten
                // characters) of flight_date are passed, along with the language code from Util.
                boolean success = FlightScheduleServer.instance().queryFlightStatus(language, flight_no.substring(0, 2),
                                                                                    flight_no.substring(2, flight_no.length()),
                                                                                    aData.getString("departure_station"),
                                                                                    aData.getString("arrival_station"),
                                                                                    aData.getString("flight_date").substring(0, 10), aBuffer, errorPack, "1");

                if (success == true)
                {
                    try
                    {
                        // The reply starts with a string: non-empty means the server sent an error
                        // text, which is shown only while the overlay is still up, meaning the
                        // user has not cancelled.
                        String message = aBuffer.readUniString();

                        // failed
                        if (!message.equals("") && View.GONE != _loading.getVisibility())
                        {
                            _handler.sendMessage(m);
                            DialogNotification notification = new DialogNotification(message, MisDialogType.ERROR, 0);
                            return;
                        }
                        else
                        {
                            // Then comes a count. Each item is a MyFlightNotification followed by
                            // a FlightsCount; the notification is read only so the buffer stays
                            // aligned for the next FlightsCount.
                            int size = aBuffer.readInteger();
                            for (int i = 0; i < size; i++)
                            {
                                MyFlightNotification myFlightNotification = new MyFlightNotification();
                                myFlightNotification.importFromBinary(aBuffer);
                                FlightsCount aFlightsCount = new FlightsCount();
                                aFlightsCount.importFromBinary(aBuffer);
                                vector.add(aFlightsCount);
                            }
                        }
                    }
                    catch (Throwable t)
                    {
                        t.printStackTrace();
                        // A parse failure drops any items already read, so no page is opened from
                        // half a reply.
                        vector.clear();
                        if (View.GONE != _loading.getVisibility())
                        {
                            DialogNotification notification = new DialogNotification(getI18nResourceString(R.string.alert_message_searching_mis_remote_access_failed), MisDialogType.ERROR, 0);
                        }
                    }
                    // Opens the detail page only with results and while the overlay is up; a
                    // cancelled search just logs and hides the overlay.
                    if (vector.size() != 0 && View.GONE != _loading.getVisibility())
                    {
                        FlightsCount flightsCount = null;
                        int size = vector.size();
                        // Stops at the first entry whose first flight has the record's flight
                        // number. If none matches, the loop ends on the last entry; for example,
                        // with three entries and no match, index 2 is used.
                        for (int i = 0; i < size; i++)
                        {
                            flightsCount = vector.get(i);
                            if (flightsCount.getFlight(0).getFltNo().equals(flight_no.substring(2, flight_no.length())))
                            {
                                break;
                            }
                        }

                        final PageFlightDynamicsStartAndEndPointDetailed page = (PageFlightDynamicsStartAndEndPointDetailed)MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_FLIGHT_DYNAMICS_START_AND_END_POINT_DETAILED);
                        // Passes this page so the detail page can come back here.
                        page.setFrom(_this);
                        page.setFlightsCount(flightsCount);
                        page.setFlightscountIndex(0);

                        Flight flight = new Flight();
                        flight.setDepStdDate(aData.getString("flight_date").substring(0, 10));
                        // The time starts at index 11, after the ten date characters and one
                        // separator.
                        flight.setDepStdTime(aData.getString("flight_date").substring(11, aData.getString("flight_date").length()));
                        flight.setAirlineCode(flight_no.substring(0, 2));
                        flight.setFltNo(flight_no.substring(2, flight_no.length()));
                        flight.setDepStn(aData.getString("departure_station"));
                        flight.setArrStn(aData.getString("arrival_station"));
                        page.setSearchCondition(flight);

                        MisPageContainer.instance().switchToPage(page, true);
                    }
                    else
                    {
                        Logger.instance().logWarning(PageFlightDynamicsStartAndEndPint.class, " vecor size is zero");
                    }
                    // Posted on success too, since CANCEL_FAILED only hides the overlay.
                    _handler.sendMessage(m);
                }
                else
                {
                    if (View.GONE != _loading.getVisibility())
                    {
                        DialogNotification notification = new DialogNotification(getI18nResourceString(R.string.alert_message_searching_mis_remote_access_failed), MisDialogType.ERROR, 0);
                    }
                    _handler.sendMessage(m);
                }
            }

        }.start();
    }

    /**
     * Clears the schedule list and details pages on the calling thread. On a worker thread it
     * copies the record's date and stations into the flight-time page's search fields, then
     * queries the timetable and fills the schedule list page before switching to it.
     */
    private void showTimetablePage(final ValueObject aData)
    {
        final PageFlightTimeScheduleList page = (PageFlightTimeScheduleList)MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_FLIGHT_TIME_SCHEDULE_LIST);
        page.clear();
        final PageFlightTimeScheduleDetails pageDetails = (PageFlightTimeScheduleDetails)MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_FLIGHT_TIME_SCHEDULE_DETAILS);
        pageDetails.clear();

        _loading.setVisibility(View.VISIBLE);
        new Thread()
        {
            public void run()
            {
                super.run();
                Message m = new Message();
                m.what = CANCEL_FAILED;
                ErrorPack errorPack = new ErrorPack();
                Buffer aBuffer = new Buffer();

                Vector<TimetableCount> vector = new Vector<TimetableCount>();

                String searchDate = aData.getString("flight_date");

                String language = Util.getCILanguageCode();

                final PageFlightTime pageFlightTime = (PageFlightTime)MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_FLIGHT_TIME);
                // flight_date must be exactly three slash-separated integers, year/month/day;
                // anything else makes parseInt or the index throw, and the thread ends without
                // posting a message.
                String[] date = searchDate.split("/");
                pageFlightTime.setSearchYear(Integer.parseInt(date[0]));
                pageFlightTime.setSearchMonth(Integer.parseInt(date[1]));
                pageFlightTime.setSearchDay(Integer.parseInt(date[2]));

                FlightAirport aAirport = new FlightAirport();
                aAirport.setCode(aData.getString("departure_station"));
                pageFlightTime.setSearchDepartureAirportCode(aAirport);
                FlightAirport aAirport2 = new FlightAirport();
                aAirport2.setCode(aData.getString("arrival_station"));
                pageFlightTime.setSearchArrivalAirportCode(aAirport2);

                boolean success = FlightScheduleServer.instance().queryTimetable(language, aData.getString("departure_station"),
                                                                                 aData.getString("arrival_station"), searchDate, aBuffer, errorPack);
                if (success == true)
                {
                    try
                    {
                        // Same reply layout as the flight-status query, but without the per-item
                        // notification: an error string, then a count, then TimetableCount items.
                        String message = aBuffer.readUniString();

                        // failed
                        if (!message.equals("") && View.GONE != _loading.getVisibility())
                        {
                            _handler.sendMessage(m);
                            DialogNotification notification = new DialogNotification(message, MisDialogType.ERROR, 0);
                            return;
                        }
                        else
                        {
                            int size = aBuffer.readInteger();
                            for (int i = 0; i < size; i++)
                            {
                                TimetableCount aTimetableCount = new TimetableCount();
                                aTimetableCount.importFromBinary(aBuffer);

                                vector.add(aTimetableCount);
                            }
                        }
                    }
                    catch (Throwable t)
                    {
                        t.printStackTrace();
                        // Drops any items already read so a failed parse opens no page.
                        vector.clear();
                        if (View.GONE != _loading.getVisibility())
                        {
                            DialogNotification notification = new DialogNotification(getI18nResourceString(R.string.alert_message_searching_mis_remote_access_failed), MisDialogType.ERROR, 0);
                        }
                    }
                    if (vector.size() != 0 && View.GONE != _loading.getVisibility())
                    {
                        PageFlightTimeScheduleList page = (PageFlightTimeScheduleList)MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_FLIGHT_TIME_SCHEDULE_LIST);
                        page.setTimetableCounts(vector);
                        String flight_date = aData.getString("flight_date");
                        // The schedule list gets month/day (characters 5–9) and the year (0–3) as
                        // strings, plus both stations; setReturnSearch(true) is set on that page
                        // as well.
                        page.setSearchDate(flight_date.substring(5, 10));
                        page.setSearchYear(flight_date.substring(0, 4));
                        page.setSearchDepartureStation(aData.getString("departure_station"));
                        page.setSearchArrivalStation(aData.getString("arrival_station"));
                        page.setReturnSearch(true);
                        MisPageContainer.instance().switchToPage(page, true);
                    }
                    else
                    {
                        Logger.instance().logWarning(PageFlightTime.class, " vecor size is zero");
                    }
                    _handler.sendMessage(m);
                }
                else
                {
                    if (View.GONE != _loading.getVisibility())
                    {
                        DialogNotification notification = new DialogNotification(getI18nResourceString(R.string.alert_message_searching_mis_remote_access_failed), MisDialogType.ERROR, 0);
                    }
                    _handler.sendMessage(m);
                }
            }

        }.start();
    }

    /**
     * Removes one subscription on a worker thread, choosing the server category from the current
     * tab. A non-null result counts as success, and the handler then rebuilds the list and
     * confirms.
     */
    private void cancelSubscribe(final String aID)
    {
        _loading.setVisibility(View.VISIBLE);
        // Set before the thread starts so the overlay says deleting rather than the searching text
        // left from before.
        _watting_message.setText(getI18nResourceString(R.string.deleting));
        new Thread()
        {
            public void run()
            {
                super.run();
                Message message = new Message();
                message.what = CANCEL_FAILED;
                ErrorPack errorPack = new ErrorPack();
                Buffer aBuffer = new Buffer();
                Vector vector = null;

                if (_now_selected == SELECTED.FLIGHT_STATUS)
                    vector = FlightScheduleServer.instance().cancel(FlightScheduleServer.CATEGORY_FLIGHT_STATUS, aID);
                else
                    vector = FlightScheduleServer.instance().cancel(FlightScheduleServer.CATEGORY_TIMETABLE, aID);

                if (vector != null)
                {
                    message.what = CANCEL_SUCCESS;
                    _handler.sendMessage(message);
                }
                else
                {
                    message.what = CANCEL_FAILED;
                    _handler.sendMessage(message);
                }
            }

        }.start();
    }

    /**
     * Starts a background lookup by card number and returns at once with the vector that the
     * thread fills later; results reach the UI only through _handler and _my_flight.
     */
    private Vector queryByCardNumber(final String aCardID, final String aPassword)
    {
        final Vector<MyFlightCount> vector = new Vector<MyFlightCount>();
        _loading.setVisibility(View.VISIBLE);
        new Thread()
        {
            public void run()
            {
                super.run();
                Message message = new Message();
                message.what = CANCEL_FAILED;
                _my_flight = new MyFlight();
                ErrorPack errorPack = new ErrorPack();
                Buffer aBuffer = new Buffer();

                // The reply starts with a status integer and an error string, then a MyTktInfo, a
                // count and that many MyFlightCount items.
                boolean success = MyFlightServer.instance().queryByCardNumber(Util.getCILanguageCode(), aCardID, aPassword, aBuffer, errorPack);
                if (success == true)
                {
                    try
                    {
                        int status = aBuffer.readInteger();
                        String data = aBuffer.readUniString();

                        // failed
                        if (!data.equals("") && View.GONE != _loading.getVisibility())
                        {
                            _handler.sendMessage(message);
                            DialogNotification notification = new DialogNotification(data, MisDialogType.ERROR, 0);
                            return;
                        }
                        else
                        {
                            MyTktInfo myTktInfo = new MyTktInfo();
                            myTktInfo.importFromBinary(aBuffer);
                            _my_flight.myTktInfo = myTktInfo;
                            int size = aBuffer.readInteger();

                            for (int i = 0; i < size; i++)
                            {
                                MyFlightCount myFlightCount = new MyFlightCount();
                                myFlightCount.importFromBinary(aBuffer);
                                vector.add(myFlightCount);
                                DebugLogger.println(myFlightCount.toString());
                            }

                            _my_flight.vector = vector;

                            // Only the card number is kept for pre-filling; the password is not
                            // written by saveLoginData.
                            MyFlightData._card_no = aCardID;
                            MyFlightData.saveLoginData();
                        }
                    }
                    catch (Throwable t)
                    {
                        t.printStackTrace();
                        _handler.sendMessage(message);
                        return;
                    }
                    // If the user cancelled, the code stays CANCEL_FAILED and the handler only
                    // hides the overlay.
                    if (View.GONE != _loading.getVisibility())
                    {
                        message.what = SHOW_PNR_LIST;
                    }
                    else
                    {
                        Logger.instance().logWarning(PageFlightDynamicsStartAndEndPint.class, " vecor size is zero");
                    }
                    _handler.sendMessage(message);
                }
                else
                {
                    _handler.sendMessage(message);
                }
            }

        }.start();

        return vector;
    }

    /**
     * Looks up one booking by PNR and passenger name and ends with SHOW_DETAIL. Besides the PNR
     * form, each item built by getRadioButtion calls it with the chosen booking's PNR and split
     * name.
     */
    private Vector queryByPnr(final String aPnrID, final String aLastName, final String aFirstName)
    {
        final Vector<MyFlightCount> vector = new Vector<MyFlightCount>();
        _loading.setVisibility(View.VISIBLE);

        new Thread()
        {
            public void run()
            {
                super.run();
                Message message = new Message();
                message.what = CANCEL_FAILED;
                ErrorPack errorPack = new ErrorPack();
                Buffer aBuffer = new Buffer();

                _my_flight = new MyFlight();
                boolean success = MyFlightServer.instance().queryByPnr(Util.getCILanguageCode(), aPnrID, aLastName, aFirstName, aBuffer, errorPack);
                if (success == true)
                {
                    try
                    {
                        int status = aBuffer.readInteger();
                        String data = aBuffer.readUniString();
                        // failed
                        if (!data.equals("") && View.GONE != _loading.getVisibility())
                        {
                            _handler.sendMessage(message);
                            DialogNotification notification = new DialogNotification(data, MisDialogType.ERROR, 0);
                            return;
                        }
                        else
                        {
                            MyTktInfo myTktInfo = new MyTktInfo();
                            myTktInfo.importFromBinary(aBuffer);
                            _my_flight.myTktInfo = myTktInfo;
                            int size = aBuffer.readInteger();
                            for (int i = 0; i < size; i++)
                            {
                                MyFlightCount myFlightCount = new MyFlightCount();
                                myFlightCount.importFromBinary(aBuffer);
                                vector.add(myFlightCount);
                            }

                            // Stored before saving, so the PNR form is pre-filled with these
                            // values next time.
                            MyFlightData._first_name = aFirstName;
                            MyFlightData._last_name = aLastName;
                            MyFlightData._pnr_id = aPnrID;
                            MyFlightData.saveLoginData();

                            _my_flight.vector = vector;
                        }
                    }
                    catch (Throwable t)
                    {
                        t.printStackTrace();
                        _handler.sendMessage(message);
                        return;
                    }
                    if (View.GONE != _loading.getVisibility())
                    {
                        message.what = SHOW_DETAIL;
                    }
                    else
                    {
                        Logger.instance().logWarning(PageFlightDynamicsStartAndEndPint.class, " vecor size is zero");
                    }
                    _handler.sendMessage(message);
                }
                else
                {
                    // A failed request shows the generic remote-access error only when the user
                    // has not cancelled.
                    if (View.GONE != _loading.getVisibility())
                    {
                        DialogNotification notification = new DialogNotification(getI18nResourceString(R.string.alert_message_searching_mis_remote_access_failed), MisDialogType.ERROR, 0);
                    }
                    _handler.sendMessage(message);
                }
            }

        }.start();

        return vector;
    }

    /**
     * Same flow as queryByPnr, keyed by ticket number; on success it saves the ticket number and
     * names for pre-filling the form.
     */
    private Vector queryByTicketNumber(final String aTicketNumber, final String aLastName, final String aFirstName)
    {
        final Vector<MyFlightCount> vector = new Vector<MyFlightCount>();
        _loading.setVisibility(View.VISIBLE);

        new Thread()
        {
            public void run()
            {
                super.run();
                Message message = new Message();
                message.what = CANCEL_FAILED;
                ErrorPack errorPack = new ErrorPack();
                Buffer aBuffer = new Buffer();

                _my_flight = new MyFlight();
                boolean success = MyFlightServer.instance().queryByTicketNumber(Util.getCILanguageCode(), aTicketNumber, aLastName, aFirstName, aBuffer, errorPack);

                if (success == true)
                {
                    try
                    {
                        int status = aBuffer.readInteger();
                        String data = aBuffer.readUniString();

                        // failed
                        if (!data.equals("") && View.GONE != _loading.getVisibility())
                        {
                            _handler.sendMessage(message);
                            DialogNotification notification = new DialogNotification(data, MisDialogType.ERROR, 0);
                            return;
                        }
                        else
                        {
                            MyTktInfo myTktInfo = new MyTktInfo();
                            myTktInfo.importFromBinary(aBuffer);
                            _my_flight.myTktInfo = myTktInfo;
                            int size = aBuffer.readInteger();
                            for (int i = 0; i < size; i++)
                            {
                                MyFlightCount myFlightCount = new MyFlightCount();
                                myFlightCount.importFromBinary(aBuffer);
                                vector.add(myFlightCount);
                                DebugLogger.println(myFlightCount.toString());
                            }

                            _my_flight.vector = vector;

                            MyFlightData._first_name = aFirstName;
                            MyFlightData._last_name = aLastName;
                            MyFlightData._ticket_number = aTicketNumber;
                            MyFlightData.saveLoginData();
                        }
                    }
                    catch (Throwable t)
                    {
                        t.printStackTrace();
                        _handler.sendMessage(message);
                        return;
                    }
                    if (View.GONE != _loading.getVisibility())
                    {
                        message.what = SHOW_DETAIL;
                    }
                    else
                    {
                        Logger.instance().logWarning(PageFlightDynamicsStartAndEndPint.class, " vecor size is zero");
                    }
                    _handler.sendMessage(message);
                }
                else
                {
                    if (View.GONE != _loading.getVisibility())
                    {
                        DialogNotification notification = new DialogNotification(getI18nResourceString(R.string.alert_message_searching_mis_remote_access_failed), MisDialogType.ERROR, 0);
                    }
                    _handler.sendMessage(message);
                }
            }

        }.start();

        return vector;
    }

    /**
     * Opens one of the three search forms in the body, sets the matching query state and fills the
     * form from MyFlightData.
     */
    class ListenerMyFlightPortal implements View.OnClickListener
    {

        @Override
        public void onClick(View aView)
        {
            if (aView == _search_by_dynasty_card_number)
            {
                _now_selected = SELECTED.QUERY_BY_CARD_NUMBER;
                View view = getActivity().getLayoutInflater().inflate(R.layout.app_my_travel_search_by_dynasty_card_number, null);
                _card_no = (EditText)view.findViewById(R.id.card_no);
                _password = (EditText)view.findViewById(R.id.password);
                _card_no.setText(MyFlightData._card_no);
                _button.setVisibility(View.VISIBLE);
                // This label is replaced at the end of onClick: adjustUIView sees the new query
                // state and sets "search".
                _button.setText(  getI18nResourceString(R.string.edit));
                _body.removeAllViews();
                _body.addView(view);
            }
            else if (aView == _search_by_booking)
            {
                _now_selected = SELECTED.QUERY_BY_PNR;
                View view = getActivity().getLayoutInflater().inflate(R.layout.app_my_travel_search_by_pnr, null);
                _pnr_id = (EditText)view.findViewById(R.id.pnr_id);
                _last_name = (EditText)view.findViewById(R.id.last_name);
                _first_name = (EditText)view.findViewById(R.id.first_name);
                _pnr_id.setText(MyFlightData._pnr_id);
                _last_name.setText(MyFlightData._last_name);
                _first_name.setText(MyFlightData._first_name);
                _button.setVisibility(View.VISIBLE);
                _button.setText(  getI18nResourceString(R.string.edit));
                _body.removeAllViews();
                _body.addView(view);
            }
            else
            {
                _now_selected = SELECTED.QUERY_BY_TICKET_NUMBER;
                View view = getActivity().getLayoutInflater().inflate(R.layout.app_my_travel_search_by_ticket_number, null);
                _ticket_number = (EditText)view.findViewById(R.id.ticket_number);
                _last_name = (EditText)view.findViewById(R.id.last_name);
                _first_name = (EditText)view.findViewById(R.id.first_name);
                _ticket_number.setText(MyFlightData._ticket_number);
                _last_name.setText(MyFlightData._last_name);
                _first_name.setText(MyFlightData._first_name);
                _button.setVisibility(View.VISIBLE);
                _button.setText(  getI18nResourceString(R.string.edit));
                _body.removeAllViews();
                _body.addView(view);
            }
            // Runs after the state change so the button is labelled "search".
            adjustUIView();
        }
    }

    /**
     * Lists each booking from a card-number lookup as a tappable item followed by a separator.
     * Item view ids are the vector indexes that the item click uses to fetch that booking.
     */
    private void showPnrList(MyFlight aData)
    {
        MyTktInfo myInfo = aData.myTktInfo;
        Vector<MyFlightCount> aVector = aData.vector;

        // With no bookings the body is left as it was, showing the card form, and only a log line
        // is written.
        if (aVector.size() == 0)
        {
            this.logOut("[showPnrList] aVector size is zero.");
            return;
        }

        ViewGroup view = (ViewGroup)getActivity().getLayoutInflater().inflate(R.layout.app_my_travel_booking_record_pnr_list, null);
        ViewGroup layout = (ViewGroup)view.findViewById(R.id.radio_group);

        _body.removeAllViews();
        _body.addView(view);
        for (int i = 0; i < aVector.size(); i++)
        {
            MyFlightCount myData = aVector.get(i);

            View item = getRadioButtion(i, myData.getMyPnr(), myData.getMyFlightNo(), myData.getMyItinerary(), myData.getMyFltdt());
            item.setTag(String.valueOf(i));
            layout.addView(item);

            ImageView image = getSepratorImage();
            layout.addView(image);
        }
    }

    /**
     * Separator image with 15dp margins at the sides and 7dp below, converted to pixels for the
     * device density.
     */
    private ImageView getSepratorImage()
    {
        ImageView image = new ImageView(getActivity());
        RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(Util.convertDipToPixel(getActivity(), 15), 0, Util.convertDipToPixel(getActivity(), 15), Util.convertDipToPixel(getActivity(), 7));
        image.setLayoutParams(lp);
        image.setImageResource(R.drawable.l_r04);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);

        return image;
    }

    /**
     * Smaller monospace line for the booking date, placed under the PNR line.
     */
    private TextView getDateTextView(String aDate)
    {
        TextView tv = new TextView(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(lp);
        tv.setText(aDate);
        tv.setTextColor(0xFF373737);
        tv.setTextSize(12.0f);
        tv.setTypeface(Typeface.MONOSPACE);
        return tv;
    }

    /**
     * Builds one booking item: PNR, flight number and segment on one monospace line, and the date
     * below. Clicking it looks up that booking by PNR, which leads to SHOW_DETAIL.
     */
    private LinearLayout getRadioButtion(final int aId, final String aPnrId, String aFlightNumber, String aSegment, String aDate)
    {
        LinearLayout.LayoutParams wrap = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams big = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        big.setMargins(Util.convertDipToPixel(getActivity(), 20), 0, 0, 0);

        LinearLayout layout = new LinearLayout(getActivity());
        // The padding is raw pixels, while the 20 left margin above is converted from dp.
        layout.setPadding(10, 0, 10, 0);
        layout.setLayoutParams(big);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setId(aId);

        LinearLayout textLayout = new LinearLayout(getActivity());
        textLayout.setLayoutParams(wrap);
        textLayout.setOrientation(LinearLayout.HORIZONTAL);

        layout.addView(textLayout);

        TextView view = new TextView(getActivity());
        view.setLayoutParams(wrap);
        // Three spaces between fields, and the monospace typeface lines up the columns across
        // items.
        view.setText(aPnrId + "   " + aFlightNumber + "   " + aSegment);
        view.setTextColor(0xFF000000);
        view.setTextSize(18.0f);
        view.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
        view.setTag(aPnrId);
        textLayout.addView(view);

        TextView tv = getDateTextView(aDate);
        layout.setClickable(true);
        layout.addView(tv);
        layout.setBackgroundResource(R.drawable.background_my_travel_my_flight_pnr_list_item);
        layout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View aView)
            {
                MyFlightCount data = _my_flight.vector.get(aId);
                // The name is split on "/" into last name then first name; for example "DOE/JANE"
                // gives last "DOE" and first "JANE". A name without "/" makes name[1] throw.
                String [] name = data.getMyName().split("/");
                queryByPnr(data.getMyPnr(), name[0], name[1]);
            }
        });

        return layout;
    }

    /**
     * Renders the booking: a header with name, ticket number and PNR taken from the first segment,
     * then one row per segment with flight, seat, cabin, ticket status and both ends of the trip.
     * The finished view is kept in _save_view so showMyFlight can show it again.
     */
    private void showDetail(MyFlight aData)
    {
        MyTktInfo myInfo = aData.myTktInfo;
        Vector<MyFlightCount> aVector = aData.vector;

        // Hidden before the empty check, so the action button stays hidden even when no segments
        // came back.
        _button.setVisibility(View.GONE);
        if (aVector.size() == 0)
        {
            this.logOut("[showDetail] aVector size is zero.");
            return;
        }

        ViewGroup view = (ViewGroup)getActivity().getLayoutInflater().inflate(R.layout.app_my_travel_booking_record_detail, null);

        TextView myName = (TextView)view.findViewById(R.id.my_name);
        TextView myTktNo = (TextView)view.findViewById(R.id.my_tkt_no);
        TextView myPnr = (TextView)view.findViewById(R.id.my_pnr);

        MyFlightCount myFlightCount = aVector.get(0);
        myName.setText(":" + myFlightCount.getMyName());
        myTktNo.setText(":" + myFlightCount.getMyTktNo());
        myPnr.setText(":" + myFlightCount.getMyPnr());

        ViewGroup list = (ViewGroup)view.findViewById(R.id.list);
        _body.removeAllViews();
        _body.addView(view);

        for (int i = 0; i < aVector.size(); i++)
        {
            final MyFlightCount data = aVector.get(i);
            View item = getActivity().getLayoutInflater().inflate(R.layout.app_my_travel_booking_record_detail_element, null);
            ImageButton info = (ImageButton)item.findViewById(R.id.info_button);
            info.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View aView)
                {
                    // Shows the segment's station information in a dialog of type ERROR.
                    DialogNotification notification = new DialogNotification(data.getMyStationInfo(), MisDialogType.ERROR, 0);
                }
            });

            info.setVisibility(View.VISIBLE);

            TextView flight_name_number = (TextView)item.findViewById(R.id.my_flight_no);
            TextView seat = (TextView)item.findViewById(R.id.my_seat);
            TextView cabin = (TextView)item.findViewById(R.id.my_cabin);
            TextView ticket_use = (TextView)item.findViewById(R.id.my_tkt_staus);

            flight_name_number.setText(data.getMyFlightNo());
            seat.setText(":" + data.getMySeat());
            cabin.setText(data.getMyCabin());
            ticket_use.setText(":" + data.getMyTktCondition());

            View view1 = item.findViewById(R.id.view1);
            TextView location_name = (TextView)view1.findViewById(R.id.name);
            TextView time = (TextView)view1.findViewById(com.zalteno.lib.R.id.time);
            TextView year = (TextView)view1.findViewById(R.id.year);
            // The itinerary holds two three-letter codes back to back; for example "AAABBB" gives
            // "AAA" for departure and "BBB" for arrival.
            location_name.setText(data.getMyItinerary().substring(0, 3));

            // The date and time are separated by one space; a value without a space makes
            // datetime[1] throw.
            String[] datetime = data.getMyFltdt().split(" ");
            year.setText(datetime[0]);
            time.setText(datetime[1]);

            View view2 = item.findViewById(R.id.view2);
            location_name = (TextView)view2.findViewById(R.id.name);
            time = (TextView)view2.findViewById(com.zalteno.lib.R.id.time);
            year = (TextView)view2.findViewById(R.id.year);
            location_name.setText(data.getMyItinerary().substring(3, 6));

            datetime = data.getMyArrdt().split(" ");
            year.setText(datetime[0]);
            time.setText(datetime[1]);
            list.addView(item);
        }

        // Kept so returning to the lookup tab shows this detail instead of the search portal.
        _save_view = view;
    }

    /**
     * Press feedback for the three portal entries. It swaps icon, title colour and arrow on down
     * or move and restores them on any other action, and returns false so ListenerMyFlightPortal
     * still gets the click.
     */
    class TouchListener implements View.OnTouchListener
    {
        @Override
        public boolean onTouch(View aView, MotionEvent aEvent)
        {
            ViewGroup layout = (ViewGroup)aView;

            TextView title = (TextView)layout.findViewById(com.zalteno.lib.R.id.title);
            ImageView icon = (ImageView)layout.findViewById(com.zalteno.lib.R.id.icon);
            ImageView arrow = (ImageView)layout.findViewById(R.id.arrow);

            switch (aEvent.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    if (aView == _search_by_dynasty_card_number)
                        icon.setImageResource(R.drawable.myflight3_vip_w);
                    else if (aView == _search_by_booking)
                        icon.setImageResource(R.drawable.myflight3_number_w);
                    else
                        icon.setImageResource(R.drawable.myflight3_ticket_w);

                    title.setTextColor(Color.WHITE);
                    arrow.setImageResource(R.drawable.arrow_1);
                    break;
                default:

                    if (aView == _search_by_dynasty_card_number)
                        icon.setImageResource(R.drawable.myflight3_vip);
                    else if (aView == _search_by_booking)
                        icon.setImageResource(R.drawable.myflight3_number);
                    else
                        icon.setImageResource(R.drawable.myflight3_ticket);

                    title.setTextColor(Color.BLACK);
                    arrow.setImageResource(R.drawable.arrow_2);
            }

            return false;
        }
    }

    /**
     * Adds the page type to every log line so entries from different pages can be told apart.
     */
    private void logOut(String aLog)
    {
        Logger.instance().logOut("Page ID:" + this.getPageType() + " " + aLog);
    }

    /**
     * Static values from the last successful lookup, shared by all page instances and kept in one
     * file as five lines in this order: card number, PNR, last name, first name, ticket number.
     */
    private static class MyFlightData
    {
        public static String _card_no = "";
        public static String _pnr_id = "";
        public static String _last_name = "";
        public static String _first_name = "";
        public static String _ticket_number = "";

        /**
         * Reads the five lines back in the saved order. A shorter file makes readLine return null
         * and trim throw; that error is swallowed, so the fields read so far keep their new values
         * and the rest keep their old ones.
         */
        public static void loadLoginData()
        {
            try
            {
                File data = new File(SystemConfig.getMobileCheckInLogInDataPath());
                if (data.exists())
                {
                    FileReader fr = new FileReader(data);
                    BufferedReader br = new BufferedReader(fr);

                    _card_no = br.readLine().trim();
                    _pnr_id = br.readLine().trim();
                    _last_name = br.readLine().trim();
                    _first_name = br.readLine().trim();
                    _ticket_number = br.readLine().trim();

                    br.close();
                    fr.close();
                }
            }
            catch (Throwable e)
            {
            }
        }

        /**
         * Creates the file if missing and overwrites it with all five fields every time. A PNR
         * save therefore also rewrites the card number held in memory. Blank values become empty
         * lines, which load back as "". Any I/O error is silently ignored.
         */
        public static void saveLoginData()
        {
            try
            {
                File data = new File(SystemConfig.getMobileCheckInLogInDataPath());

                if (!data.exists())
                {
                    if (!data.createNewFile())
                    {
                        throw new IOException("Failed to create my flight data.");
                    }
                }

                FileWriter fw = new FileWriter(data);
                String content = _card_no + "\n" + _pnr_id + "\n" + _last_name + "\n" + _first_name + "\n" + _ticket_number + "\n";
                fw.write(content);
                fw.flush();
                fw.close();
            }
            catch (Throwable e)
            {
            }
        }
    }

    /**
     * Tab switch: resets all three tab text colours, highlights the chosen one, sets the state and
     * renders its body. It then relabels the action button and forces edit mode off.
     */
    class ListenerTopButton implements View.OnClickListener
    {
        @Override
        public void onClick(View aView)
        {

            _button_flight_status.setTextColor(Color.BLACK);
            _button_timetable.setTextColor(Color.BLACK);
            _button_my_flight.setTextColor(Color.BLACK);

            if (aView == _button_flight_status)
            {
                _now_selected = SELECTED.FLIGHT_STATUS;
                _button_flight_status.setTextColor(Color.WHITE);
                showFlightStatusList();
            }
            else if (aView == _button_timetable)
            {
                _now_selected = SELECTED.TIMETABLE;
                _button_timetable.setTextColor(Color.WHITE);
                showTimetableList();
            }
            else
            {
                _now_selected = SELECTED.MY_FLIGHT;
                _button_my_flight.setTextColor(Color.WHITE);
                showMyFlight();
            }

            adjustUIView();

            // Setting the flag to true lets controlEdit flip it to false and hide all delete
            // buttons.
            _status_editable = true;
            controlEdit();
        }
    }

    /**
     * Forgets the saved booking detail and leaves edit mode; called before leaving for another
     * page and by onPageBack.
     */
    public  void clear()
    {
        _save_view = null;
        _status_editable = false;
    }



    /**
     * Records of the list tab rendered last, rebuilt by showFlightStatusList and
     * showTimetableList; null when the table returned null. controlEdit reads it to decide whether
     * there is anything to edit.
     */
    public List<ValueObject> _list_data = new ArrayList<ValueObject>();
    /**
     * Set in onPageOpened and handed to the flight-dynamics detail page through setFrom.
     */
    private MisAndroidPage  _this = null;

}
