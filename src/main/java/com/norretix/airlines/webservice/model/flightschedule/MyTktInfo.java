/*
 * Carries five ticket and payment strings, with the same pattern of binary import and export, text
 * dump and clone as the other mapping objects. Binary reading and writing use one order: ticket
 * limit, credit number, third payment, extra purchase, validity. toString and clone both read the
 * credit number through a getter that only this class can call.
 */
package com.norretix.airlines.webservice.model.flightschedule;

import com.norretix.mobjs.MappingObject;
import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

public class MyTktInfo implements MappingObject {

	/**
	 * The fields are public, so code outside this class can read or change them without the
	 * setters, including the credit number, whose getter is private.
	 */
	public String _tktLimit;
	public String _creditNumber;
	public String _thirdPayment;
	public String _extraPurchase;
	public String _tktValidate;

	public MyTktInfo() {
		_tktLimit = "";
		_creditNumber = "";
		_thirdPayment = "";
		_extraPurchase = "";
		_tktValidate = "";
	}
	
	/**
	 * Ignores args and leaves all five fields null, unlike the no-argument constructor. clone
	 * fills them straight afterwards through the setters.
	 */
	public MyTktInfo(Hashtable args) {}
	
	public void setTktLimit(String aValue) {
		_tktLimit = aValue;
	}
	
	public String getTktLimit() {
		return _tktLimit;
	}
	
	public void setCreditNumber(String aValue) {
		_creditNumber = aValue;
	}
	
	/**
	 * Private, so only toString and clone in this class call it.
	 */
	private String getCreditNumber() {
		return _creditNumber;
	}

	public void setThirdPayment(String aValue) {
		_thirdPayment = aValue;
	}
	
	public String getThirdPayment()	{
		return _thirdPayment;
	}
	
	public void setExtraPurchase(String aValue) {
		_extraPurchase = aValue;
	}
	
	public String getExtraPurchase()	{
		return _extraPurchase;
	}
	
	public void setTktValidate(String aValue) {
		_tktValidate = aValue;
	}
	
	public String getTktValidate()	{
		return _tktValidate;
	}
	
	/**
	 * Indented by two tabs, one level deeper than MyFlightCount's outer element, with one child
	 * element per field.
	 */
	public String toString() {
		String str = "";

		str += "\t\t<MyTktInfo>\n";
		str += "\t\t\t<TktLimit>" + getTktLimit() + "</TktLimit>\n";
		str += "\t\t\t<CreditNumber>" + getCreditNumber() + "</CreditNumber>\n";
		str += "\t\t\t<ThirdPayment>" + getThirdPayment() + "</ThirdPayment>\n";
		str += "\t\t\t<ExtraPurchase>" + getExtraPurchase() + "</ExtraPurchase>\n";
		str += "\t\t\t<TktValidat>" + getTktValidate() + "</TktValidat>\n";

		str += "\t\t</MyTktInfo>\n";

		return str;
	}

	/**
	 * Copies all five fields into an object built by the Hashtable constructor, so none of them
	 * stays null unless the source field was null.
	 */
	public Object clone() {
		Hashtable args = new Hashtable();
		MyTktInfo data = new MyTktInfo(args);
	
		data.setTktLimit(this.getTktLimit());
		data.setCreditNumber(this.getCreditNumber());
		data.setThirdPayment(this.getThirdPayment());
		data.setExtraPurchase(this.getExtraPurchase());
		data.setTktValidate(this.getTktValidate());
		
		return data;
	}
	
	/**
	 * Reads the five strings in export order and replaces any current values.
	 */
	public void importFromBinary(Buffer aBuffer) throws IOException {
		_tktLimit = aBuffer.readUniString();
		_creditNumber = aBuffer.readUniString();
		_thirdPayment = aBuffer.readUniString();
		_extraPurchase = aBuffer.readUniString();
		_tktValidate = aBuffer.readUniString();
	}
	
	public void importFromBinary(InputStream aInputStream) throws IOException {
		_tktLimit = BinaryUtil.readUniString(aInputStream);
		_creditNumber = BinaryUtil.readUniString(aInputStream);
		_thirdPayment = BinaryUtil.readUniString(aInputStream);
		_extraPurchase = BinaryUtil.readUniString(aInputStream);
		_tktValidate = BinaryUtil.readUniString(aInputStream);
	}
	
	/**
	 * The order here must match both importFromBinary overloads, or fields swap on reading.
	 */
	public void exportToBinary(OutputStream aOutputStream) throws IOException {
        BinaryUtil.writeUniString(aOutputStream, _tktLimit);
        BinaryUtil.writeUniString(aOutputStream, _creditNumber);
        BinaryUtil.writeUniString(aOutputStream, _thirdPayment);
        BinaryUtil.writeUniString(aOutputStream, _extraPurchase);
        BinaryUtil.writeUniString(aOutputStream, _tktValidate);
	}
}
