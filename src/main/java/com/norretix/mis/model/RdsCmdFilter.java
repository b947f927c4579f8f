package com.norretix.mis.model;

import com.norretix.storage.rms.RecordFilter;
import com.norretix.util.Buffer;
import com.norretix.util.basic.Logger;
import com.norretix.mis.service.MisCommand;

/**
 * Matches records either by id or by name, depending on the type given at construction.
 */
class RdsCmdFilter implements RecordFilter {
	
	public static final int ID_SEARCH_TYPE = 0;
	public static final int NAME_SEARCH_TYPE = 1;
	public static final int UNKNOWN_SEARCH_TYPE = -1;
	
	private String _uuid = null;
	private String _name = null;
	private int _filter_type = UNKNOWN_SEARCH_TYPE;
	
	public RdsCmdFilter(String attr, int filter_type) {
		_uuid = null;
		_name = null;
		
		// For any other type the attribute is dropped, and matches then always returns false.
		if (filter_type == ID_SEARCH_TYPE)
			_uuid = attr;
		else if (filter_type == NAME_SEARCH_TYPE)
			_name = attr;
		
		_filter_type = filter_type;
	}
	
	/*
	 * For deciding which StoreRecord is a match and fits the need for filter
	 */
	@Override
	public boolean matches(Buffer metaInfo) {
		boolean result = false;
		// A missing attribute for the chosen type, or an unknown type, matches nothing.
		if ( ( _uuid == null && _filter_type == ID_SEARCH_TYPE ) ||
				( _name == null && _filter_type == NAME_SEARCH_TYPE ) ||
				( _filter_type == UNKNOWN_SEARCH_TYPE )
		) {
			result = false;
			return result;
		}
		
		// Judge whether the record should appear in the result with matches(Buffer).
		// Return TRUE if the record matches the filter, FALSE otherwise
		if ( metaInfo != null ) {
			boolean res = false;
			try {
				// All three fields are read in this order, uuid, int type, name, even for an id
				// search, following the meta-info layout.
				String uuid = metaInfo.readUniString();
				int type = metaInfo.readInteger();
				String name = metaInfo.readUniString();
				
				/* Search by command_id */
				if ( _filter_type == ID_SEARCH_TYPE ) {
					res = _uuid.equals(uuid);
				}
				// search by using name:
				else if ( _filter_type == NAME_SEARCH_TYPE ) {
					// For these types only an exact name match counts.
					if (type == MisCommand.MIS_COMMAND_TO_RECEIVE_FILE ||
							type == MisCommand.MIS_COMMAND_TO_RECEIVE_FILE ||
							type == MisCommand.MIS_COMMAND_TO_RECEIVE_TEXT ||
							type == MisCommand.MIS_COMMAND_TO_DOWNLOAD_FILE
					) {
						res = _name.equals(name);
					} else if (type == MisCommand.MIS_COMMAND_TO_SEND_TEXT ||
							type == MisCommand.MIS_COMMAND_TO_SEND_FILE
					) {
						// For these types an empty filter name also matches any name carrying the
						// "[MIS_CORE_API]" prefix.
						if ( _name.equals(name) ||
								// If sender is the monitored core_api, then this sender has
								// a prefix in the string
								(_name.equals("") && name.startsWith("[MIS_CORE_API]"))
						) {
							res = true;
						} else {
							res = false;
						}
					} else if ( _name.equals("") ) {
						res = true;
					} else {
						res = false;
					}
				}
			} catch (Exception e) {
				// Read errors are logged and count as no match.
				Logger.instance().logWarning(getClass(), "Failed to match an inbox command in RDS filter (command_id).");
				res = false; // If some error happens, always return to unknown
			}
			result = res;
		}
		
		return result;
	}
}
