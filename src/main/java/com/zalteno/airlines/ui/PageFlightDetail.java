/*
 * Shows one flight's schedule details on an Android page. A caller stores a FlightDetail and a
 * FlightRoute through the two setters. onPageOpened looks up the layout's views and sets a title
 * from the detail's start and expiry dates, and onRefreshPage fills those views. With exactly one
 * flight part, its number and aircraft type are shown inline; with any other count those blocks
 * are hidden, a span summary is shown, and for more than one part a row per part is appended to
 * the part list. onRefreshPage relies on the views bound in onPageOpened.
 */
package com.zalteno.airlines.ui;

import android.os.SystemClock;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalteno.airlines.model.FlightDetail;
import com.zalteno.airlines.model.FlightPart;
import com.zalteno.airlines.model.FlightRoute;
import com.zalteno.cone.IMisPage;
import com.zalteno.cone.ISoftCommandListener;
import com.zalteno.cone.MisAndroidPage;
import com.zalteno.cone.SoftCommand;
import com.zalteno.tna.apps.R;

public class PageFlightDetail extends MisAndroidPage implements ISoftCommandListener {

    /**
     * Set by setFlightDetail; while null, onPageOpened sets no title and onRefreshPage changes no
     * view.
     */
    private FlightDetail _detail = null;
    /**
     * Set by setFlightRoute; read by onRefreshPage only when _detail is non-null, for the route
     * header and the departure and arrival locations.
     */
    private FlightRoute _route = null;

    /**
     * Container that receives one inflated row per flight part when the detail has more than one
     * part.
     */
    private LinearLayout _list_flight_detail_part = null;
    private TextView _text_from_to = null;
    private TextView _text_expired_from = null;
    private TextView _text_arrive_to = null;
    private TextView _text_service_day = null;
    private TextView _text_flight_number = null;
    private TextView _text_flight_span = null;
    private TextView _text_aircraft_type = null;
    private TextView _text_departure_time = null;
    private TextView _text_arrive_time = null;

    public PageFlightDetail(int aViewId, int aPageType) {
	super(aViewId, aPageType);

    }

    @Override
    public void onInitPage() {

	// Routes soft command clicks to onCommandClicked on this same page.
	setSoftCommandListener(this);

	adjustUiControlStatus();
    }

    @Override
    public void onPageOpened() {

	// Binds every view field from the activity's current layout; onRefreshPage writes to these
	// fields, so it needs this method to have run first.
	_list_flight_detail_part = (LinearLayout) getActivity().findViewById(R.id.part_list);
	_text_from_to = (TextView) getActivity().findViewById(R.id.from_to);
	_text_expired_from = (TextView) getActivity().findViewById(R.id.expired_from);
	_text_arrive_to = (TextView) getActivity().findViewById(R.id.arrive_to);
	_text_service_day = (TextView) getActivity().findViewById(R.id.service_day);

	_text_flight_span = (TextView) getActivity().findViewById(R.id.flight_span);
	_text_flight_number = (TextView) getActivity().findViewById(R.id.flight_number);
	_text_aircraft_type = (TextView) getActivity().findViewById(R.id.aircraft_type);
	_text_departure_time = (TextView) getActivity().findViewById(R.id.departure_time);
	_text_arrive_time = (TextView) getActivity().findViewById(R.id.arrive_time);

	if (_detail != null) {
	    String start_date = _detail.getStartedDate();
	    if (start_date == null || start_date.equals("")) {
		start_date = "--";
	    }

	    String expired_date = _detail.getExpiredDate();
	    if (expired_date == null || expired_date.equals("")) {
		expired_date = "--";
	    }

	    // A missing start or expiry date shows as "--", so a detail with no start date gives a
	    // title of "-- - " followed by the expiry date.
	    String format = "%s - %s";
	    setTitle(String.format(format, start_date, expired_date));
	}

    }

    /**
     * Maps null or empty text to the "--" placeholder and returns any other string unchanged.
     */
    private String StringFilter(String aString) {

	if (aString == null || aString.equals("")) {
	    return "--";
	} else {
	    return aString;
	}

    }

    @Override
    public void onRefreshPage() {

	if (_detail != null) {

	    // The header reads departure, the localized word for "to", then arrival, joined by single
	    // spaces.
	    _text_from_to.setText(_route.getDepartureFrom() + " " + getI18nResourceString(R.string.string_format_to) + " " + _route.getArriveTo());

	    // Locations are shown as a name followed by the airport code in parentheses, so name X and
	    // code Y give "X(Y)".
	    String location_format = "%s(%s)";
	    String departure_from = String.format(location_format, _route.getDepartureFrom(), _route.getDeparturedAirportCode());
	    _text_expired_from.setText(StringFilter(departure_from));

	    String arrive_to = String.format(location_format, _route.getArriveTo(), _route.getArrivedAirportCode());
	    _text_arrive_to.setText(StringFilter(arrive_to));

	    String service_day = _detail.getDaysOfService();
	    if (service_day == null || service_day.equals("")) {
		service_day = "--";
	    }
	    _text_service_day.setText(StringFilter(service_day));

	    // A single part is shown inline, so the span block is not needed.
	    if (_detail.getPartCount() == 1) {
		FlightPart part = _detail.getPart(0);

		String flight_number = part.getFlightNumber();
		_text_flight_number.setText(StringFilter(flight_number));

		String aircraft_type = part.getAircraftType();
		_text_aircraft_type.setText(StringFilter(aircraft_type));

		// 隱藏 Flight Span 欄位
		getActivity().findViewById(R.id.flight_span_block).setVisibility(View.GONE);
		getActivity().findViewById(R.id.flight_span_block_divider).setVisibility(View.GONE);
	    } else {

		// Any count other than one, including zero, takes this branch: the single-flight number
		// and aircraft blocks and their dividers are hidden and replaced by a span summary.
		getActivity().findViewById(R.id.flight_number_block).setVisibility(View.GONE);
		getActivity().findViewById(R.id.flight_number_block_divider).setVisibility(View.GONE);
		getActivity().findViewById(R.id.aircraft_type_block).setVisibility(View.GONE);
		getActivity().findViewById(R.id.aircraft_type_block_divider).setVisibility(View.GONE);

		String flight_span_format = getI18nResourceString(R.string.page_flight_detail_flight_span_format);
		// The localized format receives the part count, for example 3 for a three-part flight.
		_text_flight_span.setText(String.format(flight_span_format, _detail.getPartCount()));
	    }

	    // Departure time comes from the first part and arrival time from the last, so a multi-part
	    // flight shows its overall start and end; a null part hides the matching time view
	    // instead.
	    FlightPart start_part = _detail.getPart(0);
	    if (start_part != null) {
		String departure_time = start_part.getDepartureTime();
		_text_departure_time.setText(StringFilter(departure_time));
	    } else {
		_text_departure_time.setVisibility(View.GONE);
	    }

	    // For three parts this reads the part at index 2.
	    FlightPart end_part = _detail.getPart(_detail.getPartCount() - 1);
	    if (end_part != null) {
		String arrive_time = end_part.getArriveTime();
		_text_arrive_time.setText(StringFilter(arrive_time));
	    } else {
		_text_arrive_time.setVisibility(View.GONE);
	    }

	    // Only multi-part details get per-part rows; each row is inflated without a parent and
	    // appended to the part list in part order.
	    if (_detail.getPartCount() > 1) {
		for (int i = 0; i < _detail.getPartCount(); i++) {
		    FlightPart part = _detail.getPart(i);
		    View view = getActivity().getLayoutInflater().inflate(R.layout.app_flight_detail_item, null);

		    SystemClock.currentThreadTimeMillis();

		    TextView flight_span_title = (TextView) view.findViewById(R.id.flight_span);
		    TextView item_expired_from = (TextView) view.findViewById(R.id.expired_from);
		    TextView item_arrive_to = (TextView) view.findViewById(R.id.arrive_to);

		    TextView item_flight_number = (TextView) view.findViewById(R.id.flight_number);
		    TextView item_aircraft_type = (TextView) view.findViewById(R.id.aircraft_type);

		    TextView item_departure_time = (TextView) view.findViewById(R.id.departure_time);
		    TextView item_arrive_time = (TextView) view.findViewById(R.id.arrive_time);

		    String flight_span_title_format = getI18nResourceString(R.string.page_flight_detail_flight_span_title);
		    String flight_location_format = "%s(%s)";

		    // Rows are numbered from 1, so the first part's title is formatted with 1.
		    flight_span_title.setText(String.format(flight_span_title_format, (i + 1)));
		    // Unlike the header fields, these per-part location strings are not passed through
		    // StringFilter.
		    item_expired_from.setText(String.format(flight_location_format, part.getDepartureFrom(), part.getDeparturedAirportCode()));
		    item_arrive_to.setText(String.format(flight_location_format, part.getArriveTo(), part.getArrivedAirportCode()));

		    item_flight_number.setText(StringFilter(part.getFlightNumber()));
		    item_aircraft_type.setText(StringFilter(part.getAircraftType()));

		    item_departure_time.setText(StringFilter(part.getDepartureTime()));
		    item_arrive_time.setText(StringFilter(part.getArriveTime()));

		    _list_flight_detail_part.addView(view);
		}
	    }
	}

    }

    @Override
    public void onRestorePage() {

    }

    @Override
    public void onPageClosed() {

    }

    private void adjustUiControlStatus() {

    }

    /**
     * Stores the detail that onPageOpened and onRefreshPage read; it must be set before the page
     * opens for the title and fields to be filled.
     */
    public void setFlightDetail(FlightDetail aFlightDetail) {
	_detail = aFlightDetail;
    }

    /**
     * Stores the route used for the header and locations; onRefreshPage reads it whenever a detail
     * is set, so both setters belong together.
     */
    public void setFlightRoute(FlightRoute aFlightRoute) {
	_route = aFlightRoute;
    }

    @Override
    public void onCommandClicked(SoftCommand aCommand, IMisPage aPage) {

    }
}
