/*
 * Shows the details of one searched flight result, which may have several legs. The header shows
 * the first leg's departure station, the last leg's arrival station and the search date. Each leg
 * gets its own row with scheduled, estimated and actual times, the stations and the status. A
 * subscription notification panel, an unread badge and an "add my flight" button follow. Callers
 * hand in data through the setters before onPageOpened, which reads _data. Reload and subscribe
 * run on worker threads that post a message code to _handler, which hides the loading overlay and,
 * for NORMAL, redraws the page by calling onPageOpened again.
 */
package com.zalteno.airlines.ui;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.zalteno.airlines.model.AirportTable;
import com.zalteno.airlines.service.FlightScheduleServer;
import com.zalteno.airlines.ui.component.DialogHelper;
import com.zalteno.airlines.util.NetworkUtil;
import com.zalteno.airlines.util.Util;
import com.zalteno.cone.DialogNotification;
import com.zalteno.cone.DialogYesOrNo;
import com.zalteno.cone.MisAndroidPage;
import com.zalteno.cone.MisDialogType;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.lib.app.AppConfig;
import com.zalteno.lib.model.ValueObject;
import com.zalteno.tna.apps.R;

import java.util.Vector;

public class PageFlightDynamicsStartAndEndPointDetailed extends MisAndroidPage implements View.OnClickListener {

    /**
     * Message codes that the worker threads in onClick and doSubscribe put in msg.what for
     * _handler. NORMAL is -1 so it cannot clash with the three result codes 0 to 2.
     */
    private final static int REMOTE_ACCESS_FAILED = 0;
    private final static int SUBSCRIBE_SUSSED = 1;
    private final static int SUBSCRIBE_FALIED = 2;
    private final static int NORMAL = -1;

    // For the current flight status id
    private static final int FLIGHT_STATUS_CANCELLED = 1;
    private static final int FLIGHT_STATUS_ARRIVED = 2;
    private static final int FLIGHT_STATUS_DEPARTED = 3;

    /**
     * The page that opened this one, set through setFrom. Its runtime type decides where the
     * header date, the reload query arguments and the subscription date come from, and which
     * search page clearBottomPage resets.
     */
    private MisAndroidPage _page = null;
    /**
     * Set to true by onInitPage and changed by setShowAddMyFlight. adjustUIView hides the add
     * button only when this is true and the flight is already subscribed. When it is false, the
     * button always shows.
     */
    private boolean _show_add_my_flight = false;
    /**
     * Full-screen loading overlay. Besides showing progress, its visibility serves as a cancel
     * flag: the reload thread skips its dialogs and its data swap once the overlay is GONE.
     */
    private RelativeLayout _loading = null;
    /**
     * Each message is handled on the thread that created the page, so the worker threads below
     * touch views only through it. Every message hides the loading overlay first. NORMAL (-1)
     * then rebuilds the rows from _data while this page is still the one shown.
     */
    private Handler _handler = new Handler() {
        public void handleMessage(Message msg) {
            _loading.setVisibility(View.GONE);
            switch (msg.what) {
                case REMOTE_ACCESS_FAILED:
                    new DialogNotification(getI18nResourceString(R.string.alert_message_searching_mis_remote_access_failed), MisDialogType.ERROR, 0);
                    break;
                case SUBSCRIBE_SUSSED:
                    DialogHelper.DialogNotification(getI18nResourceString(R.string.add_myflight_subscribe_sussed), getI18nResourceString(R.string.command_ok));
                    _add_travel_management_l.setVisibility(View.GONE);
                    break;
                case SUBSCRIBE_FALIED:
                    new DialogNotification(getI18nResourceString(R.string.add_myflight_subscribe_failed), MisDialogType.ERROR, 0);
                    break;
                case NORMAL:
                    if (MisPageContainer.instance().isCurrentPage(PageFlightDynamicsStartAndEndPointDetailed.this)) {
                        onPageOpened();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Index the reload thread uses to pick from the result vector when it replaces _data.
     */
    private int _flightscount_index = 0;

    /**
     * Must hold at least one flight before onPageOpened runs. Index 0 gives the origin and
     * first-leg details, and the last index gives the destination. With a single leg, both come
     * from the same flight.
     */
    private FlightsCount _data = null;

    private TextView _departure_name = null;
    private TextView _arrive_name = null;

    private Button _command_reload = null;
    private LinearLayout _list = null;
    private LinearLayout _add_travel_management_l = null;
    private ImageButton _more = null;
    private ImageButton _timetable = null;
    private ImageButton _flight_status = null;
    private ImageButton _my_travel = null;
    private ImageButton _mobile_check_in = null;

    private TextView _watting_message = null;
    private Button _loading_cancel = null;
    /**
     * Search fields used by a reload only when _page is neither of the two search pages. Airline
     * code, flight number, both stations and DepStdDate are sent as the query.
     */
    private Flight _search_condition = null;

    public PageFlightDynamicsStartAndEndPointDetailed(int aViewId, int aPageType) {
        super(aViewId, aPageType);
    }

    @Override
    public void onInitPage() {
        // Runs when the page is initialized and resets the flag, so the add-button rule starts in
        // its default state.
        _show_add_my_flight = true;
    }

    @Override
    public void onRestorePage() {

    }

    /**
     * Rebuilds the whole screen from _data each time it runs, including when the handler reruns it
     * after a reload. The outer catch of Throwable means a missing view or an empty _data stops
     * the build part way, prints the trace, and leaves whatever was already set.
     */
    @Override
    public void onPageOpened() {
        try {

            // Views are looked up again on every call rather than cached once, so each rebuild
            // works on the views currently in the activity. The overlay is hidden at the start.
            _loading = (RelativeLayout) getActivity().findViewById(R.id.loading);
            _loading.setVisibility(View.GONE);
            _watting_message = (TextView) getActivity().findViewById(R.id.watting_message);
            _loading_cancel = (Button) getActivity().findViewById(R.id.loading_cancel);
            _loading_cancel.setOnClickListener(this);

            _list = (LinearLayout) getActivity().findViewById(R.id.filght_dynamics_start_and_end_point_detailed_list_sd);
            _command_reload = (Button) getActivity().findViewById(R.id.comfirm);
            _command_reload.setText(getI18nResourceString(R.string.command_reload));
            _command_reload.setOnClickListener(this);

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

            // The header uses leg 0 for departure. The flight variable is then reassigned to the
            // last leg for arrival, and that last leg also feeds the fallback date below.
            Flight flight = _data.getFlight(0);
            _departure_name = (TextView) getActivity().findViewById(R.id.flight_departure);
            _arrive_name = (TextView) getActivity().findViewById(R.id.flight_arrive);
            _departure_name.setText(AirportTable.formatStringFromAirportCode(flight.getDepStn()));
            flight = _data.getFlight(_data.getFlightsSize() - 1);
            _arrive_name.setText(AirportTable.formatStringFromAirportCode(flight.getArrStn()));
            TextView year = (TextView) getActivity().findViewById(R.id.year_text);
            TextView date = (TextView) getActivity().findViewById(R.id.day_text);

            // The date comes from the originating search page's year, month and day fields when
            // there is one. Otherwise the last leg's DepStdDate is split on "/" and read as
            // year/month/day, so a value "YYYY/MM/DD" shows YYYY as the year and MM/DD as the
            // date. A value with fewer than three parts throws and ends the build.
            if (_page instanceof PageFlightDynamicsStartAndEndPint) {
                PageFlightDynamicsStartAndEndPint page = (PageFlightDynamicsStartAndEndPint) _page;
                year.setText(page.getSearchYear());
                date.setText(page.getSearchMonth() + "/" + page.getSearchDay());
            } else if (_page instanceof PageFlightDynamicsFilghtNumber) {
                PageFlightDynamicsFilghtNumber page = (PageFlightDynamicsFilghtNumber) _page;
                year.setText(page.getSearchYear());
                date.setText(page.getSearchMonth() + "/" + page.getSearchDay());
            } else {

                String[] depStdDate = flight.getDepStdDate().split("/");
                year.setText(depStdDate[0]);
                date.setText(depStdDate[1] + "/" + depStdDate[2]);
            }

            // Old rows are removed first so that a rerun after a reload does not append a second
            // copy of every leg.
            _list.setVisibility(View.VISIBLE);
            _list.removeAllViews();

            // Each leg is built inside its own try block, so a leg whose getters throw is skipped
            // and the remaining legs are still added.
            for (int i = 0; i < _data.getFlightsSize(); i++) {

                try {
                    flight = _data.getFlight(i);
                    // Inflated without a parent; the row is attached to _list only at the end of
                    // the loop, after every field is filled.
                    View airport_view = getActivity().getLayoutInflater().inflate(R.layout.app_departure_detail_item, null);
                    // set flight number
                    TextView flight_name = (TextView) airport_view.findViewById(R.id.flight_name_text_item);
                    TextView flight_number = (TextView) airport_view.findViewById(R.id.flight_number_text_item);

                    flight_name.setText(flight.getAirlineCode());
                    // The leading space separates the flight number from the airline code shown in
                    // the neighbouring text view.
                    flight_number.setText(" " + flight.getFltNo());

                    // set departure time and terminal
                    View v1 = airport_view.findViewById(R.id.time_view_1);
                    TextView table_depart_name = (TextView) v1.findViewById(R.id.time_element_departure_name);
                    TextView table_departure_time = (TextView) v1.findViewById(R.id.time_element_departure_time);
                    TextView table_departure_data = (TextView) v1.findViewById(R.id.time_element_departure_date);

                    View v4 = airport_view.findViewById(R.id.time_view_4);
                    TextView table_arrive_name = (TextView) v4.findViewById(R.id.time_element_departure_name);
                    TextView table_arrive_time = (TextView) v4.findViewById(R.id.time_element_departure_time);
                    TextView table_arrive_data = (TextView) v4.findViewById(R.id.time_element_departure_date);

                    table_depart_name.setText(getI18nResourceString(R.string.departure_detail_item_dep_std));
                    table_arrive_name.setText(getI18nResourceString(R.string.departure_detail_item_arr_sta));

                    // A value that is blank after trim is not written, so the layout's default
                    // text stays. A null getter result throws here and drops this leg's row
                    // through the catch.
                    if (!flight.getDepStdTime().trim().equals("")) {
                        table_departure_time.setText(flight.getDepStdTime());
                    }

                    if (!flight.getDepStdDate().trim().equals("")) {
                        table_departure_data.setText(flight.getDepStdDate());
                    }

                    if (!flight.getArrStaTime().trim().equals("")) {
                        table_arrive_time.setText(flight.getArrStaTime());
                    }

                    if (!flight.getArrStaDate().trim().equals("")) {
                        table_arrive_data.setText(flight.getArrStaDate());
                    }

                    // set expected departure time and terminal
                    View v2 = airport_view.findViewById(R.id.time_view_2);
                    TextView expected_departure_name = (TextView) v2.findViewById(R.id.time_element_departure_name);
                    TextView expected_departure_time = (TextView) v2.findViewById(R.id.time_element_departure_time);
                    TextView expected_departure_data = (TextView) v2.findViewById(R.id.time_element_departure_date);

                    View v5 = airport_view.findViewById(R.id.time_view_5);
                    TextView expected_arrive_name = (TextView) v5.findViewById(R.id.time_element_departure_name);
                    TextView expected_arrive_time = (TextView) v5.findViewById(R.id.time_element_departure_time);
                    TextView expected_arrive_data = (TextView) v5.findViewById(R.id.time_element_departure_date);

                    expected_departure_name.setText(getI18nResourceString(R.string.departure_detail_item_dep_etd));
                    expected_arrive_name.setText(getI18nResourceString(R.string.departure_detail_item_arr_eta));

                    // Same blank-skip rule as the scheduled times. A cancelled flight later
                    // overwrites these estimated fields in the status switch.
                    if (!flight.getDepEtdTime().trim().equals("")) {
                        expected_departure_time.setText(flight.getDepEtdTime());
                    }

                    if (!flight.getDepEtdDate().trim().equals("")) {
                        expected_departure_data.setText(flight.getDepEtdDate());
                    }

                    if (!flight.getArrEtaTime().trim().equals("")) {
                        expected_arrive_time.setText(flight.getArrEtaTime());
                    }

                    if (!flight.getArrEtaDate().trim().equals("")) {
                        expected_arrive_data.setText(flight.getArrEtaDate());
                    }

                    // set actual departure time and terminal
                    View v3 = airport_view.findViewById(R.id.time_view_3);
                    TextView actual_departure_name = (TextView) v3.findViewById(R.id.time_element_departure_name);
                    TextView actual_departure_time = (TextView) v3.findViewById(R.id.time_element_departure_time);
                    TextView actual_departure_data = (TextView) v3.findViewById(R.id.time_element_departure_date);

                    View v6 = airport_view.findViewById(R.id.time_view_6);
                    TextView actual_arrive_name = (TextView) v6.findViewById(R.id.time_element_departure_name);
                    TextView actual_arrive_time = (TextView) v6.findViewById(R.id.time_element_departure_time);
                    TextView actual_arrive_data = (TextView) v6.findViewById(R.id.time_element_departure_date);

                    actual_departure_name.setText(getI18nResourceString(R.string.departure_detail_item_dep_act));
                    actual_arrive_name.setText(getI18nResourceString(R.string.departure_detail_item_arr_act));

                    if (!flight.getDepActTime().trim().equals("")) {
                        actual_departure_time.setText(flight.getDepActTime());
                    }

                    if (!flight.getDepActDate().trim().equals("")) {
                        actual_departure_data.setText(flight.getDepActDate());
                    }

                    if (!flight.getArrActTime().trim().equals("")) {
                        actual_arrive_time.setText(flight.getArrActTime());
                    }

                    if (!flight.getArrActDate().trim().equals("")) {
                        actual_arrive_data.setText(flight.getArrActDate());
                    }

                    // set name
                    View filght_name1 = airport_view.findViewById(R.id.fight_name_view_1);
                    ImageView fly_img1 = (ImageView) filght_name1.findViewById(R.id.filght_name_element_fly_img);
                    TextView flight_status_departure_ch_name = (TextView) filght_name1.findViewById(R.id.filght_name_element_ch_name);
                    TextView flight_status_departure_en_name = (TextView) filght_name1.findViewById(R.id.filght_name_element_en_name);
                    TextView flight_status_departure_terminal = (TextView) filght_name1.findViewById(R.id.filght_name_element_terminal);

                    View filght_name2 = airport_view.findViewById(R.id.fight_name_view_2);
                    ImageView fly_img2 = (ImageView) filght_name2.findViewById(R.id.filght_name_element_fly_img);
                    TextView flight_status_arrive_ch_name = (TextView) filght_name2.findViewById(R.id.filght_name_element_ch_name);
                    TextView flight_status_arrive_en_name = (TextView) filght_name2.findViewById(R.id.filght_name_element_en_name);
                    TextView flight_status_arrive_terminal = (TextView) filght_name2.findViewById(R.id.filght_name_element_terminal);

                    fly_img1.setBackgroundResource(R.drawable.plan_up);
                    flight_status_departure_ch_name.setText(flight.getDepStnName());
                    flight_status_departure_en_name.setText(flight.getDepStn());
                    // The terminal is passed as a format argument into the localized terminal
                    // string rather than concatenated.
                    flight_status_departure_terminal.setText(getI18nResourceString(R.string.departure_detail_item_terminal, flight.getDepTerminal()));

                    fly_img2.setBackgroundResource(R.drawable.plan_down);
                    flight_status_arrive_ch_name.setText(flight.getArrStnName());
                    flight_status_arrive_en_name.setText(flight.getArrStn());
                    flight_status_arrive_terminal.setText(getI18nResourceString(R.string.departure_detail_item_terminal, flight.getArrTerminal()));

                    TextView flight_plan_status = (TextView) airport_view.findViewById(R.id.flight_plan_status_item);

                    // A cancelled flight is shown in red, and its estimated departure and arrival
                    // times are reset to init_time with the dates blanked, overriding what was set
                    // above. Arrived and departed only set the text.
                    switch (flight.getIsCancel()) {
                        case FLIGHT_STATUS_CANCELLED:
                            flight_plan_status.setText(getActivity().getResources().getString(R.string.flight_status_titel)
                                    + getI18nResourceString(R.string.flight_status_cancelled) + " )");
                            flight_plan_status.setTextColor(Color.RED);
                            expected_departure_time.setText(R.string.init_time);
                            expected_departure_data.setText("");
                            expected_arrive_time.setText(R.string.init_time);
                            expected_arrive_data.setText("");
                            break;
                        case FLIGHT_STATUS_ARRIVED:
                            flight_plan_status.setText(getActivity().getResources().getString(R.string.flight_status_titel)
                                    + getI18nResourceString(R.string.flight_status_arrived) + ")");
                            break;
                        case FLIGHT_STATUS_DEPARTED:
                            flight_plan_status.setText(getActivity().getResources().getString(R.string.flight_status_titel)
                                    + getI18nResourceString(R.string.flight_status_departed) + ")");
                            break;
                        default:
                            break;
                    }

                    // A non-empty getFlightStatus replaces whatever text the switch wrote, but a
                    // red colour set for a cancelled flight stays. A null status throws on
                    // toString and drops the row.
                    if (!flight.getFlightStatus().toString().equals("")) {
                        flight_plan_status.setText(getActivity().getResources().getString(R.string.flight_status_titel) + flight.getFlightStatus()
                                + ")");
                    }

                    _list.addView(airport_view);

                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }

            // After the rows, the notification panel is filled, then the title and add button,
            // then the badge. adjustUIView has its own try block so a failure there does not stop
            // the badge from updating.
            loadNotification();

            try {
                adjustUIView();
            } catch (Throwable aThrowable) {
                aThrowable.printStackTrace();
            }

            showNotificationBadge();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Shows the unread count only when it is positive. A zero count leaves the badge with whatever
     * visibility it already had.
     */
    private void showNotificationBadge() {
        int count = FlightSubscriberTable.unreadCount();
        if (count > 0) {
            TextView textView = (TextView) getActivity().findViewById(R.id.notification_badge);
            textView.setText(String.valueOf(count));
            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the subscription lookup from leg 0's departure date and time joined by a space,
     * airline code plus flight number, leg 0's departure station and the last leg's arrival
     * station. adjustUIView builds the same key for hasSubscribe.
     */
    private void loadNotification() {
        ValueObject subscribed_data = FlightSubscriberTable.isSubScribed(_data.getFlight(0).getDepStdDate() + " "
                + _data.getFlight(0).getDepStdTime(), _data.getFlight(0).getAirlineCode() + _data.getFlight(0).getFltNo(), _data.getFlight(0)
                .getDepStn(), _data.getFlight(_data.getFlightsSize() - 1).getArrStn());

        if (subscribed_data != null) {
            // The first time a subscribed flight is viewed, now is stored as received_date and
            // saved. Later opens find it non-empty and keep the original stamp.
            if (subscribed_data.getString("received_date", "").isEmpty()) {
                subscribed_data.put("received_date", AppConfig.now());
                FlightSubscriberTable.saveData(subscribed_data);
            }

            // Without a notification for this subscriber_id, the panel views are left untouched.
            ValueObject notification = FlightSubscriberTable.loadNotification(subscribed_data.getString("subscriber_id"));

            if (notification != null) {
                LinearLayout expendLayout = (LinearLayout) getActivity().findViewById(R.id.layout_expand_notification);
                LinearLayout closedLayout = (LinearLayout) getActivity().findViewById(R.id.layout_closed_notification);

                // A notification without received_date starts collapsed; one with it starts
                // expanded.
                if (notification.getString("received_date", "").isEmpty()) {
                    expendLayout.setVisibility(View.GONE);
                    closedLayout.setVisibility(View.VISIBLE);
                } else {
                    expendLayout.setVisibility(View.VISIBLE);
                    closedLayout.setVisibility(View.GONE);
                }

                String notification_type = notification.getString("notification_type");

                // TIM and CNL are matched ignoring case. Every other type code falls back to
                // rin_message.
                if (notification_type.equalsIgnoreCase("TIM")) {
                    notification_type = getI18nResourceString(R.string.tim_message);
                } else if (notification_type.equalsIgnoreCase("CNL")) {
                    notification_type = getI18nResourceString(R.string.cnl_message);
                } else {
                    notification_type = getI18nResourceString(R.string.rin_message);
                }

                TextView title_extend = (TextView) getActivity().findViewById(R.id.title_extend);
                // Only the two title views are null-checked. The flight number and description
                // views are assumed present, and a missing one throws into the caller's catch.
                if (title_extend != null) {
                    title_extend.setText(notification_type);
                }

                TextView title_closed = (TextView) getActivity().findViewById(R.id.title_closed);
                if (title_closed != null) {
                    title_closed.setText(notification_type);
                }

                TextView flightNumber = (TextView) getActivity().findViewById(R.id.notification_flight_number);
                flightNumber.setText(getI18nResourceString(R.string.ci_flight, notification.getString("flight_no")));

                TextView notificationDescription = (TextView) getActivity().findViewById(R.id.notification_description);
                notificationDescription.setText(notification.getString("description"));

                // Tapping the expanded panel collapses it, and button_expand below reverses that.
                // Both listeners look the layouts up again on each tap.
                expendLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View aView) {
                        LinearLayout expendLayout = (LinearLayout) getActivity().findViewById(R.id.layout_expand_notification);
                        expendLayout.setVisibility(View.GONE);

                        LinearLayout closedLayout = (LinearLayout) getActivity().findViewById(R.id.layout_closed_notification);
                        closedLayout.setVisibility(View.VISIBLE);
                    }

                });

                View expand = getActivity().findViewById(R.id.button_expand);
                expand.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View aView) {
                        LinearLayout expendLayout = (LinearLayout) getActivity().findViewById(R.id.layout_expand_notification);
                        expendLayout.setVisibility(View.VISIBLE);

                        LinearLayout closedLayout = (LinearLayout) getActivity().findViewById(R.id.layout_closed_notification);
                        closedLayout.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * Sets the title and decides whether the add-my-flight button is shown, using the same
     * subscription key as loadNotification.
     */
    private void adjustUIView() {
        TextView title = (TextView) getActivity().findViewById(com.zalteno.lib.R.id.title);
        title.setText(getTitleFromResource());

        _add_travel_management_l = (LinearLayout) getActivity().findViewById(R.id.flight_travel_management_button_l);
        // DepStdDate here holds the date and time joined by a space, matching the first argument
        // loadNotification passes to isSubScribed.
        Flight flight = new Flight();
        flight.setAirlineCode(_data.getFlight(0).getAirlineCode());
        flight.setFltNo(_data.getFlight(0).getFltNo());
        flight.setDepStn(_data.getFlight(0).getDepStn());
        flight.setArrStn(_data.getFlight(_data.getFlightsSize() - 1).getArrStn());
        flight.setDepStdDate(_data.getFlight(0).getDepStdDate() + " " + _data.getFlight(0).getDepStdTime());

        // For example, if the flag is false and the flight is subscribed, the button is still
        // shown and clickable. Only the case where both are true hides it without setting a click
        // listener.
        if (hasSubscribe(flight) && _show_add_my_flight) {
            _add_travel_management_l.setVisibility(View.GONE);
        } else {
            _add_travel_management_l.setOnClickListener(this);
            _add_travel_management_l.setVisibility(View.VISIBLE);
        }

        // Shows the pressed background on down and move and restores it on any other action.
        // Returning false lets the click still reach onClick.
        _add_travel_management_l.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        _add_travel_management_l.setBackgroundResource(R.drawable.joinmy_2);
                        break;
                    default:
                        Log.e("ACTION_", "default " + event.getAction());
                        _add_travel_management_l.setBackgroundResource(R.drawable.joinmy);
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Treats any non-null record from isSubScribed as subscribed. The caller must put date and
     * time together in DepStdDate so the key matches loadNotification's.
     */
    private boolean hasSubscribe(Flight flight) {
        boolean is_subscribe = false;
        ValueObject subscribed_record = FlightSubscriberTable.isSubScribed(flight.getDepStdDate(), flight.getAirlineCode() + flight.getFltNo(),
                flight.getDepStn(), flight.getArrStn());

        if (subscribed_record != null) {
            is_subscribe = true;
        }

        return is_subscribe;
    }

    private String getTitleFromResource() {
        return getI18nResourceString(R.string.page_filght_dynamics_tital);
    }

    @Override
    public void onRefreshPage() {

    }

    /**
     * Dispatches by comparing the clicked view with the stored view fields by identity. A view
     * that matches none of them does nothing.
     */
    public void onClick(View aView) {
        if (aView == _command_reload) {
            // Shows the overlay with the searching message. The query runs on a new thread so the
            // handler can hide the overlay when it finishes.
            _loading.setVisibility(View.VISIBLE);
            _watting_message.setText(getI18nResourceString(R.string.alert_message_searching));

            new Thread() {

                public void run() {
                    super.run();

                    Message message = new Message();
                    // The message starts as NORMAL, and every exit path sends it. The overlay is
                    // therefore always hidden, and the page is redrawn if it is still current.
                    message.what = NORMAL;

                    Vector<FlightsCount> vecor = new Vector<FlightsCount>();
                    ErrorPack errorPack = new ErrorPack();
                    Buffer aBuffer = new Buffer();
                    boolean result;
                    // A route search sends empty airline and flight number plus the two airport
                    // codes. A flight-number search sends the airport code and flight number with
                    // empty stations. Otherwise the stored _search_condition is sent with status
                    // "1".
                    if (_page instanceof PageFlightDynamicsStartAndEndPint) {
                        PageFlightDynamicsStartAndEndPint page = (PageFlightDynamicsStartAndEndPint) _page;

                        String searchDate = page.getSearchYear() + "/" + page.getSearchMonth() + "/" + page.getSearchDay();

                        result = FlightScheduleServer.instance().queryFlightStatus(Util.getCILanguageCode(), "", "",
                                page.getSearchDepartureAirport().getCode(), page.getSearchArrivalAirport().getCode(), searchDate, aBuffer, errorPack,
                                page.getSearchStatus());
                    } else if (_page instanceof PageFlightDynamicsFilghtNumber) {
                        PageFlightDynamicsFilghtNumber page = (PageFlightDynamicsFilghtNumber) _page;
                        String searchDate = page.getSearchYear() + "/" + page.getSearchMonth() + "/" + page.getSearchDay();
                        result = FlightScheduleServer.instance().queryFlightStatus(Util.getCILanguageCode(), page.getSearchAirportCode(),
                                page.getSearchFlightNumber(), "", "", searchDate, aBuffer, errorPack, page.getSearchStatus());
                    } else {
                        String searchDate = _search_condition.getDepStdDate();
                        result = FlightScheduleServer.instance().queryFlightStatus(Util.getCILanguageCode(), _search_condition.getAirlineCode(),
                                _search_condition.getFltNo(), _search_condition.getDepStn(), _search_condition.getArrStn(), searchDate, aBuffer,
                                errorPack, "1");
                    }

                    // On success the buffer starts with a string. Non-empty text while the overlay
                    // is still visible counts as a server error: the redraw is posted, the text is
                    // shown as an error, and the thread returns with _data unchanged.
                    if (result) // success
                    {
                        try {

                            String errorMessage = aBuffer.readUniString();

                            if (!errorMessage.equals("") && View.GONE != _loading.getVisibility()) {
                                _handler.sendMessage(message);
                                DialogNotification d = new DialogNotification(errorMessage, MisDialogType.ERROR, 0);

                                return;
                            }

                            // After the count come that many pairs of an EmsForm followed by a
                            // FlightsCount. The form's content is not used here, but reading it
                            // moves the buffer to the next FlightsCount.
                            int size = aBuffer.readInteger();

                            for (int i = 0; i < size; i++) {
                                EmsForm emsForm = new EmsForm();
                                emsForm.importFromBinary(aBuffer);
                                FlightsCount flightsCount = new FlightsCount();

                                flightsCount.importFromBinary(aBuffer);
                                vecor.add(flightsCount);
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                            vecor.clear();
                            if (View.GONE != _loading.getVisibility()) {
                                DialogNotification d = new DialogNotification(getI18nResourceString(R.string.alert_message_searching_mis_remote_access_failed),
                                        MisDialogType.ERROR, 0);
                            }
                        }

                        // _data is replaced only when exactly one result came back and the overlay
                        // is still up. For example, two results, or a cancelled load, keep the old
                        // data and log a warning, and the redraw shows the previous legs.
                        if (1 == vecor.size() && View.GONE != _loading.getVisibility()) {
                            setFlightsCount(vecor.get(getFlightscountIndex()));
                        } else {
                            Logger.instance().logWarning(PageFlightDynamicsStartAndEndPint.class, " vecor size is zero");
                        }
                    } else // error occurred
                    {
                        // When the query itself fails, an error is shown unless the user
                        // cancelled. NORMAL is still sent so the overlay is hidden.
                        if (View.GONE != _loading.getVisibility()) {
                            DialogNotification d = new DialogNotification(getI18nResourceString(R.string.alert_message_searching_mis_remote_access_failed),
                                    MisDialogType.ERROR, 0);
                        }
                        _handler.sendMessage(message);
                        return;
                    }

                    _handler.sendMessage(message);
                }
            }.start();
        } else if (aView == _loading_cancel) {
            // Cancel only hides the overlay. A running reload keeps going, but its visibility
            // checks then skip its dialogs and the data swap.
            _loading.setVisibility(View.GONE);
        } else if (aView == _flight_status) {

            // Flight status and timetable need a connection and show NetworkErrorDialog without
            // one. Only the flight status branch closes this page before switching to the route
            // search page.
            if (!NetworkUtil.checkInternetConnection(getActivity())) {
                NetworkErrorDialog d = new NetworkErrorDialog();
            } else {
                clearBottomPage();
                MisPageContainer.instance().closeCurrentPage(false);
                MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_FLIGHT_DYNAMICS_START_AND_END_POINT, true);
            }

        } else if (aView == _timetable) {
            if (!NetworkUtil.checkInternetConnection(getActivity())) {
                NetworkErrorDialog d = new NetworkErrorDialog();
            } else {
                clearBottomPage();
                MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_FLIGHT_TIME, true);
            }
        } else if (aView == _my_travel) {
            // My travel and check-in switch without a network check. The more page does not reset
            // the originating search page.
            clearBottomPage();
            MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_MY_TRAVEL_PORTAL, true);
        } else if (aView == _mobile_check_in) {
            clearBottomPage();
            MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_MEMBER_SERVICE_POARTL, true);
        } else if (aView == _more) {
            MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_BOTTOM_MORE, true);
        } else if (aView == _add_travel_management_l) {
            // Asks for confirmation first; only the yes command starts doSubscribe.
            @SuppressWarnings("unused")
            final DialogYesOrNo another_dialog = new DialogYesOrNo(getI18nResourceString(R.string.add_myflight_flight_status_dialog), null,
                    getI18nResourceString(R.string.add_myflight_flight_status_dialog_yes), getI18nResourceString(R.string.command_cancel),
                    Integer.MAX_VALUE) {

                @Override
                protected void doYesCommand() {
                    doSubscribe();
                }
            };
        }
    }

    /**
     * Shows the overlay with the waiting message and subscribes on a new thread. The handler then
     * shows the outcome and, on success, hides the add button.
     */
    private void doSubscribe() {
        _loading.setVisibility(View.VISIBLE);
        _watting_message.setText(getI18nResourceString(R.string.add_myflight_watting));

        new Thread() {
            public void run() {
                super.run();

                Message message = new Message();
                // This starting value is always overwritten: a non-null vector from the server
                // sends SUBSCRIBE_SUSSED, and null sends SUBSCRIBE_FALIED.
                message.what = REMOTE_ACCESS_FAILED;
                String subscribeDateTime = null;
                // The date comes from the search page's year, month and day fields. It stays null
                // when _page is neither search page. The flight-number branch reads the page from
                // the container instead of from _page.
                if (_page instanceof PageFlightDynamicsStartAndEndPint) {
                    PageFlightDynamicsStartAndEndPint page = (PageFlightDynamicsStartAndEndPint) _page;
                    subscribeDateTime = page.getSearchYear() + "/" + page.getSearchMonth() + "/" + page.getSearchDay();

                } else if (_page instanceof PageFlightDynamicsFilghtNumber) {
                    PageFlightDynamicsFilghtNumber page = (PageFlightDynamicsFilghtNumber) MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_FLIGHT_DYNAMICS_FILGHT_NUMBER);
                    subscribeDateTime = page.getSearchYear() + "/" + page.getSearchMonth() + "/" + page.getSearchDay();
                }

                // Origin, scheduled departure date and time and flight identity come from leg 0.
                // Destination and scheduled arrival come from the last leg.
                Flight subscribeData = new Flight();

                subscribeData.setAirlineCode(_data.getFlight(0).getAirlineCode());
                subscribeData.setFltNo(_data.getFlight(0).getFltNo());
                subscribeData.setDepStn(_data.getFlight(0).getDepStn());
                subscribeData.setDepStnName(_data.getFlight(0).getDepStnName());
                subscribeData.setArrStn(_data.getFlight(_data.getFlightsSize() - 1).getArrStn());
                subscribeData.setArrStnName(_data.getFlight(_data.getFlightsSize() - 1).getArrStnName());
                subscribeData.setDepStdDate(_data.getFlight(0).getDepStdDate());
                subscribeData.setDepStdTime(_data.getFlight(0).getDepStdTime());

                subscribeData.setArrStaDate(_data.getFlight(_data.getFlightsSize() - 1).getArrStaDate());
                subscribeData.setArrStaTime(_data.getFlight(_data.getFlightsSize() - 1).getArrStaTime());

                Vector status = FlightScheduleServer.instance().subscribeFlightScheduleNotify(FlightScheduleServer.CATEGORY_FLIGHT_STATUS,
                        subscribeDateTime, subscribeData);

                if (status != null) {
                    message.what = SUBSCRIBE_SUSSED;
                    _handler.sendMessage(message);
                } else {
                    message.what = SUBSCRIBE_FALIED;
                    _handler.sendMessage(message);
                }
            }
        }.start();
    }

    /**
     * Resets the originating search page, fetched from the container by its id, before navigating
     * away. Nothing is reset when _page is neither search page.
     */
    private void clearBottomPage() {
        if (_page instanceof PageFlightDynamicsStartAndEndPint) {
            PageFlightDynamicsStartAndEndPint page = (PageFlightDynamicsStartAndEndPint) MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_FLIGHT_DYNAMICS_START_AND_END_POINT);
            page.clear();
        } else if (_page instanceof PageFlightDynamicsFilghtNumber) {
            PageFlightDynamicsFilghtNumber page = (PageFlightDynamicsFilghtNumber) MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_FLIGHT_DYNAMICS_FILGHT_NUMBER);
            page.clear();
        }
    }

    /**
     * Sets the data read on the next onPageOpened. The reload thread also calls this to swap in a
     * fresh result.
     */
    public void setFlightsCount(FlightsCount aData) {
        _data = aData;
    }

    /**
     * Index that the reload uses to choose from its result vector.
     */
    public void setFlightscountIndex(int aValue) {
        _flightscount_index = aValue;
    }

    public int getFlightscountIndex() {
        return _flightscount_index;
    }

    /**
     * Records the originating page whose type drives the date source, the query arguments and
     * clearBottomPage.
     */
    public void setFrom(MisAndroidPage aObject) {
        _page = aObject;
    }

    public MisAndroidPage getFrom() {
        return _page;
    }

    /**
     * Overrides the flag that onInitPage sets to true; adjustUIView reads it on each open.
     */
    public void setShowAddMyFlight(boolean aValue) {
        _show_add_my_flight = aValue;
    }

    /**
     * Stores the search used by a reload when the page was not opened from either search page.
     */
    public void setSearchCondition(Flight aFlight) {
        _search_condition = aFlight;
    }

}
