/*
 * Follows a flight and a timetable from their result pages, then checks the stored record, the
 * backend and My Travel. Each follow taps the management button and answers two alerts, the
 * confirmation and the success notice, and FlightSubscriberTable must then hold one row. The
 * flight test then has the backend send a notice for that subscription and restarts the message
 * task so it fetches the notice. It expects an alert fragment with the notice text, then opens My
 * Travel and the flight's row. The timetable test reopens the followed route's list from My
 * Travel.
 */
package com.zalteno.airlines.ui;

import static com.zalteno.airlines.ui.FlightScreens.answerAlert;
import static com.zalteno.airlines.ui.FlightScreens.page;
import static com.zalteno.airlines.ui.FlightScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalteno.airlines.database.FlightSubscriberTable;
import com.zalteno.airlines.service.MessageLifeTask;
import com.zalteno.lib.service.AppService;
import com.zalteno.tna.apps.AirlinesActivity;
import com.zalteno.tna.apps.R;
import com.zalteno.tna.apps.StartApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Following a flight, from the start behind the licence: from its status (42) the subscription goes to
 * the Streams backend and is kept in FlightSubscriberTable; the backend's notice for it comes with the
 * message task, the followed flight shows in My Travel (61) with the count of its unread notices, and
 * its row opens the flight's current status with the notice.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowFlightJobTest {

	@After
	public void stop() {
		// Ends the app after each test so the next one starts fresh.
		FlightScreens.stop();
	}

	@Test
	public void followedFlightShowsInMyTravelAndOpensItsStatus() throws Exception {
		AirlinesActivity activity = FlightScreens.start();
		// A number search for 515 reaches the detail page, where the follow button is.
		FlightScreens.toFlightNumberSearch(activity);
		((EditText) activity.findViewById(R.id.fight_dynamics_fight_number_nu)).setText("515");
		activity.findViewById(R.id.comfirm).performClick();
		waitFor(() -> page() == MisPageDefs.PAGE_FLIGHT_DYNAMICS_START_AND_END_POINT_DETAILED);

		activity.findViewById(R.id.flight_travel_management_button_l).performClick();
		// The first alert asks to add the flight, and answering it with its first button confirms.
		// The second alert reports success.
		assertEquals(activity.getString(R.string.add_myflight_flight_status_dialog), answerAlert());
		assertEquals(activity.getString(R.string.add_myflight_subscribe_sussed), answerAlert());
		// Exactly one subscription row is stored. Its subscriber_id keys the backend's record,
		// which must name GE515.
		assertEquals(1, FlightSubscriberTable.loadAllData().length);
		String subscriber_id = FlightSubscriberTable.loadAllData()[0].getString("subscriber_id");
		assertEquals("GE515", StartApp.backend().server.subscription(subscriber_id).getString("flight_no"));

		// the backend's time-change notice for it, fetched by the message task's next run
		StartApp.backend().server.notifyFlight(subscriber_id, "TIM", "Now leaves at 07:50");
		// Restarting the message task triggers the fetch the notice needs.
		AppService.restartLifeTask(MessageLifeTask.class.getName());
		// The notice arrives as a dialog fragment tagged alert_view, and its message argument
		// carries the backend's text.
		waitFor(() -> activity.getFragmentManager().findFragmentByTag("alert_view") != null);
		DialogFragment notice = (DialogFragment) activity.getFragmentManager().findFragmentByTag("alert_view");
		assertEquals("Now leaves at 07:50", notice.getArguments().getString("message"));
		notice.dismiss();

		activity.findViewById(R.id.bottom_button_promotion).performClick();
		waitFor(() -> page() == MisPageDefs.PAGE_MY_TRAVEL_PORTAL);
		// The badge counts the one unread notice for the followed flight.
		assertEquals("1", ((TextView) activity.findViewById(R.id.notification_badge)).getText().toString());
		activity.findViewById(R.id.button_flight_status).performClick();
		View row = activity.findViewById(R.id.flight_number);
		assertEquals("515", ((TextView) row).getText().toString());
		((View) row.getParent().getParent().getParent()).performClick();
		waitFor(() -> page() == MisPageDefs.PAGE_FLIGHT_DYNAMICS_START_AND_END_POINT_DETAILED);
		LinearLayout legs = (LinearLayout) activity.findViewById(R.id.filght_dynamics_start_and_end_point_detailed_list_sd);
		assertEquals("515", ((TextView) legs.getChildAt(0).findViewById(R.id.flight_number_text_item)).getText().toString().trim());
		// Opened from My Travel, the detail hides the follow button and shows the notice's title,
		// text and flight number.
		assertEquals(View.GONE, activity.findViewById(R.id.flight_travel_management_button_l).getVisibility());
		assertEquals(activity.getString(R.string.tim_message), ((TextView) activity.findViewById(R.id.title_closed)).getText().toString());
		assertEquals("Now leaves at 07:50", ((TextView) activity.findViewById(R.id.notification_description)).getText().toString());
		assertTrue(((TextView) activity.findViewById(R.id.notification_flight_number)).getText().toString().contains("GE515"));
	}

	@Test
	public void followedTimetableShowsInMyTravelAndOpensItsList() throws Exception {
		AirlinesActivity activity = FlightScreens.start();
		// Timetable route search from TSA to MZG, started from the schedule button instead of the
		// flight-status one.
		FlightScreens.toRouteSearch(activity, R.id.schedule, MisPageDefs.PAGE_FLIGHT_TIME, "TSA", "MZG");
		activity.findViewById(R.id.comfirm).performClick();
		waitFor(() -> page() == MisPageDefs.PAGE_FLIGHT_TIME_SCHEDULE_LIST);

		activity.findViewById(R.id.flight_travel_management_button_l).performClick();
		// The timetable's confirmation uses its own string and is followed by the same success
		// notice.
		assertEquals(activity.getString(R.string.add_this_time_table_search_result_to_my_flight), answerAlert());
		assertEquals(activity.getString(R.string.add_myflight_subscribe_sussed), answerAlert());
		assertEquals(1, FlightSubscriberTable.loadAllData().length);

		activity.findViewById(R.id.bottom_button_promotion).performClick();
		waitFor(() -> page() == MisPageDefs.PAGE_MY_TRAVEL_PORTAL);
		// Switches My Travel to its timetable tab. The followed route's row is the parent of
		// left_body, and clicking it reopens the list.
		activity.findViewById(R.id.button_timetable).performClick();
		((View) activity.findViewById(R.id.left_body).getParent()).performClick();
		// Waits until the reopened list has rows. Its departure label must end with TSA.
		waitFor(() -> page() == MisPageDefs.PAGE_FLIGHT_TIME_SCHEDULE_LIST && ((LinearLayout) activity.findViewById(R.id.time_list_sl)).getChildCount() > 0);
		assertTrue(((TextView) activity.findViewById(R.id.flight_departure)).getText().toString().endsWith("TSA"));
	}
}
