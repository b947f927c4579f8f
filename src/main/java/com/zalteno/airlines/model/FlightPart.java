/*
 * Holds one leg of a flight as strings: place names and airport codes at each end, flight number,
 * operator, aircraft, class, times and duration. clone copies every field, including the spec
 * version. exportToBinary and both importFromBinary overloads share one fixed order of strings;
 * the operator string is added last, and only when the spec version is 1.1 or later. Writer and
 * reader must therefore hold the same version, which FlightDetail sets on each part before
 * decoding it.
 */
package com.zalteno.airlines.model;

import com.norretix.mobjs.MappingObject;
import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FlightPart implements MappingObject
{
  private String      _id = "";
  /**
   * Departure place as shown. isRouteIncluded compares it exactly, while the airport code field is
   * compared ignoring case.
   */
  private String      _departure_from = "";
  private String      _arrive_to = "";
  private String      _departured_airport_code = "";
  private String      _arrived_airport_code = "";
  private String      _flight_number = "";
  /**
   * Part of the binary form only when the version is 1.1 or later.
   */
  private String      _operating_by = "";
  private String      _aircraft_type = "";
  private String      _class_info = "";
  /**
   * The times and the duration are free-form strings; nothing here parses or checks them.
   */
  private String      _departure_time = "";
  private String      _arrive_time = "";
  private String      _duration = "";
  /**
   * Chooses the binary layout. It defaults to FlightSchedule.CURRENT_SPEC_VERSION and is not
   * itself written to the stream.
   */
  private String      _version = FlightSchedule.CURRENT_SPEC_VERSION; 

  public FlightPart() {
    super();
    _id = "";
    _departure_from = "";
    _arrive_to = "";
    _departured_airport_code = "";
    _arrived_airport_code = "";
    _flight_number = "";
    _operating_by = "";
    _aircraft_type = "";
    _class_info = "";
    _departure_time = "";
    _arrive_time = "";
    _duration = "";
  }

  public void setId(String aId) {
    _id = aId;
  }

  public String getId() {
    return _id;
  }

  public void setDepartureFrom(String aDepartureFrom) {
    _departure_from = aDepartureFrom;
  }

  public String getDepartureFrom() {
    return _departure_from;
  }

  public void setArriveTo(String aArriveTo) {
    _arrive_to = aArriveTo;
  }

  public String getArriveTo() {
    return _arrive_to;
  }

  public void setDeparturedAirportCode(String aDeparturedAirportCode) {
    _departured_airport_code = aDeparturedAirportCode;
  }

  public String getDeparturedAirportCode() {
    return _departured_airport_code;
  }

  public void setArrivedAirportCode(String aArrivedAirportCode) {
    _arrived_airport_code = aArrivedAirportCode;
  }

  public String getArrivedAirportCode() {
    return _arrived_airport_code;
  }

  public void setFlightNumber(String aFlightNumber) {
    _flight_number = aFlightNumber;
  }

  public String getFlightNumber() {
    return _flight_number;
  }

  public void setOperatingBy(String aOperatingBy) {
    _operating_by = aOperatingBy;
  }

  public String getOperatingBy() {
    return _operating_by;
  }

  public void setAircraftType(String aAircraftType) {
    _aircraft_type = aAircraftType;
  }

  public String getAircraftType() {
    return _aircraft_type;
  }

  public void setClassInfo(String aClassInfo) {
    _class_info = aClassInfo;
  }

  public String getClassInfo() {
    return _class_info;
  }

  public void setDepartureTime(String aDepartureTime) {
    _departure_time = aDepartureTime;
  }

  public String getDepartureTime() {
    return _departure_time;
  }

  public void setArriveTime(String aArriveTime) {
    _arrive_time = aArriveTime;
  }

  public String getArriveTime() {
    return _arrive_time;
  }

  public void setDuration(String aDuration) {
    _duration = aDuration;
  }

  public String getDuration() {
    return _duration;
  }

  /**
   * Returns a new part with every field copied, version included, so its binary layout matches the
   * original's.
   */
  public Object clone() {
    FlightPart part = new FlightPart();
    part.setId(this.getId());
    part.setDepartureFrom(this.getDepartureFrom());
    part.setArriveTo(this.getArriveTo());
    part.setDeparturedAirportCode(this.getDeparturedAirportCode());
    part.setArrivedAirportCode(this.getArrivedAirportCode());
    part.setFlightNumber(this.getFlightNumber());
    part.setOperatingBy(this.getOperatingBy());
    part.setAircraftType(this.getAircraftType());
    part.setClassInfo(this.getClassInfo());
    part.setDepartureTime(this.getDepartureTime());
    part.setArriveTime(this.getArriveTime());
    part.setDuration(this.getDuration());
    part.setSpecVersion(getSpecVersion());
    return part;
  }

  /**
   * Writes eleven strings in a fixed order that differs from the field order: aircraft type
   * follows flight number, and the operator comes last.
   */
  public void exportToBinary(OutputStream bout) throws IOException{
    BinaryUtil.writeUniString(bout, _id);
    BinaryUtil.writeUniString(bout, _departure_from);
    BinaryUtil.writeUniString(bout, _arrive_to);
    BinaryUtil.writeUniString(bout, _departured_airport_code);
    BinaryUtil.writeUniString(bout, _arrived_airport_code);
    BinaryUtil.writeUniString(bout, _flight_number);
    BinaryUtil.writeUniString(bout, _aircraft_type);
    BinaryUtil.writeUniString(bout, _class_info);
    BinaryUtil.writeUniString(bout, _departure_time);
    BinaryUtil.writeUniString(bout, _arrive_time);
    BinaryUtil.writeUniString(bout, _duration);
    // String compareTo compares character by character, so version 1.0 leaves out the operator,
    // while 1.1 or 2.0 writes it.
    if( this.getSpecVersion().compareTo("1.1") >= 0){
      BinaryUtil.writeUniString(bout, _operating_by);
    }
  }

  /**
   * Reads the strings in exactly the order exportToBinary writes them. A change to one side must
   * be matched on the other side and in the stream overload.
   */
  public void importFromBinary(Buffer buf) throws IOException{
    _id = buf.readUniString();
    _departure_from = buf.readUniString();
    _arrive_to = buf.readUniString();
    _departured_airport_code = buf.readUniString();
    _arrived_airport_code = buf.readUniString();
    _flight_number = buf.readUniString();
    _aircraft_type = buf.readUniString();
    _class_info = buf.readUniString();
    _departure_time = buf.readUniString();
    _arrive_time = buf.readUniString();
    _duration = buf.readUniString();
    // With a version below 1.1 the operator is not read and keeps its current value, which is
    // empty on a new part.
    if( this.getSpecVersion().compareTo("1.1") >= 0){
      _operating_by = buf.readUniString();
    }
  }
  /**
   * Same layout as the Buffer overload, read from a stream instead.
   */
  public void importFromBinary(InputStream bin) throws IOException{
    _id = BinaryUtil.readUniString(bin);
    _departure_from = BinaryUtil.readUniString(bin);
    _arrive_to = BinaryUtil.readUniString(bin);
    _departured_airport_code = BinaryUtil.readUniString(bin);
    _arrived_airport_code = BinaryUtil.readUniString(bin);
    _flight_number = BinaryUtil.readUniString(bin);
    _aircraft_type = BinaryUtil.readUniString(bin);
    _class_info = BinaryUtil.readUniString(bin);
    _departure_time = BinaryUtil.readUniString(bin);
    _arrive_time = BinaryUtil.readUniString(bin);
    _duration = BinaryUtil.readUniString(bin);
    if( this.getSpecVersion().compareTo("1.1") >= 0){
      _operating_by = BinaryUtil.readUniString(bin);
    }
  }
  /**
   * Has no children to update. FlightDetail calls this before importing so that the matching
   * layout is read.
   */
  void setSpecVersion(String aVersion){
    _version = aVersion;
  }

  protected String getSpecVersion(){
    return _version;
  }

}
