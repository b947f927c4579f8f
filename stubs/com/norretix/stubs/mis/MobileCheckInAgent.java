/*
 * Stand-in for the airline's mobile check-in service behind the MIS server: the
 * "[MOBILE_CHECK_IN_ROD_AGENT]" remote service of MisServer. It reads the operations of
 * MobileCheckinServer (0 login by PNR ... 9 barcode) and answers from its Bookings: a status string
 * (empty on success), then the check-in objects in the order the client reads them.
 */
package com.norretix.stubs.mis;

import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Each call reads an operation number and then either opens a session (0 by passenger name and
 * PNR, 1 by card and password) or looks one up by the id that follows, so every other operation
 * needs an id from an earlier login. A session is an array of card, current PNR, a Y/N flag set by
 * operation 3, and its id. Sessions are kept in _sessions and never removed, and their ids run S1,
 * S2 and so on by count. Check-in, undo and seat changes (operations 4, 5 and 7) write the seat
 * into the passenger rows of the shared Bookings, which the seat map and barcode then read. After
 * the error string, the operation decides which records follow: the PNR list for 1, the session's
 * step for 8, and otherwise the flight, then the passengers from 3 up, then the seat map for 6 or
 * the barcode image for 9.
 */
public class MobileCheckInAgent implements MisServer.Agent
{
	private static final String TAG = "[check_in_objs]";
	public final Bookings bookings;
	private final Map<String, String[]> _sessions = new LinkedHashMap<String, String[]>(); // id -> card, pnr, assigned

	public MobileCheckInAgent(Bookings aBookings) { bookings = aBookings; }

	public synchronized byte[] call(String aCaller, byte[] aRequest) throws Exception
	{
		Buffer in = new Buffer(aRequest);
		int operation = in.readInteger();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		String[] session = null;
		String error = "";
		switch (operation)
		{
		case 0: // last name, first name, PNR
		{
			String name = in.readUniString() + "/" + in.readUniString(), pnr = in.readUniString().toUpperCase();
			if (bookings.pnrs.containsKey(pnr) && bookings.pax(pnr, name) != null) session = open("", pnr);
			else error = "No booking under this PNR and name";
			break;
		}
		case 1: // card, password
		{
			String[] card = bookings.cards.get(in.readUniString());
			if (card != null && card[1].equals(in.readUniString())) session = open(card[0], "");
			else error = "Wrong card number or password";
			break;
		}
		default:
			session = _sessions.get(in.readUniString());
			if (session == null) error = "The session has expired";
		}
		if (!error.equals(""))
		{
			BinaryUtil.writeUniString(out, error);
			if (operation < 8) user(out, new String[] { "", "", "" }, "");
			return out.toByteArray();
		}
		String pnr = session[1];
		switch (operation)
		{
		case 2: // session, card, PNR
		{
			in.readUniString();
			String wanted = in.readUniString();
			if (!bookings.pnrs.containsKey(wanted) || !bookings.pnrs.get(wanted)[1].equals(session[0])) error = "No such booking on this card";
			else session[1] = pnr = wanted;
			break;
		}
		case 3: session[2] = "Y"; break;
		case 4: case 5: // session, passenger, [gender, seating preference, return check-in]
		{
			String[] pax = bookings.pax(pnr, in.readUniString());
			if (pax == null) error = "No such passenger";
			else if (operation == 5) pax[4] = "";
			else if (!pax[4].equals("")) error = "The passenger has checked in";
			else
			{
				in.readUniString();
				pax[4] = freeSeat(bookings.pnrs.get(pnr)[2], in.readUniString());
				if (pax[4].equals("")) error = "The flight is full";
			}
			break;
		}
		case 7: // session, passengers, flight, new seats (lists joined by commas, paired by index)
		{
			String[] names = in.readUniString().split(",");
			String[][] pax = new String[names.length][];
			String flight = in.readUniString();
			String[] seats = in.readUniString().split(",");
			String[] f = bookings.flights.get(flight);
			if (f == null || !f[13].equals("OPEN")) error = "Seats on " + flight + " can no longer be changed";
			for (int i = 0; i < names.length && error.equals(""); i++)
			{
				String[] held = bookings.pax(pnr, names[i]);
				if (held == null || held[4].equals("")) error = names[i] + " has not checked in";
				else if (i >= seats.length || !held[4].equals(seats[i]) && bookings.isTaken(flight, seats[i])) error = "Seat " + (i < seats.length ? seats[i] : "") + " is taken";
				pax[i] = held;
			}
			for (int i = 0; i < names.length && error.equals(""); i++) pax[i][4] = seats[i];
			break;
		}
		}
		BinaryUtil.writeUniString(out, error);
		if (operation != 8) user(out, session, pnr);
		if (!error.equals("")) return out.toByteArray();
		if (operation == 8) // which step the session reached: 1 card login, 2 PNR chosen, 3 flight assigned
		{
			BinaryUtil.writeInteger(out, session[2].equals("Y") ? 3 : pnr.equals("") ? 1 : 2);
			user(out, session, pnr);
			if (pnr.equals("")) pnrList(out, session[0]);
			else flight(out, pnr);
			if (session[2].equals("Y")) paxes(out, pnr);
			return out.toByteArray();
		}
		if (operation == 1) { pnrList(out, session[0]); return out.toByteArray(); }
		flight(out, pnr);
		if (operation >= 3) paxes(out, pnr);
		if (operation == 6) seatMap(out, pnr);
		if (operation == 9) barcode(out, pnr);
		return out.toByteArray();
	}

	private String[] open(String aCard, String aPnr)
	{
		String id = "S" + (_sessions.size() + 1);
		String[] session = { aCard, aPnr, "N", id };
		_sessions.put(id, session);
		return session;
	}

	private String freeSeat(String aFlight, String aPreference)
	{
		String[] flight = bookings.flights.get(aFlight);
		String columns = flight[11].replace(" ", "");
		// a window seat is at either end of the row, an aisle seat beside the aisle
		int aisle = flight[11].indexOf(' ');
		String order = "W".equalsIgnoreCase(aPreference) ? columns.charAt(0) + "" + columns.charAt(columns.length() - 1)
			: "A".equalsIgnoreCase(aPreference) ? flight[11].substring(aisle - 1, aisle) + flight[11].charAt(aisle + 1) : columns;
		for (int row = 1; row <= Integer.parseInt(flight[10]); row++)
			for (char column : (order + columns).toCharArray())
				if (!bookings.isTaken(aFlight, row + "" + column)) return row + "" + column;
		return "";
	}

	private static void strings(OutputStream aOut, String... aValues) throws IOException
	{
		for (String value : aValues) BinaryUtil.writeUniString(aOut, value);
	}

	private void user(OutputStream aOut, String[] aSession, String aPnr) throws IOException
	{
		String name = aSession[0].equals("") ? aPnr.equals("") ? "" : bookings.paxesOf(aPnr).get(0)[1] : bookings.cards.get(aSession[0])[2];
		String[] f = aPnr.equals("") ? new String[] { "", "", "", "", "" } : bookings.flights.get(bookings.pnrs.get(aPnr)[2]);
		strings(aOut, TAG, name, aSession[0], aPnr, f[3], f[4], "", f[1], f[1], "", aSession.length > 3 ? aSession[3] : "",
			aSession[0].equals("") ? "P" : "C", "", "", "");
	}

	private void pnrList(OutputStream aOut, String aCard) throws IOException
	{
		strings(aOut, TAG, aCard);
		int count = 0;
		for (String[] pnr : bookings.pnrs.values()) if (pnr[1].equals(aCard)) count++;
		BinaryUtil.writeInteger(aOut, count);
		for (String[] pnr : bookings.pnrs.values())
		{
			if (!pnr[1].equals(aCard)) continue;
			String[] f = bookings.flights.get(pnr[2]);
			strings(aOut, TAG, f[0], f[1], f[1].substring(5), f[3], f[4], f[5], f[6], pnr[4], pnr[0]);
		}
	}

	private void flight(OutputStream aOut, String aPnr) throws IOException
	{
		String[] pnr = bookings.pnrs.get(aPnr), f = bookings.flights.get(pnr[2]);
		BinaryUtil.writeUniString(aOut, TAG);
		BinaryUtil.writeInteger(aOut, 0);
		BinaryUtil.writeInteger(aOut, 0);
		strings(aOut, "", "S");
		BinaryUtil.writeInteger(aOut, 0);
		strings(aOut, "N", "N");
		BinaryUtil.writeInteger(aOut, 1);
		strings(aOut, TAG, f[0], pnr[3], f[1], f[1].substring(5), f[2], f[3], f[4], f[5], f[6], pnr[3], pnr[4], f[13], f[8], pnr[3],
			boarding(f[2]), f[9], "S");
		BinaryUtil.writeShort(aOut, 1);
		BinaryUtil.writeUniString(aOut, "");
	}

	private static String boarding(String aDeparture)
	{
		int minutes = Integer.parseInt(aDeparture.substring(0, 2)) * 60 + Integer.parseInt(aDeparture.substring(3)) - 30;
		return String.format("%02d:%02d", minutes / 60, minutes % 60);
	}

	private void paxes(OutputStream aOut, String aPnr) throws IOException
	{
		String[] pnr = bookings.pnrs.get(aPnr);
		List<String[]> paxes = bookings.paxesOf(aPnr);
		int checked = 0;
		for (String[] pax : paxes) if (!pax[4].equals("")) checked++;
		strings(aOut, TAG, pnr[2]);
		BinaryUtil.writeInteger(aOut, paxes.size());
		BinaryUtil.writeUniString(aOut, "ADT");
		BinaryUtil.writeInteger(aOut, checked);
		BinaryUtil.writeInteger(aOut, paxes.size() - checked);
		strings(aOut, pnr[3], "");
		BinaryUtil.writeShort(aOut, 0);
		BinaryUtil.writeInteger(aOut, 0);
		BinaryUtil.writeUniString(aOut, "");
		BinaryUtil.writeInteger(aOut, paxes.size());
		for (String[] pax : paxes)
		{
			strings(aOut, TAG, pax[1]);
			BinaryUtil.writeShort(aOut, pax[4].equals("") ? 0 : 1);
			strings(aOut, pax[4].equals("") ? "" : "M", pax[4]);
			BinaryUtil.writeShort(aOut, 0);
			strings(aOut, pax[3], "", "", pnr[1], pnr[1].equals("") ? "" : "DYNASTY");
			BinaryUtil.writeShort(aOut, 0);
			strings(aOut, "", pax[2]);
			BinaryUtil.writeShort(aOut, 0);
			strings(aOut, "", pax[4], "");
			BinaryUtil.writeInteger(aOut, 0);
		}
	}

	// Seat states as the seat map reads them: X free, O taken, @ this booking's, U no seat (aisle)
	private void seatMap(OutputStream aOut, String aPnr) throws IOException
	{
		String[] pnr = bookings.pnrs.get(aPnr), f = bookings.flights.get(pnr[2]);
		strings(aOut, TAG, f[0], f[8], pnr[3]);
		int rows = Integer.parseInt(f[10]);
		BinaryUtil.writeInteger(aOut, rows);
		for (int row = 1; row <= rows; row++)
		{
			BinaryUtil.writeUniString(aOut, TAG);
			BinaryUtil.writeInteger(aOut, f[11].length());
			for (char column : f[11].toCharArray())
			{
				String seat = column == ' ' ? "" : row + "" + column, status = "X";
				if (seat.equals("")) status = "U";
				else if (bookings.isTaken(f[0], seat)) status = "O";
				for (String[] pax : bookings.paxesOf(aPnr)) if (pax[4].equals(seat)) status = "@";
				strings(aOut, TAG, seat, status, (row + "").equals(f[12]) ? "E" : "");
			}
		}
	}

	// The boarding pass: its data, then a PNG of bars drawn from that data
	private void barcode(OutputStream aOut, String aPnr) throws IOException
	{
		StringBuilder data = new StringBuilder(aPnr);
		for (String[] pax : bookings.paxesOf(aPnr)) if (!pax[4].equals("")) data.append(' ').append(pax[3]).append(' ').append(pax[4]);
		String flight = bookings.pnrs.get(aPnr)[2];
		strings(aOut, TAG, flight, data.toString(), "PNG");
		BufferedImage image = new BufferedImage(data.length() * 8, 60, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 0; y < 60; y++)
				image.setRGB(x, y, ((data.charAt(x / 8) >> (x % 8)) & 1) == 1 ? 0x000000 : 0xFFFFFF);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		BinaryUtil.writeInteger(aOut, png.size());
		aOut.write(png.toByteArray());
	}
}
