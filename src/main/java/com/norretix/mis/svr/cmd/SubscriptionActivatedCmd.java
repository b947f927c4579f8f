/*
 * Holds a subscription-activated command: category, channel, title, description, status, creation
 * date and time strings, a popularity number, and two optional byte blocks (icon and icon mask),
 * each with its own length. An instance is filled in one of three ways: the byte-array constructor
 * parses a short type followed by length-prefixed blocks, or either importFromBinary overload
 * reads the fields in the exact order exportToBinary writes them after the base-class part. clone,
 * toString and exportToBinary all take the icon byte counts from the stored lengths, not from the
 * array sizes.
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
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SubscriptionActivatedCmd extends MisSvrCommand {
	private String 		_category = "";
	private String 		_channel = "";
	private String 		_title = "";
	private String 		_description = "";	
	private String 		_created_date = "";
	private String 		_created_time = "";
	private int			_popularity = 0;
	
	private String		_status = "";	
	
	/**
	 * The length is stored apart from _icon_data, and clone, toString and exportToBinary trust it
	 * as the byte count. Whoever sets icon data must therefore also set a matching length, because
	 * setIconData does not update it.
	 */
	private long 		_icon_length = 0;
	private byte[] 		_icon_data = null;
	/**
	 * Follows the same rule as _icon_length: it must match the length of _icon_mask_data.
	 */
	private long 		_icon_mask_length = 0;
	private byte[] 		_icon_mask_data = null;
	
	public SubscriptionActivatedCmd() {
		super(1); //1 is command number for SubscriptionActivated
		
		_category = "";
		_channel = "";
		_title = "";
		_description = "";			
		_created_date = "";
		_created_time = "";
		_popularity = 0;		
		_status = "";
		_icon_length = 0;
		_icon_data = null;
		_icon_mask_length = 0;
		_icon_mask_data = null;		
	}
	
	/**
	 * Parses in this order: a short command type, then category, channel, title and description as
	 * UTF-8 blocks, each preceded by a length from readLong. Next come the icon and mask blocks,
	 * each preceded by its own length, then the status, date and time blocks, and finally a short
	 * popularity. readBlock checks every length before any bytes are taken.
	 */
	public SubscriptionActivatedCmd(final byte[] cmd, final int count) throws IOException {
		super(1); //1 is command number for SubscriptionActivated
		
		//parse content out.
		ByteArrayInputStream bin = null;
		
		try {
			bin = new ByteArrayInputStream(cmd);
			
			// Because the type is checked first, a buffer holding some other command fails before
			// any field of this object is set.
			if (BinaryUtil.readShort(bin) != ClientCommandTable.SUBSCRIPTION_ACTIVATED_COMMAND)
			{
				String msg = "Invalid Command Type";
				throw new IOException(msg);
			}			
			
			long len = BinaryUtil.readLong(bin);
			byte[] buf = readBlock(bin, len);
			this.setCategory(UTF8StrCodec.decode(buf));					
			
			len = BinaryUtil.readLong(bin);
			buf = readBlock(bin, len);
			this.setChannel(UTF8StrCodec.decode(buf));					
			
			len = BinaryUtil.readLong(bin);
			buf = readBlock(bin, len);
			this.setTitle(UTF8StrCodec.decode(buf));					
			
			len = BinaryUtil.readLong(bin);
			buf = readBlock(bin, len);
			this.setDescription(UTF8StrCodec.decode(buf));					
			
			// A zero or negative icon length reads no bytes and stores null data. The length
			// itself is kept exactly as read, so a negative value can still be returned by
			// getIconLength.
			this.setIconLength(BinaryUtil.readLong(bin));
			if (this.getIconLength() > 0)
			{
				buf = readBlock(bin, this.getIconLength());
				this.setIconData(buf);
			}
			else
			{
				this.setIconData(null);
			}
			
			this.setIconMaskLength(BinaryUtil.readLong(bin));
			if (this.getIconMaskLength() > 0)
			{
				buf = readBlock(bin, this.getIconMaskLength());
				this.setIconMaskData(buf);
			}
			else
			{
				this.setIconMaskData(null);
			}
			
			len = BinaryUtil.readLong(bin);
			buf = readBlock(bin, len);
			this.setStatus(UTF8StrCodec.decode(buf));					
			
			len = BinaryUtil.readLong(bin);
			buf = readBlock(bin, len);
			this.setCreatedDate(UTF8StrCodec.decode(buf));					
			
			len = BinaryUtil.readLong(bin);
			buf = readBlock(bin, len);
			this.setCreatedTime(UTF8StrCodec.decode(buf));					
			
			// Popularity is the last field read, and any bytes after it are left unread.
			this.setPopularity(BinaryUtil.readShort(bin));						
		}
		catch (Exception e)
		{
			// Every failure is logged as a warning and rethrown as an IOException carrying only
			// the original message. This covers the type mismatch, a length rejected by readBlock
			// and unchecked exceptions.
			String msg = e.getMessage();
			Logger.instance().logWarning(getClass(), msg);
			throw new IOException(msg);
		}
		finally
		{
			// Errors from closing are swallowed, so they cannot replace a successful result or the
			// exception already on its way out.
			try {
				QcHelp.safeCloseInputStream(bin);
			} catch (Exception e) {}
		}
	}

	/**
	 * Rejects a negative length, or one larger than the bytes still unread, before allocating
	 * anything. This keeps a corrupt length from requesting a huge array and keeps the int cast in
	 * range. For example, a length of 10 with 6 bytes left throws "Invalid field length", while a
	 * length of 0 returns an empty array.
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
	 * @param title the _title to set
	 */
	public void setTitle(String title) {
		this._title = title;
	}

	/**
	 * @return the _title
	 */
	public String getTitle() {
		return _title;
	}

	/**
	 * @param description the _description to set
	 */
	public void setDescription(String description) {
		this._description = description;
	}

	/**
	 * @return the _description
	 */
	public String getDescription() {
		return _description;
	}

	/**
	 * @param created_date the _created_date to set
	 */
	public void setCreatedDate(String created_date) {
		this._created_date = created_date;
	}

	/**
	 * @return the _created_date
	 */
	public String getCreatedDate() {
		return _created_date;
	}

	/**
	 * @param created_time the _created_time to set
	 */
	public void setCreatedTime(String created_time) {
		this._created_time = created_time;
	}

	/**
	 * @return the _created_time
	 */
	public String getCreatedTime() {
		return _created_time;
	}
	
	/**
	 * @param iPopularity the popularity value to set
	 */
	public void setPopularity(int iPopularity) {
		this._popularity = iPopularity;
	}
	/**
	 * @return the popularity value
	 */
	public int getPopularity() {
		return _popularity;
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
	
	/**
	 * @param icon_length the length of icon to set
	 */
	public void setIconLength(final long icon_length){
		this._icon_length = icon_length;
	}
	
	/**
	 * @return the length of _icon_data
	 */
	public long getIconLength(){
		return _icon_length;
	}
	
	/**
	 * @param iconData the _icon_data to set
	 */
	public void setIconData(byte iconData[]){
		_icon_data = iconData;
	}
	/**
	 * @return the array of _icon_data
	 */
	public byte[] getIconData(){
		return _icon_data;
	}
	
	/**
	 * @param icon_mask_length the length of mask icon to set
	 */
	public void setIconMaskLength(final long icon_mask_length){
		this._icon_mask_length = icon_mask_length;
	}
	
	/**
	 * @return the length of _icon_mask_data
	 */
	public long getIconMaskLength(){
		return _icon_mask_length;
	}
	
	/**
	 * @param iconMaskData the _icon_mask_data to set
	 */
	public void setIconMaskData(byte iconMaskData[]){
		_icon_mask_data = iconMaskData;
	}
	/**
	 * @return the array of _icon_mask_data
	 */
	public byte[] getIconMaskData(){
		return _icon_mask_data;
	}
	
	@Override
	public Object clone() {
		// The strings are shared with the clone, which is harmless since they are immutable. The
		// icon arrays are copied into new arrays sized by the stored lengths, so the clone owns
		// its bytes. For example, an icon length of 3 copies bytes 0 to 2 of getIconData().
		SubscriptionActivatedCmd clonedCmd = new SubscriptionActivatedCmd();
		
		// The type is copied over the 1 set by the no-arg constructor, so a type changed with
		// setCommandType carries over to the clone.
		clonedCmd.setCommandType(this.getCommandType());
		
		clonedCmd.setCategory(this.getCategory());				
		clonedCmd.setChannel(this.getChannel());						
		clonedCmd.setTitle(this.getTitle());
		clonedCmd.setDescription(this.getDescription());
		clonedCmd.setCreatedDate(this.getCreatedDate());
		clonedCmd.setCreatedTime(this.getCreatedTime());
		clonedCmd.setPopularity(this.getPopularity());
		clonedCmd.setStatus(this.getStatus());		
		clonedCmd.setIconLength(this.getIconLength());
		
		byte[] cloned_cmd = null;
		// With a length of zero or less, the clone gets null data even if this object still holds
		// a non-null array.
		if (this.getIconLength() > 0)
		{
			cloned_cmd = new byte[(int)(this.getIconLength())];
			System.arraycopy(this.getIconData(), 0, cloned_cmd, 0, (int)(this.getIconLength()));
		}
		clonedCmd.setIconData(cloned_cmd);		
		
		clonedCmd.setIconMaskLength(this.getIconMaskLength());
		
		cloned_cmd = null;
		if (this.getIconMaskLength() > 0)
		{
			cloned_cmd = new byte[(int)(this.getIconMaskLength())];
			System.arraycopy(this.getIconMaskData(), 0, cloned_cmd, 0, (int)(this.getIconMaskLength()));
		}
		clonedCmd.setIconMaskData(cloned_cmd);		
		
		return clonedCmd;
	}
	
	@Override
	public String toString() {
		
		// XML description of this command; icon data is written in MIME (Base64) encoding.
		String mis_svr_command = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
		mis_svr_command += "<mis_svr_command>\n";
			mis_svr_command += "\t<command_type><![CDATA[" + this.getCommandType() + "]]></command_type>\n";
			mis_svr_command += "\t<category><![CDATA[" + this.getCategory() + "]]></category>\n";
			mis_svr_command += "\t<channel><![CDATA[" + this.getChannel() + "]]></channel>\n";
			mis_svr_command += "\t<title><![CDATA[" + this.getTitle() + "]]></title>\n";
			mis_svr_command += "\t<description><![CDATA[" + this.getDescription() + "]]></description>\n";		
			mis_svr_command += "\t<created_date><![CDATA[" + this.getCreatedDate() + "]]></created_date>\n";
			mis_svr_command += "\t<created_time><![CDATA[" + this.getCreatedTime() + "]]></created_time>\n";
			mis_svr_command += "\t<popularity><![CDATA[" + this.getPopularity() + "]]></popularity>\n";
			mis_svr_command += "\t<status><![CDATA[" + this.getStatus() + "]]></status>\n";
			
			mis_svr_command += "\t<icon_length><![CDATA[" + this.getIconLength() + "]]></icon_length>\n";
			// The icon_data element appears only for a positive length, so a missing element means
			// no icon. Note that the encoding covers the whole array, not just the stored length.
			if (this.getIconLength() > 0)
			{
				mis_svr_command += "\t<icon_data><![CDATA[" + 
									new String (MimeCodec.encode(this.getIconData())) + 
									"]]></icon_data>\n";
			}
			
			mis_svr_command += "\t<icon_mask_length><![CDATA[" + this.getIconMaskLength() + "]]></icon_mask_length>\n";
			if (this.getIconMaskLength() > 0)
			{
				mis_svr_command += "\t<icon_mask_data><![CDATA[" + 
									new String (MimeCodec.encode(this.getIconMaskData())) + 
									"]]></icon_mask_data>\n";
			}
			
			
		mis_svr_command += "</mis_svr_command>";
		return mis_svr_command;
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//Object persistence/overhead methods
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public void exportToBinary(final OutputStream _out) throws IOException {
		// Writes the base-class part first, then this class's fields in the same order both
		// importFromBinary overloads read them. Reordering a line here therefore needs the same
		// change in both imports.
		super.exportToBinary(_out);
		
		BinaryUtil.writeUniString(_out, getCategory());
		BinaryUtil.writeUniString(_out, getChannel());
		BinaryUtil.writeUniString(_out, getTitle());
		BinaryUtil.writeUniString(_out, getDescription());
		// The long length is narrowed to int here, and bytes follow only when the length is
		// positive, which is the same condition the imports use to decide whether to read.
		BinaryUtil.writeInteger(_out, (int)getIconLength());
		if (this.getIconLength() > 0)
		{
			BinaryUtil.writeBinary(_out, getIconData(), 0, (int)getIconLength());
		}
		BinaryUtil.writeInteger(_out, (int)getIconMaskLength());		
		if (this.getIconMaskLength() > 0)
		{
			BinaryUtil.writeBinary(_out, getIconMaskData(), 0, (int)getIconMaskLength());
		}
		BinaryUtil.writeUniString(_out, getStatus());
		BinaryUtil.writeUniString(_out, getCreatedDate());
		BinaryUtil.writeUniString(_out, getCreatedTime());
		// Popularity goes last as a short, mirroring the final readShort in both imports.
		BinaryUtil.writeShort(_out, getPopularity());
	}
	
	@Override
	public void importFromBinary(final Buffer _in) throws IOException {
		// The type check runs after the base class has read its part, and a wrong type stops
		// reading before any field of this class is consumed.
		super.importFromBinary(_in);
		
		if (getCommandType() != ClientCommandTable.SUBSCRIPTION_ACTIVATED_COMMAND) //Command type is 0x01 for SubscriptionActivated command
		{
			throw new IOException("Not an valid command (Wrong Type)");
		}
		
		setCategory(_in.readUniString());
		setChannel(_in.readUniString());
		setTitle(_in.readUniString());
		setDescription(_in.readUniString());
		// A zero or negative length leaves the data null and consumes no bytes, matching
		// exportToBinary. For example, a length of 4 reads exactly 4 bytes into a new array.
		this.setIconLength(_in.readInteger());
		byte[] buf = null;
		if (this.getIconLength() > 0)
		{
			buf = new byte[(int)( this.getIconLength() )];
			_in.readBinary(buf, (int)getIconLength());
		}
		this.setIconData(buf);		
		this.setIconMaskLength(_in.readInteger());
		buf = null;
		if (this.getIconMaskLength() > 0)
		{
			buf = new byte[(int)( this.getIconMaskLength() )];
			_in.readBinary(buf, (int)getIconMaskLength());
		}		
		this.setIconMaskData(buf);		
		setStatus(_in.readUniString());
		setCreatedDate(_in.readUniString());
		setCreatedTime(_in.readUniString());
		setPopularity(_in.readShort());
	}
	
	@Override
	public void importFromBinary(final InputStream _in) throws IOException {
		// Takes the same steps in the same field order as the Buffer overload, but reads through
		// BinaryUtil from a stream. The two overloads must stay in step with each other and with
		// exportToBinary.
		super.importFromBinary(_in);
		
		if (getCommandType() != ClientCommandTable.SUBSCRIPTION_ACTIVATED_COMMAND) //Command type is 0x01 for SubscriptionActivated command
		{
			throw new IOException("Not an valid command (Wrong Type)");
		}
		
		setCategory(BinaryUtil.readUniString(_in));
		setChannel(BinaryUtil.readUniString(_in));
		setTitle(BinaryUtil.readUniString(_in));
		setDescription(BinaryUtil.readUniString(_in));		
		this.setIconLength(BinaryUtil.readInteger(_in));
		byte[] buf = null;
		if (this.getIconLength() > 0)
		{
			buf = new byte[(int)( this.getIconLength() )];
			BinaryUtil.readBinary(_in, buf, (int)getIconLength());
		}
		this.setIconData(buf);		
		
		this.setIconMaskLength(BinaryUtil.readInteger(_in));
		buf = null;
		if (this.getIconMaskLength() > 0)
		{
			buf = new byte[(int)( this.getIconMaskLength() )];
			BinaryUtil.readBinary(_in, buf, (int)getIconMaskLength());
		}		
		this.setIconMaskData(buf);		
		
		setStatus(BinaryUtil.readUniString(_in));
		setCreatedDate(BinaryUtil.readUniString(_in));
		setCreatedTime(BinaryUtil.readUniString(_in));
		setPopularity(BinaryUtil.readShort(_in));
	}
}
