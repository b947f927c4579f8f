/*
 * Shows an optional name band above one row holding an optional icon and a single line of text,
 * with an optional highlight box when focused. getMinimumSize, doStylusEvent and onPaint all
 * measure the row's top the same way: name height plus a 4-pixel gap. The name, text and icon
 * setters relayout and then send CONTROL_CHANGED to each state listener. Enter or a stylus tap on
 * the row calls onItemSelected on the item listener. When the control is focused and the text
 * overflows one line, onPaint starts a TextCycler, whose onTextCycling callbacks trigger repaints
 * that draw the scrolled, clipped text.
 */
package com.zalteno.lcdui;

import com.zalteno.lang.Point;
import com.zalteno.lang.Rect;
import com.zalteno.lang.Size;
import com.zalteno.lang.UiImage;

import java.util.Enumeration;

public class Static extends UiControl implements ITextCyclerListener
{
	private String _name = "";
	private String _text = "";
	/**
	 * Integer.MIN_VALUE means no icon: the constructors and setIconResourceId build a UiImage only
	 * for other ids, and the sizing and painting code tests _icon for null.
	 */
	private int _icon_resource_id = Integer.MIN_VALUE;
	private UiImage _icon = null;
	/**
	 * When true, the text row reserves 8 extra pixels of width (4 on each side) and V_PADDING
	 * above and below, and a focused control paints a highlight box behind the row.
	 */
	private boolean _selectable = false;
	
	private ColorInfo _name_font_color = new ColorInfo(0xc8c8c8);
	private ColorInfo _text_font_color = new ColorInfo(0xffffff);
	
	private IItemListener _listener = null;	
	/**
	 * Non-null only after a focused paint found the text too wide for one line; setText, an
	 * unfocused paint and onTextCycling on a hidden or unfocused control cancel it and drop the
	 * reference.
	 */
	private TextCycler _text_cycler = null;
	
	private static final int V_PADDING = 4;
	
	
	public Static()
	{
		_name = "";
		_text = "";
		_icon_resource_id = Integer.MIN_VALUE;
		_icon = null;
		_selectable = false;		
		_text_cycler = null;
	}

	
	/**
	 * Leaves the name empty, so no name band is sized, hit-tested or painted.
	 */
	public Static(String aText, int aIconResourceId)
	{
		_name = "";
		_text = aText;
		_icon_resource_id = aIconResourceId;
		_selectable = false;		
		_text_cycler = null;
		
		if (_icon_resource_id != Integer.MIN_VALUE)
		{
			_icon = new UiImage(_icon_resource_id);		
		}
	}
	

	public Static(String aName, String aText, int aIconResourceId)
	{
		_name = aName;
		_text = aText;
		_icon_resource_id = aIconResourceId;
		_selectable = false;		
		_text_cycler = null;
		
		if (_icon_resource_id != Integer.MIN_VALUE)
		{
			_icon = new UiImage(_icon_resource_id);		
		}
	}
	

	public void setItemListener(IItemListener aListener)
	{
		_listener = aListener;
	}
	
	
	public void setName(String aName)
	{
		_name = aName;	
		
		relayout();

		for (Enumeration iter = getStateListeners().elements(); iter.hasMoreElements(); )
		{
			IUiControlStateListener listener = (IUiControlStateListener)iter.nextElement();
			listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
		}		
	}
	
	
	public String getName()
	{
		return _name;
	}

	
	public void setText(String aText)
	{
		// The running cycler was built for the old string and its pixel width, so it is cancelled;
		// the next focused paint starts a fresh one if the new text still overflows.
		_text = aText;
		
		if (_text_cycler != null)
		{
			_text_cycler.cancelCycling();
			_text_cycler = null;
		}
		
		relayout();
		
		for (Enumeration iter = getStateListeners().elements(); iter.hasMoreElements(); )
		{
			IUiControlStateListener listener = (IUiControlStateListener)iter.nextElement();
			listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
		}		
	}
	
	
	public String getText()
	{
		return _text;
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
	

	public void setIconResourceId(int aIconResourceId)
	{
		// Does nothing when the id is unchanged, so listeners hear no change for a repeated id;
		// passing Integer.MIN_VALUE removes the icon.
		if (_icon_resource_id != aIconResourceId)
		{
			_icon_resource_id = aIconResourceId;
		
			if (_icon_resource_id != Integer.MIN_VALUE)
			{
				_icon = new UiImage(_icon_resource_id);
			}
			else
			{
				_icon = null;
			}
			
			relayout();
			
			for (Enumeration iter = getStateListeners().elements(); iter.hasMoreElements(); )
			{
				IUiControlStateListener listener = (IUiControlStateListener)iter.nextElement();
				listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
			}	
		}
	}
	

	public int getIconResourceId()
	{
		return _icon_resource_id;
	}
	
	
	public void setSelectableInForm(boolean selectable)
	{
		_selectable = selectable;
	}
	
	
	protected boolean isSelectableInForm()
	{
		return _selectable;
	}
	
	
	public void setFocus(boolean focus)
	{
		// Only a real change of focus is forwarded to the base class.
		if (isFocused() != focus)
		{
			super.setFocus(focus);
		}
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
	 * Width is the larger of the name width and the row width, which is the text plus 8 when
	 * selectable plus the icon width and 4. Height stacks the name band, a 4-pixel gap, the padded
	 * row and any icon height beyond one font line. Example with a 12-pixel font, a name and text,
	 * not selectable, no icon: 12 + 4 + 12 = 28; selectable adds 2 × V_PADDING for 36; a 16-pixel
	 * icon then adds 4 more for 40.
	 */
	public Size getMinimumSize(int aLimitedWidth)
	{
		Size minimum = new Size(0,0);
		int name_width = 0;
		int text_width = 0;
		int total_height = 0;
		
		// check font
		FontInfo current_font = getFont();
		
		// calculate name width
		if (_name.equals(""))
		{
			name_width = 0;
		}
		else
		{
			name_width = current_font.getStringWidthInPixel(_name);
		}
		
		// calculate name height
		total_height += _name.equals("") ? 0 : calcNameHeight();
		
		// calculate text width
		if (_text.equals(""))
		{
			text_width = 0;
		}
		else
		{
			text_width = current_font.getStringWidthInPixel(_text);
		}
		
		text_width += isSelectableInForm() ? 8 : 0;

		// calculate text height
		total_height += ((!_name.equals(""))&&((_icon != null)||(!_text.equals(""))||isSelectableInForm())) ? 4 : 0;
		total_height += isSelectableInForm() ? V_PADDING : 0;
		// The row is one font line tall whenever it holds an icon, text or the selectable box, and
		// takes no height otherwise.
		total_height += ((_icon == null)&&(_text.equals(""))&&(!isSelectableInForm())) ? 0 : current_font.getHeightInPixel();
		total_height += !isSelectableInForm() ? 0 : V_PADDING;
		
		// calculate icon size
		if (_icon != null)
		{
			text_width += _icon.getWidth() + 4;
			total_height += ((_icon.getHeight() > current_font.getHeightInPixel()) ? (_icon.getHeight() - current_font.getHeightInPixel()) : 0);
		}
		
		minimum.setWidth(name_width > text_width ? name_width : text_width);
		minimum.setHeight(total_height);
		
		// A positive limit replaces the computed width even when the content is wider, and the
		// height is not recomputed for it; 0 or less keeps the content width.
		if (aLimitedWidth > 0)
		{
			minimum.setWidth(aLimitedWidth);
		}
		
		return minimum;
	}


	/**
	 * An Enter press is consumed whether or not a listener is set; every other key or key state is
	 * returned unconsumed.
	 */
	protected KeyResult doKeyEvent(KeyCode keyCode, KeyState keyState)
	{
		boolean handled = false;

		if (keyCode.equals(KeyCode.KEY_ENTER) && keyState.equals(KeyState.KEY_PRESSED))
		{
			if (_listener != null)
			{
				_listener.onItemSelected(this);
			}
			handled = true;
		}

		return handled ? KeyResult.KEY_RESULT_CONSUMED : KeyResult.KEY_RESULT_NOT_CONSUMED;
	}
	
	
	/**
	 * The hit area is the row below the name band and its gap. A press there focuses the control,
	 * and a release there selects it only while focused, so one tap both focuses and selects.
	 * Presses and releases on the name band, drags and double clicks are ignored.
	 */
	protected void doStylusEvent(StylusEvent aStylusEvent)
	{
		Size current_size = getSize();
		int text_top = 0;
		
		if (!_name.equals(""))
		{
			text_top = calcNameHeight();
			text_top += ((_icon == null)&&(_text.equals(""))&&(!isSelectableInForm())) ? 0 : 4;
		}

		Rect static_panel = new Rect(0, text_top, current_size.getWidth(), current_size.getHeight() - text_top);		
		boolean isInStaticPanel = static_panel.isLocatedInRect(aStylusEvent.getPosition());

		if (aStylusEvent.getEventType() == StylusEvent.STYLUS_PRESSED)
		{
			if (isInStaticPanel && isVisible() && (!isFocused()))
			{
				setFocus(true);
			}
		}
		else
		{
			if (aStylusEvent.getEventType() == StylusEvent.STYLUS_RELEASED)
			{
				if ((_listener != null) && isInStaticPanel && isFocused())
				{
					_listener.onItemSelected(this);
				}
			}
		}
	}

	
	/**
	 * Paints the name band, the selection box, the icon and then the text, each placed from
	 * text_top, which advances past the name band. Painting also drives the cycler: an unfocused
	 * paint cancels it, and a focused paint with overflowing text starts it.
	 */
	protected void onPaint(UiGraphics graphics)
	{
		if (isVisible())
		{
			Size current_size = getSize();
			int text_top = 0;
			int limited_width = 0;
			FontInfo current_font = getFont();
			
			// start or stop text cycler
			if (!isFocused())
			{
				if (_text_cycler != null)
				{
					_text_cycler.cancelCycling();
					_text_cycler = null;
				}
			}
			else
			{
				// Width left for text in the row: for example, width 120, selectable, 16-pixel
				// icon gives 120 - (8 + 16 + 4) = 92.
				limited_width = current_size.getWidth() - 
								((isSelectableInForm() ? 8 : 0) +
								 (_icon == null ? 0 : (_icon.getWidth() + 4)));

				int text_line_count = UiGraphics.calTextLineCount(current_font, getText(), limited_width);
				if (text_line_count > 1)
				{
					// Created only once, so the repaints caused by each cycling step do not
					// restart the scroll.
					if (_text_cycler == null)
					{
						_text_cycler = new TextCycler("text", getText(), limited_width, current_font, this);
						_text_cycler.execute();
					}
				}
			}
			
			// draw name
			if (!_name.equals(""))
			{
				// draw name background
				drawNameBackground(graphics, new Rect(0, text_top, current_size.getWidth(), calcNameHeight()));
				
				graphics.setCurrentColor(getNameFontColor());
				
				String tmp = UiGraphics.calTextInLine(current_font, _name, current_size.getWidth(), 0);
				if (!tmp.equals(_name))
				{
					// if text has more lines, then only draw single line, and add ...
					String adjusted = "";
					// Drops characters from the end of the first line until the prefix plus "..."
					// is strictly narrower than the width; if even "..." alone does not fit, the
					// loop ends with "...", and an empty first line leaves an empty string.
					for (int idx = tmp.length() - 1; idx >= 0; idx--)
					{
						adjusted = tmp.substring(0, idx) + "...";					
						if (current_font.getStringWidthInPixel(adjusted) < current_size.getWidth())
						{
							break;
						}
					}
					tmp = adjusted;
				}
								
				// The name is vertically centred in the name band; text_top then moves below the
				// band plus the same 4-pixel gap used in getMinimumSize and doStylusEvent.
				graphics.drawString(tmp, 0, text_top + calcNameHeight()/2, 33);
				text_top = calcNameHeight();
				text_top += ((_icon == null)&&(_text.equals(""))&&(!isSelectableInForm())) ? 0 : 4;
			}
			
			// draw selected for selectable
			if (isSelectableInForm() && isFocused())
			{
				int start_x = 0;
				int start_y = text_top;
				int padding_y = 0;

				Size focused_size = getSize();
				
				focused_size.setWidth(focused_size.getWidth() - start_x + 0);
				focused_size.setHeight(focused_size.getHeight() - start_y + 0);
				
				// A dark outer rounded rectangle leaves a 1-pixel border around a lighter fill;
				// the gradient lines then cover the area inset by 2 pixels on each side.
				graphics.setCurrentColor(new ColorInfo(42, 190, 195));
				graphics.fillRoundRect(0, start_y + padding_y, focused_size.getWidth(), focused_size.getHeight(), 3, 3);				
				graphics.setCurrentColor(new ColorInfo(212, 255, 244));
				graphics.fillRoundRect(1, start_y + padding_y + 1, focused_size.getWidth() - 2, focused_size.getHeight() - 2, 2, 2);				
				final int start_red = 0xd0;
				final int start_green =0xf2;
				final int start_blue = 0xf0;				
				
				focused_size.setWidth(focused_size.getWidth() - 4);
				focused_size.setHeight(focused_size.getHeight() - 4);
				
				// draw gradient from top and bottom towards the middle
				for (int color_idx = 1; color_idx < focused_size.getHeight()/2 + 1; color_idx++)
				{
					int mid_red = start_red + ((color_idx - 1) * (0x96-start_red) / Math.max(1, focused_size.getHeight()/2 - 1));
					int mid_green = start_green + ((color_idx - 1) * (0xd4-start_green) / Math.max(1, focused_size.getHeight()/2 - 1));
					int mid_blue = start_blue + ((color_idx - 1) * (0xd1-start_blue) / Math.max(1, focused_size.getHeight()/2 - 1));
					
					graphics.setCurrentColor(new ColorInfo(mid_red, mid_green, mid_blue));
					graphics.drawLine(2, start_y + padding_y + 1 + color_idx, focused_size.getWidth() + 2 - 1, start_y + padding_y + 1 + color_idx);
					graphics.drawLine(2, start_y + padding_y + 1 + focused_size.getHeight() - color_idx, focused_size.getWidth() + 2 - 1, start_y + padding_y + 1 + focused_size.getHeight() - color_idx);
				}
			}
			
			// draw icon
			if (_icon != null)
			{
				// The icon is shifted 4 pixels right inside the selectable border and centred
				// vertically in the row below the name.
				graphics.drawImage(_icon,
								   isSelectableInForm() ? 4 : 0,
								   text_top + (current_size.getHeight() - text_top)/2,
								   33);
			}
			
			// draw text
			text_top += (current_size.getHeight() - text_top)/2 - current_font.getHeightInPixel()/2;
			
			int text_left = 0;
			
			// While cycling, the whole text is drawn shifted left by the cycler's offset and
			// clipped to the text area, then the caller's clip is restored; a negative offset
			// after a wrap starts the text right of text_left, so it slides back in.
			if ((_text_cycler != null) && _text_cycler.isCycling())
			{
				Rect orig_clip_rect = graphics.getClippingRect();
				
				if (isFocused())
				{
					graphics.setCurrentColor(new ColorInfo(0x000000));
				}
				else
				{
					graphics.setCurrentColor(getTextFontColor());
				}
				
				limited_width = 
					current_size.getWidth() -  
					((isSelectableInForm() ? 8 : 0) + (_icon == null ? 0 : (_icon.getWidth() + 4)));

				text_left = 
					(isSelectableInForm() ? 4 : 0) + 
					(_icon == null ? 0 : (_icon.getWidth() + 4));

				graphics.clipRect(new Rect(text_left, text_top, limited_width, current_font.getHeightInPixel()));
				graphics.drawString(_text_cycler.getCyclingText(),
									text_left - _text_cycler.getCurrentHBase(), 
									text_top,
									3);
				graphics.setClippingRect(orig_clip_rect);
			}
			else
			{
				if (isFocused())
				{
					graphics.setCurrentColor(new ColorInfo(0x000000));
				}
				else
				{
					graphics.setCurrentColor(getTextFontColor());
				}

				limited_width = 
					(current_size.getWidth() -  
					 ((isSelectableInForm() ? 8 : 0) + 
					  (_icon == null ? 0 : (_icon.getWidth() + 4))));

				// Without cycling, only the first line that fits is drawn, cut to end in "..." by
				// the same loop used for the name.
				String tmp = UiGraphics.calTextInLine(current_font, _text, limited_width, 0);
				if (!tmp.equals(_text))
				{
					// if text has more lines, then only draw single line, and add ...
					String adjusted = "";
					for (int idx = tmp.length() - 1; idx >= 0; idx--)
					{
						adjusted = tmp.substring(0, idx) + "...";
						if (current_font.getStringWidthInPixel(adjusted) < limited_width)
						{
							break;
						}
					}
					tmp = adjusted;
				}

				text_left = 
					(isSelectableInForm() ? 4 : 0) + 
					(_icon == null ? 0 : (_icon.getWidth() + 4));
				graphics.drawString(tmp, text_left, text_top, 3);
			}
		}
	}
	
	
	protected Size onLayout()
	{
		return null;
	}
	
	
	/**
	 * Each cycling step calls this from the cycler's timer thread. The arguments are unused
	 * because onPaint reads the text and offset from _text_cycler, so the listeners only need to
	 * be told to repaint.
	 */
	public void onTextCycling(String aCyclingText, FontInfo aUsedFont, int aCurrentHBase)
	{
		// A hidden or unfocused control stops its cycler; the next focused paint starts a new one.
		if (!isVisible() || !isFocused())
		{
			// Reads the field once so the null check and the cancel act on the same cycler.
			TextCycler cycler = _text_cycler;
			if (cycler != null)
			{
				cycler.cancelCycling();
				_text_cycler = null;
			}
			return;
		}
		
		for (Enumeration iter = getStateListeners().elements(); iter.hasMoreElements(); )
		{
			IUiControlStateListener listener = (IUiControlStateListener)iter.nextElement();
			listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
		}		
	}
	

	// To be extended by children classes
	protected void drawNameBackground(UiGraphics aGraphics, Rect aBoundary)
	{
	}
	
	
	/**
	 * Height of the name band, here one font line; sizing, hit-testing and painting all call it,
	 * so an override changes all three together.
	 */
	protected int calcNameHeight()
	{
		return getFont().getHeightInPixel();
	}
}
