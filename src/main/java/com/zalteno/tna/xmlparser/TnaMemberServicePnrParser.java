/*
 * Builds a TnaMemberServicePnr from a PNR response. PNR, CONTACT, PHONE, MOBILPHONE and EMAIL are
 * stored here. Each SEGMENT or TICKET start creates a fresh data object, attaches it to the PNR
 * and hands it to one of two reusable receivers pushed onto the parser stack, and each receiver
 * pops itself at its own closing tag. Shared MSG, RMK and FQCARDNO tags reach the same PNR object
 * through the base class and the overridden getData.
 */
package com.zalteno.tna.xmlparser;

import com.zalteno.airlines.model.TnaMemberServicePnr;
import com.zalteno.airlines.model.TnaMemberServicePnrFlightData;
import com.zalteno.airlines.model.TnaMemberServicePnrTicketData;

import org.xml.sax.Attributes;

public class TnaMemberServicePnrParser extends TnaMemberServiceParser {
  TnaMemberServicePnr _data = null;
  /**
   * These two instances serve every segment and ticket, and only their target object changes
   * between pushes.
   */
  TnaMemberServicePnrFlightDataReceiver _flight_data_parser = new TnaMemberServicePnrFlightDataReceiver();
  TnaMemberServicePnrTicketDataReceiver _ticket_data_parser = new TnaMemberServicePnrTicketDataReceiver();
  @Override
  public String getParserName() {
    return "TnaMemberServiceTicketParser";
  }
  public void setData(TnaMemberServicePnr aData) {
    this._data = aData;
  }

  @Override
  public TnaMemberServicePnr getData() {
    if (this._data == null) {
      this._data = new TnaMemberServicePnr();
    }
    return this._data;
  }


  @Override
  public void onReceiveElementStart(String qName, Attributes atts) {
    super.onReceiveElementStart(qName, atts);
    if (qName.equalsIgnoreCase("SEGMENT")){
      TnaMemberServicePnrFlightData data = new TnaMemberServicePnrFlightData();
      // The object is attached to the PNR before the receiver is pointed at it and pushed, so the
      // PNR already refers to whatever the receiver fills.
      this.getData().addFlightData(data);
      _flight_data_parser.setData(data);
      this.push(_flight_data_parser);
    }
    // This is a separate if, not else-if, but one name cannot match both SEGMENT and TICKET.
    if (qName.equalsIgnoreCase("TICKET")){
      TnaMemberServicePnrTicketData data = new TnaMemberServicePnrTicketData();
      this.getData().addTicketData(data);
      _ticket_data_parser.setData(data);
      this.push(_ticket_data_parser);
    }
  }

  @Override
  public void onReceiveElementFinished(String qName) {
    super.onReceiveElementFinished(qName);
    if (qName.equalsIgnoreCase("PNR")){
      this.getData().setPnr(this.getValue());
    }else if (qName.equalsIgnoreCase("CONTACT")){
      this.getData().setContact(this.getValue());
    }else if (qName.equalsIgnoreCase("PHONE")){
      this.getData().setPhone(this.getValue());
    }else if (qName.equalsIgnoreCase("MOBILPHONE")){
      this.getData().setMobilephone(this.getValue());
    }else if (qName.equalsIgnoreCase("EMAIL")){
      this.getData().setEmail(this.getValue());
    }
  }

}
