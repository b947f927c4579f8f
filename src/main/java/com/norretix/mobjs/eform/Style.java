/*
 * Keeps a style as a string-to-string property map, plus a form version string that only this
 * package can set. The binary import and export write the property count followed by key and value
 * pairs, and toString renders the same map as indented style and property tags.
 */
package com.norretix.mobjs.eform;

import com.norretix.mobjs.MappingObject;
import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class Style implements MappingObject
{
	/**
	 * Keys and values are both Strings; Hashtable rejects null keys and values with a
	 * NullPointerException.
	 */
	private Hashtable _props = new Hashtable();
	/**
	 * Starts at the form's current version until setFormVersion changes it.
	 */
	private String _version = EmsForm.CURRENT_VERSION;

	/**
	 * Adding an existing key replaces its value, so the count stays the same.
	 */
	public void addProperty(String aKey, String aValue)
	{
		_props.put(aKey, aValue);
	}

	public void removeProperty(String aKey)
	{
		_props.remove(aKey);
	}

	public void removeAllProperties()
	{
		_props.clear();
	}

	/**
	 * Never returns null: a missing key such as "font" gives an empty string, so callers cannot
	 * tell absent from empty.
	 */
	public String getProperty(String aKey)
	{
		String value = (String)_props.get(aKey);
		if (value == null)
		{
			value = "";
		}
		return value;
	}

	public int getPropertyCount()
	{
		return _props.size();
	}

	public Enumeration getKeys()
	{
		return _props.keys();
	}

	/**
	 * Property order follows the Hashtable's key enumeration, so it can differ between runs or
	 * after changes to the map.
	 */
	public String toString()
	{
		String r = "";
		r = new StringBuilder(String.valueOf(r)).append("\t\t<style>\n").toString();
		for (Enumeration iter = getKeys(); iter.hasMoreElements();)
		{
			String key = (String)iter.nextElement();
			String value = getProperty(key);
			r = new StringBuilder(String.valueOf(r)).append("\t\t\t<property key=\"")
			                                        .append(key)
			                                        .append("\">")
			                                        .append(value)
			                                        .append("</property>\n")
			                                        .toString();
		}
		r = new StringBuilder(String.valueOf(r)).append("\t\t</style>\n").toString();
		return r;
	}

	public Object clone()
	{
		Style style = new Style();
		for (Enumeration iter = getKeys(); iter.hasMoreElements();)
		{
			String key = (String)iter.nextElement();
			String value = getProperty(key);
			style.addProperty(key, value);
		}
		return style;
	}

	/**
	 * Clears first so the result holds only what was read; a key repeated in the input keeps its
	 * last value, leaving fewer properties than prop_count.
	 */
	public void importFromBinary(Buffer buf) throws IOException
	{
		removeAllProperties();
		int prop_count = buf.readInteger();
		for (int idx = 0; idx < prop_count; idx++)
		{
			// Java evaluates arguments left to right, so the first string read is the key and the
			// second the value.
			addProperty(buf.readUniString(), buf.readUniString());
		}
	}

	public void importFromBinary(InputStream bin) throws IOException
	{
		removeAllProperties();
		int prop_count = BinaryUtil.readInteger(bin);
		for (int idx = 0; idx < prop_count; idx++)
		{
			addProperty(BinaryUtil.readUniString(bin), BinaryUtil.readUniString(bin));
		}
	}

	/**
	 * Two properties are written as 2, key1, value1, key2, value2, the layout both import
	 * overloads expect.
	 */
	public void exportToBinary(OutputStream bout) throws IOException
	{
		BinaryUtil.writeInteger(bout, getPropertyCount());
		for (Enumeration iter = getKeys(); iter.hasMoreElements();)
		{
			String key = (String)iter.nextElement();
			String value = getProperty(key);
			BinaryUtil.writeUniString(bout, key);
			BinaryUtil.writeUniString(bout, value);
		}
	}

	/**
	 * Package-private, so only code in this package can change the version.
	 */
	void setFormVersion(String aVersion)
	{
		_version = aVersion;
	}

	protected String getFormVersion()
	{
		return _version;
	}
}
