/*
 * Holds a flight-level passenger summary of counts, class, seating preference, a flag and a code,
 * together with an ordered list of CAPaxData records, and serializes the whole tree.
 * exportToBinary writes the "[check_in_objs]" tag, the summary fields, an integer record count and
 * then each passenger's own export, which in turn nests that passenger's onward segments. Both
 * importFromBinary overloads walk the same layout and rebuild the tree from the top down. The copy
 * constructor deep-copies every passenger and, through them, every segment.
 */
package com.zalteno.airlines.checkinobjs;

import com.norretix.mobjs.MappingObject;
import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

public class CAPaxInfo implements MappingObject
{
	private String					_flight_number = "";
	/**
	 * The count fields are stored apart from _all_pax_data, and nothing in this class recomputes
	 * them from the list, so they can differ from getAllPaxDataSize().
	 */
	private int						_pax_count = 0;
	private String					_pax_type = "";
	private int						_pax_check_in_count = 0;
	private int						_pax_uncheck_in_count = 0;
	private String					_ticket_class = "";
	private String					_seating_pref = "";
	private boolean					_return_check_in = false;
	private int						_selected_pax_count = 0;
	private String					_check_code = "";

	private Vector<CAPaxData>		_all_pax_data = new Vector<CAPaxData>();

	public CAPaxInfo()
	{
	}

	/**
	 * Deep-copies the tree. For example, a source with three passengers, each holding one segment,
	 * produces three new CAPaxData objects and three new CAOnwardData objects.
	 */
	public CAPaxInfo(CAPaxInfo aPaxInfo)
	{
		_flight_number = aPaxInfo.getFlightNumber();
		_pax_count = aPaxInfo.getPaxCount();
		_pax_type = aPaxInfo.getPaxType();
		_pax_check_in_count = aPaxInfo.getPaxCheckInCount();
		_pax_uncheck_in_count = aPaxInfo.getPaxUnCheckInCount();
		_ticket_class = aPaxInfo.getTicketClass();
		_seating_pref = aPaxInfo.getSeatingPref();
		_return_check_in = aPaxInfo.isReturnCheckIn();
		_selected_pax_count = aPaxInfo.getSelectedPaxCount();
		_check_code = aPaxInfo.getCheckCode();

		for(int i = 0; i < aPaxInfo.getAllPaxDataSize(); i++)
		{
			_all_pax_data.add(new CAPaxData(aPaxInfo.getPaxData(i)));
		}
	}

	public String getFlightNumber()
	{
		return _flight_number;
	}

	public void setFlightNumber(String flightNumber)
	{
		_flight_number = flightNumber;
	}

	public int getPaxCount()
	{
		return _pax_count;
	}

	public void setPaxCount(int paxCount)
	{
		_pax_count = paxCount;
	}

	public String getPaxType()
	{
		return _pax_type;
	}

	public void setPaxType(String paxType)
	{
		_pax_type = paxType;
	}

	public int getPaxCheckInCount()
	{
		return _pax_check_in_count;
	}

	public void setPaxCheckInCount(int paxCheckInCount)
	{
		_pax_check_in_count = paxCheckInCount;
	}

	public int getPaxUnCheckInCount()
	{
		return _pax_uncheck_in_count;
	}

	public void setPaxUnCheckInCount(int paxUnCheckInCount)
	{
		_pax_uncheck_in_count = paxUnCheckInCount;
	}

	public String getTicketClass()
	{
		return _ticket_class;
	}

	public void setTicketClass(String ticketClass)
	{
		_ticket_class = ticketClass;
	}

	public String getSeatingPref()
	{
		return _seating_pref;
	}

	public void setSeatingPref(String seatingPref)
	{
		_seating_pref = seatingPref;
	}

	public boolean isReturnCheckIn()
	{
		return _return_check_in;
	}

	public void setReturnCheckIn(boolean returnCheckIn)
	{
		_return_check_in = returnCheckIn;
	}

	public int getSelectedPaxCount()
	{
		return _selected_pax_count;
	}

	public void setSelectedPaxCount(int selectedPaxCount)
	{
		_selected_pax_count = selectedPaxCount;
	}

	public String getCheckCode()
	{
		return _check_code;
	}

	public void setCheckCode(String checkCode)
	{
		_check_code = checkCode;
	}

	/**
	 * The enumeration walks the live Vector, so changes to the list while it is in use show up in
	 * what it yields.
	 */
	public Enumeration<CAPaxData> getPaxDatas()
	{
		return _all_pax_data.elements();
	}

	public int getAllPaxDataSize()
	{
		return _all_pax_data.size();
	}

	/**
	 * Stores the given object itself rather than a copy, so the caller's later changes to it
	 * appear here and in later exports.
	 */
	public void addPaxData(CAPaxData aPaxData)
	{
		_all_pax_data.add(aPaxData);
	}

	/**
	 * Throws ArrayIndexOutOfBoundsException for an index outside 0 to getAllPaxDataSize() minus
	 * one. It returns the stored object, not a copy.
	 */
	public CAPaxData getPaxData(int index)
	{
		return _all_pax_data.get(index);
	}

	/**
	 * Shifts every later passenger down one index.
	 */
	public void removePaxData(int index)
	{
		_all_pax_data.remove(index);
	}

	public void removeAllPaxData()
	{
		_all_pax_data.clear();
	}

	@Override
	public String toString()
	{
		// Emits only the summary fields. The check code and the passenger records are left out of
		// this text.
		String str = "";

		str += "\t\t<PaxInfo>\n";
		str += "\t\t\t<FlightNumber>" + getFlightNumber() + "</FlightNumber>\n";
		str += "\t\t\t<PaxCount>" + getPaxCount() + "</PaxCount>\n";
		str += "\t\t\t<PaxType>" + getPaxType() + "</PaxType>\n";
		str += "\t\t\t<PaxCheckInCount>" + getPaxCheckInCount() + "</PaxCheckInCount>\n";
		str += "\t\t\t<PaxUnCheckInCount>" + getPaxUnCheckInCount() + "</PaxUnCheckInCount>\n";
		str += "\t\t\t<TicketClass>" + getTicketClass() + "</TicketClass>\n";
		str += "\t\t\t<SeatingPref>" + getSeatingPref() + "</SeatingPref>\n";
		str += "\t\t\t<ReturnCheckIn>" + isReturnCheckIn() + "</ReturnCheckIn>\n";
		str += "\t\t\t<SelectedPaxCount>" + getSelectedPaxCount() + "</SelectedPaxCount>\n";
		str += "\t\t</PaxInfo>\n";

		return str;
	}

	@Override
	public void exportToBinary(OutputStream bout) throws IOException
	{
		BinaryUtil.writeUniString(bout, "[check_in_objs]");

		BinaryUtil.writeUniString(bout, _flight_number);
		BinaryUtil.writeInteger(bout, _pax_count);
		BinaryUtil.writeUniString(bout, _pax_type);
		BinaryUtil.writeInteger(bout, _pax_check_in_count);
		BinaryUtil.writeInteger(bout, _pax_uncheck_in_count);
		BinaryUtil.writeUniString(bout, _ticket_class);
		BinaryUtil.writeUniString(bout, _seating_pref);

		// Written as short 1 or 0; on import any non-zero value reads back as true.
		BinaryUtil.writeShort(bout, _return_check_in ? 1 : 0);

		BinaryUtil.writeInteger(bout, _selected_pax_count);

		BinaryUtil.writeUniString(bout, _check_code);

		// For example, one passenger with two segments gives this layout: tag, summary fields,
		// integer 1, then the passenger's tag and fields, integer 2, and two segment records of a
		// tag and seven strings each.
		BinaryUtil.writeInteger(bout, _all_pax_data.size());
		for(int i = 0; i < _all_pax_data.size(); i++)
		{
			CAPaxData	paxData = _all_pax_data.get(i);
			paxData.exportToBinary(bout);
		}
	}

	@Override
	public void importFromBinary(Buffer aBuffer) throws IOException
	{
		// Reads the leading tag and discards it unchecked; the reads after it must match the order
		// of exportToBinary exactly.
		aBuffer.readUniString();

		_flight_number = aBuffer.readUniString();
		_pax_count = aBuffer.readInteger();
		_pax_type = aBuffer.readUniString();
		_pax_check_in_count = aBuffer.readInteger();
		_pax_uncheck_in_count = aBuffer.readInteger();
		_ticket_class = aBuffer.readUniString();
		_seating_pref = aBuffer.readUniString();

		_return_check_in = (aBuffer.readShort() != 0);

		_selected_pax_count = aBuffer.readInteger();

		_check_code = aBuffer.readUniString();

		// Clearing first makes the import replace any existing passengers. A count of zero or
		// below leaves the list empty.
		int data_size = aBuffer.readInteger();
		_all_pax_data.clear();

		for(int i = 0; i < data_size; i++)
		{
			CAPaxData	data = new CAPaxData();
			// Each passenger reads all of its own segments before the next passenger begins, which
			// keeps the nested reads aligned with the export order.
			data.importFromBinary(aBuffer);
			_all_pax_data.add(data);
		}
	}

	@Override
	public void importFromBinary(InputStream bin) throws IOException
	{
		// Mirrors the Buffer overload step for step but reads from the stream.
		BinaryUtil.readUniString(bin);

		_flight_number = BinaryUtil.readUniString(bin);
		_pax_count = BinaryUtil.readInteger(bin);
		_pax_type = BinaryUtil.readUniString(bin);
		_pax_check_in_count = BinaryUtil.readInteger(bin);
		_pax_uncheck_in_count = BinaryUtil.readInteger(bin);
		_ticket_class = BinaryUtil.readUniString(bin);
		_seating_pref = BinaryUtil.readUniString(bin);

		_return_check_in = (BinaryUtil.readShort(bin) != 0);

		_selected_pax_count = BinaryUtil.readInteger(bin);

		_check_code = BinaryUtil.readUniString(bin);

		// If a nested read throws partway through, the summary fields have already been replaced,
		// and the list holds only the passengers completed before the failure.
		int data_size = BinaryUtil.readInteger(bin);
		_all_pax_data.clear();

		for(int i = 0; i < data_size; i++)
		{
			CAPaxData	data = new CAPaxData();
			data.importFromBinary(bin);
			_all_pax_data.add(data);
		}
	}
}
