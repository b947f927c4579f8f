package com.zalteno.airlines.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.norretix.airlines.webservice.model.flightschedule.FlightsCount;
import com.norretix.airlines.webservice.model.flightschedule.TimetableCount;
import com.norretix.lang.ErrorPack;
import com.norretix.mobjs.eform.EmsForm;
import com.norretix.util.Buffer;
import com.zalteno.airlines.model.FlightSegmentDataInstance;
import com.zalteno.stubs.ws.AirlineWebServices;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The flight queries the pages rest on, answered by the web-service stand-in: the replies'
 * binary layout, the error paths and the airport lists. 2026/12/16 is a Wednesday, when the
 * stand-in's GE 519 is cancelled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FlightScheduleServerTest {

	@Before
	public void startServer() throws Exception {
		AirlineWebServices.start();
	}

	@After
	public void stopServer() {
		AirlineWebServices.stop();
	}

	@Test
	public void routeStatusListsDirectAndConnectingFlightsAfterABlankForm() throws Exception {
		Buffer buffer = new Buffer();
		assertTrue(FlightScheduleServer.instance().queryFlightStatus("E", "", "", "TSA", "KHH", "2026/12/16", buffer, new ErrorPack(), "1"));
		assertEquals("", buffer.readUniString());
		List<FlightsCount> journeys = new ArrayList<FlightsCount>();
		for (int i = buffer.readInteger(); i > 0; i--) {
			new EmsForm().importFromBinary(buffer);
			FlightsCount journey = new FlightsCount();
			journey.importFromBinary(buffer);
			journeys.add(journey);
		}
		assertEquals(4, journeys.size());
		assertEquals("515", journeys.get(0).getFlight(0).getFltNo());
		assertEquals(2, journeys.get(1).getFlightsSize());
		assertEquals("MZG", journeys.get(1).getFlight(1).getDepStn());
		assertEquals("2026/12/16", journeys.get(3).getFlight(0).getDepStdDate());
		assertEquals(1, journeys.get(3).getFlight(0).getIsCancel());
	}

	@Test
	public void unknownFlightGivesTheServersMessageAndANullArgumentFails() throws Exception {
		Buffer buffer = new Buffer();
		assertTrue(FlightScheduleServer.instance().queryFlightStatus("E", "GE", "999", "", "", "2026/12/16", buffer, new ErrorPack(), "1"));
		assertEquals("Flight GE999 does not fly on 2026/12/16.", buffer.readUniString());
		assertEquals(0, buffer.readInteger());

		Buffer untouched = new Buffer();
		assertFalse(FlightScheduleServer.instance().queryFlightStatus("E", "GE", "515", "", "", "2026/12/16", untouched, new ErrorPack(), null));
		assertEquals(0, untouched.getData().length);
	}

	@Test
	public void timetableKeepsReferenceFlightsApartFromTheLegs() throws Exception {
		Buffer buffer = new Buffer();
		assertTrue(FlightScheduleServer.instance().queryTimetable("E", "TSA", "MZG", "2026/12/15", buffer, new ErrorPack()));
		assertEquals("", buffer.readUniString());
		assertEquals(2, buffer.readInteger());
		TimetableCount connection = new TimetableCount();
		connection.importFromBinary(buffer);
		assertEquals(2, connection.getTimetableInfosSize());
		assertEquals("GE0515", connection.getTimetableInfo(0).getFlightNo());
		assertEquals("2026/12/15", connection.getTimetableInfo(0).getReturnDate());
		assertEquals(1, connection.getRef().size());
		assertEquals("GE0305", connection.getRef().get(0).getFlightNo());
	}

	@Test
	public void airportsByDateFilterTheArrivalsAndABadDateFails() throws Exception {
		final FlightScheduleServer server = FlightScheduleServer.instance();
		final String[] outcome = { null };
		server.finishedCallback = new Runnable() {
			@Override public void run() { outcome[0] = "finished"; }
		};
		server.failedCallback = server.new FailedCallBack() {
			@Override protected void onFailed(com.zalteno.airlines.model.ErrorPack aErrorPack) { outcome[0] = aErrorPack.error_message; }
		};
		server.queryAirportByDate("D", "2026-12-16");
		assertEquals("finished", outcome[0]);
		FlightSegmentDataInstance.getInstance().load(server.response);
		List<String> arrivals = FlightSegmentDataInstance.getInstance().getAirPortListFilter("TSA");
		assertTrue(arrivals.contains("KHH") && arrivals.contains("MZG"));
		assertFalse(arrivals.contains("HND"));

		server.queryAirportByDate(null, null);
		assertEquals("Invalid date null", outcome[0]);
	}
}
