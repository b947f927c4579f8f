/*
 * Fills one TimetableCount from a Timetable_List element. Every Timetable_Data start creates a
 * TimetableInfo, takes its reference id from the optional tna_Flight_id attribute, adds it to the
 * count and pushes the shared TimetableInfoReceiver to fill it. The closing Timetable_List tag
 * pops this receiver. Element names here are matched case-sensitively, unlike in the child
 * receiver.
 */
package com.zalteno.tna.xmlparser;

import com.norretix.airlines.webservice.model.flightschedule.TimetableCount;
import com.norretix.airlines.webservice.model.flightschedule.TimetableInfo;
import com.zalteno.utils.xmlparser.XMLParser;

import org.xml.sax.Attributes;

public class TimetableCountReceiver extends XMLParser
{
	//---------------------------------------------------------------------------------------------
	protected TimetableCount		_data = null;
	
	//---------------------------------------------------------------------------------------------
	public void	onReceiverPushed(){}
	public void	onReceiverPoped(){}

	
	//---------------------------------------------------------------------------------------------
	
	public void setData( TimetableCount aData ) { _data = aData; }
	
	public TimetableCount
	getData()
	{
		if( _data == null )
		{
			_data = new TimetableCount();
		}
		return _data;
	}
	
	
	//---------------------------------------------------------------------------------------------
	public String  getParserName() { return "TimetableCountReceiver"; }
	
	
	//---------------------------------------------------------------------------------------------
	/*!
	 * \brief 子供要素の処理。親が自分の時点でそれを行う
	 */
	private TimetableInfoReceiver _receiver = new TimetableInfoReceiver();
	public void 
	onReceiveElementStart(String qName, Attributes atts)
	{
		if( atts.getLength() > 0 )
		{
			atts.getValue("Value");
		}
		
		if( qName.equals("Timetable_Data") )
		{
			TimetableInfo aTimetableInfo = new TimetableInfo();
			// The attribute is optional, and when it is absent the ref id is not set. When present
			// it must be numeric, e.g. "1234" sets 1234 and "" throws NumberFormatException.
			if( atts.getValue("tna_Flight_id") != null )
			{
				aTimetableInfo.setRefID( Integer.parseInt(atts.getValue("tna_Flight_id")) );
			}
			_receiver.setData( aTimetableInfo );
			// The info is added before its children are parsed, so entries keep document order and
			// are filled in place afterwards.
			getData().addTimetableInfo( aTimetableInfo );
			push(_receiver);
		}
    }
	
    public void 
    onReceiveElementFinished(String qName)
    {
		if( qName.equals("Timetable_List") )
		{
			pop();
		}
    }
	

}
