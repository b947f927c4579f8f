/*
 * Stand-in data for the MIS stand-in's airline agents (MobileCheckInAgent, MyFlightAgent): member
 * cards, flights, bookings (PNRs), passengers and seats, read from data/bookings.txt. Check-in and
 * seat changes change the passengers' seats here.
 */
package com.norretix.stubs.mis;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Bookings
{
	public final Map<String, String[]> cards = new LinkedHashMap<String, String[]>();   // number -> number, password, name
	public final Map<String, String[]> flights = new LinkedHashMap<String, String[]>(); // number -> fields of the line
	public final Map<String, String[]> pnrs = new LinkedHashMap<String, String[]>();    // id -> id, card, flight, cabin, status
	public final List<String[]> paxes = new ArrayList<String[]>();                      // pnr, name, gender, ticket, seat
	public final Map<String, List<String>> taken = new LinkedHashMap<String, List<String>>();

	public Bookings() throws Exception
	{
		BufferedReader in = new BufferedReader(new InputStreamReader(Bookings.class.getResourceAsStream("data/bookings.txt"), "UTF-8"));
		for (String line = in.readLine(); line != null; line = in.readLine())
		{
			if (line.startsWith("#") || line.trim().equals("")) continue;
			String[] fields = line.split("\\|", -1);
			String[] rest = java.util.Arrays.copyOfRange(fields, 1, fields.length);
			if (fields[0].equals("card")) cards.put(fields[1], rest);
			else if (fields[0].equals("flight")) flights.put(fields[1], rest);
			else if (fields[0].equals("pnr")) pnrs.put(fields[1], rest);
			else if (fields[0].equals("pax")) paxes.add(rest);
			else if (fields[0].equals("taken")) taken.put(fields[1], new ArrayList<String>(java.util.Arrays.asList(fields[2].split(","))));
		}
		in.close();
	}

	/** The passengers of a booking. */
	public List<String[]> paxesOf(String aPnr)
	{
		List<String[]> list = new ArrayList<String[]>();
		for (String[] pax : paxes) if (pax[0].equals(aPnr)) list.add(pax);
		return list;
	}

	/** The passenger of a booking by name ("LAST/FIRST"), or null. */
	public String[] pax(String aPnr, String aName)
	{
		for (String[] pax : paxesOf(aPnr)) if (pax[1].equalsIgnoreCase(aName)) return pax;
		return null;
	}

	/** Whether a seat of a flight is held by another traveller or a checked-in passenger. */
	public boolean isTaken(String aFlight, String aSeat)
	{
		if (taken.containsKey(aFlight) && taken.get(aFlight).contains(aSeat)) return true;
		for (String[] pax : paxes) if (pnrs.get(pax[0])[2].equals(aFlight) && pax[4].equals(aSeat)) return true;
		return false;
	}
}
