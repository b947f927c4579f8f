/*
 * Shows text that may carry inline link or dagoda tags as clickable spans. setText and
 * setCmlMessage store the raw text, and parseLinksInLoadedMessage strips each recognised tag out
 * of _message_text. For each tag it records a Link holding the position of its visible text in the
 * rewritten string. setCmlMessage then puts a CmlClickableSpan over each of those ranges. A click
 * goes to the ILinkListener when one is set; otherwise the link's good attribute is opened as a
 * URI unless its type is audio or video.
 */
package com.zalteno.airlines.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.Spanned;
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

public class CmlTextView extends TextView {
	private String _message_text;
	/**
	 * Passed to each new Link, so it must be set before setCmlMessage for the links to carry it.
	 */
	private String _message_attached_folder = "";
	private ILinkListener _listener = null;
	
	private class CmlClickableSpan extends ClickableSpan {     
		private Link link;
		
	    public CmlClickableSpan(Link alink) {
	        super();
	        link=alink;
	    }

	    @Override
	    public void updateDrawState(TextPaint ds) {
	        // linkColor is set before super so that the superclass draws the span in red.
	        ds.linkColor = Color.RED;
	        super.updateDrawState(ds);
	    }

	    @Override
	    public void onClick(View aView) {
	    	if(_listener != null)
	    		_listener.onLinkSelected(link);
	    	else {
		    	// Without a listener, audio and video links and links lacking a good attribute do
		    	// nothing when clicked.
		    	if(link.getLinkAttribute("type") == null || !link.getLinkAttribute("type").equals("audio")) {
		    		if(link.getLinkAttribute("type") == null || !link.getLinkAttribute("type").equals("video")) {	
		    			if(link.getLinkAttribute("good") != null) {
		    	        
		    				Uri uri = Uri.parse(link.getLinkAttribute("good"));
		    				Intent it = new Intent(Intent.ACTION_VIEW,uri);
		    				try {
		    					CmlTextView.this.getContext().startActivity(it);
		    				}
		    				catch(ActivityNotFoundException exception) {
		    					Logger.instance().logErr(CmlTextView.class, 
		    							"No activity for \""+link.getLinkAttribute("good")+"\"");
		    				}
		    			}
		    		}
		    	}  
	    	}
	    }
	}
	
	/**
	 * Rewrites _message_text in place while scanning. For "Go <link good=x>here</link> now", the
	 * opening tag starts at 3, the text "here" is kept, and the string becomes "Go here now" with
	 * a link covering 3 to 7. Scanning then resumes at 7.
	 */
	private Link[] parseLinksInLoadedMessage() {
		Vector links = new Vector();
		String startSymbol = "<";
		int startIdx = 0;
		int endIdx = 0;
		// A '<' followed only by spaces and then "link" or "dagoda" starts a tag here; otherwise
		// scanning moves on to the next '<'. When neither "link" nor "dagoda" follows, parsing stops.
		while((startIdx=_message_text.indexOf(startSymbol, startIdx)) >= 0) {
			int tagNameIdx = _message_text.indexOf("link", startIdx);
			int dagodaIdx = _message_text.indexOf("dagoda", startIdx);
			// Takes whichever of the two tag names occurs first after this '<'.
			if(tagNameIdx < 0 || (dagodaIdx >= 0 && dagodaIdx < tagNameIdx))
				tagNameIdx = dagodaIdx;
			if(tagNameIdx >= 0) {
				boolean isValid = true;
				for(int idx=startIdx+1;idx<tagNameIdx;idx++) {
					if(_message_text.charAt(idx) != ' ') {
						isValid = false;
						break;
					}
				}
				if(!isValid) {
					startIdx++;
					continue;
				}
			}
			else
				break;
			
			// endIdx marks the '>' that ends the opening tag.
			endIdx = _message_text.indexOf(">", startIdx);
			if(endIdx >= 0) {
				String linkTag = _message_text.substring(startIdx, endIdx+1);
				final Hashtable attrs = new Hashtable();
				try {
					String tagName = TagUtil.parseTag(linkTag, attrs);
					if(tagName.equals("link") || tagName.equals("dagoda")) {
						String linkText = "";
						String tailTag = "";
						int linkTailStartIndex = -1;
						int linkTailEndIndex = -1;
						
						// A tag not ending in "/>" needs a matching closing tag; a self-closing
						// one is handled in the else branch.
						if(!linkTag.endsWith("/>")) {
							tailTag = "/" + tagName;
							int textStartIndex = endIdx+1;
							int textEndIndex = -1;
							linkTailStartIndex = _message_text.indexOf(tailTag, textStartIndex);
							// A "/name" counts as the closing tag only when just spaces separate
							// it from a '>' on its right and a '<' on its left. Otherwise the
							// search moves past it.
							while(linkTailStartIndex >= 0) {
								boolean isMatchedRight = false;
								for(int idx=linkTailStartIndex+tailTag.length();idx<_message_text.length();idx++) {
									if(_message_text.charAt(idx) == '>') {
										isMatchedRight = true;
										linkTailEndIndex = idx;
										break;
									}
									else if(_message_text.charAt(idx) != ' ') {
										break;
									}
								}
								
								if(!isMatchedRight) {
									linkTailStartIndex = _message_text.indexOf(tailTag, linkTailStartIndex+tailTag.length());
									continue;
								}
								
								boolean isMatchedLeft = false;
								for(int idx=linkTailStartIndex-1;idx>=textStartIndex;idx--) {
									if(_message_text.charAt(idx) == '<') {
										isMatchedLeft = true;
										linkTailStartIndex = idx;
										break;
									}
									else if(_message_text.charAt(idx) != ' ') {
										break;
									}
								}
								
								if(!isMatchedLeft) {
									linkTailStartIndex = _message_text.indexOf(tailTag, linkTailStartIndex+tailTag.length());
									continue;
								}
								
								textEndIndex = linkTailStartIndex;
								break;
							}
							
							// Spans the whole closing tag from its '<' to its '>', for example 7
							// for "</link>".
							int linkTailLength = linkTailEndIndex - linkTailStartIndex + 1;
							if(textEndIndex >= 0) {
								// The Link keeps the full markup, meaning the opening tag, the
								// text and the closing tag.
								linkTag += _message_text.substring(textStartIndex, textEndIndex+linkTailLength);
								linkText = _message_text.substring(textStartIndex, textEndIndex);
								Link link = new Link(linkTag, tagName, attrs, linkText, 
									startIdx, startIdx + (textEndIndex - textStartIndex), 
									_message_attached_folder);
								link.setFocusFontColor(new ColorInfo(0xFF6400));
								link.setNormalFontColor(new ColorInfo(0xC8FFC8));
								link.setVisible(true);
								links.addElement(link);
								
								// Drops both tags and keeps only the link text, so every later
								// index refers to the rewritten string.
								_message_text = _message_text.substring(0,startIdx) + 
									_message_text.substring(textStartIndex, textEndIndex) + 
									_message_text.substring(textEndIndex+linkTailLength);
								
								// Set so that startIdx becomes the first character after the link
								// text.
								endIdx = (startIdx + (textEndIndex - textStartIndex))-1;
							}							
						}

						else {
							// A self-closing tag has no visible text, so its link is empty and
							// sits at startIdx.
							Link link = new Link(linkTag, tagName, attrs, "", 
								startIdx, startIdx, 
								_message_attached_folder);
							link.setFocusFontColor(new ColorInfo(0xFF6400));
							link.setNormalFontColor(new ColorInfo(0xC8FFC8));
							link.setVisible(true);
							links.addElement(link);


							_message_text = _message_text.substring(0,startIdx) + 
									_message_text.substring(endIdx+1);
							endIdx = startIdx-1;
						}
					}
					// When no closing tag was found, the opening tag stays in the text and
					// scanning resumes just after it.
					startIdx = endIdx+1;

				}
				catch(Exception exception) {
					Logger.instance().logErr(this.getClass(), 
							"Failed to parse \""+linkTag+"\"! (" + 
							exception.getMessage() + 
							")");
					// A tag that fails to parse is logged and left in the text; scanning moves on
					// by one character.
					startIdx++;
					continue;
				}
			}
			else {
				startIdx++;
			}
		}
		Link[] linksInContent = new Link[links.size()];
		for(int idx=0;idx<links.size();idx++)
			linksInContent[idx] = (Link)links.elementAt(idx);
		
		return linksInContent;
	}
	
	public CmlTextView(Context aContext, AttributeSet attrs, int defStyle) {
		super(aContext, attrs, defStyle);
	}

	public CmlTextView(Context aContext, AttributeSet attrs) {
		super(aContext, attrs);
	}

	public CmlTextView(Context aContext) {
		super(aContext);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// The text is taken as a String, and null counts as empty.
		this.setCmlMessage(text == null ? "" : text.toString());
	}

	@Override
	public String getText() {
		// Returns the text with link markup already stripped, as a String.
		return _message_text;
	}
	
	public void setCmlMessage(String aMessage) {
		_message_text = aMessage;
		Link[] links = parseLinksInLoadedMessage();
		
		// Link positions were computed on the rewritten text, so they line up with this spannable.
		Spannable spannableString = Spannable.Factory.getInstance().newSpannable(_message_text);
		for(Link link : links) {
			spannableString.setSpan(new CmlClickableSpan(link), link.getTextStartIndexInOriginalContent(), link.getTextEndIndexInOriginalContent(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
		}
		
		// Calls the superclass directly, since this class's own setText would parse the text
		// again.
		super.setText(spannableString, BufferType.SPANNABLE);
		super.setMovementMethod(LinkMovementMethod.getInstance());         
		
	}
	
	public void setLinkListener(ILinkListener aListener) {
		_listener = aListener;
	}
	
	/**
	 * The folder is only used for links created by later setCmlMessage calls.
	 */
	public void setCmlResourceFolder(String aFolderPath) {
		_message_attached_folder = aFolderPath;
	}
}
