/*
 * Holds one flight segment of a booking as eight strings that start empty: flight number, status,
 * and the departure and arrival date, city and time. toString wraps them in a SEGMENT element.
 * TnaMemberServicePnr concatenates these elements, in list order, inside its SEGMENTLIST.
 */
package com.zalteno.airlines.model;

public class TnaMemberServicePnrFlightData {

    private String _flightnumber="";
    public void setFlightnumber(String aValue) {_flightnumber=aValue;}
    public String getFlightnumber() {return _flightnumber;}

    private String _status="";
    public void setStatus(String aValue) {_status=aValue;}
    public String getStatus() {return _status;}

    private String _depflightdate="";
    public void setDepflightdate(String aValue) {_depflightdate=aValue;}
    public String getDepflightdate() {return _depflightdate;}

    private String _departurecity="";
    public void setDeparturecity(String aValue) {_departurecity=aValue;}
    public String getDeparturecity() {return _departurecity;}

    private String _departuretime="";
    public void setDeparturetime(String aValue) {_departuretime=aValue;}
    public String getDeparturetime() {return _departuretime;}

    private String _arvflightdate="";
    public void setArvflightdate(String aValue) {_arvflightdate=aValue;}
    public String getArvflightdate() {return _arvflightdate;}

    private String _arrivalcity="";
    public void setArrivalcity(String aValue) {_arrivalcity=aValue;}
    public String getArrivalcity() {return _arrivalcity;}

    private String _arrivaltime="";
    public void setArrivaltime(String aValue) {_arrivaltime=aValue;}
    public String getArrivaltime() {return _arrivaltime;}


    /**
     * Tags appear in a fixed order: flight number and status, then the three departure fields,
     * then the three arrival fields. A field that was never set comes out as an empty tag pair.
     */
    @Override
    public String toString() {
        return  "<SEGMENT>"+
                "<FLIGHTNUMBER>"+getFlightnumber() +"</FLIGHTNUMBER>"+
                "<STATUS>"+getStatus() +"</STATUS>"+
                "<DEPFLIGHTDATE>"+getDepflightdate() +"</DEPFLIGHTDATE>"+
                "<DEPARTURECITY>"+getDeparturecity() +"</DEPARTURECITY>"+
                "<DEPARTURETIME>"+getDeparturetime() +"</DEPARTURETIME>"+
                "<ARVFLIGHTDATE>"+getArvflightdate() +"</ARVFLIGHTDATE>"+
                "<ARRIVALCITY>"+getArrivalcity() +"</ARRIVALCITY>"+
                "<ARRIVALTIME>"+getArrivaltime() +"</ARRIVALTIME>"+
                "</SEGMENT>";
    }
}
