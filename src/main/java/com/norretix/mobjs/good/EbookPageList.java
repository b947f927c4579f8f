/*
 * Holds the ordered page boundaries computed for one font tag, as a list of EbookPageProfile
 * entries. Binary import and export write the tag, a short profile count and then each profile in
 * order, with each profile reading or writing itself. clone copies every profile, and toString
 * nests their tags inside a page_list element.
 */
package com.norretix.mobjs.good;

import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

public class EbookPageList
{
	private String _font_tag = "";
	/**
	 * Order matters: the index given to getPageProfile is the position in this vector.
	 */
	private Vector _page_profiles = null;
	
	public EbookPageList()
	{
		_font_tag = "";
		_page_profiles = new Vector();
	}
	
	public void setFontTag(String aFontTag)
	{
		_font_tag = aFontTag;
	}
	
	public String getFontTag()
	{
		return _font_tag;
	}
	
	public void addPageProfile(EbookPageProfile aPageProfile)
	{
		_page_profiles.addElement(aPageProfile);
	}
	
	/**
	 * Vector.elementAt throws ArrayIndexOutOfBoundsException when aPageIndex is negative or not
	 * below getPageProfileCount.
	 */
	public EbookPageProfile getPageProfile(int aPageIndex)
	{
		return (EbookPageProfile)_page_profiles.elementAt(aPageIndex);
	}
	
	/**
	 * Returns a new array in list order; the profiles in it are the stored objects, not copies.
	 */
	public EbookPageProfile[] getPageProfiles()
	{
		EbookPageProfile[] profiles = new EbookPageProfile[_page_profiles.size()];
		int idx = 0;
		for (Enumeration iter = _page_profiles.elements(); iter.hasMoreElements(); idx++)
		{
			profiles[idx] = ((EbookPageProfile)iter.nextElement());
		}
		return profiles;
	}
	
	public void clearAllPageProfiles()
	{
		_page_profiles.removeAllElements();
	}
	
	public int getPageProfileCount()
	{
		return _page_profiles.size();
	}
	
	/**
	 * Profiles appear in list order, each on its own line between the opening and closing
	 * page_list tags.
	 */
	public String toString()
	{
		String r = "";
		r = new StringBuilder(String.valueOf(r)).append("\t<page_list font_tag=\"")
		                                        .append(getFontTag())
		                                        .append("\">\n")
		                                        .toString();
		for (Enumeration iter = _page_profiles.elements(); iter.hasMoreElements();)
		{
			EbookPageProfile profile = (EbookPageProfile)iter.nextElement();
			r = new StringBuilder(String.valueOf(r)).append(profile.toString())
			                                        .append("\n")
			                                        .toString();
		}
		r = new StringBuilder(String.valueOf(r)).append("\t</page_list>").toString();
		return r;
	}
	
	/**
	 * Each profile is cloned, so edits to the copy's profiles do not reach this list.
	 */
	public Object clone()
	{
		EbookPageList list = new EbookPageList();
		list.setFontTag(getFontTag());
		for (Enumeration iter = _page_profiles.elements(); iter.hasMoreElements();)
		{
			EbookPageProfile profile = (EbookPageProfile)iter.nextElement();
			EbookPageProfile cloned_profile = (EbookPageProfile)profile.clone();
			list.addPageProfile(cloned_profile);
		}
		return list;
	}
	
	/**
	 * The font tag is read before the count, matching exportToBinary; existing profiles are
	 * dropped before new ones are added.
	 */
	public void importFromBinary(Buffer buf) throws IOException
	{
		_font_tag = buf.readUniString();
		clearAllPageProfiles();
		int profile_count = buf.readShort();
		for (int idx = 0; idx < profile_count; idx++)
		{
			// The zero head and tail are only placeholders; importFromBinary overwrites both.
			EbookPageProfile profile = new EbookPageProfile(0, 0);
			profile.importFromBinary(buf);
			addPageProfile(profile);
		}
	}
	
	public void importFromBinary(InputStream bin) throws IOException
	{
		_font_tag = BinaryUtil.readUniString(bin);
		clearAllPageProfiles();
		int profile_count = BinaryUtil.readShort(bin);
		for (int idx = 0; idx < profile_count; idx++)
		{
			EbookPageProfile profile = new EbookPageProfile(0, 0);
			profile.importFromBinary(bin);
			addPageProfile(profile);
		}
	}
	
	/**
	 * Two profiles are written as the tag, 2, then head and tail of the first and of the second.
	 */
	public void exportToBinary(OutputStream bout) throws IOException
	{
		BinaryUtil.writeUniString(bout, _font_tag);
		BinaryUtil.writeShort(bout, _page_profiles.size());
		for (Enumeration iter = _page_profiles.elements(); iter.hasMoreElements();)
		{
			((EbookPageProfile)iter.nextElement()).exportToBinary(bout);
		}
	}
}
