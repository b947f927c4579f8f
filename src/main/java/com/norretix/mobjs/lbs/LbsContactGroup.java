/*
 * Holds a named contact group with an owner, renders it as XML in toString, and moves it to and
 * from a binary record headed by a marker string. exportToBinary writes the header, version, owner
 * and name, and both importFromBinary overloads read that same order before resetting the version
 * to CURRENT_VERSION.
 */
package com.norretix.mobjs.lbs;

import com.norretix.mobjs.MappingObject;
import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LbsContactGroup implements MappingObject
{
	// Constants
	private static final String HEAD = "[lbs_contact_group]";
	/**
	 * The default constructor stamps this value on each instance, and every successful import
	 * stamps it again.
	 */
	public static String CURRENT_VERSION = "1.0";
	
	/**
	 * Accepts a buffer only if its leading string equals HEAD exactly; any read error gives false.
	 */
	public static boolean isValidBuffer(byte[] aBuffer)
	{
		ByteArrayInputStream bin = null;
		String tmp;
		
		try
		{
			bin = new ByteArrayInputStream(aBuffer);
			
			tmp = BinaryUtil.readUniString(bin);
			
			bin.close();
		} 
		catch (Exception e)
		{
			try
			{
				bin.close();
			} 
			catch (Exception e1)
			{
			}
			
			return false;
		}
		
		return tmp.equals(LbsContactGroup.HEAD);
	}
	
	
	// Variables
	private String _owner = "";
	private String _name = "";
	
	private String _version = CURRENT_VERSION;
	
	
	// Constructor
	public LbsContactGroup()
	{
		super();
		
		_version = CURRENT_VERSION;
		_owner = "";
		_name = "";
	}
	
	
	/**
	 * Copies version, owner and name through the setters; clone() relies on this constructor.
	 */
	public LbsContactGroup(LbsContactGroup copied)
	{
		setVersion(copied.getVersion());
		setOwner(copied.getOwner());
		setName(copied.getName());
	}
	
	
	// Getter and Setter
	protected final void setVersion(String aVersion)
	{
		_version = aVersion;
	}
	
	
	public String getVersion()
	{
		return _version;
	}
	
	
	public void setOwner(String aOwner)
	{
		_owner = aOwner;
	}
	
	
	public String getOwner()
	{
		return _owner;
	}
	
	
	public void setName(String aName)
	{
		_name = aName;
	}
	
	
	public String getName()
	{
		return _name;
	}
	
	
	@Override
	public String toString()
	{
		String xml;
		
		xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
		
		xml += "<lbs_contact_group version=\"";
		xml += getVersion();
		xml += "\">\n";
		
		xml += "\t<owner><![CDATA[";
		xml += getOwner();
		xml += "]]></owner>\n";
		
		xml += "\t<name><![CDATA[";
		xml += getName();
		xml += "]]></name>\n";
		
		xml += "</lbs_contact_group>";
		
		return xml;
	}
	
	
	@Override
	public Object clone()
	{
		return new LbsContactGroup(this);
	}
	
	
	/**
	 * A header other than HEAD, compared ignoring case, raises IOException. The version read from
	 * the record is then replaced, because this layout has no version-dependent fields.
	 */
	@Override
	public void importFromBinary(Buffer buf) throws IOException
	{
		if(! buf.readUniString().equalsIgnoreCase(HEAD))
		{
			throw new IOException("Non recognized binary format");
		}
		
		_version = buf.readUniString();
		_owner = buf.readUniString();
		_name = buf.readUniString();
		
		setVersion(CURRENT_VERSION);
	}
	
	
	/**
	 * Stream counterpart of the Buffer overload, reading the same fields in the same order.
	 */
	@Override
	public void importFromBinary(InputStream aIn) throws IOException
	{
		if(! BinaryUtil.readUniString(aIn).equalsIgnoreCase(HEAD))
		{
			throw new IOException("Non recognized binary format");
		}
		
		_version = BinaryUtil.readUniString(aIn);
		_owner = BinaryUtil.readUniString(aIn);
		_name = BinaryUtil.readUniString(aIn);
		
		setVersion(CURRENT_VERSION);
	}
	
	
	/**
	 * The field order here defines what both import methods must read.
	 */
	@Override
	public void exportToBinary(OutputStream aOut) throws IOException
	{
		BinaryUtil.writeUniString(aOut, HEAD);
		BinaryUtil.writeUniString(aOut, _version);
		BinaryUtil.writeUniString(aOut, _owner);
		BinaryUtil.writeUniString(aOut, _name);
	}
}
