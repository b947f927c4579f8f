/*
 * Holds one seat's number, status, attributes and occupying passenger name; only status and
 * passenger name can be changed after construction.
 */
package com.zalteno.airlines.ui;

/*
** A Seat Data
*/
class ExSeatData
{
  private String _seat_num            = "";
  private String _status              = "";
  private String _attritutes          = "";
  private String _occupy_pax_name     = "";

  /**
   * All four fields start as empty strings, but the constructor overwrites each one, so a null
   * argument leaves that field null.
   */
  ExSeatData(String aSeatNum, String aStatus, String aAttributes, String aOccupyPaxName)
  {
    _seat_num        = aSeatNum;
    _status          = aStatus;
    _attritutes      = aAttributes;
    _occupy_pax_name = aOccupyPaxName;
  }

  String getSeatNum()
  {
    return _seat_num;
  }

  void setStatus(String aStatus)
  {
    _status = aStatus;
  }

  String getStatus()
  {
    return _status;
  }

  String getAttributes()
  {
    return _attritutes;
  }

  void setOccupyPaxName(String aOccupyPaxName)
  {
    _occupy_pax_name = aOccupyPaxName;
  }

  String getOccupyPaxName()
  {
    return _occupy_pax_name;
  }
}
