/*
 * Describes one seat map: a flight number, an aircraft type, a cabin class and an ordered list of
 * seat rows, each row holding seats. The binary form nests three levels: the map writes its
 * marker, its three strings and a row count, then each row writes its marker, a seat count and its
 * seats. Import rebuilds that tree in the same order, so a change at any level breaks reading
 * unless the matching import changes too.
 */
package com.zalteno.airlines.checkinobjs;

import com.norretix.mobjs.MappingObject;
import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

public class CASeatMapInfo implements MappingObject {
	private String _flight_number = "";
	private String _aircraft_type = "";
	private String _cabin_class = "";
	private Vector<CASeatRow> _all_seat_row = new Vector<CASeatRow>();
	
	public CASeatMapInfo() {
		
	}
	
	/**
	 * Makes a deep copy: each row is copied through the CASeatRow copy constructor, which also
	 * copies each seat.
	 */
	public CASeatMapInfo(CASeatMapInfo aSeatMapInfo) {
		_flight_number = aSeatMapInfo.getFlightNumber();
		_aircraft_type = aSeatMapInfo.getAircraftType();
		_cabin_class = aSeatMapInfo.getCabinClass();
		for (int i = 0; i < aSeatMapInfo.getAllSeatRowSize(); i++) {
			_all_seat_row.add(new CASeatRow(aSeatMapInfo.getSeatRow(i)));
		}
	}
	
	public String getFlightNumber() {
		return _flight_number;
	}
	
	public void setFlightNumber(String flightNumber) {
		_flight_number = flightNumber;
	}
	
	public String getAircraftType() {
		return _aircraft_type;
	}
	
	public void setAircraftType(String aircraftType) {
		_aircraft_type = aircraftType;
	}
	
	public String getCabinClass() {
		return _cabin_class;
	}
	
	public void setCabinClass(String cabinClass) {
		_cabin_class = cabinClass;
	}
	
	public Enumeration<CASeatRow> getSeatRows() {
		return _all_seat_row.elements();
	}
	
	public int getAllSeatRowSize() {
		return _all_seat_row.size();
	}
	
	public void addSeatRow(CASeatRow aSeatRow) {
		_all_seat_row.add(aSeatRow);
	}
	
	public CASeatRow getSeatRow(int index) {
		return _all_seat_row.get(index);
	}
	
	public void removeSeatRow(int index) {
		_all_seat_row.remove(index);
	}
	
	public void removeAllSeatRow() {
		_all_seat_row.clear();
	}
	
	public String toString() {
		String str = "";
		str += "\t\t<SeatMapInfo>\n";
		str += "\t\t\t<FlightNumber>" + getFlightNumber() + "</FlightNumber>\n";
		str += "\t\t\t<AircraftType>" + getAircraftType() + "</AircraftType>\n";
		str += "\t\t\t<CabinClass>" + getCabinClass() + "</CabinClass>\n";
		str += "\t\t</SeatMapInfo>\n";
		return str;
	}
	
	public void exportToBinary(OutputStream bout) throws java.io.IOException {
		BinaryUtil.writeUniString(bout, "[check_in_objs]");
		BinaryUtil.writeUniString(bout, _flight_number);
		BinaryUtil.writeUniString(bout, _aircraft_type);
		BinaryUtil.writeUniString(bout, _cabin_class);
		// The count comes first so import knows how many rows follow. For example, one row of two
		// seats writes: the map marker and three strings, the integer 1, the row marker, the
		// integer 2, then two seats of four strings each, which is 13 strings and 2 integers.
		BinaryUtil.writeInteger(bout, _all_seat_row.size());
		for (int i = 0; i < _all_seat_row.size(); i++) {
			CASeatRow seatRow = _all_seat_row.get(i);
			seatRow.exportToBinary(bout);
		}
	}
	
	public void importFromBinary(Buffer aBuffer) throws java.io.IOException {
		aBuffer.readUniString();
		_flight_number = aBuffer.readUniString();
		_aircraft_type = aBuffer.readUniString();
		_cabin_class = aBuffer.readUniString();
		int data_size = aBuffer.readInteger();
		// Clearing first makes import replace the current rows; a count of 0 leaves the map with
		// no rows.
		_all_seat_row.clear();
		for (int i = 0; i < data_size; i++) {
			CASeatRow data = new CASeatRow();
			data.importFromBinary(aBuffer);
			_all_seat_row.add(data);
		}
	}
	
	/**
	 * Reads the same nested sequence as the Buffer overload, passing the same stream down to each
	 * row and, through it, to each seat.
	 */
	public void importFromBinary(InputStream bin) throws java.io.IOException {
		BinaryUtil.readUniString(bin);
		_flight_number = BinaryUtil.readUniString(bin);
		_aircraft_type = BinaryUtil.readUniString(bin);
		_cabin_class = BinaryUtil.readUniString(bin);
		int data_size = BinaryUtil.readInteger(bin);
		_all_seat_row.clear();
		for (int i = 0; i < data_size; i++) {
			CASeatRow data = new CASeatRow();
			data.importFromBinary(bin);
			_all_seat_row.add(data);
		}
	}
}
