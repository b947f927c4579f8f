/*
 * Holds one passenger's booking and flight details as a part number plus nineteen strings, and
 * moves them between a binary form, an indented XML-like text form and copies. Binary reading and
 * writing go through Buffer and BinaryUtil in one fixed field order: the part number as an
 * integer, then each string. The import methods must read in exactly the order exportToBinary
 * writes, or every later field is shifted. clone copies field by field through the setters, and
 * toString reads through the getters.
 */
package com.norretix.airlines.webservice.model.flightschedule;

import com.norretix.mobjs.MappingObject;
import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

public class MyFlightCount implements MappingObject {

	/**
	 * Set from the "Part" argument or setPart, written first in the binary form, and shown as the
	 * Part attribute in toString.
	 */
	private int _part = 0;
	
	/**
	 * Every string field starts empty rather than null, so a fresh object's toString prints empty
	 * elements instead of the text "null".
	 */
	private String _my_pnr = "";
	private String _my_name = "";
	private String _my_tkt_no = "";
	private String _my_flight_no = "";
	private String _my_operated = "";
	private String _my_rbd = "";
	private String _my_seat = "";
	private String _my_fltdt = "";
	private String _my_arrdt = "";
	private String _my_itinerary = "";
	private String _departure_terminal = "";
	private String _arrival_terminal = "";
	private String _my_tkt_condition = "";
	private String _my_cabin = "";
	private String _my_station_info = "";
	private String _my_if_tkt_first = "";
	private String _my_meat = "";
	private String _my_tkt_status = "";
	private String _my_mail = "";
	
	/**
	 * Resets every field to the same defaults the initializers already gave, so this object's
	 * state matches the Hashtable constructor's.
	 */
	public MyFlightCount() {
		_part = 0;

		_my_pnr = "";
		_my_name = "";
		_my_tkt_no = "";
		_my_flight_no = "";
		_my_operated = "";
		_my_rbd = "";
		_my_seat = "";
		_my_fltdt = "";
		_my_arrdt = "";
		_my_itinerary = "";
		_departure_terminal = "";
		_arrival_terminal = "";
		_my_tkt_condition = "";
		_my_cabin = "";
		_my_station_info = "";
		_my_if_tkt_first = "";
		_my_meat = "";
		_my_tkt_status = "";
		_my_mail = "";
	}
	
	/**
	 * Only the "Part" entry is read from args; other keys are ignored, and a null args map throws
	 * NullPointerException at args.get.
	 */
	public MyFlightCount(Hashtable args) {
		_my_pnr = "";
		_my_name = "";
		_my_tkt_no = "";
		_my_flight_no = "";
		_my_operated = "";
		_my_rbd = "";
		_my_seat = "";
		_my_fltdt = "";
		_my_arrdt = "";
		_my_itinerary = "";
		_departure_terminal = "";
		_arrival_terminal = "";
		_my_tkt_condition = "";
		_my_cabin = "";
		_my_station_info = "";
		_my_if_tkt_first = "";
		_my_meat = "";
		_my_tkt_status = "";
		_my_mail = "";
		
		String tmp = null;
		tmp = (String)args.get("Part");
		// If "Part" is absent, _part keeps its initializer value of 0.
		if(tmp != null) {
			try {
				// Any parse failure falls back to 0, so "12" gives 12 while "abc" or "" gives 0.
				_part = Integer.parseInt(tmp);
			} catch(Throwable t) {
				_part = 0;
			}
		}
	}
	
	/**
	 * No range check: negative and zero part numbers are stored as given.
	 */
	public void setPart(int aPart) {
		_part = aPart;
	}
	public int getPart() {
		return _part;
	}
	
	/**
	 * Setters store the value as passed, null included; a null field later appears as "null" in
	 * toString.
	 */
	public void setMyPnr(String aValue) {
		_my_pnr = aValue;
	}
	public String getMyPnr() {
		return _my_pnr;
	}
	
	public void setMyName(String aValue) {
		_my_name = aValue;
	}
	
	public String getMyName() {
		return _my_name;
	}
	
	public void setMyTktNo(String aValue) {
		_my_tkt_no = aValue;
	}
	
	public String getMyTktNo() {
		return _my_tkt_no;
	}
	
	public void setMyFlightNo(String aValue) {
		_my_flight_no = aValue;
	}
	
	public String getMyFlightNo() {
		return _my_flight_no;
	}
	
	public void setMyOperated(String aValue) {
		_my_operated = aValue;
	}
	
	public String getMyOperated() {
		return _my_operated;
	}
	
	public void setMyRbd(String aValue) {
		_my_rbd = aValue;
	}
	
	public String getMyRbd() {
		return _my_rbd;
	}
	
	public void setMySeat(String aValue) {
		_my_seat = aValue;
	}
	
	public String getMySeat() {
		return _my_seat;
	}
	
	public void setMyFltdt(String aValue) {
		_my_fltdt = aValue;
	}
	
	public String getMyFltdt() {
		return _my_fltdt;
	}
	
	public void setMyArrdt(String aValue) {
		_my_arrdt = aValue;
	}
	
	public String getMyArrdt() {
		return _my_arrdt;
	}
	
	public void setMyItinerary(String aValue) {
		_my_itinerary = aValue;
	}
	
	public String getMyItinerary() {
		return _my_itinerary;
	}
	
	public void setDepartureTerminal(String aValue) {
		_departure_terminal = aValue;
	}
	
	public String getDepartureTerminal() {
		return _departure_terminal;
	}
	
	public void setArrivalTerminal(String aValue) {
		_arrival_terminal = aValue;
	}
	
	public String getArrivalTerminal() {
		return _arrival_terminal;
	}
	
	public void setMyTktCondition(String aValue) {
		_my_tkt_condition = aValue;
	}
	
	public String getMyTktCondition() {
		return _my_tkt_condition;
	}
	
	public void setMyCabin(String aValue) {
		_my_cabin = aValue;
	}
	
	public String getMyCabin() {
		return _my_cabin;
	}
	
	public void setMyStationInfo(String aValue) {
		_my_station_info = aValue;
	}
	
	public String getMyStationInfo() {
		return _my_station_info;
	}
	
	public void setMyIfTktFirst(String aValue) {
		_my_if_tkt_first = aValue;
	}
	
	public String getMyIfTktFirst() {
		return _my_if_tkt_first;
	}
	
	public void setMyMeat(String aValue) {
		_my_meat = aValue;
	}
	
	public String getMyMeat() {
		return _my_meat;
	}
	
	public void setMyTktStatus(String aValue) {
		_my_tkt_status = aValue;
	}
	
	public String getMyTktStatus() {
		return _my_tkt_status;
	}
	
	public void setMyMail(String aValue) {
		_my_mail = aValue;
	}
	
	public String getMyMail() {
		return _my_mail;
	}
	
	/**
	 * Builds the text by repeated concatenation, one tab-indented element per field in the same
	 * order as the binary layout. Values are inserted as they are.
	 */
	public String toString() {
		String str = "";

		// The part number is an attribute of the opening tag, not a child element.
		str += "\t<MyFlightCount Part=\"" + getPart() + "\">\n";
		str += "\t\t\t<MyPnr>" + getMyPnr() + "</MyPnr>\n";
		str += "\t\t\t<MyName>" + getMyName() + "</MyName>\n";
		str += "\t\t\t<MyTktNo>" + getMyTktNo() + "</MyTktNo>\n";
		str += "\t\t\t<MyFlightNo>" + getMyFlightNo() + "</MyFlightNo>\n";
		str += "\t\t\t<MyOperated>" + getMyOperated() + "</MyOperated>\n";
		str += "\t\t\t<MyRbd>" + getMyRbd() + "</MyRbd>\n";
		str += "\t\t\t<MySeat>" + getMySeat() + "</MySeat>\n";
		str += "\t\t\t<MyFltdt>" + getMyFltdt() + "</MyFltdt>\n";
		str += "\t\t\t<MyArrdt>" + getMyArrdt() + "</MyArrdt>\n";
		str += "\t\t\t<MyItinerary>" + getMyItinerary() + "</MyItinerary>\n";
		str += "\t\t\t<DepartureTerminal>" + getDepartureTerminal() + "</DepartureTerminal>\n";
		str += "\t\t\t<ArrivalTermina>" + getArrivalTerminal() + "</ArrivalTermina>\n";
		str += "\t\t\t<MyTktCondition>" + getMyTktCondition() + "</MyTktCondition>\n";
		str += "\t\t\t<MyCabin>" + getMyCabin() + "</MyCabin>\n";
		str += "\t\t\t<MyStationInfo>" + getMyStationInfo() + "</MyStationInfo>\n";
		str += "\t\t\t<MyIfTktFirst>" + getMyIfTktFirst() + "</MyIfTktFirst>\n";
		str += "\t\t\t<MyMeat>" + getMyMeat() + "</MyMeat>\n";
		str += "\t\t\t<MyTktStatu>" + getMyTktStatus() + "</MyTktStatu>\n";
		str += "\t\t\t<MyMail>" + getMyMail() + "</MyMail>\n";

		str += "\t</MyFlightCount>\n";
		
		
		return str;
	}
	
	/**
	 * Strings are immutable, so sharing them between the original and the copy through the setters
	 * is enough for an independent copy.
	 */
	public Object clone() {
		Hashtable args = new Hashtable();
		// An empty map leaves _part at 0 here, and the next line sets the real value.
		MyFlightCount data = new MyFlightCount(args);
		data.setPart(this.getPart());

		data.setMyPnr(this.getMyPnr());
		data.setMyName(this.getMyName());
		data.setMyTktNo(this.getMyTktNo());
		data.setMyFlightNo(this.getMyFlightNo());
		data.setMyOperated(this.getMyOperated());
		data.setMyRbd(this.getMyRbd());
		data.setMySeat(this.getMySeat());
		data.setMyFltdt(this.getMyFltdt());
		data.setMyArrdt(this.getMyArrdt());
		data.setMyItinerary(this.getMyItinerary());
		data.setDepartureTerminal(this.getDepartureTerminal());
		data.setArrivalTerminal(this.getArrivalTerminal());
		data.setMyTktCondition(this.getMyTktCondition());
		data.setMyCabin(this.getMyCabin());
		data.setMyStationInfo(this.getMyStationInfo());
		data.setMyIfTktFirst(this.getMyIfTktFirst());
		data.setMyMeat(this.getMyMeat());
		data.setMyTktStatus(this.getMyTktStatus());
		data.setMyMail(this.getMyMail());

		return data;
	}
	
	/**
	 * Overwrites every field from the buffer: one integer, then nineteen strings in the export
	 * order. If a read throws partway, the fields read before it are already replaced.
	 */
	public void importFromBinary(Buffer aBuffer) throws IOException {
		_part = aBuffer.readInteger();
		_my_pnr = aBuffer.readUniString();
		_my_name = aBuffer.readUniString();
		_my_tkt_no = aBuffer.readUniString();
		_my_flight_no = aBuffer.readUniString();
		_my_operated = aBuffer.readUniString();
		_my_rbd = aBuffer.readUniString();
		_my_seat = aBuffer.readUniString();
		_my_fltdt = aBuffer.readUniString();
		_my_arrdt = aBuffer.readUniString();
		_my_itinerary = aBuffer.readUniString();
		_departure_terminal = aBuffer.readUniString();
		_arrival_terminal = aBuffer.readUniString();
		_my_tkt_condition = aBuffer.readUniString();
		_my_cabin = aBuffer.readUniString();
		_my_station_info = aBuffer.readUniString();
		_my_if_tkt_first = aBuffer.readUniString();
		_my_meat = aBuffer.readUniString();
		_my_tkt_status = aBuffer.readUniString();
		_my_mail = aBuffer.readUniString();
	}
	
	/**
	 * Same layout and order as the Buffer overload, read straight from the stream through
	 * BinaryUtil.
	 */
	public void importFromBinary(InputStream aInputStream) throws IOException {
		_part = BinaryUtil.readInteger(aInputStream);
		_my_pnr = BinaryUtil.readUniString(aInputStream);
		_my_name = BinaryUtil.readUniString(aInputStream);
		_my_tkt_no = BinaryUtil.readUniString(aInputStream);
		_my_flight_no = BinaryUtil.readUniString(aInputStream);
		_my_operated = BinaryUtil.readUniString(aInputStream);
		_my_rbd = BinaryUtil.readUniString(aInputStream);
		_my_seat = BinaryUtil.readUniString(aInputStream);
		_my_fltdt = BinaryUtil.readUniString(aInputStream);
		_my_arrdt = BinaryUtil.readUniString(aInputStream);
		_my_itinerary = BinaryUtil.readUniString(aInputStream);
		_departure_terminal = BinaryUtil.readUniString(aInputStream);
		_arrival_terminal = BinaryUtil.readUniString(aInputStream);
		_my_tkt_condition = BinaryUtil.readUniString(aInputStream);
		_my_cabin = BinaryUtil.readUniString(aInputStream);
		_my_station_info = BinaryUtil.readUniString(aInputStream);
		_my_if_tkt_first = BinaryUtil.readUniString(aInputStream);
		_my_meat = BinaryUtil.readUniString(aInputStream);
		_my_tkt_status = BinaryUtil.readUniString(aInputStream);
		_my_mail = BinaryUtil.readUniString(aInputStream);
	}
	
	/**
	 * Writes the part number, then the nineteen strings. Changing this order or adding a field
	 * needs the same change in both importFromBinary overloads.
	 */
	public void exportToBinary(OutputStream aOutputStream) throws IOException {
        BinaryUtil.writeInteger(aOutputStream, _part);
        BinaryUtil.writeUniString(aOutputStream, _my_pnr);
        BinaryUtil.writeUniString(aOutputStream, _my_name);
        BinaryUtil.writeUniString(aOutputStream, _my_tkt_no);
        BinaryUtil.writeUniString(aOutputStream, _my_flight_no);
        BinaryUtil.writeUniString(aOutputStream, _my_operated);
        BinaryUtil.writeUniString(aOutputStream, _my_rbd);
        BinaryUtil.writeUniString(aOutputStream, _my_seat);
        BinaryUtil.writeUniString(aOutputStream, _my_fltdt);
        BinaryUtil.writeUniString(aOutputStream, _my_arrdt);
        BinaryUtil.writeUniString(aOutputStream, _my_itinerary);
        BinaryUtil.writeUniString(aOutputStream, _departure_terminal);
        BinaryUtil.writeUniString(aOutputStream, _arrival_terminal);
        BinaryUtil.writeUniString(aOutputStream, _my_tkt_condition);
        BinaryUtil.writeUniString(aOutputStream, _my_cabin);
        BinaryUtil.writeUniString(aOutputStream, _my_station_info);
        BinaryUtil.writeUniString(aOutputStream, _my_if_tkt_first);
        BinaryUtil.writeUniString(aOutputStream, _my_meat);
        BinaryUtil.writeUniString(aOutputStream, _my_tkt_status);
        BinaryUtil.writeUniString(aOutputStream, _my_mail);
	}
}
