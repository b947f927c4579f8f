/*
 * Reply record for one flight's mileage. It adds flight date, flight number and effective miles to
 * the base fields, and toString appends those three tags after the base tags.
 */
package com.zalteno.airlines.model;

public class TnaMemberServiceMile extends TnaMemberService {

    private String _flightdate="";
    public void setFlightdate(String aValue) {_flightdate=aValue;}
    public String getFlightdate() {return _flightdate;}

    private String _flightnumber="";
    public void setFlightnumber(String aValue) {_flightnumber=aValue;}
    public String getFlightnumber() {return _flightnumber;}

    private String _effmile="";
    public void setEffmile(String aValue) {_effmile=aValue;}
    public String getEffmile() {return _effmile;}


    @Override
    public String toString() {
        return  super.toString()+
                        "<FLIGHTDATE>"+getFlightdate() +"</FLIGHTDATE>"+
                        "<FLIGHTNUMBER>"+getFlightnumber() +"</FLIGHTNUMBER>"+
                        "<EFFMILE>"+getEffmile() +"</EFFMILE>";
    }

}
