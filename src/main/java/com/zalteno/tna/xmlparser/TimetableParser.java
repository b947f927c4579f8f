/*
 * Collects one TimetableCount for each Timetable_List element into a Vector, which is either
 * supplied by the caller or created lazily. Each entry gets its Part attribute here, and the
 * shared TimetableCountReceiver is pushed onto the parser stack for the element's contents. The
 * text of a closing Message element is stored in _error_pack. main parses getTimetableInfo.xml
 * from the working directory and logs how many entries were collected.
 */
package com.zalteno.tna.xmlparser;

import com.norretix.airlines.webservice.model.flightschedule.TimetableCount;
import com.norretix.lang.ErrorPack;
import com.zalteno.airlines.defs.DebugLogger;
import com.zalteno.utils.xmlparser.XMLParser;

import java.io.File;
import java.io.FileInputStream;
import java.util.Vector;

import org.xml.sax.Attributes;

public class TimetableParser extends XMLParser {

  Vector<TimetableCount> _data = null;
  public ErrorPack _error_pack = new ErrorPack();
  /**
   * A single receiver is reused for every Timetable_List, and setData points it at the new entry
   * before each push.
   */
  private TimetableCountReceiver _receiver = new TimetableCountReceiver();
  public static void main(String[] args){
    Vector<TimetableCount> vector = new Vector<TimetableCount>();
    TimetableParser parser = new TimetableParser();
    parser.setData(vector);
    try{
      parser.parseInputStream(new FileInputStream(new File("getTimetableInfo.xml")));
    }catch(Throwable aThrowable){
      aThrowable.printStackTrace();
    }
    DebugLogger.println("size: "+vector.size());
  }
  @Override
  public String getParserName() {
    return "TimetableParser";
  }

  /**
   * Passing null makes the next getData call create a fresh empty Vector.
   */
  public void setData(Vector<TimetableCount> aData) {
    this._data = aData;
  }
  public Vector<TimetableCount> getData() {
    if (this._data == null) {
      this._data = new Vector<TimetableCount>();
    }
    return this._data;
  }


  @Override
  public void onReceiveElementStart(String qName, Attributes atts) {
    if (qName.equals("Timetable_List")) {
      TimetableCount data = new TimetableCount();
      // Integer.parseInt throws NumberFormatException when Part is absent or not a decimal
      // integer, so "2" gives 2 but "" fails before the add below, and that element gets no entry.
      data.setPart(Integer.parseInt(atts.getValue("Part")));
      DebugLogger.println(atts.getValue("Part"));
      _receiver.setData(data);
      // The entry is added before its children are parsed, so it stays in the vector even if no
      // further fields arrive.
      getData().add(data);
      this.push(_receiver);
    }
  }

  @Override
  public void onReceiveElementFinished(String qName) {
    if (qName.equals("Message")) {
      this._error_pack.setErrorMessage(this.getValue());
    }
  }

}
