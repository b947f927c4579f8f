/*
 * Builds a Vector of MyFlightFlightStatus from a reply holding flight elements. Each flight start
 * creates a status with a new FlightsCount and MyFlightNotification, appends it and pushes the
 * shared MyFlightFlightStatusReceiver. That receiver fills the status and pops on the closing
 * flight tag. Closing tags at this level are ignored.
 */
package com.zalteno.tna.xmlparser;

import com.norretix.airlines.webservice.model.flightschedule.FlightsCount;
import com.zalteno.airlines.model.MyFlightFlightStatus;
import com.zalteno.airlines.model.MyFlightNotification;
import com.zalteno.utils.xmlparser.XMLParser;

import java.util.Vector;

import org.xml.sax.Attributes;

public class MyFlightParser extends XMLParser
{
	//---------------------------------------------------------------------------------------------
	Vector<MyFlightFlightStatus> _data = null;
	private MyFlightFlightStatusReceiver _receiver = new MyFlightFlightStatusReceiver();
	
	public String getParserName() { return "MyFlightParser"; }
	
	
	//---------------------------------------------------------------------------------------------
	public void setData(Vector<MyFlightFlightStatus> aData) {  _data = aData; }
	
	public Vector<MyFlightFlightStatus>
	getData()
	{
		if( _data == null ) { _data = new Vector<MyFlightFlightStatus>(); }
		return _data;
	}
	
	
	//---------------------------------------------------------------------------------------------
	/*!
	 * \brief 子供要素の処理。親が自分の時点でそれを行う
	 */
	public void 
	onReceiveElementStart(String qName, Attributes atts)
	{
		if( qName.equals("flight") )
		{
			MyFlightFlightStatus aStatus = new MyFlightFlightStatus();
			// Both sub-objects must exist before the push, because the receiver writes straight
			// into their fields when child elements close.
			aStatus._flightsCount = new FlightsCount();
			aStatus._notification = new MyFlightNotification();
			
			_receiver.setData( aStatus );
			getData().add(aStatus);
			push(_receiver);
		}
    }

    public void 
    onReceiveElementFinished(String qName)
    {
    }

	
	
}
