/*
 * Holds a broadcast text message with an id, a format version, a broadcast timestamp and an expiry
 * duration, and converts it to XML text and to a binary form that starts with the marker string
 * "[marquee]". exportToBinary writes the marker first, and both import overloads reject input that
 * does not begin with it. isValidBuffer lets a caller test a byte array for the marker before
 * importing. An empty version read from binary is replaced by CURRENT_VERSION, which is also the
 * version of every new instance.
 */
package com.norretix.mobjs.marquee;

import com.norretix.mobjs.MappingObject;
import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Marquee
	implements MappingObject
{
	/**
	 * Version given to new instances and used in place of an empty version string in imported
	 * data.
	 */
	public static String CURRENT_VERSION = "1.1";

	private String _uuid = "";
	private String _version = CURRENT_VERSION;
	private String _message = "";
	/**
	 * Both longs are stored as given; the code applies no unit or range check and writes them with
	 * writeLong.
	 */
	private long _broadcasted_time = 0;
	private long _duration = 0;
	
	public Marquee()
	{
		_uuid = "";
		_version = CURRENT_VERSION;
		_message = "";
		_broadcasted_time = 0;
		_duration = 0;
	}

	/**
	 * check whether the contain of the buffer is a valid marquee
	 * @param aBuffer binary buffer to check for
	 * @return true is valid marquee binary, otherwise false
	 */	
	static public boolean isValidBuffer(byte[] aBuffer)
	{
        ByteArrayInputStream bin = null;
        String tmp = null;
		try
		{
	        bin = new ByteArrayInputStream(aBuffer);
	        tmp = BinaryUtil.readUniString(bin);
	        
	        bin.close(); bin = null;
		}
        catch(Exception e)
        {
			// bin is still null when the ByteArrayInputStream constructor itself failed, so close
			// is wrapped in its own try and the method still returns false.
			try
			{
				bin.close();
			}
			catch(Exception ne){}
			bin = null;
			
			/* return false status */
        	return false;
        }
		
		return (tmp.equals("[marquee]") ? true : false);
	}

	public void setId(String id)
	{
		this._uuid = id;
	}
	
	public String getId()
	{
		return this._uuid;
	}
	
	/**
	 * Only this package and subclasses can change the version, and subclasses cannot override how
	 * it is stored; clone uses it to copy the version over.
	 */
	protected final void setVersion(String version)
	{
		this._version = version;
	}
	
	public String getVersion()
	{
		return this._version;
	}
	
	public void setBroadcastedTimestamp(long timestamp)
	{
		this._broadcasted_time = timestamp;
	}
	
	public long getBroadcastedTimestamp()
	{
		return this._broadcasted_time;
	}
	
	public void setExpiredDuration(long duration)
	{
		this._duration = duration;
	}
	
	public long getExpiredDuration()
	{
		return this._duration;
	}

	public void setMessage(String attr)
	{
		this._message = attr;
	}
	
	public String getMessage()
	{
		return this._message;
	}
	
	/**
	 * presenting the marquee into string value
	 * @return string value of marquee
	 */		
	public String toString()
	{
		String xml = "";
		xml += ("<?xml version=" + "\"" + "1.0" + "\"" + " " + "encoding" + "=" + "\"" + "UTF-8" + "\"" + "?>" + "\n");
		xml += ("<marquee id=" + "\"");
		xml += (this.getId());
		
		xml += ("\" version=" + "\"");
		xml += (this.getVersion());
				
		xml += ("\" broadcasted_timestamp=" + "\"");
		xml += (new Long(this.getBroadcastedTimestamp()).toString());
		
		xml += ("\" expired_duration=" + "\"");
		xml += (new Long(this.getExpiredDuration()).toString());
		xml += ("\">" + "\n");
		
		xml += ("\t" + "<message>" + "<![CDATA[" + this.getMessage() + "]]>" + "</message>" + "\n");
		xml += ("</marquee>");
				
		return xml;		
	}	
	
	/**
	 * create a clone of this object
	 * @return the cloned object
	 */		
	public Object clone()
	{
	    Marquee marquee = new Marquee();
	    
	    marquee.setId(this.getId());
	    marquee.setVersion(this.getVersion());
	    marquee.setBroadcastedTimestamp(this.getBroadcastedTimestamp());
	    marquee.setExpiredDuration(this.getExpiredDuration());
	    marquee.setMessage(this.getMessage());
	    
	    return marquee;
	}

	/**
	 * Checks the leading marker ignoring case and throws IOException before touching any field if
	 * it differs. It then reads the version, id, message and both longs in the order
	 * exportToBinary writes them.
	 */
	public void importFromBinary(Buffer buf) throws IOException
	{
	    if(!(buf.readUniString()).equalsIgnoreCase("[marquee]"))
	        throw new IOException("Non recognized binary format");
	    
	    this._version = buf.readUniString();
	    // An empty string becomes CURRENT_VERSION: "" turns into "1.1", while "1.0" is kept as it
	    // is.
	    this._version = ((this._version.equals("")) ? CURRENT_VERSION : this._version);
	    	    
	    this._uuid = buf.readUniString();
	    this._message = buf.readUniString();
	    this._broadcasted_time = buf.readLong();
	    this._duration = buf.readLong();
	}
	
	/**
	 * Stream version of the Buffer overload, with the same marker check, field order and
	 * empty-version rule.
	 */
	public void importFromBinary(InputStream bin) throws IOException
	{
	    if(!(BinaryUtil.readUniString(bin)).equalsIgnoreCase("[marquee]"))
	        throw new IOException("Non recognized binary format");
	    
	    this._version = BinaryUtil.readUniString(bin);
	    this._version = ((this._version.equals("")) ? CURRENT_VERSION: this._version);
	    	    
	    this._uuid = BinaryUtil.readUniString(bin);
	    this._message = BinaryUtil.readUniString(bin);
	    this._broadcasted_time = BinaryUtil.readLong(bin);
	    this._duration = BinaryUtil.readLong(bin);
	}
	
	/**
	 * The binary order is marker, version, id, message, timestamp, duration. The version comes
	 * before the id here, although toString lists the id first, and both import overloads rely on
	 * this order.
	 */
	public void exportToBinary(OutputStream bout) throws IOException
	{	    
	    BinaryUtil.writeUniString(bout, "[marquee]");
	    BinaryUtil.writeUniString(bout, this._version);
	    BinaryUtil.writeUniString(bout, this._uuid);
	    BinaryUtil.writeUniString(bout, this._message);
	    BinaryUtil.writeLong(bout, this._broadcasted_time);
	    BinaryUtil.writeLong(bout, this._duration);
	}
}
