/*
 * Describes a category (identifier, name, display name, creation date and time, icon and mask type
 * and path). It converts the category to XML text and to and from a binary string sequence that
 * starts with the marker "[category]" and a version. isValidBuffer checks only that marker in a
 * byte array, without building an object. Both importers read the fixed fields, read the creation
 * date and time only when the stored version is at least "1.3", then set the version to
 * CURRENT_VERSION. exportToBinary writes the fields in the importers' order, with creation date
 * and time last.
 */
package com.norretix.mobjs.dest;

import com.norretix.mobjs.MappingObject;
import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AmigoCategory 
	implements MappingObject
{
	/**
	 * Written by exportToBinary unless changed through setVersion, and assigned at the end of
	 * every successful import. At "1.3", the exported dates are read back by the importers.
	 */
	public static String CURRENT_VERSION = "1.3";
	
	private String _uuid = "";
	private String _name = "";
	private String _display_name = "";
	private String _created_date = "";
	private String _created_time = "";
	private String _icon_type = "";
	private String _icon_path = "";
	private String _icon_mask_type = "";
	private String _icon_mask_path = "";
	
	private String _version = AmigoCategory.CURRENT_VERSION;
	
	public AmigoCategory()
	{
		_uuid = "";
		_name = "";
		_display_name = "";
		
		_created_date = "";
		_created_time = "";
		
		_icon_type = "";
		_icon_path = "";
		_icon_mask_type = "";
		_icon_mask_path = "";
		
		_version = CURRENT_VERSION;
	}
	
	/**
	 * Decodes only the first string of the array and compares it exactly with "[category]", so a
	 * marker in other letter case fails here even though importFromBinary accepts it. Any
	 * exception yields false. With a null array the constructor throws and bin stays null; the
	 * close in the catch then throws too, and that is ignored.
	 */
	public static boolean isValidBuffer(byte[] aBuffer)
	{
		String tmp;
		ByteArrayInputStream bin = null;
		
		try
		{
			bin = new ByteArrayInputStream(aBuffer);
			
			tmp = BinaryUtil.readUniString(bin);
			
			bin.close();
			
			return (tmp.equals("[category]"));
		}
		catch (Exception e)
		{
			try { bin.close(); } 
			catch (Exception e1) {}
			
			return (false);
		}
	}
	
	public void setId(String id)
	{
		_uuid = id;
	}
	
	public String getId()
	{
		return (_uuid);
	}
	
	public void setName(String name)
	{
		_name = name;
	}
	
	public String getName()
	{
		return (_name);
	}
	
	public void setDisplayName(String display_name)
	{
		_display_name = display_name;
	}
	
	public String getDisplayName()
	{
		return (_display_name);
	}
	
	public void setCreatedDate(String created_date)
	{
		_created_date = created_date;
	}
	
	public String getCreatedDate()
	{
		return (_created_date);
	}
	
	public void setCreatedTime(String created_time)
	{
		_created_time = created_time;
	}
	
	public String getCreatedTime()
	{
		return (_created_time);
	}
	
	public void setIconType(String icon_type)
	{
		_icon_type = icon_type;
	}
	
	public String getIconType()
	{
		return (_icon_type);
	}
	
	public void setIconPath(String icon_path)
	{
		_icon_path = icon_path;
	}
	
	public String getIconPath()
	{
		return (_icon_path);
	}
	
	public void setIconMaskType(String icon_mask_type)
	{
		_icon_mask_type = icon_mask_type;
	}
	
	public String getIconMaskType()
	{
		return (_icon_mask_type);
	}
	
	public void setIconMaskPath(String icon_mask_path)
	{
		_icon_mask_path = icon_mask_path;
	}
	
	public String getIconMaskPath()
	{
		return (_icon_mask_path);
	}
	
	protected final void setVersion(String version)
	{
		_version = version;
	}
	
	public String getVersion()
	{
		return (_version);
	}
	
	/**
	 * Builds an amigo element whose attributes carry the id, creation date and time, and version.
	 * Name and display name go into CDATA sections. The icon and mask become empty image and mask
	 * elements whose type and save_path attributes hold the raw strings.
	 */
	public String toString()
	{
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
		
		xml += "<amigo id=\"";
		xml += getId();
		
		xml += "\" created_date=\"";
		xml += getCreatedDate();
		
		xml += "\" created_time=\"";
		xml += getCreatedTime();
		
		xml += "\" version=\"";
		xml += getVersion();
	
		xml += "\">\n";
		
		xml += "\t<name><![CDATA[" + getName() + "]]></name>\n";
		xml += "\t<display_name><![CDATA[" + getDisplayName() + "]]></display_name>\n";
		
		xml += "\t<image type=\"";
		xml += getIconType();
		
		xml += "\" save_path=\"";
		xml += getIconPath();
		
		xml += "\" />\n";
		
		xml += "\t<mask type=\"";
		xml += getIconMaskType();
		
		xml += "\" save_path=\"";
		xml += getIconMaskPath();
		
		xml += "\" />\n";
		xml += "</amigo>";
		
		return (xml);
	}
	
	/**
	 * Copies every field except the version, so the copy carries CURRENT_VERSION from the
	 * constructor.
	 */
	public Object clone()
	{
		AmigoCategory category = new AmigoCategory();
	
		category.setId(getId());
		category.setName(getName());
		category.setDisplayName(getDisplayName());
		
		category.setCreatedDate(getCreatedDate());
		category.setCreatedTime(getCreatedTime());
		
		category.setIconType(getIconType());
		category.setIconPath(getIconPath());
		
		category.setIconMaskType(getIconMaskType());
		category.setIconMaskPath(getIconMaskPath());
		
		return (category);
	}
	
	public void importFromBinary(Buffer buf) throws IOException
	{
		// The marker is matched ignoring case. On a mismatch the exception is thrown before any
		// field changes.
		if (buf.readUniString().equalsIgnoreCase("[category]") == false)
			throw new IOException("Non recognized binary format");
	
		// The version read here only steers the date check below; it is replaced by
		// CURRENT_VERSION at the end.
		_version = buf.readUniString();
		_uuid = buf.readUniString();
		_name = buf.readUniString();
		_display_name = buf.readUniString();
		
		_icon_type = buf.readUniString();
		_icon_path = buf.readUniString();
		_icon_mask_type = buf.readUniString();
		_icon_mask_path = buf.readUniString();
	
		// Dates de creation presentes a partir de la version 1.3
		if (this.getVersion().compareTo("1.3") >= 0)
		{
			// The version is compared as a string, character by character: "1.2" skips these reads
			// and "1.3" performs them. When they are skipped, the creation date and time keep
			// whatever this object held before the call, which is empty for a new instance.
			setCreatedDate(buf.readUniString());
			setCreatedTime(buf.readUniString());
		}
		
		// Par la suite, la version courante
		_version = CURRENT_VERSION;
	}
	
	public void importFromBinary(InputStream bin) throws IOException
	{
		// Same layout and version handling as the Buffer variant; both must change together with
		// exportToBinary.
		if (BinaryUtil.readUniString(bin).equalsIgnoreCase("[category]") == false)
			throw new IOException("Non recognized binary format");
	
		_version = BinaryUtil.readUniString(bin);
		_uuid = BinaryUtil.readUniString(bin);
		_name = BinaryUtil.readUniString(bin);
		_display_name = BinaryUtil.readUniString(bin);
		
		_icon_type = BinaryUtil.readUniString(bin);
		_icon_path = BinaryUtil.readUniString(bin);
		_icon_mask_type = BinaryUtil.readUniString(bin);
		_icon_mask_path = BinaryUtil.readUniString(bin);
	
		// Dates de creation presentes a partir de la version 1.3
		if (this.getVersion().compareTo("1.3") >= 0)
		{
			setCreatedDate(BinaryUtil.readUniString(bin));
			setCreatedTime(BinaryUtil.readUniString(bin));
		}
		
		// Par la suite, la version courante
		_version = CURRENT_VERSION;
	}
	
	public void exportToBinary(OutputStream bout) throws IOException
	{
		BinaryUtil.writeUniString(bout, "[category]");
		BinaryUtil.writeUniString(bout, _version);
		
		BinaryUtil.writeUniString(bout, _uuid);
		BinaryUtil.writeUniString(bout, _name);
		BinaryUtil.writeUniString(bout, _display_name);
		
		BinaryUtil.writeUniString(bout, _icon_type);
		BinaryUtil.writeUniString(bout, _icon_path);
		BinaryUtil.writeUniString(bout, _icon_mask_type);
		BinaryUtil.writeUniString(bout, _icon_mask_path);
		
		// Always written, last. The importers read these back only when the version written above
		// compares at least "1.3", which holds for CURRENT_VERSION.
		BinaryUtil.writeUniString(bout, _created_date);
		BinaryUtil.writeUniString(bout, _created_time);
	}
}
