/*
 * Receives the children of one SEGMENT element in a ticket response and copies each recognised
 * closing tag's text into the TnaMemberServiceTicketData that TnaMemberServiceTicketParser assigns
 * before pushing it. The tags include flight, city, time, status, coupon status, baggage
 * allowance, NVB and NVA. At the SEGMENT end tag it calls pop, which ends its handling of that
 * segment.
 */
package com.zalteno.tna.xmlparser;

import com.zalteno.airlines.model.TnaMemberServiceTicketData;
import com.zalteno.utils.xmlparser.XMLParser;

import org.xml.sax.Attributes;

public class TnaMemberServiceTicketDataReceiver  extends XMLParser{

  TnaMemberServiceTicketData _data = null;
  @Override
  public String getParserName() {
    return "TnaMemberServiceTicketDataReceiver";
  }
  public void setData(TnaMemberServiceTicketData aData) {
      this._data = aData;
    }

    /**
     * If this runs without a prior setData, the new object is created here and is not attached to
     * any ticket.
     */
    public TnaMemberServiceTicketData getData() {
      if (this._data == null) {
        this._data = new TnaMemberServiceTicketData();
      }
      return this._data;
    }

  @Override
  public void onReceiveElementStart(String qName, Attributes atts) {
  }

  @Override
  public void onReceiveElementFinished(String qName) {
    // SEGMENT is tested first so that its own closing tag pops instead of being stored, and names
    // that match no branch are ignored.
    if (qName.equalsIgnoreCase("SEGMENT")) {
      this.pop();
    } else if (qName.equalsIgnoreCase("FLIGHTNUMBER")) {
      this.getData().setFlightnumber(this.getValue());
    } else if (qName.equalsIgnoreCase("FLIGHTDATE")) {
      this.getData().setFlightdate(this.getValue());
    } else if (qName.equalsIgnoreCase("DEPARTURECITY")) {
      this.getData().setDeparturecity(this.getValue());
    } else if (qName.equalsIgnoreCase("DEPARTURETIME")) {
      this.getData().setDeparturetime(this.getValue());
    } else if (qName.equalsIgnoreCase("ARRIVALCITY")) {
      this.getData().setArrivalcity(this.getValue());
    } else if (qName.equalsIgnoreCase("STATUS")) {
      // The whole name is compared, so CPNSTATUS never matches STATUS, and each goes to its own
      // field.
      this.getData().setStatus(this.getValue());
    } else if (qName.equalsIgnoreCase("CPNSTATUS")) {
      this.getData().setCpnstatus(this.getValue());
    } else if (qName.equalsIgnoreCase("BAGALLOW")) {
      this.getData().setBagallow(this.getValue());
    } else if (qName.equalsIgnoreCase("NVB")) {
      this.getData().setNvb(this.getValue());
    } else if (qName.equalsIgnoreCase("NVA")) {
      this.getData().setNva(this.getValue());
    }

  }

}
