/*
 * Checks MobileBookingDataInstance's booking rules on hand-built data and XML. It covers pax types
 * and seat counts in the request, grouping and ordering of fare options, ordering of flights by
 * departure and their split by origin, and birthday checks at the last day of travel. Each test
 * starts from booking(), a round trip whose dates are relative to today, and MisPageDisplay is
 * built before each test and released after it.
 */
package com.zalteno.airlines.model.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zalteno.cone.MisPageDisplay;
import com.zalteno.eform.base.EmsNode;
import com.zalteno.eform.base.EmsReader;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The booking data's rules: passenger counts, fare totals and the order of dates. */
@RunWith(RobolectricTestRunner.class)
public class MobileBookingDataInstanceTest {

	@Before
	public void setUp() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		MisPageDisplay.construct(activity, activity);
	}

	@After
	public void tearDown() {
		MisPageDisplay.release();
	}

	/**
	 * Builds a round trip from TSA to KHH in cabin Y, leaving 10 days from today and returning 3
	 * days later, so both dates are in the future and the return falls after departure.
	 */
	private static MobileBookingDataInstance booking(String aIdcd) {
		MobileBookingDataInstance data = new MobileBookingDataInstance();
		data.setIDCD(aIdcd);
		data.setCabin("Y");
		data.setDepartureAirportCode("TSA");
		data.setArrivalAirportCode("KHH");
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, 10);
		data.setDepartureDate(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()));
		day.add(Calendar.DATE, 3);
		data.setReturnDate(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()));
		data.setContainsReturn(true);
		return data;
	}

	/**
	 * Builds one PRICEINFO with a single leg and its flight, airports, departure time and RBD, as
	 * readFlightInfo reads it.
	 */
	private static String option(String aFlight, String aFrom, String aTo, String aDeparts, String aRbd) {
		return "<PRICEINFO><OriginDestinationOptions><OriginDestinationOption><AirlineCode>GE</AirlineCode><FlightNumber>" + aFlight
				+ "</FlightNumber><DepartureAirport>" + aFrom + "</DepartureAirport><ArrivalAirport>" + aTo + "</ArrivalAirport>"
				+ "<DepartureDateTime>" + aDeparts + "</DepartureDateTime><RBD>" + aRbd + "</RBD></OriginDestinationOption>"
				+ "</OriginDestinationOptions></PRICEINFO>";
	}

	/**
	 * Builds one PRICEINFO with one leg per character of aRbds, all on GE602. The adult breakdown
	 * has two taxes, aTax and 100; when aChild is given, a child breakdown has aTax alone. Totals
	 * are summed here: fare("BB", "7600", "1650", "5700") gives an adult total of 7600 + 1650 +
	 * 100 = 9350 and a child total of 5700 + 1650 = 7350.
	 */
	private static String fare(String aRbds, String aAdult, String aTax, String aChild) {
		String child = aChild == null ? "" : "<PricedItinerary><PTC_FareBreakdown><PassengerTypeQuantity Code=\"CNN\"/><BaseFare Amount=\""
				+ aChild + "\"/><Taxes><Tax Amount=\"" + aTax + "\"/></Taxes><TotalFare Amount=\"" + (Integer.parseInt(aChild) + Integer.parseInt(aTax))
				+ "\"/></PTC_FareBreakdown><ENBOX_C>20K</ENBOX_C></PricedItinerary>";
		String legs = "";
		for (char rbd : aRbds.toCharArray()) {
			legs += "<OriginDestinationOption><AirlineCode>GE</AirlineCode><FlightNumber>602</FlightNumber><RBD>" + rbd + "</RBD></OriginDestinationOption>";
		}
		return "<PRICEINFO><OriginDestinationOptions>" + legs + "</OriginDestinationOptions><PricedItinerary><PTC_FareBreakdown>"
				+ "<PassengerTypeQuantity Code=\"ADT\"/><BaseFare Amount=\"" + aAdult + "\"/><Taxes><Tax Amount=\"" + aTax + "\"/><Tax Amount=\"100\"/></Taxes>"
				+ "<TotalFare Amount=\"" + (Integer.parseInt(aAdult) + Integer.parseInt(aTax) + 100) + "\" CurrencyCode=\"TWD\"/></PTC_FareBreakdown>"
				+ "<ENBOX_C>20K</ENBOX_C></PricedItinerary>" + child + "</PRICEINFO>";
	}

	@Test
	public void passengerCountsMakeOnePaxTypeEachAndTheSeatsOfAll() throws Exception {
		MobileBookingDataInstance data = booking("D");
		data.setAdultCount(2);
		data.setChildCount(1);
		data.setSRCCount(1);
		data.setInfantCount(1);
		// infants take no seat and get no passenger entry
		assertEquals(4, data.getPassengerCount());
		String request = data.getHMWS36RequestXml();
		// ADT comes directly before CNN, each type appears once with empty account code and RBDs,
		// and there is no DIS entry because no such passenger was set.
		assertTrue(request.contains("<PaxType id=\"ADT\" AccountCode=\"\" RBD=\"\" RBD2=\"\"/><PaxType id=\"CNN\""));
		assertTrue(request.contains("<PaxType id=\"SRC\""));
		assertFalse(request.contains("id=\"DIS\""));
		assertTrue(request.contains("<Seats Quantity=\"4\"/>"));
		data.buildMemberInfo();
		assertEquals(4, data.getMemberInfosSize());
		// Entries follow type order: the two adults at 0 and 1, then the child at 2 and the senior
		// at 3.
		assertEquals("ADT", data.getMemberInfo(1).getTypeString());
		assertEquals("CNN", data.getMemberInfo(2).getTypeString());
		assertEquals("SRC", data.getMemberInfo(3).getTypeString());
	}

	@Test
	public void faresOfTheSameClassesAndAmountsMakeOneGroupCheapestFirst() {
		// Four fares make three groups: BB with a child price, BB without one, and the two equal
		// YY fares.
		MobileBookingDataInstance data = booking("I");
		data.readPriceInfo(EmsReader.readXmlFromString("<Collection><PRICEINFOLIST>" + fare("YY", "9800", "1650", "7350")
				+ fare("BB", "7600", "1650", "5700") + fare("YY", "9800", "1650", "7350") + fare("BB", "7600", "1650", null)
				+ "</PRICEINFOLIST></Collection>"));
		// Both BB groups have an adult total of 9350, and the one with a child price is expected
		// at 0. YY, at 9800 + 1650 + 100 = 11550, comes last.
		assertEquals(3, data.getPriceInfosSize());
		// cheapest adult total first; taxes are the sum of every tax
		assertEquals("BB", data.getPriceInfo(0).get("rbd"));
		assertEquals(7600f + 1650f + 100f, (Float) data.getPriceInfo(0).get("adt_total"), 0.01f);
		// 1750 is 1650 + 100, the two adult taxes.
		assertEquals(1750f, (Float) data.getPriceInfo(0).get("adt_taxes_value"), 0.01f);
		// a fare without a child price is another group, its child amounts 0
		assertEquals(0f, (Float) data.getPriceInfo(1).get("cht_total"), 0.01f);
		// the two equal YY fares are one group holding both itineraries
		assertEquals("YY", data.getPriceInfo(2).get("rbd"));
		assertEquals(2, ((EmsNode) data.getPriceInfo(2).get("flight_datas")).getChildSize());
	}

	@Test
	public void flightsAreOrderedByDepartureAndSplitByOrigin() {
		MobileBookingDataInstance data = booking("D");
		// The options below are read out of departure order, so the sort is what puts 515 first.
		String day = data.getDepartureDate(), back = data.getReturnDate();
		data.readFlightInfo(EmsReader.readXmlFromString("<Collection><PRICEINFOLIST>"
				+ option("517", "TSA", "KHH", day + "T12:00:00", "Y") + option("515", "TSA", "KHH", day + "T07:30:00", "Y")
				+ option("515", "TSA", "KHH", day + "T07:30:00", "L") + option("518", "KHH", "TSA", back + "T14:00:00", "Y")
				+ "</PRICEINFOLIST></Collection>"));
		// 517 leaves at 12:00 and 515 at 07:30; the two 515 options make a single entry, so there
		// are two departures.
		assertEquals(2, data.getDepartureFlightsSize());
		assertEquals("515", data.getDepartureFlight(0).getChildValue("FlightNumber"));
		// both classes of GE515 stand under its one entry
		assertEquals(2, data.getDepartureFlight(0).getChild("rbd_list").getChildSize());
		assertEquals("517", data.getDepartureFlight(1).getChildValue("FlightNumber"));
		// 518 leaves from KHH, the arrival airport, so it counts as a return flight.
		assertEquals(1, data.getReturnFlightsSize());
		assertEquals("518", data.getReturnFlight(0).getChildValue("FlightNumber"));
	}

	@Test
	public void agesAreCountedAtTheLastDayOfTravel() throws Exception {
		MobileBookingDataInstance data = booking("D");
		data.setChildCount(1);
		data.setAdultCount(0);
		// With no adults, the child is the only member, at index 0.
		data.buildMemberInfo();
		MobileBookingMemberInfo child = data.getMemberInfo(0);
		// While containsReturn is true, the last day of travel is the return date.
		Calendar last = MobileBookingDataInstance.getTimeStamp(data.getReturnDate());
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// the child's default birthday is one day short of 12 years before the return day
		last.add(Calendar.YEAR, -12);
		// The default is the return day minus 12 years plus one day, so the child is 11 on the
		// return day and turns 12 the day after.
		assertEquals(format.format(new java.util.Date(last.getTimeInMillis() + 24L * 3600 * 1000)), child.getBirthday());
		data.emsNode = EmsReader.readXmlFromString("<r><BIRTHDAY>" + child.getBirthday() + "</BIRTHDAY></r>");
		assertTrue(data.verifyBirthday(child));
		// twelve on the return day is no longer a child, though still eleven on departure
		data.emsNode = EmsReader.readXmlFromString("<r><BIRTHDAY>" + format.format(last.getTime()) + "</BIRTHDAY></r>");
		assertFalse(data.verifyBirthday(child));
		data.setContainsReturn(false);
		// Without a return, the last day of travel is the departure three days earlier, when the
		// same birthday still gives 11.
		assertTrue(data.verifyBirthday(child));
	}

	@Test
	public void aSeniorOfSixtyFiveOnTheLastDayOfTravelPasses() throws Exception {
		MobileBookingDataInstance data = booking("D");
		data.setSRCCount(1);
		data.setAdultCount(0);
		data.buildMemberInfo();
		MobileBookingMemberInfo senior = data.getMemberInfo(0);
		// With no adults, the senior is the only member.
		assertEquals("SRC", senior.getTypeString());
		// the senior's default birthday is 65 years before the return day
		data.emsNode = EmsReader.readXmlFromString("<r><BIRTHDAY>" + senior.getBirthday() + "</BIRTHDAY></r>");
		// The default birthday must itself pass, so a passenger who is exactly 65 on the return
		// day is accepted.
		assertTrue(data.verifyBirthday(senior));
	}
}
