/*
 * Reply record for a booking. It holds contact fields and two ordered lists, one of flight
 * segments and one of tickets, which callers fill with the add methods.
 */
package com.zalteno.airlines.model;

import java.util.Vector;

public class TnaMemberServicePnr extends TnaMemberService {

    private String _pnr="";
    public void setPnr(String aValue) {_pnr=aValue;}
    public String getPnr() {return _pnr;}

    private String _contact="";
    public void setContact(String aValue) {_contact=aValue;}
    public String getContact() {return _contact;}

    private String _phone="";
    public void setPhone(String aValue) {_phone=aValue;}
    public String getPhone() {return _phone;}

    private String _mobilephone="";
    public void setMobilephone(String aValue) {_mobilephone=aValue;}
    public String getMobilephone() {return _mobilephone;}

    private String _email="";
    public void setEmail(String aValue) {_email=aValue;}
    public String getEmail() {return _email;}

    /**
     * The list keeps insertion order, and toString writes segments in that order. getFlightData
     * passes the index straight to Vector.get, so an index outside 0..size-1 throws.
     */
    private Vector<TnaMemberServicePnrFlightData> _flight_list = new Vector<>();
    public void addFlightData(TnaMemberServicePnrFlightData aData) {_flight_list.add(aData);}
    public TnaMemberServicePnrFlightData getFlightData(int aIndex) {return _flight_list.get(aIndex);}
    public int getFlightDatatSize() {return _flight_list.size();}

    /**
     * Works the same way as the flight list; tickets are written to the output in the order they
     * were added.
     */
    private Vector<TnaMemberServicePnrTicketData> _ticket_list = new Vector<>();
    public void addTicketData(TnaMemberServicePnrTicketData aData) {_ticket_list.add(aData);}
    public TnaMemberServicePnrTicketData getTicketData(int aIndex) {return _ticket_list.get(aIndex);}
    public int getTicketDataSize() {return _ticket_list.size();}


    /**
     * The output has this order: base tags, PNR, SEGMENTLIST, TICKETLIST, then CONTACTINFO. An
     * empty list still writes its opening and closing tags with nothing between them. Each list
     * element adds its own toString text, so every segment and ticket brings its own wrapping tag.
     */
    @Override
    public String toString() {
        String string = super.toString()+"<PNR>"+getPnr() +"</PNR>";
        string += "<SEGMENTLIST>";
        int size = _flight_list.size();
        for( int idx=0; idx<size; idx++ )
            string += _flight_list.get(idx);
        string += "</SEGMENTLIST>";
        string += "<TICKETLIST>";
        size = _ticket_list.size();
        for( int idx=0; idx<size; idx++ )
            string += _ticket_list.get(idx);
        string += "</TICKETLIST>";
        // The mobile number goes under the tag name MOBILPHONE exactly as written here. Any reader
        // of this text must match that spelling.
        string += "<CONTACTINFO><CONTACT>"+getContact() +"</CONTACT>"+
                "<PHONE>"+getPhone() +"</PHONE>"+
                "<MOBILPHONE>"+getMobilephone() +"</MOBILPHONE>"+
                "<EMAIL>"+getEmail() +"</EMAIL>";
        string += "</CONTACTINFO>";
        return string;
    }


}
