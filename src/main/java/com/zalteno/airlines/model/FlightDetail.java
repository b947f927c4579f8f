/*
 * Describes one flight, with its service days, validity dates and remark, plus an ordered list of
 * FlightPart legs, and converts it to and from binary. isRouteIncluded walks the legs in order to
 * decide whether a departure is served before an arrival. The binary layout is five strings, a
 * part count, then each part. Parts are decoded with this object's spec version, which must be set
 * beforehand because the stream does not carry it.
 */
package com.zalteno.airlines.model;

import com.norretix.mobjs.MappingObject;
import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

public class FlightDetail implements MappingObject
{
  private String      _id = "";
  private String      _days_of_service = "";
  private String      _started_date = "";
  private String      _expired_date = "";
  private String      _remark = "";
  /**
   * Created empty by the constructor. It holds FlightPart legs in the order they were added, which
   * isRouteIncluded depends on.
   */
  private Vector      _parts = null;
  private String      _version = FlightSchedule.CURRENT_SPEC_VERSION; 

  public FlightDetail() {
    super();
    _id = "";
    _days_of_service = "";
    _started_date = "";
    _expired_date = "";
    _remark = "";
    _parts = new Vector();
  }

  public void setId(String aId) {
    _id = aId;
  }

  public String getId() {
    return _id;
  }

  public void setDaysOfService(String aDaysOfService) {
    _days_of_service = aDaysOfService;
  }

  public String getDaysOfService() {
    return _days_of_service;
  }

  public void setStartedDate(String aStartedDate) {
    _started_date = aStartedDate;
  }

  public String getStartedDate() {
    return _started_date;
  }

  public void setExpiredDate(String aExpiredDate) {
    _expired_date = aExpiredDate;
  }

  public String getExpiredDate() {
    return _expired_date;
  }

  public void setRemark(String aRemark) {
    _remark = aRemark;
  }

  public String getRemark() {
    return _remark;
  }

  public void clearAllParts(){
    _parts.removeAllElements();
  }

  public void addPart(FlightPart aPart) {
    _parts.addElement(aPart);
  }

  public int getPartCount() {
    return _parts.size();
  }

  public Enumeration getParts() {
    return _parts.elements();
  }

  public FlightPart getPart(int aIndex) {
    return (FlightPart) _parts.elementAt(aIndex);
  }

  /**
   * Returns the first part whose id equals aId, or null when no part matches.
   */
  public FlightPart getPart(String aId) {
    FlightPart found = null;
    FlightPart part = null;
    Enumeration iter = this.getParts();
    while (iter.hasMoreElements()) {
      part = (FlightPart) iter.nextElement();
      if (part.getId().equals(aId)) {
        found = part;
        break;
      }
    }
    return found;
  }

  /**
   * Scans the legs in order. A leg matches the departure when its departure name equals the
   * argument exactly or its departure code equals it ignoring case; arrivals are matched the same
   * way. The scan stops at the first arrival match and succeeds only if a departure matched at or
   * before that leg. With legs A to B and B to C, (A, C) gives true, while (B, B) stops at the
   * first leg with no departure found and gives false.
   */
  public boolean isRouteIncluded(String aDeparturedAirportCode, String aArrivedAirportCode){
    boolean included = false;
    boolean found_departure = false;
    Enumeration iter = this.getParts();
    while(iter.hasMoreElements()){
      FlightPart part = (FlightPart) iter.nextElement();
      if( part.getDepartureFrom().equals(aDeparturedAirportCode) || part.getDeparturedAirportCode().toLowerCase().equals(aDeparturedAirportCode.toLowerCase())){
        found_departure =true;
      }
      if( part.getArriveTo().equals(aArrivedAirportCode) || part.getArrivedAirportCode().toLowerCase().equals(aArrivedAirportCode.toLowerCase())){
        if( found_departure == true ){
          included = true;
        }
        break;
      }
    }
    return included;
  }

  /**
   * Parts are cloned one by one. Since setSpecVersion runs before they are added, each cloned part
   * keeps the version it already had.
   */
  public Object clone() {
    FlightDetail flight = new FlightDetail();
    flight.setId(this.getId());
    flight.setDaysOfService(this.getDaysOfService());
    flight.setStartedDate(this.getStartedDate());
    flight.setExpiredDate(this.getExpiredDate());
    flight.setRemark(this.getRemark());
    flight.setSpecVersion(this.getSpecVersion());
    Enumeration iter = this.getParts();
    while (iter.hasMoreElements()) {
      FlightPart part = (FlightPart)((FlightPart) iter.nextElement()).clone();
      flight.addPart(part);
    }
    return flight;
  }

  public void exportToBinary(OutputStream bout) throws IOException{
    BinaryUtil.writeUniString(bout, _id);
    BinaryUtil.writeUniString(bout, _days_of_service);
    BinaryUtil.writeUniString(bout, _started_date);
    BinaryUtil.writeUniString(bout, _expired_date);
    BinaryUtil.writeUniString(bout, _remark);
    // The count comes before the parts so the import loops know how many to read.
    BinaryUtil.writeInteger(bout, this.getPartCount());
    Enumeration iter = this.getParts();
    while( iter.hasMoreElements()){
      ((FlightPart)iter.nextElement()).exportToBinary(bout);
    }
  }

  public void importFromBinary(Buffer buf) throws IOException{
    _id = buf.readUniString();
    _days_of_service = buf.readUniString();
    _started_date = buf.readUniString();
    _expired_date = buf.readUniString();
    _remark = buf.readUniString();
    // Clearing first means a repeat import replaces the parts instead of appending to them.
    _parts.removeAllElements();
    int part_count = buf.readInteger();
    for( int idx = 0; idx < part_count; idx++){
      FlightPart part = new FlightPart();
      // A part reads one more string when its version is 1.1 or later, so the version must be set
      // before it decodes.
      part.setSpecVersion(getSpecVersion());
      part.importFromBinary(buf);
      this.addPart(part);
    }
  }
  public void importFromBinary(InputStream bin) throws IOException{
    _id = BinaryUtil.readUniString(bin);
    _days_of_service = BinaryUtil.readUniString(bin);
    _started_date = BinaryUtil.readUniString(bin);
    _expired_date = BinaryUtil.readUniString(bin);
    _remark = BinaryUtil.readUniString(bin);
    _parts.removeAllElements();
    int part_count = BinaryUtil.readInteger(bin);
    for( int idx = 0; idx < part_count; idx++){
      FlightPart part = new FlightPart();
      part.setSpecVersion(getSpecVersion());
      part.importFromBinary(bin);
      this.addPart(part);
    }
  }

  /**
   * Updates this flight and the parts held now. Parts added afterwards keep their own version.
   */
  void setSpecVersion(String aVersion){
    _version = aVersion;
    Enumeration iter = this.getParts();
    while(iter.hasMoreElements()){
      FlightPart part = (FlightPart) iter.nextElement();
      part.setSpecVersion(aVersion);
    }
  }

  protected String getSpecVersion(){
    return _version;
  }
}
