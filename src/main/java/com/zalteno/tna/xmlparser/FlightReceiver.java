/*
 * Copies the children of one Flight_Data element into a Flight. Each closing child tag is matched
 * by exact, case-sensitive name to one setter, and unknown names are ignored. The class works as a
 * nested receiver: a parent sets the target Flight with setData and pushes this object, and the
 * closing Flight_Data tag calls pop(). Only the status code is converted; every other field keeps
 * the element text as given.
 */
package com.zalteno.tna.xmlparser;

import com.norretix.airlines.webservice.model.flightschedule.Flight;
import com.zalteno.utils.xmlparser.XMLParser;

import org.xml.sax.Attributes;

public class FlightReceiver extends XMLParser
{
	//---------------------------------------------------------------------------------------------
	protected Flight _data = null;
	
	//---------------------------------------------------------------------------------------------
	
	public void setData( Flight aData ) { _data = aData; }
	
	public Flight
	getData()
	{
		// The lazy fallback keeps the setters from hitting null, but a Flight created here is in
		// no parent's list, so results are only reachable when the target came through setData.
		if( _data == null ) { _data = new Flight(); }
		return _data;
	}
	
	
	//---------------------------------------------------------------------------------------------
	public String  getParserName() { return "FlightReceiver"; }
	
	
	//---------------------------------------------------------------------------------------------
	public void 
	onReceiveElementStart(String qName, Attributes atts)
	{
    }
	
    public void 
    onReceiveElementFinished(String qName)
    {
		if( qName.equals("Flight_Data") )
		{
			// Closing Flight_Data ends this flight and is paired with the push
			// FlightsCountReceiver makes when Flight_Data opens.
			pop();
		}
		else if( qName.equals("Airline_Code") )
		{
			getData().setAirlineCode( getValue() );
		}
		else if( qName.equals("tna_Flight_No") )
		{
			getData().setFltNo( getValue() );
		}
		else if( qName.equals("tna_Dept_Station") )
		{
			getData().setDepStnName( getValue() );
		}
		else if( qName.equals("tna_Dept_APCode") )
		{
			getData().setDepStn( getValue() );
		}
		else if( qName.equals("tna_Dept_Terminal") )
		{
			getData().setDepTerminal( getValue() );
		}
		else if( qName.equals("tna_Std_Dept_Date") )
		{
			// Dates and times arrive in separate elements for the standard, estimated and actual
			// values, and are stored as separate strings without being combined or checked.
			getData().setDepStdDate( getValue() );
		}
		else if( qName.equals("tna_Std_Dept_Time") )
		{
			getData().setDepStdTime( getValue() );
		}
		else if( qName.equals("tna_Est_Dep_Date") )
		{
			getData().setDepEtdDate( getValue() );
		}
		else if( qName.equals("tna_Est_Dept_Time") )
		{
			getData().setDepEtdTime( getValue() );
		}
		else if( qName.equals("tna_Act_Dept_Date") )
		{
			getData().setDepActDate( getValue() );
		}
		else if( qName.equals("tna_Act_Dept_Time") )
		{
			getData().setDepActTime( getValue() );
		}
		else if( qName.equals("tna_Arrv_Station") )
		{
			getData().setArrStnName( getValue() );
		}
		else if( qName.equals("tna_Arrv_APCode") )
		{
			getData().setArrStn( getValue() );
		}
		else if( qName.equals("tna_Arrv_Terminal") )
		{
			getData().setArrTerminal( getValue() );
		}
		else if( qName.equals("tna_Std_Arrv_Date") )
		{
			getData().setArrStaDate( getValue() );
		}
		else if( qName.equals("tna_Std_Arrv_Time") )
		{
			getData().setArrStaTime( getValue() );
		}
		else if( qName.equals("tna_Est_Arrv_Date") )
		{
			getData().setArrEtaDate( getValue() );
		}
		else if( qName.equals("tna_Est_Arrv_Time") )
		{
			getData().setArrEtaTime( getValue() );
		}
		else if( qName.equals("tna_Act_Arrv_Date") )
		{
			getData().setArrActDate( getValue() );
		}
		else if( qName.equals("tna_Act_Arrv_Time") )
		{
			getData().setArrActTime( getValue() );
		}
		
		else if( qName.equals("tna_Flight_Status") )
		{
			getData().setFlightStatus( getValue() );
		}
		else if( qName.equals("tna_Status_Code") )
		{
			String aCode = getValue();
			// A blank status code counts as 0, so "" or "  " sets 0. Otherwise the trimmed text is
			// parsed, so " 1 " sets 1 and "X" throws NumberFormatException.
			if( aCode.trim().length() == 0 )
			{
				getData().setIsCancel( 0 );
			}
			else
			{
				getData().setIsCancel( Integer.parseInt(aCode.trim()) );
			}
		}
			
    }
	
	//---------------------------------------------------------------------------------------------
	public void	onReceiverPushed(){}
	public void onReceiverPoped(){}
	
}
