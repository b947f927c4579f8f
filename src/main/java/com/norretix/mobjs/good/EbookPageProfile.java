/*
 * Stores one page as a head and tail integer pair and reads or writes it as two integers, head
 * first. toString renders the pair as a self-closing page_profile tag.
 */
package com.norretix.mobjs.good;

import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EbookPageProfile
{
	private int _page_head = 0;
	private int _page_tail = 0;
	
	/**
	 * Head and tail are stored as given; nothing checks that head is not after tail.
	 */
	public EbookPageProfile(int aPageHead, int aPageTail)
	{
		_page_head = aPageHead;
		_page_tail = aPageTail;
	}
	
	public void setPageHead(int aPageHead)
	{
		_page_head = aPageHead;
	}
	
	public void setPageTail(int aPageTail)
	{
		_page_tail = aPageTail;
	}
	
	public int getPageHead()
	{
		return _page_head;
	}
	
	public int getPageTail()
	{
		return _page_tail;
	}
	
	/**
	 * A profile with head 0 and tail 120 renders as a tab followed by <page_profile head="0"
	 * tail="120"/>.
	 */
	public String toString()
	{
		String r = "";
		r = new StringBuilder(String.valueOf(r)).append("\t<page_profile head=\"")
		                                        .append(getPageHead())
		                                        .append("\" tail=\"")
		                                        .append(getPageTail())
		                                        .append("\"/>")
		                                        .toString();
		return r;
	}
	
	public Object clone()
	{
		return new EbookPageProfile(getPageHead(), getPageTail());
	}
	
	/**
	 * Reads head then tail, the order exportToBinary writes them.
	 */
	public void importFromBinary(Buffer buf) throws IOException
	{
		_page_head = buf.readInteger();
		_page_tail = buf.readInteger();
	}
	
	public void importFromBinary(InputStream bin) throws IOException
	{
		_page_head = BinaryUtil.readInteger(bin);
		_page_tail = BinaryUtil.readInteger(bin);
	}
	
	public void exportToBinary(OutputStream bout) throws IOException
	{
		BinaryUtil.writeInteger(bout, _page_head);
		BinaryUtil.writeInteger(bout, _page_tail);
	}
}
