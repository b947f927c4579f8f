package com.zalteno.airlines.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Environment;

import com.norretix.lang.ErrorPack;
import com.norretix.util.Buffer;
import com.zalteno.airlines.checkinobjs.CABarCodeInfo;
import com.zalteno.airlines.checkinobjs.CAFlightInfo;
import com.zalteno.airlines.checkinobjs.CAPaxInfo;
import com.zalteno.airlines.checkinobjs.CAPnrListInfo;
import com.zalteno.airlines.checkinobjs.CAUserInfo;
import com.zalteno.airlines.config.SystemConfig;
import com.zalteno.airlines.status.UserStatus;
import com.zalteno.tna.apps.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

/** The request and answer branches of MobileCheckinServer and MyFlightServer, through the engine's remote call. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoteServicesTest {

	private CAUserInfo _user = new CAUserInfo();
	private CAFlightInfo _flight = new CAFlightInfo();
	private CAPnrListInfo _pnrs = new CAPnrListInfo();
	private CAPaxInfo _paxes = new CAPaxInfo();
	private StringBuffer _err = new StringBuffer();
	private ErrorPack _pack = new ErrorPack();

	@Before
	public void startServer() throws Exception {
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 500, 500);
		MisAgents.start();
		SystemConfig.construct(RuntimeEnvironment.getApplication(), R.raw.mis_application);
	}

	@After
	public void stopServer() throws Exception {
		MisAgents.stop();
	}

	@Test
	public void aRefusalReadsTheUserInfoOnlyAndLeavesTheOtherObjects() throws Exception {
		assertTrue(MobileCheckinServer.doLoginByCardId("1234567", "wrong", "E", _user, _pnrs, _err, _pack));
		assertEquals("Wrong card number or password", _err.toString());
		assertEquals(0, _pnrs.getAllPnrDataSize());

		_err.setLength(0);
		assertTrue(MobileCheckinServer.doLoginByPNR("LIN", "BOB", "ABC123", "E", _user, _flight, _err, _pack));
		assertEquals("", _err.toString());
		assertEquals("ABC123", _user.getPnrId());
		// a message left in the buffer counts as a refusal: the user info is read again, the flight kept
		_err.append("earlier");
		CAFlightInfo flight = new CAFlightInfo();
		assertTrue(MobileCheckinServer.selectPNR(_user.getSessionId(), "", "ABC123", "E", _user, flight, _err, _pack));
		assertEquals(0, flight.getAllFlightDataSize());
	}

	@Test
	public void allInfoReadsTheObjectsOfTheStepTheSessionReached() throws Exception {
		MobileCheckinServer.doLoginByCardId("1234567", "secret", "E", _user, new CAPnrListInfo(), _err, _pack);
		String session = _user.getSessionId();
		assertTrue(MobileCheckinServer.getAllInfo(session, "E", _user, _pnrs, _flight, _paxes, _err, _pack));
		assertEquals(2, _pnrs.getAllPnrDataSize());
		assertEquals(0, _flight.getAllFlightDataSize());

		MobileCheckinServer.selectPNR(session, "1234567", "XYZ789", "E", _user, new CAFlightInfo(), _err, _pack);
		assertTrue(MobileCheckinServer.getAllInfo(session, "E", _user, _pnrs, _flight, _paxes, _err, _pack));
		assertEquals("AE381", _flight.getFlightData(0).getFlightNumber());
		assertEquals(0, _paxes.getAllPaxDataSize());

		MobileCheckinServer.assignFlight(session, "E", _user, new CAFlightInfo(), new CAPaxInfo(), _err, _pack);
		assertTrue(MobileCheckinServer.getAllInfo(session, "E", _user, _pnrs, _flight, _paxes, _err, _pack));
		assertEquals("CHEN/ALICE", _paxes.getPaxData(0).getPaxName());

		CAUserInfo untouched = new CAUserInfo();
		assertTrue(MobileCheckinServer.getAllInfo("S99", "E", untouched, _pnrs, _flight, _paxes, _err, _pack));
		assertEquals("The session has expired", _err.toString());
		assertEquals("", untouched.getSessionId());
	}

	@Test
	public void theBoardingPassIsDroppedOnARefusalAndKeptOnSuccess() throws Exception {
		MobileCheckinServer.doLoginByPNR("CHEN", "ALICE", "XYZ789", "E", _user, _flight, _err, _pack);
		MobileCheckinServer.checkIn(_user.getSessionId(), "CHEN/ALICE", "F", "W", "N", "E", _user, _flight, _paxes, _err, _pack);
		assertEquals("1F", _paxes.getPaxData(0).getSeatNumber()); // the window, 1A being taken
		assertTrue(MobileCheckinServer.getBarCode(_user.getSessionId(), "E", _user, _flight, _paxes, new CABarCodeInfo(), _err, _pack));
		assertTrue(UserStatus.getBarcode() != null);

		assertTrue(MobileCheckinServer.getBarCode("S99", "E", _user, _flight, _paxes, new CABarCodeInfo(), _err, _pack));
		assertNull(UserStatus.getBarcode());
	}

	@Test
	public void aFailedCallReturnsFalseAndKeepsWhatWasHeld() throws Exception {
		UserStatus.setBarcode(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		MisAgents.server.registerAgent("[MOBILE_CHECK_IN_ROD_AGENT]", null);
		MisAgents.server.registerAgent("[MY_FLIGHT_ROD_AGENT]", null);
		assertFalse(MobileCheckinServer.getBarCode("S1", "E", _user, _flight, _paxes, new CABarCodeInfo(), _err, _pack));
		assertTrue(UserStatus.getBarcode() != null);
		assertEquals("", _err.toString());
		Buffer answer = new Buffer();
		assertFalse(MyFlightServer.instance().queryByPnr("E", "ABC123", "LIN", "BOB", answer, _pack));
		assertEquals(0, answer.getData().length);
	}

	@Test
	public void myFlightHandsTheWholeAnswerOn() throws Exception {
		Buffer answer = new Buffer();
		assertTrue(MyFlightServer.instance().queryByTicketNumber("E", "2972100000002", "LIN", "BOB", answer, _pack));
		assertEquals(0, answer.readInteger());
		assertEquals("", answer.readUniString());
		answer = new Buffer();
		assertTrue(MyFlightServer.instance().queryByCardNumber("E", "1234567", "wrong", answer, _pack));
		assertEquals(1, answer.readInteger());
		assertEquals("No booking found", answer.readUniString());
	}
}
