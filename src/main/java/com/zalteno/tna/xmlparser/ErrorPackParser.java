/*
 * Fills an ErrorPack from a flat XML reply, copying the text of the error_code and error_message
 * elements as each one closes and ignoring element starts. The caller either supplies the target
 * through setData, which resets it first, or lets getData create one on first use.
 */
package com.zalteno.tna.xmlparser;

import com.norretix.lang.ErrorPack;
import com.zalteno.utils.xmlparser.XMLParser;

import org.xml.sax.Attributes;

public class ErrorPackParser extends XMLParser
{
	//---------------------------------------------------------------------------------------------
	ErrorPack _data = null;
	
	//---------------------------------------------------------------------------------------------
	public String
	getParserName()
	{
		return "ErrorPackParser";
	}
	
	
	
	//---------------------------------------------------------------------------------------------
	public void 
	setData(ErrorPack aErrorPack)
	{
		// Code and message are cleared so that a reply lacking either element leaves 0 and ""
		// rather than values from an earlier use of the same object.
		aErrorPack.setErrorCode(0);
		aErrorPack.setErrorMessage("");
		_data = aErrorPack;
    }
	
	public ErrorPack 
	getData()
	{
		if(_data == null)
		{
			_data = new ErrorPack();
		}
		return _data;
	}
	
	
	//---------------------------------------------------------------------------------------------
	public void 
	onReceiveElementStart(String qName, Attributes atts)
	{
    }

    public void 
    onReceiveElementFinished(String qName)
    {
		if(qName.equals("error_code"))
		{
			// The text is not trimmed, so "12" gives 12, while "" or " 12" throws
			// NumberFormatException.
			getData().setErrorCode( Integer.parseInt(getValue()) );
		}
		else if(qName.equals("error_message"))
		{
			getData().setErrorMessage( getValue() );
		}
    }
}
