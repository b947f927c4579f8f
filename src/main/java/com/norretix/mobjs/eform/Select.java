/*
 * Holds a select option, a value and a select text, and moves it to and from a binary layout of
 * two Unicode strings: the select text first and the value second. It can also be shown as a
 * one-line XML-like element. The form version does not change the layout; it is only stored and
 * carried over by clone.
 */
package com.norretix.mobjs.eform;

import com.norretix.mobjs.MappingObject;
import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Select implements MappingObject {
	
	private String _value;
	private String _select;
	
	private String _version;

	public Select() {
		_version = EmsForm.CURRENT_VERSION;
		_value = "";
		_select = "";
	}

	public void setValue(String value) { _value = value; }
	public String getValue() { return _value; }

	public void setSelect(String ent) { _select = ent; }
	public String getSelect() { return _select; }

	/**
	 * Only the value appears in the text; the select text is left out.
	 */
	public String toString() {
		return "\t\t\t<select value=\"" + _value + "\"/>";
	}
	public Object clone() {
		Select select = new Select();
		select.setValue(getValue());
		select.setSelect(getSelect());
		select.setFormVersion(getFormVersion());
		return select;
	}

    public void importFromBinary(Buffer buf) throws IOException {
    	setSelect(buf.readUniString());
    	_value = buf.readUniString();
    }
	public void importFromBinary(InputStream bin) throws IOException {
		setSelect(BinaryUtil.readUniString(bin));
		_value = BinaryUtil.readUniString(bin);
	}
    
	public void exportToBinary(OutputStream bout) throws IOException {
		BinaryUtil.writeUniString(bout, getSelect());
		BinaryUtil.writeUniString(bout, _value);
	}
	
	//package-level
	void setFormVersion(String aVersion) { _version = aVersion; }
	protected String getFormVersion() { return _version; }
}
