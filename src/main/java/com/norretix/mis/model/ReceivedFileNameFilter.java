package com.norretix.mis.model;

import com.norretix.storage.rms.RecordFilter;
import com.norretix.util.Buffer;
import com.norretix.util.basic.Logger;

/**
 * Matches records whose meta-info starts with a string equal to the given file name.
 */
class ReceivedFileNameFilter implements RecordFilter {
	
	private String _file_name = null;

	public ReceivedFileNameFilter(String file_name) {
		_file_name = file_name;
	}
	
	/*
	 * For deciding which StoreRecord is a match and fits the need for filter
	 */
	@Override
	public boolean matches(Buffer metaInfo) {
		boolean result = false;
		
		// A null name or null meta-info matches nothing.
		if (_file_name == null || metaInfo == null) {
			result = false;
			return result;
		}
		
		boolean res = false;
		// Only the first string is compared. Read errors are logged and count as no match.
		try {			
			String file_name = metaInfo.readUniString();
			res = _file_name.equals(file_name);
		} catch (Exception except) {
			Logger.instance().logWarning(getClass(), "Failed to match an received message in RDS filter (msg_id).");
			res = false; // If some error happens, always return to unknown
		}
		result = res;
		
		return result;
	}
}
