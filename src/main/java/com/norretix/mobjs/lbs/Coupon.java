/*
 * Models a coupon as an LbsData record with seven extra text fields: category, POI ID, start and
 * end date and time, and picture path. Both constructors set data type 2. toString() writes the
 * base fields and then these seven as a UTF-8 XML document, with text values wrapped in CDATA. The
 * binary form holds the base record first, followed by the seven strings in a fixed order.
 * exportToBinary and both importFromBinary overloads must keep that order in step.
 */
package com.norretix.mobjs.lbs;

import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <i>Coupon</i> object is a instance of MappingObject to represent a coupon.
 * 
 */
public class Coupon extends LbsData {
	
	// the category of this coupon place
	private String _category=""; 
	// the ID of the POI
	private String _poi_id="";
	// the start date of this coupon's effecting
	private String _start_date="";
	// the start time of this coupon's effecting
	private String _start_time="";	
	// the end date of this coupon's effecting
	private String _end_date="";
	// the end time of this coupon's effecting
	private String _end_time="";	
	// web path of picture for this coupon
	private String _picture="";
	
	/**
	 * Each field starts as an empty string rather than null, so getters, the date joins and
	 * toString never see null on a fresh coupon.
	 */
	public Coupon() {
		super();
		_category=""; 
		_poi_id="";
		_start_date="";
		_start_time="";	
		_end_date="";
		_end_time="";	
		_picture="";
		setDataType(2);
	}
	
	/**
	 * Copies the base part through the parent copy constructor, then the seven fields through
	 * their setters. The data type is set to 2 again whatever the source held.
	 */
	public Coupon(Coupon copied) {
		super(copied);
		setCategory(copied.getCategory());
		setPoiID(copied.getPoiID());
		setStartDate(copied.getStartDate());
		setStartTime(copied.getStartTime());
		setEndDate(copied.getEndDate());
		setEndTime(copied.getEndTime());
		setPicture(copied.getPicture());
		setDataType(2);
	}
	
	public void setCategory(String aCategory) {
		_category=aCategory;
	}
	
	public String getCategory() {
		return _category;
	}
	
    public void setPoiID(String aId) {
    	_poi_id=aId;
    }
    
    public String getPoiID() {
    	return _poi_id;
    }
		
	public void setStartDate(String aDate) {
		_start_date=aDate;
	}
	
	public String getStartDate() {
		return _start_date;
	}
	
	public void setStartTime(String aTime) {
		_start_time=aTime;
	}
	
	public String getStartTime() {
		return _start_time;
	}
	
	/**
	 * Joins date and time with one space, so a coupon with both parts empty returns a single
	 * space, not an empty string.
	 */
	public String getStartDateTime() {
		return _start_date+" "+_start_time;
	}
	
	public void setEndDate(String aDate) {
		_end_date=aDate;
	}
	
	public String getEndDate() {
		return _end_date;
	}
	
	public void setEndTime(String aTime) {
		_end_time=aTime;
	}
	
	public String getEndTime() {
		return _end_time;
	}
	
	public String getEndDateTime() {
		return _end_date+" "+_end_time;
	}
	
	/**
	 * Joins only the two dates, so with both empty the result is " ~ ".
	 */
	public String getDurationDate() {
		return _start_date+" ~ "+_end_date;
	}
	
	public void setPicture(String aPicture) {
		_picture=aPicture;
	}
	
	public String getPicture() {
		return _picture;
	}
	
	/**
	 * Boolean flags appear as TRUE/FALSE in attributes, but isCompleted() is written as Java's
	 * true/false inside CDATA. Base-class elements come before the coupon-specific ones.
	 */
	@Override
    public String toString() {
        String xml="<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
        xml+="<coupon id=\""+getID()+"\" version=\""+getVersion();
        xml+="\" created_date=\""+getCreatedDate()+"\" created_time=\""+getCreatedTime();
        xml+="\" updated_date=\""+getUpdatedDate()+"\" updated_time=\""+getUpdatedTime();
        xml+="\" latitude=\""+getLatitude()+"\" longitude=\""+getLongitude();
        xml+="\" loc_precision=\""+getLatLngPrecision()+"\" altitude=\""+getAltitude();
        xml+="\" alt_precision=\""+getAltPrecision()+"\" user_noticed=\""+(isUserNoticed()?"TRUE":"FALSE");
        xml+="\" user_read=\""+(isUserRead()?"TRUE":"FALSE")+"\" received_timestamp=\""+getReceivedTimeStamp();
        xml+="\" expired_duration=\""+getExpiredDuration()+"\">\n";
        
        xml+="\t<owner><![CDATA["+getOwner()+"]]></owner>\n";
        xml+="\t<provider><![CDATA["+getProvider()+"]]></provider>\n";
        xml+="\t<shared_by><![CDATA["+getSharedBy()+"]]></shared_by>\n";
        xml+="\t<receiver><![CDATA["+getReceiver()+"]]></receiver>\n";
        xml+="\t<title><![CDATA["+getTitle()+"]]></title>\n";
        
        // Joins the group tags with commas. A comma is added only when the text built so far is
        // non-empty, so tags {"", "a", "b"} give "a,b".
        String[] group_tags=getGroupTags();
        String group_tags_str="";
        for (int idx=0; idx<group_tags.length; idx++) {
        	if (!group_tags_str.equals("")) {
        		group_tags_str+=",";
        	}
        	group_tags_str+=group_tags[idx];
        }
        xml+="\t<group><![CDATA["+group_tags_str+"]]></group>\n";
        
        xml+="\t<description><![CDATA["+getDescription()+"]]></description>\n";
        xml+="\t<country><![CDATA["+getCountry()+"]]></country>\n";
        xml+="\t<province><![CDATA["+getProvince()+"]]></province>\n";
        xml+="\t<city><![CDATA["+getCity()+"]]></city>\n";
        xml+="\t<zone><![CDATA["+getZone()+"]]></zone>\n";
        xml+="\t<zip><![CDATA["+getZipCode()+"]]></zip>\n";
        xml+="\t<street><![CDATA["+getStreet()+"]]></street>\n";
        xml+="\t<house_no><![CDATA["+getHouseNo()+"]]></house_no>\n";
        xml+="\t<phone><![CDATA["+getPhone()+"]]></phone>\n";
        xml+="\t<web_url><![CDATA["+getWebUrl()+"]]></web_url>\n";
        xml+="\t<completed><![CDATA["+isCompleted()+"]]></completed>\n";
        xml+="\t<popularity><![CDATA["+getPopularity()+"]]></popularity>\n";
        xml+="\t<icon_path><![CDATA["+getIconPath()+"]]></icon_path>\n";
        xml+="\t<icon_mask_path><![CDATA["+getIconMaskPath()+"]]></icon_mask_path>\n";
        xml+="\t<focused_icon_path><![CDATA["+getFocusedIconPath()+"]]></focused_icon_path>\n";
        xml+="\t<focused_icon_mask_path><![CDATA["+getFocusedIconMaskPath()+"]]></focused_icon_mask_path>\n";
        
        // The coupon's own fields are written from the fields directly, in the same order as the
        // binary layout.
        xml+="\t<category><![CDATA["+_category+"]]></category>\n";
        xml+="\t<poi_id><![CDATA["+_poi_id+"]]></poi_id>\n";
        xml+="\t<start_date><![CDATA["+_start_date+"]]></start_date>\n";
        xml+="\t<start_time><![CDATA["+_start_time+"]]></start_time>\n";
        xml+="\t<end_date><![CDATA["+_end_date+"]]></end_date>\n";
        xml+="\t<end_time><![CDATA["+_end_time+"]]></end_time>\n";
        xml+="\t<picture><![CDATA["+_picture+"]]></picture>\n";
        
        xml+="</coupon>";
        
        return xml;
	}
	
	@Override
	public Object clone() {
		// Delegates to the copy constructor, so the clone's data type is always 2.
		return new Coupon(this);
	}
	
	/**
	 * The parent reads its part of the buffer first. The seven strings must then be read in
	 * exactly the order exportToBinary writes them, or every later field shifts.
	 */
	@Override
    public void importFromBinary(Buffer buf) throws IOException {
        super.importFromBinary(buf);
		_category=buf.readUniString();
		_poi_id=buf.readUniString();
		_start_date=buf.readUniString();
		_start_time=buf.readUniString();
		_end_date=buf.readUniString();
		_end_time=buf.readUniString();
		_picture=buf.readUniString();
		
		// see whether turn to latest version
		if (getDataType()==2) {
			// Raises the version to "1.2" only when getDataType() returns 2 after the base read.
			// For any other type, the version read from the data stays.
			setVersion("1.2");
		}
    }
	
	/**
	 * Same layout as the Buffer overload, read through BinaryUtil from a stream. Any change to the
	 * field order must be made in both overloads and in exportToBinary.
	 */
	@Override
    public void importFromBinary(InputStream aIn) throws IOException {
        super.importFromBinary(aIn);
    	_category=BinaryUtil.readUniString(aIn);
    	_poi_id=BinaryUtil.readUniString(aIn);
    	_start_date=BinaryUtil.readUniString(aIn);
    	_start_time=BinaryUtil.readUniString(aIn);
    	_end_date=BinaryUtil.readUniString(aIn);
    	_end_time=BinaryUtil.readUniString(aIn);
    	_picture=BinaryUtil.readUniString(aIn);
    	
    	// see whether turn to latest version
		if (getDataType()==2) {
			// Same version step as the Buffer overload: "1.2" only when the data type is 2.
			setVersion("1.2");
		}
    }
	
    /**
     * Writes the base part first, then the seven strings in the order both import overloads
     * expect.
     */
    @Override
    public void exportToBinary(OutputStream aOut) throws IOException {
        super.exportToBinary(aOut);
        BinaryUtil.writeUniString(aOut, _category);
        BinaryUtil.writeUniString(aOut, _poi_id);
        BinaryUtil.writeUniString(aOut, _start_date);
        BinaryUtil.writeUniString(aOut, _start_time);
        BinaryUtil.writeUniString(aOut, _end_date);
        BinaryUtil.writeUniString(aOut, _end_time);
        BinaryUtil.writeUniString(aOut, _picture);
    }
}
