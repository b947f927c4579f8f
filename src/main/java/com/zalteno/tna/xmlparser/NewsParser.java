/*
 * Collects news entries into a Vector of EmsForm. A News start tag creates a form, appends it and
 * pushes the shared NewsReceiver to fill it with rows. The receiver pops on the closing news tag.
 */
package com.zalteno.tna.xmlparser;

import com.norretix.mobjs.eform.EmsForm;
import com.zalteno.utils.xmlparser.XMLParser;

import java.util.Vector;

import org.xml.sax.Attributes;

public class NewsParser extends XMLParser
{
	//---------------------------------------------------------------------------------------------
	Vector<EmsForm> _data = null;
	private NewsReceiver _receiver = new NewsReceiver();
	
	public String getParserName() { return "NewsParser"; }
	
	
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
		// The match ignores case, so News, news and NEWS all start an entry, just as the
		// receiver's closing check does.
		if( qName.equalsIgnoreCase("News") )
		{
			EmsForm aForm = new EmsForm();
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
