/*
 * Fills a TnaMemberServiceMemberInfo from closing tags, matched without regard to case, after the
 * base TnaMemberServiceParser has handled its shared MSG, RMK and FQCARDNO tags. getData is
 * overridden with a narrower return type, so the base handler writes those shared fields into this
 * same member-info object and not into its own _data.
 */
package com.zalteno.tna.xmlparser;

import com.zalteno.airlines.model.TnaMemberServiceMemberInfo;

import org.xml.sax.Attributes;

public class TnaMemberServiceMemberInfoParser extends TnaMemberServiceParser {

  TnaMemberServiceMemberInfo _data = null;
  @Override
  public String getParserName() {
    return "TnaMemberServiceParser";
  }
  public void setData(TnaMemberServiceMemberInfo aData) {
    this._data = aData;
  }

  @Override
  public TnaMemberServiceMemberInfo getData() {
    if (this._data == null) {
      this._data = new TnaMemberServiceMemberInfo();
    }
    return this._data;
  }


  @Override
  public void onReceiveElementStart(String qName, Attributes atts) {
  }

  @Override
  public void onReceiveElementFinished(String qName) {
    // The base handler runs first. Each tag name can match at most one branch, here or in the
    // base, because all the names differ.
    super.onReceiveElementFinished(qName);
    if (qName.equalsIgnoreCase("FQJOINDT")){
      this.getData().setFqjoindt(this.getValue());
    }
    if (qName.equalsIgnoreCase("FQEFFMONTH")){
      this.getData().setFqeffmonth(this.getValue());
    }else if (qName.equalsIgnoreCase("FQCLASSNM")){
      this.getData().setFqclassnm(this.getValue());
    }else if (qName.equalsIgnoreCase("FQMEMBERNM")){
      this.getData().setFqmembernm(this.getValue());
    }else if (qName.equalsIgnoreCase("FQCLASSCD")){
      this.getData().setFqclasscd(this.getValue());
    }
  }

}
