/*
 * Represents one form field: a text value, a kind code, and an ordered list of Select choices, all
 * tagged with a form version. The kind is stored as a name string and converted to and from int
 * codes at the edges, so setType and getType define the mapping the binary format relies on.
 * Import reads the text, a short kind code and a counted list of selects, and gives each select
 * the form version before it parses. Export writes the same order.
 */
package com.norretix.mobjs.eform;

import com.norretix.mobjs.MappingObject;
import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

public class Field
implements MappingObject
{
	private String _type = "";
	private String _field = "";
	private Vector _selects = null;
	private String _version = EmsForm.CURRENT_VERSION;
	
	public static final int UNKNOWN = 0;
	public static final int RADIO_SEL = 1;
	public static final int CHECK_SEL = 2;
	public static final int EDIT = 3;
	public static final int HTTP_LINK = 4;
	public static final int SIGN_OFF = 5;
	
	private static final String RADIO_SEL_STR = "RADIO_SEL";
	private static final String CHECK_SEL_STR = "CHECK_SEL";
	private static final String EDIT_STR = "EDIT";
	private static final String HTTP_LINK_STR = "HTTP_LINK";
	private static final String SIGN_OFF_STR = "SIGN_OFF";
	
	public Field()
	{
		_selects = new Vector();
		_type = "";
		_field = "";
	}
	
	/**
	 * Codes outside 1 to 5, including UNKNOWN (0), store an empty name.
	 */
	public void setType(int type)
	{
		switch(type){
		case RADIO_SEL:
			_type = RADIO_SEL_STR;
			break;
		case CHECK_SEL:
			_type = CHECK_SEL_STR;
			break;
		case EDIT:
			_type = EDIT_STR;
			break;
		case HTTP_LINK:
			_type = HTTP_LINK_STR;
			break;
		case SIGN_OFF:
			_type = SIGN_OFF_STR;
			break;
		default:
			_type = "";
			break;
		}
	}
	/**
	 * Reverses setType. Any other name, the empty one included, yields UNKNOWN; for example,
	 * setType(9) followed by getType() returns 0, and 0 is what gets exported.
	 */
	public int getType()
	{
		if(_type.equals(RADIO_SEL_STR))
			return RADIO_SEL;
		else if(_type.equals(CHECK_SEL_STR))
			return CHECK_SEL;
		else if(_type.equals(EDIT_STR))
			return EDIT;
		else if(_type.equals(HTTP_LINK_STR))
			return HTTP_LINK;
		else if(_type.equals(SIGN_OFF_STR))
			return SIGN_OFF;
		return UNKNOWN;
	}
	
	public void addSelect(Select ent)
	{
		if(ent != null){			
			_selects.addElement((Select)ent);
		}
	}
	public Enumeration getSelects(){ return _selects.elements(); }

	public void setField(String ent){ _field = ent; }
	public String getField(){ return _field; }
	
	/**
	 * Takes one of three shapes. With no selects, an empty text gives a self-closing tag and any
	 * other text gives one line with the text in CDATA. Otherwise the result is a block with the
	 * text on its own line when present, followed by each select's text.
	 */
	public String toString()
	{
		if(_selects.size() == 0){
			if(getField().equals(""))
				return "\t\t<field type=\"" + _type + "\" />";
			else
				return "\t\t<field type=\"" + _type + "\"><![CDATA[" + getField() + "]]></field>";
		}
		
		String r = "\t\t<field type=\"" + _type + "\">\n";
		if(getField().equals("") == false){
			r += "\t\t\t<![CDATA[" + getField() + "]]>\n";
		}
		for(Enumeration iter = getSelects(); iter.hasMoreElements();){
			r += iter.nextElement().toString() + "\n";
		}
		r += "\t\t</field>";
		return r;
	}		
	
	/**
	 * The kind is copied through the int-code round trip, so an unknown kind stays unknown in the
	 * copy. The version is set before the cloned selects are added.
	 */
	public Object clone()
	{
		Field field = new Field();
		field.setType(getType());
		field.setField(getField());
		field.setFormVersion(getFormVersion());
		
		for(Enumeration iter = getSelects(); iter.hasMoreElements();){
			Select select = (Select)iter.nextElement();
			field.addSelect((Select)select.clone());
		}
		return field;
	}
	
	public void importFromBinary(Buffer buf) throws IOException
	{		
		setField(buf.readUniString());
		// The short goes through setType, so an unrecognised code is stored as the empty kind and
		// is exported later as 0.
		int type = buf.readShort();
		setType(type);
		
		// A count of zero or below reads no selects.
		int select_count = buf.readInteger();
		for(int i=0; i<select_count; i++){
			Select select = new Select();
			select.setFormVersion(getFormVersion());
			select.importFromBinary(buf);
			addSelect(select);
		}
	}
	
	public void importFromBinary(InputStream bin) throws IOException
	{		
		setField(BinaryUtil.readUniString(bin));
		int type = BinaryUtil.readShort(bin);
		setType(type);
		
		int select_count = BinaryUtil.readInteger(bin);
		for(int i=0; i<select_count; i++){
			Select select = new Select();
			select.setFormVersion(getFormVersion());
			select.importFromBinary(bin);
			addSelect(select);
		}
	}
	
	public void exportToBinary(OutputStream bout) throws IOException
	{
		BinaryUtil.writeUniString(bout, getField());
		BinaryUtil.writeShort(bout, getType());
		BinaryUtil.writeInteger(bout, _selects.size());
		Select select;
		for(Enumeration iter = getSelects(); iter.hasMoreElements();){
			select = (Select)iter.nextElement();
			select.exportToBinary(bout);
		}
	}
	
	/**
	 * Only selects already held receive the new version; selects added later keep their own.
	 */
	void setFormVersion(String aVersion)
	{
		_version = aVersion;
		Select select;
		for(Enumeration iter = getSelects(); iter.hasMoreElements();){
			select = (Select)iter.nextElement();
			select.setFormVersion(getFormVersion());
		}		
	}

	protected String getFormVersion()
	{
		return _version;
	}
	
}
