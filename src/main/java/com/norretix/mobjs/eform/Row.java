/*
 * Holds one named form row: text, a visibility flag, an optional Field, an ordered list of Detail
 * entries, an optional attachment with its type and an optional Style. In binary it writes the row
 * text, name, visible short, detail count and details, then a field flag and the field. From
 * version "1.4" an attachment length and bytes follow, and from "1.5" an attachment type, a style
 * flag and the style. Nested Field, Detail and Style objects get the row's version before they
 * import, and setFormVersion pushes a new version down to the current field and details.
 */
package com.norretix.mobjs.eform;

import com.norretix.mobjs.MappingObject;
import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

public class Row implements MappingObject {
	
	public static final String ATTACHMENT_SIGNATURE_TYPE = "SIGNATURE";
	
	private String _name;
	private String _visible;
	private String _row;
	private Field _field;
	/**
	 * Details in insertion order; the list is never null, and addDetail ignores null entries, so
	 * getDetail can call getTitle on each element.
	 */
	private Vector _details;
	private Buffer _attachment;
	private String _attachment_type;
	private Style _style;
	
	private String _version;

	public Row() {
		_version = EmsForm.CURRENT_VERSION;
		_details = new Vector();
		_name = "";
		_visible = "T";
		_row = "";
		_field = null;
		_attachment = null;
		_attachment_type = "";
		_style = null;
	}

	public void setName(String name) { _name = name; }
	public String getName() { return _name; }

	public void setVisible(boolean visible) { _visible = (visible ? "T" : "F"); }
	public boolean isVisible() { return (_visible.equalsIgnoreCase("T") || _visible.equalsIgnoreCase("True")); }

	public void setRow(String ent) { _row = ent; }
	public String getRow() { return _row; }
	
	/**
	 * Passing null keeps the current field, so this setter cannot clear it.
	 */
	public void setField(Field ent) { if (ent != null) _field = ent; }
	public Field getField() { return _field; }
	
	public void setAttachedData(String aType, Buffer aData) {
		if (aData == null) {
			_attachment_type = "";
			_attachment = null;
		} else {
			_attachment_type = aType;
			_attachment = new Buffer(aData.getData());
		}
	}
	public String getAttachedType() { return _attachment_type; }
	public Buffer getAttachedData() { return _attachment; }

	public void setStyle(Style aStyle) { _style = aStyle; }
	public Style getStyle() { return _style; }

	public void addDetail(Detail ent) { if (ent != null) _details.addElement(ent); }
	/**
	 * Linear scan that returns the first detail whose title equals the argument, or null when none
	 * matches; with duplicate titles the earlier one wins.
	 */
	public Detail getDetail(String title) {
		for (Enumeration iter = getDetails(); iter.hasMoreElements();) {
			Detail detail = (Detail) iter.nextElement();
			if (detail.getTitle().equals(title)) return detail;
		}
		return null;
	}
	public Enumeration getDetails() { return _details.elements(); }

	/**
	 * With any details the output is a nested element holding the row text (not wrapped in CDATA),
	 * the field and each detail on its own line. Without details there are four forms: CDATA text,
	 * a nested field, both, or a self-closing element when both are absent.
	 */
	public String toString() {
		if (_details.size() != 0) {
			String r = "\t<row name=\"" + _name + "\" visible=\"" + _visible + "\">\n";
			if (!getRow().equals("")) r += "\t\t" + getRow() + "\n";
			if (_field != null) r += _field.toString() + "\n";
			for (Enumeration iter = getDetails(); iter.hasMoreElements();)
				r += iter.nextElement().toString() + "\n";
			return r + "\t</row>";
		} else {
			if (_field == null) {
				if (!getRow().equals("")) {
					return "\t<row name=\"" + _name + "\" visible=\"" + _visible + "\"><![CDATA[" + getRow() + "]]></row>";
				} else {
					return "\t<row name=\"" + _name + "\" visible=\"" + _visible + "\" />";
				}
			} else {
				if (!getRow().equals("")) {
					return "\t<row name=\"" + _name + "\" visible=\"" + _visible + "\"><![CDATA[" + getRow() + "]]>\n" + _field.toString() + "\n\t</row>";
				} else {
					return "\t<row name=\"" + _name + "\" visible=\"" + _visible + "\">\n" + _field.toString() + "\n\t</row>";
				}
			}
		}
	}
	public Object clone() {
		Row row = new Row();
		row.setName(getName());
		row.setVisible(isVisible());
		row.setRow(getRow());
		row.setFormVersion(getFormVersion());
		row.setAttachedData(getAttachedType(), getAttachedData());
		if (getField() != null) row.setField((Field) getField().clone());
		for (Enumeration iter = getDetails(); iter.hasMoreElements();) {
			Detail detail = (Detail) iter.nextElement();
			row.addDetail((Detail) detail.clone());
		}
		if (getStyle() != null) row.setStyle((Style) getStyle().clone());
		return row;
	}

    /**
     * The detail block and the field flag are read under every version; only the attachment block
     * and the type/style block depend on it. The order must match exportToBinary.
     */
    public void importFromBinary(Buffer buf) throws IOException {
    	setRow(buf.readUniString());
    	_name = buf.readUniString();
    	
    	// true=1, false=0 
    	int visible = buf.readShort();
    	_visible = (( visible == 0) ? "F" : "T");
    	
	    	// Each detail gets this row's version before reading, so nested data is parsed with
	    	// the same layout.
	    	int detail_count = buf.readInteger();
	    	for (int i = 0; i < detail_count; i++) {
	    		Detail detail = new Detail();
	    		detail.setFormVersion(getFormVersion());
	    		detail.importFromBinary(buf);
	    		addDetail(detail);
	    	}
    	// Any non-zero short means a Field follows; zero clears the field.
    	int field_exist = buf.readShort();
    	if (field_exist != 0) {
    		Field field = new Field();
    		field.setFormVersion(getFormVersion());
    		field.importFromBinary(buf);
    		_field = field;
    	} else {
    		_field = null;
    	}
    	
    	// As a string comparison, "1.4" and above read an integer length and then that many bytes.
    	if (getFormVersion().compareTo("1.4") >= 0) {
    		int length = buf.readInteger();
    		if (length > buf.getLength())
    			throw new IOException("Invalid attachment length: " + length);
    		if (length > 0) {
    			byte[] data = new byte[length];
    			buf.readBinary(data, length);
    			_attachment = new Buffer(data);
    		} else {
    			_attachment = null;
    		}
    	} else {
    		_attachment = null;
    	}

    	// Unlike Item, a row has no item type, so only the attachment type is read before the
    	// style flag.
    	if (getFormVersion().compareTo("1.5") >= 0) {
    		_attachment_type = buf.readUniString();
        	boolean has_style = (buf.readShort() != 0);
        	if (has_style) {
        		_style = new Style();
        		_style.setFormVersion(getFormVersion());
        		_style.importFromBinary(buf);
        	}
    	} else {
    		_attachment_type = "";
    		_style = null;
    	}
    }
    
	public void importFromBinary(InputStream bin) throws IOException {
		setRow(BinaryUtil.readUniString(bin));
		_name = BinaryUtil.readUniString(bin);
		
    	// true=1, false=0 
    	int visible = BinaryUtil.readShort(bin);
    	_visible = ((visible == 0) ? "F" : "T");
		
	    	int detail_count = BinaryUtil.readInteger(bin);
	    	for (int i = 0; i < detail_count; i++) {
	    		Detail detail = new Detail();
	    		detail.setFormVersion(getFormVersion());
	    		detail.importFromBinary(bin);
	    		addDetail(detail);
	    	}
    	int field_exist = BinaryUtil.readShort(bin);
    	if (field_exist != 0) {
    		Field field = new Field();
    		field.setFormVersion(getFormVersion());
    		field.importFromBinary(bin);
    		_field = field;
    	} else {
    		_field = null;
    	}
		
    	if (getFormVersion().compareTo("1.4") >= 0) {
    		int length = BinaryUtil.readInteger(bin);
    		if (length > 0) {
    			// readAttachment gathers exactly length bytes even when the stream returns them in
    			// smaller pieces.
    			_attachment = new Buffer(readAttachment(bin, length));
    		} else {
    			_attachment = null;
    		}
    	} else {
    		_attachment = null;
    	}
		
    	if (getFormVersion().compareTo("1.5") >= 0) {
    		_attachment_type = BinaryUtil.readUniString(bin);
        	boolean has_style = (BinaryUtil.readShort(bin) != 0);
        	if (has_style) {
        		_style = new Style();
        		_style.setFormVersion(getFormVersion());
        		_style.importFromBinary(bin);
        	}
    	} else {
    		_attachment_type = "";
    		_style = null;
    	}
	}
    
	/**
	 * Writes the sequence the readers expect; the detail count comes from the list size, so the
	 * reader loops exactly that many times.
	 */
	public void exportToBinary(OutputStream bout) throws IOException {
		BinaryUtil.writeUniString(bout, getRow());
		BinaryUtil.writeUniString(bout, _name);
		
		// true=1, false=0 
		if (isVisible()) {
			BinaryUtil.writeShort(bout, 1);
		} else {
			BinaryUtil.writeShort(bout, 0);
		}

	    	BinaryUtil.writeInteger(bout, _details.size());
	    	for (Enumeration iter = getDetails(); iter.hasMoreElements();) {
	    		Detail detail = (Detail) iter.nextElement();
	    		detail.exportToBinary(bout);
	    	}

		// Writes flag 1 followed by the field, or flag 0 alone; the readers treat any non-zero
		// flag as present.
		if (_field != null) {
			BinaryUtil.writeShort(bout, 1);
			_field.exportToBinary(bout);
		} else {
			BinaryUtil.writeShort(bout, 0);
		}

    	if (getFormVersion().compareTo("1.4") >= 0) {
    		if (_attachment == null) {
    			BinaryUtil.writeInteger(bout, 0);
    		} else {
    			// An empty but non-null attachment writes length 0 and no bytes, so it reads back
    			// as null.
    			BinaryUtil.writeInteger(bout, _attachment.getLength());
    			if (_attachment.getLength() > 0)
    				BinaryUtil.writeBinary(bout, _attachment.getData(), 0, _attachment.getLength());
    		}
    	}

    	if (getFormVersion().compareTo("1.5") >= 0) {
    		BinaryUtil.writeUniString(bout, _attachment_type);
    		BinaryUtil.writeShort(bout, (_style == null) ? 0 : 1);
    		if (_style != null) _style.exportToBinary(bout);
    	}
	}
	
	/**
	 * Uses the same chunked read as Item: it loops until exactly length bytes arrive, since a
	 * single read may return fewer, and throws EOFException if the stream ends first. For example,
	 * length 10000 needs at least two reads, of 8192 and 1808 bytes. Callers pass only positive
	 * lengths.
	 */
	private static byte[] readAttachment(InputStream bin, int length) throws IOException {
		byte[] chunk = new byte[Math.min(length, 8192)];
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
		int remaining = length;
		while (remaining > 0) {
			int n = bin.read(chunk, 0, Math.min(remaining, chunk.length));
			if (n < 0) throw new EOFException();
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}
	
	//package-level
	void setFormVersion(String aVersion) { 
		// Besides storing the version, pushes it to the field and to every detail present at call
		// time; details or a field added later keep whatever version they had.
		_version = aVersion;
		if (getField() != null) getField().setFormVersion(getFormVersion());
		for (Enumeration iter = getDetails(); iter.hasMoreElements();) {
			Detail detail = (Detail) iter.nextElement();
			detail.setFormVersion(getFormVersion());
		}
	}
	protected String getFormVersion() { return _version; }
}
