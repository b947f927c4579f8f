/*
 * Groups a part number with an ordered list of TimetableInfo entries. It supports binary import
 * and export, a text dump and a deep clone. Entries whose getRefID() is 0 are counted by
 * getTimetableInfosSize, and entries with a nonzero value are returned by getRef. Together the two
 * split the list. The binary form writes the part number, then the full entry count, then each
 * entry in list order.
 */
package com.norretix.airlines.webservice.model.flightschedule;

import com.norretix.mobjs.MappingObject;
import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Vector;

public class TimetableCount implements MappingObject {

	private int _part = 0;
	/**
	 * Created empty by the constructor and never replaced, so the methods below can use it without
	 * a null check.
	 */
	private Vector _timetableInfos = null;
	
	public TimetableCount() {
		_part = 0;
		_timetableInfos = new Vector();
	}
	
	public void setPart(int aPart) {
		_part = aPart;
	}

	public int getPart() {
		return _part;
	}

	/**
	 * Null is ignored. Vector.add always returns true, so the loop adds the entry once.
	 */
	public void addTimetableInfo(TimetableInfo aTimetableInfo) {
		if(aTimetableInfo != null) {
			while(_timetableInfos.add(aTimetableInfo) != true) {}
		}
	}
	
	/**
	 * An index outside 0 to size-1 returns null instead of throwing.
	 */
	public TimetableInfo getTimetableInfo(int aIndex) {
		return (aIndex >= 0 && aIndex < _timetableInfos.size())?(TimetableInfo)_timetableInfos.get(aIndex):null;
	}
	
	/**
	 * Returns an iterator over the internal list itself, so adding entries while iterating makes
	 * the iterator throw ConcurrentModificationException.
	 */
	public Iterator getTimetableInfos() {
		return _timetableInfos.iterator();
	}
	
	/**
	 * Counts only entries with getRefID() equal to 0. For refIDs 0, 5 and 0 this returns 2, not
	 * the list size of 3.
	 */
	public int getTimetableInfosSize() {
		int count = 0;
		int size = _timetableInfos.size();
		for(int i = 0; i < size;i++) {
			TimetableInfo data = (TimetableInfo)_timetableInfos.get(i);
			if(data.getRefID() == 0)
				count++;
		}
		return count;
	}
	
	public String toString() {
		String str = "";

		str += "\t\t<TimetableCount Part=\"" + getPart() + "\">\n";
		
		Iterator iter = this.getTimetableInfos();
		while(iter.hasNext()) {
			TimetableInfo timetable = (TimetableInfo)iter.next();
			str += timetable.toString();
		} 

		str += "\t\t</TimetableCount>\n";
		
		return str;
	}

	public Object clone() {
		TimetableCount data = new TimetableCount();
		data.setPart(_part);
		
		Iterator iter = this.getTimetableInfos();
		while(iter.hasNext()) {
			TimetableInfo timetable = (TimetableInfo)iter.next();
			data.addTimetableInfo((TimetableInfo)timetable.clone());
		}
		
		return data;
	}
	
	/**
	 * Appends to the current list instead of clearing it, so importing twice into one object keeps
	 * both sets of entries. The part number is overwritten.
	 */
	public void importFromBinary(Buffer aBuffer) throws IOException {

        _part = aBuffer.readInteger();
		
		int size = aBuffer.readInteger();
        for(int i = 0;i < size;i++) {
            TimetableInfo timetableInfo = new TimetableInfo();
            timetableInfo.importFromBinary(aBuffer);
            _timetableInfos.add(timetableInfo);
        }
	}
	
	public void importFromBinary(InputStream aInputStream) throws IOException {
        _part = BinaryUtil.readInteger(aInputStream);

		int size = BinaryUtil.readInteger(aInputStream);
        for(int i = 0;i < size;i++) {
            TimetableInfo timetableInfo = new TimetableInfo();
            timetableInfo.importFromBinary(aInputStream);
            _timetableInfos.add(timetableInfo);
        }
	}
	
	/**
	 * Writes the full list size, including entries with a nonzero refID, so the count can differ
	 * from getTimetableInfosSize.
	 */
	public void exportToBinary(OutputStream aOutputStream) throws IOException {
		int size = _timetableInfos.size();

        BinaryUtil.writeInteger(aOutputStream, _part);
        
        BinaryUtil.writeInteger(aOutputStream, size);
		for(int i = 0;i < size;i++) {
			((TimetableInfo)_timetableInfos.get(i)).exportToBinary(aOutputStream);
		}
	}

	/**
	 * Returns a new Vector holding the same entry objects whose refID is not 0. For refIDs 0, 5
	 * and 0 it holds the single entry with 5.
	 */
	public Vector<TimetableInfo> getRef() {
		Vector<TimetableInfo> datas = new Vector<TimetableInfo>();
		int size = _timetableInfos.size();
		for(int i = 0; i < size;i++) {
			TimetableInfo data = (TimetableInfo)_timetableInfos.get(i);
			if(data.getRefID() != 0)
				datas.add(data);
		}
		return datas;
	}
}
