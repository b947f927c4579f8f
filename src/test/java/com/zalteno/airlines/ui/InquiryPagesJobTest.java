/*
 * Opens, one after another in a single test, inquiry pages reachable only through the container,
 * and feeds two of them a FlightSchedule built in memory. The airport-code page lists the
 * schedule's airports and filters them by a typed search. The reservation page turns a tapped city
 * row into a call intent once its alert is answered. The schedule portal's first tile loads its
 * URL in the web view page, and the flight-status form refuses an empty number.
 */
package com.zalteno.airlines.ui;

import static com.zalteno.airlines.ui.FlightScreens.answerAlert;
import static com.zalteno.airlines.ui.FlightScreens.page;
import static com.zalteno.airlines.ui.FlightScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalteno.airlines.model.FlightAirport;
import com.zalteno.airlines.model.FlightReservationTel;
import com.zalteno.airlines.model.FlightSchedule;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.tna.apps.AirlinesActivity;
import com.zalteno.tna.apps.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The inquiry pages the container registers and no page leads to, opened as the code opens pages:
 * airport codes (5) and reservation numbers (6) from a flight schedule handed to them, the schedule
 * portal (21) and its web view (20), and the flight-status form (15).
 */
@RunWith(RobolectricTestRunner.class)
public class InquiryPagesJobTest {

	@After
	public void stop() {
		FlightScreens.stop();
	}

	@Test
	public void inquiryPagesOpenAndDoTheirWork() throws Exception {
		AirlinesActivity activity = FlightScreens.start();
		// A schedule with two airports and one reservation number, handed to each page through its
		// setter before the page is opened.
		FlightSchedule schedule = new FlightSchedule();
		for (String[] a : new String[][] { { "TSA", "Taipei Songshan" }, { "KHH", "Kaohsiung" } }) {
			FlightAirport airport = new FlightAirport();
			airport.setCode(a[0]);
			airport.setName(a[1]);
			schedule.addAirport(airport);
		}
		FlightReservationTel taipei = new FlightReservationTel();
		taipei.setCityName("Taipei");
		taipei.setCityCode("TPE");
		taipei.setTel("02-2345-6789");
		schedule.addReservationTel(taipei);

		((PageFlightScheduleInquireAirportCode) MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_FLIGHT_SCHEDULE_INQUIRE_AIRPORT_CODE)).setFlightSchedule(schedule);
		MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_FLIGHT_SCHEDULE_INQUIRE_AIRPORT_CODE, true);
		waitFor(() -> page() == MisPageDefs.PAGE_FLIGHT_SCHEDULE_INQUIRE_AIRPORT_CODE);
		// Both airports of the schedule are listed, one row each.
		assertEquals(2, ((LinearLayout) activity.findViewById(R.id.list)).getChildCount());
		((EditText) activity.findViewById(R.id.search)).setText("kao");
		// Searching for "kao" leaves only KHH, so the filter matches the airport's name, not just
		// its code.
		activity.findViewById(R.id.search_button).performClick();
		waitFor(() -> ((LinearLayout) activity.findViewById(R.id.list)).getChildCount() == 1);
		assertEquals("KHH", ((TextView) activity.findViewById(R.id.airport_code)).getText().toString());

		((PageFlightScheduleInquireReservationTel) MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_FLIGHT_SCHEDULE_INQUIRE_RESERVATION_TEL)).setFlightSchedule(schedule);
		MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_FLIGHT_SCHEDULE_INQUIRE_RESERVATION_TEL, true);
		waitFor(() -> page() == MisPageDefs.PAGE_FLIGHT_SCHEDULE_INQUIRE_RESERVATION_TEL);
		// The SIM state is set to ready before the tap, and the test then expects a call intent.
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
		((android.view.View) activity.findViewById(R.id.city_tel).getParent()).performClick();
		// The alert shown before calling is answered with its first button, which lets the call
		// start.
		answerAlert();
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The intent is a direct call to the stored number.
		assertEquals("tel:02-2345-6789", call.getData().toString());

		MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_FLIGHT_SCHEDULE_PORTAL, true);
		waitFor(() -> page() == MisPageDefs.PAGE_FLIGHT_SCHEDULE_PORTAL);
		GridView portal = (GridView) activity.findViewById(R.id.schedule_portal_list);
		// Clicks the first tile with no view; its position and id are both 0.
		portal.performItemClick(null, 0, 0);
		waitFor(() -> page() == MisPageDefs.PAGE_WEBVIEW);
		// The web view's last loaded URL is the mobile schedule address from the resources.
		assertEquals(activity.getString(R.string.page_portal_item_mobile_schedule_url),
				shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());

		MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_FLIGHT_STATUS, true);
		waitFor(() -> page() == MisPageDefs.PAGE_FLIGHT_STATUS);
		activity.findViewById(R.id.AppExecute).performClick();
		// Execute with no number gives the empty-number alert, and the form stays current.
		assertEquals(activity.getString(R.string.alert_flight_number_can_not_be_empty), answerAlert());
		assertEquals(MisPageDefs.PAGE_FLIGHT_STATUS, page());
	}
}
