/*
 * Fills a TnaMemberServiceMile with the flight date, flight number and effective mile text taken
 * from closing tags. The base TnaMemberServiceParser first stores its shared fields into the same
 * object through the overridden getData.
 */
package com.zalteno.tna.xmlparser;

import com.zalteno.airlines.model.TnaMemberServiceMile;

import org.xml.sax.Attributes;

public class TnaMemberServiceMileParser extends TnaMemberServiceParser {

  TnaMemberServiceMile _data = null;
  @Override
  public String getParserName() {
    return "TnaMemberServiceMileParser";
  }
  public void setData(TnaMemberServiceMile aData) {
    this._data = aData;
  }

  @Override
  public TnaMemberServiceMile getData() {
    if (this._data == null) {
      this._data = new TnaMemberServiceMile();
    }
    return this._data;
  }


  @Override
  public void onReceiveElementStart(String qName, Attributes atts) {
  }

  @Override
  public void onReceiveElementFinished(String qName) {
    // Values are stored as the raw text from getValue with no parsing, so EFFMILE stays a string
    // here.
    super.onReceiveElementFinished(qName);
    if (qName.equalsIgnoreCase("FLIGHTDATE")){
      this.getData().setFlightdate(this.getValue());
    }else if (qName.equalsIgnoreCase("FLIGHTNUMBER")){
      this.getData().setFlightnumber(this.getValue());
    }else if (qName.equalsIgnoreCase("EFFMILE")){
      this.getData().setEffmile(this.getValue());
    }
  }

}
