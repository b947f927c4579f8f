/*
 * Stand-in for the airline's flight web services (HMWS09 TNATimetable, HMWS10 TNAFlightStatus,
 * HMWS30 and HMWS31 getXMLData airports, and the mobile flight status FlightStatusMo.aspx), part of
 * the airline web-service stand-in server.
 * A handler of AirlineWebServices. Answers are computed from the schedule in data/flights.txt: each
 * leg flies on the weekdays it names, with the delay and cancelled weekdays it names, and a flight's
 * status follows this machine's clock in the airline's zone.
 */
package com.zalteno.stubs.ws;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class FlightsHandler implements AirlineWebServices.Handler
{
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy/MM/dd");
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");
	private static final int MIN_CONNECTION = 40;
	private static final int MAX_CONNECTION = 240;

	static class Airport
	{
		String code, english, chinese, country;
	}

	static class Leg
	{
		String airline, number, from, fromTerminal, to, toTerminal, aircraft, days, cancelDays;
		int departure, arrival, delay;

		boolean fliesOn(LocalDate aDate)
		{
			return days.indexOf('0' + aDate.getDayOfWeek().getValue()) >= 0;
		}

		String flightNo()
		{
			return airline + number;
		}
	}

	/** One journey: its legs and the date its first leg departs. */
	static class Journey
	{
		LocalDate date;
		List<Leg> legs = new ArrayList<Leg>();

		LocalDateTime departure(int aLeg)
		{
			return date.atStartOfDay().plusMinutes(legs.get(aLeg).departure + offset(aLeg));
		}

		LocalDateTime arrival(int aLeg)
		{
			Leg leg = legs.get(aLeg);
			int arrival = leg.arrival < leg.departure ? leg.arrival + 1440 : leg.arrival;
			return date.atStartOfDay().plusMinutes(arrival + offset(aLeg));
		}

		private int offset(int aLeg)
		{
			// A later leg that departs before the first one left flies the next day.
			return legs.get(aLeg).departure < legs.get(0).departure ? 1440 : 0;
		}
	}

	private final Map<String, Airport> _airports = new LinkedHashMap<String, Airport>();
	private final List<Leg> _legs = new ArrayList<Leg>();

	public FlightsHandler() throws IOException
	{
		InputStream in = AirlineWebServices.class.getResourceAsStream("data/flights.txt");
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		for (String line = reader.readLine(); line != null; line = reader.readLine())
		{
			String[] f = line.split("\\|", -1);
			if (f[0].equals("A"))
			{
				Airport a = new Airport();
				a.code = f[1];
				a.english = f[2];
				a.chinese = f[3];
				a.country = f[4];
				_airports.put(a.code, a);
			}
			else if (f[0].equals("F"))
			{
				Leg l = new Leg();
				l.airline = f[1];
				l.number = f[2];
				l.from = f[3];
				l.fromTerminal = f[4];
				l.departure = minutes(f[5]);
				l.to = f[6];
				l.toTerminal = f[7];
				l.arrival = minutes(f[8]);
				l.aircraft = f[9];
				l.days = f[10];
				l.delay = Integer.parseInt(f[11]);
				l.cancelDays = f[12];
				_legs.add(l);
			}
		}
		reader.close();
	}

	@Override
	public String answer(AirlineWebServices.Request aRequest) throws Exception
	{
		if (aRequest.service.equals("HMWS09"))
			return timetable(aRequest.params);
		if (aRequest.service.equals("HMWS10"))
			return flightStatus(aRequest.params, LocalDateTime.now(AirlineWebServices.ZONE));
		if (aRequest.service.equals("FLIGHTSTATUSMO"))
			return mobileStatus(aRequest.param("q"), LocalDateTime.now(AirlineWebServices.ZONE));
		Element query = aRequest.xmlData();
		if (!"INQ".equalsIgnoreCase(AirlineWebServices.text(query, "CMD")))
			return airportError("Unknown command " + AirlineWebServices.text(query, "CMD"));
		if (aRequest.service.equals("HMWS31"))
			return airports(null, null);
		LocalDate date = parseDate(AirlineWebServices.text(query, "FLT_DATE"));
		if (date == null)
			return airportError("Invalid date " + AirlineWebServices.text(query, "FLT_DATE"));
		return airports(AirlineWebServices.text(query, "IDCD"), date);
	}

	private static int minutes(String aTime)
	{
		String[] t = aTime.split(":");
		return Integer.parseInt(t[0]) * 60 + Integer.parseInt(t[1]);
	}

	/** Reads "2026/12/17", "2026-12-17" or "2026-12-7"; null when it is no date. */
	static LocalDate parseDate(String aText)
	{
		try
		{
			String[] p = aText.trim().split("[-/]");
			return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2].substring(0, Math.min(2, p[2].length())).trim()));
		}
		catch (RuntimeException e)
		{
			return null;
		}
	}

	private static boolean chinese(String aLanguage)
	{
		return aLanguage != null && aLanguage.toUpperCase().startsWith("C");
	}

	private String name(String aCode, String aLanguage)
	{
		Airport a = _airports.get(aCode);
		return a == null ? aCode : chinese(aLanguage) ? a.chinese : a.english;
	}

	/** The journeys with at most one change from aFrom to aTo whose first leg departs on aDate. */
	List<Journey> journeys(String aFrom, String aTo, LocalDate aDate)
	{
		List<Journey> result = new ArrayList<Journey>();
		for (Leg first : _legs)
		{
			if (!first.from.equals(aFrom) || !first.fliesOn(aDate))
				continue;
			if (first.to.equals(aTo))
			{
				Journey j = new Journey();
				j.date = aDate;
				j.legs.add(first);
				result.add(j);
				continue;
			}
			for (Leg second : _legs)
			{
				if (!second.from.equals(first.to) || !second.to.equals(aTo) || !second.fliesOn(aDate))
					continue;
				int wait = second.departure - first.arrival;
				if (first.arrival >= first.departure && wait >= MIN_CONNECTION && wait <= MAX_CONNECTION)
				{
					Journey j = new Journey();
					j.date = aDate;
					j.legs.add(first);
					j.legs.add(second);
					result.add(j);
				}
			}
		}
		result.sort((a, b) -> a.departure(0).compareTo(b.departure(0)));
		return result;
	}

	// ---------------------------------------------------------------------------------------
	// HMWS10 TNAFlightStatus
	// ---------------------------------------------------------------------------------------
	public String flightStatus(Map<String, String> aParams, LocalDateTime aNow)
	{
		String language = aParams.get("language");
		LocalDate date = parseDate(String.valueOf(aParams.get("tna_Dept_Date")));
		if (date == null)
			return message(chinese(language) ? "日期格式錯誤" : "The date is not valid.", "FlightStatus");
		// Option 2 searches by the arrival day: journeys that left that day or the day before.
		boolean byArrival = "2".equals(aParams.get("tna_Date_Option"));
		List<Journey> found = new ArrayList<Journey>();
		if ("STATION".equals(aParams.get("tna_Searched_By")))
		{
			String from = aParams.get("tna_Dept_station"), to = aParams.get("tna_Arrv_station");
			if (byArrival)
				found.addAll(journeys(from, to, date.minusDays(1)));
			found.addAll(journeys(from, to, date));
			if (byArrival)
				found.removeIf(j -> !j.arrival(j.legs.size() - 1).toLocalDate().equals(date));
			if (found.isEmpty())
				return message(chinese(language) ? "查無" + name(from, language) + "至" + name(to, language) + "的航班"
						: "No flights from " + name(from, language) + " to " + name(to, language) + " on " + DATE.format(date) + ".", "FlightStatus");
		}
		else
		{
			String airline = String.valueOf(aParams.get("Airline_Code")).trim().toUpperCase();
			String number = String.valueOf(aParams.get("tna_Flight_No")).trim();
			for (LocalDate day : byArrival ? new LocalDate[] { date.minusDays(1), date } : new LocalDate[] { date })
			{
				Journey j = flight(airline, number, day);
				if (!j.legs.isEmpty() && (!byArrival || j.arrival(j.legs.size() - 1).toLocalDate().equals(date)))
					found.add(j);
			}
			if (found.isEmpty())
				return message(notFlown(airline, number, date, language), "FlightStatus");
		}
		StringBuilder xml = new StringBuilder("<FlightStatus>");
		for (int i = 0; i < found.size(); i++)
		{
			Journey j = found.get(i);
			xml.append("<Flights_List Part=\"").append(i + 1).append("\">");
			for (int k = 0; k < j.legs.size(); k++)
				flightData(xml, j, k, language, aNow);
			xml.append("</Flights_List>");
		}
		return xml.append("</FlightStatus>").toString();
	}

	/** The legs of the flight aAirline aNumber that fly on aDate, in flying order; none when it does not fly then. */
	private Journey flight(String aAirline, String aNumber, LocalDate aDate)
	{
		Journey j = new Journey();
		j.date = aDate;
		for (Leg leg : _legs)
			if (leg.airline.equals(aAirline) && sameNumber(leg.number, aNumber) && leg.fliesOn(aDate))
				j.legs.add(leg);
		return j;
	}

	private static String notFlown(String aAirline, String aNumber, LocalDate aDate, String aLanguage)
	{
		return chinese(aLanguage) ? DATE.format(aDate) + " 查無 " + aAirline + aNumber + " 航班"
				: "Flight " + aAirline + aNumber + " does not fly on " + DATE.format(aDate) + ".";
	}

	private static boolean sameNumber(String aLeg, String aAsked)
	{
		try
		{
			return Integer.parseInt(aLeg) == Integer.parseInt(aAsked);
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}

	private void flightData(StringBuilder aXml, Journey aJourney, int aLeg, String aLanguage, LocalDateTime aNow)
	{
		Leg leg = aJourney.legs.get(aLeg);
		LocalDateTime std = aJourney.departure(aLeg), sta = aJourney.arrival(aLeg);
		LocalDateTime etd = std.plusMinutes(leg.delay), eta = sta.plusMinutes(leg.delay);
		String[] status = status(aJourney, aLeg, aLanguage, aNow);
		boolean cancelled = status[0].equals("1"), arrived = status[0].equals("2"), departed = arrived || status[0].equals("3");
		aXml.append("<Flight_Data>");
		element(aXml, "Airline_Code", leg.airline);
		element(aXml, "tna_Flight_No", leg.number);
		// The feed spells the departure end "Dept" and "Dep", the arrival end "Arrv".
		end(aXml, "Dept", "Dep", leg.from, leg.fromTerminal, std, cancelled ? null : etd, departed, aLanguage);
		end(aXml, "Arrv", "Arrv", leg.to, leg.toTerminal, sta, cancelled ? null : eta, arrived, aLanguage);
		element(aXml, "tna_Flight_Status", status[1]);
		element(aXml, "tna_Status_Code", status[0]);
		aXml.append("</Flight_Data>");
	}

	/** A leg's status at aNow: its code (1 cancelled, 2 arrived, 3 departed, "" before it leaves) and its words. */
	private static String[] status(Journey aJourney, int aLeg, String aLanguage, LocalDateTime aNow)
	{
		Leg leg = aJourney.legs.get(aLeg);
		boolean zh = chinese(aLanguage);
		if (leg.cancelDays.indexOf('0' + aJourney.date.getDayOfWeek().getValue()) >= 0)
			return new String[] { "1", zh ? "取消" : "Cancelled" };
		if (!aNow.isBefore(aJourney.arrival(aLeg).plusMinutes(leg.delay)))
			return new String[] { "2", zh ? "已抵達" : "Arrived" };
		if (!aNow.isBefore(aJourney.departure(aLeg).plusMinutes(leg.delay)))
			return new String[] { "3", zh ? "已起飛" : "Departed" };
		return new String[] { "", leg.delay > 0 ? (zh ? "延誤" : "Delayed") : (zh ? "準時" : "On time") };
	}

	// ---------------------------------------------------------------------------------------
	// FlightStatusMo.aspx: q = date,airline,flight number,language of the app (en, zh_TW, ja)
	// ---------------------------------------------------------------------------------------
	/**
	 * Each leg of the flight on that date as a <flight>: its stations, status, estimated times and,
	 * once done, actual times; an <error_message> when it does not fly then. Chinese names and words
	 * for zh, else English.
	 */
	public String mobileStatus(String aQuery, LocalDateTime aNow)
	{
		String[] q = aQuery.split(",", -1);
		String language = q.length == 4 && q[3].toLowerCase().startsWith("zh") ? "C" : "E";
		LocalDate date = q.length == 4 ? parseDate(q[0]) : null;
		if (date == null)
			return mobileMessage(chinese(language) ? "日期格式錯誤" : "The date is not valid.");
		String airline = q[1].trim().toUpperCase(), number = q[2].trim();
		Journey j = flight(airline, number, date);
		if (j.legs.isEmpty())
			return mobileMessage(notFlown(airline, number, date, language));
		StringBuilder xml = new StringBuilder("<flight_status>");
		for (int k = 0; k < j.legs.size(); k++)
		{
			Leg leg = j.legs.get(k);
			LocalDateTime etd = j.departure(k).plusMinutes(leg.delay), eta = j.arrival(k).plusMinutes(leg.delay);
			String[] status = status(j, k, language, aNow);
			boolean cancelled = status[0].equals("1"), arrived = status[0].equals("2"), departed = arrived || status[0].equals("3");
			xml.append("<flight number=\"").append(AirlineWebServices.escape(leg.flightNo())).append("\">");
			element(xml, "depart_from", name(leg.from, language));
			element(xml, "arrive_to", name(leg.to, language));
			element(xml, "status", status[1]);
			element(xml, "predicted_depart_time", cancelled ? "--" : TIME.format(etd));
			element(xml, "predicted_arrive_time", cancelled ? "--" : TIME.format(eta));
			element(xml, "depart_time", departed ? TIME.format(etd) : "");
			element(xml, "arrive_time", arrived ? TIME.format(eta) : "");
			xml.append("</flight>");
		}
		return xml.append("</flight_status>").toString();
	}

	private static String mobileMessage(String aText)
	{
		return "<flight_status>" + AirlineWebServices.tag("error_message", aText) + "</flight_status>";
	}

	/** One end of a leg: station, times scheduled, estimated (none when cancelled) and actual (once done). */
	private void end(StringBuilder aXml, String aEnd, String aEstimated, String aCode, String aTerminal, LocalDateTime aScheduled,
			LocalDateTime aExpected, boolean aDone, String aLanguage)
	{
		element(aXml, "tna_" + aEnd + "_Station", name(aCode, aLanguage));
		element(aXml, "tna_" + aEnd + "_APCode", aCode);
		element(aXml, "tna_" + aEnd + "_Terminal", aTerminal);
		element(aXml, "tna_Std_" + aEnd + "_Date", DATE.format(aScheduled));
		element(aXml, "tna_Std_" + aEnd + "_Time", TIME.format(aScheduled));
		element(aXml, "tna_Est_" + aEstimated + "_Date", aExpected == null ? "" : DATE.format(aExpected));
		element(aXml, "tna_Est_" + aEnd + "_Time", aExpected == null ? "" : TIME.format(aExpected));
		element(aXml, "tna_Act_" + aEnd + "_Date", aDone ? DATE.format(aExpected) : "");
		element(aXml, "tna_Act_" + aEnd + "_Time", aDone ? TIME.format(aExpected) : "");
	}

	// ---------------------------------------------------------------------------------------
	// HMWS09 TNATimetable
	// ---------------------------------------------------------------------------------------
	public String timetable(Map<String, String> aParams)
	{
		String language = aParams.get("language");
		String from = aParams.get("tna_Dept_station"), to = aParams.get("tna_Arrv_station");
		LocalDate date = parseDate(String.valueOf(aParams.get("tna_date")));
		if (date == null)
			return message(chinese(language) ? "日期格式錯誤" : "The date is not valid.", "Timetable");
		if (!_airports.containsKey(from) || !_airports.containsKey(to))
			return message(chinese(language) ? "查無此航點" : "Unknown airport.", "Timetable");
		List<Journey> found = journeys(from, to, date);
		if (found.isEmpty())
			return message(chinese(language) ? DATE.format(date) + " 查無" + name(from, language) + "至" + name(to, language) + "的航班"
					: "No flights from " + name(from, language) + " to " + name(to, language) + " on " + DATE.format(date) + ".", "Timetable");
		// Reference flights: the direct flights of the route that do not fly on that day.
		List<Leg> references = new ArrayList<Leg>();
		for (Leg leg : _legs)
			if (leg.from.equals(from) && leg.to.equals(to) && !leg.fliesOn(date))
				references.add(leg);
		StringBuilder xml = new StringBuilder("<Timetable>");
		for (int i = 0; i < found.size(); i++)
		{
			Journey j = found.get(i);
			xml.append("<Timetable_List Part=\"").append(i + 1).append("\">");
			for (int k = 0; k < j.legs.size(); k++)
				timetableData(xml, j, k, 0, date, language);
			for (int r = 0; r < references.size(); r++)
			{
				Journey ref = new Journey();
				ref.date = date;
				ref.legs.add(references.get(r));
				timetableData(xml, ref, 0, r + 1, date, language);
			}
			xml.append("</Timetable_List>");
		}
		return xml.append("</Timetable>").toString();
	}

	private void timetableData(StringBuilder aXml, Journey aJourney, int aLeg, int aReference, LocalDate aAsked, String aLanguage)
	{
		Leg leg = aJourney.legs.get(aLeg);
		LocalDateTime dep = aJourney.departure(aLeg), arr = aJourney.arrival(aLeg);
		long fly = java.time.Duration.between(dep, arr).toMinutes();
		aXml.append(aReference == 0 ? "<Timetable_Data>" : "<Timetable_Data tna_Flight_id=\"" + aReference + "\">");
		element(aXml, "tna_Return_Date", DATE.format(aAsked));
		element(aXml, "tna_Flight_No", leg.airline + String.format("%04d", Integer.parseInt(leg.number)));
		element(aXml, "tna_Operated_By", "");
		element(aXml, "tna_Dept_APCode", leg.from);
		element(aXml, "tna_Dept_Station", name(leg.from, aLanguage));
		element(aXml, "tna_Dept_Terminal", leg.fromTerminal);
		element(aXml, "tna_Dept_Date", DATE.format(dep));
		element(aXml, "tna_Dept_Time", TIME.format(dep));
		element(aXml, "tna_Arrv_APCode", leg.to);
		element(aXml, "tna_Arrv_Station", name(leg.to, aLanguage));
		element(aXml, "tna_Arrv_Terminal", leg.toTerminal);
		element(aXml, "tna_Arrv_Date", DATE.format(arr));
		element(aXml, "tna_Arrv_Time", TIME.format(arr));
		element(aXml, "tna_Fly_Time", String.format("%d:%02d", fly / 60, fly % 60));
		element(aXml, "tna_Aircraft", leg.aircraft);
		element(aXml, "tna_Stop_Over", "0");
		element(aXml, "tna_Fly_Date", flyDays(leg.days, aLanguage));
		element(aXml, "Description", "");
		aXml.append("</Timetable_Data>");
	}

	private static String flyDays(String aDays, String aLanguage)
	{
		if (aDays.length() == 7)
			return chinese(aLanguage) ? "每日" : "Daily";
		String[] names = chinese(aLanguage) ? new String[] { "一", "二", "三", "四", "五", "六", "日" }
				: new String[] { "Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun" };
		StringBuilder s = new StringBuilder();
		for (char c : aDays.toCharArray())
			s.append(s.length() == 0 ? "" : " ").append(names[c - '1']);
		return s.toString();
	}

	// ---------------------------------------------------------------------------------------
	// HMWS30 (by date) and HMWS31 (flight status): the routes as segments
	// ---------------------------------------------------------------------------------------
	/**
	 * aDate null lists every route flown on any day (HMWS31). Otherwise the routes flown on that
	 * day, of the kind aIDCD names: D domestic, I international, J China, anything else all.
	 */
	public String airports(String aIDCD, LocalDate aDate)
	{
		StringBuilder xml = new StringBuilder("<Collection><MSG>OK</MSG><RMK></RMK><SEGMENTLIST>");
		for (Airport from : _airports.values())
			for (Airport to : _airports.values())
			{
				if (from == to || !kind(aIDCD, from, to))
					continue;
				boolean flown = false;
				for (int d = 0; d < 7 && !flown; d++)
				{
					LocalDate day = aDate != null ? aDate : LocalDate.of(2024, 1, 1).plusDays(d);
					flown = !journeys(from.code, to.code, day).isEmpty();
					if (aDate != null)
						break;
				}
				if (!flown)
					continue;
				xml.append("<SEGMENT>");
				element(xml, "DEPARTURECITY", from.code);
				element(xml, "DEPCITYNAME", from.english);
				element(xml, "CNCD_FM", from.country);
				element(xml, "ARRIVALCITY", to.code);
				element(xml, "ARRCITYNAME", to.english);
				element(xml, "CNCD_TO", to.country);
				xml.append("</SEGMENT>");
			}
		return xml.append("</SEGMENTLIST></Collection>").toString();
	}

	private static boolean kind(String aIDCD, Airport aFrom, Airport aTo)
	{
		boolean domestic = aFrom.country.equals("Taiwan") && aTo.country.equals("Taiwan");
		boolean china = aFrom.country.equals("China") || aTo.country.equals("China");
		if ("D".equals(aIDCD))
			return domestic;
		if ("I".equals(aIDCD))
			return !domestic && !china;
		if ("J".equals(aIDCD))
			return china;
		return true;
	}

	static String airportError(String aMessage)
	{
		StringBuilder xml = new StringBuilder("<Collection><MSG>NG</MSG>");
		element(xml, "RMK", aMessage);
		return xml.append("</Collection>").toString();
	}

	private static String message(String aText, String aRoot)
	{
		StringBuilder xml = new StringBuilder("<" + aRoot + ">");
		element(xml, "Message", aText);
		return xml.append("</" + aRoot + ">").toString();
	}

	private static void element(StringBuilder aXml, String aName, String aValue)
	{
		aXml.append(AirlineWebServices.tag(aName, aValue));
	}
}
