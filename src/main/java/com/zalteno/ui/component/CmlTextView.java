/*
 * Displays text marked up with paired or self-closing "link" and "dagoda" tags as plain text with
 * clickable spans. On every setText, the message is scanned, each recognised tag is cut out of the
 * stored text, and a Link object records the inner text's position in the new text; a span is then
 * placed over that range. A click goes to the link listener if one is set; otherwise a link with a
 * "good" attribute opens that value as a URI with ACTION_VIEW.
 */
package com.zalteno.ui.component;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.norretix.util.basic.Logger;
import com.zalteno.lcdui.ColorInfo;
import com.zalteno.lcdui.ILinkListener;
import com.zalteno.lcdui.Link;
import com.zalteno.util.TagUtil;

import java.util.Hashtable;
import java.util.Vector;

public class CmlTextView extends TextView
{

	/**
	 * Holds the message with its recognised tags already removed once parsing has run. getText
	 * returns this text, not the markup that was passed in.
	 */
	private String _message_text;
	/**
	 * Passed to each Link when it is created, so it must be set before the text for it to take
	 * effect.
	 */
	private String _message_attached_folder = "";
	private ILinkListener _listener = null;
	
	public CmlTextView(Context aContext)
	{
		super(aContext);
	}
	
	public CmlTextView(Context aContext, AttributeSet aAttrs, int aDefStyle)
	{
		super(aContext, aAttrs, aDefStyle);
		
	}

	
	public CmlTextView(Context aContext, AttributeSet aAttrs)
	{
		super(aContext, aAttrs);
		
		
	}
	
	
	/**
	 * Every setText call goes through the tag parser. The text is taken as a String, and null
	 * counts as empty.
	 */
	public void setText(CharSequence text, BufferType type)
	{
		this.setCmlMessage(text == null ? "" : text.toString());
	}
	
	public String getText()
	{
		return _message_text;
	}
	
	/**
	 * The text is stored first because parseLinksInLoadedMessage reads and rewrites _message_text.
	 * The spannable is built only after that, so the span offsets refer to the stripped text.
	 */
	public void setCmlMessage(String aMessage)
	{
		_message_text = aMessage;
		Link[] links = this.parseLinksInLoadedMessage();
		Spannable spannable_string = Spannable.Factory.getInstance().newSpannable(_message_text);
		for (Link link : links)
		{
			spannable_string.setSpan(new CmlClickableSpan(link),link.getTextStartIndexInOriginalContent(),link.getTextEndIndexInOriginalContent(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		super.setText(spannable_string, BufferType.SPANNABLE);
		// enable click!
		super.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	public void setLinkListener(ILinkListener aListener)
	{
		_listener = aListener;
	}
	
	public void setCmlResourceFolder(String aFolderPath)
	{
		_message_attached_folder = aFolderPath;
	}
	
	 /**
	  * Ties one parsed Link to the range of text it covers.
	  */
	 private class CmlClickableSpan extends ClickableSpan {  
        
	        private Link link;  
	          
	        public CmlClickableSpan(Link alink){  
	            link = alink;
	        }  
	          
	        public void updateDrawState(TextPaint ds) {
	            // The link colour is set to opaque red before the base class applies it as the
	            // text colour.
	            ds.linkColor = 0xffff0000; 
	            super.updateDrawState(ds);  
	        }  
	  
	        public void onClick(View widget) {  

	        	// When a listener is set, it receives every click and none of the attribute-based
	        	// handling runs.
	        	if(_listener!=null)
        		{
        			_listener.onLinkSelected(link);
        		}
	        	else if(link.getLinkAttribute("type")!=null&&link.getLinkAttribute("type").equals("audio")){
	        		
	        		
	        	}
	        	else if(link.getLinkAttribute("type")!=null&&link.getLinkAttribute("type").equals("video")){
	        		
	        		
	        	}
	        	else if(link.getLinkAttribute("good")!=null)
	        	{
	        		
	        		// The value of the "good" attribute is opened as a URI. If no activity can
	        		// handle it, the error is logged and the click does nothing else.
	        		Uri uri = Uri.parse(link.getLinkAttribute("good"));
	        		Intent it = new Intent(Intent.ACTION_VIEW,uri);
					try
					{
						getContext().startActivity(it);
					}
					catch(ActivityNotFoundException err)
					{
						Logger.instance().logErr(CmlTextView.class,"No activity for \""+uri+"\"! ("+err.getMessage()+")");
					}
	        	}
	        }  
	    }
	 
	// extracts the link tags from the message text and strips them out of it
	private Link[] parseLinksInLoadedMessage()
	{
		// Example: "a<link x>hi</link>b" becomes "ahib" with one link covering indices 1 to 3. A
		// tag with no matching close is left in the text, and scanning goes on after its ">".
		int start_idx = 0;
		int link_tag_idx;
		int idx;
		int end_idx;
		int right_end_idx;
		int text_start;
		int text_end;
		int tag_tail_start_idx;
		String tag_tail;
		String content;
		String text;
		String tag_name;
		Vector links = new Vector();
		Hashtable attrs;
		Link link;
		while(true)
		{
			start_idx = _message_text.indexOf("<",start_idx);
			if(start_idx<0)
			{
				break;
			}
			// Only spaces may separate "<" from "link" or "dagoda". Otherwise the "<" is plain
			// text and the scan moves past it.
			link_tag_idx = start_idx+1;
			while(link_tag_idx<_message_text.length() && _message_text.charAt(link_tag_idx)==' ')
			{
				link_tag_idx++;
			}
			if(!_message_text.startsWith("link",link_tag_idx) && !_message_text.startsWith("dagoda",link_tag_idx))
			{
				start_idx++;
				continue;
			}
			// The tag is taken to run up to the first ">" after the "<", even if that ">" belongs
			// to something else.
			end_idx = _message_text.indexOf(">",start_idx);
			if(end_idx>=0)
			{
				content = _message_text.substring(start_idx,end_idx+1);
				attrs = new Hashtable();
				try
				{
					// parseTag returns the tag name and fills attrs. The name is checked again
					// because the prefix test also accepts longer names such as "linkage", and
					// those are left in the text.
					tag_name = TagUtil.parseTag(content,attrs);
					if(tag_name.equals("link")||tag_name.equals("dagoda"))
					{
						if(!content.endsWith("/>"))
						{
							tag_tail = "/"+tag_name;
							text_start = end_idx + 1;
							text_end = -1;
							right_end_idx = -1;
							// A closing tag is accepted only when nothing but spaces lies between
							// "/name" and ">" and between "<" and "/name". Any other match is
							// skipped and the search moves to the next "/name".
							tag_tail_start_idx = _message_text.indexOf(tag_tail,text_start);
							while(tag_tail_start_idx>=0)
							{
								right_end_idx = -1;
								for(idx=tag_tail_start_idx+tag_tail.length();idx<_message_text.length();idx++)
								{
									if(_message_text.charAt(idx)=='>')
									{
										right_end_idx = idx;
										break;
									}
									if(_message_text.charAt(idx)!=' ')
									{
										break;
									}
								}
								if(right_end_idx<0)
								{
									tag_tail_start_idx = _message_text.indexOf(tag_tail,tag_tail_start_idx+tag_tail.length());
								}
								else
								{
									for(idx=tag_tail_start_idx-1;idx>=text_start;idx--)
									{
										if(_message_text.charAt(idx)=='<')
										{
											tag_tail_start_idx = idx;
											text_end = tag_tail_start_idx;
											break;
										}
										if(_message_text.charAt(idx)!=' ')
										{
											break;
										}
									}
									if(text_end<0)
									{
										tag_tail_start_idx = _message_text.indexOf(tag_tail,tag_tail_start_idx+tag_tail.length());
									}
									else
									{
										break;
									}
								}
							}
							// From here on this holds the length of the closing tag, from its "<"
							// through its ">". In the example this is 7, for "</link>".
							right_end_idx = right_end_idx - tag_tail_start_idx + 1;
							if(text_end>=0)
							{
								// The Link keeps the full markup of opening tag, text and closing
								// tag, and its range is given as indices into the stripped text.
								content = content + _message_text.substring(text_start,text_end+right_end_idx);
								text = _message_text.substring(text_start,text_end);
								link = new Link(
										content,
										tag_name,
										attrs,
										text,
										start_idx,
										start_idx + text_end - text_start,
										_message_attached_folder
									);
								link.setFocusFontColor(new ColorInfo(0xff6400));
								link.setNormalFontColor(new ColorInfo(0xc8ffc8));
								link.setVisible(true);
								links.addElement(link);
								_message_text = _message_text.substring(0,start_idx) + text + _message_text.substring(text_end+right_end_idx);
								// The scan resumes right after the inner text, so tags inside a
								// link's text are not parsed.
								end_idx = start_idx + text_end - text_start - 1;
							}
						}
						else
						{
							// A self-closing tag gives a link with empty text at the tag's
							// position, and the tag itself is removed from the text.
							link = new Link(
									content,
									tag_name,
									attrs,
									"",
									start_idx,
									start_idx,
									_message_attached_folder
								);
							link.setFocusFontColor(new ColorInfo(0xff6400));
							link.setNormalFontColor(new ColorInfo(0xc8ffc8));
							link.setVisible(true);
							links.addElement(link);
							_message_text = _message_text.substring(0,start_idx) + _message_text.substring(end_idx+1);
							// The scan resumes at start_idx, where the text that followed the
							// removed tag now begins.
							end_idx = start_idx - 1;
						}
					}
					start_idx = end_idx + 1;
				}
				catch(Exception err)
				{
					// If parsing fails, the error is logged and the scan moves on by one
					// character, so the tag stays in the text as plain characters.
					start_idx++;
					Logger.instance().logErr(this.getClass(),"Failed to parse \""+content+"\"! ("+err.getMessage()+")");
				}
			}
			else
			{
				start_idx++;
			}
		}
		Link[] result = new Link[links.size()];
		for(idx=0;idx<links.size();idx++)
		{
			result[idx] = (Link)links.elementAt(idx);
		}
		return result;
	}
	
}
