/*
 * Carries the details of one flight segment in seventeen string fields plus a seat map flag and a
 * description, each with a plain getter and setter. The copy constructor duplicates all nineteen
 * fields, toString prints them as an indented tag fragment, and the binary methods write or read
 * one record. A record is a header tag, the seventeen strings, the seat map as a short, and then
 * the description. The Buffer and stream imports mirror the export field for field, so the three
 * methods must be changed together.
 */
package com.zalteno.airlines.checkinobjs;

import com.norretix.mobjs.MappingObject;
import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CAFlightData implements MappingObject {

    // **********
    // Members
    // **********

    private String _flight_number = "";
    /**
     * Every String field starts as an empty string, so a new instance prints and exports without
     * nulls until a setter or import stores something else.
     */
    private String _cabin_class = "";
    private String _full_departure_date = "";
    private String _departure_date = "";
    private String _departure_time = "";
    private String _departure_station = "";
    private String _departure_station_name = "";
    private String _arrival_station = "";
    private String _arrival_station_name = "";
    private String _booking_class = "";
    private String _booking_status = "";
    private String _flight_status = "";
    private String _aircraft_type = "";
    private String _service_class = "";
    private String _boarding_time = "";
    private String _boarding_gate = "";
    private String _segment_type = "";

    /**
     * In the binary record this flag is a short: true is written as 1 and false as 0, and on
     * import any nonzero short counts as true.
     */
    private boolean _seat_map = false ;

    /**
     * The description is written last, after the seat map short, so it is also read last by both
     * import methods.
     */
    private String _description ="" ;

    // *********  
    // Accessors
    // *********  

    public CAFlightData() {
    }
    
    /**
     * Copies all nineteen fields from another instance. The strings are shared by reference, which
     * is harmless because Java strings are immutable. CAFlightInfo uses this constructor to
     * deep-copy its list of entries.
     */
    public CAFlightData(CAFlightData aFlightData) {
        _flight_number =aFlightData.getFlightNumber() ;
        _cabin_class =aFlightData.getCabinClass()  ;
	    _full_departure_date =aFlightData.getFullDepartureDate() ;
	    _departure_date =aFlightData.getDepartureDate()  ;
        _departure_time =aFlightData.getDepartureTime()  ;
        _departure_station =aFlightData.getDepartureStation()  ;
        _departure_station_name =aFlightData.getDepartureStationName()  ;
        _arrival_station =aFlightData.getArrivalStation()  ;
        _arrival_station_name =aFlightData.getArrivalStationName()  ;
        _booking_class =aFlightData.getBookingClass()  ;
        _booking_status =aFlightData.getBookingStatus()  ;
        _flight_status = aFlightData.getFlightStatus()  ;
        _aircraft_type = aFlightData.getAircraftType()  ;
        _service_class = aFlightData.getServiceClass()  ;
        _boarding_time = aFlightData.getBoardingTime()  ;
        _boarding_gate = aFlightData.getBoardingGate()  ;
        _segment_type = aFlightData.getSegmentType()  ;
        _seat_map = aFlightData.isSeatMap()  ;
        _description = aFlightData.getDescription()  ;
    }

    /**
     * Getters and setters do no validation: each setter stores its argument as it is, null
     * included, and the getter returns that value unchanged.
     */
    public String getFlightNumber() {
	return _flight_number;
    }
    public void setFlightNumber(String flightNumber) {
	_flight_number = flightNumber;
    }

    public String getCabinClass() {
	return _cabin_class;
    }
    public void setCabinClass(String cabinClass) {
	_cabin_class = cabinClass;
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

    public String getDepartureTime() {
	return _departure_time;
    }
    public void setDepartureTime(String departureTime) {
	_departure_time = departureTime;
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

    public String getBookingClass() {
	return _booking_class;
    }
    public void setBookingClass(String bookingClass) {
	_booking_class = bookingClass;
    }

    public String getBookingStatus() {
	    return _booking_status;
    }
    public void setBookingStatus(String bookingStatus) {
	_booking_status = bookingStatus;
    }

    public String getFlightStatus() {
	return _flight_status;
    }
    public void setFlightStatus(String flightStatus) {
	_flight_status = flightStatus;
    }

    public String getAircraftType() {
	return _aircraft_type;
    }
    public void setAircraftType(String aircraftType) {
	_aircraft_type = aircraftType;
    }

    public String getServiceClass() {
	return _service_class;
    }
    public void setServiceClass(String serviceClass) {
	_service_class = serviceClass;
    }

    public String getBoardingTime() {
	return _boarding_time;
    }
    public void setBoardingTime(String boardingTime) {
	_boarding_time = boardingTime;
    }

    public String getBoardingGate() {
	return _boarding_gate;
    }
    public void setBoardingGate(String boardingGate) {
	_boarding_gate = boardingGate;
    }

    public String getSegmentType() {
        return _segment_type;
    }

    public void setSegmentType(String segmentType) {
        _segment_type = segmentType;
    }

    public boolean isSeatMap() {
        return _seat_map;
    }

    public void setSeatMap(boolean seatMap) {
        _seat_map = seatMap;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        _description = description;
    }

    // *********  
    // Overrides
    // *********  

    @Override
    public String toString() {
        // Builds one line per field in the same order as the binary record, wrapped in FlightData
        // tags; values are inserted as they are, and the seat map prints as true or false. For
        // example, a flight number of AB12 gives the line <FlightNumber>AB12</FlightNumber>,
        // indented by three tabs.
        String str = "";
        str += "\t\t<FlightData>\n";
        str += "\t\t\t<FlightNumber>" + getFlightNumber() + "</FlightNumber>\n" ;
        str += "\t\t\t<CabinClass>" + getCabinClass() + "</CabinClass>\n" ;
        str += "\t\t\t<FullDepartureDate>" + getFullDepartureDate() + "</FullDepartureDate>\n" ;
        str += "\t\t\t<DepartureDate>" + getDepartureDate() + "</DepartureDate>\n" ;
        str += "\t\t\t<DepartureTime>" + getDepartureTime() + "</DepartureTime>\n" ;
        str += "\t\t\t<DepartureStation>" + getDepartureStation() + "</DepartureStation>\n" ;
        str += "\t\t\t<DepartureStationName>" + getDepartureStationName() + "</DepartureStationName>\n" ;
        str += "\t\t\t<ArrivalStation>" + getArrivalStation() + "</ArrivalStation>\n" ;
        str += "\t\t\t<ArrivalStationName>" + getArrivalStationName() + "</ArrivalStationName>\n" ;
        str += "\t\t\t<BookingClass>" + getBookingClass() + "</BookingClass>\n" ;
        str += "\t\t\t<BookingStatus>" + getBookingStatus() + "</BookingStatus>\n" ;
        str += "\t\t\t<FlightStatus>" + getFlightStatus() + "</FlightStatus>\n" ;
        str += "\t\t\t<AircraftType>" + getAircraftType() + "</AircraftType>\n" ;
        str += "\t\t\t<ServiceClass>" + getServiceClass() + "</ServiceClass>\n" ;
        str += "\t\t\t<BoardingTime>" + getBoardingTime() + "</BoardingTime>\n" ;
        str += "\t\t\t<BoardingGate>" + getBoardingGate() + "</BoardingGate>\n" ;
        str += "\t\t\t<SegmentType>" + getSegmentType() + "</SegmentType>\n" ;
        str += "\t\t\t<SeatMap>" + isSeatMap() + "</SeatMap>\n" ;
        str += "\t\t\t<Description>" + getDescription() + "</Description>\n" ;
        str += "\t\t</FlightData>\n";
        return str;
    }

    // *********  
    // Serialization
    // *********  

    @Override
    public void exportToBinary(OutputStream bout) throws IOException {
    	// The header tag goes first, then the strings in declaration order. Any change to the
    	// order or count of writes must be repeated in both import methods, because the record has
    	// no field names or lengths to recover from a mismatch.
    	BinaryUtil.writeUniString(bout, "[check_in_objs]") ;
        BinaryUtil.writeUniString(bout, _flight_number);
        BinaryUtil.writeUniString(bout, _cabin_class);
    	BinaryUtil.writeUniString(bout, _full_departure_date);
        BinaryUtil.writeUniString(bout, _departure_date);
        BinaryUtil.writeUniString(bout, _departure_time);
        BinaryUtil.writeUniString(bout, _departure_station);
        BinaryUtil.writeUniString(bout, _departure_station_name);
        BinaryUtil.writeUniString(bout, _arrival_station);
        BinaryUtil.writeUniString(bout, _arrival_station_name);
        BinaryUtil.writeUniString(bout, _booking_class);
        BinaryUtil.writeUniString(bout, _booking_status);
        BinaryUtil.writeUniString(bout, _flight_status);
        BinaryUtil.writeUniString(bout, _aircraft_type);
        BinaryUtil.writeUniString(bout, _service_class);
        BinaryUtil.writeUniString(bout, _boarding_time);
        BinaryUtil.writeUniString(bout, _boarding_gate);
        BinaryUtil.writeUniString(bout, _segment_type);
        // The boolean is written as a short, with true as 1 and false as 0, since the record has
        // no boolean writer in use here.
        BinaryUtil.writeShort(bout, _seat_map?1:0);
        BinaryUtil.writeUniString(bout, _description);
    }
    
    /**
     * Reads the header tag and drops it without checking it, then takes the fields in export
     * order. If a field is out of place, every later field shifts by one and is assigned the wrong
     * value.
     */
    @Override
    public void importFromBinary(Buffer aBuffer) throws IOException {
        // skip the header tag
        aBuffer.readUniString();
            
        _flight_number = aBuffer.readUniString();
        _cabin_class = aBuffer.readUniString();
        _full_departure_date = aBuffer.readUniString();
        _departure_date = aBuffer.readUniString();
        _departure_time = aBuffer.readUniString();
        _departure_station = aBuffer.readUniString();
        _departure_station_name = aBuffer.readUniString();
        _arrival_station = aBuffer.readUniString();
        _arrival_station_name = aBuffer.readUniString();
        _booking_class = aBuffer.readUniString();
        _booking_status = aBuffer.readUniString();
        _flight_status = aBuffer.readUniString();
        _aircraft_type = aBuffer.readUniString();
        _service_class = aBuffer.readUniString();
        _boarding_time = aBuffer.readUniString();
        _boarding_gate = aBuffer.readUniString();
        _segment_type = aBuffer.readUniString();
        // Any nonzero short becomes true, so both 1 and, for example, 2 read as true, and only 0
        // reads as false.
        _seat_map = aBuffer.readShort()!=0;
        _description = aBuffer.readUniString();
    }

    /**
     * The stream version follows the same sequence as the Buffer version, reading the header tag
     * first and then the nineteen fields, so a record exported once can be read by either method.
     */
    @Override
    public void importFromBinary(InputStream bin) throws IOException {
        // skip the header tag
        BinaryUtil.readUniString(bin);
            
        _flight_number = BinaryUtil.readUniString(bin);
        _cabin_class = BinaryUtil.readUniString(bin);
        _full_departure_date = BinaryUtil.readUniString(bin);
        _departure_date = BinaryUtil.readUniString(bin);
        _departure_time = BinaryUtil.readUniString(bin);
        _departure_station = BinaryUtil.readUniString(bin);
        _departure_station_name = BinaryUtil.readUniString(bin);
        _arrival_station = BinaryUtil.readUniString(bin);
        _arrival_station_name = BinaryUtil.readUniString(bin);
        _booking_class = BinaryUtil.readUniString(bin);
        _booking_status = BinaryUtil.readUniString(bin);
        _flight_status = BinaryUtil.readUniString(bin);
        _aircraft_type = BinaryUtil.readUniString(bin);
        _service_class = BinaryUtil.readUniString(bin);
        _boarding_time = BinaryUtil.readUniString(bin);
        _boarding_gate = BinaryUtil.readUniString(bin);
        _segment_type = BinaryUtil.readUniString(bin);
        // Decodes the seat map the same way as the Buffer import: 0 is false and any other short
        // value is true.
        _seat_map = BinaryUtil.readShort(bin)!=0;
        _description = BinaryUtil.readUniString(bin);
    }
}
