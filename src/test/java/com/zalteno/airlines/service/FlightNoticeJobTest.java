package com.zalteno.airlines.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Fragment;

import com.norretix.airlines.webservice.model.flightschedule.Flight;
import com.zalteno.airlines.database.FlightSubscriberTable;
import com.zalteno.lib.service.AppService;
import com.zalteno.lib.service.StreamsBackend;
import com.zalteno.tna.apps.AirlinesActivity;
import com.zalteno.tna.apps.StartApp;

import java.util.Vector;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Flight notices, from the start behind the licence: subscribe and cancel with flight_subscriber.php; a
 * form-71 message shows its description in AirlinesActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class FlightNoticeJobTest {

	@After
	public void tearDown() {
		StartApp.stop();
	}

	@Test
	public void subscribeNoticeAndCancel() throws Exception {
		AirlinesActivity main = (AirlinesActivity) StartApp.launch(true);
		StreamsBackend backend = StartApp.backend();

		Flight flight = new Flight();
		flight.setAirlineCode("GE");
		flight.setFltNo("515");
		flight.setDepStn("TSA");
		flight.setDepStnName("Taipei Songshan");
		flight.setArrStn("MZG");
		flight.setArrStnName("Penghu");
		flight.setDepStdDate("2026/12/24");
		flight.setDepStdTime("08:30");
		flight.setArrStaDate("2026/12/24");
		flight.setArrStaTime("09:20");
		Vector subscribed = FlightScheduleServer.instance().subscribeFlightScheduleNotify(FlightScheduleServer.CATEGORY_FLIGHT_STATUS, "2026/12/24", flight);
		assertNotNull(subscribed);
		String subscriber_id = FlightSubscriberTable.loadAllData()[0].getString("subscriber_id");
		JSONObject subscription = backend.server.subscription(subscriber_id);
		assertEquals("GE515", subscription.getString("flight_no"));
		assertEquals("2026/12/24 08:30", subscription.getString("flight_date"));

		backend.server.notifyFlight(subscriber_id, "TIM", "GE515 now departs at 09:10");
		// the message task's next run
		AppService.restartLifeTask(MessageLifeTask.class.getName());
		StreamsBackend.waitFor(() -> main.getFragmentManager().findFragmentByTag("alert_view") != null);
		Fragment alert = main.getFragmentManager().findFragmentByTag("alert_view");
		assertEquals("GE515 now departs at 09:10", alert.getArguments().getString("message"));

		assertNotNull(FlightScheduleServer.instance().cancel(FlightScheduleServer.CATEGORY_FLIGHT_STATUS, subscriber_id));
		assertNull(backend.server.subscription(subscriber_id));
		assertNull(FlightSubscriberTable.loadData(subscriber_id));
	}
}
