package com.zalteno.airlines.ui;

import static com.zalteno.airlines.ui.AppScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.zalteno.airlines.service.MisAgents;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.tna.apps.AirlinesActivity;
import com.zalteno.tna.apps.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * My Travel's "my flight" tab (61): by booking reference and names, by member card and password
 * (a list of bookings, one opened), by ticket number and names, through the MIS stand-in's
 * my-flight agent; with the engine locked, as in the app, the search reports the failure.
 */
@RunWith(RobolectricTestRunner.class)
public class MyFlightJobTest {

	private AirlinesActivity _app;

	@After
	public void stopAll() throws Exception {
		stop();
		MisAgents.stop();
	}

	@Test
	public void myFlightByPnrCardAndTicket() throws Exception {
		_app = start();
		open(MisPageDefs.PAGE_MY_TRAVEL_PORTAL);
		search(R.id.search_by_booking, R.id.pnr_id, "ABC123", "LIN", "BOB");
		assertEquals(_app.getString(R.string.alert_message_searching_mis_remote_access_failed), alertMessage());

		MisAgents.start();
		click(_app.findViewById(R.id.comfirm));
		waitFor(() -> texts(_app).contains(":LIN/BOB"));
		assertTrue(texts(_app).containsAll(java.util.Arrays.asList(":2972100000002", ":ABC123", "AE1271", "TSA", "MZG", "08:30", "09:20")));

		((PageMyTravelPortal) MisPageContainer.instance().getCurrentPage()).clear();
		click(_app.findViewById(R.id.button_my_flight));
		click(_app.findViewById(R.id.search_by_dynasty_card_number));
		((EditText) _app.findViewById(R.id.card_no)).setText("1234567");
		((EditText) _app.findViewById(R.id.password)).setText("secret");
		click(_app.findViewById(R.id.comfirm));
		waitFor(() -> find(_app, "XYZ789   AE381   KHHMZG") != null);
		click((android.view.View) find(_app, "ABC123   AE1271   TSAMZG").getParent().getParent());
		waitFor(() -> texts(_app).contains(":CHEN/ALICE"));
		assertTrue(texts(_app).contains(":2972100000001"));

		search(R.id.search_by_ticket_number, R.id.ticket_number, "2972100000003", "CHEN", "ALICE");
		waitFor(() -> texts(_app).contains(":XYZ789"));
		assertTrue(texts(_app).contains("AE381") && texts(_app).contains("KHH"));

		search(R.id.search_by_ticket_number, R.id.ticket_number, "2972100000003", "LIN", "BOB");
		assertEquals("No booking found", alertMessage());

		// the same ticket form again with the passenger's names finds the ticket's booking
		((EditText) _app.findViewById(R.id.last_name)).setText("CHEN");
		((EditText) _app.findViewById(R.id.first_name)).setText("ALICE");
		click(_app.findViewById(R.id.comfirm));
		waitFor(() -> texts(_app).contains(":CHEN/ALICE"));
		assertTrue(texts(_app).contains(":XYZ789"));
	}

	/** From the my-flight tab's portal: a way to search, its key and the passenger's names, then search. */
	private void search(int aWay, int aKey, String aValue, String aLastName, String aFirstName) throws Exception {
		((PageMyTravelPortal) MisPageContainer.instance().getCurrentPage()).clear();
		click(_app.findViewById(R.id.button_my_flight));
		click(_app.findViewById(aWay));
		((EditText) _app.findViewById(aKey)).setText(aValue);
		((EditText) _app.findViewById(R.id.last_name)).setText(aLastName);
		((EditText) _app.findViewById(R.id.first_name)).setText(aFirstName);
		// the search runs on a thread of its own, which looks at the loading bar after it posts its result
		_app.findViewById(R.id.comfirm).performClick();
		Thread.sleep(300);
	}
}
