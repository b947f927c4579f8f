/*
 * Holds one ordered row of seats and serializes it as a marker string, an integer seat count and
 * then each seat's own binary form. Import reads the marker without checking it, then the count,
 * and rebuilds the list. The seat map that contains rows relies on this layout to read them back.
 */
package com.zalteno.airlines.checkinobjs;

import com.norretix.mobjs.MappingObject;
import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

public class CASeatRow implements MappingObject {
	private Vector<CASeatData> _all_seat_data = new Vector<CASeatData>();
	
	public CASeatRow() {
		
	}
	
	/**
	 * Makes a deep copy: each seat is rebuilt through the CASeatData copy constructor, so the new
	 * row shares no seat objects with aSeatRow.
	 */
	public CASeatRow(CASeatRow aSeatRow) {
		for (int i = 0; i < aSeatRow.getAllSeatDataSize(); i++) {
			_all_seat_data.add(new CASeatData(aSeatRow.getSeatData(i)));
		}
	}
	
	public Enumeration<CASeatData> getSeatDatas() {
		return _all_seat_data.elements();
	}
	
	public int getAllSeatDataSize() {
		return _all_seat_data.size();
	}
	
	public void addSeatData(CASeatData aSeatData) {
		_all_seat_data.add(aSeatData);
	}
	
	public CASeatData getSeatData(int index) {
		return _all_seat_data.get(index);
	}
	
	public void removeSeatData(int index) {
		_all_seat_data.remove(index);
	}
	
	public void removeAllSeatData() {
		_all_seat_data.clear();
	}
	
	public void exportToBinary(OutputStream bout) throws java.io.IOException {
		BinaryUtil.writeUniString(bout, "[check_in_objs]");
		// The count is written before the seats so that import knows how many seat blocks to read;
		// each block is four strings (a marker plus three fields).
		BinaryUtil.writeInteger(bout, _all_seat_data.size());
		for (int i = 0; i < _all_seat_data.size(); i++) {
			CASeatData seatData = _all_seat_data.get(i);
			seatData.exportToBinary(bout);
		}
	}
	
	public void importFromBinary(Buffer aBuffer) throws java.io.IOException {
		aBuffer.readUniString();
		int data_size = aBuffer.readInteger();
		// The list is cleared first, so import replaces the existing seats; a count of 0 leaves
		// the row empty.
		_all_seat_data.clear();
		for (int i = 0; i < data_size; i++) {
			CASeatData data = new CASeatData();
			data.importFromBinary(aBuffer);
			_all_seat_data.add(data);
		}
	}
	
	public void importFromBinary(InputStream bin) throws java.io.IOException {
		BinaryUtil.readUniString(bin);
		int data_size = BinaryUtil.readInteger(bin);
		_all_seat_data.clear();
		for (int i = 0; i < data_size; i++) {
			CASeatData data = new CASeatData();
			data.importFromBinary(bin);
			_all_seat_data.add(data);
		}
	}
}
