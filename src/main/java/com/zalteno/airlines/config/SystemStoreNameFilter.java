/*
 * Record filter that accepts a record when the first string read from its meta-info buffer equals
 * the name given at construction. A null name or a null buffer gives false. Any exception while
 * reading also gives false and logs a warning.
 */
package com.zalteno.airlines.config;

import com.norretix.storage.rms.RecordFilter;
import com.norretix.util.Buffer;
import com.norretix.util.basic.Logger;

class SystemStoreNameFilter implements RecordFilter 
{
	private String _name = null;

	public SystemStoreNameFilter(String name) 
	{
		_name = name;
	}

	public boolean matches(Buffer metaInfo) 
	{
		boolean res = false;

		if ((_name != null) && (metaInfo != null)) 
		{
			try 
			{
				res = _name.equals(metaInfo.readUniString());
			}
			catch (Exception e) 
			{
				Logger.instance().logWarning(getClass(), "Failed to match a system store in RDS filter (name).");
			}
		}
		return res;
	}
}
