/*
 * Stand-in for the airline's booking services, a handler of AirlineWebServices: domestic search
 * (HMWS34), international and cross-strait search with fares and the flexible-dates grid (HMWS36),
 * domestic pricing of the chosen flights (HMWS43), member login with member fares (HMWS39),
 * reservation (HMWS35, domestic) and reservation for payment (HMWS37, international, with a PayPal
 * token), payment confirmation (HMWS38), the record by order number (HMWS40) and passport types
 * (HMWS44). Flights are the legs of data/flights.txt, fares, seats, passenger rules, baggage
 * allowances and the completed booking's banner those of data/booking.properties (the banner's
 * picture is served from data/), members those of AirlineWebServices.records(). A reservation takes
 * its seats and gets an order number that HMWS40 then finds, for as long as the server runs, and goes
 * into records() as a booking (its PNR is the order number) that the member services find too.
 * Payment is billing: an order stays unpaid (no tickets) unless PaymentSite was told it is paid;
 * then its tickets are issued into records() and its flights confirmed.
 * Every answer carries MSG (OK or NG) and RMK (the reason when NG).
 */
package com.zalteno.stubs.ws;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class BookingHandler implements AirlineWebServices.Handler {

	private static final AtomicInteger ORDER_COUNTER = new AtomicInteger(0);
	private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

	/** airline|number|from|terminal|departs|to|terminal|arrives|aircraft|weekdays|delay|cancelled */
	private final List<String[]> _legs = new ArrayList<String[]>();
	private final Properties _data;
	/** members, and the bookings and tickets of the member services, which the reservations join */
	private final Properties _records;
	/** seats taken: flight|date|RBD → count */
	private final Map<String, Integer> _taken = new HashMap<String, Integer>();
	private final Map<String, Order> _orders = new LinkedHashMap<String, Order>();

	private static class Order {
		String number, idcd, token, card;
		List<String[]> segments = new ArrayList<String[]>(); // flight|from|to|departure stamp|arrival stamp|RBD
		List<String[]> tickets = new ArrayList<String[]>(); // passenger (LAST/FIRST)|segment index|base|tax|passport
		String[] contacts = { "", "", "", "", "", "", "", "" };
		boolean ticketed;
	}

	public BookingHandler() throws Exception {
		_data = AirlineWebServices.loadData("booking.properties");
		_records = AirlineWebServices.records();
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				AirlineWebServices.class.getResourceAsStream("data/flights.txt"), StandardCharsets.UTF_8));
		for (String line = reader.readLine(); line != null; line = reader.readLine()) {
			if (line.startsWith("F|")) {
				_legs.add(line.substring(2).split("\\|", -1));
			}
		}
		reader.close();
	}

	@Override
	public synchronized String answer(AirlineWebServices.Request aRequest) throws Exception {
		Element q = aRequest.xmlData();
		StringBuilder out = new StringBuilder();
		String error;
		switch (aRequest.service) {
		case "HMWS34": error = search(q, false, out); break;
		case "HMWS36": error = search(q, true, out); break;
		case "HMWS43": error = domesticPrices(q, out); break;
		case "HMWS39": error = memberLogin(q, out); break;
		case "HMWS35": case "HMWS37": error = reserve(q, "HMWS37".equals(aRequest.service), out); break;
		case "HMWS38": error = confirmPayment(q, out); break;
		case "HMWS40": error = record(q, out); break;
		default: error = passportTypes(out); break;
		}
		return "<Collection><CMD>" + AirlineWebServices.escape(AirlineWebServices.text(q, "CMD")) + "</CMD><MSG>"
				+ (error == null ? "OK" : "NG") + "</MSG><RMK>" + (error == null ? "" : AirlineWebServices.escape(error)) + "</RMK>"
				+ (error == null ? out : "") + "</Collection>";
	}

	// ---------------------------------------------------------------------------------------
	// Searches
	// ---------------------------------------------------------------------------------------
	/** The legs flying from aFrom to aTo on aDate, by departure time. */
	private List<String[]> legs(String aFrom, String aTo, LocalDate aDate) {
		List<String[]> found = new ArrayList<String[]>();
		for (String[] leg : _legs) {
			if (leg[2].equals(aFrom) && leg[5].equals(aTo) && leg[9].indexOf('0' + aDate.getDayOfWeek().getValue()) >= 0
					&& leg[11].indexOf('0' + aDate.getDayOfWeek().getValue()) < 0) {
				found.add(leg);
			}
		}
		found.sort((a, b) -> a[4].compareTo(b[4]));
		return found;
	}

	/** base|tax of one adult on the route in class aRbd (either direction), or null when not sold. */
	private int[] fare(String aFrom, String aTo, String aRbd) {
		String f = _data.getProperty("fare." + aFrom + "-" + aTo + "." + aRbd, _data.getProperty("fare." + aTo + "-" + aFrom + "." + aRbd));
		if (f == null) {
			return null;
		}
		String[] p = f.split("\\|");
		return new int[] { Integer.parseInt(p[0]), Integer.parseInt(p[1]) };
	}

	/** The classes sold on the route: those of the cabin for international, else every class with a fare. */
	private List<String> classes(String aFrom, String aTo, String aCabin, boolean aInternational) {
		List<String> rbds = new ArrayList<String>();
		String candidates = aInternational ? _data.getProperty("cabin." + (aCabin.isEmpty() ? "Y" : aCabin), "") : "Y M L";
		for (String rbd : candidates.split(" ")) {
			if (!rbd.isEmpty() && fare(aFrom, aTo, rbd) != null) {
				rbds.add(rbd);
			}
		}
		return rbds;
	}

	private int seatsLeft(String[] aLeg, LocalDate aDate, String aRbd) {
		String flight = aLeg[0] + aLeg[1];
		int seats = Integer.parseInt(_data.getProperty("seats." + flight + "." + aRbd, _data.getProperty("seats." + aRbd, "0")));
		Integer taken = _taken.get(flight + "|" + aDate + "|" + aRbd);
		return seats - (taken == null ? 0 : taken);
	}

	private static int percentOf(int aAmount, String aPercent) {
		return (int) Math.round(aAmount * Integer.parseInt(aPercent) / 100.0);
	}

	private int percent(String aType, int aBase) {
		return percentOf(aBase, _data.getProperty("percent." + aType, "100"));
	}

	/** The passenger types asked for, in order. */
	private static List<Element> paxTypes(Element q) {
		List<Element> types = new ArrayList<Element>();
		Element condition = child(q, "Condition");
		Element list = condition == null ? null : child(condition, "PaxTypes");
		for (Node n = list == null ? null : list.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				types.add((Element) n);
			}
		}
		return types;
	}

	private static int seatsAsked(Element q) {
		Element condition = child(q, "Condition");
		Element seats = condition == null ? null : child(condition, "Seats");
		return seats == null ? 1 : Math.max(1, Integer.parseInt("0" + seats.getAttribute("Quantity").trim()));
	}

	/** HMWS34 (domestic: one option per flight and class) and HMWS36 (international: itineraries with their fares). */
	private String search(Element q, boolean aInternational, StringBuilder out) {
		String from = AirlineWebServices.text(q, "OriginLocation"), to = AirlineWebServices.text(q, "DestinationLocation");
		Element back = child(q, "Back");
		String back_date = back == null ? "" : AirlineWebServices.text(back, "DepartureDateTime");
		if (from.isEmpty() || to.isEmpty()) {
			return "Please choose the departure and arrival airports.";
		}
		LocalDate date, return_date = null;
		try {
			date = LocalDate.parse(AirlineWebServices.text(q, "DepartureDateTime"));
			if (!back_date.isEmpty()) {
				return_date = LocalDate.parse(back_date);
			}
		} catch (Exception e) {
			return "The dates must be given as yyyy-MM-dd.";
		}
		if (date.isBefore(LocalDate.now(AirlineWebServices.ZONE))) {
			return "The departure date has passed.";
		}
		if (return_date != null && return_date.isBefore(date)) {
			return "The return date is before the departure date.";
		}
		if (paxTypes(q).isEmpty()) {
			return "Please choose at least one passenger.";
		}
		int seats = seatsAsked(q);
		String cabin = AirlineWebServices.text(q, "FLYCLSCD");
		out.append("<PRICEINFOLIST>");
		int found = aInternational ? itineraries(q, from, to, date, return_date, cabin, seats, out)
				: domesticOptions(from, to, date, seats, out);
		if (found > 0 && !aInternational && return_date != null && domesticOptions(to, from, return_date, seats, out) == 0) {
			found = 0;
		}
		out.append("</PRICEINFOLIST>");
		if (found == 0) {
			return "No seats are left on the flights of " + from + " - " + to + " on the dates chosen.";
		}
		if (aInternational && return_date != null) {
			calendar(from, to, date, return_date, cabin, seats, out);
		}
		return null;
	}

	private int domesticOptions(String aFrom, String aTo, LocalDate aDate, int aSeats, StringBuilder out) {
		int found = 0;
		for (String[] leg : legs(aFrom, aTo, aDate)) {
			for (String rbd : classes(aFrom, aTo, "", false)) {
				if (seatsLeft(leg, aDate, rbd) >= aSeats) {
					int[] fare = fare(aFrom, aTo, rbd);
					out.append("<PRICEINFO>").append(tag("DepartureAirport", aFrom)).append("<OriginDestinationOptions>");
					option(leg, aDate, rbd, tag("TotalFare", String.valueOf(fare[0] + fare[1])), out);
					out.append("</OriginDestinationOptions></PRICEINFO>");
					found++;
				}
			}
		}
		return found;
	}

	/** Round trips pair each outbound flight with each return flight in the same class pair. */
	private int itineraries(Element q, String aFrom, String aTo, LocalDate aDate, LocalDate aReturn, String aCabin, int aSeats,
			StringBuilder out) {
		int found = 0;
		List<String> rbds = classes(aFrom, aTo, aCabin, true);
		List<String[]> returns = aReturn == null ? null : legs(aTo, aFrom, aReturn);
		for (String[] leg : legs(aFrom, aTo, aDate)) {
			for (String rbd : rbds) {
				if (seatsLeft(leg, aDate, rbd) < aSeats) {
					continue;
				}
				for (String[] back : returns == null ? java.util.Collections.singletonList((String[]) null) : returns) {
					if (back != null && seatsLeft(back, aReturn, rbd) < aSeats) {
						continue;
					}
					out.append("<PRICEINFO><OriginDestinationOptions>");
					option(leg, aDate, rbd, "", out);
					if (back != null) {
						option(back, aReturn, rbd, "", out);
					}
					out.append("</OriginDestinationOptions>");
					int[] fare = fare(aFrom, aTo, rbd);
					int base = fare[0] * (back == null ? 1 : 2), tax = fare[1] * (back == null ? 1 : 2);
					for (Element type : paxTypes(q)) {
						out.append("<PricedItinerary>");
						breakdown(type.getAttribute("id"), percent(type.getAttribute("id"), base), tax, out);
						out.append(tag("ENBOX_C", baggage(false, rbd))).append("</PricedItinerary>");
					}
					out.append("</PRICEINFO>");
					found++;
				}
			}
		}
		return found;
	}

	/** The flexible-dates grid: the lowest adult round-trip fare for each pair of dates around the asked ones. */
	private void calendar(String aFrom, String aTo, LocalDate aDate, LocalDate aReturn, String aCabin, int aSeats, StringBuilder out) {
		int days = Integer.parseInt(_data.getProperty("calendar.days", "2"));
		LocalDate today = LocalDate.now(AirlineWebServices.ZONE);
		out.append("<CALENDARINFOLIST>");
		for (int d = -days; d <= days; d++) {
			for (int r = -days; r <= days; r++) {
				LocalDate dep = aDate.plusDays(d), ret = aReturn.plusDays(r);
				if (dep.isBefore(today) || ret.isBefore(dep)) {
					continue;
				}
				int lowest = Integer.MAX_VALUE;
				for (String rbd : classes(aFrom, aTo, aCabin, true)) {
					if (available(aFrom, aTo, dep, rbd, aSeats) && available(aTo, aFrom, ret, rbd, aSeats)) {
						int[] fare = fare(aFrom, aTo, rbd);
						lowest = Math.min(lowest, 2 * (fare[0] + fare[1]));
					}
				}
				if (lowest != Integer.MAX_VALUE) {
					out.append("<CALENDARINFO>").append(tag("DEP_DATE", dep.toString())).append(tag("ARR_DATE", ret.toString()))
							.append(tag("SALEAMT", String.valueOf(lowest))).append("</CALENDARINFO>");
				}
			}
		}
		out.append("</CALENDARINFOLIST>");
	}

	private boolean available(String aFrom, String aTo, LocalDate aDate, String aRbd, int aSeats) {
		for (String[] leg : legs(aFrom, aTo, aDate)) {
			if (seatsLeft(leg, aDate, aRbd) >= aSeats) {
				return true;
			}
		}
		return false;
	}

	/** One flight in one class; aExtra is added inside it (the domestic adult fare). */
	private void option(String[] aLeg, LocalDate aDate, String aRbd, String aExtra, StringBuilder out) {
		LocalDateTime departure = aDate.atTime(Integer.parseInt(aLeg[4].substring(0, 2)), Integer.parseInt(aLeg[4].substring(3)));
		LocalDateTime arrival = aDate.atTime(Integer.parseInt(aLeg[7].substring(0, 2)), Integer.parseInt(aLeg[7].substring(3)));
		if (arrival.isBefore(departure)) {
			arrival = arrival.plusDays(1);
		}
		out.append("<OriginDestinationOption>").append(tag("AirlineCode", aLeg[0])).append(tag("FlightNumber", aLeg[1]))
				.append(tag("DepartureAirport", aLeg[2])).append(tag("ArrivalAirport", aLeg[5]))
				.append(tag("DepartureDateTime", departure.format(STAMP))).append(tag("ArrivalDateTime", arrival.format(STAMP)))
				.append(tag("DEPARTUREDATE", departure.toLocalDate().toString())).append(tag("DEPARTURETIME", aLeg[4]))
				.append(tag("ARRIVALDATE", arrival.toLocalDate().toString())).append(tag("ARRIVALTIME", aLeg[7]))
				.append(tag("AirEquipType", aLeg[8])).append(tag("FlightMinute", String.valueOf(java.time.Duration.between(departure, arrival).toMinutes())))
				.append(tag("RBD", aRbd)).append(tag("REMARK", _data.getProperty("remark." + aRbd, ""))).append(aExtra)
				.append("</OriginDestinationOption>");
	}

	/** The checked baggage allowance of a ticket in class aRbd: baggage.domestic on a domestic flight, else baggage.<RBD>. */
	private String baggage(boolean aDomestic, String aRbd) {
		return _data.getProperty(aDomestic ? "baggage.domestic" : "baggage." + aRbd, "");
	}

	private void breakdown(String aType, int aBase, int aTax, StringBuilder out) {
		String currency = _data.getProperty("currency");
		out.append("<PTC_FareBreakdown><PassengerTypeQuantity Code=\"").append(aType).append("\" Quantity=\"1\"/>")
				.append("<BaseFare Amount=\"").append(aBase).append("\" CurrencyCode=\"").append(currency).append("\"/>")
				.append("<Taxes><Tax TaxCode=\"TW\" Amount=\"").append(aTax).append("\"/></Taxes>")
				.append("<TotalFare Amount=\"").append(aBase + aTax).append("\" CurrencyCode=\"").append(currency).append("\"/>")
				.append("</PTC_FareBreakdown>");
	}

	/** HMWS43: the fare of each passenger type on each chosen domestic flight. */
	private String domesticPrices(Element q, StringBuilder out) {
		String from = AirlineWebServices.text(q, "OriginLocation"), to = AirlineWebServices.text(q, "DestinationLocation");
		Element back = child(q, "Back");
		boolean round = back != null && !AirlineWebServices.text(back, "DepartureDateTime").isEmpty();
		out.append("<PRICEINFOLIST>");
		for (int leg = 0; leg < (round ? 2 : 1); leg++) {
			String a = leg == 0 ? from : to, b = leg == 0 ? to : from;
			out.append("<PRICEINFO>").append(tag("DepartureAirport", a)).append(tag("ArrivalAirport", b))
					.append(tag("FlightNumber", AirlineWebServices.text(leg == 0 ? q : back, "FlightNumber")));
			for (Element type : paxTypes(q)) {
				String id = type.getAttribute("id"), rbd = type.getAttribute(leg == 0 ? "RBD" : "RBD2");
				int[] fare = fare(a, b, rbd);
				if (fare == null) {
					fare = fare(a, b, "Y");
				}
				if (fare == null) {
					return "No fare is sold on " + a + " - " + b + ".";
				}
				out.append("<PricedItinerary>");
				breakdown(id, percent(id, fare[0]), fare[1], out);
				out.append(tag("ENBOX_C", baggage(true, rbd))).append("</PricedItinerary>");
			}
			out.append("</PRICEINFO>");
		}
		out.append("</PRICEINFOLIST>");
		return null;
	}

	// ---------------------------------------------------------------------------------------
	// Member login
	// ---------------------------------------------------------------------------------------
	private String memberLogin(Element q, StringBuilder out) {
		String card = AirlineWebServices.text(q, "FQCARDNO").toUpperCase(Locale.ROOT);
		String member = _records.getProperty("member." + card);
		if (member == null) {
			return "No member has this card number.";
		}
		String[] m = member.split("\\|", -1);
		if (!m[1].equals(AirlineWebServices.text(q, "PASSWD"))) {
			return "The password is incorrect.";
		}
		String[] p = _data.getProperty("profile." + card, "||||||").split("\\|", -1);
		out.append(tag("FQCARDNO", card)).append(tag("FQCLASSNM", m[7])).append(tag("FQCLASSCD", m[6])).append(tag("IDNO", m[0]))
				.append(tag("PASSPORT", p[6])).append(tag("FOREIGN", "N")).append(tag("BIRTHDAY", p[0]))
				.append(tag("CLASTNAME", m[2])).append(tag("CFIRSTNAME", m[3])).append(tag("ELASTNAME", m[4])).append(tag("EFIRSTNAME", m[5]))
				.append(tag("EMAIL", p[1])).append(tag("TELCNTY", "886")).append(tag("TELAREA", p[2])).append(tag("TEL", p[3]))
				.append(tag("TELEXT", "")).append(tag("MOBILPHONE", p[4])).append(tag("GENDER", p[5])).append(tag("AccountCode", card));
		String rbd = AirlineWebServices.text(q, "RBD"), from = AirlineWebServices.text(q, "DEP_DEP_STATION"), to = AirlineWebServices.text(q, "DEP_ARR_STATION");
		String share = _data.getProperty("member." + m[6], "100");
		int[] fare = fare(from, to, rbd);
		if (fare != null) {
			// an international ticket is priced whole: a round trip's member fare covers both legs
			int legs = !"D".equals(AirlineWebServices.text(q, "ID_CD")) && "R".equals(AirlineWebServices.text(q, "TRIP_TYPE")) ? 2 : 1;
			out.append("<DEP_PRICEINFO>");
			breakdown("ADT", legs * percentOf(fare[0], share), legs * fare[1], out);
			out.append("</DEP_PRICEINFO>");
			if (legs == 1 && "R".equals(AirlineWebServices.text(q, "TRIP_TYPE"))) {
				out.append("<ARR_PRICEINFO>");
				breakdown("ADT", percentOf(fare[0], share), fare[1], out);
				out.append("</ARR_PRICEINFO>");
			}
		}
		return null;
	}

	// ---------------------------------------------------------------------------------------
	// Reservation, payment and record
	// ---------------------------------------------------------------------------------------
	private String reserve(Element q, boolean aForPayment, StringBuilder out) {
		Element book = child(q, "BookData");
		if (book == null) {
			return "No booking data.";
		}
		Order order = new Order();
		order.idcd = AirlineWebServices.text(q, "IDCD");
		if (order.idcd.isEmpty()) {
			order.idcd = "D";
		}
		List<Element> passengers = children(child(book, "PassengerInputList"));
		List<Element> segments = children(child(book, "SegmentInputList"));
		if (passengers.isEmpty()) {
			return "Please enter the passengers.";
		}
		if (segments.isEmpty()) {
			return "Please choose the flights.";
		}
		for (Element s : segments) {
			String flight = AirlineWebServices.text(s, "AirlineCode") + AirlineWebServices.text(s, "FlightNumber");
			String[] leg = leg(flight, AirlineWebServices.text(s, "DepartureCity"));
			String stamp = AirlineWebServices.text(s, "DepartureDateTime"), rbd = AirlineWebServices.text(s, "RBD");
			if (leg == null || stamp.length() < 10) {
				return "Flight " + flight + " is not flown.";
			}
			LocalDate date = LocalDate.parse(stamp.substring(0, 10));
			if (seatsLeft(leg, date, rbd) < passengers.size()) {
				return "Flight " + flight + " has no " + passengers.size() + " seats left in class " + rbd + ".";
			}
			String arrival = date + " " + leg[7];
			order.segments.add(new String[] { flight, leg[2], leg[5], date + " " + leg[4], arrival, rbd });
		}
		for (int p = 0; p < passengers.size(); p++) {
			Element pax = passengers.get(p);
			// a domestic passenger's Chinese name comes whole as LastName
			String first = AirlineWebServices.text(pax, "FirstName"), name = AirlineWebServices.text(pax, "LastName") + (first.isEmpty() ? "" : "/" + first);
			if (name.replace("/", "").isEmpty()) {
				return "Passenger " + (p + 1) + " has no name.";
			}
			String type = AirlineWebServices.text(pax, "PassengerType"), card = AirlineWebServices.text(pax, "MemberCardNo").toUpperCase(Locale.ROOT);
			String passport = AirlineWebServices.text(pax, "Passport").isEmpty() ? AirlineWebServices.text(pax, "ID") : AirlineWebServices.text(pax, "Passport");
			String member = _records.getProperty("member." + card);
			if (member != null && order.card == null) {
				order.card = card; // the booking is the first member passenger's
			}
			for (int s = 0; s < order.segments.size(); s++) {
				String[] seg = order.segments.get(s);
				int[] fare = fare(seg[1], seg[2], seg[5]);
				if (fare == null) {
					return "Class " + seg[5] + " is not sold on " + seg[1] + " - " + seg[2] + ".";
				}
				int base = percent(type, fare[0]);
				if (member != null && "ADT".equals(type)) {
					base = Math.min(base, percentOf(fare[0], _data.getProperty("member." + member.split("\\|", -1)[6], "100")));
				}
				order.tickets.add(new String[] { name, String.valueOf(s), String.valueOf(base), String.valueOf(fare[1]), passport });
			}
		}
		List<Element> contacts = children(child(book, "ContactInfoList"));
		for (int c = 0; c < contacts.size() && c < 2; c++) {
			String[] names = { "ContactName", "ContactMobilePhone", "ContactPhone", "Email" };
			for (int i = 0; i < 4; i++) {
				order.contacts[c * 4 + i] = AirlineWebServices.text(contacts.get(c), names[i]);
			}
		}
		for (int p = 0; p < passengers.size() && order.contacts[0].isEmpty(); p++) {
			// a domestic booking names no contact: the passenger who carries the phones is the contact
			Element phone = child(child(passengers.get(p), "PhoneList"), "PhoneInfo");
			if (phone != null && !(AirlineWebServices.text(phone, "MobilePhone") + AirlineWebServices.text(phone, "HomePhone")).isEmpty()) {
				order.contacts[0] = AirlineWebServices.text(passengers.get(p), "LastName") + AirlineWebServices.text(passengers.get(p), "FirstName");
				order.contacts[1] = AirlineWebServices.text(phone, "MobilePhone");
				order.contacts[2] = AirlineWebServices.text(phone, "HomePhone");
			}
		}
		if (order.contacts[0].isEmpty()) {
			return "Please enter the contact's name.";
		}
		for (String[] seg : order.segments) {
			String key = seg[0] + "|" + seg[3].substring(0, 10) + "|" + seg[5];
			_taken.put(key, (_taken.containsKey(key) ? _taken.get(key) : 0) + passengers.size());
		}
		order.number = String.format(Locale.ROOT, "%s%05d", order.idcd, 10000 + ORDER_COUNTER.incrementAndGet());
		order.token = "EC-" + order.number;
		_orders.put(order.number, order);
		for (int s = 0; s < order.segments.size(); s++) {
			_records.setProperty("segment." + order.number + "." + (s + 1), segmentRecord(order.segments.get(s), "HK"));
		}
		_records.setProperty("booking." + order.number, String.join("|", order.card == null ? "" : order.card, order.contacts[0],
				order.contacts[2], order.contacts[1], order.contacts[3]));
		out.append(tag("ORDERNO", order.number));
		if (aForPayment) {
			out.append(tag("TOKEN", order.token));
		}
		return null;
	}

	private String[] leg(String aFlight, String aFrom) {
		for (String[] leg : _legs) {
			if ((leg[0] + leg[1]).equals(aFlight) && leg[2].equals(aFrom)) {
				return leg;
			}
		}
		return null;
	}

	/** HMWS38: the payment is confirmed and tickets issued only when the billing stand-in says the order is paid. */
	private String confirmPayment(Element q, StringBuilder out) {
		Order order = _orders.get(AirlineWebServices.text(q, "ORDERNO"));
		if (order == null) {
			return "No booking has this order number.";
		}
		if (!PaymentSite.isPaid(order.number)) {
			return "The payment of order " + order.number + " has not been received.";
		}
		issue(order);
		out.append(tag("ORDERNO", order.number));
		return null;
	}

	/** Once the order is paid: its tickets go into the records and its flights are confirmed (OK) there. */
	private void issue(Order aOrder) {
		if (aOrder.ticketed || !PaymentSite.isPaid(aOrder.number)) {
			return;
		}
		aOrder.ticketed = true;
		for (int n = 1; n <= aOrder.tickets.size(); n++) {
			String[] t = aOrder.tickets.get(n - 1);
			String[] seg = aOrder.segments.get(Integer.parseInt(t[1]));
			_records.setProperty("ticket." + ticketNumber(aOrder, n), String.join("|", aOrder.number, t[0], t[4],
					baggage("D".equals(aOrder.idcd), seg[5])));
		}
		for (int s = 0; s < aOrder.segments.size(); s++) {
			_records.setProperty("segment." + aOrder.number + "." + (s + 1), segmentRecord(aOrder.segments.get(s), "OK"));
		}
	}

	private static String ticketNumber(Order aOrder, int aTicket) {
		return String.format(Locale.ROOT, "803%010d", Long.parseLong(aOrder.number.substring(1)) * 100 + aTicket);
	}

	/** A flight of the order as the records keep it: flight|status|departure date|from|departure time|arrival date|to|arrival time. */
	private static String segmentRecord(String[] aSegment, String aStatus) {
		return String.join("|", aSegment[0], aStatus, aSegment[3].substring(0, 10), aSegment[1], aSegment[3].substring(11),
				aSegment[4].substring(0, 10), aSegment[2], aSegment[4].substring(11));
	}

	/** HMWS40: the booking; tickets carry numbers once the order is paid, else the segments stay held (HK). */
	private String record(Element q, StringBuilder out) {
		Order order = _orders.get(AirlineWebServices.text(q, "ORDERNO"));
		if (order == null) {
			return "No booking has this order number.";
		}
		issue(order);
		boolean paid = order.ticketed;
		out.append(tag("PNR", order.number)).append(tag("PAID", paid ? "Y" : "N")).append("<SEGMENTLIST>");
		for (String[] seg : order.segments) {
			out.append("<SEGMENT>").append(tag("FLIGHTNUMBER", seg[0])).append(tag("DEPARTURECITY", seg[1])).append(tag("ARRIVALCITY", seg[2]))
					.append(tag("DEPFLIGHTDATE", seg[3].substring(0, 10))).append(tag("DEPARTURETIME", seg[3].substring(11)))
					.append(tag("ARVFLIGHTDATE", seg[4].substring(0, 10))).append(tag("ARRIVALTIME", seg[4].substring(11)))
					.append(tag("CABIN", seg[5])).append(tag("STATUS", paid ? "OK" : "HK")).append("</SEGMENT>");
		}
		out.append("</SEGMENTLIST><TICKETLIST>");
		int n = 0;
		for (String[] t : order.tickets) {
			n++;
			int base = Integer.parseInt(t[2]), tax = Integer.parseInt(t[3]);
			out.append("<TICKET PAXNAME=\"").append(AirlineWebServices.escape(t[0])).append("\" TICKETNUMBER=\"")
					.append(paid ? ticketNumber(order, n) : "").append("\" SALEAMT=\"").append(base + tax).append("\" TAXAMT=\"").append(tax)
					.append("\" ENBOX=\"").append(baggage("D".equals(order.idcd), order.segments.get(Integer.parseInt(t[1]))[5])).append("\"/>");
		}
		out.append("</TICKETLIST><CONTACTINFO>");
		String[] names = { "CONTACT", "MOBILPHONE", "PHONE", "EMAIL" };
		for (int i = 0; i < 8; i++) {
			out.append(tag(names[i % 4] + (i < 4 ? "" : "_1"), order.contacts[i]));
		}
		out.append("</CONTACTINFO>").append(tag("IMG_URL", _data.getProperty("banner.image", ""))).append(tag("LINK_URL", _data.getProperty("banner.link", "")));
		return null;
	}

	private String passportTypes(StringBuilder out) {
		out.append("<PASSPORTTYPELIST>");
		for (String type : _data.getProperty("passport.types", "P").split(" ")) {
			out.append(tag("PASSPORTTYPE", type));
		}
		out.append("</PASSPORTTYPELIST>");
		return null;
	}

	// ---------------------------------------------------------------------------------------
	private static Element child(Element aParent, String aName) {
		for (Node n = aParent == null ? null : aParent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && n.getNodeName().equalsIgnoreCase(aName)) {
				return (Element) n;
			}
		}
		return null;
	}

	private static List<Element> children(Element aParent) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = aParent == null ? null : aParent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				list.add((Element) n);
			}
		}
		return list;
	}

	private static String tag(String aName, String aValue) {
		return "<" + aName + ">" + AirlineWebServices.escape(aValue) + "</" + aName + ">";
	}
}
