/*
 * Extends GoodPack for ebook goods with named bookmarks and page lists keyed by font tag. Both
 * collections are Hashtables, so an entry with an existing name or font tag replaces the earlier
 * one, and iteration order is whatever the table enumeration gives. Binary import and export
 * handle the shared GoodPack fields first, then a bookmark count and the bookmarks, then a page
 * list count and the page lists, each item reading or writing itself. clone and toString walk the
 * same two tables.
 */
package com.norretix.mobjs.good;

import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class EbookPack extends GoodPack
{
	/**
	 * Keyed by bookmark name; two bookmarks with the same name cannot both be stored.
	 */
	private Hashtable _bookmarks = null;
	/**
	 * Keyed by the font tag of each page list, so there is at most one list per tag.
	 */
	private Hashtable _page_lists = null;
	
	public EbookPack()
	{
		super();
		_bookmarks = new Hashtable();
		_page_lists = new Hashtable();
		// 3 = ebook good type
		setType(EBOOK_GOOD);
	}
	
	public void putPageList(EbookPageList aPageList)
	{
		// Uses the tag the list holds at insertion; changing the list's tag afterwards leaves it
		// under the old key.
		_page_lists.put(aPageList.getFontTag(), aPageList);
	}
	
	/**
	 * Returns null when no list has been stored for font_tag.
	 */
	public EbookPageList getPageList(String font_tag)
	{
		return (EbookPageList)_page_lists.get(font_tag);
	}
	
	public void clearAllPageLists()
	{
		_page_lists.clear();
	}
	
	public void putBookmark(Ebookmark bookmark)
	{
		_bookmarks.put(bookmark.getName(), bookmark);
	}
	
	public Ebookmark getBookmark(String name)
	{
		return (Ebookmark)_bookmarks.get(name);
	}
	
	/**
	 * Fills a new array of exactly size() entries, incrementing idx in the loop header; order
	 * follows the table's enumeration, not insertion.
	 */
	public Ebookmark[] getBookmarks()
	{
		Ebookmark[] marks = new Ebookmark[_bookmarks.size()];
		int idx = 0;
		for (Enumeration iter = _bookmarks.elements(); iter.hasMoreElements(); idx++)
		{
			marks[idx] = ((Ebookmark)iter.nextElement());
		}
		return marks;
	}
	
	public void clearAllBookmarks()
	{
		_bookmarks.clear();
	}
	
	public int getBookmarkCount()
	{
		return _bookmarks.size();
	}
	
	/**
	 * Bookmarks are appended before page lists, each rendered by its own toString and followed by
	 * a newline.
	 */
	public String toString()
	{
		String r = "";
		r = new StringBuilder(String.valueOf(r)).append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n").toString();
		r = new StringBuilder(String.valueOf(r)).append("<good id=\"").
				append(getId()).append("\" owner=\"").
				append(getOwner()).append("\" type=\"").
				append("EBOOK").append("\" user_noticed=\"").
				append(isUserNoticed() ? "T" : "F").append("\" user_read=\"").
				append(isUserRead() ? "T" : "F").append("\" sent_timestamp=\"").
				append(getSentTimestamp()).append("\" received_timestamp=\"").
				append(getReceivedTimestamp()).append("\" expired_duration=\"").
				append(getExpiredDuration()).append("\" version=\"").
				append(getVersion()).append("\">\n").toString();
		r = new StringBuilder(String.valueOf(r)).append("\t<provider><![CDATA[").
				append(getProvider()).append("]]></provider>\n").toString();
		r = new StringBuilder(String.valueOf(r)).append("\t<name><![CDATA[").
				append(getGoodName()).append("]]></name>\n").toString();
		r = new StringBuilder(String.valueOf(r)).append("\t<save_path><![CDATA[").
				append(getSavePath()).append("]]></save_path>\n").toString();
		r = new StringBuilder(String.valueOf(r)).append("\t<download_path><![CDATA[").
				append(getDownloadPath()).append("]]></download_path>\n").toString();
		for (Enumeration iter = _bookmarks.elements(); iter.hasMoreElements();)
		{
			Ebookmark mark = (Ebookmark)iter.nextElement();
			r = new StringBuilder(String.valueOf(r)).append(mark.toString()).append("\n").toString();
		}
		for (Enumeration iter = _page_lists.elements(); iter.hasMoreElements();)
		{
			EbookPageList list = (EbookPageList)iter.nextElement();
			r = new StringBuilder(String.valueOf(r)).append(list.toString()).append("\n").toString();
		}
		r = new StringBuilder(String.valueOf(r)).append("</good>").toString();
		return r;
	}
	
	/**
	 * Bookmarks and page lists are cloned one by one, so the copy shares none of these objects
	 * with this pack.
	 */
	public Object clone()
	{
		EbookPack pack = new EbookPack();
		pack.setId(getId());
		pack.setOwner(getOwner());
		pack.setProvider(getProvider());
		pack.setGoodName(getGoodName());
		pack.setSavePath(getSavePath());
		pack.setUserNoticed(isUserNoticed());
		pack.setUserRead(isUserRead());
		pack.setSentTimestamp(getSentTimestamp());
		pack.setReceivedTimestamp(getReceivedTimestamp());
		pack.setExpiredDuration(getExpiredDuration());
		for (Enumeration iter = _bookmarks.elements(); iter.hasMoreElements();)
		{
			Ebookmark mark = (Ebookmark)iter.nextElement();
			Ebookmark cloned_mark = (Ebookmark)mark.clone();
			pack.putBookmark(cloned_mark);
		}
		for (Enumeration iter = _page_lists.elements(); iter.hasMoreElements();)
		{
			EbookPageList list = (EbookPageList)iter.nextElement();
			EbookPageList cloned_list = (EbookPageList)list.clone();
			pack.putPageList(cloned_list);
		}
		return pack;
	}
	
	/**
	 * Collections are cleared after super reads the shared fields, and the two counts are read as
	 * shorts, matching the writeShort calls in exportToBinary.
	 */
	public void importFromBinary(Buffer buf) throws IOException
	{
		super.importFromBinary(buf);
		clearAllBookmarks();
		int bookmark_count = buf.readShort();
		for (int idx = 0; idx < bookmark_count; idx++)
		{
			Ebookmark mark = new Ebookmark();
			mark.importFromBinary(buf);
			// A later bookmark with the same name overwrites an earlier one, so getBookmarkCount
			// can end below bookmark_count.
			putBookmark(mark);
		}
		clearAllPageLists();
		int list_count = buf.readShort();
		for (int idx = 0; idx < list_count; idx++)
		{
			EbookPageList list = new EbookPageList();
			list.importFromBinary(buf);
			putPageList(list);
		}
		// The version is set to the current one only when the type read by the superclass is still
		// EBOOK_GOOD.
		if (getType() == EBOOK_GOOD)
		{
			setVersion(GoodPack.CURRENT_VERSION);
		}
	}
	
	/**
	 * Same order and rules as the Buffer overload, reading from a stream.
	 */
	public void importFromBinary(InputStream bin) throws IOException
	{
		super.importFromBinary(bin);
		clearAllBookmarks();
		int bookmark_count = BinaryUtil.readShort(bin);
		for (int idx = 0; idx < bookmark_count; idx++)
		{
			Ebookmark mark = new Ebookmark();
			mark.importFromBinary(bin);
			putBookmark(mark);
		}
		clearAllPageLists();
		int list_count = BinaryUtil.readShort(bin);
		for (int idx = 0; idx < list_count; idx++)
		{
			EbookPageList list = new EbookPageList();
			list.importFromBinary(bin);
			putPageList(list);
		}
		if (getType() == EBOOK_GOOD)
		{
			setVersion(GoodPack.CURRENT_VERSION);
		}
	}
	
	/**
	 * Writes each count immediately before its items, so one bookmark and no page lists gives the
	 * shared fields, 1, the bookmark, 0.
	 */
	public void exportToBinary(OutputStream bout) throws IOException
	{
		super.exportToBinary(bout);
		BinaryUtil.writeShort(bout, _bookmarks.size());
		for (Enumeration iter = _bookmarks.elements(); iter.hasMoreElements();)
		{
			((Ebookmark)iter.nextElement()).exportToBinary(bout);
		}
		BinaryUtil.writeShort(bout, _page_lists.size());
		for (Enumeration iter = _page_lists.elements(); iter.hasMoreElements();)
		{
			((EbookPageList)iter.nextElement()).exportToBinary(bout);
		}
	}
}
