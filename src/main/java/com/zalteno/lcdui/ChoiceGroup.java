/*
 * A check-list control that draws an optional title line above a framed, scrollable column of
 * items, each shown with a check mark or icon and its text. Mutators change the item Vector,
 * relayout and send CONTROL_CHANGED to every state listener so the host repaints. Two indexes are
 * shared by painting, key and stylus handling: the focused item and the first visible row. Taps
 * are mapped to rows using the same geometry that onPaint and doPaintVerticalChoiceList draw with.
 * The title scrolls through a TextCycler when it wraps to more than one line, and each cycling
 * step triggers another notification.
 */
package com.zalteno.lcdui;

import com.zalteno.lang.Point;
import com.zalteno.lang.Rect;
import com.zalteno.lang.Size;
import com.zalteno.lang.UiImage;
import com.zalteno.misui.ResourceConfiguration;

import java.util.Enumeration;
import java.util.Vector;

public class ChoiceGroup extends UiControl implements ITextCyclerListener
{
	/**
	 * Default frame thickness; the frame is drawn only when the background is required, but this
	 * width is still counted in every layout and hit-test formula.
	 */
	private static final int DEFAULT_EDGE_SIZE = 2;
	/**
	 * Spacing used between the title and the panel, between rows, and around the list inside the
	 * frame; it is also used horizontally beside the check mark.
	 */
	private static final int V_PADDING = 6;
	
	private String						_name								= "";
	private Vector						_choices						= null;
	
	private ColorInfo					_name_font_color				= new ColorInfo(13158600);
	private	ColorInfo					_text_font_color				= new ColorInfo(0);
	private	ColorInfo					_vertical_selected_text_font_color = new ColorInfo(0);
	private ColorInfo					_normal_edge_color				= new ColorInfo(13158600);
	private ColorInfo					_focus_edge_color				= new ColorInfo(16737280);
	private ColorInfo					_background_color				= new ColorInfo(16777215);
	private int							_edge_size_in_pixels			= DEFAULT_EDGE_SIZE;
	private boolean						_background_required			= true;
	
	/**
	 * Index of the item that keys and taps toggle; -1 means the list is empty, otherwise it stays
	 * within 0 to size-1.
	 */
	private	int							_vertical_selecting_focus		= -1;
	/**
	 * Index of the first row drawn; scrolling changes only this value, and painting shows up to
	 * one window of rows starting here.
	 */
	private int							_vertical_selecting_start		= -1;
	
	private	UiImage						_checked_icon					= null;
	private UiImage						_unchecked_icon					= null;
	
	/**
	 * Created lazily in onPaint when the title wraps; setName cancels it and sets it to null so
	 * the next paint builds one for the new text.
	 */
	private	TextCycler					_name_cycler					= null;
	
	public ChoiceGroup()
	{
		// Integer.MIN_VALUE for both icon ids means no icons, so check marks are drawn as filled
		// or outlined boxes.
		this("", null, Integer.MIN_VALUE, Integer.MIN_VALUE);
	}
	
	public ChoiceGroup(String aName, ChoiceItem[] aChoices, int aCheckedIconResourceId, int aUncheckedIconResourceId)
	{
		_name						= aName;
		_choices					= new Vector();
		_name_cycler				= null;
		_edge_size_in_pixels		= DEFAULT_EDGE_SIZE;
		_vertical_selecting_focus	= -1;
		_vertical_selecting_start	= -1;
		// A null array is allowed here and gives an empty list; resetChoices has no such check.
		if(null != aChoices)
		{
			for(int idx = 0; idx < aChoices.length; idx++)
			{
				_choices.addElement(aChoices[idx]);
			}
		}
		// Focus and window start at the first row when there are items; otherwise both stay -1.
		if(_choices.size() > 0)
		{
			_vertical_selecting_focus = 0;
			_vertical_selecting_start = 0;
		}
		
		_checked_icon = null; _unchecked_icon = null;
		if(Integer.MIN_VALUE != aCheckedIconResourceId)
		{
			_checked_icon = new UiImage(aCheckedIconResourceId);
		}
		// The unchecked icon is loaded only when a checked icon was loaded; with only an unchecked
		// id the box drawing is used for both states.
		if(null != _checked_icon && Integer.MIN_VALUE != aUncheckedIconResourceId)
		{
			_unchecked_icon = new UiImage(aUncheckedIconResourceId);
		}
	}
	
	/**
	 * Replaces the title and drops any running cycler, because it was built for the old text and
	 * width.
	 */
	public void setName(String aName)
	{
		_name = aName;
		if(null != _name_cycler)
		{
			_name_cycler.cancelCycling();
			_name_cycler = null;
		}
		
		relayout();
		Enumeration iter = getStateListeners().elements();
		while(iter.hasMoreElements())
		{
			IUiControlStateListener _listener = (IUiControlStateListener)iter.nextElement();
			_listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
		}		
	}
	
	public String getName()
	{
		return _name;
	}
	
	/**
	 * aChoices must be non-null, since its length is read without a check. Focus and scroll always
	 * return to the first row.
	 */
	public void resetChoices(ChoiceItem[] aChoices)
	{
		_choices.removeAllElements();
		_vertical_selecting_focus	= -1;
		_vertical_selecting_start	= -1;
		for(int idx = 0; idx < aChoices.length; idx++)
		{
			_choices.addElement(aChoices[idx]);
		}
		if(_choices.size() > 0)
		{
			_vertical_selecting_focus = 0;
			_vertical_selecting_start = 0;
		}		
		relayout();
		Enumeration iter = getStateListeners().elements();
		while(iter.hasMoreElements())
		{
			IUiControlStateListener _listener = (IUiControlStateListener)iter.nextElement();
			_listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
		}		
	}
	
	public void addChoice(ChoiceItem aChoice)
	{
		_choices.addElement(aChoice);
		// Only an empty list has -1 here, so adding to a non-empty list keeps the current focus
		// and scroll position.
		if(_vertical_selecting_focus == -1 || _vertical_selecting_start == -1)
		{
			_vertical_selecting_focus = 0;
			_vertical_selecting_start = 0;
		}		
		
		relayout();
		Enumeration iter = getStateListeners().elements();
		while(iter.hasMoreElements())
		{
			IUiControlStateListener _listener = (IUiControlStateListener)iter.nextElement();
			_listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
		}
	}
	
	/**
	 * Removes only the first item whose name equals aChoiceName; when nothing matches, state is
	 * left unchanged and no listener is notified.
	 */
	public void removeChoice(String aChoiceName)
	{
			boolean	_found = false;
			for(int idx = 0; idx < _choices.size(); idx++)
			{
				ChoiceItem _item = (ChoiceItem)_choices.elementAt(idx);
				if(_item.getName().equals(aChoiceName))
				{
					_choices.removeElementAt(idx);
					_found = true;
					break;
				}
			}
			if(_found)
			{
				// After any removal, focus jumps back to the first row instead of staying near the
				// removed index, which keeps the index inside the shorter list.
				if(_choices.size() == 0)
				{
					_vertical_selecting_focus = -1;
					_vertical_selecting_start = -1;
				}
				else
				{
					_vertical_selecting_focus = 0;
					_vertical_selecting_start = 0;
				}
				
				relayout();
				Enumeration iter = getStateListeners().elements();
				while(iter.hasMoreElements())
				{
					IUiControlStateListener _listener = (IUiControlStateListener)iter.nextElement();
					_listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
				}
			}
	}
	
	public void removeAllChoices()
	{
		_choices.removeAllElements();
		_vertical_selecting_focus	= -1;
		_vertical_selecting_start	= -1;		
		
		relayout();
		Enumeration iter = getStateListeners().elements();
		while(iter.hasMoreElements())
		{
			IUiControlStateListener _listener = (IUiControlStateListener)iter.nextElement();
			_listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
		}
	}
	
	/**
	 * Sets every item checked, then relayouts and notifies as the other mutators do.
	 */
	public void checkAllItems()
	{
		for(int idx = 0; idx < _choices.size(); idx++)
		{
			ChoiceItem	_item = (ChoiceItem)_choices.elementAt(idx);
			_item.setChecked(true);
		}
		
		relayout();
		Enumeration iter = getStateListeners().elements();
		while(iter.hasMoreElements())
		{
			IUiControlStateListener _listener = (IUiControlStateListener)iter.nextElement();
			_listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
		}
	}
	
	public void uncheckAllItems()
	{
		for(int idx = 0; idx < _choices.size(); idx++)
		{
			ChoiceItem	_item = (ChoiceItem)_choices.elementAt(idx);
			_item.setChecked(false);
		}
		
		relayout();
		Enumeration iter = getStateListeners().elements();
		while(iter.hasMoreElements())
		{
			IUiControlStateListener _listener = (IUiControlStateListener)iter.nextElement();
			_listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
		}		
	}
	
	/**
	 * Returns a new Vector holding the checked items in list order; later changes to the group do
	 * not add to or remove from it.
	 */
	public Vector getCheckedItems()
	{
		Vector	checked_items = new Vector();
		for(int idx = 0; idx < _choices.size(); idx++)
		{
			ChoiceItem	_item = (ChoiceItem)_choices.elementAt(idx);
			if(_item.isChecked())
			{
				checked_items.addElement(_item);
			}
		}
		
		return checked_items;
	}
	
	public ChoiceItem getItem(int aIndex)
	{
		// Out-of-range indexes, negative ones included, give null rather than an exception.
		return (aIndex >= 0 && aIndex < _choices.size()) ? (ChoiceItem)_choices.elementAt(aIndex) : null;
	}
	
	public int getItemCount()
	{
		return _choices.size();
	}
	
	public void setNameFontColor(ColorInfo aColor)
	{
		_name_font_color = aColor;
	}
	
	public ColorInfo getNameFontColor()
	{
		return _name_font_color;
	}	
	
	public void setTextFontColor(ColorInfo aColor)
	{
		_text_font_color = aColor;
	}
	
	public ColorInfo getTextFontColor()
	{
		return _text_font_color;
	}
	
	public void setVerticalSelectedTextFontColor(ColorInfo aColor)
	{
		_vertical_selected_text_font_color = aColor;
	}
	
	public ColorInfo getVerticalSelectedTextFontColor()
	{
		return _vertical_selected_text_font_color;
	}
	
	public void setEdgeSize(int aSizeInPixels)
	{
		_edge_size_in_pixels = aSizeInPixels;
	}
	
	public int getEdgeSize()
	{
		return _edge_size_in_pixels;
	}
	
	public void setNormalEdgeColor(ColorInfo aColor)
	{
		_normal_edge_color = aColor;
	}
	
	public ColorInfo getNormalEdgeColor()
	{
		return _normal_edge_color;
	}
	
	public void setFocusEdgeColor(ColorInfo aColor)
	{
		_focus_edge_color = aColor;
	}
	
	public ColorInfo getFocusEdgeColor()
	{
		return _focus_edge_color;
	}
	
	public void setBackgroundColor(ColorInfo aColor)
	{
		_background_color = aColor;
	}
	
	public ColorInfo getBackgroundColor()
	{
		return _background_color;
	}
	
	public void setBackgroundRequired(boolean aRequired)
	{
		_background_required = aRequired;
	}
	
	public boolean isBackgroundRequired()
	{
		return _background_required;
	}	
	
	@Override
	public void setFocus(boolean focus)
	{
		// Forwards only a real change of focus state, so calling with the current state does
		// nothing.
		if(isFocused() != focus)
		{
			super.setFocus(focus);
		}
	}	
	
	@Override
	public	void	setPosition(Point aPoint)
	{
		// Public forms always ask the base class to relayout and notify.
		setPosition(aPoint, true, true);
	}
	
	@Override
	protected	void	setPosition(Point aPoint, boolean aRelayout, boolean aNotify)
	{
		super.setPosition(aPoint, aRelayout, aNotify);
	}
	
	@Override
	public	void	setSize(Size aSize)
	{
		setSize(aSize, true, true);
	}
	
	@Override
	protected	void	setSize(Size aSize, boolean aRelayout, boolean aNotify)
	{
		super.setSize(aSize, aRelayout, aNotify);
	}	
	
	/**
	 * Height is summed from the title line, the frame and padding, and one row per item. For
	 * example, with a 16-pixel font, no icons, edge 2, a title and 3 items:
	 * (16+6)+(2+6)+6+3*16+2*6+6+6+2 = 110.
	 */
	@Override
	public Size	getMinimumSize(int aLimitedWidth)
	{
		int		text_width = 0, calculated_size_height = 0;
		Size	minimum = new Size(0, 0);
		FontInfo	current_font = getFont();
		
		// Check column width is the wider of the two icons, falling back to the font height when
		// neither icon is present.
		int					checked_icon_width = (null != _checked_icon) ? _checked_icon.getWidth() : 0;
		checked_icon_width = (null != _unchecked_icon && _unchecked_icon.getWidth() > checked_icon_width) ? _unchecked_icon.getWidth() : checked_icon_width;
		checked_icon_width = (checked_icon_width > 0) ? checked_icon_width : current_font.getHeightInPixel();
		
		int		checked_icon_height = (null != _checked_icon) ? _checked_icon.getHeight() : 0;
		checked_icon_height = (null != _unchecked_icon && _unchecked_icon.getHeight() > checked_icon_height) ? _unchecked_icon.getHeight() : checked_icon_height;
		// Each row is as tall as the taller of the icons and the font.
		int		check_selection_size = (checked_icon_height > current_font.getHeightInPixel()) ? checked_icon_height : current_font.getHeightInPixel();
		
		int		name_width = (_name.equals("")) ? 0 : current_font.getStringWidthInPixel(_name);
		
		calculated_size_height += (!_name.equals("")) ? calcNameHeight() + V_PADDING : 0;
		calculated_size_height += getEdgeSize() + V_PADDING;
		calculated_size_height += V_PADDING;
		
		for(int idx = 0; idx < _choices.size(); idx++)
		{
			String	choice_name = ((ChoiceItem)_choices.elementAt(idx)).getName();
			// Row width is the check column, one padding and the text width; the widest row sets
			// text_width.
			int		choice_width = checked_icon_width + V_PADDING + ((choice_name.equals("")) ? 0 : current_font.getStringWidthInPixel(choice_name));
			text_width = (text_width < choice_width) ? choice_width : text_width;
			
			calculated_size_height += check_selection_size;
			// Padding goes only between rows, so n rows add n-1 gaps.
			calculated_size_height += (idx < _choices.size() - 1) ? V_PADDING : 0;
		}
		
		calculated_size_height += V_PADDING;
		calculated_size_height += V_PADDING;
		calculated_size_height += getEdgeSize();
		
		// Height is capped at the parent's height, so a long list scrolls instead of growing past
		// its container.
		calculated_size_height = (getParent() != null && calculated_size_height >= getParent().getSize().getHeight()) ? getParent().getSize().getHeight() : calculated_size_height;
		
		// Width is the wider of title and widest row, plus the frame and one padding on each side.
		minimum.setWidth((name_width > text_width) ? (name_width + (getEdgeSize() * 2) + (V_PADDING * 2)) : (text_width + (getEdgeSize() * 2) + (V_PADDING * 2)));
		minimum.setHeight(calculated_size_height);
		
		// A positive aLimitedWidth replaces the computed width; zero or less keeps it.
		minimum.setWidth(aLimitedWidth > 0 ? aLimitedWidth : minimum.getWidth());
		
		return minimum;
	}	
	
	@Override
	protected KeyResult doKeyEvent(KeyCode keyCode, KeyState keyState)
	{
		boolean									handled = false;
		Enumeration								iter;
		
		if(keyState.equals(KeyState.KEY_PRESSED))
		{
			// Left and Enter both toggle the focused item; Right is not handled and passes through
			// as not consumed.
			if(keyCode.equals(KeyCode.KEY_LEFT) || keyCode.equals(KeyCode.KEY_ENTER))
			{
				// only toggle when a valid item has the focus
				if(_vertical_selecting_focus >= 0 && _vertical_selecting_focus < _choices.size())
				{
					ChoiceItem	_focus_item = (ChoiceItem)_choices.elementAt(_vertical_selecting_focus);
					// Flips the checked state of the focused item.
					_focus_item.setChecked((!_focus_item.isChecked()) ? true : false);
					
					iter = getStateListeners().elements();
					while(iter.hasMoreElements())
					{
						IUiControlStateListener _listener = (IUiControlStateListener)iter.nextElement();
						_listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
					}
					
					handled = true;
				}
			}
		}
		
		if((keyState.equals(KeyState.KEY_PRESSED) || keyState.equals(KeyState.KEY_REPEATED)) && keyCode.equals(KeyCode.KEY_UP))
		{
			// Rows that fit in the window: (height - title line - both edges - 3 paddings) / (row
			// + padding). With the 110-pixel example: (110-22-4-18)/22 = 3.
			int		checked_icon_height = (null != _checked_icon) ? _checked_icon.getHeight() : 0;
			checked_icon_height = (null != _unchecked_icon && _unchecked_icon.getHeight() > checked_icon_height) ? _unchecked_icon.getHeight() : checked_icon_height;
			int		check_selection_size = (checked_icon_height > getFont().getHeightInPixel()) ? checked_icon_height : getFont().getHeightInPixel();
			int		choice_lines_capacity = (getSize().getHeight() - 
				((!getName().equals("")) ? (getFont().getHeightInPixel() + V_PADDING) : 0) - getEdgeSize() * 2 - V_PADDING * 3) / (check_selection_size + V_PADDING);
			
			// Focus moves first, then the window is adjusted so the new focus stays visible.
			_vertical_selecting_focus --;
			if(_vertical_selecting_focus >= 0)
			{
				if(_vertical_selecting_focus - choice_lines_capacity + 1 > _vertical_selecting_start)
				{
					_vertical_selecting_start = _vertical_selecting_focus - choice_lines_capacity + 1;
				}
				else if(_vertical_selecting_focus < _vertical_selecting_start)
				{
					// When focus moves above the window, the window is moved so focus sits about
					// half a window down. For example, capacity 3, start 2, focus 1: start = 1 - 1
					// = 0.
					_vertical_selecting_start = _vertical_selecting_focus - choice_lines_capacity / 2;
				}
				// The window never starts before the first row.
				_vertical_selecting_start = (_vertical_selecting_start >= 0) ? _vertical_selecting_start : 0;
				
				iter = getStateListeners().elements();
				while(iter.hasMoreElements())
				{
					IUiControlStateListener _listener = (IUiControlStateListener)iter.nextElement();
					_listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
				}
				
				handled = true;				
			}
			else
			{
				// Moving up from the first row is undone and not consumed, so the container can
				// move focus to another control.
				_vertical_selecting_focus = 0;
				handled = false;
			}
		}
		
		if((keyState.equals(KeyState.KEY_PRESSED) || keyState.equals(KeyState.KEY_REPEATED)) && keyCode.equals(KeyCode.KEY_DOWN))
		{
			int		checked_icon_height = (null != _checked_icon) ? _checked_icon.getHeight() : 0;
			checked_icon_height = (null != _unchecked_icon && _unchecked_icon.getHeight() > checked_icon_height) ? _unchecked_icon.getHeight() : checked_icon_height;
			int		check_selection_size = (checked_icon_height > getFont().getHeightInPixel()) ? checked_icon_height : getFont().getHeightInPixel();
			int		choice_lines_capacity = (getSize().getHeight() - 
				((!getName().equals("")) ? (getFont().getHeightInPixel() + V_PADDING) : 0) - getEdgeSize() * 2 - V_PADDING * 3) / (check_selection_size + V_PADDING);
			
			_vertical_selecting_focus ++;
			if(_vertical_selecting_focus < _choices.size())
			{
				if(_vertical_selecting_focus - choice_lines_capacity + 1 > _vertical_selecting_start)
				{
					// When focus passes the bottom, the window jumps a further half page. For
					// example, capacity 3, 10 items, start 0, focus from 2 to 3: 3-3+1 = 1 > 0, so
					// start = 1 + 1 = 2.
					_vertical_selecting_start = _vertical_selecting_focus - choice_lines_capacity + 1 + choice_lines_capacity / 2;
				}
				else if(_vertical_selecting_focus < _vertical_selecting_start)
				{
					_vertical_selecting_start = _vertical_selecting_focus;
				}
				// The window start is capped at size - capacity so the last page stays full, then
				// raised to 0 for lists shorter than one window.
				_vertical_selecting_start = (_vertical_selecting_start > _choices.size() - choice_lines_capacity) ? (_choices.size() - choice_lines_capacity) : _vertical_selecting_start;
				_vertical_selecting_start = (_vertical_selecting_start >= 0) ? _vertical_selecting_start : 0;
				
				iter = getStateListeners().elements();
				while(iter.hasMoreElements())
				{
					IUiControlStateListener _listener = (IUiControlStateListener)iter.nextElement();
					_listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
				}
				
				handled = true;
			}
			else
			{
				// Moving down past the last row is undone and reported as not consumed.
				_vertical_selecting_focus = _choices.size() - 1;
				handled = false;
			}
		}

		return (handled) ? KeyResult.KEY_RESULT_CONSUMED : KeyResult.KEY_RESULT_NOT_CONSUMED;
	}
	
	@Override
	protected void doStylusEvent(StylusEvent aStylusEvent)
	{
		Size	current_size = getSize();
		int		name_top_offset = 0;
		// Taps on the title line fall outside group_panel and are ignored.
		name_top_offset += (!_name.equals("")) ? calcNameHeight() + V_PADDING : name_top_offset;
		Rect	group_panel = new Rect(0, name_top_offset, current_size.getWidth(), current_size.getHeight() - name_top_offset);
		boolean	isInGroupPanel = group_panel.isLocatedInRect(aStylusEvent.getPosition());
		
		if(aStylusEvent.getEventType() == StylusEvent.STYLUS_PRESSED)
		{
			// The first tap on an unfocused visible panel only takes focus; a later tap on the
			// focused panel selects a row.
			if(isInGroupPanel && isVisible() && !isFocused())
			{
				setFocus(true);
			}
			else if(isInGroupPanel && isFocused())
			{
				int		checked_icon_height = (null != _checked_icon) ? _checked_icon.getHeight() : 0;
				checked_icon_height = (null != _unchecked_icon && _unchecked_icon.getHeight() > checked_icon_height) ? _unchecked_icon.getHeight() : checked_icon_height;
				
				int		check_selection_size = (checked_icon_height > getFont().getHeightInPixel()) ? checked_icon_height : getFont().getHeightInPixel();
				// Counts rows that fit in the panel: one full row plus as many row-and-gap steps
				// as fit in the rest. For the 110-pixel example the panel is 88 tall:
				// (88-16-12-16)/22 + 1 = 3.
				int		choice_lines_capacity = (group_panel.getHeight() - (getEdgeSize() + V_PADDING) * 2 - 2 * V_PADDING - check_selection_size) / (check_selection_size + V_PADDING) + 1;

				int selected_idx = -1;
				// When the list exactly fills the window, rows are measured from just under the
				// top padding with no centering. Here the row is (y - (2+22+6+3)) / 22 in the
				// example.
				if(choice_lines_capacity == _choices.size())
				{
					if(aStylusEvent.getPosition().getYAxis() > getEdgeSize() + name_top_offset + V_PADDING + V_PADDING / 2 &&
						aStylusEvent.getPosition().getYAxis() < current_size.getHeight() - getEdgeSize() - V_PADDING - V_PADDING / 2)
					{
						selected_idx = (aStylusEvent.getPosition().getYAxis() - (getEdgeSize() + name_top_offset + V_PADDING + V_PADDING / 2)) / (check_selection_size + V_PADDING);
					}
				}
				else
				{
					// Otherwise the list block is centered vertically the same way
					// doPaintVerticalChoiceList centers it. In the example: 2+22+6+6 = 36, plus
					// (110-2-12-36)/2 = 30 gives 66, minus (3*16+2*6)/2 = 30 gives 36.
					int		choice_list_vertical_start = getEdgeSize() + name_top_offset + V_PADDING + 6;
					choice_list_vertical_start += (current_size.getHeight() - getEdgeSize() - V_PADDING * 2 - choice_list_vertical_start) / 2;
					choice_list_vertical_start -= 
						(choice_lines_capacity * check_selection_size + (choice_lines_capacity - 1) * V_PADDING) / 2;
					// A tap above the first row scrolls up one item, and a tap below the last row
					// scrolls down, through the key handler.
					if(aStylusEvent.getPosition().getYAxis() <= choice_list_vertical_start - V_PADDING / 2)
					{
						doKeyEvent(KeyCode.KEY_UP, KeyState.KEY_PRESSED);
					}
					else if(aStylusEvent.getPosition().getYAxis() >= choice_list_vertical_start + 
						(check_selection_size + V_PADDING) * choice_lines_capacity - V_PADDING / 2)
					{
						doKeyEvent(KeyCode.KEY_DOWN, KeyState.KEY_PRESSED);
					}
					else
					{
						selected_idx = (aStylusEvent.getPosition().getYAxis() - choice_list_vertical_start) / (check_selection_size + V_PADDING);
						// The row within the window is offset by the window start to get the item
						// index.
						selected_idx += _vertical_selecting_start;
					}
				}
				
				// Focusing and then sending Enter toggles the tapped item and notifies listeners.
				if(selected_idx >= 0 && selected_idx < _choices.size())
				{
					_vertical_selecting_focus = selected_idx;
					doKeyEvent(KeyCode.KEY_ENTER, KeyState.KEY_PRESSED);
				}
			}
		}
	}
	
	@Override
	protected void onPaint(UiGraphics graphics)
	{
		if(!isVisible())
		{
			return;
		}
		
		Size	current_size = getSize();
		FontInfo	current_font = getFont();
		
		int		name_top_offset = 0;
		int		limited_width = current_size.getWidth();
		// Only a title that wraps at the full control width gets a cycler; shorter titles are
		// drawn directly.
		int		text_line_count = UiGraphics.calTextLineCount(current_font, getName(), limited_width);		
		if(text_line_count > 1)
		{
			if(null == _name_cycler)
			{
				_name_cycler = new TextCycler("name", getName(), limited_width, current_font, this);
				_name_cycler.execute();
			}
		}
		if(!_name.equals(""))
		{
			drawNameBackground(graphics, new Rect(0, name_top_offset, current_size.getWidth(), calcNameHeight()));
			
			graphics.setCurrentColor(getNameFontColor());		
			if(null != _name_cycler && _name_cycler.isCycling())
			{
				Rect orig_clip_rect = graphics.getClippingRect();

				int f_left = 0;
				int f_top = name_top_offset; 
				int f_width = current_size.getWidth(); 
				int f_height = current_font.getHeightInPixel(); 
				// The cycling text is clipped to one title line and shifted left by the cycler's
				// current offset, and the previous clip is restored afterwards.
				graphics.clipRect(new Rect(f_left, f_top, f_width, f_height));

				graphics.drawString(_name_cycler.getCyclingText(), - _name_cycler.getCurrentHBase() + 0, calcNameHeight() / 2 + name_top_offset, 33);
				
				graphics.setClippingRect(orig_clip_rect);
			}
			else
			{
				String	tmp = UiGraphics.calTextInLine(current_font, _name, current_size.getWidth(), 0);
				// A title cut by calTextInLine is shortened one character at a time, with "..."
				// added, until it is narrower than the control. If even "..." alone does not fit,
				// the loop ends on that string. If calTextInLine returns an empty string, the loop
				// never runs and an empty string is drawn.
				if(!tmp.equals(_name))
				{
					String	adjusted = "";
					for(int idx = tmp.length() - 1; idx >= 0; idx--)
					{
						adjusted = tmp.substring(0, idx) + "...";
						if(current_font.getStringWidthInPixel(adjusted) < current_size.getWidth())
						{
							break;
						}
					}
					tmp = adjusted;
				}
				
				graphics.drawString(tmp, 0, calcNameHeight() / 2 + name_top_offset, 33);
			}
			// Moves the panel below the title line and its padding.
			name_top_offset += (!_name.equals("")) ? calcNameHeight() + V_PADDING : name_top_offset;
		}

		
		if(isBackgroundRequired())
		{
			// The rounded rectangle in the edge color becomes the frame once the inner rectangle,
			// inset by the edge size, is filled with the background; the frame color shows focus.
			graphics.setCurrentColor((isFocused()) ? getFocusEdgeColor() : getNormalEdgeColor());
			graphics.fillRoundRect(0, name_top_offset, current_size.getWidth(), current_size.getHeight() - name_top_offset, getEdgeSize(), getEdgeSize());
						
			graphics.setCurrentColor(getBackgroundColor());
			graphics.fillRect(getEdgeSize(), name_top_offset + getEdgeSize(), current_size.getWidth() - getEdgeSize() * 2,current_size.getHeight() - name_top_offset - getEdgeSize() * 2);
		}
		
		// The list top is the panel top plus the edge and two paddings. In the example: 22 + 2 + 6
		// + 6 = 36.
		int		choice_list_vertical_start = name_top_offset + getEdgeSize() + V_PADDING + V_PADDING;
		doPaintVerticalChoiceList(graphics, choice_list_vertical_start);
	}
	
	@Override
	protected Size onLayout()
	{
		// Returns no layout size, so sizing comes from getMinimumSize.
		return null;
	}
	
	/**
	 * Each step of the title scroll asks listeners to repaint; onPaint then draws the cycler's
	 * current text and offset.
	 */
	@Override
	public void onTextCycling(String aCyclingText, FontInfo aUsedFont, int aCurrentHBase)
	{
		Enumeration iter = getStateListeners().elements();
		while(iter.hasMoreElements())
		{
			IUiControlStateListener _listener = (IUiControlStateListener)iter.nextElement();
			_listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
		}       				
	}	
	
	private void doPaintVerticalChoiceList(UiGraphics graphics, int aListTop)
	{
		Size		current_size = getSize();
		FontInfo	current_font = getFont();
		Rect		orig_clip_rect = graphics.getClippingRect();

		int					checked_icon_width = (null != _checked_icon) ? _checked_icon.getWidth() : 0;
		checked_icon_width = (null != _unchecked_icon && _unchecked_icon.getWidth() > checked_icon_width) ? _unchecked_icon.getWidth() : checked_icon_width;
		checked_icon_width = (checked_icon_width > 0) ? checked_icon_width : current_font.getHeightInPixel();

		int		checked_icon_height = (null != _checked_icon) ? _checked_icon.getHeight() : 0;
		checked_icon_height = (null != _unchecked_icon && _unchecked_icon.getHeight() > checked_icon_height) ? _unchecked_icon.getHeight() : checked_icon_height;
		int		check_selection_size = (checked_icon_height > current_font.getHeightInPixel()) ? checked_icon_height : current_font.getHeightInPixel();
		
		// for paint top/down indicators
		int f_left = 0;
		// The clip starts half a padding above the list so the selected-row highlight can extend
		// above the first row, and it ends above the bottom edge and padding, where the arrows are
		// drawn.
		int f_top = aListTop - V_PADDING / 2; 
		int f_width = current_size.getWidth();
		int f_height = current_size.getHeight() - aListTop - getEdgeSize() - V_PADDING;
		graphics.clipRect(new Rect(f_left, f_top, f_width, f_height));
		
		// Uses the same window capacity formula as the key handler, so scrolling and drawing agree
		// on how many rows are visible.
		int		choice_lines_capacity = (getSize().getHeight() - 
			((!getName().equals("")) ? (getFont().getHeightInPixel() + V_PADDING) : 0) - getEdgeSize() * 2 - V_PADDING * 3) / (check_selection_size + V_PADDING);		
		
		// The list block is centered between aListTop and the bottom padding. With aListTop 36 and
		// height 110: 36 + 30 - 30 = 36.
		int		choice_top = aListTop + (current_size.getHeight() - getEdgeSize() - V_PADDING * 2 - aListTop) / 2;
		choice_top -= (choice_lines_capacity * check_selection_size + (choice_lines_capacity - 1) * V_PADDING) / 2;
		// Draws only the rows in the window from the first visible row, stopping at the list end.
		for(int idx = _vertical_selecting_start; idx < _choices.size() && idx < _vertical_selecting_start + choice_lines_capacity; idx++)
		{
			// The highlight and selected text color show only while the control has focus.
			if(idx == _vertical_selecting_focus && isFocused())
			{
				drawSelectedVerticalItemBackground(graphics, 
					new Rect(getEdgeSize(), choice_top - V_PADDING / 2, current_size.getWidth() - getEdgeSize() * 2, check_selection_size + V_PADDING));
					
				graphics.setCurrentColor(getVerticalSelectedTextFontColor());				
			}
			else
			{
				graphics.setCurrentColor(getTextFontColor());
			}
			
			ChoiceItem	_item = (ChoiceItem)_choices.elementAt(idx);
			int	left = getEdgeSize() + V_PADDING + checked_icon_width / 2;
			int	top = choice_top + check_selection_size / 2;
			// The fallback check box is about three quarters of the check column. For a 16-pixel
			// column: (4 + 2) * 2 = 12 pixels square, centered on left and top.
			int icon_check_width = (checked_icon_width / 4 + checked_icon_width / 4 / 2) * 2;
			int icon_check_height = (check_selection_size / 4 + check_selection_size / 4 / 2) * 2;
			
			int check_fix_left = left;
			int check_fix_top = top;
			
			if(_item.isChecked())
			{
				if(null != _checked_icon)
				{
					graphics.drawImage(_checked_icon, check_fix_left, check_fix_top, 48);
				}
				else
				{
					graphics.fillRect(check_fix_left - (icon_check_width) / 2, check_fix_top - icon_check_height / 2, icon_check_width, icon_check_height);
				}
			} 
			else 
			{
				// With only a checked icon loaded, unchecked items show no mark at all.
				if(null != _checked_icon && null == _unchecked_icon)
				{
					// do nothing
				}
				else if(null != _checked_icon && null != _unchecked_icon)
				{
					graphics.drawImage(_unchecked_icon, check_fix_left, check_fix_top, 48);
				}
				else
				{
					graphics.drawRect(check_fix_left - (icon_check_width) / 2, check_fix_top - icon_check_height / 2, icon_check_width, icon_check_height);
				}
			}
			
			String drawing_text = ((ChoiceItem)_choices.elementAt(idx)).getName();
			// Text width is what is left after the edge, padding and check column on the left, and
			// edge and padding on the right. For example, width - 38 with edge 2 and a 16-pixel
			// column.
			int limited_width = current_size.getWidth() - (getEdgeSize() + 6 + checked_icon_width + 6 + getEdgeSize() + 6);
			String tmp = UiGraphics.calTextInLine(current_font, drawing_text, limited_width, 0);
			if(!tmp.equals(drawing_text))
			{
				String	adjusted = "";
				for(int i = tmp.length() - 1; i >= 0; i--)
				{
					// Shortens the same way as the title: characters are dropped from the end and
					// "..." is added until the text is narrower than limited_width.
					adjusted = tmp.substring(0, i) + "...";
					if(current_font.getStringWidthInPixel(adjusted) < limited_width)
					{
						break;
					}
				}
				tmp = adjusted;
			}
			
			graphics.drawString(tmp, getEdgeSize() + V_PADDING + checked_icon_width + V_PADDING, check_selection_size / 2 + choice_top - getFont().getHeightInPixel() / 2, 3);
			
			choice_top += check_selection_size + V_PADDING;
		}
		
		// The clip is restored before drawing the arrows, because they lie outside the list clip.
		graphics.setClippingRect(orig_clip_rect);
		// An up indicator appears when rows are hidden above the window; a drawn triangle is used
		// when the image resource is missing.
		if(_vertical_selecting_start > 0)
		{
			UiImage arrow_up = new UiImage(ResourceConfiguration.ChoiceGroup.Image_Options_Up_Indicator, 10, 10);
			if(!arrow_up.exists())
			{
				graphics.setCurrentColor(new ColorInfo(16711935));
				graphics.fillTriangle(current_size.getWidth() / 2, aListTop - V_PADDING - V_PADDING + 2, current_size.getWidth() / 2 - 5, aListTop - V_PADDING - V_PADDING + 7, current_size.getWidth() / 2 + 5, aListTop - V_PADDING - V_PADDING + 7);
			}
			else 
			{
				graphics.drawImage(arrow_up, current_size.getWidth() / 2, aListTop - V_PADDING - V_PADDING + 1, 18);
			}
		}
		// A down indicator appears when rows remain below the window, just above the bottom edge.
		if(_vertical_selecting_start + choice_lines_capacity < _choices.size())
		{
			UiImage arrow_down = new UiImage(ResourceConfiguration.ChoiceGroup.Image_Options_Down_Indicator, 10, 10);
			if(!arrow_down.exists())
			{	
				graphics.setCurrentColor(new ColorInfo(16711935));
				graphics.fillTriangle(current_size.getWidth() / 2, current_size.getHeight() - getEdgeSize() - 2, current_size.getWidth() / 2 - 5, current_size.getHeight() - getEdgeSize() - 7, current_size.getWidth() / 2 + 5, current_size.getHeight() - getEdgeSize() - 7);			
			}
			else
			{
				graphics.drawImage(arrow_down, current_size.getWidth() / 2, current_size.getHeight() - getEdgeSize() - 1, 24);
			}
		}
	}
	
	/**
	 * Draws nothing here; subclasses can paint behind the title line.
	 */
	protected void drawNameBackground(UiGraphics aGraphics, Rect aBoundary)
	{
	}
	
	/**
	 * Title line height used by layout, painting and hit testing; the key handler and list
	 * capacity use the font height directly.
	 */
	protected int calcNameHeight()
	{
		return getFont().getHeightInPixel();
	}
	
	protected void drawSelectedVerticalItemBackground(UiGraphics aGraphics, Rect aBoundary)
	{
		aGraphics.setCurrentColor(new ColorInfo(127, 222, 219));
		aGraphics.drawRect(aBoundary.getLeft(), aBoundary.getTop(), aBoundary.getWidth(), aBoundary.getHeight());
		
		int start_red		= 205;
		int start_green		= 246;
		int start_blue		= 239;
		int end_red			= 150;
		int end_green		= 212;
		int end_blue		= 209;
		for(int color_idx = 1; color_idx < aBoundary.getHeight() / 2 + 1; color_idx++)
		{
			// Math.max keeps the divisor at least 1 for rows 3 pixels or less, where height/2 - 1
			// would be 0 or negative.
			int mid_red		= start_red		+ (color_idx - 1) * (end_red - start_red)		/ Math.max(1, aBoundary.getHeight() / 2 - 1);
			int mid_green	= start_green	+ (color_idx - 1) * (end_green - start_green)	/ Math.max(1, aBoundary.getHeight() / 2 - 1);
			int mid_blue	= start_blue	+ (color_idx - 1) * (end_blue - start_blue)		/ Math.max(1, aBoundary.getHeight() / 2 - 1);

			aGraphics.setCurrentColor(new ColorInfo(mid_red, mid_green, mid_blue));
			aGraphics.drawLine(aBoundary.getLeft() + 1, 
				aBoundary.getTop() + color_idx, 
				aBoundary.getLeft() + aBoundary.getWidth() - 2, 
				aBoundary.getTop() + color_idx);
			aGraphics.drawLine(aBoundary.getLeft() + 1, 
				aBoundary.getTop() + aBoundary.getHeight() - color_idx - 1, 
				aBoundary.getLeft() + aBoundary.getWidth() - 2, 
				aBoundary.getTop() + aBoundary.getHeight() - color_idx - 1);
		}
	}
}
