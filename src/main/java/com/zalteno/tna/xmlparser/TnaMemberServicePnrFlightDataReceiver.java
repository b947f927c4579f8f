/*
 * Receives the children of one SEGMENT element in a PNR response and copies the text of each
 * recognised closing tag into the TnaMemberServicePnrFlightData chosen by
 * TnaMemberServicePnrParser. At the SEGMENT start tag the owner creates a new data object, calls
 * setData and pushes this receiver. This receiver calls pop at the matching SEGMENT end tag, so
 * setData must precede every push.
 */
package com.zalteno.tna.xmlparser;

import com.zalteno.airlines.model.TnaMemberServicePnrFlightData;
import com.zalteno.utils.xmlparser.XMLParser;

import org.xml.sax.Attributes;

public class TnaMemberServicePnrFlightDataReceiver  extends XMLParser{

  TnaMemberServicePnrFlightData _data = null;
  @Override
  public String getParserName() {
    return "TnaMemberServicePnrFlightDataReceiver";
  }
  /**
   * Replaces the target object, and objects used earlier keep the values already written to them.
   */
  public void setData(TnaMemberServicePnrFlightData aData) {
      this._data = aData;
    }

    public TnaMemberServicePnrFlightData getData() {
      if (this._data == null) {
        this._data = new TnaMemberServicePnrFlightData();
      }
      return this._data;
    }

  @Override
  public void onReceiveElementStart(String qName, Attributes atts) {
  }

  @Override
  public void onReceiveElementFinished(String qName) {
    // SEGMENT is tested first so that its closing tag ends this receiver's handling instead of
    // being stored as a field.
    if (qName.equalsIgnoreCase("SEGMENT")) {
      this.pop();
    } else if (qName.equalsIgnoreCase("FLIGHTNUMBER")) {
      this.getData().setFlightnumber(this.getValue());
    } else if (qName.equalsIgnoreCase("STATUS")) {
      this.getData().setStatus(this.getValue());
    } else if (qName.equalsIgnoreCase("DEPFLIGHTDATE")) {
      this.getData().setDepflightdate(this.getValue());
    } else if (qName.equalsIgnoreCase("DEPARTURECITY")) {
      this.getData().setDeparturecity(this.getValue());
    } else if (qName.equalsIgnoreCase("DEPARTURETIME")) {
      this.getData().setDeparturetime(this.getValue());
    } else if (qName.equalsIgnoreCase("ARVFLIGHTDATE")) {
      this.getData().setArvflightdate(this.getValue());
    } else if (qName.equalsIgnoreCase("ARRIVALCITY")) {
      this.getData().setArrivalcity(this.getValue());
    } else if (qName.equalsIgnoreCase("ARRIVALTIME")) {
      this.getData().setArrivaltime(this.getValue());
    }
  }
}
