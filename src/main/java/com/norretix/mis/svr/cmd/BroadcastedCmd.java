/*
 * Holds one broadcast message's strings and numbers and converts them to and from binary. The
 * byte-array constructor parses a raw frame by itself: it checks a leading short against
 * ClientCommandTable.BROADCAST_COMMAND and reads length-prefixed UTF-8 strings with bounds checks.
 * exportToBinary and both importFromBinary overloads let the superclass handle its part first,
 * then write or read the same field sequence in the same order. clone makes a field-by-field copy
 * and toString renders an XML dump.
 */
package com.norretix.mis.svr.cmd;

import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;
import com.norretix.util.basic.QcHelp;
import com.norretix.util.basic.UTF8StrCodec;
import com.norretix.mis.svr.defs.ClientCommandTable;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BroadcastedCmd extends MisSvrCommand
{
	private String _uuid;
	private String _channel	;
	private String _sender;
	private String _receiver;
	private String _message_name;
	private String _content;
	/**
	 * Held as a long, but every binary path in this class carries it as an integer.
	 */
	private long _priority;
	private String _download_path ;
	private long _attached_file_length;
	private long _broadcasted_time;

	/**
	 * Every string starts as "" and every number as 0, so getters return null only after a setter
	 * stores null; clone starts from this state.
	 */
	public BroadcastedCmd()
	{
		super(5);
		_uuid = "";
		_channel = "";
		_sender = "";
		_receiver = "";
		_message_name = "";
		_content = "";
		_priority = 0;
		_download_path = "";
		_attached_file_length = 0;
		_broadcasted_time = 0;
	}

	/**
	 * Reads a short command type, then id, channel, sender, message name and content, each as a
	 * long byte count followed by that many UTF-8 bytes. Next come an integer priority, the
	 * download path in the same length-prefixed form, and two longs for attached file length and
	 * broadcast time.
	 */
	public BroadcastedCmd(byte[] aData, int aDataLen) throws IOException
	{
		super(5);

		ByteArrayInputStream bin = null;
		IOException ioer = null;
		try
		{
			bin 								= new ByteArrayInputStream(aData);
			// A mismatched type aborts before any field is set.
			if ( BinaryUtil.readShort(bin) != ClientCommandTable.BROADCAST_COMMAND )
			{
				throw new IOException("Invalid Command Type");
			}
				
			// checkLength validates each count before allocation, so a corrupt or negative count
			// fails with IOException instead of producing an oversized or negative-size array.
			byte [] buf = new  byte[checkLength(bin, BinaryUtil.readLong(bin))]	;
			BinaryUtil.readBinary(bin, buf, buf.length);
			this.setId( UTF8StrCodec.decode(buf) );
			
			buf = new  byte[checkLength(bin, BinaryUtil.readLong(bin))]	;
			BinaryUtil.readBinary(bin, buf, buf.length);
			this.setChannel(UTF8StrCodec.decode(buf));
			
			buf = new  byte[checkLength(bin, BinaryUtil.readLong(bin))]	;
			BinaryUtil.readBinary(bin, buf, buf.length);
			this.setSender(UTF8StrCodec.decode(buf));
			
			buf = new  byte[checkLength(bin, BinaryUtil.readLong(bin))]	;
			BinaryUtil.readBinary(bin, buf, buf.length);
			this.setMessageName(UTF8StrCodec.decode(buf));
			
			buf = new  byte[checkLength(bin, BinaryUtil.readLong(bin))]	;
			BinaryUtil.readBinary(bin, buf, buf.length);
			this.setContent(UTF8StrCodec.decode(buf));
			
			this.setPriority(BinaryUtil.readInteger(bin));
			
			buf = new  byte[checkLength(bin, BinaryUtil.readLong(bin))]	;
			BinaryUtil.readBinary(bin, buf, buf.length);
			this.setDownloadPath(UTF8StrCodec.decode(buf));
			
			this.setAttachedFileLength(BinaryUtil.readLong(bin) );
			this.setBroadcastedTime(BinaryUtil.readLong(bin) );	
		}
		catch(Exception ee)
		{
			// Any failure, including the type mismatch above or a short read, becomes a plain
			// IOException that keeps only the original message text.
			ioer = new IOException(ee.getMessage());
		}
		finally
		{
			// The stream is closed before the stored exception is rethrown, and a failure while
			// closing is ignored so it cannot replace the parse error.
			try { QcHelp.safeCloseInputStream(bin); } catch (Exception e) {}
			if (ioer != null)
			{
				throw ioer;
			}
		}
	}

	/**
	 * Accepts a length only between 0 and the bytes still unread. With 10 bytes left, 12 throws
	 * and 10 returns 10. Because available() returns an int, the narrowing cast cannot overflow
	 * once the check passes.
	 */
	private static int checkLength(ByteArrayInputStream bin, long len) throws IOException
	{
		if (len < 0 || len > bin.available())
		{
			throw new IOException("Invalid data length");
		}
		return (int) len;
	}

	public void setId(String id)
	{
		_uuid = id;
	}

	public String getId()
	{
		return _uuid;
	}

	public void setChannel(String channel)
	{
		_channel = channel;
	}

	public String getChannel()
	{
		return _channel;
	}

	public void setSender(String sender)
	{
		_sender = sender;
	}

	public String getSender()
	{
		return _sender;
	}

	public void setReceiver(String receiver)
	{
		_receiver = receiver;
	}

	public String getReceiver()
	{
		return _receiver;
	}

	public void setMessageName(String message_name)
	{
		_message_name = message_name;
	}

	public String getMessageName()
	{
		return _message_name;
	}

	public void setContent(String content)
	{
		_content = content;
	}

	public String getContent()
	{
		return _content;
	}

	public void setPriority(long priority)
	{
		_priority = priority;
	}

	public long getPriority()
	{
		return _priority;
	}

	public void setDownloadPath(String download_path)
	{
		_download_path = download_path;
	}

	public String getDownloadPath()
	{
		return _download_path;
	}

	public void setAttachedFileLength(long attached_file_length)
	{
		_attached_file_length = attached_file_length;
	}

	public long getAttachedFileLength()
	{
		return _attached_file_length;
	}

	public void setBroadcastedTime(long broadcasted_time)
	{
		_broadcasted_time = broadcasted_time;
	}

	public long getBroadcastedTime()
	{
		return _broadcasted_time;
	}
	
	/**
	 * Copies the command type and each field through the setters; the strings are immutable, so
	 * sharing them lets neither object affect the other.
	 */
	public Object clone() 
	{
		BroadcastedCmd cmd = new BroadcastedCmd();
		cmd.setCommandType(this.getCommandType());
		cmd.setId(this.getId());
		cmd.setChannel(this.getChannel());
		cmd.setSender(this.getSender());
		cmd.setReceiver(this.getReceiver());
		cmd.setMessageName(this.getMessageName());
		cmd.setContent(this.getContent());
		cmd.setPriority(this.getPriority());
		cmd.setDownloadPath(this.getDownloadPath());
		cmd.setAttachedFileLength(this.getAttachedFileLength());
		cmd.setBroadcastedTime(this.getBroadcastedTime());
		return cmd;
	}
	
	public String toString()
	{
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
		xml += "<mis_svr_command>\n";
		xml += "\t<command_type><![CDATA[" + this.getCommandType() + "]]></command_type>\n";
		
		xml += "\t<id><![CDATA[" + this.getId() + "]]></id>\n";
		xml += "\t<channel><![CDATA[" + this.getChannel() + "]]></channel>\n";
		xml += "\t<sender><![CDATA[" + this.getSender() + "]]></sender>\n";
		xml += "\t<receiver><![CDATA[" + this.getReceiver() + "]]></receiver>\n";
		xml += "\t<message_name><![CDATA[" + this.getMessageName() + "]]></message_name>\n";
		xml += "\t<content><![CDATA[" + this.getContent() + "]]></content>\n";
		xml += "\t<priority><![CDATA[" + this.getPriority() + "]]></priority>\n";
		xml += "\t<download_path><![CDATA[" + this.getDownloadPath() + "]]></download_path>\n";
		xml += "\t<attached_file_length><![CDATA[" + this.getAttachedFileLength() + "]]></attached_file_length>\n";
		xml += "\t<broadcasted_time><![CDATA[" + this.getBroadcastedTime() + "]]></broadcasted_time>\n";
		
		xml += "</mis_svr_command>";
		return xml;
	}
	
	public void exportToBinary(OutputStream bout) throws IOException
	{
		// The superclass writes its own part first. The order below must match both
		// importFromBinary overloads, which read exactly this sequence.
		super.exportToBinary(bout);

		BinaryUtil.writeUniString(bout, this.getId() );
		BinaryUtil.writeUniString(bout, this.getChannel() );
		BinaryUtil.writeUniString(bout, this.getSender() );
		BinaryUtil.writeUniString(bout, this.getReceiver() );
		BinaryUtil.writeUniString(bout, this.getMessageName() );
		BinaryUtil.writeUniString(bout, this.getContent() );
		// The cast keeps only the low 32 bits of priority, so 4294967301 is written as 5; the
		// import side widens the integer back to long.
		BinaryUtil.writeInteger(bout, (int)this.getPriority() );
		BinaryUtil.writeUniString(bout, this.getDownloadPath() );
		BinaryUtil.writeLong(bout, this.getAttachedFileLength() );
		BinaryUtil.writeLong(bout, this.getBroadcastedTime());
	}

	public void importFromBinary(Buffer buf) throws IOException
	{
		super.importFromBinary(buf);
		// The check runs after the superclass import, so it tests the command type as that call
		// left it; a mismatch throws before any field here is read.
		if(this.getCommandType() != ClientCommandTable.BROADCAST_COMMAND ) throw new IOException("Not an valid command (Wrong Type)");
		
		this.setId( buf.readUniString() );
		this.setChannel( buf.readUniString() );
		this.setSender( buf.readUniString() );
		this.setReceiver( buf.readUniString() );
		this.setMessageName( buf.readUniString() );
		this.setContent( buf.readUniString() );
		this.setPriority( buf.readInteger() );
		this.setDownloadPath( buf.readUniString() );
		this.setAttachedFileLength( buf.readLong() );
		this.setBroadcastedTime( buf.readLong() );
	}
	
	
	/**
	 * Same sequence as the Buffer overload, read from a stream through BinaryUtil; a change to the
	 * field order has to be made in exportToBinary and in both import methods together.
	 */
	public void importFromBinary(InputStream bin) throws IOException
	{
		super.importFromBinary(bin);
		if(this.getCommandType() != ClientCommandTable.BROADCAST_COMMAND ) throw new IOException("Not an valid command (Wrong Type)");
		
		this.setId( BinaryUtil.readUniString(bin) );
		this.setChannel( BinaryUtil.readUniString(bin) );
		this.setSender( BinaryUtil.readUniString(bin) );
		this.setReceiver( BinaryUtil.readUniString(bin) );
		this.setMessageName( BinaryUtil.readUniString(bin) );
		this.setContent( BinaryUtil.readUniString(bin) );
		this.setPriority( BinaryUtil.readInteger(bin) );
		this.setDownloadPath( BinaryUtil.readUniString(bin) );
		this.setAttachedFileLength( BinaryUtil.readLong(bin) );
		this.setBroadcastedTime( BinaryUtil.readLong(bin) );
	}
}
