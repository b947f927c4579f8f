/*
 * Holds a subscription-deactivated command, whose only fields are the category, channel and status
 * strings. The byte-array constructor parses a short type followed by three length-prefixed UTF-8
 * blocks. exportToBinary writes the base-class part and then the three strings, in the order both
 * importFromBinary overloads read them back. clone copies the type and strings, and toString
 * renders them as XML.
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

/**
 * Subscription deactivated command (command type 2), carrying the category,
 * channel and status of the subscription.
 */
public class SubscriptionDeactivatedCmd extends MisSvrCommand {
	private String 		_category = "";
	private String 		_channel = "";
	private String		_status = "";	
	
	public SubscriptionDeactivatedCmd() {
		super(2); //2 is command number for SubscriptionDeactivated
		
		_category = "";
		_channel = "";		
		_status = "";		
	}
	
	/**
	 * Only the first count bytes of cmd are visible to the parser, and readBlock measures each
	 * length against what remains of those bytes.
	 */
	public SubscriptionDeactivatedCmd(final byte[] cmd, final int count) throws IOException {
		super(2); //2 is command number for SubscriptionDeactivated
		
		//parse content out.
		ByteArrayInputStream bin = null;
		
		try {
			bin = new ByteArrayInputStream(cmd, 0, count);
			
			// Checking the type first means a different command fails before any field is set.
			if (BinaryUtil.readShort(bin) != ClientCommandTable.SUBSCRIPTION_DEACTIVATED_COMMAND)
			{
				String msg = "Invalid Command Type";
				throw new IOException(msg);
			}			
			
			// Each string is a length from readLong followed by that many bytes decoded as UTF-8,
			// in the order category, channel, status.
			long len = BinaryUtil.readLong(bin);
			byte[] buf = readBlock(bin, len);
			this.setCategory(UTF8StrCodec.decode(buf));					
			
			len = BinaryUtil.readLong(bin);
			buf = readBlock(bin, len);
			this.setChannel(UTF8StrCodec.decode(buf));					
			
			len = BinaryUtil.readLong(bin);
			buf = readBlock(bin, len);
			this.setStatus(UTF8StrCodec.decode(buf));					
		}
		catch (Exception e)
		{
			// Any failure, including a wrong type or a rejected length, is rethrown as an
			// IOException with only the original message. Nothing is logged here.
			throw new IOException(e.getMessage());
		}
		finally
		{
			try {
				QcHelp.safeCloseInputStream(bin);
			} catch (Exception e) {}
		}
	}

	/**
	 * Rejects a negative length, or one larger than the unread bytes, before allocating, which
	 * keeps the int cast in range. For example, a length of 8 with 5 bytes left throws, while 0
	 * yields an empty array.
	 */
	private static byte[] readBlock(final ByteArrayInputStream bin, final long len) throws IOException {
		if (len < 0 || len > bin.available())
		{
			throw new IOException("Invalid field length");
		}
		byte[] buf = new byte[(int)len];
		BinaryUtil.readBinary(bin, buf, buf.length);
		return buf;
	}

	/**
	 * @param category the _category to set
	 */
	public void setCategory(String category) {
		this._category = category;
	}

	/**
	 * @return the _category
	 */
	public String getCategory() {
		return _category;
	}

	/**
	 * @param channel the _channel to set
	 */
	public void setChannel(String channel) {
		this._channel = channel;
	}

	/**
	 * @return the _channel
	 */
	public String getChannel() {
		return _channel;
	}

	/**
	 * @param status the _status to set
	 */
	public void setStatus(String status) {
		this._status = status;
	}

	/**
	 * @return the _status
	 */
	public String getStatus() {
		return _status;
	}
	
	@Override
	public Object clone() {
		// The type and the three immutable strings are copied, so the clone can be changed without
		// affecting this object.
		SubscriptionDeactivatedCmd clonedCmd = new SubscriptionDeactivatedCmd();
		
		clonedCmd.setCommandType(this.getCommandType());
		
		clonedCmd.setCategory(this.getCategory());				
		clonedCmd.setChannel(this.getChannel());						
		clonedCmd.setStatus(this.getStatus());
		
		return clonedCmd;
	}
	
	@Override
	public String toString() {
		
		// XML description of this command.
		String mis_svr_command = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
		mis_svr_command += "<mis_svr_command>\n";
			// Values go into CDATA sections exactly as stored.
			mis_svr_command += "\t<command_type><![CDATA[" + this.getCommandType() + "]]></command_type>\n";
			mis_svr_command += "\t<category><![CDATA[" + this.getCategory() + "]]></category>\n";
			mis_svr_command += "\t<channel><![CDATA[" + this.getChannel() + "]]></channel>\n";
			mis_svr_command += "\t<status><![CDATA[" + this.getStatus() + "]]></status>\n";
		mis_svr_command += "</mis_svr_command>";
		return mis_svr_command;
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//Object persistence/overhead methods
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public void exportToBinary(final OutputStream _out) throws IOException {
		// The order here must match both importFromBinary overloads: base-class part, then
		// category, channel, status.
		super.exportToBinary(_out);
		
		BinaryUtil.writeUniString(_out, getCategory());
		BinaryUtil.writeUniString(_out, getChannel());
		BinaryUtil.writeUniString(_out, getStatus());
	}
	
	@Override
	public void importFromBinary(final Buffer _in) throws IOException {
		// The type is checked after the base class has read its part, and a mismatch stops reading
		// before the strings.
		super.importFromBinary(_in);
		
		if (getCommandType() != ClientCommandTable.SUBSCRIPTION_DEACTIVATED_COMMAND) //Command type is 0x02 for SubscriptionDeactivated command
		{
			throw new IOException("Not an valid command (Wrong Type)");
		}
		
		setCategory(_in.readUniString());
		setChannel(_in.readUniString());
		setStatus(_in.readUniString());
	}
	
	@Override
	public void importFromBinary(final InputStream _in) throws IOException {
		super.importFromBinary(_in);
		
		if (getCommandType() != ClientCommandTable.SUBSCRIPTION_DEACTIVATED_COMMAND) //Command type is 0x02 for SubscriptionDeactivated command
		{
			throw new IOException("Not an valid command (Wrong Type)");
		}
		
		// Reads in the same order as the Buffer overload and exportToBinary.
		setCategory(BinaryUtil.readUniString(_in));
		setChannel(BinaryUtil.readUniString(_in));
		setStatus(BinaryUtil.readUniString(_in));
	}
}
