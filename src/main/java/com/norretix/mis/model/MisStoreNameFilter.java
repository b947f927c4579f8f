/*
 * A record filter that matches when the meta info's leading string equals the given name. A null
 * name, null meta info, or a read failure gives no match, and a failure also logs a warning.
 */
package com.norretix.mis.model;

import com.norretix.storage.rms.RecordFilter;
import com.norretix.util.Buffer;
import com.norretix.util.basic.Logger;

public class MisStoreNameFilter implements RecordFilter {
	private String _name = null;

	public MisStoreNameFilter(String name) {
		_name = name;
	}

	@Override
	public boolean matches(Buffer metaInfo) {
		boolean res = false;

		if (_name != null && metaInfo != null) {
			try {
				// The string is read from the buffer's current position.
				res = _name.equals( metaInfo.readUniString() );
			} catch (Exception e) {
				res = false;
				Logger.instance().logWarning(
					getClass(),
					"Failed to match a data store in RDS filter (name)."
				);
			}
		}

		return res;
	}
}
