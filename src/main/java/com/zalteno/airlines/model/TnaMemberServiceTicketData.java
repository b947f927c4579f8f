/*
 * Holds one segment of a ticket reply as ten strings that start empty: flight date and number,
 * departure city and time, arrival city, status, coupon status, bag allowance, NVB and NVA.
 * toString renders them as a SEGMENT element, which TnaMemberServiceTicket concatenates inside its
 * SEGMENTLIST. This element has a different tag set from the SEGMENT written by
 * TnaMemberServicePnrFlightData, though both share the same element name.
 */
package com.zalteno.airlines.model;

public class TnaMemberServiceTicketData {

    private String _flightdate="";
    public void setFlightdate(String aValue) {_flightdate=aValue;}
    public String getFlightdate() {return _flightdate;}

    private String _flightnumber="";
    public void setFlightnumber(String aValue) {_flightnumber=aValue;}
    public String getFlightnumber() {return _flightnumber;}

    private String _departurecity="";
    public void setDeparturecity(String aValue) {_departurecity=aValue;}
    public String getDeparturecity() {return _departurecity;}

    private String _departuretime="";
    public void setDeparturetime(String aValue) {_departuretime=aValue;}
    public String getDeparturetime() {return _departuretime;}

    private String _arrivalcity="";
    public void setArrivalcity(String aValue) {_arrivalcity=aValue;}
    public String getArrivalcity() {return _arrivalcity;}

    private String _status="";
    public void setStatus(String aValue) {_status=aValue;}
    public String getStatus() {return _status;}

    private String _cpnstatus="";
    public void setCpnstatus(String aValue) {_cpnstatus=aValue;}
    public String getCpnstatus() {return _cpnstatus;}

    private String _bagallow="";
    public void setBagallow(String aValue) {_bagallow=aValue;}
    public String getBagallow() {return _bagallow;}

    private String _nvb="";
    public void setNvb(String aValue) {_nvb=aValue;}
    public String getNvb() {return _nvb;}

    private String _nva="";
    public void setNva(String aValue) {_nva=aValue;}
    public String getNva() {return _nva;}

    /**
     * Tags follow the field order above, and fields that were never set come out as empty tag
     * pairs.
     */
    @Override
    public String toString() {
        return "<SEGMENT>"+
                        "<FLIGHTDATE>"+getFlightdate() +"</FLIGHTDATE>"+
                        "<FLIGHTNUMBER>"+getFlightnumber() +"</FLIGHTNUMBER>"+
                        "<DEPARTURECITY>"+getDeparturecity() +"</DEPARTURECITY>"+
                        "<DEPARTURETIME>"+getDeparturetime() +"</DEPARTURETIME>"+
                        "<ARRIVALCITY>"+getArrivalcity() +"</ARRIVALCITY>"+
                        "<STATUS>"+getStatus() +"</STATUS>"+
                        "<CPNSTATUS>"+getCpnstatus() +"</CPNSTATUS>"+
                        "<BAGALLOW>"+getBagallow() +"</BAGALLOW>"+
                        "<NVB>"+getNvb() +"</NVB>"+
                        "<NVA>"+getNva() +"</NVA>"+
                        "</SEGMENT>";
    }
}
