/*
 * Runs the timetable search against the stub airline web services. FlightScreens.start opens the
 * app, and toRouteSearch fills the route on the schedule page. waitFor then polls page() until the
 * asynchronous load lands on the expected MisPageDefs page. The first test walks from the search
 * to the list, a journey's details and the return search. The second stops the stub and points the
 * HTTP proxy at a closed port to provoke the error alert. stop() after each test tears down the
 * state that FlightScreens shares between tests.
 */
package com.zalteno.airlines.ui;

import static com.zalteno.airlines.ui.FlightScreens.page;
import static com.zalteno.airlines.ui.FlightScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.norretix.util.basic.DateTime;
import com.zalteno.stubs.ws.AirlineWebServices;
import com.zalteno.tna.apps.AirlinesActivity;
import com.zalteno.tna.apps.R;

import java.net.ServerSocket;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Timetable: search (43, 41), the list (44), a journey's details (45) and its return flights a week later. */
@RunWith(RobolectricTestRunner.class)
public class TimetableJobTest {

	@After
	public void stop() {
		FlightScreens.stop();
	}

	@Test
	public void searchOpensTheJourneyAndItsReturnFlights() throws Exception {
		AirlinesActivity activity = FlightScreens.start();
		FlightScreens.toRouteSearch(activity, R.id.schedule, MisPageDefs.PAGE_FLIGHT_TIME, "TSA", "MZG");
		activity.findViewById(R.id.comfirm).performClick();
		// The list is loaded asynchronously, so the page number is polled rather than asserted
		// straight after the click.
		waitFor(() -> page() == MisPageDefs.PAGE_FLIGHT_TIME_SCHEDULE_LIST);
		LinearLayout rows = (LinearLayout) activity.findViewById(R.id.time_list_sl);
		assertTrue(rows.getChildCount() >= 2);

		// The earliest journey changes at Kaohsiung: GE 515, then GE 363.
		rows.getChildAt(0).performClick();
		waitFor(() -> page() == MisPageDefs.PAGE_FLIGHT_TIME_SCHEDULE_DETAILS);
		LinearLayout legs = (LinearLayout) activity.findViewById(R.id.list);
		// There is one row per leg of the connecting journey, and the first leg's flight number
		// keeps its leading zero.
		assertEquals(2, legs.getChildCount());
		assertEquals("0515", ((TextView) legs.getChildAt(0).findViewById(R.id.flight_number_z)).getText().toString());
		assertEquals("MZG", ((TextView) legs.getChildAt(1).findViewById(R.id.arrival).findViewById(R.id.time_element_departure_name)).getText().toString());

		// The return flights are looked up a week after the day searched, today.
		String[] week_later = DateTime.getLocalDateString(new Date(System.currentTimeMillis() + 7 * 86400000L)).split("/");
		assertEquals(week_later[2], ((TextView) activity.findViewById(R.id.fight_dynamics_schedule_details_day)).getText().toString());
		activity.findViewById(R.id.fight_dynamics_schedule_details_back_search).performClick();
		// The wait also requires rows, so the text checks below never run against an empty return
		// list.
		waitFor(() -> page() == MisPageDefs.PAGE_FLIGHT_TIME_SCHEDULE_LIST && ((LinearLayout) activity.findViewById(R.id.time_list_sl)).getChildCount() > 0);
		// The return search swaps the route, so departure ends with the original arrival and the
		// arrival ends with the original departure.
		assertTrue(((TextView) activity.findViewById(R.id.flight_departure)).getText().toString().endsWith("MZG"));
		assertTrue(((TextView) activity.findViewById(R.id.flight_arrive)).getText().toString().endsWith("TSA"));
	}

	@Test
	public void anUnreachableServerEndsTheLoadingWithAMessage() throws Exception {
		AirlinesActivity activity = FlightScreens.start();
		// the airline's server can't be reached when the search page loads its airports: the proxy names a port nothing serves
		AirlineWebServices.stop();
		// Port 0 asks for any free port. The socket closes at the end of the try block, leaving a
		// port number that nothing listens on.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		activity.findViewById(R.id.schedule).performClick();
		// answerAlert returns the alert text. The default server error message ends the loading,
		// and the app never reaches the timetable page.
		assertEquals(activity.getString(R.string.default_server_error_message), FlightScreens.answerAlert());
		assertTrue(page() != MisPageDefs.PAGE_FLIGHT_TIME);
	}
}
