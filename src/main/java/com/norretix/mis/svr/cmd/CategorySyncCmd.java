/*
 * Carries a category record of four strings plus two optional byte payloads, each with an explicit
 * length, between object and binary form. A byte-array constructor parses a raw frame using
 * checked long length prefixes, and logs and rewraps any failure. exportToBinary writes the
 * superclass part, then the strings, the integer-length payloads and the dates, and both
 * importFromBinary overloads read that order back. In each parsing path, a payload length of 0 or
 * less leaves its array null. clone deep-copies the payloads and toString renders an XML dump.
 */
package com.norretix.mis.svr.cmd;

import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;
import com.norretix.util.basic.Logger;
import com.norretix.util.basic.MimeCodec;
import com.norretix.util.basic.QcHelp;
import com.norretix.util.basic.UTF8StrCodec;
import com.norretix.mis.svr.defs.ClientCommandTable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CategorySyncCmd extends MisSvrCommand
{
	private String _category;
	private String _title;
	private String _created_date;
	private String _created_time;
	/**
	 * The length is stored apart from the array. Code that writes or copies the payload uses this
	 * value, not the array's own length, so anyone calling the setters must keep the two
	 * consistent.
	 */
	private long  _icon_length ;
	private byte[] _icon_data ;
	private long  _icon_mask_length ;
	private byte[] _icon_mask_data ;
	
	public CategorySyncCmd()
	{
		super(4);
		_category = "";
		_title = "";
		_created_date = "";
		_created_time = "";
		_icon_length = 0;
		_icon_data = null;
		_icon_mask_length = 0;
		_icon_mask_data = null;
	}

	/**
	 * Reads a short command type, then category and title as UTF-8 strings each preceded by a long
	 * byte count. Each payload follows as a long length plus that many bytes when positive, and
	 * created date and time come last in the same string form.
	 */
	public CategorySyncCmd(byte[] aData, int aDataLen) throws IOException
	{
		super(4);
		
		ByteArrayInputStream bin = null;
		IOException ioer = null;
		try
		{
			bin 						= new  ByteArrayInputStream(aData);
			if ( BinaryUtil.readShort(bin) != ClientCommandTable.CATEGORY_SYNC_COMMAND )
			{
				throw new IOException("Invalid Command Type");
			}
			
			byte [] buf = new  byte[checkLength(bin, BinaryUtil.readLong(bin))]	;
			BinaryUtil.readBinary(bin, buf, buf.length);
			this.setCategory( UTF8StrCodec.decode(buf) );
			
			buf = new  byte[checkLength(bin, BinaryUtil.readLong(bin))]	;
			BinaryUtil.readBinary(bin, buf, buf.length);
			this.setTitle(UTF8StrCodec.decode(buf));
			
			// A length of 0 or -1 reads no bytes and stores a null array, while the stored length
			// keeps the value read.
			this.setIconLength( BinaryUtil.readLong(bin));
			if(this.getIconLength()>0)
			{
				buf = new  byte[checkLength(bin, this.getIconLength())]	;
				BinaryUtil.readBinary(bin, buf, buf.length);
				this.setIconData(buf);
			}
			else
			{
				this.setIconData(null);
			}
			
			
			this.setIconMaskLength( BinaryUtil.readLong(bin));
			if(this.getIconMaskLength()>0)
			{
				buf = new  byte[checkLength(bin, this.getIconMaskLength())]	;
				BinaryUtil.readBinary(bin, buf, buf.length);
				this.setIconMaskData(buf);
			}
			else
			{
				this.setIconMaskData(null);
			}
			
			buf = new  byte[checkLength(bin, BinaryUtil.readLong(bin))]	;
			BinaryUtil.readBinary(bin, buf, buf.length);
			this.setCreatedDate( UTF8StrCodec.decode(buf));
			
			buf = new  byte[checkLength(bin, BinaryUtil.readLong(bin))]	;
			BinaryUtil.readBinary(bin, buf, buf.length);
			this.setCreatedTime(UTF8StrCodec.decode(buf));
		}	
		catch(Exception ee)
		{
			// The message is logged as a warning, then rewrapped into an IOException with the same
			// text; finally closes the stream before rethrowing it.
			Logger.instance().logWarning(this.getClass(), ee.getMessage());
			ioer = new IOException(ee.getMessage());
		}
		finally
		{
			try { QcHelp.safeCloseInputStream(bin); } catch (Exception e) {}
			if (ioer != null)
			{
				throw ioer;
			}
		}
		
	}
	/**
	 * Rejects negative lengths and lengths beyond the unread bytes. A declared payload of 5000
	 * with 300 bytes left throws before anything is allocated.
	 */
	private static int checkLength(ByteArrayInputStream bin, long len) throws IOException
	{
		if (len < 0 || len > bin.available())
		{
			throw new IOException("Invalid data length");
		}
		return (int) len;
	}
	/**
	 * Reads exactly len bytes from a stream whose read calls may return fewer than requested. The
	 * working buffer is capped at 8192 bytes, so memory grows only as bytes arrive instead of
	 * being allocated up front from the declared length. For len 20000 the requests are 8192,
	 * 8192, then 3616, smaller if the stream delivers less. Callers pass only positive lengths.
	 */
	private static byte[] readChunked(InputStream bin, int len) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] chunk = new byte[Math.min(len, 8192)];
		while (out.size() < len)
		{
			int n = bin.read(chunk, 0, Math.min(chunk.length, len - out.size()));
			// Each request asks for at least one byte, so read either blocks for data or returns
			// -1; -1 before len bytes have arrived is treated as truncation.
			if (n < 0) throw new EOFException("Unexpected end of stream");
			out.write(chunk, 0, n);
		}
		return out.toByteArray();
	}
	
	public void setCategory(String category)
	{_category = category;}
	public String getCategory()
	{return _category;}
	
	public void setTitle(String title)
	{_title = title;}
	public String getTitle()
	{return _title;}
	
	public void setCreatedDate(String created_date)
	{_created_date = created_date;}
	public String getCreatedDate()
	{return _created_date;}
	
	public void setCreatedTime(String created_time)
	{_created_time = created_time;}
	public String getCreatedTime()
	{return _created_time;}
	
	public void setIconLength(long aIconLength)
	{_icon_length = aIconLength;}
	
	public long getIconLength()
	{return _icon_length;}
	
	public void setIconData(byte[] aIconData)
	{_icon_data = aIconData;}
	
	public byte[] getIconData()
	{return _icon_data;}
			
	public void setIconMaskLength(long aIconMaskLength)
	{_icon_mask_length = aIconMaskLength;}
	
	public long getIconMaskLength()
	{return _icon_mask_length;}
	
	public void setIconMaskData(byte[] aIconMaskData)
	{_icon_mask_data = aIconMaskData;}
	
	public byte[] getIconMaskData()
	{return _icon_mask_data;}
	
	/**
	 * Gives the copy its own arrays of getIconLength and getIconMaskLength bytes, so changing them
	 * leaves the original untouched. System.arraycopy needs each source array to hold at least its
	 * stored length, and a positive length with a null array throws NullPointerException.
	 */
	public Object clone() 
	{
		CategorySyncCmd cmd = new CategorySyncCmd();
		cmd.setCommandType(this.getCommandType());
		cmd.setCategory(this.getCategory());
		cmd.setTitle(this.getTitle());
		cmd.setCreatedDate(this.getCreatedDate());
		cmd.setCreatedTime(this.getCreatedTime());
		
		cmd.setIconLength(this.getIconLength());

		byte[] icon_data = null;
		if(this.getIconLength()>0)
		{
			icon_data = new byte[(int)this.getIconLength()];
			System.arraycopy(this.getIconData(), 0, icon_data, 0, (int)this.getIconLength());
		}					
		
		cmd.setIconData(icon_data);
		
		cmd.setIconMaskLength(this.getIconMaskLength());
		byte[] icon_mask_data = null;
		if(this.getIconMaskLength()>0)
		{
			icon_mask_data = new byte[(int)this.getIconMaskLength()];
			System.arraycopy(this.getIconMaskData(), 0, icon_mask_data, 0, (int)this.getIconMaskLength());
		}			
		
		cmd.setIconMaskData(icon_mask_data);
					
		return cmd;
	}
	
	/**
	 * A payload element appears only when its length is positive and holds the text from
	 * MimeCodec.encode; here the dates precede the payloads, unlike in the binary layout.
	 */
	public String toString()
	{
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
		xml += "<mis_svr_command>\n";
		xml += "\t<command_type><![CDATA[" + this.getCommandType() + "]]></command_type>\n";
		xml += "\t<category><![CDATA[" + this.getCategory() + "]]></category>\n";
		xml += "\t<title><![CDATA[" + this.getTitle() + "]]></title>\n";
		xml += "\t<created_date><![CDATA[" + this.getCreatedDate() + "]]></created_date>\n";
		xml += "\t<created_time><![CDATA[" + this.getCreatedTime() + "]]></created_time>\n";
		
		xml += "\t<icon_length><![CDATA[" + this.getIconLength() + "]]></icon_length>\n";
		
		if(this.getIconLength()>0)
		{
			xml += "\t<icon_data><![CDATA[" + new String(MimeCodec.encode(this.getIconData())) + "]]></icon_data>\n";	
		}
			
		xml += "\t<icon_mask_length><![CDATA[" + this.getIconMaskLength() + "]]></icon_mask_length>\n";
		
		if(this.getIconMaskLength()>0)
		{
			xml += "\t<icon_mask_data><![CDATA[" + new String(MimeCodec.encode(this.getIconMaskData())) + "]]></icon_mask_data>\n";	
		}
			
		
		xml += "</mis_svr_command>";
		return xml;
	}
	
	/**
	 * Writes category, title, each payload, then created date and time, and both importFromBinary
	 * overloads read this order. A payload's bytes follow its count only when the length is
	 * positive, so a length of 0 writes the count alone.
	 */
	public void exportToBinary(OutputStream bout) throws IOException
	{
		super.exportToBinary(bout);
		BinaryUtil.writeUniString(bout, this.getCategory());
		BinaryUtil.writeUniString(bout, this.getTitle());
		
		// The cast keeps only the low 32 bits of the long length.
		BinaryUtil.writeInteger(bout, (int) this.getIconLength() );
		if(this.getIconLength()>0)
		{
			BinaryUtil.writeBinary(bout, this.getIconData(), 0, (int)this.getIconLength());
		}					
		
		BinaryUtil.writeInteger(bout, (int) this.getIconMaskLength() );
		if(this.getIconMaskLength()>0)
		{
			BinaryUtil.writeBinary(bout, this.getIconMaskData(), 0, (int)this.getIconMaskLength());
		}
		
		BinaryUtil.writeUniString(bout, this.getCreatedDate());
		BinaryUtil.writeUniString(bout, this.getCreatedTime());
		
	}
	
	/**
	 * Sizes each payload array from the integer length just read; a length of 0 or less reads no
	 * bytes and stores null.
	 */
	public void importFromBinary(Buffer buf) throws IOException
	{
		super.importFromBinary(buf);
		if(this.getCommandType() != ClientCommandTable.CATEGORY_SYNC_COMMAND ) throw new IOException("Not an valid command (Wrong Type)");
			
		this.setCategory( buf.readUniString());
		this.setTitle( buf.readUniString());
		
		this.setIconLength( buf.readInteger() );
		byte[] buf_data = null;
		if(this.getIconLength()>0)
		{
			buf_data = new byte[(int)this.getIconLength()];
			buf.readBinary( buf_data, (int)this.getIconLength());
		}					
		this.setIconData(buf_data);
		
		this.setIconMaskLength( buf.readInteger() );
		byte[] buf_mask_data = null;
		if(this.getIconMaskLength()>	0)
		{
			buf_mask_data = new byte[(int)this.getIconMaskLength()];
			buf.readBinary(buf_mask_data, (int)this.getIconMaskLength());
		}
		this.setIconMaskData(buf_mask_data);
			
		this.setCreatedDate(buf.readUniString());
		this.setCreatedTime(buf.readUniString());
	}
	
	/**
	 * Unlike the Buffer overload, this one gathers payload bytes with readChunked, so a stream
	 * that delivers data in pieces is read fully and one that ends early raises EOFException.
	 */
	public void importFromBinary(InputStream bin) throws IOException
	{
		super.importFromBinary(bin);
		if(this.getCommandType() != ClientCommandTable.CATEGORY_SYNC_COMMAND ) throw new IOException("Not an valid command (Wrong Type)");
			
		this.setCategory( BinaryUtil.readUniString(bin));
		this.setTitle( BinaryUtil.readUniString(bin));
		
		this.setIconLength( BinaryUtil.readInteger(bin) );
		byte[] buf = null;
		if(this.getIconLength()>0)
		{
			buf = readChunked(bin, (int)this.getIconLength());
		}					
		this.setIconData(buf);
		
		this.setIconMaskLength( BinaryUtil.readInteger(bin) );
		byte[] buf_mask = null;
		if(this.getIconMaskLength()>	0)
		{
			buf_mask = readChunked(bin, (int)this.getIconMaskLength());
		}
		this.setIconMaskData(buf_mask);
			
		this.setCreatedDate(BinaryUtil.readUniString(bin));
		this.setCreatedTime(BinaryUtil.readUniString(bin));
	}
}
