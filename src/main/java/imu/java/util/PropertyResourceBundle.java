/*
 * Loads key=value lines from a byte stream into a hash table and answers lookups with an empty
 * string for absent keys. The constructor reads the stream to its end, splits it on newline bytes
 * and hands each decoded line to the parser. A line split across reads stays pending until its
 * newline arrives or the stream ends.
 */
package imu.java.util;

import com.norretix.util.basic.UTF8StrCodec;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class PropertyResourceBundle
{
       
private Hashtable _tbl = null;

public PropertyResourceBundle (InputStream stream) throws IOException
{
	if (stream == null)
		throw new IOException ("The passed input stream is null.");
	_tbl = new Hashtable();
	extractStringsToTable (stream, _tbl);
}

	public final String getString(String key)
	{
	  String value;
	if (_tbl == null)
		value =  "";
	  else
		{
		value = (String)_tbl.get(key);
		if (value == null)
			value = "";
		}
		return (value);
	}

	private final void extractStringsToTable (InputStream bin, Hashtable tbl) throws IOException
	{
	byte [] buffer = new byte [1024];
	byte [] temp = null;
	byte [] line;
    int read_len, line_start_idx, idx;
	byte lf = '\n';
	byte cr = '\r';

		for (;;)
		{
		read_len = bin.read(buffer);
		if (read_len < 0)	break;

		line = null;
		line_start_idx = 0;
		for (idx = 0; idx < read_len; idx++)
			{
			if (buffer [idx] != lf)		continue;
			// A newline at the line start either closes bytes pending from earlier reads or marks
			// an empty line, which is skipped.
			if (idx == line_start_idx) {if (temp == null)	{line_start_idx++;	continue;}	line = new byte [temp.length];	System.arraycopy(temp, 0, line, 0, temp.length); temp = null;	line_start_idx = idx + 1;	}
			else
				{
				// Step back so that a carriage return before the newline stays out of the line;
				// the check below steps forward again.
				if (buffer [idx - 1] == cr)		idx--;
				line = new byte [(temp == null ? 0 : temp.length) + (idx - line_start_idx)];
				if (temp == null)	System.arraycopy(buffer, line_start_idx, line, 0, idx - line_start_idx);
				else	{
						System.arraycopy(temp, 0, line, 0, temp.length);
						System.arraycopy(buffer, line_start_idx, line, temp.length, idx - line_start_idx);
						}
				if (buffer [idx] == cr)	idx++;
				temp = null;
				line_start_idx = idx + 1;
				}
			if (line != null)
				parsePropertyFromLineAndSaveToTable(UTF8StrCodec.decode(line), tbl);
			}
		// Here idx equals read_len, so these are the bytes after the last newline.
		if (idx > line_start_idx)
			{
			// keep the unterminated rest, appended to what is already pending
			byte [] rest = new byte [(temp == null ? 0 : temp.length) + (idx - line_start_idx)];
			if (temp != null)	System.arraycopy(temp, 0, rest, 0, temp.length);
			System.arraycopy(buffer, line_start_idx, rest, rest.length - (idx - line_start_idx), idx - line_start_idx);
			temp = rest;
			}
		}
	if (temp != null)
			{
			parsePropertyFromLineAndSaveToTable(UTF8StrCodec.decode(temp), tbl);
			}
	}


private final void parsePropertyFromLineAndSaveToTable (String line, Hashtable tbl)
{
String split = "=";
String key, value;
int _s_idx;

	line.trim();
	_s_idx = line.indexOf(split);
	// Lines without '=', or starting with it, are ignored.
	if (_s_idx > 0)
			{
			key = line.substring(0, _s_idx).trim();
			// The value is everything after the first '=', so "a = b=c" gives key a and value b=c.
			value = line.substring(split.length() + _s_idx).trim();
			if (!key.equals(""))	_tbl.put (key, value);
			}
}

}
