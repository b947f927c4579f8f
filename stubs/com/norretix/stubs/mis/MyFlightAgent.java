/*
 * Stand-in for the airline's "my flight" service behind the MIS server: the "[MY_FLIGHT_ROD_AGENT]"
 * remote service of MisServer. It reads the queries of MyFlightServer (0 by PNR, 1 by ticket number,
 * 2 by card number) and answers from its Bookings: a status int and message (empty on success), the
 * ticket information, then one flight record a booked segment.
 */
package com.norretix.stubs.mis;

import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class MyFlightAgent implements MisServer.Agent
{
	public final Bookings bookings;

	public MyFlightAgent(Bookings aBookings) { bookings = aBookings; }

	public synchronized byte[] call(String aCaller, byte[] aRequest) throws Exception
	{
		Buffer in = new Buffer(aRequest);
		int query = in.readInteger();
		in.readUniString(); // language
		String key = in.readUniString().toUpperCase();
		List<String[]> found = new ArrayList<String[]>(); // passenger lines
		if (query == 2)
		{
			String[] card = bookings.cards.get(key);
			if (card != null && card[1].equals(in.readUniString()))
				for (String[] pnr : bookings.pnrs.values())
					if (pnr[1].equals(key) && bookings.pax(pnr[0], card[2]) != null) found.add(bookings.pax(pnr[0], card[2]));
		}
		else
		{
			String name = in.readUniString() + "/" + in.readUniString();
			for (String[] pax : bookings.paxes)
				if (pax[1].equalsIgnoreCase(name) && (query == 0 ? pax[0] : pax[3]).equals(key)) found.add(pax);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		BinaryUtil.writeInteger(out, found.isEmpty() ? 1 : 0);
		BinaryUtil.writeUniString(out, found.isEmpty() ? "No booking found" : "");
		if (found.isEmpty()) return out.toByteArray();
		// the ticket is to be used by its first flight's day
		String first = bookings.flights.get(bookings.pnrs.get(found.get(0)[0])[2])[1];
		for (String value : new String[] { first, "", "", "", first }) BinaryUtil.writeUniString(out, value);
		BinaryUtil.writeInteger(out, found.size());
		for (String[] pax : found)
		{
			String[] pnr = bookings.pnrs.get(pax[0]), f = bookings.flights.get(pnr[2]);
			BinaryUtil.writeInteger(out, 1);
			for (String value : new String[] { pnr[0], pax[1], pax[3], f[0], f[0].substring(0, 2), pnr[3], pax[4],
					f[1] + " " + f[2], f[1] + " " + f[7], f[3] + f[5], "", "", pax[4].equals("") ? "OPEN" : "CHECKED IN", pnr[3],
					f[4] + " - " + f[6] + ", gate " + f[9], "Y", "", pnr[4], "" })
				BinaryUtil.writeUniString(out, value);
		}
		return out.toByteArray();
	}
}
