/*
 * Holds the shared fields of a tagged record (type code, format version, owner, read flags, timing
 * values, descriptive strings, a tag list and four image paths) and converts them to and from a
 * binary layout. exportToBinary writes a head marker, the header fields, the superclass's data,
 * the body strings, the comma-joined tags and, when the stored version compares at or above "1.1",
 * a trailing block. Both importFromBinary overloads read that same sequence back, one from a
 * Buffer and one from an InputStream. The static checks look only at the leading marker, and
 * resolveDataType reads the type code and then seeks the buffer back. setGroupTags and addGroupTag
 * trim each tag and drop blank ones.
 */
package com.norretix.mobjs.lbs;

import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import platform.depended.StringAccess;

/**
 * Subclasses choose the type code through the protected final setDataType, since no public setter
 * exists for it.
 */
public abstract class LbsData extends LbsPrototype {

	/**
	 * Default version for new objects; because it compares above "1.1", records created here
	 * export the popularity, icon and shared-by block.
	 */
	public static final String CURRENT_VERSION = "1.2";

	/**
	 * Marker written first by exportToBinary and required by both importers, which compare it
	 * ignoring case; isValidBuffer compares it case-sensitively.
	 */
	private static final String HEAD = "[lbs_data]";
	/**
	 * Marker of a multi-record buffer; within this class only isMultiValidBuffer checks it.
	 */
	private static final String MULTI_HEAD = "[multi_lbs_data]";

	/**
	 * Type codes are stored as a short right after the head marker, the slot that resolveDataType
	 * reads.
	 */
	public static final int POI_TYPE = 0;
	public static final int LANDMARK_TYPE = 1;
	public static final int COUPON_TYPE = 2;
	public static final int AD_TYPE = 3;

	/**
	 * Value for a record whose type was never set, also returned by resolveDataType when reading
	 * fails.
	 */
	public static final int UNKNOW_TYPE = 99;

	/**
	 * Splits a comma-joined tag string, as produced by getAssembledGroupTagsString, into an array;
	 * the splitting is done by StringAccess.splitString, so trimming and blank handling follow
	 * that helper.
	 */
	public static final String[] parseAssembledGroupTagsString(String aGroupTags) {
		Vector group_tags = new Vector();
		StringAccess.splitString(aGroupTags, ",", group_tags);

		String[] tags = new String[group_tags.size()];
		for (int idx = 0; idx < tags.length; ++idx) {
			tags[idx] = (String)group_tags.elementAt(idx);
		}

		return tags;
	}

	/**
	 * Joins tags with commas, for example {"a","b"} gives "a,b" and an empty array gives ""; a
	 * comma is added only once the result is non-empty.
	 */
	public static final String getAssembledGroupTagsString(String[] aGroupTags) {
		String assembled_tags = "";
		for (int idx = 0; idx < aGroupTags.length; ++idx) {
			if (!assembled_tags.equals("")) assembled_tags += ",";
			assembled_tags += aGroupTags[idx];
		}

		return assembled_tags;
	}

	private int _type = UNKNOW_TYPE;
	private String _version = CURRENT_VERSION;
	private String _owner = "";
	private boolean _user_noticed = false;
	private boolean _user_read = false;
	private long _received_timestamp = 0;
	private long _expired_duration = 0;

	private String _id = "";
	private String _title = "";
	private String _description = "";
	private String _created_date = "";
	private String _created_time = "";
	private String _updated_date = "";
	private String _updated_time = "";
	private String _provider = "";
	private String _shared_by = "";
	private String _receiver = "";
	private String _phone = "";
	private String _web_url = "";
	private boolean _completed = false;
	/**
	 * Starts null; both constructors replace it with a Vector before any tag method runs, and
	 * every tag method relies on it being non-null.
	 */
	private Vector _group_tags = null;
	private int _popularity = 0;		// (since version 1.1)
	private String _icon_path = "";		// (since version 1.1) path of the icon image
	private String _icon_mask_path = "";	// (since version 1.1) path of the icon mask image
	private String _focused_icon_path = "";	// (since version 1.1) path of the focused icon image
	private String _focused_icon_mask_path = "";// (since version 1.1) path of the focused icon mask image

	public LbsData() {
		super();

		_type = UNKNOW_TYPE;
		_version = CURRENT_VERSION;
		_owner = "";
		_user_noticed = false;
		_user_read = false;
		_received_timestamp = 0;
		_expired_duration = 0;

		_id = "";
		_title = "";
		_description = "";
		_created_date = "";
		_created_time = "";
		_updated_date = "";
		_updated_time = "";
		_provider = "";
		_shared_by = "";
		_receiver = "";
		_phone = "";
		_web_url = "";
		_completed = false;
		_group_tags = new Vector();
		_popularity = 0;
		_icon_path = "";
		_icon_mask_path = "";
		_focused_icon_path = "";
		_focused_icon_mask_path = "";
	}

	/**
	 * Copies every field through the setters. The tag Vector is built fresh and refilled with
	 * addGroupTag, so the copy never shares the source's list, and its tags come out trimmed, with
	 * blanks and duplicates dropped.
	 */
	public LbsData(LbsData copied) {
		super(copied);

		setDataType(copied.getDataType());
		setVersion(copied.getVersion());
		setOwner(copied.getOwner());
		setUserNoticed(copied.isUserNoticed());
		setUserRead(copied.isUserRead());
		setReceivedTimeStamp(copied.getReceivedTimeStamp());
		setExpiredDuration(copied.getExpiredDuration());

		setID(copied.getID());
		setTitle(copied.getTitle());
		setDescription(copied.getDescription());
		setCreatedDate(copied.getCreatedDate());
		setCreatedTime(copied.getCreatedTime());
		setUpdatedDate(copied.getUpdatedDate());
		setUpdatedTime(copied.getUpdatedTime());
		setProvider(copied.getProvider());
		setSharedBy(copied.getSharedBy());
		setReceiver(copied.getReceiver());
		setPhone(copied.getPhone());
		setWebUrl(copied.getWebUrl());
		setCompleted(copied.isCompleted());
		// Needed because this constructor does not run the no-argument one, so the field would
		// still be null when addGroupTag reads it.
		_group_tags = new Vector();
		String[] copied_group_tags = copied.getGroupTags();
		for (int idx = 0; idx < copied_group_tags.length; ++idx) {
			addGroupTag(copied_group_tags[idx]);
		}
		setPopularity(copied.getPopularity());
		setIconPath(copied.getIconPath());
		setIconMaskPath(copied.getIconMaskPath());
		setFocusedIconPath(copied.getFocusedIconPath());
		setFocusedIconMaskPath(copied.getFocusedIconMaskPath());
	}

	/**
	 * Reads only the leading string and compares it exactly with HEAD. Any exception returns
	 * false; a null array makes the stream constructor throw before bin is set, and the inner
	 * catch absorbs the failed close on the null bin.
	 */
	public static boolean isValidBuffer(byte[] aBuffer) {
		ByteArrayInputStream bin = null;
		String tmp;
		try {
			bin = new ByteArrayInputStream(aBuffer);
			tmp = BinaryUtil.readUniString(bin);
			bin.close();
		}
		catch (Exception e) {
			try {
				bin.close();
			}
			catch (Exception e_in) {
			}
			return false;
		}

		return (tmp.equals(HEAD));
	}

	/**
	 * Same check as isValidBuffer but against MULTI_HEAD, so one buffer can pass at most one of
	 * the two.
	 */
	public static boolean isMultiValidBuffer(byte[] aBuffer) {
		ByteArrayInputStream bin = null;
		String tmp;
		try {
			bin = new ByteArrayInputStream(aBuffer);
			tmp = BinaryUtil.readUniString(bin);
			bin.close();
		}
		catch (Exception e) {
			try {
				bin.close();
			}
			catch (Exception e_in) {
			}
			return false;
		}

		return (tmp.equals(MULTI_HEAD));
	}

	/**
	 * Records the current position, skips the head string, reads the short that follows and seeks
	 * back, so a later importFromBinary(Buffer) still finds the head marker. The head text is not
	 * checked here, and any exception yields UNKNOW_TYPE.
	 */
	public static int resolveDataType(Buffer aBuffer) {
		int type = UNKNOW_TYPE;

		try {
			int idx = aBuffer.getCurrentSeekIdx();

			aBuffer.readUniString();
			type = aBuffer.readShort();

			aBuffer.seekToHere(idx);
		}
		catch (Exception e) {
		}

		return type;
	}

	/**
	 * Protected and final, so only subclasses set the type and none can override how it is stored.
	 */
	protected final void setDataType(int aType) {
		_type = aType;
	}

	public int getDataType() {
		return _type;
	}

	/**
	 * The version also steers the binary layout: exportToBinary writes the trailing block only
	 * when it compares at least "1.1".
	 */
	protected final void setVersion(String aVersion) {
		_version = aVersion;
	}

	public String getVersion() {
		return _version;
	}

	public void setOwner(String aOwner) {
		_owner = aOwner;
	}

	public String getOwner() {
		return _owner;
	}

	public void setUserNoticed(boolean aNotice) {
		_user_noticed = aNotice;
	}

	public boolean isUserNoticed() {
		return _user_noticed;
	}

	public void setUserRead(boolean aRead) {
		_user_read = aRead;
	}

	public boolean isUserRead() {
		return _user_read;
	}

	public void setReceivedTimeStamp(long aTimestamp) {
		_received_timestamp = aTimestamp;
	}

	public long getReceivedTimeStamp() {
		return _received_timestamp;
	}

	public void setExpiredDuration(long aDuration) {
		_expired_duration = aDuration;
	}

	public long getExpiredDuration() {
		return _expired_duration;
	}

	public void setID(String aId) {
		_id = aId;
	}

	public String getID() {
		return _id;
	}

	public void setTitle(String aTitle) {
		_title = aTitle;
	}

	public String getTitle() {
		return _title;
	}

	public void setDescription(String aDesc) {
		_description = aDesc;
	}

	public String getDescription() {
		return _description;
	}

	public void setCreatedDate(String aCreatedDate) {
		_created_date = aCreatedDate;
	}

	public String getCreatedDate() {
		return _created_date;
	}
	
	public void setCreatedTime(String aCreatedTime) {
		_created_time = aCreatedTime;
	}
	
	public String getCreatedTime() {
		return _created_time;
	}

	/**
	 * Joins date and time with one space, so two empty parts give " ".
	 */
	public String getCreatedDateTime() {
		return _created_date + " " + _created_time;
	}
	
	public void setUpdatedDate(String aUpdatedDate) {
		_updated_date = aUpdatedDate;
	}

	public String getUpdatedDate() {
		return _updated_date;
	}
	
	public void setUpdatedTime(String aUpdatedTime) {
		_updated_time = aUpdatedTime;
	}
	
	public String getUpdatedTime() {
		return _updated_time;
	}

	public String getUpdatedDateTime() {
		return _updated_date + " " + _updated_time;
	}
	
	public void setProvider(String aProvider) {
		_provider = aProvider;
	}

	public String getProvider() {
		return _provider;
	}

	public void setSharedBy(String aSharedBy) {
		_shared_by = aSharedBy;
	}

	public String getSharedBy() {
		return _shared_by;
	}

	public void setReceiver(String aReceiver) {
		_receiver = aReceiver;
	}

	public String getReceiver() {
		return _receiver;
	}

	public void setPhone(String aPhone) {
		_phone = aPhone;
	}

	public String getPhone() {
		return _phone;
	}

	public void setWebUrl(String aWebUrl) {
		_web_url = aWebUrl;
	}

	public String getWebUrl() {
		return _web_url;
	}

	public void setCompleted(boolean aCompleted) {
		_completed = aCompleted;
	}

	public boolean isCompleted() {
		return _completed;
	}

	/**
	 * Equal when both lists have the same length and each of the other record's tags is found in
	 * this list; order is ignored, for example [a,b] against [b,a] gives true.
	 */
	public boolean hasSameGroupTags(LbsData aData) {
		String[] tags = aData.getGroupTags();
		if (_group_tags.size() == tags.length) {
			for (int idx = 0; idx < tags.length; ++idx) {
				if (_group_tags.indexOf(tags[idx]) < 0) return false;
			}

			return true;
		}

		return false;
	}

	/**
	 * Replaces the list with the trimmed, non-blank elements of aGroupTags; each element must be a
	 * String or the cast throws. Unlike addGroupTag, it does not skip duplicates.
	 */
	public void setGroupTags(Vector aGroupTags) {
		_group_tags.removeAllElements();

		for (int idx = 0; idx < aGroupTags.size(); ++idx) {
			String tag = ((String)aGroupTags.elementAt(idx)).trim();
			if (!tag.equals("")) {
				_group_tags.addElement(tag);
			}
		}
	}

	/**
	 * Array form of the method above, with the same trimming and the same handling of duplicates.
	 */
	public void setGroupTags(String[] aGroupTags) {
		_group_tags.removeAllElements();

		for (int idx = 0; idx < aGroupTags.length; ++idx) {
			String tag = aGroupTags[idx].trim();
			if (!tag.equals("")) {
				_group_tags.addElement(tag);
			}
		}
	}

	/**
	 * Trims first, so " a " and "a" count as the same tag, then adds the tag only if it is
	 * non-blank and not yet present.
	 */
	public void addGroupTag(String aGroupTag) {
		String s = aGroupTag.trim();
		if (!s.equals("") && !isGroupTagged(s)) {
			_group_tags.addElement(s);
		}
	}

	/**
	 * Removes the first exactly equal entry without trimming, so the argument must match the
	 * stored, trimmed form.
	 */
	public void removeGroupTag(String aGroupTag) {
		_group_tags.removeElement(aGroupTag);
	}

	/**
	 * Exact, case-sensitive match with no trimming.
	 */
	public boolean isGroupTagged(String aGroupTag) {
		if (_group_tags.indexOf(aGroupTag) >= 0) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Returns a new array, so callers editing it do not change the stored list.
	 */
	public String[] getGroupTags() {
		String[] tags = new String[_group_tags.size()];
		for (int idx = 0; idx < tags.length; ++idx) {
			tags[idx] = (String)_group_tags.elementAt(idx);
		}

		return tags;
	}

	public void clearGroupTags() {
		_group_tags.removeAllElements();
	}

	public void setPopularity(int aPopularity) {
		_popularity = aPopularity;
	}

	public int getPopularity() {
		return _popularity;
	}

	public void setIconPath(String aPath) {
		_icon_path = aPath;
	}

	public String getIconPath() {
		return _icon_path;
	}

	public void setIconMaskPath(String aPath) {
		_icon_mask_path = aPath;
	}

	public String getIconMaskPath() {
		return _icon_mask_path;
	}

	public void setFocusedIconPath(String aPath) {
		_focused_icon_path = aPath;
	}

	public String getFocusedIconPath() {
		return _focused_icon_path;
	}

	public void setFocusedIconMaskPath(String aPath) {
		_focused_icon_mask_path = aPath;
	}

	public String getFocusedIconMaskPath() {
		return _focused_icon_mask_path;
	}

	/**
	 * Built only from the id, so records sharing an id share a hash code.
	 */
	public int hashCode() {
		return _id.hashCode();
	}

	/**
	 * Reads fields in exactly the order exportToBinary writes them, so a change here needs the
	 * same change there and in the InputStream overload. A head mismatch throws before any field
	 * is touched.
	 */
	public void importFromBinary(Buffer buf) throws IOException {
		if (!buf.readUniString().equalsIgnoreCase(HEAD)) {
			throw new IOException("Non recognized binary format");
		}

		_type = buf.readShort();
		_version = buf.readUniString();
		_owner = buf.readUniString();
		// Flags are stored as shorts; only 1 reads as true, and any other value reads as false.
		_user_noticed = (buf.readShort() == 1);
		_user_read = (buf.readShort() == 1);
		_received_timestamp = buf.readLong();
		_expired_duration = buf.readLong();

		// Placed between the header fields and the id because export writes the superclass data at
		// this same point.
		super.importFromBinary(buf);	// to import things of LbsPrototype

		_id = buf.readUniString();
		_title = buf.readUniString();
		_description = buf.readUniString();
		_created_date = buf.readUniString();
		_created_time = buf.readUniString();
		_updated_date = buf.readUniString();
		_updated_time = buf.readUniString();
		_provider = buf.readUniString();
		// The shared-by value is not read here; it sits at the end of the version 1.1 block.
		_receiver = buf.readUniString();
		_phone = buf.readUniString();
		_web_url = buf.readUniString();
		_completed = (buf.readShort() == 1);

		String tags = buf.readUniString();
		// Existing tags are dropped first, so the list holds only what this record stored.
		_group_tags.removeAllElements();
		StringAccess.splitString(tags, ",", _group_tags);

		// The version just read decides whether the trailing block exists, using String.compareTo:
		// "1.0" compares below "1.1" and skips it, while "1.2" compares above and reads it. When
		// the block is skipped, those fields keep the values already in this object.
		if (_version.compareTo("1.1") >= 0) {
			_popularity = buf.readInteger();
			_icon_path = buf.readUniString();
			_icon_mask_path = buf.readUniString();
			_focused_icon_path = buf.readUniString();
			_focused_icon_mask_path = buf.readUniString();
			_shared_by = buf.readUniString();
		}
	}

	/**
	 * Stream counterpart of the Buffer reader, reading the same fields in the same order; the two
	 * must change together.
	 */
	public void importFromBinary(InputStream aIn) throws IOException {
		if (!BinaryUtil.readUniString(aIn).equalsIgnoreCase(HEAD)) {
			throw new IOException("Non recognized binary format");
		}

		_type = BinaryUtil.readShort(aIn);
		_version = BinaryUtil.readUniString(aIn);
		_owner = BinaryUtil.readUniString(aIn);
		// Same 1-means-true rule as the Buffer reader.
		_user_noticed = (BinaryUtil.readShort(aIn) == 1);
		_user_read = (BinaryUtil.readShort(aIn) == 1);
		_received_timestamp = BinaryUtil.readLong(aIn);
		_expired_duration = BinaryUtil.readLong(aIn);

		super.importFromBinary(aIn);	// to import things of LbsPrototype

		_id = BinaryUtil.readUniString(aIn);
		_title = BinaryUtil.readUniString(aIn);
		_description = BinaryUtil.readUniString(aIn);
		_created_date = BinaryUtil.readUniString(aIn);
		_created_time = BinaryUtil.readUniString(aIn);
		_updated_date = BinaryUtil.readUniString(aIn);
		_updated_time = BinaryUtil.readUniString(aIn);
		_provider = BinaryUtil.readUniString(aIn);
		_receiver = BinaryUtil.readUniString(aIn);
		_phone = BinaryUtil.readUniString(aIn);
		_web_url = BinaryUtil.readUniString(aIn);
		_completed = (BinaryUtil.readShort(aIn) == 1);

		String tags = BinaryUtil.readUniString(aIn);
		// Clears old tags before splitting, as the Buffer reader does.
		_group_tags.removeAllElements();
		StringAccess.splitString(tags, ",", _group_tags);

		// Same version gate as the Buffer reader, driven by the version read from this stream.
		if (_version.compareTo("1.1") >= 0) {
			_popularity = BinaryUtil.readInteger(aIn);
			_icon_path = BinaryUtil.readUniString(aIn);
			_icon_mask_path = BinaryUtil.readUniString(aIn);
			_focused_icon_path = BinaryUtil.readUniString(aIn);
			_focused_icon_mask_path = BinaryUtil.readUniString(aIn);
			_shared_by = BinaryUtil.readUniString(aIn);
		}
	}

	/**
	 * Writes the layout both importers read, starting with HEAD, with the superclass's data
	 * following the expiry duration.
	 */
	public void exportToBinary(OutputStream aOut) throws IOException {
		BinaryUtil.writeUniString(aOut, HEAD);

		BinaryUtil.writeShort(aOut, _type);
		BinaryUtil.writeUniString(aOut, _version);
		BinaryUtil.writeUniString(aOut, _owner);
		// Flags become 1 or 0, matching the test for 1 on import.
		BinaryUtil.writeShort(aOut, (_user_noticed)?1:0);
		BinaryUtil.writeShort(aOut, (_user_read)?1:0);
		BinaryUtil.writeLong(aOut, _received_timestamp);
		BinaryUtil.writeLong(aOut, _expired_duration);

		super.exportToBinary(aOut);	// to export things of LbsPrototype

		BinaryUtil.writeUniString(aOut, _id);
		BinaryUtil.writeUniString(aOut, _title);
		BinaryUtil.writeUniString(aOut, _description);
		BinaryUtil.writeUniString(aOut, _created_date);
		BinaryUtil.writeUniString(aOut, _created_time);
		BinaryUtil.writeUniString(aOut, _updated_date);
		BinaryUtil.writeUniString(aOut, _updated_time);
		BinaryUtil.writeUniString(aOut, _provider);
		// Shared-by is written later, in the version 1.1 block, to keep the order the importers
		// expect.
		BinaryUtil.writeUniString(aOut, _receiver);
		BinaryUtil.writeUniString(aOut, _phone);
		BinaryUtil.writeUniString(aOut, _web_url);
		BinaryUtil.writeShort(aOut, (_completed)?1:0);

		// Tags are joined with commas, so a tag that itself contains a comma comes back as
		// separate tags after import.
		String tags = "";
		for (int idx = 0; idx < _group_tags.size(); ++idx) {
			if (!tags.equals("")) tags += ",";
			tags += _group_tags.elementAt(idx);
		}
		BinaryUtil.writeUniString(aOut, tags);

		// These fields are written only when the stored version compares at least "1.1", matching
		// the reader.
		if (_version.compareTo("1.1") >= 0) {
			BinaryUtil.writeInteger(aOut, _popularity);
			BinaryUtil.writeUniString(aOut, _icon_path);
			BinaryUtil.writeUniString(aOut, _icon_mask_path);
			BinaryUtil.writeUniString(aOut, _focused_icon_path);
			BinaryUtil.writeUniString(aOut, _focused_icon_mask_path);
			BinaryUtil.writeUniString(aOut, _shared_by);
		}
	}
}
