/*
 * Record filter that accepts a record when the first unicode string in its meta-info equals the
 * given id; a null id or null meta-info rejects everything.
 */
package com.norretix.mis.model;

import com.norretix.storage.rms.RecordFilter;
import com.norretix.util.Buffer;
import com.norretix.util.basic.Logger;
import com.norretix.util.basic.QcHelp;

import java.io.ByteArrayInputStream;

class ReceivedMessageIdFilter implements RecordFilter {
	
	private String _uuid = null;

	public ReceivedMessageIdFilter(String uuid) {
		_uuid = uuid;
	}
	
	@Override
	public boolean matches(Buffer metaInfo) {
		boolean result = false;
		boolean res = false;
		
		if ( _uuid == null || metaInfo == null )
			return result;
		
		ByteArrayInputStream bin = null;
		try {
			// Find the necessary part of info for comparing
			String msg_uuid = metaInfo.readUniString();				
			// Any read error is logged and counts as no match.
			res = _uuid.equals(msg_uuid);
		} catch (Exception e) {
			try {
				QcHelp.safeCloseInputStream(bin);
			} catch (Exception except) {}
			Logger.instance().logWarning(getClass(), "Failed to match an received message in RDS filter (msg_id).");
			res = false; // If some error happens, always return to unknown
		}
		result = res;
		
		return result;
	}
}
