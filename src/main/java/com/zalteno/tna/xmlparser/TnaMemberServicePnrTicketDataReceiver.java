/*
 * Receives the children of one TICKET element in a PNR response. It stores passenger name, ticket
 * number and check digit into the TnaMemberServicePnrTicketData that TnaMemberServicePnrParser
 * sets before pushing it, and calls pop at the TICKET end tag.
 */
package com.zalteno.tna.xmlparser;

import com.zalteno.airlines.model.TnaMemberServicePnrTicketData;
import com.zalteno.utils.xmlparser.XMLParser;

import org.xml.sax.Attributes;

public class TnaMemberServicePnrTicketDataReceiver  extends XMLParser{

  TnaMemberServicePnrTicketData _data = null;
  @Override
  public String getParserName() {
    return "TnaMemberServicePnrTicketDataReceiver";
  }
  public void setData(TnaMemberServicePnrTicketData aData) {
      this._data = aData;
    }

    public TnaMemberServicePnrTicketData getData() {
      if (this._data == null) {
        this._data = new TnaMemberServicePnrTicketData();
      }
      return this._data;
    }

  @Override
  public void onReceiveElementStart(String qName, Attributes atts) {
  }

  @Override
  public void onReceiveElementFinished(String qName) {
    // TICKET is tested first so that its closing tag only pops this receiver and is never stored
    // as a field, and unmatched tags are ignored.
    if (qName.equalsIgnoreCase("TICKET")) {
      this.pop();
    } else if (qName.equalsIgnoreCase("PAXNAME")) {
      this.getData().setPaxname(this.getValue());
    } else if (qName.equalsIgnoreCase("TICKETNUMBER")) {
      this.getData().setTicketnumber(this.getValue());
    } else if (qName.equalsIgnoreCase("CHECKDIGITAL")) {
      this.getData().setCheckdigital(this.getValue());
    }
  }
}
