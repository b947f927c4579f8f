/*
 * Drives the flight-status screens through the running app in Robolectric, clicking views as a
 * user would. Each test starts the app with FlightScreens and walks one of two paths: the route
 * path (route page, airport picker, schedule list, detail) or the number path (number page,
 * detail). After each click, waitFor runs until the page container reports the expected page,
 * because the pages load on worker threads. Several tests change a page's stored search through
 * its setter before tapping reload, so the rows shown prove which search the reload read.
 */
package com.zalteno.airlines.ui;

import static com.zalteno.airlines.ui.FlightScreens.answerAlert;
import static com.zalteno.airlines.ui.FlightScreens.page;
import static com.zalteno.airlines.ui.FlightScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norretix.util.basic.DateTime;
import com.zalteno.airlines.model.FlightAirport;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.stubs.ws.AirlineWebServices;
import com.zalteno.tna.apps.AirlinesActivity;
import com.zalteno.tna.apps.R;

import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Flight status by route (38, 41, 40, 42) and by flight number (39, 42), from the portal; by the mobile service (15, 22). */
@RunWith(RobolectricTestRunner.class)
public class FlightStatusJobTest {

	/**
	 * Runs after each test, passed or failed, so the next test starts with a fresh container and
	 * no remembered alert.
	 */
	@After
	public void stop() {
		FlightScreens.stop();
	}

	@Test
	public void byRouteListsTheDaysFlightsAndOpensOne() throws Exception {
		AirlinesActivity activity = FlightScreens.start();
		// Taps the flight-status button and waits until the route page is current and the airport
		// segments have loaded. It then picks TSA as departure and KHH as arrival on the picker,
		// coming back to the route page after each pick.
		FlightScreens.toRouteSearch(activity, R.id.flight_status, MisPageDefs.PAGE_FLIGHT_DYNAMICS_START_AND_END_POINT, "TSA", "KHH");
		// The arrival button shows the picked airport's name and code, so the picker's choice
		// reached the route page.
		assertEquals("Kaohsiung KHH", ((TextView) activity.findViewById(R.id.fight_dynamics_flight_aim_s)).getText().toString());

		// The sixth day button is three days from today.
		activity.findViewById(R.id.flight_time_timeline_1_s_2).performClick();
		// Now plus 3 × 86,400,000 ms is three days ahead, formatted by the same DateTime helper
		// and split on slashes. The third part is matched against the day label, and the second
		// and third joined by a slash against the list header.
		String[] day = DateTime.getLocalDateString(new Date(System.currentTimeMillis() + 3 * 86400000L)).split("/");
		assertEquals(day[2], ((TextView) activity.findViewById(R.id.fight_time_sail_date_day)).getText().toString());

		// Submits the route search; the schedule list is filled off the main thread, hence the
		// wait for its page.
		activity.findViewById(R.id.comfirm).performClick();
		waitFor(() -> page() == MisPageDefs.PAGE_FLIGHT_DYNAMICS_START_AND_END_POINT_SCHEDULE);
		LinearLayout rows = (LinearLayout) activity.findViewById(R.id.list);
		// Needs at least three rows, since the test opens the second one, index 1, below.
		assertTrue(rows.getChildCount() >= 3);
		// The list header repeats the chosen day, so the date picked on the route page reached the
		// schedule query.
		assertEquals(day[1] + "/" + day[2], ((TextView) activity.findViewById(R.id.day_text)).getText().toString());

		// The second row is the connection through Magong, GE 301 then GE 364.
		rows.getChildAt(1).performClick();
		waitFor(() -> page() == MisPageDefs.PAGE_FLIGHT_DYNAMICS_START_AND_END_POINT_DETAILED);
		LinearLayout legs = (LinearLayout) activity.findViewById(R.id.filght_dynamics_start_and_end_point_detailed_list_sd);
		// Each leg of the connection is one child of this layout. There must be two, and the
		// second's number, with surrounding whitespace trimmed, must be 364.
		assertEquals(2, legs.getChildCount());
		assertEquals("364", ((TextView) legs.getChildAt(1).findViewById(R.id.flight_number_text_item)).getText().toString().trim());
	}

	@Test
	public void byNumberRefusesAnEmptyNumberAndOpensTheFlight() throws Exception {
		AirlinesActivity activity = FlightScreens.start();
		// Opens the number page from the portal's flight-status button, then its flight-number
		// tab.
		FlightScreens.toFlightNumberSearch(activity);

		activity.findViewById(R.id.comfirm).performClick();
		// Confirm with an empty field gives the empty-number alert; answerAlert taps its button
		// and returns its text.
		assertEquals(activity.getString(R.string.flight_search_flight_number_empty), answerAlert());
		// A refused search leaves the number page current.
		assertEquals(MisPageDefs.PAGE_FLIGHT_DYNAMICS_FILGHT_NUMBER, page());

		EditText number = (EditText) activity.findViewById(R.id.fight_dynamics_fight_number_nu);
		number.setText("999");
		activity.findViewById(R.id.comfirm).performClick();
		// An unknown number comes back as an alert naming GE999, the typed digits after the
		// carrier code, again with no page change.
		assertTrue(answerAlert().contains("GE999"));
		assertEquals(MisPageDefs.PAGE_FLIGHT_DYNAMICS_FILGHT_NUMBER, page());

		number.setText("515");
		activity.findViewById(R.id.comfirm).performClick();
		// A known number skips the schedule list and opens the detail directly, with one leg for
		// 515.
		waitFor(() -> page() == MisPageDefs.PAGE_FLIGHT_DYNAMICS_START_AND_END_POINT_DETAILED);
		LinearLayout legs = (LinearLayout) activity.findViewById(R.id.filght_dynamics_start_and_end_point_detailed_list_sd);
		assertEquals(1, legs.getChildCount());
		assertEquals("GE", ((TextView) legs.getChildAt(0).findViewById(R.id.flight_name_text_item)).getText().toString());
		assertFalse(((TextView) legs.getChildAt(0).findViewById(R.id.flight_plan_status_item)).getText().toString().isEmpty());
	}

	@Test
	public void detailReloadShowsTheFlightFoundAgain() throws Exception {
		AirlinesActivity activity = FlightScreens.start();
		FlightScreens.toFlightNumberSearch(activity);
		((EditText) activity.findViewById(R.id.fight_dynamics_fight_number_nu)).setText("515");
		activity.findViewById(R.id.comfirm).performClick();
		waitFor(() -> page() == MisPageDefs.PAGE_FLIGHT_DYNAMICS_START_AND_END_POINT_DETAILED);
		// the search, as the reload reads it, is now GE 9101, which flies two legs
		((PageFlightDynamicsFilghtNumber) MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_FLIGHT_DYNAMICS_FILGHT_NUMBER)).setSearchFlightNumber("9101");
		// The detail's confirm is its reload. The page stays the same, so the wait is on the
		// loading overlay turning GONE rather than on a page change.
		activity.findViewById(R.id.comfirm).performClick();
		View overlay = activity.findViewById(R.id.loading);
		waitFor(() -> overlay.getVisibility() == View.GONE);
		LinearLayout legs = (LinearLayout) activity.findViewById(R.id.filght_dynamics_start_and_end_point_detailed_list_sd);
		// Two legs, the second numbered 9101, show that the reload searched the changed number
		// rather than reusing the 515 result.
		assertEquals(2, legs.getChildCount());
		assertEquals("9101", ((TextView) legs.getChildAt(1).findViewById(R.id.flight_number_text_item)).getText().toString().trim());
	}

	@Test
	public void byMobileServiceShowsTheFlightsStatusOrTheAnswersMessage() throws Exception {
		AirlinesActivity activity = FlightScreens.start();
		// page 15's client ignores the proxy setting: it reaches the stand-in by the hosts file, on the port its URL names
		AirlineWebServices.listen(Uri.parse(activity.getString(R.string.web_service)).getPort());
		// The flight-status form is opened directly through the container, not from a portal
		// button.
		MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_FLIGHT_STATUS, true);
		waitFor(() -> page() == MisPageDefs.PAGE_FLIGHT_STATUS);
		((EditText) activity.findViewById(R.id.AppFlightNumber)).setText("515");
		activity.findViewById(R.id.AppExecute).performClick();
		// Waits for both the result page and at least one child in its view group, so the
		// assertions below never read an empty group.
		waitFor(() -> page() == MisPageDefs.PAGE_FLIGHT_STATUS_RESULT && ((ViewGroup) activity.findViewById(R.id.viewgroup)).getChildCount() > 0);
		assertEquals(activity.getString(R.string.page_flight_status_title), ((TextView) activity.findViewById(R.id.title)).getText().toString());
		ViewGroup flights = (ViewGroup) activity.findViewById(R.id.viewgroup);
		assertEquals("GE515", ((TextView) flights.getChildAt(0).findViewById(R.id.flight)).getText().toString());
		// The segment row joins the two airport names with " - ", and the predicted departure for
		// GE515 is 07:30.
		assertEquals("Taipei Songshan - Kaohsiung", ((TextView) flights.getChildAt(0).findViewById(R.id.segment)).getText().toString());
		assertEquals("07:30", ((TextView) flights.getChildAt(0).findViewById(R.id.predicted_depart_time)).getText().toString());
		assertFalse(((TextView) flights.getChildAt(0).findViewById(R.id.status)).getText().toString().isEmpty());

		// Closing the result page returns to the form, which is used again for the second query.
		MisPageContainer.instance().closeCurrentPage(true);
		waitFor(() -> page() == MisPageDefs.PAGE_FLIGHT_STATUS);
		((EditText) activity.findViewById(R.id.AppFlightNumber)).setText("999");
		activity.findViewById(R.id.AppExecute).performClick();
		// the loading indicator, an alert as well, shows until the answer's message follows it
		waitFor(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("GE999"));
		// The answer names the flight and today's date, built with the same DateTime formatter. No
		// alert has been answered in this test yet, so answerAlert takes the newest dialog, taps
		// it and returns that text.
		assertEquals("Flight GE999 does not fly on " + DateTime.getLocalDateString(new Date()) + ".", answerAlert());
	}

	@Test
	public void scheduleReloadFindingOneFlightOpensItsDetail() throws Exception {
		// Leaves the app on the detail page that the schedule list's reload opened after the
		// arrival was changed to Kinmen.
		AirlinesActivity activity = toDetailOfAScheduleReloadFindingOneFlight();
		// the detail page's own reload, not the list's
		assertSame(MisPageContainer.instance().getCurrentPage(), shadowOf((View) activity.findViewById(R.id.comfirm)).getOnClickListener());
	}

	@Test
	public void detailOpenedByAScheduleReloadReloadsItsSearch() throws Exception {
		AirlinesActivity activity = toDetailOfAScheduleReloadFindingOneFlight();
		// Tapping confirm runs the detail's reload, which reads the route search, still TSA to KNH
		// after the setup.
		activity.findViewById(R.id.comfirm).performClick();
		View overlay = activity.findViewById(R.id.loading);
		waitFor(() -> overlay.getVisibility() == View.GONE);
		// waitFor gives up after 20 seconds without failing, so this assertion turns a reload that
		// never ends into a test failure.
		assertEquals(View.GONE, overlay.getVisibility());
		LinearLayout legs = (LinearLayout) activity.findViewById(R.id.filght_dynamics_start_and_end_point_detailed_list_sd);
		// The first leg is 5111, the only flight to Kinmen, so the reload used the route search.
		assertEquals("5111", ((TextView) legs.getChildAt(0).findViewById(R.id.flight_number_text_item)).getText().toString().trim());
	}

	/**
	 * The list of TSA to KHH (40); then the search, as its reload reads it, is to Kinmen, which GE 5111 alone flies,
	 * and the list's reload opens that flight's detail.
	 */
	private static AirlinesActivity toDetailOfAScheduleReloadFindingOneFlight() throws Exception {
		AirlinesActivity activity = FlightScreens.start();
		// Route search from TSA to KHH, then confirm to reach the schedule list.
		FlightScreens.toRouteSearch(activity, R.id.flight_status, MisPageDefs.PAGE_FLIGHT_DYNAMICS_START_AND_END_POINT, "TSA", "KHH");
		activity.findViewById(R.id.comfirm).performClick();
		waitFor(() -> page() == MisPageDefs.PAGE_FLIGHT_DYNAMICS_START_AND_END_POINT_SCHEDULE);
		// An airport with only its code set is all the search needs here.
		FlightAirport kinmen = new FlightAirport();
		kinmen.setCode("KNH");
		((PageFlightDynamicsStartAndEndPint) MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_FLIGHT_DYNAMICS_START_AND_END_POINT)).setSearchArrivalAirport(kinmen);
		// The overlay is looked up once, before the tap, so the wait below can poll its
		// visibility.
		View overlay = activity.findViewById(R.id.loading);
		activity.findViewById(R.id.comfirm).performClick();
		// Waits for the detail page and the hidden overlay together, so the returned activity
		// shows a finished load.
		waitFor(() -> page() == MisPageDefs.PAGE_FLIGHT_DYNAMICS_START_AND_END_POINT_DETAILED && overlay.getVisibility() == View.GONE);
		return activity;
	}
}
