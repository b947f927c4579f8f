/*
 * Decides whether a stored message record passes a set of optional criteria: id, owner, category
 * list, channel, title keyword, read and checked state, a time cutoff and a radius. An empty
 * string, an empty category list, zero or an *_IGNORE value turns that criterion off. matches
 * reads the record's metadata fields in their fixed order only as far as the most demanding active
 * criterion needs. It then tests every active criterion in one condition.
 */
package com.zalteno.airlines.model;

import com.norretix.storage.rms.RecordFilter;
import com.norretix.util.Buffer;
import com.norretix.util.LbsUtil;
import com.norretix.util.basic.Logger;

import java.util.Enumeration;
import java.util.Vector;

class AmsMessageFilter implements RecordFilter
{
	private String _id = "";
	private String _owner = "";
	private Vector _categories = null;
	private String _channel = "";
	private String _keyword = "";
	/**
	 * The defaults, USER_READ_IGNORE and CHECKED_IGNORE, filter nothing.
	 */
	private int _user_read_status = USER_READ_IGNORE;
	private int _checked_status = CHECKED_IGNORE;
	private long _timestamp = 0;
	private double _latitude = 0.0;
	private double _longitude = 0.0;
	private int _radius = 0;
	private boolean _is_ignore_case = false;

	/**
	 * Any checked or read status other than its three constants makes every record fail that test.
	 */
	public static final int CHECKED_ONLY = 0;
	public static final int UNCHECKED_ONLY = 1;
	public static final int CHECKED_IGNORE = 2;

    public static final int USER_READ_ONLY = 0;
    public static final int USER_UNREAD_ONLY = 1;
    public static final int USER_READ_IGNORE = 2;

	/**
	 * An empty category adds nothing to the list, so no category filter applies.
	 */
	public AmsMessageFilter(String id, String owner,
							String category, String channel,
							String keyword, int user_read_status, int checked_status,
							long timestamp, double latitude, double longitude,
							int radius, boolean is_ignore_case)
	{
		_id = id;
		_owner = owner;
		_categories = new Vector();
		_channel = channel;
		_keyword = keyword;
		_user_read_status = user_read_status;
		_checked_status = checked_status;
		_timestamp = timestamp;
		_latitude = latitude;
		_longitude = longitude;
		_radius = radius;
		_is_ignore_case = is_ignore_case;
		if (!category.equals("")) {
			_categories.addElement(category);
		}
	}

	public AmsMessageFilter(String id, String owner,
							Vector categories, String channel,
							String keyword, int user_read_status, int checked_status,
							long timestamp, double latitude, double longitude,
							int radius, boolean is_ignore_case)
	{
		_id = id;
		_owner = owner;
		_categories = new Vector();
		_channel = channel;
		_keyword = keyword;
		_user_read_status = user_read_status;
		_checked_status = checked_status;
		_timestamp = timestamp;
		_latitude = latitude;
		_longitude = longitude;
		_radius = radius;
		_is_ignore_case = is_ignore_case;

		// Categories are copied element by element into a new vector owned by the filter.
		for (Enumeration iter = categories.elements();
			 iter.hasMoreElements(); ) {
			_categories.addElement(iter.nextElement());
		}
	}

	public boolean matches(Buffer meta_info)
	{
		boolean res;

		try {
			String id = "";
			String owner = "";
			String category = "";
			String channel = "";
			String title = "";
			boolean has_read = false;
			boolean has_checked = false;
			long received_timestamp = 0;
			long expired_duration = 0;
			long distance = 0;

			// The branches run from the deepest field needed down to the shallowest; fields left
			// unread keep defaults that no inactive criterion looks at. The order is id, owner, an
			// unused string, category, channel, title, read and checked shorts, received time,
			// expiry duration, latitude and longitude.
			if (_radius != 0) {
				id = meta_info.readUniString();
				owner = meta_info.readUniString();
				meta_info.readUniString();
				category = meta_info.readUniString();
				channel = meta_info.readUniString();
				title = meta_info.readUniString();
				has_read = meta_info.readShort() != 0 ? true : false;
				has_checked = meta_info.readShort() != 0 ? true : false;
				received_timestamp = meta_info.readLong();
				expired_duration = meta_info.readLong();

				// Coordinates are stored as longs scaled by one million, so 25123456 reads as
				// 25.123456; the computed distance is multiplied by 1000 and truncated before
				// comparing with _radius.
				double latitude = meta_info.readLong() / 1000000.0;
				double longitude = meta_info.readLong() / 1000000.0;
				double dist = LbsUtil.calDistance(_latitude, _longitude, latitude, longitude);
				distance = (long)(dist * 1000);
			}
			else if (_timestamp != 0) {
				id = meta_info.readUniString();
				owner = meta_info.readUniString();
				meta_info.readUniString();
				category = meta_info.readUniString();
				channel = meta_info.readUniString();
				title = meta_info.readUniString();
				has_read = meta_info.readShort() != 0 ? true : false;
				has_checked = meta_info.readShort() != 0 ? true : false;
				received_timestamp = meta_info.readLong();
				expired_duration = meta_info.readLong();
			}
			else if (_checked_status != CHECKED_IGNORE) {
				id = meta_info.readUniString();
				owner = meta_info.readUniString();
				meta_info.readUniString();
				category = meta_info.readUniString();
				channel = meta_info.readUniString();
				title = meta_info.readUniString();
				has_read = meta_info.readShort() != 0 ? true : false;
				has_checked = meta_info.readShort() != 0 ? true : false;
			}
			else if (_user_read_status != USER_READ_IGNORE) {
				id = meta_info.readUniString();
				owner = meta_info.readUniString();
				meta_info.readUniString();
				category = meta_info.readUniString();
				channel = meta_info.readUniString();
				title = meta_info.readUniString();
				has_read = meta_info.readShort() != 0 ? true : false;
			}
			else if (!_keyword.equals("")) {
				id = meta_info.readUniString();
				owner = meta_info.readUniString();
				meta_info.readUniString();
				category = meta_info.readUniString();
				channel = meta_info.readUniString();
				title = meta_info.readUniString();
			}
			else if (!_channel.equals("")) {
				id = meta_info.readUniString();
				owner = meta_info.readUniString();
				meta_info.readUniString();
				category = meta_info.readUniString();
				channel = meta_info.readUniString();
			}
			else if (_categories.size() > 0) {
				id = meta_info.readUniString();
				owner = meta_info.readUniString();
				meta_info.readUniString();
				category = meta_info.readUniString();
			}
			else if (!_owner.equals("")) {
				id = meta_info.readUniString();
				owner = meta_info.readUniString();
			}
			else if (!_id.equals("")) {
				id = meta_info.readUniString();
			}

			// A record fails if any active criterion fails. The keyword must appear in the title,
			// lower-cased on both sides when _is_ignore_case is set. The time test passes only for
			// a positive duration with _timestamp later than received time plus 1000 times the
			// duration: received 5000 and duration 3 give 8000, so 8000 fails and 8001 passes. The
			// radius test fails when the scaled distance is at least _radius.
			if ((!_id.equals("") && !_id.equals(id)) ||
				(!_owner.equals("") && !_owner.equals(owner)) ||
				(_categories.size() != 0 && _categories.indexOf(category) < 0) ||
				(!_channel.equals("") && !_channel.equals(channel)) ||
				(!_keyword.equals("") && (
					(_is_ignore_case ?
					(title.toLowerCase().indexOf(_keyword.toLowerCase()) < 0) :
						(title.indexOf(_keyword) < 0)))) ||
				(_user_read_status != USER_READ_IGNORE &&
					((_user_read_status != USER_READ_ONLY || !has_read) &&
					 (_user_read_status != USER_UNREAD_ONLY || has_read))) ||
				(_checked_status != CHECKED_IGNORE &&
					((_checked_status != CHECKED_ONLY || !has_checked) &&
					 (_checked_status != UNCHECKED_ONLY || has_checked))) ||
				(_timestamp != 0 &&
					(expired_duration <= 0 || _timestamp <= 1000L * expired_duration + received_timestamp)) ||
				(_radius != 0 &&
					 _radius <= distance)) {
				res = false;
			}
			else {
				res = true;
			}
		}
		catch (Exception e) {
			// Any read failure, such as a record shorter than the fields needed, logs a warning
			// and counts as no match.
			Logger.instance().logWarning(getClass(),
				"Failed to match a Ams Message in RDS-based Store.");
			res = false;
		}

		return res;
	}
}
