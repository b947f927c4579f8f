/*
 * Holds one named form entry (text, a visibility flag, an optional binary attachment with its type
 * tag, an item type and an optional Style) and moves it to and from a versioned binary layout and
 * an XML-like text fragment. The form version string decides which trailing blocks exist: from
 * "1.4" an attachment length and its bytes, and from "1.5" the item type, the attachment type and
 * a style flag with its Style. Both importFromBinary overloads read the same layout, one from a
 * Buffer and one from an InputStream, and exportToBinary writes it in the same order, so a change
 * must be made in all three.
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

public class Item implements MappingObject {
	
	public static final String ITEM_TEXT_TYPE = "TEXT";
	public static final String ITEM_COMMENT_TYPE = "COMMENT";

	public static final String ATTACHMENT_SIGNATURE_TYPE = "SIGNATURE";
	
	private String _name;
	/**
	 * Stored as "T" or "F" by the setter and by binary import; isVisible also accepts "True" in
	 * any letter case.
	 */
	private String _visible;
	private String _item;
	private Buffer _attachment;
	private String _item_type;
	private String _attachment_type;
	private Style _style;
	
	/**
	 * Form version that selects the binary layout; it defaults to EmsForm.CURRENT_VERSION and must
	 * be set before importFromBinary, which reads it to decide which blocks follow.
	 */
	private String _version;

	public Item() {
		_version = EmsForm.CURRENT_VERSION;
		_name = "";
		_visible = "T";
		_item = "";
		_attachment = null;
		_item_type = ITEM_TEXT_TYPE;
		_attachment_type = "";
		_style = null;
	}

	public void setName(String name) { _name = name; }
	public String getName() { return _name; }

	public void setVisible(boolean visible) { _visible = (visible ? "T" : "F"); }
	public boolean isVisible() { return (_visible.equalsIgnoreCase("T") || _visible.equalsIgnoreCase("True")); }

	public void setItem(String ent) { _item = ent; }
	public String getItem() { return _item; }
	
	public void setItemType(String aType) { _item_type = aType; }
	public String getItemType() { return _item_type; }
	
	/**
	 * A null buffer clears both the data and its type, so getAttachedType returns "" whenever
	 * there is no attachment.
	 */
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

	/**
	 * Emits a CDATA body only when the item text is non-empty, otherwise a self-closing element;
	 * the attachment, item type and style do not appear in this text.
	 */
	public String toString() {
		if (!getItem().equals("")) {
			return "\t\t\t<item name=\"" + _name + "\" visible=\"" + _visible + "\"><![CDATA[" + getItem() + "]]></item>";
		} else {
			return "\t\t\t<item name=\"" + _name + "\" visible=\"" + _visible + "\" />";
		}
	}
	public Object clone() {
		Item item = new Item();
		item.setName(getName());
		item.setVisible(isVisible());
		item.setItem(getItem());
		item.setAttachedData(getAttachedType(), getAttachedData());
		item.setFormVersion(getFormVersion());
		if (getStyle() != null) item.setStyle((Style) getStyle().clone());
		return item;
	}

    /**
     * Reads fields in exactly the order exportToBinary writes them; reading out of order would
     * shift every later value.
     */
    public void importFromBinary(Buffer buf) throws IOException {
    	setItem(buf.readUniString());
    	_name = buf.readUniString();
    	
    	// true=1, false=0 
    	int visible = buf.readShort();
    	// Any non-zero short counts as visible, so 2 also becomes "T".
    	_visible = (( visible == 0) ? "F" : "T");
    	
    	// Versions are compared as strings, so "1.3" skips this block and leaves the attachment
    	// null, while "1.4" and "1.5" read a length here.
    	if (getFormVersion().compareTo("1.4") >= 0) {
    		int length = buf.readInteger();
    		if (length > buf.getLength())
    			throw new IOException("Invalid attachment length: " + length);
    		if (length > 0) {
    			byte[] data = new byte[length];
    			buf.readBinary(data, length);
    			_attachment = new Buffer(data);
    		} else {
    			// A length of 0 gives null, which matches the writer: it writes 0 for a missing
    			// attachment.
    			_attachment = null;
    		}
    	} else {
    		_attachment = null;
    	}
    	
    	if (getFormVersion().compareTo("1.5") >= 0) {
        	_item_type = buf.readUniString();
        	_attachment_type = buf.readUniString();
        	boolean has_style = (buf.readShort() != 0);
        	if (has_style) {
        		_style = new Style();
        		// The nested style is given this item's version so that it is read under the same
        		// form version.
        		_style.setFormVersion(getFormVersion());
        		_style.importFromBinary(buf);
        	}
    	} else {
    		// Older layouts carry none of these fields, so they are reset to the constructor
    		// defaults.
    		_item_type = ITEM_TEXT_TYPE;
    		_attachment_type = "";
    		_style = null;
    	}
    }
    
	public void importFromBinary(InputStream bin) throws IOException {
		setItem(BinaryUtil.readUniString(bin));
		_name = BinaryUtil.readUniString(bin);
		
    	// true=1, false=0 
    	int visible = BinaryUtil.readShort(bin);
    	_visible = ((visible == 0) ? "F" : "T");
		
    	if (getFormVersion().compareTo("1.4") >= 0) {
    		int length = BinaryUtil.readInteger(bin);
    		// Lengths of 0 or less leave the attachment null, so readAttachment is only reached
    		// with a positive length.
    		if (length > 0) {
    			_attachment = new Buffer(readAttachment(bin, length));
    		} else {
    			_attachment = null;
    		}
    	} else {
    		_attachment = null;
    	}
		
    	if (getFormVersion().compareTo("1.5") >= 0) {
        	_item_type = BinaryUtil.readUniString(bin);
        	_attachment_type = BinaryUtil.readUniString(bin);
        	boolean has_style = (BinaryUtil.readShort(bin) != 0);
        	if (has_style) {
        		_style = new Style();
        		_style.setFormVersion(getFormVersion());
        		_style.importFromBinary(bin);
        	}
    	} else {
    		_item_type = ITEM_TEXT_TYPE;
    		_attachment_type = "";
    		_style = null;
    	}
	}
    
	public void exportToBinary(OutputStream bout) throws IOException {
		BinaryUtil.writeUniString(bout, getItem());
		BinaryUtil.writeUniString(bout, _name);
		
		// true=1, false=0 
		if (isVisible()) {
			BinaryUtil.writeShort(bout, 1);
		} else {
			BinaryUtil.writeShort(bout, 0);
		}

    	if (getFormVersion().compareTo("1.4") >= 0) {
    		if (_attachment == null) {
    			BinaryUtil.writeInteger(bout, 0);
    		} else {
    			// The length is always written, even when it is 0, so the reader always finds an
    			// integer here; bytes follow only for a positive length.
    			BinaryUtil.writeInteger(bout, _attachment.getLength());
    			if (_attachment.getLength() > 0)
    				BinaryUtil.writeBinary(bout, _attachment.getData(), 0, _attachment.getLength());
    		}
    	}

    	if (getFormVersion().compareTo("1.5") >= 0) {
    		BinaryUtil.writeUniString(bout, _item_type);
    		BinaryUtil.writeUniString(bout, _attachment_type);
    		// A short flag, 1 or 0, tells the reader whether Style data follows.
    		BinaryUtil.writeShort(bout, (_style == null) ? 0 : 1);
    		if (_style != null) _style.exportToBinary(bout);
    	}
	}
	
	/**
	 * Collects exactly length bytes, looping because a single read may return fewer than asked.
	 * For example, length 20000 takes at least three reads (8192, 8192 and 3616). If the stream
	 * ends first, it throws EOFException.
	 */
	private static byte[] readAttachment(InputStream bin, int length) throws IOException {
		// The chunk is never larger than the attachment, so a 100-byte attachment uses a 100-byte
		// buffer.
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
	void setFormVersion(String aVersion) { _version = aVersion; }
	protected String getFormVersion() { return _version; }
}
