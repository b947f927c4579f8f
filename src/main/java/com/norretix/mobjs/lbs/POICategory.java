/*
 * Holds one point-of-interest category record (ids, child and enabled flags, title, description,
 * icon paths) and converts it to an XML string and to and from a binary form. The binary form is
 * the header string followed by every field in a fixed order. exportToBinary writes that order and
 * both importFromBinary variants read it back, one from a Buffer and one from an InputStream. Any
 * change to the layout must be made in all three methods together. isValidBuffer checks only the
 * leading header.
 */
package com.norretix.mobjs.lbs;

import com.norretix.mobjs.MappingObject;
import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class POICategory implements MappingObject {
	public static final String CURRENT_VERSION = "1.0";
	/**
	 * Read from binary input but then replaced, so after either import getVersion returns
	 * CURRENT_VERSION.
	 */
	private String           _version = CURRENT_VERSION;
	private String           _id = "";
	private String           _parent_id = "";
	/**
	 * Stored in binary as a short, where 1 means true; on import any other value, not only 0,
	 * reads as false.
	 */
	private boolean          _has_child = false;
	private String           _title = "";
	private String           _description = "";
	private String           _icon_path = "";
	private String           _icon_mask_path = "";
	private boolean          _enabled = false;
	/**
	 * Header written at the start of the binary form
	 */
	private static final String HEAD = "[poi_category]";
	
	/**
	 * Repeats the field initializers, so a fresh object has no null strings for toString or
	 * exportToBinary to write.
	 */
	public POICategory(){
		_version = CURRENT_VERSION;
		_id = "";
		_parent_id = "";
		_has_child = false;
		_title = "";
		_description = "";
		_icon_path = "";
		_icon_mask_path = "";
		_enabled = false;
	}
	
	/**
	 * Reads only the first string and compares it case-sensitively, while the imports ignore case,
	 * so a header in other letter case fails here but imports fine. Any read failure returns
	 * false: a null array makes the stream constructor throw, and the inner catch absorbs the
	 * failed close on the still-null stream.
	 */
	public static boolean isValidBuffer(byte[] aBuffer){
		String tmp = "";
		ByteArrayInputStream bin = null;
		try{
			bin = new ByteArrayInputStream(aBuffer);
			tmp = BinaryUtil.readUniString(bin);
			bin.close();
		}catch(Exception e){
			try{
				bin.close();
			}catch(Exception ee){}
			return false;
		}
		
		return tmp.equals(HEAD);
	}
	
	/**
	 * Every field is an immutable String or a primitive, so the copy shares no mutable state with
	 * the source. setVersion is final, so subclasses cannot change how this constructor sets the
	 * version.
	 */
	public POICategory(POICategory copied){
		setID(copied.getID());
		setParentID(copied.getParentID());
		setVersion(copied.getVersion());
		setChild(copied.hasChild());
		setEnable(copied.isEnable());
		setTitle(copied.getTitle());
		setDescription(copied.getDescription());
		setIconPath(copied.getIconPath());
		setIconMaskPath(copied.getIconMaskPath());
	}
	
	public void setID(String aId)
	{_id = aId;}
	public String getID()
	{return _id;}
	
	protected final void setVersion(String version){_version = version;}
	public String getVersion()
	{return _version;}
	
	public void setParentID(String aParentId)
	{_parent_id = aParentId;}
	public String getParentID()
	{return _parent_id;}
	
	public void setChild(boolean aHasChild)
	{_has_child = aHasChild;}
	public boolean hasChild()
	{return _has_child;}
	
	public void setTitle(String aTitle)
	{_title = aTitle;}
	public String getTitle()
	{return _title;}
	
	public void setDescription(String aDescription)
	{_description = aDescription;}
	public String getDescription()
	{return _description;}
	
	public void setIconPath(String aIconPath)
	{_icon_path = aIconPath;}
	public String getIconPath()
	{return _icon_path;}
	
	public void setIconMaskPath(String aIconMaskPath)
	{_icon_mask_path = aIconMaskPath;}
	public String getIconMaskPath()
	{return _icon_mask_path;}
	
	public void setEnable(boolean aEnabled)
	{_enabled = aEnabled;}
	public boolean isEnable()
	{return _enabled;}
	
	/**
	 * Attribute values are inserted as they are and text fields are wrapped in CDATA. For example,
	 * a default object yields id="" version="1.0" parent_id="" has_child="FALSE" enabled="FALSE"
	 * and four empty CDATA elements.
	 */
	public String toString(){
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
		xml += "<poi_category id=\"";
		xml += getID();
		xml += "\" version=\"";
		xml += getVersion();
		xml += "\" parent_id=\"";
		xml += getParentID();
		xml += "\" has_child=\"";
		xml += (hasChild()?"TRUE":"FALSE");
		xml += "\" enabled=\"";
		xml += (isEnable()?"TRUE":"FALSE");
		xml += "\">\n";
		xml += ("\t<title><![CDATA["+getTitle()+"]]></title>\n");
		xml += ("\t<description><![CDATA["+getDescription()+"]]></description>\n");
		xml += ("\t<icon_path><![CDATA["+getIconPath()+"]]></icon_path>\n");
		xml += ("\t<icon_mask_path><![CDATA["+getIconMaskPath()+"]]></icon_mask_path>\n");
		xml += "</poi_category>";
		return xml;
	}
	
	/**
	 * Builds the copy through the copy constructor instead of Object.clone.
	 */
	public Object clone(){
		return new POICategory(this);
	}
	
	/**
	 * A header mismatch throws before any field changes. A read failure later leaves the fields
	 * already assigned updated and the rest unchanged.
	 */
	public void importFromBinary(Buffer buf) throws IOException{
		if(!buf.readUniString().equalsIgnoreCase(HEAD))
		{throw new IOException("Non recognized binary format");}
		// Read so the stream advances past the version; the value is discarded further down.
		_version = buf.readUniString();
		_id = buf.readUniString();
		_parent_id = buf.readUniString();
		_has_child = (buf.readShort()==1);
		_title = buf.readUniString();
		_description = buf.readUniString();
		_icon_path = buf.readUniString();
		_icon_mask_path = buf.readUniString();
		_enabled = (buf.readShort()==1);
		_version = CURRENT_VERSION;
	}
	/**
	 * Same layout and header check as the Buffer variant, read through BinaryUtil from a raw
	 * stream.
	 */
	public void importFromBinary(InputStream aIn) throws IOException{
		if(!BinaryUtil.readUniString(aIn).equalsIgnoreCase(HEAD))
		{throw new IOException("Non recognized binary format");}
		_version = BinaryUtil.readUniString(aIn);
		_id = BinaryUtil.readUniString(aIn);
		_parent_id = BinaryUtil.readUniString(aIn);
		_has_child = (BinaryUtil.readShort(aIn)==1);
		_title = BinaryUtil.readUniString(aIn);
		_description = BinaryUtil.readUniString(aIn);
		_icon_path = BinaryUtil.readUniString(aIn);
		_icon_mask_path = BinaryUtil.readUniString(aIn);
		_enabled = (BinaryUtil.readShort(aIn)==1);
		_version = CURRENT_VERSION;
	}
	/**
	 * Writes the header first so isValidBuffer and the imports can recognise the data. Booleans go
	 * out as shorts 1 or 0, matching the ==1 tests on import.
	 */
	public void exportToBinary(OutputStream aOut) throws IOException{
		BinaryUtil.writeUniString(aOut, HEAD);
		BinaryUtil.writeUniString(aOut, _version);
		BinaryUtil.writeUniString(aOut, _id);
		BinaryUtil.writeUniString(aOut, _parent_id);
		BinaryUtil.writeShort(aOut, (_has_child?1:0));
		BinaryUtil.writeUniString(aOut, _title);
		BinaryUtil.writeUniString(aOut, _description);
		BinaryUtil.writeUniString(aOut, _icon_path);
		BinaryUtil.writeUniString(aOut, _icon_mask_path);
		BinaryUtil.writeShort(aOut, (_enabled?1:0));
	}
}
