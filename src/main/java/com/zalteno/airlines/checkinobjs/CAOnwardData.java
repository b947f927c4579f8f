/*
 * Holds one onward flight segment as seven strings and turns it into tab-indented XML-like text or
 * a binary record, and back. exportToBinary writes a fixed "[check_in_objs]" tag and then the
 * seven fields in a set order. Both importFromBinary overloads, one over a Buffer and one over an
 * InputStream, read that tag and discard it without comparing it, then read the same seven fields
 * in the same order. Adding, removing or reordering a field in any one of these three methods
 * shifts every later read, so all three must change together.
 */
package com.zalteno.airlines.checkinobjs;

import com.norretix.mobjs.MappingObject;
import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CAOnwardData implements MappingObject
{
	/**
	 * Every string field starts as the empty string, so a freshly built object holds no null field
	 * until a setter stores one.
	 */
	private String		_flight_number 		= "";
	private String		_departure_date		= "";
	private String		_arrival_station	= "";
	private String		_booking_class		= "";
	private String		_booking_status		= "";
	private String		_seat_number		= "";
	private String		_description		= "";

	public CAOnwardData()
	{
	}

	/**
	 * Copies each field from the given object, which must not be null. String is immutable, so
	 * sharing the references still leaves the two objects independent.
	 */
	public CAOnwardData(CAOnwardData aOnwardData)
	{
		_flight_number 		= aOnwardData.getFlightNumber();
		_departure_date		= aOnwardData.getDepartureDate();
		_arrival_station	= aOnwardData.getArrivalStation();
		_booking_class		= aOnwardData.getBookingClass();
		_booking_status		= aOnwardData.getBookingStatus();
		_seat_number		= aOnwardData.getSeatNumber();
		_description		= aOnwardData.getDescription();
	}

	public String getFlightNumber()
	{
		return _flight_number;
	}

	public void setFlightNumber(String flightNumber)
	{
		_flight_number = flightNumber;
	}

	public String getDepartureDate()
	{
		return _departure_date;
	}

	public void setDepartureDate(String departureDate)
	{
		_departure_date = departureDate;
	}

	public String getArrivalStation()
	{
		return _arrival_station;
	}

	public void setArrivalStation(String arrivalStation)
	{
		_arrival_station = arrivalStation;
	}

	public String getBookingClass()
	{
		return _booking_class;
	}

	public void setBookingClass(String bookingClass)
	{
		_booking_class = bookingClass;
	}

	public String getBookingStatus()
	{
		return _booking_status;
	}

	public void setBookingStatus(String bookingStatus)
	{
		_booking_status = bookingStatus;
	}

	public String getSeatNumber()
	{
		return _seat_number;
	}

	public void setSeatNumber(String seatNumber)
	{
		_seat_number = seatNumber;
	}

	public String getDescription()
	{
		return _description;
	}

	public void setDescription(String description)
	{
		_description = description;
	}

	@Override
	public String toString()
	{
		// Builds the text by repeated concatenation with two leading tabs, which nests it under a
		// passenger block. Values are inserted as they are, so a null field prints as "null".
		String str = "";

		str += "\t\t<OnwardData>\n";
		str += "\t\t\t<FlightNumber>" + getFlightNumber() + "</FlightNumber>\n";
		str += "\t\t\t<DepartureDate>" + getDepartureDate() + "</DepartureDate>\n";
		str += "\t\t\t<ArrivalStation>" + getArrivalStation() + "</ArrivalStation>\n";
		str += "\t\t\t<BookingClass>" + getBookingClass() + "</BookingClass>\n";
		str += "\t\t\t<BookingStatus>" + getBookingStatus() + "</BookingStatus>\n";
		str += "\t\t\t<SeatNumber>" + getSeatNumber() + "</SeatNumber>\n";
		str += "\t\t\t<Description>" + getDescription() + "</Description>\n";
		str += "\t\t</OnwardData>\n";

		return str;
	}

	@Override
	public void exportToBinary(OutputStream bout) throws IOException
	{
		// Every check-in object in this package opens its binary form with this same tag. Readers
		// skip it without checking it, so it marks where a record starts but is not validated.
		BinaryUtil.writeUniString(bout, "[check_in_objs]");
		BinaryUtil.writeUniString(bout, _flight_number);
		BinaryUtil.writeUniString(bout, _departure_date);
		BinaryUtil.writeUniString(bout, _arrival_station);
		BinaryUtil.writeUniString(bout, _booking_class);
		BinaryUtil.writeUniString(bout, _booking_status);
		BinaryUtil.writeUniString(bout, _seat_number);
		BinaryUtil.writeUniString(bout, _description);
	}

	@Override
	public void importFromBinary(Buffer aBuffer) throws IOException
	{
		// Consumes the leading tag and ignores its value, so a record that starts with any other
		// string is still read, with the fields taken from whatever follows it.
		aBuffer.readUniString();

		_flight_number = aBuffer.readUniString();
		_departure_date	= aBuffer.readUniString();
		_arrival_station = aBuffer.readUniString();
		_booking_class = aBuffer.readUniString();
		_booking_status = aBuffer.readUniString();
		_seat_number = aBuffer.readUniString();
		_description = aBuffer.readUniString();
	}

	@Override
	public void importFromBinary(InputStream bin) throws IOException
	{
		// Reads the same sequence as the Buffer overload, directly from the stream. If the two
		// overloads ever differ, a record becomes readable one way but not the other.
		BinaryUtil.readUniString(bin);

		_flight_number = BinaryUtil.readUniString(bin);
		_departure_date	= BinaryUtil.readUniString(bin);
		_arrival_station = BinaryUtil.readUniString(bin);
		_booking_class = BinaryUtil.readUniString(bin);
		_booking_status = BinaryUtil.readUniString(bin);
		_seat_number = BinaryUtil.readUniString(bin);
		_description = BinaryUtil.readUniString(bin);
	}
}
