/*
 * Reply record for a ticket lookup. It adds passenger, ticket, check digit, PNR and passport
 * fields to the base fields, plus an ordered list of flight segments that callers fill with
 * addData.
 */
package com.zalteno.airlines.model;

import java.util.Vector;

public class TnaMemberServiceTicket extends TnaMemberService {

    private String _paxname="";
    public void setPaxname(String aValue) {_paxname=aValue;}
    public String getPaxname() {return _paxname;}

    private String _ticketnumber="";
    public void setTicketnumber(String aValue) {_ticketnumber=aValue;}
    public String getTicketnumber() {return _ticketnumber;}

    private String _checkdigital="";
    public void setCheckdigital(String aValue) {_checkdigital=aValue;}
    public String getCheckdigital() {return _checkdigital;}

    private String _pnr="";
    public void setPnr(String aValue) {_pnr=aValue;}
    public String getPnr() {return _pnr;}

    private String _passportid="";
    public void setPassportid(String aValue) {_passportid=aValue;}
    public String getPassportid() {return _passportid;}

    /**
     * getData passes the index straight to Vector.get, so an index outside 0..getDataSize()-1
     * throws.
     */
    private Vector<TnaMemberServiceTicketData> _list = new Vector<>();
    public void addData(TnaMemberServiceTicketData aData) {_list.add(aData);}
    public TnaMemberServiceTicketData getData(int aIndex) {return _list.get(aIndex);}
    public int getDataSize() {return _list.size();}


    /**
     * The five ticket tags follow the base tags. Then the segments come in insertion order inside
     * SEGMENTLIST, which is written even when the list is empty.
     */
    @Override
    public String toString() {
        String string = super.toString()+"<PAXNAME>"+getPaxname() +"</PAXNAME>"+
                        "<TICKETNUMBER>"+getTicketnumber() +"</TICKETNUMBER>"+
                        "<CHECKDIGITAL>"+getCheckdigital() +"</CHECKDIGITAL>"+
                        "<PNR>"+getPnr() +"</PNR>"+
                        "<PASSPORTID>"+getPassportid() +"</PASSPORTID>";
        string += "<SEGMENTLIST>";
        int size = _list.size();
        for( int idx=0; idx<size; idx++ )
            string += _list.get(idx);
        string += "</SEGMENTLIST>";
        return string;
    }


}
