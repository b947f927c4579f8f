/*
 * Represents a location record that adds public-access, auto-push, picture, multimedia and
 * uploaded fields to the LbsData it extends, and tags itself with data type 1. Values move in
 * three ways: copy constructors and clone duplicate them, importFromBinary and exportToBinary read
 * and write the extra fields in one fixed order after the superclass's own fields, and toString
 * renders every field as an XML landmark element. Attachments are the picture and multimedia
 * paths, kept only when the path is non-empty and FileStatusResolver reports the file as existing.
 */
package com.norretix.mobjs.lbs;

import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import platform.depended.FileStatusResolver;

public class Landmark extends LbsData
{
	/**
	 * Each boolean flag goes to the binary form as a short, 1 for true and 0 for false.
	 */
	private boolean _public_access = false;

	private boolean _auto_push  = false;
	/**
	 * Empty string means no file; the defaults are "" rather than null, so the equals calls in the
	 * attachment methods work on a new instance.
	 */
	private String  _picture    = "";
	private String  _multimedia = "";

	private boolean _uploaded   = false;

	public Landmark()
	{
		super();
		// Type 1 is the value the import methods test for before setting the version.
		setDataType(1);
	}

	/**
	 * Only the superclass fields are copied, so the landmark fields keep their defaults.
	 */
	public Landmark(LbsData copied)
	{
		super(copied);
		setDataType(1);
	}

	public Landmark(Landmark copied)
	{
		super(copied);

		setPublicAccess(copied.isPublicAccess());

		setAutoPush (copied.isAutoPush());
		setPicture  (copied.getPicture());
		setMultiMedia(copied.getMultiMedia());

		setUploaded (copied.isUploaded());
		// Forces type 1 after the superclass constructor has run.
		setDataType(1);
	}

	public void setPublicAccess(boolean aPublicAccess) { _public_access = aPublicAccess; }
	public boolean      isPublicAccess() { return _public_access; }

	public void setAutoPush(boolean aAutoPush) { _auto_push = aAutoPush; }
	public boolean isAutoPush() { return _auto_push; }

	public void setPicture(String aPicture) { _picture = aPicture; }
	public String getPicture() { return _picture; }

	public void setMultiMedia(String aMultiMedia) { _multimedia = aMultiMedia; }
	public String getMultiMedia() { return _multimedia; }

	public void setUploaded(boolean upload) { _uploaded = upload; }
	public boolean isUploaded() { return _uploaded; }

	/**
	 * Short-circuit order means an empty path is never passed to FileStatusResolver.
	 */
	public boolean hasAttachment()
	{
		return ((!_picture.equals("") && FileStatusResolver.isFileExist(_picture)) || (!_multimedia.equals("") && FileStatusResolver.isFileExist(_multimedia)));
	}

	/**
	 * Picture comes before multimedia, so the array has 0 to 2 entries; with only an existing
	 * multimedia file it is just that path.
	 */
	public String[] getAttachments()
	{
		Vector attachments = new Vector();
		if (!_picture.equals("") && FileStatusResolver.isFileExist(_picture))
		{
			attachments.addElement(_picture);
		}

		if (!_multimedia.equals("") && FileStatusResolver.isFileExist(_multimedia))
		{
			attachments.addElement(_multimedia);
		}

		// Copies the untyped Vector into a String array, casting each element.
		String[] returned = new String[attachments.size()];
		for (int idx = 0; idx < returned.length; idx++)
		{
			returned[idx] = (String) attachments.elementAt(idx);
		}

		return returned;
	}

	/**
	 * Values go in verbatim, and boolean attributes are written as TRUE or FALSE.
	 */
	public String toString()
	{
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
		xml += "<landmark id=\"";
		xml += (getID());
		xml += "\" version=\"";
		xml += (getVersion());
		xml += "\" created_date=\"";
		xml += (getCreatedDate());
		xml += "\" created_time=\"";
		xml += (getCreatedTime());
		xml += "\" updated_date=\"";
		xml += (getUpdatedDate());
		xml += "\" updated_time=\"";
		xml += (getUpdatedTime());

		xml += "\" latitude=\"";
		xml += (getLatitude());
		xml += "\" longitude=\"";
		xml += (getLongitude());
		xml += "\" loc_precision=\"";
		xml += (getLatLngPrecision());

		xml += "\" altitude=\"";
		xml += (getAltitude());
		xml += "\" alt_precision=\"";
		xml += (getAltPrecision());

		xml += "\" public_access=\"";
		xml += (isPublicAccess() ? "TRUE" : "FALSE");

		xml += "\" auto_push=\"";
		xml += (isAutoPush() ? "TRUE" : "FALSE");

		xml += "\" user_noticed=\"";
		xml += (isUserNoticed() ? "TRUE" : "FALSE");

		xml += "\" user_read=\"";
		xml += (isUserRead() ? "TRUE" : "FALSE");

		xml += "\" received_timestamp=\"";
		xml += (getReceivedTimeStamp());

		xml += "\" expired_duration=\"";
		xml += (getExpiredDuration());

		xml += "\">\n";
		xml += ("\t<owner><![CDATA["           + getOwner()           + "]]></owner>\n");
		xml += ("\t<provider><![CDATA["        + getProvider()        + "]]></provider>\n");
		xml += ("\t<shared_by><![CDATA["       + getSharedBy()        + "]]></shared_by>\n");
		xml += ("\t<receiver><![CDATA["        + getReceiver()        + "]]></receiver>\n");
		xml += ("\t<title><![CDATA["           + getTitle()           + "]]></title>\n");

		// Joins tags with commas, adding a comma only once text exists: ["a","b"] gives "a,b",
		// while ["","b"] gives "b", because the empty first tag leaves the text empty.
		String[] group_tags = getGroupTags();

		String group_tags_str = "";
		for (int idx = 0; idx < group_tags.length; idx++)
		{
			if (!group_tags_str.equals(""))
			{
				group_tags_str += ",";
			}
			group_tags_str += group_tags[idx];
		}

		xml += ("\t<group><![CDATA["           + group_tags_str       + "]]></group>\n");
		xml += ("\t<description><![CDATA["     + getDescription()     + "]]></description>\n");
		xml += ("\t<country><![CDATA["         + getCountry()         + "]]></country>\n");
		xml += ("\t<province><![CDATA["        + getProvince()        + "]]></province>\n");
		xml += ("\t<city><![CDATA["            + getCity()            + "]]></city>\n");
		xml += ("\t<zone><![CDATA["            + getZone()            + "]]></zone>\n");
		xml += ("\t<zip><![CDATA["             + getZipCode()         + "]]></zip>\n");
		xml += ("\t<street><![CDATA["          + getStreet()          + "]]></street>\n");
		xml += ("\t<house_no><![CDATA["        + getHouseNo()         + "]]></house_no>\n");
		xml += ("\t<phone><![CDATA["           + getPhone()           + "]]></phone>\n");
		xml += ("\t<web_url><![CDATA["         + getWebUrl()          + "]]></web_url>\n");
		// Concatenation prints this boolean as lowercase true or false, unlike the TRUE and FALSE
		// used for the attributes.
		xml += ("\t<completed><![CDATA["       + isCompleted()        + "]]></completed>\n");
		xml += ("\t<popularity><![CDATA["      + getPopularity()      + "]]></popularity>\n");
		xml += ("\t<icon_path><![CDATA["       + getIconPath()        + "]]></icon_path>\n");
		xml += ("\t<icon_mask_path><![CDATA["  + getIconMaskPath()    + "]]></icon_mask_path>\n");
		xml += ("\t<focused_icon_path><![CDATA["   + getFocusedIconPath()  + "]]></focused_icon_path>\n");
		xml += ("\t<focused_icon_mask_path><![CDATA[" + getFocusedIconMaskPath() + "]]></focused_icon_mask_path>\n");
		xml += ("\t<picture><![CDATA["         + getPicture()         + "]]></picture>\n");
		xml += ("\t<multimedia><![CDATA["      + getMultiMedia()      + "]]></multimedia>\n");
		xml += ("\t<uploaed><![CDATA["         + (isUploaded() ? "TRUE" : "FALSE") + "]]></uploaed>\n");

		xml += "</landmark>";
		return xml;
	}

	/**
	 * Goes through the copy constructor, so the clone holds both superclass and landmark fields.
	 */
	public Object clone()
	{
		return new Landmark(this);
	}

	/**
	 * After the superclass fields come three shorts and two strings in the order exportToBinary
	 * writes them; only a short equal to 1 reads as true.
	 */
	public void importFromBinary(Buffer buf) throws IOException
	{
		super.importFromBinary(buf);

		_public_access = (buf.readShort() == 1);
		_auto_push = (buf.readShort() == 1);
		_picture    = buf.readUniString();
		_multimedia = buf.readUniString();
		_uploaded   = (buf.readShort() == 1);

		// Version is set to "1.2" only when the data type is still 1 once the superclass fields
		// have been read.
		if (getDataType() == 1)
		{
			setVersion("1.2");
		}
	}

	/**
	 * Same layout and version rule as the Buffer variant, read from a stream.
	 */
	public void importFromBinary(InputStream aIn) throws IOException
	{
		super.importFromBinary(aIn);

		_public_access = (BinaryUtil.readShort(aIn) == 1);
		_auto_push = (BinaryUtil.readShort(aIn) == 1);
		_picture    = BinaryUtil.readUniString(aIn);
		_multimedia = BinaryUtil.readUniString(aIn);
		_uploaded   = (BinaryUtil.readShort(aIn) == 1);

		if (getDataType() == 1)
		{
			setVersion("1.2");
		}
	}

	/**
	 * Field order must match both importFromBinary methods, or every later field is read from the
	 * wrong bytes.
	 */
	public void exportToBinary(OutputStream aOut) throws IOException
	{
		super.exportToBinary(aOut);


		BinaryUtil.writeShort(aOut, _public_access ? 1 : 0);
		BinaryUtil.writeShort(aOut, _auto_push ? 1 : 0);
		BinaryUtil.writeUniString(aOut, _picture);
		BinaryUtil.writeUniString(aOut, _multimedia);
		BinaryUtil.writeShort(aOut, !_uploaded ? 0 : 1);
	}
}
