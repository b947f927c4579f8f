/*
 * Turns the children of one mfp element into named rows of an EmsForm. Only version, type and
 * data_url are kept. Each of their closing tags adds a Row named after the element and holding its
 * text, in document order. The closing mfp tag calls pop(), matching the push in MfpParser.
 */
package com.zalteno.tna.xmlparser;

import com.norretix.mobjs.eform.EmsForm;
import com.norretix.mobjs.eform.Row;
import com.zalteno.utils.xmlparser.XMLParser;

import org.xml.sax.Attributes;

public class MfpReceiver extends XMLParser
{
	//---------------------------------------------------------------------------------------------
	protected EmsForm _processing_data = null;
	
	//---------------------------------------------------------------------------------------------
	public void setData( EmsForm aData ) { _processing_data = aData; }
	
	public EmsForm
	getData()
	{
		// Without a target from setData, a new form is created, but rows added to it are not
		// reachable through MfpParser's list.
		if( _processing_data == null ) { _processing_data = new EmsForm(); }
		return _processing_data;
	}
	
	//---------------------------------------------------------------------------------------------
	public String  getParserName() { return "MfpReceiver"; }
	
	
	//---------------------------------------------------------------------------------------------
	public void 
	onReceiveElementStart(String qName, Attributes atts)
	{
    }

	
    public void 
    onReceiveElementFinished(String qName)
    {
    	if( qName.equals("mfp") )
    	{
    		pop();
    	}
    	else if( qName.equals("version") )
		{
    		Row aRow = new Row();
    		// Repeated elements are not merged: two version elements give two rows, both named
    		// "version".
    		aRow.setRow( getValue() );
    		aRow.setName( "version" );
    		getData().addRow( aRow );
		}
		else if( qName.equals("type") )
		{
    		Row aRow = new Row();
    		aRow.setRow( getValue() );
    		aRow.setName( "type" );
    		getData().addRow( aRow );
		}
		else if( qName.equals("data_url") )
		{
    		Row aRow = new Row();
    		aRow.setRow( getValue() );
    		aRow.setName( "data_url" );
    		getData().addRow( aRow );
		}
    	
    }
	
	//---------------------------------------------------------------------------------------------
	public void	onReceiverPushed(){}
	public void onReceiverPoped(){}
	
}
