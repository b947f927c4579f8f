/*
 * Holds one seat as three text fields (number, status, attributes) and converts it to and from
 * binary and text. The binary form is a marker string followed by the three fields in that order.
 * Both import overloads skip the marker and then read the fields in the same order. A seat row
 * stores a list of these seats.
 */
package com.zalteno.airlines.checkinobjs;

import com.norretix.mobjs.MappingObject;
import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.io.InputStream;
import java.io.OutputStream;

public class CASeatData implements MappingObject {
	private String _seat_number = "";
	private String _seat_status = "";
	private String _seat_attributes = "";
	
	public CASeatData() {
		
	}
	
	/**
	 * Copies the three fields; Strings are immutable, so the new seat does not depend on aSeatData
	 * afterwards.
	 */
	public CASeatData(CASeatData aSeatData) {
		_seat_number = aSeatData.getSeatNumber();
		_seat_status = aSeatData.getSeatStatus();
		_seat_attributes = aSeatData.getSeatAttributes();
	}
	
	public String getSeatNumber() {
		return _seat_number;
	}
	
	public void setSeatNumber(String seatNumber) {
		_seat_number = seatNumber;
	}
	
	public String getSeatStatus() {
		return _seat_status;
	}
	
	public void setSeatStatus(String seatStatus) {
		_seat_status = seatStatus;
	}
	
	public String getSeatAttributes() {
		return _seat_attributes;
	}
	
	public void setSeatAttributes(String seatAttributes) {
		_seat_attributes = seatAttributes;
	}
	
	public String toString() {
		String str = "";
		str += "\t\t<SeatData>\n";
		str += "\t\t\t<SeatNumber>" + getSeatNumber() + "</SeatNumber>\n";
		str += "\t\t\t<SeatStatus>" + getSeatStatus() + "</SeatStatus>\n";
		str += "\t\t\t<SeatAttributes>" + getSeatAttributes() + "</SeatAttributes>\n";
		str += "\t\t</SeatData>\n";
		return str;
	}
	
	/**
	 * Writes the marker and then the number, status and attributes; both import methods rely on
	 * this order.
	 */
	public void exportToBinary(OutputStream bout) throws java.io.IOException {
		BinaryUtil.writeUniString(bout, "[check_in_objs]");
		BinaryUtil.writeUniString(bout, _seat_number);
		BinaryUtil.writeUniString(bout, _seat_status);
		BinaryUtil.writeUniString(bout, _seat_attributes);
	}
	
	/**
	 * Discards the leading string without checking its value, then fills the three fields in the
	 * order the export writes them.
	 */
	public void importFromBinary(Buffer aBuffer) throws java.io.IOException {
		aBuffer.readUniString();
		_seat_number = aBuffer.readUniString();
		_seat_status = aBuffer.readUniString();
		_seat_attributes = aBuffer.readUniString();
	}
	
	public void importFromBinary(InputStream bin) throws java.io.IOException {
		BinaryUtil.readUniString(bin);
		_seat_number = BinaryUtil.readUniString(bin);
		_seat_status = BinaryUtil.readUniString(bin);
		_seat_attributes = BinaryUtil.readUniString(bin);
	}
}
