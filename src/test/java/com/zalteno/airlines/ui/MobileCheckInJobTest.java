/*
 * Drives the mobile check-in pages through the MIS page container. open shows a page by id, page()
 * reads the current page, and the confirm button advances the flow. The first login is tried
 * before MisAgents.start, so the request fails; once the agents are started, the same form
 * succeeds and the flow goes on. Several steps call MobileCheckinServer directly and then reopen
 * the confirmation page with a UserStatus target page, so the result is shown on the page that
 * target selects. UserStatus is static state shared across tests, which is why the second test
 * restores the target page in a finally block.
 */
package com.zalteno.airlines.ui;

import static com.zalteno.airlines.ui.AppScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;

import com.norretix.lang.ErrorPack;
import com.norretix.stubs.mis.Bookings;
import com.zalteno.airlines.checkinobjs.CABarCodeInfo;
import com.zalteno.airlines.checkinobjs.CAPaxInfo;
import com.zalteno.airlines.checkinobjs.CASeatMapInfo;
import com.zalteno.airlines.service.MisAgents;
import com.zalteno.airlines.service.MobileCheckinServer;
import com.zalteno.airlines.status.UserStatus;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.tna.apps.AirlinesActivity;
import com.zalteno.tna.apps.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Mobile check-in (pages 23-36): in the app the MIS engine is locked and the login fails on the
 * page; behind the licence, against the MIS stand-in's check-in agent: card login, PNR choice,
 * confirmation, check-in, seat map and change, boarding pass, passengers, cancel, PNR login.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileCheckInJobTest {

	@After
	public void stopAll() throws Exception {
		stop();
		// The agents are stopped after the app so that the next test starts with them off.
		MisAgents.stop();
	}

	@Test
	public void checkInFromLoginToBoardingPass() throws Exception {
		AirlinesActivity app = start();
		open(MisPageDefs.PAGE_MOBILE_CHECK_IN_LOGIN);
		// The second tab holds the card-number login.
		click(app.findViewById(R.id.tab2_unfocussed));
		((EditText) app.findViewById(R.id.tab2_id)).setText("1234567");
		((EditText) app.findViewById(R.id.tab2_password)).setText("secret");
		click(app.findViewById(R.id.comfirm));
		// the engine is locked: the login fails and the page stays
		assertEquals(app.getString(R.string.alert_failed_to_submit_the_request_please_try_again_later), alertMessage());
		// After the failure the login page stays current, so the same typed fields are reused
		// below.
		assertEquals(MisPageDefs.PAGE_MOBILE_CHECK_IN_LOGIN, page());

		MisAgents.start();
		// The bookings held by the agents are read directly, to check the seats the server
		// assigns.
		Bookings bookings = MisAgents.bookings;

		// card login: two bookings on the card, so the choice of PNR (36)
		click(app.findViewById(R.id.comfirm));
		waitFor(() -> page() == MisPageDefs.PAGE_MOBILE_CHECK_IN_SELECT_PNR);
		// The success alert shows over the PNR choice page, and alertMessage closes it.
		assertEquals(app.getString(R.string.page_login_succeed), alertMessage());
		assertTrue(texts(app).contains("XYZ789      AE381"));
		((RadioButton) find(app, "ABC123      AE1271")).setChecked(true);
		click(app.findViewById(R.id.comfirm));
		waitFor(() -> page() == MisPageDefs.PAGE_MOBILE_CHECK_IN_PNR_INFO_COMFIRM);
		assertTrue(texts(app).contains(app.getString(R.string.page_pnr_info_comfirm_pnr_id) + "ABC123"));
		assertTrue(texts(app).contains("Taipei Songshan TSA"));

		// confirmation assigns the flight and leads to the check-in step (26): both passengers
		click(app.findViewById(R.id.comfirm));
		waitFor(() -> page() == MisPageDefs.PAGE_MOBILE_CHECK_IN_CHECK_IN);
		assertTrue(texts(app).contains("CHEN/ALICE") && texts(app).contains("LIN/BOB"));
		click(app.findViewById(R.id.comfirm));
		waitFor(() -> page() == MisPageDefs.PAGE_MOBILE_CHECK_IN_PAX_INFO);
		assertEquals("1D", bookings.pax("ABC123", "CHEN/ALICE")[4]); // 1A and 1C are taken
		assertTrue(texts(app).contains(app.getString(R.string.page_check_in_pax_info_checked)) && texts(app).contains("1F"));

		// seat map (29, through target 30); a taken seat is refused, a free one given
		UserStatus.setTargetPage(MisPageDefs.PAGE_MOBILE_CHECK_IN_CHANGE_SEAT_SELECT_FLIGHT);
		open(MisPageDefs.PAGE_MOBILE_CHECK_IN_PNR_INFO_COMFIRM);
		click(app.findViewById(R.id.comfirm));
		waitFor(() -> page() == MisPageDefs.PAGE_MOBILE_CHECK_IN_CHANGE_SEAT);
		assertTrue(texts(app).contains("1D"));
		// The buffer is reused between server calls. setLength(0) clears it, and an empty buffer
		// means no error.
		StringBuffer err = new StringBuffer();
		String session = UserStatus.getCAUserInfo().getSessionId();
		// The call returns true even when the seat is refused. The refusal is only reported
		// through err.
		assertTrue(MobileCheckinServer.changeSeat(session, "CHEN/ALICE", "AE1271", "2A", "E", UserStatus.getCAUserInfo(),
				UserStatus.getCAFlightInfo(), UserStatus.getCAPaxInfo(), err, new ErrorPack()));
		assertEquals("Seat 2A is taken", err.toString());
		err.setLength(0);
		assertTrue(MobileCheckinServer.changeSeat(session, "CHEN/ALICE", "AE1271", "5D", "E", UserStatus.getCAUserInfo(),
				UserStatus.getCAFlightInfo(), UserStatus.getCAPaxInfo(), err, new ErrorPack()));
		assertEquals("", err.toString());
		// A successful change updates the passenger info held in UserStatus.
		assertEquals("5D", UserStatus.getCAPaxInfo().getPaxData(0).getSeatNumber());
		// The result page gets its flight, name and seat before it is opened, because it shows
		// only what it was given.
		PageMobileCheckInChangeSeatResult result = (PageMobileCheckInChangeSeatResult) MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_MOBILE_CHECK_IN_CHANGE_SEAT_RESULT);
		result.setFlightNumber("AE1271", new String[] { "CHEN/ALICE" }, new String[] { "5D" });
		open(MisPageDefs.PAGE_MOBILE_CHECK_IN_CHANGE_SEAT_RESULT);
		assertTrue(texts(app).contains("5D"));
		CASeatMapInfo seats = new CASeatMapInfo();
		assertTrue(MobileCheckinServer.getSeatMap(session, "AE1271", "E", UserStatus.getCAUserInfo(), UserStatus.getCAFlightInfo(),
				UserStatus.getCAPaxInfo(), seats, err, new ErrorPack()));
		assertEquals("@", seats.getSeatRow(4).getSeatData(3).getSeatStatus()); // 5D is hers now
		open(MisPageDefs.PAGE_MOBILE_CHECK_IN_CHANGE_SEAT_SELECT_FLIGHT); // the booking's open flight is picked and its seat map opened
		click(app.findViewById(R.id.comfirm));
		waitFor(() -> page() == MisPageDefs.PAGE_MOBILE_CHECK_IN_CHANGE_SEAT);
		assertTrue(texts(app).contains("5D"));
		open(MisPageDefs.PAGE_MOBILE_CHECK_IN_CHANGE_SEAT_EXPLANATION);
		assertEquals(MisPageDefs.PAGE_MOBILE_CHECK_IN_CHANGE_SEAT_EXPLANATION, page());

		// boarding pass (33): fetched, then shown through target 33
		assertTrue(MobileCheckinServer.getBarCode(session, "E", UserStatus.getCAUserInfo(), UserStatus.getCAFlightInfo(),
				UserStatus.getCAPaxInfo(), new CABarCodeInfo(), err, new ErrorPack()));
		assertTrue(UserStatus.getBarcode() != null);
		UserStatus.setTargetPage(MisPageDefs.PAGE_MOBILE_CHECK_IN_GET_BARCODE);
		open(MisPageDefs.PAGE_MOBILE_CHECK_IN_PNR_INFO_COMFIRM);
		click(app.findViewById(R.id.comfirm));
		waitFor(() -> page() == MisPageDefs.PAGE_MOBILE_CHECK_IN_GET_BARCODE);
		// Calling toString on the list matches ABC123 inside any longer text, not just a whole
		// entry.
		assertTrue(texts(app).toString().contains("ABC123"));

		// passengers again (35, through getAllInfo), flight information (34), then cancel
		UserStatus.setTargetPage(MisPageDefs.PAGE_MOBILE_CHECK_IN_PAX_INFO);
		open(MisPageDefs.PAGE_MOBILE_CHECK_IN_PNR_INFO_COMFIRM);
		click(app.findViewById(R.id.comfirm));
		waitFor(() -> page() == MisPageDefs.PAGE_MOBILE_CHECK_IN_PAX_INFO);
		assertTrue(texts(app).contains("5D"));
		open(MisPageDefs.PAGE_MOBILE_CHECK_IN_FLIGHT_INFO);
		assertTrue(texts(app).contains("1271") && texts(app).contains("Penghu MZG"));
		CAPaxInfo paxes = new CAPaxInfo();
		// Cancelling the second passenger fills a fresh CAPaxInfo, where that passenger is
		// unchecked and one check-in remains.
		assertTrue(MobileCheckinServer.cancelCheckIn(session, "LIN/BOB", "E", UserStatus.getCAUserInfo(), UserStatus.getCAFlightInfo(),
				paxes, err, new ErrorPack()));
		assertFalse(paxes.getPaxData(1).isCheckInStatus());
		assertEquals(1, paxes.getPaxCheckInCount());

		// PNR login (tab 1) goes straight to the confirmation
		UserStatus.setBarcode(null);
		open(MisPageDefs.PAGE_MOBILE_CHECK_IN_LOGIN);
		((EditText) app.findViewById(R.id.tab1_id)).setText("xyz789");
		((EditText) app.findViewById(R.id.tab1_lastname)).setText("CHEN");
		((EditText) app.findViewById(R.id.tab1_firstname)).setText("ALICE");
		click(app.findViewById(R.id.comfirm));
		waitFor(() -> page() == MisPageDefs.PAGE_MOBILE_CHECK_IN_PNR_INFO_COMFIRM);
		alertMessage();
		// The PNR was typed in lower case and the confirmation shows it in upper case.
		assertTrue(texts(app).contains(app.getString(R.string.page_pnr_info_comfirm_pnr_id) + "XYZ789"));
		assertNull(UserStatus.getBarcode());
	}

	/** On a narrow screen the seat map (29) is wider than its scroller; scrolled right, the column letters and the arrows follow. */
	@Test
	@Config(qualifiers = "w160dp-h600dp")
	public void seatMapScrollMovesTheColumnsAndArrows() throws Exception {
		AirlinesActivity app = start();
		MisAgents.start();
		open(MisPageDefs.PAGE_MOBILE_CHECK_IN_LOGIN);
		((EditText) app.findViewById(R.id.tab1_id)).setText("abc123");
		((EditText) app.findViewById(R.id.tab1_lastname)).setText("CHEN");
		((EditText) app.findViewById(R.id.tab1_firstname)).setText("ALICE");
		click(app.findViewById(R.id.comfirm));
		waitFor(() -> page() == MisPageDefs.PAGE_MOBILE_CHECK_IN_PNR_INFO_COMFIRM);
		alertMessage();
		// The try/finally restores the target even if the wait fails, so later tests do not
		// inherit the seat-map target.
		UserStatus.setTargetPage(MisPageDefs.PAGE_MOBILE_CHECK_IN_CHANGE_SEAT_SELECT_FLIGHT);
		try {
			click(app.findViewById(R.id.comfirm));
			waitFor(() -> page() == MisPageDefs.PAGE_MOBILE_CHECK_IN_CHANGE_SEAT);
		} finally {
			UserStatus.setTargetPage(MisPageDefs.PAGE_MOBILE_CHECK_IN_CHECK_IN); // the app's own target
		}
		HorizontalScrollView seats = app.findViewById(R.id.hs2);
		HorizontalScrollView columns = app.findViewById(R.id.hs1);
		assertEquals(View.VISIBLE, app.findViewById(R.id.arrow_r).getVisibility());
		// Scrolling by the child's full width overshoots, so the scroller stops at its right end.
		seats.scrollTo(seats.getChildAt(0).getWidth(), 0);
		assertTrue(seats.getScrollX() > 0);
		// The column-letter scroller follows the seat scroller to the same offset.
		assertEquals(seats.getScrollX(), columns.getScrollX());
		assertEquals(View.VISIBLE, app.findViewById(R.id.arrow_l).getVisibility());
		// At the right end only the left arrow remains.
		assertEquals(View.GONE, app.findViewById(R.id.arrow_r).getVisibility());
	}
}
