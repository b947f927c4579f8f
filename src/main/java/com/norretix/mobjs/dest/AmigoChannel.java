/*
 * Holds a channel record of text fields plus a popularity rank, and turns it into an XML string, a
 * copy, or a tagged binary record. Binary reading takes either a Buffer or an InputStream and
 * follows the field order that exportToBinary writes. The status, date, time and popularity fields
 * are read only when the version string in the record is high enough. Every read ends by setting
 * the version to CURRENT_VERSION, so an older record that is read and written back comes out in
 * the full current layout.
 */
package com.norretix.mobjs.dest;

import com.norretix.mobjs.MappingObject;
import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AmigoChannel
implements MappingObject
{
	/**
	 * Read by the field initializer and the constructor, and stored into the version after each
	 * import.
	 */
	public static String CURRENT_VERSION = "1.4";
	
	private String _uuid          	= "";
	private String _category 		= "";
	private String	_name	        = "";
	private String	_display_name	= "";
	private String _created_date	= "";
	private String _created_time	= "";
	private	String	_description 	= "";
	private String _hot_info      	= "";
	/**
	 * A value of -1 means an unknown rank, and ONE_STAR through FIVE_STAR run from 0 to 4.
	 */
	private int _popularity       	= UNKNOWN_POPULARITY;

	/**
	 * The constructor body runs after this initializer and sets status to "", so a new instance
	 * starts with an empty status, not this value.
	 */
	private String _status         	= "AUTO_PUSH";
	
	private String	_icon_type     	= "";
	private String	_icon_path     	= "";
	private String	_icon_mask_type	= "";
	private String	_icon_mask_path	= "";
	private String _version       	= CURRENT_VERSION;
	
	public static final int UNKNOWN_POPULARITY = -1;
	public static final int ONE_STAR = 0;
	public static final int TWO_STAR = 1;
	public static final int THREE_STAR = 2;
	public static final int FOUR_STAR = 3;
	public static final int FIVE_STAR = 4;
	
	public AmigoChannel()
	{
		_uuid          	= "";
		_category 		= "";
		_name	        = "";
		_display_name	= "";
		_created_date	= "";
		_created_time	= "";
		_description 	= "";
		_hot_info      	= "";
		_popularity       	= -1;
		_status         	= "";
		_icon_type     	= "";
		_icon_path     	= "";
		_icon_mask_type	= "";
		_icon_mask_path	= "";
		_version       	= CURRENT_VERSION;
	}
	
	public void setId(String id) { _uuid = id; }
	public String getId() { return _uuid; }
	
	public void setCategory(String category) { _category = category; }
	public String getCategory() { return _category; }
	
	public void setName(String name) { _name = name; }
	public String getName() { return _name; }

	public void setDisplayName(String display_name) { _display_name = display_name; }
	public String getDisplayName() { return _display_name; }

	public void	setCreatedDate(String created_date) { _created_date = created_date; }
	public String getCreatedDate() { return _created_date; }

	public void	setCreatedTime(String created_time) { _created_time = created_time; }
	public String getCreatedTime() { return _created_time; }

	public void setDescription(String description) { _description = description; }
	public String getDescription() { return _description; }
	
	public void setHotInfo(String hot_info) { _hot_info = hot_info; }
	public String getHotInfo() { return _hot_info; }
	
	public void setPopularity(int popularity) { _popularity = popularity; }
	public int getPopularity() { return _popularity; }
	
	public void setStatus(String status) { _status = status; }
	public String getStatus() { return _status; }
	
	public void setIconType(String icon_type) { _icon_type = icon_type; }
	public String getIconType() { return _icon_type; }
	
	public void setIconPath(String icon_path) { _icon_path = icon_path; }
	public String getIconPath() { return _icon_path; }
	
	public void setIconMaskType(String icon_mask_type) { _icon_mask_type = icon_mask_type; }
	public String getIconMaskType() { return _icon_mask_type; }
	
	public void setIconMaskPath(String icon_mask_path) { _icon_mask_path = icon_mask_path; }
	public String getIconMaskPath() { return _icon_mask_path; }
	
	/**
	 * Callers outside the class can only read the version; this class and its subclasses can set
	 * it, and subclasses cannot override how that is done.
	 */
	protected final void setVersion(String version) { _version = version; }
	public String getVersion() { return _version; }
	
	/**
	 * Builds the XML by string concatenation. Id, date, time and version become attributes of the
	 * root element, the text fields go into CDATA sections, and the two icon pairs become empty
	 * image and mask elements. Popularity is printed as an integer, so an unknown rank appears as
	 * -1.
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
		
		xml += "\t<category><![CDATA[" + getCategory() + "]]></category>\n";
		xml += "\t<name><![CDATA[" + getName() + "]]></name>\n";
		xml += "\t<display_name><![CDATA[" + getDisplayName() + "]]></display_name>\n";
		xml += "\t<description><![CDATA[" + getDescription() + "]]></description>\n";
		xml += "\t<hot_info><![CDATA[" + getHotInfo() + "]]></hot_info>\n";
		xml += "\t<popularity><![CDATA[" + getPopularity() + "]]></popularity>\n";
		xml += "\t<status><![CDATA[" + getStatus() + "]]></status>\n";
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
		return xml;
	}
	
	/**
	 * Copies every field through the setters except the version, so the copy keeps CURRENT_VERSION
	 * from its constructor whatever this instance holds.
	 */
	public Object clone()
	{		
		AmigoChannel channel = new AmigoChannel();
		channel.setId(getId());
		channel.setCategory(getCategory());
		channel.setName(getName());
		channel.setDisplayName(getDisplayName());
		channel.setCreatedDate(getCreatedDate());
		channel.setCreatedTime(getCreatedTime());
		channel.setDescription(getDescription());
		channel.setHotInfo(getHotInfo());
		channel.setPopularity(getPopularity());
		channel.setStatus(getStatus());
		channel.setIconType(getIconType());
		channel.setIconPath(getIconPath());
		channel.setIconMaskType(getIconMaskType());
		channel.setIconMaskPath(getIconMaskPath());		
		return channel;
	}
	
	/**
	 * Looks only at the leading string and accepts exactly "[channel]", case-sensitively, while
	 * the imports ignore case. Any exception returns false, including the one raised for a null
	 * buffer. The inner try keeps a failing close, or a close on a null stream, from escaping.
	 */
	public static boolean isValidBuffer(byte[] aBuffer)
	{
		ByteArrayInputStream bin = null;
		String tmp;
		try{
			bin = new ByteArrayInputStream(aBuffer);
			tmp = BinaryUtil.readUniString(bin);
			bin.close();
		}catch(Exception e){
			try{ bin.close(); }catch(Exception ex){}
			return false;
		}
		return tmp.equals("[channel]");
	}
	
	/**
	 * Reads in the order exportToBinary writes: the "[channel]" tag in any letter case, then
	 * category, version, id, the names, description, hot info and the four icon strings. The
	 * version is assigned directly, so the checks below test the value just read.
	 */
	public void importFromBinary(Buffer buf) throws IOException{
		if(buf.readUniString().equalsIgnoreCase("[channel]")== false)
			throw new IOException("Non recognized binary format");
		
		_category = buf.readUniString();
		_version = buf.readUniString();
		_uuid = buf.readUniString();
		_name = buf.readUniString();
		_display_name = buf.readUniString();
		_description = buf.readUniString();
		_hot_info = buf.readUniString();
		_icon_type = buf.readUniString();
		_icon_path = buf.readUniString();
		_icon_mask_type = buf.readUniString();
		_icon_mask_path = buf.readUniString();
		
		// Versions are compared as strings, character by character. A record marked "1.3" carries
		// a status but stops before the date, time and popularity, and "1.2" carries none of
		// these. Reading has to stop exactly where the writer stopped, or it would consume bytes
		// that follow this record.
		if(getVersion().compareTo("1.3")>=0){
			setStatus(buf.readUniString());
		}
		if(getVersion().compareTo("1.4")>=0){
			setCreatedDate(buf.readUniString());
			setCreatedTime(buf.readUniString());
			setPopularity(buf.readShort());
		}		
		// Any field the older record lacked keeps its previous value. A later export then writes
		// the full current layout.
		_version = CURRENT_VERSION;
	}
	
	/**
	 * Uses the same layout and version checks as the Buffer overload, so the two must change
	 * together.
	 */
	public void importFromBinary(InputStream bin) throws IOException
	{
		if(BinaryUtil.readUniString(bin).equalsIgnoreCase("[channel]")== false)
			throw new IOException("Non recognized binary format");
		
		_category = BinaryUtil.readUniString(bin);
		_version = BinaryUtil.readUniString(bin);
		_uuid = BinaryUtil.readUniString(bin);
		_name = BinaryUtil.readUniString(bin);
		_display_name = BinaryUtil.readUniString(bin);
		_description = BinaryUtil.readUniString(bin);
		_hot_info = BinaryUtil.readUniString(bin);
		_icon_type = BinaryUtil.readUniString(bin);
		_icon_path = BinaryUtil.readUniString(bin);
		_icon_mask_type = BinaryUtil.readUniString(bin);
		_icon_mask_path = BinaryUtil.readUniString(bin);
		
		if(getVersion().compareTo("1.3")>=0){
			setStatus(BinaryUtil.readUniString(bin));
		}
		if(getVersion().compareTo("1.4")>=0){
			setCreatedDate(BinaryUtil.readUniString(bin));
			setCreatedTime(BinaryUtil.readUniString(bin));
			setPopularity(BinaryUtil.readShort(bin));
		}		
		_version = CURRENT_VERSION;
	}
	
	/**
	 * Writes every field, including status, date, time and popularity, whatever the stored version
	 * is. Popularity goes out as a short, which holds -1 and the star values 0 to 4.
	 */
	public void exportToBinary(OutputStream bout) throws IOException
	{
		BinaryUtil.writeUniString(bout, "[channel]");
		BinaryUtil.writeUniString(bout, _category);
		BinaryUtil.writeUniString(bout, _version);
		BinaryUtil.writeUniString(bout, _uuid);
		BinaryUtil.writeUniString(bout, _name);
		BinaryUtil.writeUniString(bout, _display_name);
		BinaryUtil.writeUniString(bout, _description);
		BinaryUtil.writeUniString(bout, _hot_info);
		BinaryUtil.writeUniString(bout, _icon_type);
		BinaryUtil.writeUniString(bout, _icon_path);
		BinaryUtil.writeUniString(bout, _icon_mask_type);
		BinaryUtil.writeUniString(bout, _icon_mask_path);
		BinaryUtil.writeUniString(bout, _status);
		BinaryUtil.writeUniString(bout, _created_date);
		BinaryUtil.writeUniString(bout, _created_time);
		BinaryUtil.writeShort(bout, _popularity);
	}
}
