package com.zalteno.airlines.ui;

import static com.zalteno.airlines.ui.FlightScreens.answerAlert;
import static com.zalteno.airlines.ui.FlightScreens.page;
import static com.zalteno.airlines.ui.FlightScreens.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norretix.util.basic.DateTime;
import com.zalteno.airlines.database.FlightSubscriberTable;
import com.zalteno.lib.app.AppConfig;
import com.zalteno.lib.model.ValueObject;
import com.zalteno.tna.apps.AirlinesActivity;
import com.zalteno.tna.apps.R;

import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Following a flight: from its status (42) the subscription goes to the Streams backend, which is
 * not reachable here, so the page reports the failure and keeps nothing; a followed flight kept in
 * FlightSubscriberTable shows in My Travel (61), whose row opens the flight's current status.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowFlightJobTest {

	@After
	public void stop() {
		FlightScreens.stop();
	}

	@Test
	public void followedFlightShowsInMyTravelAndOpensItsStatus() throws Exception {
		AirlinesActivity activity = FlightScreens.start();
		FlightScreens.toFlightNumberSearch(activity);
		((EditText) activity.findViewById(R.id.fight_dynamics_fight_number_nu)).setText("515");
		activity.findViewById(R.id.comfirm).performClick();
		waitFor(() -> page() == 42);

		activity.findViewById(R.id.flight_travel_management_button_l).performClick();
		assertEquals(activity.getString(R.string.add_myflight_flight_status_dialog), answerAlert());
		assertEquals(activity.getString(R.string.add_myflight_subscribe_failed), answerAlert());
		assertEquals(0, FlightSubscriberTable.loadAllData().length);

		String today = DateTime.getLocalDateString(new Date());
		ValueObject followed = new ValueObject();
		followed.put("subscriber_id", "1");
		followed.put("subscribed_date", AppConfig.now());
		followed.put("flight_date", today + " 07:30");
		followed.put("flight_no", "GE515");
		followed.put("departure_station", "TSA");
		followed.put("arrival_station", "KHH");
		followed.put("arrival_date", today + " 08:20");
		FlightSubscriberTable.saveData(followed);

		activity.findViewById(R.id.bottom_button_promotion).performClick();
		waitFor(() -> page() == 61);
		View row = activity.findViewById(R.id.flight_number);
		assertEquals("515", ((TextView) row).getText().toString());
		((View) row.getParent().getParent().getParent()).performClick();
		waitFor(() -> page() == 42);
		LinearLayout legs = (LinearLayout) activity.findViewById(R.id.filght_dynamics_start_and_end_point_detailed_list_sd);
		assertEquals("515", ((TextView) legs.getChildAt(0).findViewById(R.id.flight_number_text_item)).getText().toString().trim());
		assertEquals(View.GONE, activity.findViewById(R.id.flight_travel_management_button_l).getVisibility());
	}
}
