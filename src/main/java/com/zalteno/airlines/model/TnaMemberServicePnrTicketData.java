/*
 * Holds one ticket of a booking, made of passenger name, ticket number and check digit. toString
 * renders it as a TICKET element that TnaMemberServicePnr places inside its TICKETLIST.
 */
package com.zalteno.airlines.model;

public class TnaMemberServicePnrTicketData {

    private String _paxname="";
    public void setPaxname(String aValue) {_paxname=aValue;}
    public String getPaxname() {return _paxname;}

    private String _ticketnumber="";
    public void setTicketnumber(String aValue) {_ticketnumber=aValue;}
    public String getTicketnumber() {return _ticketnumber;}

    private String _checkdigital="";
    public void setCheckdigital(String aValue) {_checkdigital=aValue;}
    public String getCheckdigital() {return _checkdigital;}

    /**
     * Public and mutable, and -1 until a caller assigns it. It is not part of toString.
     */
    public int index=-1;

    @Override
    public String toString() {
        return "<TICKET>"+
                "<PAXNAME>"+getPaxname() +"</PAXNAME>"+
                "<TICKETNUMBER>"+getTicketnumber() +"</TICKETNUMBER>"+
                "<CHECKDIGITAL>"+getCheckdigital() +"</CHECKDIGITAL>"+
                "</TICKET>";
    }
}
