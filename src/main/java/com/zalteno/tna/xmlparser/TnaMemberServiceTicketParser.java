/*
 * Builds a TnaMemberServiceTicket from a ticket response, storing PAXNAME, TICKETNUMBER,
 * CHECKDIGITAL, PNR and PASSPORTID here. Each SEGMENT start creates a new
 * TnaMemberServiceTicketData, adds it to the ticket and pushes the reusable _parser, which fills
 * it until it pops at the SEGMENT end. Shared base tags reach the same ticket through the
 * overridden getData.
 */
package com.zalteno.tna.xmlparser;

import com.zalteno.airlines.model.TnaMemberServiceTicket;
import com.zalteno.airlines.model.TnaMemberServiceTicketData;

import org.xml.sax.Attributes;

public class TnaMemberServiceTicketParser  extends TnaMemberServiceParser{

    TnaMemberServiceTicket _data = null;
    /**
     * One receiver serves every segment, and setData retargets it before each push.
     */
    TnaMemberServiceTicketDataReceiver _parser = new TnaMemberServiceTicketDataReceiver();
    @Override
    public String getParserName() {
      return "TnaMemberServiceTicketParser";
    }
    public void setData(TnaMemberServiceTicket aData) {
      this._data = aData;
    }

    @Override
    public TnaMemberServiceTicket getData() {
      if (this._data == null) {
        this._data = new TnaMemberServiceTicket();
      }
      return this._data;
    }


    @Override
    public void onReceiveElementStart(String qName, Attributes atts) {
      super.onReceiveElementStart(qName, atts);
      if (qName.equalsIgnoreCase("SEGMENT")){
        TnaMemberServiceTicketData data = new TnaMemberServiceTicketData();
        // The segment is attached before its fields are parsed, so the receiver fills an object
        // the ticket already holds.
        this.getData().addData(data);
        _parser.setData(data);
        this.push(_parser);
      }
    }

    @Override
    public void onReceiveElementFinished(String qName) {
      // The base class handles MSG, RMK and FQCARDNO first, and the ticket-level tags below are
      // stored as the raw text from getValue.
      super.onReceiveElementFinished(qName);
      if (qName.equalsIgnoreCase("PAXNAME")){
        this.getData().setPaxname(this.getValue());
      }else if (qName.equalsIgnoreCase("TICKETNUMBER")){
        this.getData().setTicketnumber(this.getValue());
      }else if (qName.equalsIgnoreCase("CHECKDIGITAL")){
        this.getData().setCheckdigital(this.getValue());
      }else if (qName.equalsIgnoreCase("PNR")){
        this.getData().setPnr(this.getValue());
      }else if (qName.equalsIgnoreCase("PASSPORTID")){
        this.getData().setPassportid(this.getValue());
      }
    }

}
