/*
 * Parses one opening or self-closing markup tag written as text, returning the tag name and
 * putting each name="value" attribute into the given table; malformed input is reported by
 * throwing Exception.
 */
package com.zalteno.util;

import imu.java.util.StringTokenizer;

import java.util.Hashtable;

public class TagUtil {

	public final static String parseTag(String aTag, Hashtable aAttrs) throws Exception {
		String trimmed_tag = aTag.trim();
		if ( !trimmed_tag.startsWith("<") || !trimmed_tag.endsWith(">") ) {
			throw new Exception("Can't find '<' or '>' (Invalid Tag)");
		}
		// A self-closing tag such as <link uri="a"/> is read like its opening form.
		String inner_tag = trimmed_tag.substring(1,trimmed_tag.endsWith("/>") ? trimmed_tag.length()-2 : trimmed_tag.length()-1);
		if ( inner_tag.startsWith("/") ) {
			throw new Exception("A '//' is found after '<' (Invalid Tag)");
		}
		StringTokenizer st = new StringTokenizer(inner_tag," ");
		if ( !st.hasMoreTokens() ) {
			throw new Exception("No data within '<' and '>' (Invalid Tag)");
		}
		String tag_name = st.nextToken().trim();
		while ( st.hasMoreTokens() ) {
			String tag_attr = st.nextToken().trim();
			// Each token after the name must hold an '='; e.g. token w="3" gives name "w" and,
			// after quote stripping and trimming, value "3". A repeated name overwrites the
			// earlier value, and on a throw, attributes already read stay in aAttrs.
			if ( tag_attr.indexOf("=") < 0 ) {
				throw new Exception("Corrupted Tag Attr \"" + tag_attr + "\" (Invalid Tag)");
			}
			String tag_attr_name = tag_attr.substring(0,tag_attr.indexOf("=")).trim();
			String tag_attr_value = tag_attr.substring(tag_attr.indexOf("=")+1).trim();
			if ( !tag_attr_value.startsWith("\"") || !tag_attr_value.endsWith("\"") ) {
				throw new Exception("Tag Attr Value is not embraced with \" and \" (Invalid Tag)");
			}
			tag_attr_value = tag_attr_value.substring(1,tag_attr_value.length()-1).trim();
			aAttrs.put(tag_attr_name,tag_attr_value);
		}
		return tag_name;
	}
}
