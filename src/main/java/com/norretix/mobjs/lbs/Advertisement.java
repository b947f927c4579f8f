/*
 * Represents an advertisement location record of data type 3. It adds a category, a POI ID and two
 * multimedia paths to the fields inherited from LbsData. Each binary override calls the superclass
 * first and then handles its own four strings, so export and both imports share one layout:
 * inherited data, then category, POI ID, first path and second path. The attachment methods report
 * only paths that are non-empty and that FileStatusResolver reports as existing. toString renders
 * every field as an XML document.
 */
package com.norretix.mobjs.lbs;

import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import platform.depended.FileStatusResolver;

// Holds up to two multimedia attachment paths
public class Advertisement extends LbsData {
	
	private String _category;
	private String _poi_id;
	private String _multi_media1;
	private String _multi_media2;
	
	/**
	 * Starts all four of its own strings empty rather than null, because hasAttachment,
	 * getAttachments and toString use them directly, and tags the object as data type 3.
	 */
	public Advertisement() 
	{
		super();
		_category = "";
		_poi_id = "";
		_multi_media1 = "";
		_multi_media2 = "";
		
		setDataType(3);
	}
	
	public Advertisement(Advertisement copied) 
	{
		super(copied);

		setCategory(copied.getCategory());
		setPoiID(copied.getPoiID());
		setMultiMedia1(copied.getMultiMedia1());
		setMultiMedia2(copied.getMultiMedia2());
		
		// Set again after super(copied) so that the copy ends up as type 3, whatever super(copied)
		// assigned.
		setDataType(3);
	}
	
	/* Category Handling */
	public void setCategory(String aCategory) {_category = aCategory;}
	public String getCategory() {return _category;}
	
	/* POI ID Handling */
	public void setPoiID(String aId) {_poi_id = aId;}
	public String getPoiID() {return _poi_id;}
	
	/* Multi Media Handling */
	public void setMultiMedia1(String aMultiMedia) {_multi_media1 = aMultiMedia;}
	public String getMultiMedia1() {return _multi_media1;}
	
	public void setMultiMedia2(String aMultiMedia) {_multi_media2 = aMultiMedia;}
	public String getMultiMedia2() {return _multi_media2;}
	
	/* Attachment Supporting  */
	public boolean hasAttachment()
	{
		// True when at least one of the two paths is non-empty and exists; the empty check comes
		// first, so no file lookup is made for an unset path.
		return (!_multi_media1.equals("") && FileStatusResolver.isFileExist(_multi_media1))
		       ||
		       (!_multi_media2.equals("") && FileStatusResolver.isFileExist(_multi_media2));
	}
	
	/**
	 * Collects the same qualifying paths as hasAttachment, keeping their slot order, into an array
	 * sized to fit. With only the second path set and existing, the result is a one-element array
	 * holding that path; with neither, it is empty.
	 */
	public String[] getAttachments()
	{
		Vector attachments = new Vector();
		if(!_multi_media1.equals("") && FileStatusResolver.isFileExist(_multi_media1))
			attachments.addElement(_multi_media1);
		if(!_multi_media2.equals("") && FileStatusResolver.isFileExist(_multi_media2))
			attachments.addElement(_multi_media2);
		
		String[] returned = new String[attachments.size()];
		for(int idx=0; idx<returned.length; idx++)
			returned[idx] = (String)attachments.elementAt(idx);
		
		return returned;
	}
	
	public String toString()
	{
		// Scalar and status fields go into attributes of the advertisement element and text fields
		// into CDATA child elements, with values inserted unescaped.
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
		xml += "<advertisement id=\"";
		xml += getID();
		xml += "\" version=\"";
		xml += getVersion();
		xml += "\" created_date=\"";
		xml += getCreatedDate();
		xml += "\" created_time=\"";
		xml += getCreatedTime();
		xml += "\" updated_date=\"";
		xml += getUpdatedDate();
		xml += "\" updated_time=\"";
		xml += getUpdatedTime();
		xml += "\" latitude=\"";
		xml += getLatitude();
		xml += "\" longitude=\"";
		xml += getLongitude();
		xml += "\" loc_precision=\"";
		xml += getLatLngPrecision();
		xml += "\" altitude=\"";
		xml += getAltitude();
		xml += "\" alt_precision=\"";
		xml += getAltPrecision();
		xml += "\" user_noticed=\"";
		xml += (isUserNoticed() ? "TRUE" : "FALSE");
		xml += "\" user_read=\"";
		xml += (isUserRead() ? "TRUE" : "FALSE");
		xml += "\" received_timestamp=\"";
		xml += getReceivedTimeStamp();
		xml += "\" expired_duration=\"";
		xml += getExpiredDuration();
		xml += "\">\n";
		xml += ("\t<owner><![CDATA[" + getOwner() + "]]></owner>\n");
		xml += ("\t<provider><![CDATA[" + getProvider() + "]]></provider>\n");
		xml += ("\t<shared_by><![CDATA[" + getSharedBy() + "]]></shared_by>\n");
		xml += ("\t<receiver><![CDATA[" + getReceiver() + "]]></receiver>\n");
		xml += ("\t<title><![CDATA[" + getTitle() + "]]></title>\n");
		String[] group_tags = getGroupTags();
		String group_tags_str = "";
		// Joins group tags with commas, adding a separator only once text has accumulated. Tags
		// {"a","b"} give "a,b", while {"", "b"} give "b" because the empty first tag leaves the
		// result empty.
		for(int idx=0; idx<group_tags.length; idx++)
		{
			if(!group_tags_str.equals(""))
				group_tags_str += ",";
			group_tags_str += group_tags[idx];
		}
		xml += ("\t<group><![CDATA[" + group_tags_str + "]]></group>\n");
		xml += ("\t<description><![CDATA[" + getDescription() + "]]></description>\n");
		xml += ("\t<country><![CDATA[" + getCountry() + "]]></country>\n");
		xml += ("\t<province><![CDATA[" + getProvince() + "]]></province>\n");
		xml += ("\t<city><![CDATA[" + getCity() + "]]></city>\n");
		xml += ("\t<zone><![CDATA[" + getZone() + "]]></zone>\n");
		xml += ("\t<zip><![CDATA[" + getZipCode() + "]]></zip>\n");
		xml += ("\t<street><![CDATA[" + getStreet() + "]]></street>\n");
		xml += ("\t<house_no><![CDATA[" + getHouseNo() + "]]></house_no>\n");
		xml += ("\t<phone><![CDATA[" + getPhone() + "]]></phone>\n");
		xml += ("\t<web_url><![CDATA[" + getWebUrl() + "]]></web_url>\n");
		xml += ("\t<completed><![CDATA[" + isCompleted() + "]]></completed>\n");
		xml += ("\t<popularity><![CDATA[" + getPopularity() + "]]></popularity>\n");			
		xml += ("\t<icon_path><![CDATA[" + getIconPath() + "]]></icon_path>\n");
		xml += ("\t<icon_mask_path><![CDATA[" + getIconMaskPath() + "]]></icon_mask_path>\n");
		xml += ("\t<focused_icon_path><![CDATA[" + getFocusedIconPath() + "]]></focused_icon_path>\n");
		xml += ("\t<focused_icon_mask_path><![CDATA[" + getFocusedIconMaskPath() + "]]></focused_icon_mask_path>\n");
		xml += ("\t<category><![CDATA[" + _category + "]]></category>\n");
		xml += ("\t<poi_id><![CDATA[" + _poi_id + "]]></poi_id>\n");
		// Both paths use the same multi_media element name, so only their order in the output
		// tells the first from the second.
		xml += ("\t<multi_media><![CDATA[" + _multi_media1 + "]]></multi_media>\n");
		xml += ("\t<multi_media><![CDATA[" + _multi_media2 + "]]></multi_media>\n");
		xml += "</advertisement>";
		return xml;
	}

	public Object clone() {
		return new Advertisement(this);
	}

	/**
	 * Must read in the order exportToBinary writes: inherited fields, then category, POI ID and
	 * the two multimedia paths.
	 */
	public void importFromBinary(Buffer buf) throws IOException {
		super.importFromBinary(buf);
		
		_category = buf.readUniString();
		_poi_id = buf.readUniString();
		_multi_media1 = buf.readUniString();
		_multi_media2 = buf.readUniString();
		
		// When the data type after reading is 3, the version is forced to "1.2" regardless of what
		// was read.
		if(getDataType()==3)
			setVersion("1.2");
	}

	/**
	 * Stream variant of the buffer import, with the identical field order and version rule.
	 */
	public void importFromBinary(InputStream aIn) throws IOException {
		super.importFromBinary(aIn);
		
		_category = BinaryUtil.readUniString(aIn);
		_poi_id = BinaryUtil.readUniString(aIn);
		_multi_media1 = BinaryUtil.readUniString(aIn);
		_multi_media2 = BinaryUtil.readUniString(aIn);
		
		if(getDataType()==3)
			setVersion("1.2");
	}

	/**
	 * Layout counterpart of both importFromBinary methods; reordering these writes breaks reading
	 * of data written with the current order.
	 */
	public void exportToBinary(OutputStream aOut) throws IOException {
		super.exportToBinary(aOut);
		
		BinaryUtil.writeUniString(aOut, _category);
		BinaryUtil.writeUniString(aOut, _poi_id);
		BinaryUtil.writeUniString(aOut, _multi_media1);
		BinaryUtil.writeUniString(aOut, _multi_media2);
	}

}
