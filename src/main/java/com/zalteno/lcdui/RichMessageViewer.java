/*
 * Displays one message as a scrollable composite. The header has a title line and an annotation
 * line. An optional icon or portrait image sits in the right half of the body, with message text
 * wrapping beside it and the rest of the text below at full width. setMessage or updateMessageText
 * strip link tags out of the text with parseLinksInLoadedMessage, turn each tag into a Link sub
 * item, and relayout. onLayout then wraps the text, caches the wrapped lines and tells each Link
 * which line pieces it covers; onPaint draws the non-link text from the same caches while each
 * Link paints itself. Up and down keys move focus among visible selectable sub items or page the
 * view, and image or link selections are forwarded to the ILinkListener given at construction.
 */
package com.zalteno.lcdui;

import com.norretix.util.basic.FileAccess;
import com.norretix.util.basic.Logger;
import com.zalteno.lang.Point;
import com.zalteno.lang.Rect;
import com.zalteno.lang.Size;
import com.zalteno.misui.ResourceConfiguration;
import com.zalteno.util.TagUtil;

import imu.java.io.File;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Acts as its own ITextCyclerListener, IImageListener and ILinkListener, so cycler steps, image
 * selections and link selections of its children all come back through this object.
 */
public class RichMessageViewer
	extends UiComposite
	implements ITextCyclerListener, IImageListener, ILinkListener
{
	/**
	 * Values for setTitleAlignment; onPaint treats any other value like TITLE_ALIGN_LEFT.
	 */
	public static final int TITLE_ALIGN_LEFT = 0;
	public static final int TITLE_ALIGN_CENTER = 1;
	public static final int TITLE_ALIGN_RIGHT = 2;
	
	/**
	 * Pixel paddings shared by getMinimumSize, onLayout, onPaint and loadMessageIcon. Layout and
	 * paint each compute the body start as title height + V_EDGE_PADDING + TITLE_PADDING +
	 * annotation height + 3 * V_EDGE_PADDING, so both must change together or drawn text drifts
	 * away from the link pieces.
	 */
	private static final int V_EDGE_PADDING = 5;
	private static final int H_EDGE_PADDING = 5;
	private static final int TITLE_PADDING = 3;
	private static final int CONTENT_PADDING = 3;
	
	/**
	 * While set, the icon and the links are also sub items of the composite, so replacing them
	 * goes through removeSubItem and addSubItem.
	 */
	private ImageItem _message_icon = null;
	private Link[] _message_links = null;
	private String _message_title = "";
	private String _message_annotation = "";
	private String _message_text = "";
	/**
	 * Folder after FileAccess.verifyFilePath; every Link gets it as its resource folder, so it has
	 * to be set before links are parsed.
	 */
	private String _message_attached_folder = "";
	
	/**
	 * Line caches filled by onLayout and reused by onPaint; null means rebuild on next use, which
	 * is why setMessage, updateMessageText and a resized portrait clear them. After onLayout the
	 * side cache holds only the lines that fit beside the icon.
	 */
	private Vector _message_side_lines = null;
	private Vector _message_remained_lines = null;
	
	private String _trimed_title = "";
	private String _trimed_annotation = "";
	/**
	 * _side_text collects the text placed beside the icon and _remained_text what is left for the
	 * full-width block; onLayout recomputes both.
	 */
	private String _side_text = "";
	private String _remained_text = "";
	
	private int _title_alignment = TITLE_ALIGN_LEFT;
	private FontInfo _title_font = null;
	private FontInfo _annotate_font = null;
	private FontInfo _message_font = null;
	
	/**
	 * One cycler serves both header lines; onPaint shifts whichever line is flagged as cycling by
	 * the cycler's current horizontal base.
	 */
	private TextCycler _head_cycler = null;
	private boolean _is_title_cycling = false;
	private boolean _is_annotation_cycling = false;
	
	private ILinkListener _listener = null;

	/**
	 * Fonts come from ResourceConfiguration and are not changed afterwards. A null listener is
	 * accepted; image and link selections are then dropped.
	 */
	public RichMessageViewer(ILinkListener aListener)
	{
		_message_title = "";
		_message_annotation = "";
		_message_text = "";
		_message_icon = null;
		_message_links = null;
		_title_font = ResourceConfiguration.CmlViewer.Title_Font;
		_annotate_font = ResourceConfiguration.CmlViewer.Annotation_Font;
		_message_font = ResourceConfiguration.CmlViewer.Message_Font;
		_head_cycler = null;
		_is_title_cycling = false;
		_is_annotation_cycling = false;
		_listener = aListener;
		_title_alignment = RichMessageViewer.TITLE_ALIGN_LEFT;
	}
	
	/**
	 * Returns a Link for the first sub item that is focused, visible and on screen. A Link sub
	 * item is returned as it is, and a non-icon image with a path is wrapped in an image link, but
	 * only when a listener exists. Any other focused item, or an image that fails those tests,
	 * still ends the search and gives null.
	 */
	public Link getFocusedLink()
	{
		Link link = null;
		
		Enumeration iter = super.getSubItems().elements();
		while (iter.hasMoreElements())
		{
			UiControl item = (UiControl) iter.nextElement();
			
			if (item.isFocused() && item.isVisible() && isSubItemOnScreen(item))
			{
				if (item instanceof ImageItem)
				{
					String image_path = ((ImageItem)item).getImagePath();
					if (!image_path.equals("") && !((ImageItem)item).getMode().equals(ImageItem.IMAGE_ICON) && _listener != null)
					{
						String image_folder = "";
						String image_name = image_path;
						Hashtable attrs = new Hashtable();
						
						// Splits at the last separator so the folder keeps its trailing separator:
						// with '/' the path "a/b/c.png" gives folder "a/b/" and name "c.png", and
						// a path with no separator is all name. Unlike onImageSelected, the link
						// name here is empty.
						if (image_path.lastIndexOf(File.separatorChar) >= 0)
						{
							image_folder = image_path.substring(0, image_path.lastIndexOf(File.separatorChar) + 1);
							image_name = image_path.substring(image_path.lastIndexOf(File.separatorChar) + 1);
						}
						
						attrs.put("type", "image");
						attrs.put("uri", image_name);
						
						link = new Link(
							"<link type=\"image\" uri=\"" + image_name + "\"></link>",
							"", 
							attrs, 
							"", 0, 0, 
							image_folder
							);
					}
				}
				else if (item instanceof Link)
				{
					link = (Link) item;
				}
				
				break;
			}
		}
		
		return link;
	}
	
	public void setTitleAlignment(int aTitleAlignment)
	{
		_title_alignment = aTitleAlignment;
	}
	
	public int getTitleAlignment()
	{
		return _title_alignment;
	}
	
	/**
	 * Replaces the whole message. title, annotation and attached_folder_path must not be null,
	 * since they are compared or trimmed directly; a null icon_path means no icon.
	 */
	public void setMessage(
		String title, String annotation, String message, String attached_folder_path, 
		String icon_path, boolean is_icon
		)
	{
		// The old icon and links are detached first, so no stale child stays focusable or painted
		// once the new ones are added.
		if (_message_icon != null)
		{
			super.removeSubItem(_message_icon, false, false);
			_message_icon = null;
		}
		
		// The cycler belongs to the old header; onPaint starts a new one when it is needed.
		if (_head_cycler != null)
		{
			_head_cycler.cancelCycling();
			_head_cycler = null;
		}
		_is_title_cycling = false;
		_is_annotation_cycling = false;
		
		_message_text = "";
		
		if (_message_links != null)
		{
			for (int idx = 0; idx < _message_links.length; idx++)
			{
				super.removeSubItem(_message_links[idx], false, false);
			}
			_message_links = new Link[0];
		}
		
		_message_title = title;
		_message_annotation = annotation;
		_message_text = UiGraphics.filterUnsupportedChars(message);
		// Set before parsing, because each Link built by parseLinksInLoadedMessage takes this
		// folder.
		_message_attached_folder = FileAccess.verifyFilePath(attached_folder_path.trim());

		// The icon box is sized from the viewer's current width; see loadMessageIcon.
		_message_icon = loadMessageIcon(
			(icon_path == null) ? "" : FileAccess.verifyFilePath(icon_path.trim()), 
			is_icon
			);
		// Parsing rewrites _message_text, removing the tags and keeping only the link text, so
		// everything after this works on the stripped text.
		_message_links = parseLinksInLoadedMessage();
		
		// Clearing the caches forces onLayout to wrap the new text.
		_message_side_lines = null;
		_message_remained_lines = null;
		
		if (_message_icon != null)
		{
			super.addSubItem(_message_icon, false, false);
		}
		
		for (int idx = 0; idx < _message_links.length; idx++)
		{
			_message_links[idx].setFont(_message_font);
			super.addSubItem(_message_links[idx], false, false);
		}
		
		// Scrolls to the top before relayout so the new content starts at its first line; state
		// listeners are then told that the control changed.
		super.scrollTo(0, 0);
		
		super.relayout();
		Enumeration iter = super.getStateListeners().elements();
		while (iter.hasMoreElements())
		{
			IUiControlStateListener listener = (IUiControlStateListener) iter.nextElement();
			listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
		}
	}
	
	/**
	 * Replaces only the body text and keeps the icon and header. It reads _message_links.length,
	 * so setMessage must have run first.
	 */
	public void updateMessageText(String message)
	{
		_message_text = UiGraphics.filterUnsupportedChars(message);
		_side_text = "";
		_remained_text = "";
		
		_message_side_lines = null;
		_message_remained_lines = null;
		
		// Existing Link objects are reset in place for as many links as both lists share, and the
		// new array takes the old objects, so those sub items stay attached. Example: 3 old and 2
		// new links reset two and remove the third; 1 old and 3 new links reset one and add two
		// new ones.
		Link[] new_links = parseLinksInLoadedMessage();
		int idx = 0;
		for (idx = 0; idx < _message_links.length && idx < new_links.length; idx++)
		{
			_message_links[idx].reset(
				new_links[idx].getTag(), 
				new_links[idx].getLinkName(), 
				new_links[idx].getLinkAttributes(), 
				new_links[idx].getLinkText(), 
				new_links[idx].getTextStartIndexInOriginalContent(),
				new_links[idx].getTextEndIndexInOriginalContent(),
				new_links[idx].getLinkResourceFolder() 
				);
			new_links[idx] = _message_links[idx];
		}
		
		if (idx < _message_links.length)
		{
			for (int chk = idx; chk < _message_links.length; chk++)
			{
				super.removeSubItem(_message_links[chk], false, false);
			}
		}
		else if (idx < new_links.length)
		{
			for (int chk = idx; chk < new_links.length; chk++)
			{
				new_links[chk].setFont(_message_font);
				super.addSubItem(new_links[chk], false, false);
			}
		}
		// Adopts the merged array, whose first entries are the reused objects.
		_message_links = new_links;
		
		super.relayout();
		Enumeration iter = super.getStateListeners().elements();
		while (iter.hasMoreElements())
		{
			IUiControlStateListener listener = (IUiControlStateListener) iter.nextElement();
			listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
		}
	}
	
	public String getAttachedFolderPath()
	{
		return _message_attached_folder;
	}
	
	public void setPosition(Point aPoint)
	{
		setPosition(aPoint, true, true);
	}
	
	protected void setPosition(Point aPoint, boolean aRelayout, boolean aNotify)
	{
		super.setPosition(aPoint, aRelayout, aNotify);
	}
	
	public void setSize(Size aSize)
	{
		setSize(aSize, true, true);
	}
	
	protected void setSize(Size aSize, boolean aRelayout, boolean aNotify)
	{
		super.setSize(aSize, aRelayout, aNotify);
	}
	
	/**
	 * An empty viewer needs no space. Otherwise the width is the wider of the title and the
	 * annotation plus 10 pixels. The height covers only the header: title height, plus annotation
	 * height and TITLE_PADDING when there is an annotation, plus 3 * V_EDGE_PADDING, so fonts 16
	 * and 12 high give 16 + 12 + 3 + 15 = 46. A positive aLimitedWidth replaces the width in both
	 * cases.
	 */
	public Size getMinimumSize(int aLimitedWidth)
	{
		Size minimum = new Size(0, 0);
		
		if (_message_title.equals("") && _message_annotation.equals("") && _message_text.equals("") && _message_icon == null)
		{
			if (aLimitedWidth > 0) minimum.setWidth(aLimitedWidth);
			return minimum;
		}
		
		{
			int title_width = (_message_title.equals("")) ? 0 : _title_font.getStringWidthInPixel(_message_title);
			int channel_width = (_message_annotation.equals("")) ? 0 : _annotate_font.getStringWidthInPixel(_message_annotation) + 10;
			
			int total_height = (_message_annotation.equals("")) 
				? _title_font.getHeightInPixel()
				: _title_font.getHeightInPixel() + _annotate_font.getHeightInPixel() + TITLE_PADDING
				;
			total_height += V_EDGE_PADDING * 3;
			
			minimum.setWidth((title_width > channel_width) ? title_width : channel_width);
			minimum.setHeight(total_height);
			
			if (aLimitedWidth > 0) minimum.setWidth(aLimitedWidth);
			return minimum;
		}
	}
	
	/**
	 * Handles only presses and repeats of KEY_UP and KEY_DOWN; every other key or state returns
	 * KEY_RESULT_NOT_CONSUMED.
	 */
	protected KeyResult doKeyEvent(KeyCode keyCode, KeyState keyState)
	{
		boolean handled = false;
		
		if (keyCode.equals(KeyCode.KEY_UP))
		{
			if (keyState.equals(KeyState.KEY_PRESSED) || keyState.equals(KeyState.KEY_REPEATED))
			{
				// The items come sorted top to bottom, so moving up means the previous index.
				Vector shown_items = getSelectableItemsOnCurrentScreenBySequence();
				
				int focused_idx = -1;
				for (int idx = 0; idx < shown_items.size(); idx++)
				{
					if (((UiControl) shown_items.elementAt(idx)).isFocused())
					{
						focused_idx = idx;
						break;
					}
				}
				
				// When nothing is focused yet, up focuses the bottom-most item. At index 0 or with
				// no items it pages instead.
				if (focused_idx == -1 && shown_items.size() > 0)
				{
					((UiControl) shown_items.elementAt(shown_items.size() - 1)).setFocus(true);
					scrollToSubItem((UiControl) shown_items.elementAt(shown_items.size() - 1));
					handled = true;
				}
				else if (focused_idx > 0)
				{
					((UiControl) shown_items.elementAt(focused_idx - 1)).setFocus(true);
					scrollToSubItem((UiControl) shown_items.elementAt(focused_idx - 1));
					handled = true;
				}
				else
				{
					// Pages up by two thirds of the viewer height, clamped at 0: height 300 and
					// base 150 give 150 - 200 = -50, so 0. At the very top the key stays
					// unconsumed.
					if (getCurrentVBase() > 0)
					{
						int current_vbase = getCurrentVBase();
						int viewer_height = getSize().getHeight();
						current_vbase -= viewer_height * 2 / 3;
						if (current_vbase < 0) current_vbase = 0;
						
						scrollTo(getCurrentHBase(), current_vbase);
						handled = true;
					}
				}
			}
		}
		else if (keyCode.equals(KeyCode.KEY_DOWN))
		{
			if (keyState.equals(KeyState.KEY_PRESSED) || keyState.equals(KeyState.KEY_REPEATED))
			{
				Vector shown_items = getSelectableItemsOnCurrentScreenBySequence();
				
				int focused_idx = -1;
				for (int idx = 0; idx < shown_items.size(); idx++)
				{
					if (((UiControl) shown_items.elementAt(idx)).isFocused())
					{
						focused_idx = idx;
						break;
					}
				}
				
				// Down focuses the top-most item when nothing is focused and otherwise the next
				// one; after the last item, or with no items, it pages.
				if (focused_idx == -1 && shown_items.size() > 0)
				{
					((UiControl) shown_items.elementAt(0)).setFocus(true);
					scrollToSubItem((UiControl) shown_items.elementAt(0));
					handled = true;
				}
				else if (focused_idx < shown_items.size() - 1)
				{
					((UiControl) shown_items.elementAt(focused_idx + 1)).setFocus(true);
					scrollToSubItem((UiControl) shown_items.elementAt(focused_idx + 1));
					handled = true;
				}
				else
				{
					// Pages down by two thirds of the height, clamped so the view's bottom stops
					// at getMaxVBoundary: boundary 1000, height 300 and base 600 give 800, clamped
					// to 700.
					if (getCurrentVBase() < getMaxVBoundary() - getSize().getHeight())
					{
						int current_vbase = getCurrentVBase();
						int max_vboundry = getMaxVBoundary();
						int viewer_height = getSize().getHeight();
						current_vbase += viewer_height * 2 / 3;
						if (current_vbase > max_vboundry - viewer_height) current_vbase = max_vboundry - viewer_height;
						
						scrollTo(getCurrentHBase(), current_vbase);
						handled = true;
					}
				}
			}
		}
		
		return (handled) ? KeyResult.KEY_RESULT_CONSUMED : KeyResult.KEY_RESULT_NOT_CONSUMED;
	}
	
	/**
	 * Stylus input is ignored by the viewer itself.
	 */
	protected void doStylusEvent(StylusEvent aStylusEvent)
	{
		return;
	}
	
	/**
	 * Places the header, icon, text lines and link pieces, and returns the content size: the
	 * current width, and the height reached after the last line plus V_EDGE_PADDING. An empty
	 * viewer returns 0 by 0.
	 */
	protected Size onLayout()
	{
		if (_message_title.equals("") && _message_annotation.equals("") && _message_text.equals("") && _message_icon == null)
		{
			return new Size(0, 0);
		}
		
		Size max_boundry = new Size();
		
		Size current_size = getSize();
		max_boundry.setWidth(current_size.getWidth());
		max_boundry.setHeight(current_size.getHeight());
		
		int total_height = 0;
		
		total_height += V_EDGE_PADDING;
		// Title and annotation are cut to one line each, with "..." when they would wrap; onPaint
		// draws these trimmed strings when they are not cycling.
		_trimed_title = getTrimedText(_title_font, _message_title, current_size.getWidth() - H_EDGE_PADDING * 2, 1);
		// The body starts below the header: fonts 16 and 12 high put the first line at 16 + 5 + 3
		// + 12 + 15 = 51, the same value onPaint computes.
		total_height = _title_font.getHeightInPixel() + V_EDGE_PADDING + TITLE_PADDING;
		_trimed_annotation = getTrimedText(_annotate_font, _message_annotation, current_size.getWidth() - H_EDGE_PADDING * 2, 1);
		total_height += _annotate_font.getHeightInPixel() + V_EDGE_PADDING * 3;
		
		// Link pieces are rebuilt on each layout, so their old line positions are cleared first.
		for (int link_idx = 0; link_idx < _message_links.length; link_idx++)
		{
			_message_links[link_idx].clearAllLines();
		}
		
		int index_in_message = 0;
		_side_text = "";
		_remained_text = _message_text;
		
		if (_message_icon != null)
		{
			// Centres the icon in the right half, shifted 2 pixels: width 240 and icon width 112
			// give x = 180 - 56 + 2 = 126, with the top at the body start.
			_message_icon.setPosition(new Point(
				(current_size.getWidth() * 3 / 4) - (_message_icon.getSize().getWidth() / 2) + H_EDGE_PADDING * 2 / 5, 
				total_height
				));
			// Side text wraps to the left half, (width - 15) / 2, which is 112 for width 240.
			int avail_width = (current_size.getWidth() - H_EDGE_PADDING * 3) / 2;
			int icon_height = _message_icon.getSize().getHeight();
			// Side lines are added until the body height reaches the icon bottom plus
			// H_EDGE_PADDING, so the last side line may extend past the icon.
			int max_height = total_height + icon_height + H_EDGE_PADDING;
			
			if (_message_side_lines == null)
			{
				// Wrapping happens once; later layouts reuse the already truncated cache, which
				// then holds exactly the lines used before.
				_message_side_lines = UiGraphics.createTextLineTable(_message_font, _message_text, avail_width);
			}
			int total_count = _message_side_lines.size();
			
			int idx = 0;
			for (idx = 0; idx < total_count; idx++)
			{
				String line_text = (String) _message_side_lines.elementAt(idx);
				// Line offsets are summed from line lengths, in the same stripped-text positions
				// that parseLinksInLoadedMessage stored for each link, so a link range [start,
				// end) can be compared with a line range.
				int line_start_index = index_in_message;
				int line_end_index = index_in_message + line_text.length();
				
				int sub_start_index = 0;
				int sub_end_index = 0;
				for (int link_idx = 0; link_idx < _message_links.length; link_idx++)
				{
					String link_text = "";
					int link_start_index = _message_links[link_idx].getTextStartIndexInOriginalContent();
					int link_end_index = _message_links[link_idx].getTextEndIndexInOriginalContent();
					
					boolean line_start_in_link = (line_start_index >= link_start_index && line_start_index < link_end_index) ? true : false;
					boolean line_end_in_link = (line_end_index >= link_start_index && line_end_index < link_end_index) ? true : false;
					boolean line_embrace_link = (line_start_index < link_start_index && line_end_index >= link_end_index) ? true : false;
					
					if (line_start_in_link || line_end_in_link)
					{
						sub_start_index = (line_start_in_link) ? 0 : (link_start_index - line_start_index);
						sub_end_index = (line_end_in_link) ? line_text.length() : (link_end_index - line_start_index);
						link_text = line_text.substring(sub_start_index, sub_end_index);
					}
					else if (line_embrace_link)
					{
						sub_start_index = link_start_index - line_start_index;
						sub_end_index = link_end_index - line_start_index;
						link_text = line_text.substring(sub_start_index, sub_end_index);
					}
					
					if (!link_text.equals(""))
					{
						// Places the piece at the left padding plus the pixel width of the line
						// text before it, at this line's top.
						_message_links[link_idx].addTextLine(
							new Point(
								H_EDGE_PADDING + _message_font.getStringWidthInPixel(line_text.substring(0, sub_start_index)),
								total_height
								), 
							link_text
							);
					}
				}

				index_in_message = line_end_index;
				_side_text += line_text;
				// Cutting each side line off the front of _remained_text leaves exactly the text
				// not placed beside the icon.
				_remained_text = _remained_text.substring(line_text.length());
				
				total_height += _message_font.getHeightInPixel();
				if (idx < total_count - 1)
				{
					total_height += CONTENT_PADDING;
				}
				
				// Stops once the side column reaches the icon bottom; the remaining lines go to
				// the full-width block.
				if (total_height >= max_height)
				{
					break;
				}
			}

			// Drops the unused tail of the cache: after a break at index k, lines k+1 to the end
			// are removed, and after a full loop nothing is removed.
			for (idx++; idx < total_count; idx++)
			{
				_message_side_lines.removeElementAt(_message_side_lines.size() - 1);
			}
		}
		
		// Without an icon, _remained_text is the whole message and starts right below the header;
		// the full width here is width - 10.
		if (!_remained_text.equals(""))
		{
			int avail_width = current_size.getWidth() - H_EDGE_PADDING * 2;
			
			if (_message_remained_lines == null)
			{
				_message_remained_lines = UiGraphics.createTextLineTable(_message_font, _remained_text, avail_width);
			}
			int total_count = _message_remained_lines.size();
			
			for (int idx = 0; idx < total_count; idx++)
			{
				String line_text = (String) _message_remained_lines.elementAt(idx);
				int line_start_index = index_in_message;
				int line_end_index = index_in_message + line_text.length();
				
				int sub_start_index = 0;
				int sub_end_index = 0;
				for (int link_idx = 0; link_idx < _message_links.length; link_idx++)
				{
					String link_text = "";
					int link_start_index = _message_links[link_idx].getTextStartIndexInOriginalContent();
					int link_end_index = _message_links[link_idx].getTextEndIndexInOriginalContent();
					
					boolean line_start_in_link = (line_start_index >= link_start_index && line_start_index < link_end_index) ? true : false;
					boolean line_end_in_link = (line_end_index >= link_start_index && line_end_index < link_end_index) ? true : false;
					boolean line_embrace_link = (line_start_index < link_start_index && line_end_index >= link_end_index) ? true : false;
					
					if (line_start_in_link || line_end_in_link)
					{
						sub_start_index = (line_start_in_link) ? 0 : (link_start_index - line_start_index);
						sub_end_index = (line_end_in_link) ? line_text.length() : (link_end_index - line_start_index);
						link_text = line_text.substring(sub_start_index, sub_end_index);
					}
					else if (line_embrace_link)
					{
						sub_start_index = link_start_index - line_start_index;
						sub_end_index = link_end_index - line_start_index;
						link_text = line_text.substring(sub_start_index, sub_end_index);
					}
					
					if (!link_text.equals(""))
					{
						_message_links[link_idx].addTextLine(
							new Point(
								H_EDGE_PADDING + _message_font.getStringWidthInPixel(line_text.substring(0, sub_start_index)),
								total_height
								), 
							link_text
							);
					}
				}
				
				index_in_message = line_end_index;
				total_height += _message_font.getHeightInPixel();
				if (idx < total_count - 1)
				{
					total_height += CONTENT_PADDING;
				}
			}
		}
		
		// Each link moves to the top-left of its pieces and takes their combined size, so its own
		// position and size match what was laid out.
		for (int link_idx = 0; link_idx < _message_links.length; link_idx++)
		{
			_message_links[link_idx].adjustPositionToTlOfLines();
			_message_links[link_idx].setSize(_message_links[link_idx].getMinimumSize(0));
		}
		
		total_height += V_EDGE_PADDING;
		max_boundry.setHeight(total_height);
		
		return max_boundry;
	}
	
	/**
	 * A portrait icon that changes size changes how far the side column reaches, so both line
	 * caches are dropped and layout restarts from the top. Each state change is still passed on to
	 * the superclass.
	 */
	public void onStateChanged(UiControl aItem, UiControlState aState)
	{
		if (aState.equals(UiControlState.SIZE_CHANGED) && _message_icon != null)
		{
			if (_message_icon.getMode().equals(ImageItem.IMAGE_PORTRAIT) && _message_icon.equals(aItem))
			{
				_message_side_lines = null;
				_message_remained_lines = null;
				
				super.scrollTo(0, 0);
				super.relayout();
			}
		}

		super.onStateChanged(aItem, aState);
	}
	
	/**
	 * Draws the header, the icon, the text outside links and finally the links. It uses the same
	 * vertical steps as onLayout, so the text lines up with the link pieces placed there.
	 */
	protected void onPaint(UiGraphics graphics)
	{
		if (!isVisible()) return;

		if (_message_title.equals("") && _message_annotation.equals("") && _message_text.equals("") && _message_icon == null)
		{
			return;
		}
		
		Size current_size = getSize();
		
		// While focused, a header line that needs more than one line at the body width starts the
		// cycler, and losing focus cancels it. There is only one cycler: with both lines too long
		// it cycles the one that is wider in pixels, and both lines use its base.
		if (isFocused())
		{
			int limited_width = current_size.getWidth() - H_EDGE_PADDING * 2;
			
			int title_line_count = UiGraphics.calTextLineCount(_title_font, _message_title, limited_width);
			int annotation_line_count = UiGraphics.calTextLineCount(_annotate_font, _message_annotation, limited_width);
			
			_is_title_cycling = (title_line_count > 1) ? true : false;
			_is_annotation_cycling = (annotation_line_count > 1) ? true : false;
			
			if (_head_cycler == null)
			{
				if (_is_title_cycling || _is_annotation_cycling)
				{
					String longer_text = "";
					FontInfo longer_font = _title_font;
					
					if (_is_title_cycling && _is_annotation_cycling)
					{
						longer_text = (_title_font.getStringWidthInPixel(_message_title) > 
							_annotate_font.getStringWidthInPixel(_message_annotation)) ? 
							_message_title : _message_annotation;
						longer_font = (_title_font.getStringWidthInPixel(_message_title) > 
							_annotate_font.getStringWidthInPixel(_message_annotation)) ? 
							_title_font : _annotate_font;
					}
					else if (_is_title_cycling)
					{
						longer_text = _message_title;
						longer_font = _title_font;
					}
					else if (_is_annotation_cycling)
					{
						longer_text = _message_annotation;
						longer_font = _annotate_font;
					}
					
					_head_cycler = new TextCycler("head", longer_text, limited_width, longer_font, this);
					_head_cycler.execute();
				}
			}
		}
		else
		{
			if (_head_cycler != null)
			{
				_head_cycler.cancelCycling();
				_head_cycler = null;
			}
			_is_title_cycling = false;
			_is_annotation_cycling = false;
		}
		
		int current_top = 0;
		
		current_top += V_EDGE_PADDING;
		graphics.setCurrentColor(new ColorInfo(255, 255, 255));
		graphics.setCurrentFont(_title_font);
		// A cycling title is drawn whole, shifted left by the cycler base and clipped to its own
		// line; the old clip is restored so later drawing is not cut.
		if (_is_title_cycling && _head_cycler != null && _head_cycler.isCycling())
		{
			Rect orig_clip_rect = graphics.getClippingRect();
			graphics.clipRect(new Rect(H_EDGE_PADDING, current_top, current_size.getWidth() - 2 * H_EDGE_PADDING, _title_font.getHeightInPixel()));
			if (isLineOnScreen(_title_font, current_top))
			{
				graphics.drawString(_message_title, H_EDGE_PADDING - _head_cycler.getCurrentHBase(), current_top, 3);
			}
			graphics.setClippingRect(orig_clip_rect);
		}
		else
		{
			if (isLineOnScreen(_title_font, current_top))
			{
				// Each alignment computes the x of the middle of the trimmed title: width 240 and
				// title width 100 give 55 for left, 120 for centre and 185 for right. Unknown
				// values use the left position.
				String title = UiGraphics.calTextInLine(_title_font, _trimed_title, current_size.getWidth() - H_EDGE_PADDING * 2, 0);
				graphics.drawString(
					title, 
					(getTitleAlignment() == TITLE_ALIGN_LEFT) ? 
						H_EDGE_PADDING + _title_font.getStringWidthInPixel(_trimed_title) / 2 : 
						((getTitleAlignment() == TITLE_ALIGN_CENTER) ? 
							current_size.getWidth() / 2 :
							((getTitleAlignment() == TITLE_ALIGN_RIGHT) ? 
								current_size.getWidth() - H_EDGE_PADDING - _title_font.getStringWidthInPixel(_trimed_title) / 2 : 
								_title_font.getStringWidthInPixel(_trimed_title) / 2 + H_EDGE_PADDING)
							), 
					current_top, 
					18
					);
			}
		}
		
		// The annotation top is recomputed from the fonts rather than carried over, matching
		// onLayout.
		current_top = _title_font.getHeightInPixel() + V_EDGE_PADDING + TITLE_PADDING;
		graphics.setCurrentColor(new ColorInfo(255, 100, 0));
		graphics.setCurrentFont(_annotate_font);
		if (_is_annotation_cycling && _head_cycler != null && _head_cycler.isCycling())
		{
			Rect orig_clip_rect = graphics.getClippingRect();
			graphics.clipRect(new Rect(H_EDGE_PADDING, current_top, current_size.getWidth() - 2 * H_EDGE_PADDING, _annotate_font.getHeightInPixel()));
			if (isLineOnScreen(_annotate_font, current_top))
			{
				graphics.drawString(_message_annotation, H_EDGE_PADDING - _head_cycler.getCurrentHBase(), current_top, 3);
			}
			graphics.setClippingRect(orig_clip_rect);
		}
		else
		{
			String annotation = UiGraphics.calTextInLine(_annotate_font, _trimed_annotation, current_size.getWidth() - H_EDGE_PADDING * 2, 0);
			if (isLineOnScreen(_annotate_font, current_top))
			{
				graphics.drawString(annotation, H_EDGE_PADDING, current_top, 3);
			}
		}
		
		current_top += _annotate_font.getHeightInPixel() + V_EDGE_PADDING * 3;
		
		int index_in_message = 0;
		
		if (_message_icon != null)
		{
			// The icon is painted by this method, and only when it is on screen.
			if (isSubItemOnScreen(_message_icon))
			{
				_message_icon.paint(graphics);
			}
			
			int avail_width = (current_size.getWidth() - H_EDGE_PADDING * 3) / 2;
			
			graphics.setCurrentColor(new ColorInfo(255, 255, 255));
			graphics.setCurrentFont(_message_font);
			// Normally filled by onLayout; if it is null it is rebuilt from _side_text, which
			// holds only the side part of the message.
			if (_message_side_lines == null)
			{
				_message_side_lines = UiGraphics.createTextLineTable(_message_font, _side_text, avail_width);
			}
			
			int line_count = _message_side_lines.size();
			for (int idx = 0; idx < line_count; idx++)
			{
				String line_text = (String) _message_side_lines.elementAt(idx);
				int line_start_index = index_in_message;
				int line_end_index = index_in_message + line_text.length();
				
				int sub_start_index = 0;
				int sub_end_index = 0;
				// Mirrors the overlap test of onLayout, but only keeps the sub range so the linked
				// piece can be left out here.
				for (int link_idx = 0; link_idx < _message_links.length; link_idx++)
				{
					int link_start_index = _message_links[link_idx].getTextStartIndexInOriginalContent();
					int link_end_index = _message_links[link_idx].getTextEndIndexInOriginalContent();
					
					boolean line_start_in_link = (line_start_index >= link_start_index && line_start_index < link_end_index) ? true : false;
					boolean line_end_in_link = (line_end_index >= link_start_index && line_end_index < link_end_index) ? true : false;
					boolean line_embrace_link = (line_start_index < link_start_index && line_end_index >= link_end_index) ? true : false;
					
					if (line_start_in_link || line_end_in_link)
					{
						sub_start_index = (line_start_in_link) ? 0 : (link_start_index - line_start_index);
						sub_end_index = (line_end_in_link) ? line_text.length() : (link_end_index - line_start_index);
					}
					else if (line_embrace_link)
					{
						sub_start_index = link_start_index - line_start_index;
						sub_end_index = link_end_index - line_start_index;
					}
				}
				
				index_in_message = line_end_index;
				
				// the link part of a line is painted by the link itself
				if (sub_start_index != 0 || sub_end_index != 0)
				{
					// Text before the link starts at the left padding; text after the link starts
					// at the pixel width of everything up to the link end.
					if (sub_start_index > 0 && isLineOnScreen(_message_font, current_top))
					{
						graphics.drawString(line_text.substring(0, sub_start_index), H_EDGE_PADDING, current_top, 3);
					}
					if (sub_end_index < line_text.length() && isLineOnScreen(_message_font, current_top))
					{
						// Lines other than the last of the block go to drawStringByExpandedMode
						// with the width left for them, while the last line uses plain drawString.
						if (idx == line_count - 1)
						{
							graphics.drawString(
								line_text.substring(sub_end_index),
								H_EDGE_PADDING + _message_font.getStringWidthInPixel(line_text.substring(0, sub_end_index)),
								current_top,
								3
								);
						}
						else
						{
							graphics.drawStringByExpandedMode(
								line_text.substring(sub_end_index),
								H_EDGE_PADDING + _message_font.getStringWidthInPixel(line_text.substring(0, sub_end_index)),
								current_top,
								avail_width - _message_font.getStringWidthInPixel(line_text.substring(0, sub_end_index))
								);
						}
					}
				}
				else
				{
					if (isLineOnScreen(_message_font, current_top))
					{
						if (idx == line_count - 1)
						{
							graphics.drawString(line_text, H_EDGE_PADDING, current_top, 3);
						}
						else
						{
							graphics.drawStringByExpandedMode(line_text, H_EDGE_PADDING, current_top, avail_width);
						}
					}
				}
				
				current_top += _message_font.getHeightInPixel();
				if (idx < line_count - 1)
				{
					current_top += CONTENT_PADDING;
				}
			}
			
			if (!_remained_text.equals("")) current_top += CONTENT_PADDING;
		}
		
		if (!_remained_text.equals(""))
		{
			int avail_width = current_size.getWidth() - H_EDGE_PADDING * 2;
			
			graphics.setCurrentColor(new ColorInfo(255, 255, 255));
			graphics.setCurrentFont(_message_font);
			if (_message_remained_lines == null)
			{
				// Rebuilt from _remained_text if onLayout has not filled it.
				_message_remained_lines = UiGraphics.createTextLineTable(_message_font, _remained_text, avail_width);
			}
			
			int line_count = _message_remained_lines.size();
			for (int idx = 0; idx < line_count; idx++)
			{
				String line_text = (String) _message_remained_lines.elementAt(idx);
				int line_start_index = index_in_message;
				int line_end_index = index_in_message + line_text.length();
				
				int sub_start_index = 0;
				int sub_end_index = 0;
				for (int link_idx = 0; link_idx < _message_links.length; link_idx++)
				{
					int link_start_index = _message_links[link_idx].getTextStartIndexInOriginalContent();
					int link_end_index = _message_links[link_idx].getTextEndIndexInOriginalContent();
					
					boolean line_start_in_link = (line_start_index >= link_start_index && line_start_index < link_end_index) ? true : false;
					boolean line_end_in_link = (line_end_index >= link_start_index && line_end_index < link_end_index) ? true : false;
					boolean line_embrace_link = (line_start_index < link_start_index && line_end_index >= link_end_index) ? true : false;
					
					if (line_start_in_link || line_end_in_link)
					{
						sub_start_index = (line_start_in_link) ? 0 : (link_start_index - line_start_index);
						sub_end_index = (line_end_in_link) ? line_text.length() : (link_end_index - line_start_index);
					}
					else if (line_embrace_link)
					{
						sub_start_index = link_start_index - line_start_index;
						sub_end_index = link_end_index - line_start_index;
					}
				}
				
				index_in_message = line_end_index;
				
				if (sub_start_index != 0 || sub_end_index != 0)
				{
					if (sub_start_index > 0 && isLineOnScreen(_message_font, current_top))
					{
						graphics.drawString(line_text.substring(0, sub_start_index), H_EDGE_PADDING, current_top, 3);
					}
					if (sub_end_index < line_text.length() && isLineOnScreen(_message_font, current_top))
					{
						if (idx == line_count - 1)
						{
							graphics.drawString(
								line_text.substring(sub_end_index),
								H_EDGE_PADDING + _message_font.getStringWidthInPixel(line_text.substring(0, sub_end_index)),
								current_top,
								3
								);
						}
						else
						{
							graphics.drawStringByExpandedMode(
								line_text.substring(sub_end_index),
								H_EDGE_PADDING + _message_font.getStringWidthInPixel(line_text.substring(0, sub_end_index)),
								current_top,
								avail_width - _message_font.getStringWidthInPixel(line_text.substring(0, sub_end_index))
								);
						}
					}
				}
				else
				{
					if (isLineOnScreen(_message_font, current_top))
					{
						if (idx == line_count - 1)
						{
							graphics.drawString(line_text, H_EDGE_PADDING, current_top, 3);
						}
						else
						{
							graphics.drawStringByExpandedMode(line_text, H_EDGE_PADDING, current_top, avail_width);
						}
					}
				}
				current_top += _message_font.getHeightInPixel();
				if (idx < line_count - 1)
				{
					current_top += CONTENT_PADDING;
				}
			}
		}
		
		// Links are painted last, over the text drawn around them.
		for (int idx = 0; idx < _message_links.length; idx++)
		{
			if (isSubItemOnScreen(_message_links[idx]))
			{
				_message_links[idx].paint(graphics);
			}
		}
		
		current_top += V_EDGE_PADDING;
	}
	
	/**
	 * Joins up to max_row wrapped lines. When the text has more lines than that, the last kept
	 * line is shortened one character at a time with "..." appended until it is narrower than
	 * limited_width; if nothing fits, the line ends as just "...". With max_row 1, "abcdef" that
	 * wraps tries "abcde...", then "abcd...", and so on. An empty first line gives an empty
	 * result.
	 */
	private String getTrimedText(FontInfo used_font, String original_text, int limited_width, int max_row)
	{
		int lines = UiGraphics.calTextLineCount(used_font, original_text, limited_width);
		
		String trimed = "";
		for (int idx = 0; idx < lines && idx < max_row; idx++)
		{
			String tmp = UiGraphics.calTextInLine(used_font, original_text, limited_width, idx);
			if (idx == max_row - 1 && idx < lines - 1)
			{
				String adjusted = "";
				for (int idx2 = tmp.length() - 1; idx2 >= 0; idx2--)
				{
					adjusted = tmp.substring(0, idx2) + "...";
					if (used_font.getStringWidthInPixel(adjusted) < limited_width)
					{
						break;
					}
				}

				trimed += adjusted;
			}
			else
			{
				trimed += tmp;
			}
		}
		
		return trimed;
	}
	
	/**
	 * An empty path means no icon. The image box is half the width minus paddings and 4/3 as tall,
	 * so width 240 gives 112 by 149. The item starts focused and reports selections to this
	 * viewer.
	 */
	private ImageItem loadMessageIcon(String icon_path, boolean is_icon)
	{
		if (icon_path.equals("")) return null;
		
		Size size = new Size(0, 0);
		
		size.setWidth((getSize().getWidth() - H_EDGE_PADDING * 3) / 2);
		size.setHeight(size.getWidth() * 4 / 3);
		
		ImageItem item = new ImageItem(icon_path, (is_icon) ? ImageItem.IMAGE_ICON : ImageItem.IMAGE_PORTRAIT);
		item.setSize(size);
		item.setFocusEdgeColor(new ColorInfo(0xFF6600));
		item.setNormalEdgeColor(new ColorInfo(0xC8FFC8));
		item.setFocus(true);
		item.setVisible(true);
		item.setImageSelectedListener(this);
		
		return item;
	}
	
	/**
	 * Finds link tags in _message_text, builds a Link for each, and rewrites _message_text without
	 * the tags while keeping the text between paired tags. Each Link records its start and end as
	 * positions in the rewritten text, which layout later maps to wrapped lines. Example: 'ab<link
	 * uri="x">go</link>cd' becomes "abgocd" with a link over 2..4.
	 */
	private Link[] parseLinksInLoadedMessage()
	{
		Vector links = new Vector();
		
		int start_idx = 0;
		int end_idx = 0;
		// Scanning stops at the first '<' after which no "link" appears anywhere.
		while ((start_idx = _message_text.indexOf("<", start_idx)) >= 0)
		{
			int link_tag_idx = _message_text.indexOf("link", start_idx);
			if (link_tag_idx < 0) break;
			
			// anything but spaces between '<' and "link" means this '<' starts no link tag
			boolean only_spaces = true;
			for (int idx = start_idx + 1; idx < link_tag_idx; idx++)
			{
				if (_message_text.charAt(idx) != ' ')
				{
					only_spaces = false;
				}
			}
			if (!only_spaces)
			{
				start_idx++;
				continue;
			}
			
			// A candidate without a closing '>' is skipped one character at a time.
			end_idx = _message_text.indexOf(">", start_idx);
			if (end_idx < 0)
			{
				start_idx++;
				continue;
			}
			
			String tag_content = _message_text.substring(start_idx, end_idx + 1);
			Hashtable tag_attrs = new Hashtable();
			
			try
			{
				String tag_name = TagUtil.parseTag(tag_content, tag_attrs);
				if (tag_name.equals("link") || tag_name.equals("dagoda"))
				{
					// A paired tag needs '/' plus the tag name, with only spaces before the next
					// '>' and only spaces back to a '<', so "< /link >" also closes it. Candidates
					// that fail either side are passed over and the search goes on.
					if (!tag_content.endsWith("/>"))
					{
						String tag_tail = "/" + tag_name;
						
						int text_start = end_idx + 1;
						int text_end = -1;
						int link_end = -1;
						
						int link_start = _message_text.indexOf(tag_tail, text_start);
						while (link_start >= 0)
						{
							boolean right_matched = false;
							for (int idx = link_start + tag_tail.length(); idx < _message_text.length(); idx++)
							{
								if (_message_text.charAt(idx) == '>')
								{
									right_matched = true;
									link_end = idx;
									break;
								}
								if (_message_text.charAt(idx) != ' ') break;
							}
							if (!right_matched)
							{
								link_start = _message_text.indexOf(tag_tail, link_start + tag_tail.length());
								continue;
							}
								
							boolean left_matched = false;
							for (int idx = link_start - 1; idx >= text_start; idx--)
							{
								if (_message_text.charAt(idx) == '<')
								{
									left_matched = true;
									link_start = idx;
									break;
								}
								if (_message_text.charAt(idx) != ' ') break;
							}
							if (left_matched)
							{
								text_end = link_start;
								break;
							}
							else
							{
								link_start = _message_text.indexOf(tag_tail, link_start + tag_tail.length());
								continue;
							}
						}
						
						// If no closing tag was found, text_end stays -1, no link is made and the
						// opening tag stays in the text; scanning resumes after its '>'.
						int link_end_length = link_end - link_start + 1;
						if (text_end >= 0)
						{
							// In the example above, the opening tag spans 2..15, the inner text
							// 16..17 and the closing tag 18..24, so link_end_length is 7. The link
							// range is 2..4, and scanning resumes at 4, just after "go" in the
							// rewritten text.
							tag_content += _message_text.substring(text_start, text_end + link_end_length);
							Link link = new Link(
								tag_content, 
								tag_name,
								tag_attrs,
								_message_text.substring(text_start, text_end), 
								start_idx,
								text_end - text_start + start_idx,
								_message_attached_folder
								);
							link.setFocusFontColor(new ColorInfo(0xFF6600));
							link.setNormalFontColor(new ColorInfo(0xC8FFC8));
							link.setVisible(true);
							link.setLinkListener(this);
							
							links.addElement(link);
							
							String new_text = _message_text.substring(0, start_idx);
							new_text += _message_text.substring(text_start, text_end);
							new_text += _message_text.substring(text_end + link_end_length);
							
							_message_text = new_text;
							
							end_idx = text_end - text_start + start_idx - 1;
						}
					}
					else
					{
						// A self-closing tag becomes an empty link at its own position and is
						// removed from the text entirely.
						Link link = new Link(
							tag_content, 
							tag_name, 
							tag_attrs, 
							"", 
							start_idx, 
							start_idx, 
							_message_attached_folder
							);
						link.setFocusFontColor(new ColorInfo(0xFF6600));
						link.setNormalFontColor(new ColorInfo(0xC8FFC8));
						link.setVisible(true);
						link.setLinkListener(this);
						
						links.addElement(link);
						
						String new_text = _message_text.substring(0, start_idx);
						new_text += _message_text.substring(end_idx + 1);

						_message_text = new_text;
						
						// Scanning resumes where the removed tag started.
						end_idx = start_idx - 1;
					}
				}
				
				// Tags with any other name stay in the text, and scanning continues after their
				// '>'.
				start_idx = end_idx + 1;
			}
			catch (Exception e)
			{
				// A tag that TagUtil cannot parse is logged, and scanning moves one character on.
				start_idx++;
				Logger.instance().logErr(getClass(), "Failed to parse \"" + tag_content + "\"! (" + e.getMessage() + ")");
			}
		}
		
		Link[] result = new Link[links.size()];
		for (int idx = 0; idx < links.size(); idx++)
		{
			result[idx] = (Link) links.elementAt(idx);
		}
		
		return result;
	}

	/**
	 * Collects sub items that are selectable, visible and on screen, and insertion-sorts them by
	 * top y. On equal y, a new item goes before the existing one unless it is both taller and
	 * further right, in which case the search continues; an item that goes before nothing is
	 * appended.
	 */
	private Vector getSelectableItemsOnCurrentScreenBySequence()
	{
		Vector shown_items = new Vector();
		
		Enumeration iter = getSubItems().elements();
		while (iter.hasMoreElements())
		{
			UiControl control = (UiControl) iter.nextElement();
			
			if (control.isSelectableInForm() && control.isVisible() && isSubItemOnScreen(control))
			{
				Point control_pos = control.getPosition();
				Size control_size = control.getSize();
				
				boolean inserted = false;
				for (int idx = 0; idx < shown_items.size(); idx++)
				{
					UiControl shown_control = (UiControl) shown_items.elementAt(idx);
					Point shown_pos = shown_control.getPosition();
					Size shown_size = shown_control.getSize();
					
					if (control_pos.getYAxis() < shown_pos.getYAxis())
					{
						shown_items.insertElementAt(control, idx);
						inserted = true;
						break;
					}
					else if (control_pos.getYAxis() == shown_pos.getYAxis())
					{
						if (control_size.getHeight() > shown_size.getHeight() && control_pos.getXAxis() > shown_pos.getXAxis())
						{
							continue;
						}
						else
						{
							shown_items.insertElementAt(control, idx);
							inserted = true;
							break;
						}
					}
				}
				if (!inserted)
				{
					shown_items.addElement(control);
				}
			}
		}
		
		return shown_items;
	}

	/**
	 * Each call is reported to the state listeners as CONTROL_CHANGED, so the header is drawn
	 * again with the new offset.
	 */
	public void onTextCycling(String aCyclingText, FontInfo aUsedFont, int aCurrentHBase)
	{
		Enumeration iter = super.getStateListeners().elements();
		while (iter.hasMoreElements())
		{
			IUiControlStateListener listener = (IUiControlStateListener) iter.nextElement();
			listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
		}
	}

	/**
	 * Only a non-icon image with a path produces a selection, and only when a listener exists. It
	 * is passed on as an image link with the file name as uri, the full path as link name, and the
	 * folder up to the last separator as resource folder.
	 */
	public void onImageSelected(ImageItem aImage)
	{
		String image_path = aImage.getImagePath();
		if (!image_path.equals("") && !aImage.getMode().equals(ImageItem.IMAGE_ICON) && _listener != null)
		{
			String image_folder = "";
			String image_name = image_path;
			Hashtable attrs = new Hashtable();
			
			if (image_path.lastIndexOf(File.separatorChar) >= 0)
			{
				image_folder = image_path.substring(0, image_path.lastIndexOf(File.separatorChar) + 1);
				image_name = image_path.substring(image_path.lastIndexOf(File.separatorChar) + 1);
			}
			
			attrs.put("type", "image");
			attrs.put("uri", image_name);
			
			Link link = new Link(
				"<link type=\"image\" uri=\"" + image_name + "\"></link>",
				image_path, 
				attrs, 
				"", 0, 0, 
				image_folder
				);
			
			_listener.onLinkSelected(link);
		}
	}
	
	/**
	 * Link sub items report here because parseLinksInLoadedMessage registers this viewer as their
	 * listener; the selection is passed on unchanged.
	 */
	public void onLinkSelected(Link aLink)
	{
		if (_listener != null)
		{
			_listener.onLinkSelected(aLink);
		}
	}
	
	/**
	 * Treats the line as spanning the full width from x = 0 and checks overlap with the viewport,
	 * inclusive at both edges. Example: base 100, height 200 and font 16 put a top of 84 on screen
	 * (84 + 16 = 100) and a top of 300 on screen, but not a top of 301.
	 */
	private boolean isLineOnScreen(FontInfo aFont, int aLineTop)
	{
		Size current_size = getSize();
		Size line_size = new Size(current_size.getWidth(), aFont.getHeightInPixel());
		Point line_position = new Point(0, aLineTop);
		
		return 
			  (line_position.getXAxis() + line_size.getWidth() >= getCurrentHBase() && line_position.getXAxis() <= getCurrentHBase() + current_size.getWidth()) &&
			  (line_position.getYAxis() + line_size.getHeight() >= getCurrentVBase() && line_position.getYAxis() <= getCurrentVBase() + current_size.getHeight());
	}
}
