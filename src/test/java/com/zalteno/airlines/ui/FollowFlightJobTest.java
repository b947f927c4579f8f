package com.zalteno.airlines.ui;

import static com.zalteno.airlines.ui.FlightScreens.answerAlert;
import static com.zalteno.airlines.ui.FlightScreens.page;
import static com.zalteno.airlines.ui.FlightScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norretix.util.basic.DateTime;
import com.zalteno.airlines.database.FlightSubscriberTable;
import com.zalteno.grouper.CpsMessageStore;
import com.zalteno.lib.app.AppConfig;
import com.zalteno.lib.encrypt.CPSUtil;
import com.zalteno.lib.model.ValueObject;
import com.zalteno.tna.apps.AirlinesActivity;
import com.zalteno.tna.apps.R;

import java.util.Date;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Following a flight: from its status (42) the subscription goes to the Streams backend, which is
 * not reachable here, so the page reports the failure and keeps nothing; a followed flight kept in
 * FlightSubscriberTable shows in My Travel (61), with the count of its unread notices, and its row
 * opens the flight's current status with the notice.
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
		// a time-change notice the backend sent for it (form 71, keyed by the subscriber id)
		ValueObject notice = new ValueObject();
		notice.put("message_uuid", "m1");
		notice.put("message_id", "1");
		notice.put("sent_date", AppConfig.now());
		notice.put("message_content", CPSUtil.encryptDataBase(new JSONObject().put("form_type", 71).put("form_data",
				new JSONObject().put("notification_type", "TIM").put("flight_no", "GE515").put("description", "Now leaves at 07:50").toString()).toString()));
		CpsMessageStore.saveMessage(notice);

		activity.findViewById(R.id.bottom_button_promotion).performClick();
		waitFor(() -> page() == 61);
		assertEquals("1", ((TextView) activity.findViewById(R.id.notification_badge)).getText().toString());
		activity.findViewById(R.id.button_flight_status).performClick();
		View row = activity.findViewById(R.id.flight_number);
		assertEquals("515", ((TextView) row).getText().toString());
		((View) row.getParent().getParent().getParent()).performClick();
		waitFor(() -> page() == 42);
		LinearLayout legs = (LinearLayout) activity.findViewById(R.id.filght_dynamics_start_and_end_point_detailed_list_sd);
		assertEquals("515", ((TextView) legs.getChildAt(0).findViewById(R.id.flight_number_text_item)).getText().toString().trim());
		assertEquals(View.GONE, activity.findViewById(R.id.flight_travel_management_button_l).getVisibility());
		assertEquals(activity.getString(R.string.tim_message), ((TextView) activity.findViewById(R.id.title_closed)).getText().toString());
		assertEquals("Now leaves at 07:50", ((TextView) activity.findViewById(R.id.notification_description)).getText().toString());
	}

	@Test
	public void followedTimetableShowsInMyTravelAndOpensItsList() throws Exception {
		AirlinesActivity activity = FlightScreens.start();
		activity.findViewById(R.id.schedule).performClick();
		waitFor(() -> page() == 43);
		activity.findViewById(R.id.fight_dynamics_flight_departure_s).performClick();
		FlightScreens.pickAirport(activity, "TSA", 43);
		activity.findViewById(R.id.fight_dynamics_flight_aim_s).performClick();
		FlightScreens.pickAirport(activity, "MZG", 43);
		activity.findViewById(R.id.comfirm).performClick();
		waitFor(() -> page() == 44);

		activity.findViewById(R.id.flight_travel_management_button_l).performClick();
		assertEquals(activity.getString(R.string.add_this_time_table_search_result_to_my_flight), answerAlert());
		assertEquals(activity.getString(R.string.add_myflight_subscribe_failed), answerAlert());

		ValueObject followed = new ValueObject();
		followed.put("subscriber_id", "2");
		followed.put("subscribed_date", AppConfig.now());
		followed.put("flight_date", DateTime.getLocalDateString(new Date()));
		followed.put("flight_no", "");
		followed.put("departure_station", "MZG");
		followed.put("arrival_station", "TSA");
		followed.put("arrival_date", "");
		FlightSubscriberTable.saveData(followed);

		activity.findViewById(R.id.bottom_button_promotion).performClick();
		waitFor(() -> page() == 61);
		activity.findViewById(R.id.button_timetable).performClick();
		((View) activity.findViewById(R.id.left_body).getParent()).performClick();
		waitFor(() -> page() == 44 && ((LinearLayout) activity.findViewById(R.id.time_list_sl)).getChildCount() > 0);
		assertTrue(((TextView) activity.findViewById(R.id.flight_departure)).getText().toString().endsWith("MZG"));
	}
}
