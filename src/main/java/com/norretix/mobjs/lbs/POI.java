package com.norretix.mobjs.lbs;

import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * A point of interest. It adds three category levels and four ordered lists of media strings
 * (pictures, video urls, video thumbnail urls, audio urls) to LbsData. Every constructor sets data
 * type 0.
 */
public class POI extends LbsData
{
	private String _category1;
	private String _category2;
	private String _category3;
	private Vector _picture;
	private Vector _video_url;
	private Vector _video_thumbnail_url;
	private Vector _audio_url;
	
	/**
	 * Default constructor of POI
	 */
	public POI()
	{
		_category1 = ""; 
		_category2 = ""; 
		_category3 = ""; 
		_picture = new Vector();
		_video_url = new Vector();
		_video_thumbnail_url = new Vector();
		_audio_url = new Vector();
		
		setDataType(0);
	}
	
	/**
	 * Constructor with source.
	 * 
	 * @param copied LbsData
	 */
	public POI(LbsData copied)
	{
		// Only the base fields are copied. Categories start empty and the media lists start with
		// no entries.
		super(copied);
		
		_category1 = ""; 
		_category2 = ""; 
		_category3 = ""; 
		_picture = new Vector();
		_video_url = new Vector();
		_video_thumbnail_url = new Vector();
		_audio_url = new Vector();
			
		setDataType(0);
	}
	
	/** 
	 * Constructor with source.
	 * @param copied instance of POI
	 */
	public POI(POI copied)
	{
		// Copies entry by entry into new Vectors, so the copy and the source never share a list.
		// Later adds or removes on one do not show in the other.
		super(copied);
		
		setCategory1(copied.getCategory1());
		setCategory2(copied.getCategory2());
		setCategory3(copied.getCategory3());
		
		_picture = new Vector();
		_video_url = new Vector();
		_video_thumbnail_url = new Vector();
		_audio_url = new Vector();
		
		int i;
		for (i=0; i < copied.getPictureCount(); i++)
			addPicture(copied.getPicture(i));
		
		for (i=0; i < copied.getVideoUrlCount(); i++)
			addVideoUrl(copied.getVideoUrl(i));
		
		for (i=0; i < copied.getVideoThumbnailUrlCount(); i++)
			addVideoThumbnailUrl(copied.getVideoThumbnailUrl(i));
		
		for (i=0; i < copied.getAudioUrlCount(); i++)
			addAudioUrl(copied.getAudioUrl(i));
				
		// Set after the base copy, so the data type is 0 whatever the source held.
		setDataType(0);
	}
	
	/** 
	 * Set category No.1
	 * @param aCategory1 String
	 */
	public void setCategory1(String aCategory1)
	{
		_category1 = aCategory1;
	}
	
	/**
	 * Get category No.1
	 * @return String
	 */
	public String getCategory1()
	{
		return _category1;
	}
	
	/**
	 * Set category No.2
	 * @param aCategory2 String
	 */
	public void setCategory2(String aCategory2)
	{
		_category2 = aCategory2;
	}
	
	/**
	 * Get category No.2
	 * @return String
	 */
	public String getCategory2()
	{
		return _category2;
	}
	
	/**
	 * Set category No.3
	 * @param aCategory3 String
	 */
	public void setCategory3(String aCategory3)
	{
		_category3 = aCategory3;
	}
	
	/**
	 * Get category No.3
	 * @return String
	 */
	public String getCategory3()
	{
		return _category3;
	}
	
	/**
	 * Get the lowest category string. 
	 * @return String
	 */
	public String GetLowestCategory()
	{
		// Returns the deepest non-empty level. For example, category3 "" and category2 "Cafe"
		// gives "Cafe". category1 is returned even when empty or null.
		return (_category3 != null && _category3.length() > 0) ? _category3 : ((_category2 != null && _category2.length() > 0) ? _category2 : (_category1));
	}
	
	/**
	 * Add a picture data.
	 * 
	 * @param aPicture String 
	 */
	public void addPicture(String aPicture)
	{
		_picture.addElement(aPicture);
	}
	
	/**
	 * Get the count of picture(s)
	 * 
	 * @return int
	 */
	public int getPictureCount()
	{
		return _picture.size();
	}
	
	/**
	 * Get the Nth picture data.
	 * 
	 * @param aIndex int
	 * @return String 
	 */
	public String getPicture(int aIndex)
	{
		// Only an index at or past the end returns null. A negative index is passed to Vector.get,
		// which throws.
		return (aIndex >= _picture.size()) ? null : (String)_picture.get(aIndex); 
	}
	
	/**
	 * Remove the Nth picture data.
	 * 
	 * @param aIndex int
	 * @return Picture data. 
	 */
	public String removePicture(int aIndex)
	{
		// An index past the end removes nothing and returns null. A negative index reaches
		// Vector.remove, which throws.
		if (aIndex >= getPictureCount())
			return null;
		
		Object obj = _picture.remove(aIndex);				
		return (obj == null) ? null : (String)obj;
	}
	
	/** 
	 * Clear all picture(s).
	 */
	public void clearAllPicture()
	{
		_picture.removeAllElements();
	}
	
	/**
	 * Add a video url.
	 * 
	 * @param aVideoUrl String
	 */
	public void addVideoUrl(String aVideoUrl)
	{
		_video_url.addElement(aVideoUrl);
	}
	
	/**
	 * Get the count of video url(s)  
	 * @return int
	 */
	public int getVideoUrlCount()
	{
		return _video_url.size();
	}
	
	/**
	 * Get the Nth video url.
	 * @param aIndex int
	 * @return String 
	 */
	public String getVideoUrl(int aIndex)
	{
		return (aIndex >= _video_url.size()) ? null : (String)_video_url.get(aIndex);
	}
	
	/**
	 * Remove the Nth video url.
	 * 
	 * @param aIndex int
	 * @return String Video url
	 */
	public String removeVideoUrl(int aIndex)
	{
		if (aIndex >= getVideoUrlCount())
			return null;
		
		Object obj = _video_url.remove(aIndex);
		return (obj == null) ? null : (String)obj;
	}
	
	/**
	 * Clear all video url(s)
	 */	
	public void clearAllVideoUrl()
	{
		_video_url.removeAllElements();
	}
	
	/**
	 * Add a video thumbnail url.
	 * 
	 * @param aThumbnailUrl String
	 */
	public void addVideoThumbnailUrl(String aThumbnailUrl)
	{
		_video_thumbnail_url.addElement(aThumbnailUrl);
	}
	
	/**
	 * Get the count of video thumbnail url(s)  
	 * @return int
	 */
	public int getVideoThumbnailUrlCount()
	{
		return _video_thumbnail_url.size();
	}	
	
	/**
	 * Get the Nth thumbnail url.
	 * @param aIndex int
	 * @return String 
	 */
	public String getVideoThumbnailUrl(int aIndex)
	{
		return (aIndex >= _video_thumbnail_url.size()) ? null : (String)_video_thumbnail_url.get(aIndex);
	}	
	
	/**
	 * Remove the Nth video thumbnail url.
	 * 
	 * @param aIndex int
	 * @return String Video thumbnail url
	 */
	public String removeVideoThumbnailUrl(int aIndex)
	{
		if (aIndex >= getVideoThumbnailUrlCount())
			return null;
		
		Object obj = _video_thumbnail_url.remove(aIndex);
		return (obj == null) ? null : (String)obj;
	}	
	
	/**
	 * Clear all video thumbnail url(s)
	 */	
	public void clearAllVideoThumbnailUrl()
	{
		_video_thumbnail_url.removeAllElements();
	}
	
	/**
	 * Add a audio url.
	 * 
	 * @param aAudioUrl String
	 */
	public void addAudioUrl(String aAudioUrl)
	{
		_audio_url.addElement(aAudioUrl);
	}
	
	/**
	 * Get the count of audio url(s)  
	 * @return int
	 */
	public int getAudioUrlCount()
	{
		return _audio_url.size();
	}
	
	/**
	 * Get the Nth audio url.
	 * @param aIndex int
	 * @return String 
	 */
	public String getAudioUrl(int aIndex)
	{
		return (aIndex >= _audio_url.size()) ? null : (String)_audio_url.get(aIndex);
	}	
	
	/**
	 * Remove the Nth audio url.
	 * 
	 * @param aIndex int
	 * @return String Audio url
	 */
	public String removeAudioUrl(int aIndex)
	{
		if (aIndex >= getAudioUrlCount())
			return null;
		
		Object obj = _audio_url.remove(aIndex);
		return (obj == null) ? null : (String)obj;
	}
	/**
	 * Clear all audio url(s)
	 */	
	public void clearAllAudioUrl()
	{
		_audio_url.removeAllElements();
	}
	
	/**
	 * Override toString() method to generate XML from POI class. 
	 */
	@Override
	public String toString()
	{
		// Builds a single XML document. Flags in attributes are written as TRUE/FALSE, while
		// "completed" below is printed as Java's true/false.
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
		xml += "<poi ";
		xml += "id=\""; xml += getID(); xml += "\" ";
		xml += "version=\""; xml += getVersion(); xml += "\" ";
		xml += "created_date=\""; xml += getCreatedDate(); xml += "\" ";
		xml += "created_time=\""; xml += getCreatedTime(); xml += "\" ";
		xml += "updated_date=\""; xml += getUpdatedDate(); xml += "\" ";
		xml += "updated_time=\""; xml += getUpdatedTime(); xml += "\" ";
		xml += "latitude=\""; xml += getLatitude(); xml += "\" ";
		xml += "longitude=\""; xml += getLongitude(); xml += "\" ";
		xml += "loc_precision=\""; xml += getLatLngPrecision(); xml += "\" ";
		xml += "altitude=\""; xml += getAltitude(); xml += "\" ";
		xml += "alt_precision=\""; xml += getAltPrecision(); xml += "\" ";
		xml += "user_noticed=\""; xml += (isUserNoticed())?"TRUE":"FALSE"; xml += "\" ";
		xml += "user_read=\""; xml += (isUserRead())?"TRUE":"FALSE"; xml += "\" ";
		xml += "received_timestamp=\""; xml += getReceivedTimeStamp(); xml += "\" ";
		xml += "expired_duration=\""; xml += getExpiredDuration(); 	xml += "\"";	
		xml += ">\n";
		
		xml += "\t<owner><![CDATA["; xml += getOwner(); xml += "]]></owner>\n";
		xml += "\t<provider><![CDATA["; xml += getProvider(); xml += "]]></provider>\n";
		xml += "\t<shared_by><![CDATA["; xml += getSharedBy(); xml += "]]></shared_by>\n";
		xml += "\t<receiver><![CDATA["; xml += getReceiver(); xml += "]]></receiver>\n";
		xml += "\t<title><![CDATA["; xml += getTitle(); xml += "]]></title>\n";
		
		// Tags are joined with commas, e.g. {"a","b"} gives "a,b". No tags gives an empty group
		// element.
		String[] group_tags = getGroupTags();
		String group_tags_str = "";
		for (int idx=0; idx < group_tags.length; idx++)
		{
			if (!group_tags_str.equals(""))
				group_tags_str += ",";
			
			group_tags_str += group_tags[idx];			
		}
		xml += "\t<group><![CDATA["; xml += group_tags_str; xml += "]]></group>\n";
		
		xml += "\t<description><![CDATA["; xml += getDescription(); xml += "]]></description>\n";
		xml += "\t<country><![CDATA["; xml += getCountry(); xml += "]]></country>\n";
		xml += "\t<province><![CDATA["; xml += getProvince(); xml += "]]></province>\n";
		xml += "\t<city><![CDATA["; xml += getCity(); xml += "]]></city>\n";
		xml += "\t<zone><![CDATA["; xml += getZone(); xml += "]]></zone>\n";
		xml += "\t<zip><![CDATA["; xml += getZipCode(); xml += "]]></zip>\n";
		xml += "\t<street><![CDATA["; xml += getStreet(); xml += "]]></street>\n";
		xml += "\t<house_no><![CDATA["; xml += getHouseNo(); xml += "]]></house_no>\n";
		xml += "\t<phone><![CDATA["; xml += getPhone(); xml += "]]></phone>\n";
		xml += "\t<web_url><![CDATA["; xml += getWebUrl(); xml += "]]></web_url>\n";
		xml += "\t<completed><![CDATA["; xml += isCompleted(); xml += "]]></completed>\n";
		xml += "\t<popularity><![CDATA["; xml += getPopularity(); xml += "]]></popularity>\n";
		xml += "\t<icon_path><![CDATA["; xml += getIconPath(); xml += "]]></icon_path>\n";
		xml += "\t<icon_mask_path><![CDATA["; xml += getIconMaskPath(); 
			xml += "]]></icon_mask_path>\n";
		xml += "\t<focused_icon_path><![CDATA["; xml += getFocusedIconPath(); xml += "]]></focused_icon_path>\n";
		xml += "\t<focused_icon_mask_path><![CDATA["; xml += getFocusedIconMaskPath(); xml += "]]></focused_icon_mask_path>\n";
		// All three levels are written as repeated "category" elements. Readers rely on their
		// order to tell the levels apart.
		xml += "\t<category><![CDATA["; xml += getCategory1(); xml += "]]></category>\n";
		xml += "\t<category><![CDATA["; xml += getCategory2(); xml += "]]></category>\n";
		xml += "\t<category><![CDATA["; xml += getCategory3(); xml += "]]></category>\n";
		
		int i;
		// Each media list is written as its count element followed by one element per entry. A
		// null entry prints as "null".
		xml += "\t<picture_count><![CDATA["; xml += getPictureCount(); xml += "]]></picture_count>\n";		
		for (i=0; i < getPictureCount(); i++)
		{
			xml += "\t<picture><![CDATA["; xml += getPicture(i); xml += "]]></picture>\n";
		}
		
		xml += "\t<video_url_count><![CDATA["; xml += getVideoUrlCount(); xml += "]]></video_url_count>\n";		
		for (i=0; i < getVideoUrlCount(); i++)
		{
			xml += "\t<video_url><![CDATA["; xml += getVideoUrl(i); xml += "]]></video_url>\n";
		}
		
		xml += "\t<video_thumbnail_url_count><![CDATA["; xml += getVideoThumbnailUrlCount(); xml += "]]></video_thumbnail_url_count>\n";		
		for (i=0; i < getVideoThumbnailUrlCount(); i++)
		{
			xml += "\t<video_thumbnail_url><![CDATA["; xml += getVideoThumbnailUrl(i); xml += "]]></video_thumbnail_url>\n";
		}
		
		xml += "\t<audio_url_count><![CDATA["; xml += getAudioUrlCount(); xml += "]]></audio_url_count>\n";		
		for (i=0; i < getAudioUrlCount(); i++)
		{
			xml += "\t<audio_url><![CDATA["; xml += getAudioUrl(i); xml += "]]></audio_url>\n";
		}
		
		xml += "</poi>";
		
		return xml;
	}
	
	/**
	 * Override clone() method.
	 */
	@Override
	public Object clone()
	{
		// Goes through the copy constructor, so the clone gets its own media lists.
		return new POI(this);
	}
	
	/** 
	 * Override importFromBinary() method.
	 * 
	 * @param buf Instance of Buffer
	 * @exception IOException  
	 */
	@Override
	public void importFromBinary(Buffer buf) throws IOException
	{
		// Reads the base fields first. The version it sets decides which layout the rest of the
		// record uses, so the category and media reads must stay after this call.
		super.importFromBinary(buf);
		
		_category1 = buf.readUniString();
		_category2 = buf.readUniString();
		_category3 = buf.readUniString();
				
		//
		//Version history:
		//	before 1.2: a single picture and a single video url.
		//	1.2: picture and media url(s) stored as counted arrays.
		if (getVersion().compareTo("1.2") >= 0)
		{
			int count;
			int i;
			
			// Each list is a count followed by that many strings, in the order picture, video url,
			// thumbnail url, audio url. A count of zero or less reads no strings. Entries are
			// appended to whatever the lists already hold.
			count = buf.readInteger();
			for (i=0; i < count; i++)
				_picture.addElement(buf.readUniString());
			
			count = buf.readInteger();
			for (i=0; i < count; i++)
				_video_url.addElement(buf.readUniString());
			
			count = buf.readInteger();
			for (i=0; i < count; i++)
				_video_thumbnail_url.addElement(buf.readUniString());
			
			count = buf.readInteger();
			for (i=0; i < count; i++)
				_audio_url.addElement(buf.readUniString());
		}
		else
		{
			// The older layout holds exactly one picture and one video url. An empty string means
			// none and adds no entry. Thumbnail and audio lists stay as they were.
			String picture = buf.readUniString();
			if (picture.length() > 0)
				_picture.addElement(picture);
	
			String video = buf.readUniString();
			if (video.length() > 0)
				_video_url.addElement(video);
		}
		
		// Data is now held in the counted layout, so the version is raised. exportToBinary always
		// writes that layout, so a record written back out then reads with the matching branch.
		if (getDataType() == 0)
			setVersion("1.2");
	}
	
	/**
	 * Override importFromBinary() method.
	 * 
	 * @param aIn InputStream
	 * @exception IOException
	 */
	@Override
	public void importFromBinary(InputStream aIn) throws IOException
	{
		// Same layout and version rules as the Buffer overload. The two must stay field-for-field
		// identical.
		super.importFromBinary(aIn);
		
		_category1 = BinaryUtil.readUniString(aIn);
		_category2 = BinaryUtil.readUniString(aIn);
		_category3 = BinaryUtil.readUniString(aIn);
		
		//
		//Version history:
		//	before 1.2: a single picture and a single video url.
		//	1.2: picture and media url(s) stored as counted arrays.
		if (getVersion().compareTo("1.2") >= 0)
		{
			int count;
			int i;
			
			count = BinaryUtil.readInteger(aIn);
			for (i=0; i < count; i++)
				_picture.addElement(BinaryUtil.readUniString(aIn));
			
			count = BinaryUtil.readInteger(aIn);
			for (i=0; i < count; i++)
				_video_url.addElement(BinaryUtil.readUniString(aIn));
			
			count = BinaryUtil.readInteger(aIn);
			for (i=0; i < count; i++)
				_video_thumbnail_url.addElement(BinaryUtil.readUniString(aIn));
			
			count = BinaryUtil.readInteger(aIn);
			for (i=0; i < count; i++)
				_audio_url.addElement(BinaryUtil.readUniString(aIn));
		}
		else
		{
			String picture = BinaryUtil.readUniString(aIn);
			if (picture.length() > 0)
				_picture.addElement(picture);
	
			String video = BinaryUtil.readUniString(aIn);
			if (video.length() > 0)
				_video_url.addElement(video);
		}
		
		if (getDataType() == 0)
			setVersion("1.2");
	}
	
	/**
	 * Override exportToBinary() method.
	 * 
	 * @param aOut OutputStream
	 * @exception IOException
	 */
	@Override
	public void exportToBinary(OutputStream aOut) throws IOException
	{
		// Writes the layout that importFromBinary reads for version 1.2 and above: three
		// categories, then four counted lists. The field order here must match both import
		// methods.
		super.exportToBinary(aOut);
		
		BinaryUtil.writeUniString(aOut, _category1);
		BinaryUtil.writeUniString(aOut, _category2);
		BinaryUtil.writeUniString(aOut, _category3);

		BinaryUtil.writeInteger(aOut, getPictureCount());
		for (int i=0; i < getPictureCount(); i++)
			BinaryUtil.writeUniString(aOut, getPicture(i));
		
		BinaryUtil.writeInteger(aOut, getVideoUrlCount());
		for (int i=0; i < getVideoUrlCount(); i++)
			BinaryUtil.writeUniString(aOut, getVideoUrl(i));

		BinaryUtil.writeInteger(aOut, getVideoThumbnailUrlCount());
		for (int i=0; i < getVideoThumbnailUrlCount(); i++)
			BinaryUtil.writeUniString(aOut, getVideoThumbnailUrl(i));
		
		BinaryUtil.writeInteger(aOut, getAudioUrlCount());
		for (int i=0; i < getAudioUrlCount(); i++)
			BinaryUtil.writeUniString(aOut, getAudioUrl(i));
		
	}
}
