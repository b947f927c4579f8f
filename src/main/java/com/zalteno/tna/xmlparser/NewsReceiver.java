/*
 * Fills the EmsForm of one news entry with a Row per closing child tag and pops when the entry
 * closes. The form must come from setData, because there is no lazy fallback.
 */
package com.zalteno.tna.xmlparser;

import com.norretix.mobjs.eform.EmsForm;
import com.norretix.mobjs.eform.Row;
import com.zalteno.utils.xmlparser.XMLParser;

import org.xml.sax.Attributes;

public class NewsReceiver extends XMLParser
{
	//---------------------------------------------------------------------------------------------
	private EmsForm _data = null;
	
	public String  getParserName() { return "NewsReceiver"; }
	
	public void setData(EmsForm aData) {_data = aData;}
	
	public void 
	onReceiveElementStart(String qName, Attributes atts)
	{
		
    }

    public void 
    onReceiveElementFinished(String qName)
    {
    	// every child element of a news entry becomes a row named after the element
    	if( qName.equalsIgnoreCase("news") )
    	{
    		pop();
    	}
    	else
    	{
    		// Without a target from setData, child values are dropped instead of stored.
    		if( _data != null )
    		{
	    		Row aRow = new Row();
	    		aRow.setRow( getValue() );
	    		aRow.setName( qName );
	    		_data.addRow( aRow );
    		}
    	}
    }
}
