/*
 * Groups a card identifier with an ordered list of booking records and serializes the whole group.
 * The export writes a marker, the card id and an integer count, then each record's own binary form
 * in list order. Import reads the same sequence, rebuilding the list from that count. The list is
 * held in a Vector that callers change by index.
 */
package com.zalteno.airlines.checkinobjs;

import com.norretix.mobjs.MappingObject;
import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

public class CAPnrListInfo implements MappingObject {
	private String _card_id = "";
	private Vector<CAPnrData> _all_pnr_data = new Vector<CAPnrData>();
	
	public CAPnrListInfo() {
		
	}
	
	/**
	 * Makes a deep copy: each record is rebuilt through the CAPnrData copy constructor, so later
	 * changes to the source's records do not show up in the copy.
	 */
	public CAPnrListInfo(CAPnrListInfo aPnrListInfo) {
		_card_id = aPnrListInfo.getCardId();
		for (int i =  0; i < aPnrListInfo.getAllPnrDataSize(); i++) {
			_all_pnr_data.add(new CAPnrData(aPnrListInfo.getPnrData(i)));
		}
	}
	
	public String getCardId() {
		return _card_id;
	}
	
	public void setCardId(String cardId) {
		_card_id = cardId;
	}
	
	/**
	 * The Enumeration runs over the live Vector, so changing the list while enumerating affects
	 * what it returns.
	 */
	public Enumeration<CAPnrData> getPnrDatas() {
		return _all_pnr_data.elements();
	}
	
	public int getAllPnrDataSize() {
		return _all_pnr_data.size();
	}
	
	public void addPnrData(CAPnrData aPnrData) {
		_all_pnr_data.add(aPnrData);
	}
	
	public CAPnrData getPnrData(int index) {
		return _all_pnr_data.get(index);
	}
	
	public void removePnrData(int index) {
		_all_pnr_data.remove(index);
	}
	
	public void removeAllPnrData() {
		_all_pnr_data.clear();
	}
	
	/**
	 * Only the card id is printed; the records in the list do not appear in this text.
	 */
	public String toString() {
		String str = "";
		str += "\t\t<PnrListInfo>\n";
		str += "\t\t\t<CardId>" + getCardId() + "</CardId>\n";
		str += "\t\t</PnrListInfo>\n";
		return str;
	}
	
	public void exportToBinary(OutputStream bout) throws java.io.IOException {
		BinaryUtil.writeUniString(bout, "[check_in_objs]");
		BinaryUtil.writeUniString(bout, _card_id);
		// The count goes before the entries so that import knows how many records to read. For
		// example, two records give: marker, card id, the integer 2, then two blocks of ten
		// strings each (a marker plus nine fields), which is 22 strings in all.
		BinaryUtil.writeInteger(bout, _all_pnr_data.size());
		for (int i = 0; i < _all_pnr_data.size(); i++) {
			CAPnrData pnrData = _all_pnr_data.get(i);
			pnrData.exportToBinary(bout);
		}
	}
	
	public void importFromBinary(Buffer aBuffer) throws java.io.IOException {
		aBuffer.readUniString();
		_card_id = aBuffer.readUniString();
		int data_size = aBuffer.readInteger();
		// The list is cleared first, so import replaces any earlier entries instead of adding to
		// them; a count of 0 leaves the list empty.
		_all_pnr_data.clear();
		for (int i = 0; i < data_size; i++) {
			CAPnrData data = new CAPnrData();
			data.importFromBinary(aBuffer);
			_all_pnr_data.add(data);
		}
	}
	
	public void importFromBinary(InputStream bin) throws java.io.IOException {
		BinaryUtil.readUniString(bin);
		_card_id = BinaryUtil.readUniString(bin);
		int data_size = BinaryUtil.readInteger(bin);
		_all_pnr_data.clear();
		for (int i = 0; i < data_size; i++) {
			CAPnrData data = new CAPnrData();
			data.importFromBinary(bin);
			_all_pnr_data.add(data);
		}
	}
}
