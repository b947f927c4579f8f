/*
 * Stand-in for the airline's member services, a handler of AirlineWebServices: login (HMWS04), member
 * info (HMWS05), mileage (HMWS06), sign-up (HMWS21), forgotten password (HMWS22), booking records by
 * member (HMWS32) or by names (HMWS41), tickets by member (HMWS33) or by names (HMWS42). Answers are
 * computed from AirlineWebServices.records(): data/member.properties with the bookings and tickets
 * BookingHandler adds; a sign-up adds a member that later calls find, for as long as the server runs.
 * Every answer carries MSG (OK or NG) and RMK (the reason when NG, in the request's LANGUAGE when the
 * data has that language).
 */
package com.zalteno.stubs.ws;

import static com.zalteno.stubs.ws.AirlineWebServices.tag;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;

import org.w3c.dom.Element;

public class MemberHandler implements AirlineWebServices.Handler {

	private static final int ID = 0, PASSWORD = 1, CLAST = 2, CFIRST = 3, ELAST = 4, EFIRST = 5, CLASS_CODE = 6,
			CLASS_NAME = 7, JOIN_DATE = 8, VALID_THROUGH = 9, CORPORATION = 10;

	private final Properties _data;
	private final TreeMap<String, String[]> _members = new TreeMap<String, String[]>();

	public MemberHandler() throws Exception {
		_data = AirlineWebServices.records();
		for (String key : _data.stringPropertyNames()) {
			if (key.startsWith("member.")) {
				_members.put(key.substring(7), fields(_data.getProperty(key)));
			}
		}
	}

	@Override
	public synchronized String answer(AirlineWebServices.Request aRequest) throws Exception {
		Element q = aRequest.xmlData();
		String cmd = AirlineWebServices.text(q, "CMD");
		StringBuilder out = new StringBuilder();
		String error;
		switch (aRequest.service) {
		case "HMWS04": error = login(q, out); break;
		case "HMWS05": error = memberInfo(q, out); break;
		case "HMWS06": error = mileage(q, out); break;
		case "HMWS21": error = signUp(q, out); break;
		case "HMWS22": error = forgottenPassword(q); break;
		case "HMWS32": case "HMWS41": error = bookingRecord(q, "HMWS41".equals(aRequest.service), out); break;
		default: error = ticket(q, "HMWS42".equals(aRequest.service), out); break;
		}
		return "<Collection><CMD>" + AirlineWebServices.escape(cmd) + "</CMD><MSG>" + (error == null ? "OK" : "NG") + "</MSG><RMK>"
				+ (error == null ? "" : AirlineWebServices.escape(error)) + "</RMK>" + (error == null ? out : "") + "</Collection>";
	}

	private String login(Element q, StringBuilder out) {
		boolean by_card = "CARDNO".equalsIgnoreCase(AirlineWebServices.text(q, "FUNCTION"));
		String account = AirlineWebServices.text(q, by_card ? "FQCARDNO" : "PIDNO");
		String password = AirlineWebServices.text(q, "PASSWD");
		if (account.isEmpty() || password.isEmpty()) {
			return remark(q, by_card ? "card_and_password" : "id_and_password");
		}
		String card = by_card ? (_members.containsKey(account.toUpperCase(Locale.ROOT)) ? account.toUpperCase(Locale.ROOT) : null)
				: cardOf(ID, account);
		if (card == null) {
			return remark(q, by_card ? "no_card" : "no_id");
		}
		if (!_members.get(card)[PASSWORD].equals(password)) {
			return remark(q, "password");
		}
		out.append(tag("FQCARDNO", card));
		return null;
	}

	private String memberInfo(Element q, StringBuilder out) {
		String card = AirlineWebServices.text(q, "FQCARDNO");
		String[] m = _members.get(card);
		if (m == null) {
			return remark(q, "no_card");
		}
		out.append(tag("FQCARDNO", card)).append(tag("FQJOINDT", m[JOIN_DATE])).append(tag("FQEFFMONTH", m[VALID_THROUGH]))
				.append(tag("FQCLASSNM", m[CLASS_NAME])).append(tag("FQMEMBERNM", name(m))).append(tag("FQCLASSCD", m[CLASS_CODE]));
		return null;
	}

	/** The miles of all credited flights, with the latest flight. */
	private String mileage(Element q, StringBuilder out) {
		String card = AirlineWebServices.text(q, "FQCARDNO");
		if (!_members.containsKey(card)) {
			return remark(q, "no_card");
		}
		long miles = 0;
		String[] last = { "", "", "" };
		for (String[] flight : list("mile." + card + ".")) {
			miles += Long.parseLong(flight[2]);
			if (flight[0].compareTo(last[0]) > 0) {
				last = flight;
			}
		}
		out.append(tag("FQCARDNO", card)).append(tag("FLIGHTDATE", last[0])).append(tag("FLIGHTNUMBER", last[1]))
				.append(tag("EFFMILE", String.valueOf(miles)));
		return null;
	}

	/** Adds a member with the next card number; an ID or passport already known is refused. */
	private String signUp(Element q, StringBuilder out) {
		if (!"ADD".equalsIgnoreCase(AirlineWebServices.text(q, "CMD"))) {
			return remark(q, "command");
		}
		String id = AirlineWebServices.text(q, "IDNO"), passport = AirlineWebServices.text(q, "PASSPORT");
		if (id.isEmpty() && passport.isEmpty()) {
			return remark(q, "id_or_passport");
		}
		if ((!id.isEmpty() && cardOf(ID, id) != null) || (!passport.isEmpty() && cardOf(ID, passport) != null)) {
			return remark(q, "member");
		}
		if (AirlineWebServices.text(q, "ELASTNAME").isEmpty() || AirlineWebServices.text(q, "PASSWORD").isEmpty()) {
			return remark(q, "name_and_password");
		}
		String card = String.format(Locale.ROOT, "T%06d", Integer.parseInt(_members.lastKey().substring(1)) + 1);
		Date now = new Date();
		String[] m = { id.isEmpty() ? passport : id, AirlineWebServices.text(q, "PASSWORD"), AirlineWebServices.text(q, "CLASTNAME"),
				AirlineWebServices.text(q, "CFIRSTNAME"), AirlineWebServices.text(q, "ELASTNAME").toUpperCase(Locale.ROOT),
				AirlineWebServices.text(q, "EFIRSTNAME").toUpperCase(Locale.ROOT), "10", "Standard",
				new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(now),
				new SimpleDateFormat("yyyy-12", Locale.ROOT).format(new Date(now.getTime() + 366L * 24 * 3600 * 1000)), "" };
		_members.put(card, m);
		out.append(tag("FQMEMBERNM", name(m))).append(tag("FQCARDNO", card));
		return null;
	}

	/**
	 * The member is found by card number, ID number or corporation code; the names must match the
	 * member's English or Chinese names (not asked for a corporation code).
	 */
	private String forgottenPassword(Element q) {
		String card = AirlineWebServices.text(q, "FQCARDNO"), id = AirlineWebServices.text(q, "IDNO");
		String found = !id.isEmpty() ? cardOf(ID, id) : _members.containsKey(card) ? card : null;
		if (found == null && id.isEmpty() && cardOf(CORPORATION, card) != null) {
			return null; // a corporation's account: no names are asked
		}
		if (found == null) {
			return remark(q, id.isEmpty() ? "no_card" : "no_id");
		}
		String[] m = _members.get(found);
		String last = AirlineWebServices.text(q, "LASTNAME"), first = AirlineWebServices.text(q, "FIRSTNAME");
		if (!((last.equalsIgnoreCase(m[ELAST]) && first.equalsIgnoreCase(m[EFIRST])) || (last.equals(m[CLAST]) && first.equals(m[CFIRST])))) {
			return remark(q, "names");
		}
		return null;
	}

	/**
	 * A booking found by flight (FUNCTION FLIGHTNO: date and number of one of its flights) or by its
	 * code (FUNCTION PNR); it must be the member's (HMWS32) or have a passenger of the names (HMWS41).
	 */
	private String bookingRecord(Element q, boolean aByNames, StringBuilder out) {
		boolean by_flight = !"PNR".equalsIgnoreCase(AirlineWebServices.text(q, "FUNCTION"));
		String pnr = AirlineWebServices.text(q, "PNR").toUpperCase(Locale.ROOT);
		for (String key : new TreeSet<String>(_data.stringPropertyNames())) {
			if (!key.startsWith("booking.") || !(by_flight || key.equals("booking." + pnr))) {
				continue;
			}
			String code = key.substring(8);
			String[] booking = fields(_data.getProperty(key));
			List<String[]> segments = list("segment." + code + ".");
			if (by_flight && !flies(segments, AirlineWebServices.text(q, "FLIGHTDATE"), AirlineWebServices.text(q, "FLIGHTNUMBER"))) {
				continue;
			}
			List<String[]> tickets = tickets(code);
			if (aByNames ? !hasPassenger(tickets, q) : !booking[0].equals(AirlineWebServices.text(q, "FQCARDNO"))) {
				continue;
			}
			out.append(tag("PNR", code)).append(tag("CONTACT", booking[1])).append(tag("PHONE", booking[2]))
					.append(tag("MOBILPHONE", booking[3])).append(tag("EMAIL", booking[4])).append("<SEGMENTLIST>");
			for (String[] s : segments) {
				out.append("<SEGMENT>").append(tag("FLIGHTNUMBER", s[0])).append(tag("STATUS", s[1])).append(tag("DEPFLIGHTDATE", s[2]))
						.append(tag("DEPARTURECITY", s[3])).append(tag("DEPARTURETIME", s[4])).append(tag("ARVFLIGHTDATE", s[5]))
						.append(tag("ARRIVALCITY", s[6])).append(tag("ARRIVALTIME", s[7])).append("</SEGMENT>");
			}
			out.append("</SEGMENTLIST><TICKETLIST>");
			for (String[] t : tickets) {
				out.append("<TICKET>").append(tag("PAXNAME", t[2])).append(tag("TICKETNUMBER", t[0]))
						.append(tag("CHECKDIGITAL", checkDigit(t[0]))).append("</TICKET>");
			}
			out.append("</TICKETLIST>");
			return null;
		}
		return remark(q, "no_booking");
	}

	/**
	 * A ticket by its number; it must be on a booking of the member's (HMWS33) or be the passenger's
	 * of the names (HMWS42). Its coupons are the booking's flights; a coupon is used (U) once its
	 * flight has left, else open (O); it is valid on its flight's date only.
	 */
	private String ticket(Element q, boolean aByNames, StringBuilder out) {
		String number = AirlineWebServices.text(q, "TICKETNUMBER");
		String value = _data.getProperty("ticket." + number);
		if (value != null) {
			String[] t = fields(number + "|" + value);
			String[] booking = fields(_data.getProperty("booking." + t[1]));
			List<String[]> one = new ArrayList<String[]>();
			one.add(t);
			if (aByNames ? hasPassenger(one, q) : booking[0].equals(AirlineWebServices.text(q, "FQCARDNO"))) {
				String today = LocalDate.now(AirlineWebServices.ZONE).toString();
				out.append(tag("PAXNAME", t[2])).append(tag("TICKETNUMBER", number)).append(tag("CHECKDIGITAL", checkDigit(number)))
						.append(tag("PNR", t[1])).append(tag("PASSPORTID", t[3])).append("<SEGMENTLIST>");
				for (String[] s : list("segment." + t[1] + ".")) {
					out.append("<SEGMENT>").append(tag("FLIGHTNUMBER", s[0])).append(tag("FLIGHTDATE", s[2])).append(tag("DEPARTURECITY", s[3]))
							.append(tag("DEPARTURETIME", s[4])).append(tag("ARRIVALCITY", s[6])).append(tag("STATUS", s[1]))
							.append(tag("CPNSTATUS", s[2].compareTo(today) < 0 ? "U" : "O")).append(tag("BAGALLOW", t[4]))
							.append(tag("NVB", s[2])).append(tag("NVA", s[2])).append("</SEGMENT>");
				}
				out.append("</SEGMENTLIST>");
				return null;
			}
		}
		return remark(q, "no_ticket");
	}

	/** The reason for a refusal, in the request's LANGUAGE where the data has it. */
	private String remark(Element q, String aKey) {
		return _data.getProperty("remark." + aKey + "." + AirlineWebServices.text(q, "LANGUAGE"), _data.getProperty("remark." + aKey));
	}

	private String cardOf(int aField, String aValue) {
		for (String card : _members.keySet()) {
			if (!aValue.isEmpty() && _members.get(card)[aField].equalsIgnoreCase(aValue)) {
				return card;
			}
		}
		return null;
	}

	private static String name(String[] aMember) {
		return aMember[CLAST].isEmpty() ? aMember[ELAST] + " " + aMember[EFIRST] : aMember[CLAST] + aMember[CFIRST];
	}

	/** Whether a segment flies on aDate with the number aNumber (its digits, as the page lets them be typed). */
	private static boolean flies(List<String[]> aSegments, String aDate, String aNumber) {
		String digits = aNumber.replaceAll("\\D", "");
		for (String[] s : aSegments) {
			if (s[2].equals(aDate) && !digits.isEmpty() && Long.parseLong(digits) == Long.parseLong(s[0].replaceAll("\\D", ""))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether a ticket's passenger (LAST/FIRST TITLE, or a domestic passenger's Chinese name whole) has
	 * the request's LASTNAME and FIRSTNAME.
	 */
	private static boolean hasPassenger(List<String[]> aTickets, Element q) {
		String last = AirlineWebServices.text(q, "LASTNAME"), first = AirlineWebServices.text(q, "FIRSTNAME");
		for (String[] t : aTickets) {
			String name = t[2].replaceFirst(" (MR|MS|MRS|MISS|MSTR)$", "");
			if (name.equalsIgnoreCase(name.contains("/") ? last + "/" + first : last + first)) {
				return true;
			}
		}
		return false;
	}

	/** The tickets of a booking: number|PNR|passenger|passport|baggage allowance. */
	private List<String[]> tickets(String aPnr) {
		List<String[]> tickets = new ArrayList<String[]>();
		for (String key : new TreeSet<String>(_data.stringPropertyNames())) {
			if (key.startsWith("ticket.") && _data.getProperty(key).startsWith(aPnr + "|")) {
				tickets.add(fields(key.substring(7) + "|" + _data.getProperty(key)));
			}
		}
		return tickets;
	}

	/** The values of the keys aPrefix<n>, in the order of n. */
	private List<String[]> list(String aPrefix) {
		TreeMap<Integer, String[]> rows = new TreeMap<Integer, String[]>();
		for (String key : _data.stringPropertyNames()) {
			if (key.startsWith(aPrefix)) {
				rows.put(Integer.valueOf(key.substring(aPrefix.length())), fields(_data.getProperty(key)));
			}
		}
		return new ArrayList<String[]>(rows.values());
	}

	/** A ticket's check digit: its number modulo 7. */
	private static String checkDigit(String aNumber) {
		return String.valueOf(Long.parseLong(aNumber) % 7);
	}

	private static String[] fields(String aValue) {
		return aValue.split("\\|", -1);
	}
}
