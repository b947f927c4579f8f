/*
 * Pairs an integer id with timetable info under one binary layout: the id as an integer, then the
 * timetable info's own encoding. Both import overloads read in that order, so export and import
 * must change together.
 */
package com.zalteno.airlines.model;

import com.norretix.airlines.webservice.model.flightschedule.TimetableInfo;
import com.norretix.mobjs.MappingObject;
import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MyFlightTimetable implements MappingObject {
	public int _id=0;
	public TimetableInfo _timetableInfo=null;
	public MyFlightTimetable()
	{
		_id=0;
		// The info object exists from construction so import can fill it in place.
		_timetableInfo=new TimetableInfo();
	}
	
	public void exportToBinary(OutputStream aOutputStream) throws IOException 
	{
		BinaryUtil.writeInteger(aOutputStream, _id);
		this._timetableInfo.exportToBinary(aOutputStream);
	}
	public void importFromBinary(Buffer aBuffer) throws IOException 
	{
		_id=aBuffer.readInteger();
		this._timetableInfo.importFromBinary(aBuffer);
	}
	public void importFromBinary(InputStream aInputStream) throws IOException 
	{
		_id=BinaryUtil.readInteger(aInputStream);
		this._timetableInfo.importFromBinary(aInputStream);
	}	
}
