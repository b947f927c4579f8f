/*
 * Holds one booking record of nine text fields and converts it to and from a binary form and an
 * indented XML-like text. Every field starts as an empty string and is set through its setter or
 * filled by one of the two import methods. The binary form is a leading marker string followed by
 * the nine fields, each written as a string. Both import methods read in exactly the order the
 * export method writes, so the three must change together. Container classes nest this record's
 * binary form inside their own.
 */
package com.zalteno.airlines.checkinobjs;

import com.norretix.mobjs.MappingObject;
import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.io.InputStream;
import java.io.OutputStream;

public class CAPnrData implements MappingObject {
	/**
	 * Each field starts as an empty string, so an object made with the no-argument constructor
	 * exports nine empty strings after the marker.
	 */
	private String _flight_number = "";
	private String _full_departure_date = "";
	private String _departure_date = "";
	private String _departure_station = "";
	private String _departure_station_name = "";
	private String _arrival_station = "";
	private String _arrival_station_name = "";
	private String _booking_status = "";
	private String _pnr_id = "";
	
	public CAPnrData() {
		
	}
	
	/**
	 * Copies every field through its getter; Strings are immutable, so the copy shares no mutable
	 * state with aPnrData. aPnrData must not be null.
	 */
	public CAPnrData(CAPnrData aPnrData) {
		// FlightNumber
		_flight_number = aPnrData.getFlightNumber();
		// FullDepartureDate
		_full_departure_date = aPnrData.getFullDepartureDate();
		// DepartureDate
		_departure_date = aPnrData.getDepartureDate();
		// DepartureStation
		_departure_station = aPnrData.getDepartureStation();
		// DepartureStationName
		_departure_station_name = aPnrData.getDepartureStationName();
		// ArrivalStation
		_arrival_station = aPnrData.getArrivalStation();
		// ArrivalStationName
		_arrival_station_name = aPnrData.getArrivalStationName();
		// BookingStatus
		_booking_status = aPnrData.getBookingStatus();
		// PnrId
		_pnr_id = aPnrData.getPnrId();
	}
	
	public String getFlightNumber() {
		return _flight_number;
	}
	
	public void setFlightNumber(String flightNumber) {
		_flight_number = flightNumber;
	}
	
	public String getFullDepartureDate() {
		return _full_departure_date;
	}
	
	public void setFullDepartureDate(String fullDepartureDate) {
		_full_departure_date = fullDepartureDate;
	}
	
	public String getDepartureDate() {
		return _departure_date;
	}
	
	public void setDepartureDate(String departureDate) {
		_departure_date = departureDate;
	}
	
	public String getDepartureStation() {
		return _departure_station;
	}
	
	public void setDepartureStation(String departureStation) {
		_departure_station = departureStation;
	}
	
	public String getDepartureStationName() {
		return _departure_station_name;
	}
	
	public void setDepartureStationName(String departureStationName) {
		_departure_station_name = departureStationName;
	}
	
	public String getArrivalStation() {
		return _arrival_station;
	}
	
	public void setArrivalStation(String arrivalStation) {
		_arrival_station = arrivalStation;
	}
	
	public String getArrivalStationName() {
		return _arrival_station_name;
	}
	
	public void setArrivalStationName(String arrivalStationName) {
		_arrival_station_name = arrivalStationName;
	}
	
	public String getBookingStatus() {
		return _booking_status;
	}
	
	public void setBookingStatus(String bookingStatus) {
		_booking_status = bookingStatus;
	}
	
	public String getPnrId() {
		return _pnr_id;
	}
	
	public void setPnrId(String pnrId) {
		_pnr_id = pnrId;
	}
	
	/**
	 * Builds the text with two tabs before the PnrData element and three before each child, so it
	 * lines up when placed inside a parent's output. Field values are concatenated as they stand.
	 */
	public String toString() {
		String str = "";
		str += "\t\t<PnrData>\n";
		str += "\t\t\t<FlightNumber>" + getFlightNumber() + "</FlightNumber>\n";
		str += "\t\t\t<FullDepartureDate>" + getFullDepartureDate() + "</FullDepartureDate>\n";
		str += "\t\t\t<DepartureDate>" + getDepartureDate() + "</DepartureDate>\n";
		str += "\t\t\t<DepartureStation>" + getDepartureStation() + "</DepartureStation>\n";
		str += "\t\t\t<DepartureStationName>" + getDepartureStationName() + "</DepartureStationName>\n";
		str += "\t\t\t<ArrivalStation>" + getArrivalStation() + "</ArrivalStation>\n";
		str += "\t\t\t<ArrivalStationName>" + getArrivalStationName() + "</ArrivalStationName>\n";
		str += "\t\t\t<BookingStatus>" + getBookingStatus() + "</BookingStatus>\n";
		str += "\t\t\t<PnrId>" + getPnrId() + "</PnrId>\n";
		str += "\t\t</PnrData>\n";
		return str;
	}
	
	/**
	 * The marker is written first and the fields follow in a fixed order. This order is the wire
	 * format: moving, adding or removing a field here breaks reading unless both import methods
	 * make the same change.
	 */
	public void exportToBinary(OutputStream bout) throws java.io.IOException {
		BinaryUtil.writeUniString(bout, "[check_in_objs]");
		BinaryUtil.writeUniString(bout, _flight_number);
		BinaryUtil.writeUniString(bout, _full_departure_date);
		BinaryUtil.writeUniString(bout, _departure_date);
		BinaryUtil.writeUniString(bout, _departure_station);
		BinaryUtil.writeUniString(bout, _departure_station_name);
		BinaryUtil.writeUniString(bout, _arrival_station);
		BinaryUtil.writeUniString(bout, _arrival_station_name);
		BinaryUtil.writeUniString(bout, _booking_status);
		BinaryUtil.writeUniString(bout, _pnr_id);
	}
	
	/**
	 * The leading string is read and discarded without comparing it to the marker, so any leading
	 * string is accepted. Each following read overwrites a field, in the same order the export
	 * writes them.
	 */
	public void importFromBinary(Buffer aBuffer) throws java.io.IOException {
		aBuffer.readUniString();	//前导标识字符串
		_flight_number = aBuffer.readUniString();
		_full_departure_date = aBuffer.readUniString();
		_departure_date = aBuffer.readUniString();
		_departure_station = aBuffer.readUniString();
		_departure_station_name = aBuffer.readUniString();
		_arrival_station = aBuffer.readUniString();
		_arrival_station_name = aBuffer.readUniString();
		_booking_status = aBuffer.readUniString();
		_pnr_id = aBuffer.readUniString();
	}
	
	/**
	 * Reads the same sequence as the Buffer overload, but directly from the stream; the two
	 * overloads must stay in step with each other and with exportToBinary.
	 */
	public void importFromBinary(InputStream bin) throws java.io.IOException {
		BinaryUtil.readUniString(bin);	//前导标识字符串
		_flight_number = BinaryUtil.readUniString(bin);
		_full_departure_date = BinaryUtil.readUniString(bin);
		_departure_date = BinaryUtil.readUniString(bin);
		_departure_station = BinaryUtil.readUniString(bin);
		_departure_station_name = BinaryUtil.readUniString(bin);
		_arrival_station = BinaryUtil.readUniString(bin);
		_arrival_station_name = BinaryUtil.readUniString(bin);
		_booking_status = BinaryUtil.readUniString(bin);
		_pnr_id = BinaryUtil.readUniString(bin);
	}
}
