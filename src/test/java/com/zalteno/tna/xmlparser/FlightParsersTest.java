/*
 * Runs FlightStatusParser and TimetableParser on inline XML; each fills the Vector handed to
 * setData and reports any Message through _error_pack. The cases cover a list without Part, blank
 * or padded status codes, tag case and a Message after the lists.
 */
package com.zalteno.tna.xmlparser;

import static org.junit.Assert.assertEquals;

import com.norretix.airlines.webservice.model.flightschedule.FlightsCount;
import com.norretix.airlines.webservice.model.flightschedule.TimetableCount;

import java.util.Vector;

import org.junit.Test;

/** The flight-status and timetable parsers' branches: required Part, blank status code, Message, tag case. */
public class FlightParsersTest {

	@Test
	public void flightStatusKeepsListsBeforeOneWithoutPartAndReadsABlankCodeAsZero() {
		Vector<FlightsCount> lists = new Vector<FlightsCount>();
		FlightStatusParser parser = new FlightStatusParser();
		parser.setData(lists);
		// Catching Throwable keeps the test indifferent to which exception stops the parse; only
		// the state left behind is checked.
		try {
			parser.parseString("<R><Message></Message><Flights_List Part=\"1\"><Flight_Data><tna_Flight_No>515</tna_Flight_No>"
					+ "<tna_Status_Code> </tna_Status_Code></Flight_Data></Flights_List><Flights_List><Flight_Data/></Flights_List></R>");
		} catch (Throwable aExpected) {
			// a Flights_List without Part ends the parse, as FlightScheduleServer expects
		}
		// One list: the one with Part is kept and the one without is not added.
		assertEquals(1, lists.size());
		assertEquals("515", lists.get(0).getFlight(0).getFltNo());
		// A status code of a single space reads as 0, not as cancelled.
		assertEquals(0, lists.get(0).getFlight(0).getIsCancel());
		// An empty Message element yields an empty error message.
		assertEquals("", parser._error_pack.getErrorMessage());
	}

	@Test
	public void flightStatusReadsAStatusCodeWithSpacesAroundIt() throws Exception {
		Vector<FlightsCount> lists = new Vector<FlightsCount>();
		FlightStatusParser parser = new FlightStatusParser();
		parser.setData(lists);
		// Newlines and spaces around 1 are trimmed before the number is read, giving 1.
		parser.parseString("<R><Flights_List Part=\"1\"><Flight_Data><tna_Status_Code>\n 1\n</tna_Status_Code></Flight_Data></Flights_List></R>");
		assertEquals(1, lists.get(0).getFlight(0).getIsCancel());
	}

	@Test
	public void timetableReadsTagsInAnyCaseAndTheMessage() throws Exception {
		Vector<TimetableCount> lists = new Vector<TimetableCount>();
		TimetableParser parser = new TimetableParser();
		parser.setData(lists);
		// Uppercase and lowercase tags both read, Part comes from the attribute (3), and a Message
		// after the list still reaches _error_pack.
		parser.parseString("<R><Timetable_List Part=\"3\"><Timetable_Data><TNA_FLIGHT_NO>GE0301</TNA_FLIGHT_NO></Timetable_Data>"
				+ "<Timetable_Data tna_Flight_id=\"2\"><tna_flight_no>GE0305</tna_flight_no></Timetable_Data></Timetable_List><Message>No seats</Message></R>");
		assertEquals(3, lists.get(0).getPart());
		assertEquals("GE0301", lists.get(0).getTimetableInfo(0).getFlightNo());
		// The second Timetable_Data, the one carrying a tna_Flight_id attribute, is found through
		// getRef.
		assertEquals("GE0305", lists.get(0).getRef().get(0).getFlightNo());
		assertEquals("No seats", parser._error_pack.getErrorMessage());
	}
}
