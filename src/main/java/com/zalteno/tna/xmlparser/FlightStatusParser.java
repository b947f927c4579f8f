/*
 * Top-level parser for a flight status reply. Each Flights_List start creates a FlightsCount
 * tagged with its Part attribute, appends it to the result Vector and pushes the shared
 * FlightsCountReceiver to fill it. The text of a Message element goes into _error_pack.
 */
package com.zalteno.tna.xmlparser;

import com.norretix.airlines.webservice.model.flightschedule.FlightsCount;
import com.norretix.lang.ErrorPack;
import com.zalteno.airlines.defs.DebugLogger;
import com.zalteno.utils.xmlparser.XMLParser;

import java.util.Vector;

import org.xml.sax.Attributes;

public class FlightStatusParser extends XMLParser
{
	//---------------------------------------------------------------------------------------------
	Vector<FlightsCount> _data = null;
	public ErrorPack 			_error_pack = new ErrorPack();
	
	
	/**
	 * One receiver serves every list, and setData retargets it before each push, so it only ever
	 * holds the latest FlightsCount.
	 */
	private FlightsCountReceiver _receiver = new FlightsCountReceiver();
	
	
	public String getParserName() { return "TimetableParser"; }
	
	
	//---------------------------------------------------------------------------------------------
	public void setData(Vector<FlightsCount> aData) {  _data = aData; }
	
	public Vector<FlightsCount>
	getData()
	{
		if( _data == null ) { _data = new Vector<FlightsCount>(); }
		return _data;
	}
	
	
	//---------------------------------------------------------------------------------------------
	/*!
	 * \brief 子供要素の処理。親が自分の時点でそれを行う
	 */
	public void 
	onReceiveElementStart(String qName, Attributes atts)
	{
		if( qName.equals("Flights_List") )
		{
			FlightsCount aFltCount = new FlightsCount();
			// Part must be present and numeric, e.g. "2" gives 2. A missing attribute yields null,
			// and both parseInt(null) and "A" throw NumberFormatException.
			aFltCount.setPart( Integer.parseInt(atts.getValue("Part")) );
			
			DebugLogger.println( atts.getValue("Part") );
			_receiver.setData( aFltCount );
			getData().add(aFltCount);
			push(_receiver);
		}
    }

    public void 
    onReceiveElementFinished(String qName)
    {
		if( qName.equals("Message") )
		{
			_error_pack.setErrorMessage( getValue() );
		}
    }

}
