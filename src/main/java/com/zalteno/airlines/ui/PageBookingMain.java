/*
 * Runs the first step of mobile booking: it shows route, dates, trip type, passenger counts and
 * cabin from the shared booking data instance, and lets the user change each one by opening other
 * pages that write back into that instance. On the first open, and again after clear, onPageOpened
 * calls reloadFlightSegment. That method queries the flight schedule server on a worker thread,
 * loads the answer into the FlightSegmentDataInstance singleton, resets both airports and redraws
 * the form with loadDataFromInstance on the UI thread. The forward button checks the form first.
 * For domestic bookings it then clones the instance and runs an asynchronous booking query, whose
 * callbacks return to the UI thread to show an error or to pass the clone to the departure-flight
 * page. View fields are looked up again on each open, so setListener, loadDataFromInstance and
 * onRestorePage rely on onPageOpened having run first.
 */
package com.zalteno.airlines.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norretix.util.basic.DateTime;
import com.zalteno.airlines.defs.DebugLogger;
import com.zalteno.airlines.model.ErrorPack;
import com.zalteno.airlines.model.FlightAirport;
import com.zalteno.airlines.model.FlightSegmentDataInstance;
import com.zalteno.airlines.model.booking.MobileBookingDataInstance;
import com.zalteno.airlines.service.FlightScheduleServer;
import com.zalteno.airlines.service.MobileBookingService;
import com.zalteno.airlines.service.MobileBookingServiceSetting;
import com.zalteno.airlines.ui.component.LoadingDialog;
import com.zalteno.airlines.util.Util;
import com.zalteno.cone.DialogNotification;
import com.zalteno.cone.MisDialogType;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.tna.apps.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class PageBookingMain extends PageBooking {
    /**
     * Used as the log tag and as the title of the stack-trace dialog shown when building member
     * info fails.
     */
    private static final String TAG = "PageBookingMain";

    /**
     * Opens the shared date picker page bound to the current booking data. Its selection calls
     * reloadFlightSegment with the chosen dates, which queries airports again for the new date and
     * clears both chosen airports. Setting the listener replaces any listener set on that page
     * before.
     */
    private View.OnClickListener _departure_date_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The picker page is kept in _page, and the reference is replaced on every click of
            // either date block.
            _page = (PageBookingSelectDate) MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_BOOKING_SELECT_DATE);
            _page.setDataInstance(getDataInstance());

            _page.setOnSelectListener(new PageBookingSelectDate.OnSelectListener() {
                @Override
                public void onSelect(String aDepartureDate, String aReturnDate) {
                    reloadFlightSegment(aDepartureDate, aReturnDate);
                }
            });

            MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_BOOKING_SELECT_DATE, true);
        }
    };

    /**
     * Works the same way as the departure-date listener. The picker returns both dates in one
     * callback, so tapping either block leads to the same reload.
     */
    private View.OnClickListener _return_date_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            _page = (PageBookingSelectDate) MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_BOOKING_SELECT_DATE);
            _page.setDataInstance(getDataInstance());

            _page.setOnSelectListener(new PageBookingSelectDate.OnSelectListener() {
                @Override
                public void onSelect(String aDepartureDate, String aReturnDate) {
                    reloadFlightSegment(aDepartureDate, aReturnDate);
                }
            });

            MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_BOOKING_SELECT_DATE, true);
        }
    };

    /**
     * Checks the form before searching. A missing departure code, a missing arrival code and, for
     * round trips only, a missing return date each add their own line to one message. That message
     * is shown as a single error notification and no search starts. Only when every check passes
     * does the click branch to the domestic or the other search.
     */
    private View.OnClickListener _forward_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            MobileBookingDataInstance instance = getDataInstance();

            // Without a booking data instance the click does nothing.
            if(instance != null){

                StringBuilder sb = new StringBuilder();

                String departure_code = getDeparture();
                // A null code and an empty code are both treated as missing.
                if(departure_code == null || departure_code.length() == 0){
                    sb.append( "\n" + getI18nResourceString(R.string.mobile_booking_main_err_1));
                }

                String arrival_code = getArrival();
                if(arrival_code == null || arrival_code.length() == 0){
                    sb.append( "\n" + getI18nResourceString(R.string.mobile_booking_main_err_2));
                }

                String return_date = instance.getReturnDate();
                // This check only runs when the round-trip flag is set, so a one-way booking with
                // an empty return date passes.
                if(instance.getContainsReturn() && (return_date == null || return_date.length() == 0) ){
                    sb.append( "\n" + getI18nResourceString(R.string.mobile_booking_main_err_4));
                }

                // Example: with both airports missing, the message is the not-completed text
                // followed by two lines, one for departure and one for arrival.
                if(sb.length() > 0){
                    String err_message = getI18nResourceString(R.string.mobile_booking_main_not_completed) + sb.toString();
                    new DialogNotification(err_message, MisDialogType.ERROR, 0);
                    return;
                }

                // isDomestic decides which search runs. Exceptions from the other search are
                // printed and not shown to the user.
                if(getDataInstance().isDomestic()){

                    searchByDomestic();

                }else {
                    try {
                        searchByIJ();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Runs the domestic availability query on a clone of the booking data. The query,
        // readFlightInfo and buildMemberInfo all work on that clone, and the clone is what the
        // departure-flight page receives. Both callbacks are assigned on the service singleton
        // before the query starts, and they replace any callbacks set earlier.
        private void searchByDomestic() {

            final MobileBookingDataInstance new_instance = (MobileBookingDataInstance)getDataInstance().clone();

            final MobileBookingService service = MobileBookingService.getInstance();

            // On failure the loading dialog is closed and the error pack's code decides what
            // happens next, compared without regard to case. NG shows the server's message with an
            // OK button. UPD shows an update prompt whose OK opens the app's store listing. Any
            // other code only closes the loading dialog.
            service.failedCallback = service.new FailedCallBack() {

                @Override
                public void run() {

                    // The whole reaction runs on the UI thread. The inner runOnUiThread calls are
                    // therefore already on that thread and run their dialogs straight away.
                    final Runnable runnable = new Runnable() {

                        @Override
                        public void run() {

                            LoadingDialog.hideDialog();

                            if (error_pack.error_code.equalsIgnoreCase("NG")) {

                                final String error_message = error_pack.error_message;

                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new AlertDialog.Builder(getActivity())
                                                .setMessage(error_message)
                                                .setPositiveButton(getActivity().getString(R.string.command_ok), null)
                                                .show();
                                    }
                                });

                            } else if (error_pack.error_code.equalsIgnoreCase("UPD")) {

                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        new AlertDialog.Builder(getActivity())
                                                .setMessage(getActivity().getString(R.string.app_version_update_message_for_booking))
                                                .setPositiveButton(getActivity().getString(R.string.command_ok), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which_button) {

                                                        // Opens the store listing through an ACTION_VIEW
                                                        // intent on a market URI.
                                                        Uri uri = Uri.parse("market://details?id=com.zalteno.tna.apps");
                                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                        getActivity().startActivity(intent);
                                                    }
                                                })
                                                .show();
                                    }
                                });
                            }
                        }
                    };
                    getActivity().runOnUiThread(runnable);
                }
            };

            // On success, on the UI thread, flight info is read from the clone's emsNode and
            // member info is built. The clone is then given to the departure-flight page and the
            // app switches to that page. If buildMemberInfo throws, the loading dialog closes, the
            // stack trace is shown in a dialog titled with TAG, and the page does not switch.
            service.finishedCallback = new Runnable() {
                @Override
                public void run() {

                    final Runnable runnable = new Runnable() {
                        @Override
                        public void run() {

                            PageBookingSelectDeparturePlane page = (PageBookingSelectDeparturePlane) MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_BOOKING_SELECT_DEPARTURE_PLANE);

                            new_instance.readFlightInfo(new_instance.emsNode);

                            try {
                                new_instance.buildMemberInfo();

                            } catch (Throwable aThrowable) {
                                LoadingDialog.hideDialog();
                                String message = Util.getStackTrace(aThrowable);
                                new AlertDialog.Builder(getActivity())
                                        .setTitle(TAG)
                                        .setMessage(message)
                                        .show();
                                return;
                            }

                            // The data instance is set before the switch, so the next page opens
                            // with the filled clone.
                            page.setDataInstance(new_instance);

                            MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_BOOKING_SELECT_DEPARTURE_PLANE, true);

                            // The loading dialog is hidden only after the page switch. On the
                            // error path it is hidden before the trace dialog appears.
                            LoadingDialog.hideDialog();
                        }
                    };

                    getActivity().runOnUiThread(runnable);
                }
            };

            // Cancelling the loading dialog cancels the running service query.
            LoadingDialog.showDialog(getActivity(), new Runnable() {
                @Override
                public void run() {
                    service.cancel();
                }
            });

            try {
                // The request carries the clone's request XML and a setting constant that selects
                // which booking query the service runs. Exceptions while starting the query are
                // only printed.
                service.doAsyncQuery(new_instance, new_instance.getHMWS34RequestXml(), MobileBookingServiceSetting.BOOKING_HMWS34);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Route labels. setListener also makes them the click targets that open the airport picker.
     */
    private TextView _departure = null;
    private TextView _arrival = null;

    /**
     * Row that opens the passenger selection page.
     */
    private View _ticket = null;

    /**
     * Departure date block: the clickable layout and its year, weekday and month/day labels, all
     * filled by loadDataFromInstance.
     */
    private View _departure_date_layout = null;
    private TextView _departure_year_label = null;
    private TextView _departure_week_label = null;
    private TextView _departure_date_label = null;

    /**
     * Return date block with the same three labels. Its visibility follows the round-trip flag.
     */
    private View _return_date_layout = null;
    private TextView _return_year_label = null;
    private TextView _return_week_label = null;
    private TextView _return_date_label = null;

    /**
     * Cabin toggles. Their click handlers write the codes Y and C into the booking data.
     */
    private TextView _cabin_y = null;
    private TextView _cabin_c = null;

    /**
     * Date picker page most recently set up by one of the date listeners.
     */
    private PageBookingSelectDate _page = null;

    /**
     * True until a reload succeeds. clear sets it back to true, so the next open loads airports
     * again.
     */
    private boolean _first_open = true;


    public PageBookingMain(int aViewId, int aPageType) {
        super(aViewId, aPageType);
    }

    @Override
    public void onInitPage() {
        super.onInitPage();
    }


    /**
     * Looks up every view and wires listeners on each open, then draws the form from the booking
     * data. The reload started here applies its result through runOnUiThread from a worker thread.
     * Its loadDataFromInstance call uses the view fields found below.
     */
    @Override
    public void onPageOpened() {

        super.onPageOpened();

        // Only the first open, or the first open after clear, reloads airports with today's date.
        // Other opens keep the airports already chosen.
        if(_first_open){
            reloadFlightSegment(null, null);
        }

        setTitle(getI18nResourceString(R.string.mobile_booking));

        // Views are found on the activity itself, not in a page-owned view tree.
        _departure = (TextView) getActivity().findViewById(R.id.departure);
        _arrival = (TextView) getActivity().findViewById(R.id.arrival);
        _ticket = getActivity().findViewById(R.id.select_passenger);

        _return_date_layout = getActivity().findViewById(R.id.return_date_layout);
        _return_date_layout.setOnClickListener(_return_date_listener);
        _return_year_label = (TextView) getActivity().findViewById(R.id.return_year_label);
        _return_week_label = (TextView) getActivity().findViewById(R.id.return_week_label);
        _return_date_label = (TextView) getActivity().findViewById(R.id.return_date_label);

        _departure_date_layout = getActivity().findViewById(R.id.date_selector);
        _departure_date_layout.setOnClickListener(_departure_date_listener);
        _departure_year_label = (TextView) getActivity().findViewById(R.id.departure_year_label);
        _departure_week_label = (TextView) getActivity().findViewById(R.id.departure_week_label);
        _departure_date_label = (TextView) getActivity().findViewById(R.id.departure_date_label);

        _cabin_y = (TextView) getActivity().findViewById(R.id.cabin_y);
        _cabin_c = (TextView) getActivity().findViewById(R.id.cabin_c);

        // setListener needs _departure, _arrival, _ticket, _return_date_layout and both cabin
        // views, which are assigned above.
        setListener();

        // Any exception from the step bar is printed and otherwise ignored. loadDataFromInstance
        // catches its own errors.
        try {
            setStepBar(1);
            loadDataFromInstance();

        } catch (Throwable aThrowable) {
            aThrowable.printStackTrace();
        }
    }

    /**
     * Asks the schedule server which airports are available on a date; a null date means today's
     * local date. On success, on the UI thread, the answer is loaded into
     * FlightSegmentDataInstance, and any given dates are stored, the return date only for round
     * trips. Both airport codes and names are then reset to empty, _first_open turns false and the
     * form is redrawn. On failure the current page is closed and the server's error message is
     * shown.
     */
    private void reloadFlightSegment(final String aSearchDate, final String aReturnDate) {

        final FlightScheduleServer server = FlightScheduleServer.instance();

        // Cancelling the loading dialog stops the server query and closes the current page.
        LoadingDialog.showDialog(getActivity(), new Runnable() {
            @Override
            public void run() {
                FlightScheduleServer.instance().cancel();
                MisPageContainer.instance().closeCurrentPage(false);
            }
        });

        // Both callbacks are assigned on the shared server singleton before the query thread
        // starts, and they replace any earlier ones.
        server.finishedCallback = new Runnable() {
            @Override
            public void run() {

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // This fills the segment data that the arrival picker later filters by
                        // departure code.
                        FlightSegmentDataInstance.getInstance().load(server.response);

                        MobileBookingDataInstance data = getDataInstance();
                        // A null search date, as on the first open, leaves the stored dates
                        // unchanged.
                        if(aSearchDate != null){
                            if(data.getContainsReturn()){
                                data.setDepartureDate(aSearchDate);
                                data.setReturnDate(aReturnDate);
                            }else{
                                data.setDepartureDate(aSearchDate);
                            }
                        }

                        // Both airports are cleared on every successful reload, including reloads
                        // started by picking a new date.
                        data.setDepartureAirportCode("");
                        data.setDepartureAirportName("");

                        data.setArrivalAirportCode("");
                        data.setArrivalAirportName("");

                        _first_open = false;
                        loadDataFromInstance();

                        LoadingDialog.hideDialog();
                    }
                });
            }
        };

        // On failure the current page is closed and the loading dialog hidden first. Then the
        // server's message is shown with an OK button.
        server.failedCallback = server.new FailedCallBack() {

            @Override
            protected void onFailed(ErrorPack aErrorPack) {

                final ErrorPack error_pack = aErrorPack;

                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        MisPageContainer.instance().closeCurrentPage(false);

                        LoadingDialog.hideDialog();

                    /* Error dialog */
                        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                                .setMessage(error_pack.error_message)
                                .setPositiveButton(getActivity().getString(R.string.command_ok), null)
                                .show();
                    }
                });
            }
        };

        // The query runs on a plain thread so it does not block the UI thread. The callbacks above
        // move the results back to the UI thread.
        new Thread() {
            public void run() {

                String search_date = aSearchDate;

                if (search_date == null) {
                    search_date = DateTime.getLocalDateString(Util.getToday());
                }

                // The query is keyed by the booking's IDCD value and the date string.
                server.queryAirportByDate(getDataInstance().getIDCD(), search_date);
            }
        }.start();
    }

    /**
     * Redraws the whole form from the booking data: the title by IDCD, the airport labels, the
     * passenger counts, the dates, the round-trip layout and the cabin toggle. Everything runs in
     * one try, so the first exception stops the rest of the redraw and is only printed. It is
     * called after every change made on this page.
     */
    private void loadDataFromInstance(){
        try {
            if (getDataInstance().getIDCD().equalsIgnoreCase("D")) {

                setTitle(getI18nResourceString(R.string.transasia_mobile_booking_1));

            } else if (getDataInstance().getIDCD().equalsIgnoreCase("I")) {

                setTitle(getI18nResourceString(R.string.transasia_mobile_booking_2));
            } else if (getDataInstance().getIDCD().equalsIgnoreCase("J")) {

                setTitle(getI18nResourceString(R.string.transasia_mobile_booking_3));
            }

            // A non-empty airport shows in the input text colour. An empty one shows a prompt
            // string in the default colour.
            if(getDeparture().length() != 0){
                _departure.setText(getDeparture());
                _departure.setTextColor(Util.getColorFromResourceId(R.drawable.bookingInputTextColor));
            }else{
                _departure.setText(getActivity().getString(R.string.select_flight_departure));
                _departure.setTextColor(Util.getColorFromResourceId(R.drawable.bookingInputTextColorDefault));
            }

            if(getArrival().length() != 0){
                _arrival.setText(getArrival());
                _arrival.setTextColor(Util.getColorFromResourceId(R.drawable.bookingInputTextColor));
            }else{
                _arrival.setText(getActivity().getString(R.string.select_flight_aim));
                _arrival.setTextColor(Util.getColorFromResourceId(R.drawable.bookingInputTextColorDefault));
            }

            /********************************************************
             * 各目的票數
             *
             *******************************************************/

            TextView passenger_ad = (TextView) getActivity().findViewById(R.id.passenger_ad);
            // Counts are shown as plain decimal numbers.
            passenger_ad.setText(String.valueOf(getDataInstance().getAdultCount()));

            TextView passenger_ch = (TextView) getActivity().findViewById(R.id.passenger_ch);
            // For any IDCD other than D, the child row gets a different icon and the SRC, DIS and
            // ANN rows are hidden, though their text is still set.
            if (!getDataInstance().getIDCD().equalsIgnoreCase("D")) {
                passenger_ch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.booking_icon4_g, 0, 0, 0);
            }
            passenger_ch.setText(String.valueOf(getDataInstance().getChildCount()));

            TextView passenger_cd = (TextView) getActivity().findViewById(R.id.passenger_cd);
            if (!getDataInstance().getIDCD().equalsIgnoreCase("D")) {
                passenger_cd.setVisibility(View.GONE);
            }
            passenger_cd.setText(String.valueOf(getDataInstance().getSRCCount()));

            TextView passenger_sb = (TextView) getActivity().findViewById(R.id.passenger_sb);
            if (!getDataInstance().getIDCD().equalsIgnoreCase("D")) {
                passenger_sb.setVisibility(View.GONE);
            }
            passenger_sb.setText(String.valueOf(getDataInstance().getDISCount()));

            TextView passenger_at = (TextView) getActivity().findViewById(R.id.passenger_at);
            if (!getDataInstance().getIDCD().equalsIgnoreCase("D")) {
                passenger_at.setVisibility(View.GONE);
            }
            passenger_at.setText(String.valueOf(getDataInstance().getANNCount()));

            // The second passenger row, with the ADR to MIL counts, exists only for domestic
            // bookings. Otherwise that row and its separator line are hidden.
            if (getDataInstance().isDomestic()) {
                TextView passenger_adr = (TextView) getActivity().findViewById(R.id.passenger_adr);
                passenger_adr.setText(String.valueOf(getDataInstance().getADRCount()));

                TextView passenger_chr = (TextView) getActivity().findViewById(R.id.passenger_chr);
                passenger_chr.setText(String.valueOf(getDataInstance().getCHRCount()));

                TextView passenger_srr = (TextView) getActivity().findViewById(R.id.passenger_srr);
                passenger_srr.setText(String.valueOf(getDataInstance().getSRRCount()));

                TextView passenger_mdr = (TextView) getActivity().findViewById(R.id.passenger_mdr);
                passenger_mdr.setText(String.valueOf(getDataInstance().getMDRCount()));

                TextView passenger_cms = (TextView) getActivity().findViewById(R.id.passenger_cms);
                passenger_cms.setText(String.valueOf(getDataInstance().getCMSCount()));

                TextView passenger_mil = (TextView) getActivity().findViewById(R.id.passenger_mil);
                passenger_mil.setText(String.valueOf(getDataInstance().getMILCount()));
            }else {
                getActivity().findViewById(R.id.select_passenger2_line).setVisibility(View.GONE);
                getActivity().findViewById(R.id.select_passenger2).setVisibility(View.GONE);
            }

            // Dates are stored as yyyy-MM-dd. The year label takes the first four characters. The
            // date label takes everything after the first dash, with dashes turned into slashes,
            // giving MM/dd. The weekday comes from parsing the string and passing its DAY_OF_WEEK
            // to getWeekString.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Calendar cal = Calendar.getInstance();
            String yearStr, dateStr;
            String departureDateStr = getDataInstance().getDepartureDate();

            if (departureDateStr != null && departureDateStr.length() > 0) {
                yearStr = departureDateStr.substring(0, 4);
                dateStr = departureDateStr.substring(5).replace('-', '/');

                // A badly formed date makes parse throw, which ends the rest of the redraw through
                // the outer catch.
                cal.setTime(sdf.parse(departureDateStr));
                int week = cal.get(Calendar.DAY_OF_WEEK);
                String weekStr = getWeekString(week);

                _departure_year_label.setText(yearStr);
                _departure_week_label.setText(weekStr);
                _departure_date_label.setText(dateStr);
            }

            String returnDateStr = getDataInstance().getReturnDate();
            // A blank return date is not drawn; a string of only spaces also counts as blank here.
            if (returnDateStr != null && returnDateStr.trim().length() != 0) {
                yearStr = returnDateStr.substring(0, 4);
                dateStr = returnDateStr.substring(5).replace('-', '/');

                cal.setTime(sdf.parse(returnDateStr));
                int week = cal.get(Calendar.DAY_OF_WEEK);
                String weekStr = getWeekString(week);

                _return_year_label.setText(yearStr);
                _return_week_label.setText(weekStr);
                _return_date_label.setText(dateStr);

                boolean contains_return = getDataInstance().getContainsReturn();


                // Inside this block the return date is already non-blank, so only the round-trip
                // flag decides visibility. The block below sets visibility again anyway.
                if (contains_return && returnDateStr != null && returnDateStr.length() > 0) {
                    _return_date_layout.setVisibility(View.VISIBLE);
                } else {
                    _return_date_layout.setVisibility(View.GONE);
                }
            }


            if (getCabin().length() != 0) {

            } else {

            }


            // A round trip shows the return block and gives the date row no left margin. One-way
            // hides the return block and indents the date row by 70 dp, converted to pixels.
            if (getDataInstance().getContainsReturn()) {

                _return_date_layout.setVisibility(View.VISIBLE);

                LinearLayout date_layout = (LinearLayout) getActivity().findViewById(R.id.date_layout);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, 0);
                date_layout.setLayoutParams(params);

            } else {

                _return_date_layout.setVisibility(View.GONE);

                LinearLayout date_layout = (LinearLayout) getActivity().findViewById(R.id.date_layout);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(Util.convertDipToPixel(getActivity(), 70.0F), 0, 0, 0);
                date_layout.setLayoutParams(params);
            }


            // Cabin toggles apply only when IDCD is not D. Y highlights the left button and C the
            // right one; any other cabin value leaves both as they were. For D the cabin row and
            // its divider are hidden.
            if (!getDataInstance().getIDCD().equalsIgnoreCase("D")) {

                if (getDataInstance().getCabin().equalsIgnoreCase("Y")) {

                    _cabin_y.setBackgroundResource(R.drawable.booking_cabin_l);
                    _cabin_y.setTextColor(Color.WHITE);

                    _cabin_c.setBackgroundResource(0);
                    _cabin_c.setTextColor(Color.BLACK);
                } else if (getDataInstance().getCabin().equalsIgnoreCase("C")) {

                    _cabin_y.setBackgroundResource(0);
                    _cabin_y.setTextColor(Color.BLACK);

                    _cabin_c.setBackgroundResource(R.drawable.booking_cabin_r);
                    _cabin_c.setTextColor(Color.WHITE);
                }

            } else {
                ViewGroup divider_cabin = (ViewGroup) getActivity().findViewById(R.id.divider_cabin);
                divider_cabin.setVisibility(View.GONE);

                ViewGroup cabin = (ViewGroup) getActivity().findViewById(R.id.cabin);
                cabin.setVisibility(View.GONE);
            }
        }catch (Throwable aThrowable){
            aThrowable.printStackTrace();
        }
    }


    /**
     * Styles the one-way and round-trip buttons and the date row from the round-trip flag. For
     * round trips it also moves the return date forward if it falls before departure. When the
     * flag is set, the departure date must be a non-null yyyy-MM-dd string, because it is split
     * and parsed without checks.
     */
    private void refreshContainsReturnState(Button aOneWay, Button aWithReturn){

        if (getDataInstance().getContainsReturn()) {

            _return_date_layout.setVisibility(View.VISIBLE);

            aWithReturn.setBackgroundResource(R.drawable.booking_topbtr_d);
            aWithReturn.setTextColor(Color.WHITE);

            aOneWay.setBackgroundResource(R.drawable.booking_topbt_u);
            aOneWay.setTextColor(Util.getColorFromResourceId(R.drawable.bookingInputTextColorDefault));

            LinearLayout date_layout = (LinearLayout) getActivity().findViewById(R.id.date_layout);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 0);
            date_layout.setLayoutParams(params);


            String departure_date = getDataInstance().getDepartureDate();

            // The parts are year, month and day. The month is reduced by one because Calendar
            // months start at 0.
            String[] array = departure_date.split("-");

            Calendar departure = Calendar.getInstance();
            // Calendar.set keeps the current time of day. The return Calendar is created a little
            // later, so on the same day return_time is slightly larger and the date is not moved.
            departure.set (Integer.parseInt(array[0]), Integer.parseInt(array[1]) - 1, Integer.parseInt(array[2]));

            DebugLogger.println(TAG, String.format("departureDate: %s", departure));

            Long departure_time = departure.getTimeInMillis();

            if (getDataInstance().getReturnDate() != null && getDataInstance().getReturnDate().trim().length() != 0) {

                String return_date = getDataInstance().getReturnDate();

                String[] array2 = return_date.split("-");

                Calendar returnDate = Calendar.getInstance();
                returnDate.set(Integer.parseInt(array2[0]), Integer.parseInt(array2[1]) - 1, Integer.parseInt(array2[2]));

                DebugLogger.println(TAG, String.format("returnDate: %s", returnDate));

                Long return_time = returnDate.getTimeInMillis();

                DebugLogger.println(TAG, String.format("if return_time( %d ) < departure_time( %d )", return_time, departure_time));

                // Example: departure on day 10 of a month and return on day 8 give return_time
                // below departure_time. The return date then becomes departure plus two days, day
                // 12. Calendar.add carries over month and year ends.
                if (return_time < departure_time) {

                    String departDateStr = getDataInstance().getDepartureDate();

                    String[] departDateArray = departDateStr.split("-");

                    Calendar c = Calendar.getInstance();
                    c.set(Integer.parseInt(departDateArray[0]), Integer.parseInt(departDateArray[1]) - 1, Integer.parseInt(departDateArray[2]));
                    c.add(Calendar.DATE, 2);

                    // The new date is written back in the same yyyy-MM-dd format the parsing above
                    // expects.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                    getDataInstance().setReturnDate(sdf.format(c.getTime()));

                    DebugLogger.println(TAG, String.format("new ReturnDate: %s", c));
                }
            }
        } else {


            // Switching to one-way only restyles the controls and leaves the stored return date
            // untouched.
            _return_date_layout.setVisibility(View.GONE);

            aOneWay.setBackgroundResource(R.drawable.booking_topbt_d);
            aOneWay.setTextColor(Color.WHITE);

            aWithReturn.setBackgroundResource(R.drawable.booking_topbtr_u);
            aWithReturn.setTextColor(Util.getColorFromResourceId(R.drawable.bookingInputTextColorDefault));

            LinearLayout date_layout = (LinearLayout) getActivity().findViewById(R.id.date_layout);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(Util.convertDipToPixel(getActivity(), 70.0F), 0, 0, 0);
            date_layout.setLayoutParams(params);
        }
    }


    /**
     * Leaving this page with back resets the form and arms a fresh airport reload for the next
     * open.
     */
    @Override
    public void onPageBack() {

        super.onPageBack();

        clear();
    }

    /**
     * Resets both airport codes and sets the passengers to one adult and zero of every other type.
     * It also sets _first_open, so the next open reloads airports. Airport names, dates, cabin and
     * the round-trip flag are not reset.
     */
    public void clear() {

        getDataInstance().setDepartureAirportCode("");
        getDataInstance().setArrivalAirportCode("");
        getDataInstance().setAdultCount(1);
        getDataInstance().setChildCount(0);
        getDataInstance().setSRCCount(0);
        getDataInstance().setDISCount(0);
        getDataInstance().setANNCount(0);
        getDataInstance().setADRCount(0);
        getDataInstance().setCHRCount(0);
        getDataInstance().setSRRCount(0);
        getDataInstance().setMDRCount(0);
        getDataInstance().setCMSCount(0);
        getDataInstance().setMILCount(0);


        _first_open = true;
    }

    /**
     * Wires every control on the form. It runs on each open and puts fresh listeners on views that
     * were just looked up again.
     */
    private void setListener() {

        Button forward = (Button) getActivity().findViewById(R.id.comfirm);
        forward.setText(getI18nResourceString(R.string.next));
        forward.setOnClickListener(_forward_listener);


        // The passenger page receives the same booking instance, so counts changed there are
        // written straight into this page's data.
        _ticket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {

                PageBookingSelectPassenger page
                        = (PageBookingSelectPassenger) MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_BOOKING_SELECT_PASSENGER);

                page.setDataInstance(getDataInstance());

                MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_BOOKING_SELECT_PASSENGER, true);
            }
        });


        final Button oneWay = (Button) getActivity().findViewById(R.id.one_way);
        final Button withReturn = (Button) getActivity().findViewById(R.id.with_return);

        // One-way only restyles the controls. Round trip also redraws, so a return date that
        // refreshContainsReturnState may have moved shows in its labels.
        oneWay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {

                getDataInstance().setContainsReturn(false);

                refreshContainsReturnState(oneWay, withReturn);
            }
        });

        withReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {

                getDataInstance().setContainsReturn(true);

                refreshContainsReturnState(oneWay, withReturn);

                loadDataFromInstance();
            }
        });

        // Applies the stored trip type once when the controls are first wired.
        refreshContainsReturnState(oneWay, withReturn);

        // Both route labels share one airport picker page. Each click sets its data source, title
        // and listener again, so the most recent click decides which field receives the selection.
        final PageFlightScheduleSelectAirportCode page = (PageFlightScheduleSelectAirportCode) MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_FLIGHT_SCHEDULE_SELECT_AIRPORT_CODE);

        _departure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {

                if (getDataInstance().isDomestic()) {
                    page.setDatasource(2);
                } else {

                    if(getDataInstance().getIDCD().equalsIgnoreCase("I")){

                        page.setDatasource(4);
                    }else{

                        page.setDatasource(3);
                    }
                }

                page.setTitle(getI18nResourceString(R.string.mobile_booking));

                page.setListener(new PageFlightScheduleSelectAirportCode.SelectFlightAirportCodeListener() {
                    @Override
                    public void onSelect(FlightAirport aAirport) {

                        // Picking a departure clears the arrival code, because the arrival list is
                        // filtered by the departure code.
                        getDataInstance().setDepartureAirportCode(aAirport.getCode());
                        getDataInstance().setDepartureAirportName(aAirport.getName());

                        getDataInstance().setArrivalAirportCode("");
                    }
                });

                MisPageContainer.instance().switchToPage(page, true);
            }
        });


        _arrival.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {

                // An arrival can only be picked after a departure. A blank departure code shows a
                // dialog with the err_30 title and does not open the picker.
                if (getDataInstance().getDepartureAirportCode().trim().length() == 0) {

                    new AlertDialog.Builder(getActivity())
                            .setPositiveButton(getActivity().getString(R.string.command_ok), null)
                            .setTitle(getActivity().getString(R.string.mobile_booking_main_err_30))
                            .show();

                } else {
                    if (getDataInstance().isDomestic()) {

                        page.setDatasource(2);

                        // The arrival list is limited to the segments loaded in
                        // reloadFlightSegment for the chosen departure airport.
                        page.setFilter(FlightSegmentDataInstance.getInstance().getAirPortListFilter(getDataInstance().getDepartureAirportCode()));

                    } else {

                        if(getDataInstance().getIDCD().equalsIgnoreCase("I")){

                            page.setDatasource(4);
                            page.setFilter(FlightSegmentDataInstance.getInstance().getAirPortListFilter(getDataInstance().getDepartureAirportCode()));
                        }else{

                            page.setDatasource(3);
                            page.setFilter(FlightSegmentDataInstance.getInstance().getAirPortListFilter(getDataInstance().getDepartureAirportCode()));
                        }

                    }

                    page.setTitle(getI18nResourceString(R.string.mobile_booking));

                    page.setListener(new PageFlightScheduleSelectAirportCode.SelectFlightAirportCodeListener() {
                        @Override
                        public void onSelect(FlightAirport aAirport) {
                            getDataInstance().setArrivalAirportCode(aAirport.getCode());
                            getDataInstance().setArrivalAirportName(aAirport.getName());
                        }
                    });

                    MisPageContainer.instance().switchToPage(page, true);
                }
            }
        });

        // The swap button is shown only for domestic bookings. It swaps codes and names together,
        // then redraws the form.
        ImageButton exchange_airport = (ImageButton) getActivity().findViewById(R.id.exchange_airport);
        if (!getDataInstance().isDomestic()) {
            exchange_airport.setVisibility(View.GONE);
        }

        exchange_airport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String tempAirportCode = getDataInstance().getDepartureAirportCode();
                getDataInstance().setDepartureAirportCode(getDataInstance().getArrivalAirportCode());
                getDataInstance().setArrivalAirportCode(tempAirportCode);

                String tempAirportName = getDataInstance().getDepartureAirportName();
                getDataInstance().setDepartureAirportName(getDataInstance().getArrivalAirportName());
                getDataInstance().setArrivalAirportName(tempAirportName);

                loadDataFromInstance();
            }
        });


        // Both note buttons open the shared note page. isDomestic chooses the notice resource
        // index, and the button's own text becomes the note title.
        Button note = (Button) getActivity().findViewById(R.id.note_1);
        note.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageBookingNote page = (PageBookingNote) MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_BOOKING_NOTE);

                page.setType(PageBookingNote.TYPE_NORMAL);
                if (getDataInstance().isDomestic()) {
                    page.setNote(PageBookingNote.NOTICE_RESOURCE[5]);
                } else {
                    page.setNote(PageBookingNote.NOTICE_RESOURCE[7]);
                }

                page.setNoteTitle(((Button) v).getText().toString());

                MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_BOOKING_NOTE, true);
            }
        });

        Button note_2 = (Button) getActivity().findViewById(R.id.note_2);
        note_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageBookingNote page = (PageBookingNote) MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_BOOKING_NOTE);

                page.setType(PageBookingNote.TYPE_NORMAL);
                if (getDataInstance().isDomestic()) {
                    page.setNote(PageBookingNote.NOTICE_RESOURCE[6]);
                } else {
                    page.setNote(PageBookingNote.NOTICE_RESOURCE[8]);
                }

                page.setNoteTitle(((Button) v).getText().toString());

                MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_BOOKING_NOTE, true);
            }
        });

        // Each cabin click stores its code and redraws, which moves the highlight to that button.
        _cabin_y.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getDataInstance().setCabin("Y");

                loadDataFromInstance();
            }
        });

        _cabin_c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getDataInstance().setCabin("C");
                loadDataFromInstance();
            }
        });
    }

    @Override
    public void onRefreshPage() {

    }

    /**
     * Only makes the return-date block's visibility match the round-trip flag again. It uses the
     * _return_date_layout found in an earlier onPageOpened.
     */
    @Override
    public void onRestorePage() {

        if (getDataInstance().getContainsReturn()) {
            _return_date_layout.setVisibility(View.VISIBLE);
        } else {
            _return_date_layout.setVisibility(View.GONE);
        }
    }
}
