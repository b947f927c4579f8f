/*
 * Fills one MyFlightFlightStatus from the children of a flight element, routing them three ways.
 * id sets the record id, notify_* elements become named rows of the notification, and flight
 * fields go to the first Flight of the status's FlightsCount. MyFlightParser supplies the target
 * with both sub-objects already created and pushes this receiver, and the closing flight tag pops
 * it. Names are matched exactly and case-sensitively, and unknown names are ignored.
 */
package com.zalteno.tna.xmlparser;

import com.norretix.airlines.webservice.model.flightschedule.Flight;
import com.norretix.mobjs.eform.Row;
import com.zalteno.airlines.model.MyFlightFlightStatus;
import com.zalteno.airlines.model.MyFlightNotification;
import com.zalteno.utils.xmlparser.XMLParser;

import org.xml.sax.Attributes;

public class MyFlightFlightStatusReceiver extends XMLParser
{
	//---------------------------------------------------------------------------------------------
	protected MyFlightFlightStatus _processing_data = null;
	
	//---------------------------------------------------------------------------------------------
	public void setData( MyFlightFlightStatus aData ) { _processing_data = aData; }
	
	public MyFlightFlightStatus
	getData()
	{
		if( _processing_data == null ) { _processing_data = new MyFlightFlightStatus(); }
		return _processing_data;
	}
	
	/**
	 * Returns the flight at index 0, first adding an empty Flight when getFlight(0) gives null, so
	 * every flight field of one entry writes into the same Flight. Relies on _flightsCount having
	 * been set, as MyFlightParser does before pushing.
	 */
	public Flight
	getFlightData()
	{
		if( _processing_data == null ) { _processing_data = new MyFlightFlightStatus(); }
		if( _processing_data._flightsCount.getFlight(0)  == null )
		{
			_processing_data._flightsCount.addFlight( new Flight() );
		}
		return _processing_data._flightsCount.getFlight(0);
	}
	
	/**
	 * Does not create the notification; it must already be set, as MyFlightParser does, before any
	 * notify_* element closes.
	 */
	public MyFlightNotification
	getNotificationData()
	{
		if( _processing_data == null ) { _processing_data = new MyFlightFlightStatus(); }
		return _processing_data._notification;
	}
	
	//---------------------------------------------------------------------------------------------
	public String  getParserName() { return "MyFlightFlightStatusReceiver"; }
	
	
	//---------------------------------------------------------------------------------------------
	public void 
	onReceiveElementStart(String qName, Attributes atts)
	{
    }

	
    public void 
    onReceiveElementFinished(String qName)
    {
    	if( qName.equals("flight") )
    	{
    		// Closing flight ends this entry and is paired with MyFlightParser's push when flight
    		// opens.
    		pop();
    	}
		else if( qName.equals("id") )
		{
			// The id must be plain digits, since parseInt throws NumberFormatException on empty or
			// space-padded text.
			getData()._id = Integer.parseInt( getValue() );
		}
		else if( qName.equals("notify_id") )
		{
    		Row aRow = new Row();
    		aRow.setRow( getValue() );
    		aRow.setName( "notify_id" );
    		// notify_id is kept twice, e.g. "42" sets the notification's _id to 42 and adds a row
    		// notify_id="42". Non-numeric text throws before the row is added.
    		getNotificationData()._id = Integer.parseInt( getValue() );
    		getNotificationData().addRow( aRow );
		}
		else if( qName.equals("notify_type") )
		{
    		Row aRow = new Row();
    		aRow.setRow( getValue() );
    		aRow.setName( "notify_type" );
    		getNotificationData().addRow( aRow );
		}
		else if( qName.equals("notify_datetime") )
		{
    		Row aRow = new Row();
    		aRow.setRow( getValue() );
    		aRow.setName( "notify_datetime" );
    		getNotificationData().addRow( aRow );
		}
		else if( qName.equals("notify_description") )
		{
    		Row aRow = new Row();
    		aRow.setRow( getValue() );
    		// Several row names differ from their elements: notify_description becomes
    		// "description", and the flight_number, departure_datetime, arrival_datetime,
    		// arrival_station and is_read rows below drop the notify_ prefix. Readers must look
    		// rows up by these shortened names.
    		aRow.setName( "description" );
    		getNotificationData().addRow( aRow );
		}
		else if( qName.equals("record_id") )
		{
    		Row aRow = new Row();
    		aRow.setRow( getValue() );
    		aRow.setName( "record_id" );
    		getNotificationData().addRow( aRow );
		}
		else if( qName.equals("notify_flight_number") )
		{
    		Row aRow = new Row();
    		aRow.setRow( getValue() );
    		aRow.setName( "flight_number" );
    		getNotificationData().addRow( aRow );
		}
		else if( qName.equals("notify_datetime") )
		{
    		Row aRow = new Row();
    		aRow.setRow( getValue() );
    		aRow.setName( "notify_datetime" );
    		getNotificationData().addRow( aRow );
		}
		else if( qName.equals("notify_departure_datetime") )
		{
    		Row aRow = new Row();
    		aRow.setRow( getValue() );
    		aRow.setName( "departure_datetime" );
    		getNotificationData().addRow( aRow );
		}
		else if( qName.equals("notify_arrival_datetime") )
		{
    		Row aRow = new Row();
    		aRow.setRow( getValue() );
    		aRow.setName( "arrival_datetime" );
    		getNotificationData().addRow( aRow );
		}
		else if( qName.equals("notify_arrival_station") )
		{
    		Row aRow = new Row();
    		aRow.setRow( getValue() );
    		aRow.setName( "arrival_station" );
    		getNotificationData().addRow( aRow );
		}
		else if( qName.equals("notify_is_read") )
		{
    		Row aRow = new Row();
    		aRow.setRow( getValue() );
    		aRow.setName( "is_read" );
    		getNotificationData().addRow( aRow );
		}
		
		
		
		else if( qName.equals("AirlineCode") )
		{
			// From here on, element names match the Flight field names directly, e.g. DepStdDate,
			// and each one writes the same field of the flight returned by getFlightData.
			getFlightData().setAirlineCode( getValue() );
		}
		else if( qName.equals("FltNo") )
		{
			getFlightData().setFltNo( getValue() );
		}
		else if( qName.equals("DepStnName") )
		{
			getFlightData().setDepStnName( getValue() );
		}
		else if( qName.equals("DepStn") )
		{
			getFlightData().setDepStn( getValue() );
		}
		else if( qName.equals("DepTerminal") )
		{
			getFlightData().setDepTerminal( getValue() );
		}
		else if( qName.equals("DepStdDate") )
		{
			getFlightData().setDepStdDate( getValue() );
		}
		else if( qName.equals("DepStdTime") )
		{
			getFlightData().setDepStdTime( getValue() );
		}
		else if( qName.equals("DepEtdDate") )
		{
			getFlightData().setDepEtdDate( getValue() );
		}
		else if( qName.equals("DepEtdTime") )
		{
			getFlightData().setDepEtdTime( getValue() );
		}
		else if( qName.equals("DepActDate") )
		{
			getFlightData().setDepActDate( getValue() );
		}
		else if( qName.equals("DepActTime") )
		{
			getFlightData().setDepActTime( getValue() );
		}
		else if( qName.equals("ArrStnName") )
		{
			getFlightData().setArrStnName( getValue() );
		}
		else if( qName.equals("ArrStn") )
		{
			getFlightData().setArrStn( getValue() );
		}
		else if( qName.equals("ArrTerminal") )
		{
			getFlightData().setArrTerminal( getValue() );
		}
		else if( qName.equals("ArrStaDate") )
		{
			getFlightData().setArrStaDate( getValue() );
		}
		else if( qName.equals("ArrStaTime") )
		{
			getFlightData().setArrStaTime( getValue() );
		}
		else if( qName.equals("ArrEtaDate") )
		{
			getFlightData().setArrEtaDate( getValue() );
		}
		else if( qName.equals("ArrEtaTime") )
		{
			getFlightData().setArrEtaTime( getValue() );
		}
		else if( qName.equals("ArrActDate") )
		{
			getFlightData().setArrActDate( getValue() );
		}
		else if( qName.equals("ArrActTime") )
		{
			getFlightData().setArrActTime( getValue() );
		}
		
		else if( qName.equals("FlightStatus") )
		{
			getFlightData().setFlightStatus( getValue() );
		}
		else if( qName.equals("Status_Code") )
		{
			// An empty Status_Code is not defaulted here: the text is trimmed and parsed, so " 2 "
			// gives 2 and "" throws NumberFormatException.
			getFlightData().setIsCancel( Integer.parseInt(getValue().trim()) );
		}
			
    }
	
	//---------------------------------------------------------------------------------------------
	public void	onReceiverPushed(){}
	public void onReceiverPoped(){}
	
}
