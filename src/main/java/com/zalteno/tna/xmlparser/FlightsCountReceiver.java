/*
 * Fills one FlightsCount from the contents of a Flights_List element. Every Flight_Data start adds
 * a new Flight to it and pushes the shared FlightReceiver, which fills that Flight and pops on its
 * own closing tag. The closing Flights_List tag pops this receiver, matching the push in
 * FlightStatusParser.
 */
package com.zalteno.tna.xmlparser;

import com.norretix.airlines.webservice.model.flightschedule.Flight;
import com.norretix.airlines.webservice.model.flightschedule.FlightsCount;
import com.zalteno.utils.xmlparser.XMLParser;

import org.xml.sax.Attributes;

public class FlightsCountReceiver extends XMLParser
{
	//---------------------------------------------------------------------------------------------
	protected FlightsCount _data = null;
		
	//---------------------------------------------------------------------------------------------
	
	public void setData( FlightsCount aData ) { _data = aData; }
	
	public FlightsCount
	getData()
	{
		if( _data == null ) { _data = new FlightsCount(); }
		return _data;
	}
	
	
	//---------------------------------------------------------------------------------------------
	public String  getParserName() { return "FlightsCountReceiver"; }
	
	
	//---------------------------------------------------------------------------------------------
	/*!
	 * \brief 子供要素の処理。親が自分の時点でそれを行う
	 */
	private FlightReceiver _receiver = new FlightReceiver();
	public void 
	onReceiveElementStart(String qName, Attributes atts)
	{
		if( atts.getLength() > 0 )
		{
			atts.getValue("Value");
		}
		
		if( qName.equals("Flight_Data") )
		{
			Flight aFlight = new Flight();
			_receiver.setData( aFlight );
			// The Flight is added before its children are parsed, so list order follows document
			// order and the object is then filled in place.
			getData().addFlight( aFlight );
			push(_receiver);
		}
    }
	
    public void 
    onReceiveElementFinished(String qName)
    {
		if( qName.equals("Flights_List") )
		{
			// This pop must come only at Flights_List, because nested Flight_Data closings are
			// consumed by FlightReceiver's own pop.
			pop();
		}
    }
	
	//---------------------------------------------------------------------------------------------
	public void	onReceiverPushed(){}
	public void onReceiverPoped(){}
	

}
