/*
 * Copies the children of one Timetable_Data element into a TimetableInfo, mapping each closing tag
 * to one string setter and ignoring unknown names. Names are compared with equalsIgnoreCase, so
 * TNA_FLIGHT_NO sets the flight number just as tna_Flight_No does. The closing Timetable_Data tag,
 * in any case, pops this receiver, matching the push in TimetableCountReceiver.
 */
package com.zalteno.tna.xmlparser;

import com.norretix.airlines.webservice.model.flightschedule.TimetableInfo;
import com.zalteno.utils.xmlparser.XMLParser;

import org.xml.sax.Attributes;

public class TimetableInfoReceiver extends XMLParser
{
	//---------------------------------------------------------------------------------------------
	protected TimetableInfo 		_data = null;
	
	//---------------------------------------------------------------------------------------------
	public void	onReceiverPushed(){}
	public void	onReceiverPoped(){}

	
	//---------------------------------------------------------------------------------------------
	public void setData( TimetableInfo aData )
	{
		_data = aData;
	}
	
	public TimetableInfo
	getData()
	{
		// The fallback info is not added to any TimetableCount, so only a target given through
		// setData is visible to the parent.
		if( _data == null )
		{
			_data = new TimetableInfo();
		}
		return _data;
	}
	
	
	//---------------------------------------------------------------------------------------------
	public String  getParserName() { return "TimetableInfoCountReceiver"; }
	
	
	//---------------------------------------------------------------------------------------------
	public void 
	onReceiveElementStart(String qName, Attributes atts)
	{
		
    }

    public void 
    onReceiveElementFinished(String qName)
    {
		if( qName.equalsIgnoreCase("Timetable_Data") )
		{
			pop();
		}
		else if( qName.equalsIgnoreCase("tna_Return_Date") )
		{
			// Every value, dates, times and fly time included, is stored as raw element text
			// without parsing, so malformed text passes through and no branch here throws a number
			// format error.
			getData().setReturnDate( getValue() );
		}
		else if( qName.equalsIgnoreCase("tna_Flight_No") )
		{
			getData().setFlightNo( getValue() );
		}
		else if( qName.equalsIgnoreCase("tna_Operated_By") )
		{
			getData().setOperatedBy( getValue() );
		}
		else if( qName.equalsIgnoreCase("tna_Dept_APCode") )
		{
			getData().setDepartureAPCode( getValue() );
		}
		else if( qName.equalsIgnoreCase("tna_Dept_Station") )
		{
			getData().setDepartureStationName( getValue() );
		}
		else if( qName.equalsIgnoreCase("tna_Dept_Terminal") )
		{
			getData().setDepartureTerminal( getValue() );
		}
		else if( qName.equalsIgnoreCase("tna_Dept_Date") )
		{
			getData().setDepartureDate( getValue() );
		}
		else if( qName.equalsIgnoreCase("tna_Dept_Time") )
		{
			getData().setDepartureTime( getValue() );
		}
		else if( qName.equalsIgnoreCase("tna_Arrv_APCode") )
		{
			getData().setArrivalAPCode( getValue() );
		}
		else if( qName.equalsIgnoreCase("tna_Arrv_Station") )
		{
			getData().setArrivalStationName( getValue() );
		}
		else if( qName.equalsIgnoreCase("tna_Arrv_Terminal") )
		{
			getData().setArrivalTerminal( getValue() );
		}
		else if( qName.equalsIgnoreCase("tna_Arrv_Date") )
		{
			getData().setArrivalDate( getValue() );
		}
		else if( qName.equalsIgnoreCase("tna_Arrv_Time") )
		{
			getData().setArrivalTime( getValue() );
		}
		else if( qName.equalsIgnoreCase("tna_Fly_Time") )
		{
			getData().setFlyTime( getValue() );
		}
		else if( qName.equalsIgnoreCase("tna_Aircraft") )
		{
			getData().setAircraft( getValue() );
		}
		else if( qName.equalsIgnoreCase("tna_Stop_Over") )
		{
			getData().setStopOver( getValue() );
		}
		else if( qName.equalsIgnoreCase("tna_Fly_Date") )
		{
			getData().setFlyDate( getValue() );
		}
		else if( qName.equalsIgnoreCase("Description") )
		{
			// Description is the only field here without the tna_ prefix, so a tna_Description
			// element would be ignored.
			getData().setDescription( getValue() );
		}
    }
}
