/*
 * Holds a reservation telephone number together with its city name, city code and time zone, and
 * copies or converts it to and from binary. The binary form is four strings: city name, city code,
 * time zone, then telephone. Both importFromBinary overloads read them back in that order, and
 * unlike FlightPart no field depends on the spec version.
 */
package com.zalteno.airlines.model;

import com.norretix.mobjs.MappingObject;
import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FlightReservationTel implements MappingObject
{
  private String      _city_name = "";
  private String      _city_code = "";
  private String      _time_zone = "";
  private String      _tel = "";
  /**
   * Copied by clone and set through setSpecVersion; the binary layout does not change with it.
   */
  private String      _version = FlightSchedule.CURRENT_SPEC_VERSION; 

  public FlightReservationTel() {
    super();
    _city_name = "";
    _city_code = "";
    _time_zone = "";
    _tel = "";
  }

  public void setCityName(String aCityName) {
    _city_name = aCityName;
  }

  public String getCityName() {
    return _city_name;
  }

  public void setCityCode(String aCityCode) {
    _city_code = aCityCode;
  }

  public String getCityCode() {
    return _city_code;
  }

  public void setTimeZone(String aTimeZone) {
    _time_zone = aTimeZone;
  }

  public String getTimeZone() {
    return _time_zone;
  }

  public void setTel(String aTel) {
    _tel = aTel;
  }

  public String getTel() {
    return _tel;
  }

  /**
   * Returns a separate object with all four strings and the version copied.
   */
  public Object clone() {
    FlightReservationTel reservation = new FlightReservationTel();
    reservation.setCityName(this.getCityName());
    reservation.setCityCode(this.getCityCode());
    reservation.setTimeZone(this.getTimeZone());
    reservation.setTel(this.getTel());
    reservation.setSpecVersion(getSpecVersion());
    return reservation;
  }

  public void exportToBinary(OutputStream bout) throws IOException{
    BinaryUtil.writeUniString(bout, _city_name);
    BinaryUtil.writeUniString(bout, _city_code);
    BinaryUtil.writeUniString(bout, _time_zone);
    BinaryUtil.writeUniString(bout, _tel);
  }

  /**
   * Must read in the same order that exportToBinary writes; the stream overload below follows the
   * same order.
   */
  public void importFromBinary(Buffer buf) throws IOException{
    _city_name = buf.readUniString();
    _city_code = buf.readUniString();
    _time_zone = buf.readUniString();
    _tel = buf.readUniString();
  }
  public void importFromBinary(InputStream bin) throws IOException{
    _city_name = BinaryUtil.readUniString(bin);
    _city_code = BinaryUtil.readUniString(bin);
    _time_zone = BinaryUtil.readUniString(bin);
    _tel = BinaryUtil.readUniString(bin);
  }
  void setSpecVersion(String aVersion){
    _version = aVersion;
  }

  protected String getSpecVersion(){
    return _version;
  }

}
