/*
 * Holds one cell of a fare calendar: grid coordinates, departure and return dates, and price,
 * status and lower-price text. Instances are filled field by field through setters, copied with
 * set or the copy constructor, or loaded from an EmsNode by read. They are rendered as an
 * XML-style string by toString.
 */
package com.zalteno.airlines.model.booking;

import com.zalteno.eform.base.EmsNode;

public class CalendarInfo {

  /**
   * Plain ints that change only through setters or copying; read never touches them.
   */
  private int _x;
  private int _y;
  private String _departure_date;
  private String _return_date;
  private String _price;
  private String _status;
  private String _lower_price;

  public CalendarInfo() {
    super();
  }

  public CalendarInfo(CalendarInfo aObject) {
    set(aObject);
  }

  /**
   * Copies all seven fields; a null argument leaves this object as it was, so new
   * CalendarInfo(null) keeps the defaults of 0 and null.
   */
  public void set(CalendarInfo aObject) {
    if (null != aObject) {
      _x = aObject._x;
      _y = aObject._y;
      _departure_date = aObject._departure_date;
      _return_date = aObject._return_date;
      _price = aObject._price;
      _status = aObject._status;
      _lower_price = aObject._lower_price;
    }
  }

  @Override
  public Object clone() {
    // Copies through the copy constructor rather than super.clone, so the copy shares the same
    // String references.
    return new CalendarInfo(this);
  }

  public int getX() {
    return _x;
  }

  public void setX(int aX) {
    _x = aX;
  }

  public int getY() {
    return _y;
  }

  public void setY(int aY) {
    _y = aY;
  }

  public String getDepartureDate() {
    return _departure_date;
  }

  public void setDepartureDate(String aDepartureDate) {
    _departure_date = aDepartureDate;
  }

  public String getReturnDate() {
    return _return_date;
  }

  public void setReturnDate(String aReturnDate) {
    _return_date = aReturnDate;
  }

  public String getPrice() {
    return _price;
  }

  public void setPrice(String aPrice) {
    _price = aPrice;
  }

  public String getStatus() {
    return _status;
  }

  public void setStatus(String aStatus) {
    _status = aStatus;
  }

  public String getLowerPrice() {
    return _lower_price;
  }

  public void setLowerPrice(String aLowerPrice) {
    _lower_price = aLowerPrice;
  }

  @Override
  public String toString() {
    // Values are inserted without escaping, and a null field prints as "null", so a fresh object
    // gives <X>0</X> and <Price>null</Price>.
    String sX = "<X>" + _x + "</X>";
    String sY = "<Y>" + _y + "</Y>";
    String sDepartureDate = "<DepartureDate>" + _departure_date + "</DepartureDate>";
    String sReturnDate = "<ReturnDate>" + _return_date + "</ReturnDate>";
    String sPrice = "<Price>" + _price + "</Price>";
    String sStatus = "<Status>" + _status + "</Status>";
    String sLowerPrice = "<LowerPrice>" + _lower_price + "</LowerPrice>";
    return "<CalendarInfo>" + sX + sY + sDepartureDate + sReturnDate + sPrice + sStatus
        + sLowerPrice + "</CalendarInfo>";
  }

  /**
   * Reads the departure date, return date and sale amount from the given node.
   */
  public void read(EmsNode aNode) {
    // Only the two dates and the price are replaced, and the return date comes from ARR_DATE; X,
    // Y, status and lower price keep their earlier values.
    _departure_date = aNode.getChildValue("DEP_DATE", "");
    _return_date = aNode.getChildValue("ARR_DATE", "");
    _price = aNode.getChildValue("SALEAMT", "");
  }
}
