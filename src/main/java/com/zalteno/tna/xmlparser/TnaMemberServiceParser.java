/*
 * Base parser for member-service responses that copies element text from closing tags into a
 * TnaMemberService and ignores element starts. Subclasses override getData with a narrower type,
 * so these shared fields land in each subclass's own result object.
 */
package com.zalteno.tna.xmlparser;

import com.zalteno.airlines.model.TnaMemberService;
import com.zalteno.utils.xmlparser.XMLParser;

import org.xml.sax.Attributes;

public class TnaMemberServiceParser extends XMLParser {

  TnaMemberService _data = null;
  @Override
  public String getParserName() {
    return "TnaMemberServiceParser";
  }
  public void setData(TnaMemberService aData) {
    this._data = aData;
  }

  /**
   * Creates the result lazily so handlers can write into it before setData is called. Subclasses
   * replace this method, which leaves _data here unused for them.
   */
  public TnaMemberService getData() {
    if (this._data == null) {
      this._data = new TnaMemberService();
    }
    return this._data;
  }


  @Override
  public void onReceiveElementStart(String qName, Attributes atts) {
  }

  @Override
  public void onReceiveElementFinished(String qName) {
    if (qName.equalsIgnoreCase("CMD")){
      this.getData().setMsg(this.getValue());
    }
    // Names are compared ignoring case, so "msg" and "MSG" both match.
    if (qName.equalsIgnoreCase("MSG")){
      this.getData().setMsg(this.getValue());
    }else if (qName.equalsIgnoreCase("RMK")){
      this.getData().setRmk(this.getValue());
    }else if (qName.equalsIgnoreCase("FQCARDNO")){
      this.getData().setFqcardno(this.getValue());
    }
  }

}
