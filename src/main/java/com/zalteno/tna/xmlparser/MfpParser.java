/*
 * Collects the mfp entries of a reply into a Vector of EmsForm. Each mfp start creates a form,
 * appends it and pushes the shared MfpReceiver. That receiver turns the entry's children into rows
 * and pops on the closing mfp tag. Closing tags at this level are ignored.
 */
package com.zalteno.tna.xmlparser;

import com.norretix.mobjs.eform.EmsForm;
import com.zalteno.utils.xmlparser.XMLParser;

import java.util.Vector;

import org.xml.sax.Attributes;

public class MfpParser extends XMLParser
{
	//---------------------------------------------------------------------------------------------
	Vector<EmsForm> _data = null;
	private MfpReceiver _receiver = new MfpReceiver();
	
	public String getParserName() { return "MfpParser"; }
	
	
	//---------------------------------------------------------------------------------------------
	public void setData(Vector<EmsForm> aData) {  _data = aData; }
	
	public Vector<EmsForm>
	getData()
	{
		if( _data == null ) { _data = new Vector<EmsForm>(); }
		return _data;
	}
	
	
	//---------------------------------------------------------------------------------------------
	/*!
	 * \brief 子供要素の処理。親が自分の時点でそれを行う
	 */
	public void 
	onReceiveElementStart(String qName, Attributes atts)
	{
		if( qName.equals("mfp") )
		{
			EmsForm aForm = new EmsForm();
			// The single receiver is retargeted before each push, so the rows of each entry land
			// in that entry's own form.
			_receiver.setData( aForm );
			getData().add(aForm);
			push(_receiver);
		}
    }

    public void 
    onReceiveElementFinished(String qName)
    {
    }

	
	
}
