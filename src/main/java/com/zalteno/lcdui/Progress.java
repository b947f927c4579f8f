/*
 * Shows a bounded integer value on a form, either as a filled bar with a percentage below an
 * optional name (graphic style) or as a single "name: N%" line (digital style). The value setters
 * clamp into [min, max] and notify every state listener with CONTROL_CHANGED, and onPaint redraws
 * from the current fields. While focused, onPaint starts a TextCycler for text wider than the
 * control; its onTextCycling callbacks notify listeners again so each scroll step is repainted.
 * Changing the name or style cancels the cycler so the next focused paint builds one for the new
 * text. Enter presses, or a stylus press then release inside the panel, report selection to the
 * item listener.
 */
package com.zalteno.lcdui;

import com.zalteno.lang.Point;
import com.zalteno.lang.Rect;
import com.zalteno.lang.Size;

import java.util.Enumeration;

public class Progress extends UiControl implements ITextCyclerListener {
	public final static int STYLE_GRAPHIC = 0;
	public final static int STYLE_DIGITAL = 1;
	
	/**
	 * Extra bottom padding that getMinimumSize adds only when the control is selectable in a form.
	 */
	private final static int V_PADDING = 4;
	
	private String _name = "";
	private int    _current_value = 0;
	private int    _min_value = 0;
	private int    _max_value = 100;
	
	private boolean  _selectable = false;

	private int      _style = STYLE_GRAPHIC;
	private ColorInfo _name_font_color = new ColorInfo(0xc8c8c8);
	private ColorInfo _text_font_color = new ColorInfo(0xffffff);
	private ColorInfo _bar_edge_color = new ColorInfo(0xff9933);
	private ColorInfo _bar_background_color = new ColorInfo(0x000000);
	private ColorInfo _bar_progress_color = new ColorInfo(0x6699cc);

	private IItemListener _listener = null;
	
	/**
	 * Scroller for text that wraps past one line; created lazily by a focused paint, and dropped
	 * whenever focus is lost or the text it was built from changes.
	 */
	private TextCycler _name_cycler = null;
	
	public Progress() {
		super();
		
		_name = "";
		_current_value = 0;
		_min_value = 0;
		_max_value = 100;
		_style = STYLE_GRAPHIC;
	}
	
	/**
	 * The start value is clamped into the given range, e.g. (name, 0, 10, 15) stores 10; unlike
	 * setProgressExtent, this does not widen an empty or inverted range.
	 */
	public Progress(String aName, int aMinValue, int aMaxValue, int aCurrentValue) {
		super();
		
		_name = aName;
		if (aCurrentValue < aMinValue) {
			aCurrentValue = aMinValue;
		} else if (aCurrentValue > aMaxValue) {
			aCurrentValue = aMaxValue;
		}
		_current_value = aCurrentValue;
		
		_min_value = aMinValue;
		_max_value = aMaxValue;
		
		_style = STYLE_GRAPHIC;
	}
	
	/**
	 * Same clamping as the four-argument constructor, with a caller-chosen style; a style matching
	 * neither constant makes getMinimumSize give zero height and onPaint draw no text, frame or
	 * bar.
	 */
	public Progress(String aName, int aMinValue, int aMaxValue, int aCurrentValue, int aStyle) {
		super();
		
		_name = aName;
		if (aCurrentValue < aMinValue) {
			aCurrentValue = aMinValue;
		} else if (aCurrentValue > aMaxValue) {
			aCurrentValue = aMaxValue;
		}
		_current_value = aCurrentValue;
		
		_min_value = aMinValue;
		_max_value = aMaxValue;
		
		_style = aStyle;
	}
	
	public void setItemListener(IItemListener aListener) {
		_listener = aListener;
	}

	/*
	 * BEGIN: API 방법 
	 */
	public void setName(String aName) {
		_name = aName;
		
		// The running cycler scrolls the old name, so it is cancelled; the next focused paint
		// creates a new one if the new text is too wide.
		if (_name_cycler != null) {
			_name_cycler.cancelCycling();
			_name_cycler = null;
		}
		
		relayout();
		
		Enumeration iter = getStateListeners().elements();
		while (iter.hasMoreElements()) {
			IUiControlStateListener listener = (IUiControlStateListener) iter.nextElement();
			listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
		}
	}
	
	public String getName() {
		return _name;
	}
	

	/**
	 * The displayed text differs between styles (name only versus name plus percent), so any
	 * cycler built for the old style is cancelled before relayout.
	 */
	public void setStyle(int aStyle) {
		_style = aStyle;
		
		if (_name_cycler != null) {
			_name_cycler.cancelCycling();
			_name_cycler = null;
		}

		relayout();
		
		Enumeration iter = getStateListeners().elements();
		while (iter.hasMoreElements()) {
			IUiControlStateListener listener = (IUiControlStateListener) iter.nextElement();
			listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
		}
	}
	
	public int getStyle() {
		return _style;
	}

	public void setProgressExtent(int aMinValue, int aMaxValue) {
		// An unchanged range returns without notifying listeners.
		if (_min_value == aMinValue && _max_value == aMaxValue) {
			return ;
		}
		
		
		int max_value = aMaxValue;
		// Forcing max above min keeps the percent divisor positive; e.g. (50, 20) becomes [50,
		// 51].
		if (max_value <= aMinValue) {
			max_value = aMinValue + 1;
		}
		_max_value = max_value;
		_min_value = aMinValue;
		
		// The current value is re-clamped into the new range, e.g. 80 with new range [0, 50]
		// becomes 50.
		_current_value = (_current_value < _min_value) ? _min_value : (_current_value > _max_value) ? _max_value : _current_value;
		
		Enumeration iter = getStateListeners().elements();
		while (iter.hasMoreElements()) {
			IUiControlStateListener listener = (IUiControlStateListener) iter.nextElement();
			listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
		}
	}
	
	// get Min Value
	public int getMinValue() {
		return _min_value;
	}
	
	// get Max Value
	public int getMaxValue() {
		return _max_value;
	}
	
	// set Current Value
	public void setCurrentValue(int aValue) {
		// The early return compares the raw argument, so a value that clamps to the current one,
		// such as 150 when current is already max 100, still notifies listeners.
		if (_current_value == aValue) {
			return ;
		}

		int current_value = aValue;
		if (aValue < _min_value) {
			current_value = _min_value;
		} else if (aValue > _max_value) {
			current_value = _max_value;
		}
		_current_value = current_value;
		
		// Only digital style puts the value into the scrolled text, so only there does a value
		// change stale the cycler; graphic style scrolls the name alone.
		if (_style == STYLE_DIGITAL && _name_cycler != null) {
			_name_cycler.cancelCycling();
			_name_cycler = null;
		}
		
		Enumeration iter = getStateListeners().elements();
		while (iter.hasMoreElements()) {
			IUiControlStateListener listener = (IUiControlStateListener) iter.nextElement();
			listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
		}
	}
	
	// get Current Value
	public int getCurrentValue() {
		return _current_value;
	}
	
	// set Name Font Color
	public void setNameFontColor(ColorInfo aColor) {
		// The colour setters neither relayout nor notify; a new colour appears on the next paint
		// triggered by something else.
		_name_font_color = aColor;
	}

	// get Name Font Color
	public ColorInfo getNameFontColor() {
		return _name_font_color;
	}

	// set Text Font Color
	public void setTextFontColor(ColorInfo aColor) {
		_text_font_color = aColor;
	}

	// get Text Font Color
	public ColorInfo getTextFontColor() {
		return _text_font_color;
	}

	// set Bar Edge Color
	public void setBarEdgeColor(ColorInfo aColor) {
		_bar_edge_color = aColor;
	}

	// get Bar Edge Color
	public ColorInfo getBarEdgeColor() {
		return _bar_edge_color;
	}

	// set Bar Background Color
	public void setBarBackgroundColor(ColorInfo aColor) {
		_bar_background_color = aColor;
	}

	// get Bar Background Color
	public ColorInfo getBarBackgroundColor() {
		return _bar_background_color;
	}

	// set Bar Progress Color
	public void setBarProgressColor(ColorInfo aColor) {
		_bar_progress_color = aColor;
	}

	// get Bar Progress Color
	public ColorInfo getBarProgressColor() {
		return _bar_progress_color;
	}

	/**
	 * Selectability decides whether setFocus(true) is honoured and adds the 4-pixel side insets
	 * and extra padding used in sizing and painting.
	 */
	public void setSelectableInForm(boolean selectable) {
		_selectable = selectable;
	}
	
	protected boolean isSelectableInForm() {
		return _selectable;
	}
	
	public void setFocus(boolean focus) {
		// Unfocusing always goes through, but focus is refused for a control that is not
		// selectable in its form.
		if (isFocused() == focus) {
			return;
		}
		
		if (focus) {
			if ( isSelectableInForm() == false) {
				return;
			}
		}
		
		super.setFocus(focus);
	}
	
	/**
	 * Public position and size changes always ask the base class to relayout and notify.
	 */
	public void setPosition(Point aPoint) {
		setPosition(aPoint, true, true);
	}
	
	protected void setPosition(Point aPoint, boolean aRelayout, boolean aNotify) {
		super.setPosition(aPoint, aRelayout, aNotify);
	}
	
	public void setSize(Size aSize) {
		setSize(aSize, true, true);
	}

	protected void setSize(Size aSize, boolean aRelayout, boolean aNotify) {
		super.setSize(aSize, aRelayout, aNotify);
	}

	/**
	 * Digital width measures the name prefix followed by "100%", the three-digit percentage, plus
	 * 8 when selectable; graphic width is the range size in pixels, so [0, 100] asks for 100.
	 * Graphic height with a name, selectable, 12-pixel font and default calcNameHeight is
	 * 16+4+4+16+4 = 44. A positive aLimitedWidth replaces the computed width outright rather than
	 * acting as a bound.
	 */
	public Size getMinimumSize(int aLimitedWidth) {
		int limited_widtd = 0;
		int limited_height = 0;
		
		if (_style == STYLE_DIGITAL) {
			// get Name
			String head = "";
			if ( _name.equals("")) {
				head = "";
			} else if ( _name.endsWith(":")) {
				head = _name + " ";
			} else {
				head += _name + ": ";
			}
			
			// Width
			int stringWidthInPixel = getFont().getStringWidthInPixel(head+"100%");
			limited_widtd += stringWidthInPixel;
			limited_widtd += (isSelectableInForm()) ? 8 : 0;
			
			// Height
			limited_height += (isSelectableInForm()) ? 4 : 0;
			limited_height += getFont().getHeightInPixel();
			limited_height += (isSelectableInForm()==false) ? 0 : V_PADDING;
		} else if (_style == STYLE_GRAPHIC) {
			// Width
			limited_widtd += _max_value - _min_value;
			
			// Height
			if (_name.equals("") == false) {
				limited_height += calcNameHeight()+4;
			}
			limited_height += (isSelectableInForm()) ? 4 : 0;
			limited_height += 4;
			limited_height += getFont().getHeightInPixel()+4;
			limited_height += (isSelectableInForm()==false) ? 0 : V_PADDING;
		}

		Size minimum = new Size(limited_widtd, limited_height);
		if (aLimitedWidth > 0) {
			minimum.setWidth(aLimitedWidth);
		}
		
		return minimum;
	}
	
	/**
	 * No layout of its own: onPaint derives every position from getSize at draw time.
	 */
	protected Size onLayout() { return null; }
	
	/**
	 * Cycler tick: notifying listeners makes the host repaint, and onPaint then reads the cycler's
	 * current text and offset; the arguments themselves are not used.
	 */
	public void onTextCycling(String aCyclingText, FontInfo aUsedFont, int aCurrentHBase) {
		Enumeration iter = getStateListeners().elements();
		while (iter.hasMoreElements()) {
			IUiControlStateListener listener = (IUiControlStateListener) iter.nextElement();
			listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
		}
	}
	
	/**
	 * Only an Enter press is consumed, even with no listener attached; Enter releases and all
	 * other keys pass through.
	 */
	protected KeyResult doKeyEvent(KeyCode keyCode, KeyState keyState) {
		boolean handled = false;
		if (keyCode.equals(KeyCode.KEY_ENTER)) {
			if (keyState.equals(KeyState.KEY_PRESSED)) {
				if (_listener != null) {
					_listener.onItemSelected(this);
				}
				
				handled = true;
			}
		} 
		
		return (handled) ? KeyResult.KEY_RESULT_CONSUMED : KeyResult.KEY_RESULT_NOT_CONSUMED;
	}
	
	/**
	 * In graphic style with a name, the hit panel starts below the name row (plus 4 when
	 * selectable), so taps on the label are ignored. A press focuses, subject to setFocus refusing
	 * non-selectable controls, and a release selects only when focused, so a non-selectable
	 * control never reports stylus selection.
	 */
	protected void doStylusEvent(StylusEvent aStylusEvent) {
		Size current_size = getSize();

		int text_top = 0;
		
		if (_style == STYLE_GRAPHIC && _name.equals("") == false) {
			text_top = calcNameHeight();
			text_top += (isSelectableInForm()) ? 4 : 0;
		} else {
			text_top = 0;
		}
		
		// relatively ...
		Rect group_panel = new Rect(0, text_top, current_size.getWidth(), current_size.getHeight() - text_top);
		// Stylus positions are compared in the control's own coordinates, since the panel starts
		// at the origin.
		boolean isInProgressPanel = group_panel.isLocatedInRect(aStylusEvent.getPosition());

		// Pen-Event: 0 focuses, 1 selects
		if (aStylusEvent.getEventType() == StylusEvent.STYLUS_PRESSED) {
			
			if (isInProgressPanel && isVisible()) {
				if (!isFocused()) setFocus(true);
			}
		} else if (aStylusEvent.getEventType() == StylusEvent.STYLUS_RELEASED) {

			if (_listener != null && isInProgressPanel && isFocused()) {
				_listener.onItemSelected(this);
			}
		}
	}
	
	protected void onPaint(UiGraphics graphics) {
		if (isVisible() == false) {
			return;
		}
		

		Size current_size = getSize();
		
		FontInfo current_font = getFont();
		
		// Losing focus stops scrolling; when focused, the text this style will show is rebuilt
		// with the same prefix rules used for drawing below and measured against the inner width,
		// and a cycler starts if it would wrap onto more than one line.
		if (isFocused() == false) {
			if (_name_cycler != null) {
				_name_cycler.cancelCycling();
				_name_cycler = null;
			}
		} else {
			String text = "";
			if (_style == STYLE_DIGITAL) {
				// get Percentage
				int percent = 0;
				// The long arithmetic keeps (current - min) * 100 from overflowing int; division
				// truncates, e.g. 33 in [0, 99] gives 3300 / 99 = 33, and values at or below min
				// give 0.
				if (_current_value > _min_value && _max_value > _min_value) {
					percent = (int) (((long) _current_value - _min_value) * 100 / ((long) _max_value - _min_value));
				}

				// get Name
				String head = "";
				if ( _name.equals("")) {
					head = "";
				} else if ( _name.endsWith(":")) {
					head = _name + " ";
				} else {
					head = _name + ": ";
				}

				text += head + Integer.toString(percent);
				text += "%";
			} else if (_style == STYLE_GRAPHIC) {
				text = _name;
			}
			
			// Selectable controls reserve 4 pixels on each side for the focus frame, hence the 8
			// subtracted here and in drawing.
			int limited_width = current_size.getWidth() - ((isSelectableInForm()) ? 8 : 0);
	        int text_line_count = UiGraphics.calTextLineCount(current_font, text, limited_width);
	        
	        // At most one cycler exists at a time; it persists across paints until one of the
	        // cancel paths clears it.
	        if (text_line_count > 1 && _name_cycler == null) {
	        	_name_cycler = new TextCycler("name", text, limited_width, current_font, this);
	        	_name_cycler.execute();
	        }
		}
	       
		int text_top = 0;
		
		if (_style == STYLE_DIGITAL) {
			//////////////////////////////////////////////////////////////
			// Draw Background
			//////////////////////////////////////////////////////////////
			
			// pen-focus
			if (isSelectableInForm() && isFocused()) {

				int start_x = 0;
				int start_y = 0;

				int padding_x = 0;
				int padding_y = 0;

				Size focused_size = getSize();
				focused_size.setWidth(focused_size.getWidth()-start_x+padding_x);
				focused_size.setHeight(focused_size.getHeight()-start_y+padding_y);

				graphics.setCurrentColor(new ColorInfo(42, 190, 195));
				graphics.fillRoundRect(start_x+0, start_y+padding_y, focused_size.getWidth(), focused_size.getHeight(), 3, 3);
				graphics.setCurrentColor(new ColorInfo(212, 255, 244));
				graphics.fillRoundRect(start_x+1, start_y+padding_y+1, focused_size.getWidth()-2, focused_size.getHeight()-2, 2, 2);

				int start_red = 208;
				int start_green = 242;
				int start_blue = 240;
				int red = 208;
				int green = 242;
				int blue = 240;

				// shadow
				focused_size.setWidth(focused_size.getWidth()-4);
				focused_size.setHeight(focused_size.getHeight()-4);
				for (int idx = 1; idx < (focused_size.getHeight()/2)+1; idx++) {

					red = start_red + (idx-1)*-58/((focused_size.getHeight()/2)-1);
					green = start_green + (idx-1)*-30/((focused_size.getHeight()/2)-1);
					blue = start_blue + (idx-1)*-31/((focused_size.getHeight()/2)-1);

					graphics.setCurrentColor(new ColorInfo(red, green, blue));
					graphics.drawLine(start_x+2, start_y+padding_y+1 + idx, focused_size.getWidth()+start_x+2-1, start_y+padding_y+1 + idx);
					graphics.drawLine(start_x+2, start_y+padding_y+1 + focused_size.getHeight() - idx, focused_size.getWidth()+start_x+2-1, start_y+padding_y+1 + focused_size.getHeight() - idx);
				}
			}


			///////////////////////////////////////////////////////////
			// DRAW Progress TEXT
			///////////////////////////////////////////////////////////
			text_top += (current_size.getHeight() - text_top)/2 - current_font.getHeightInPixel()/2;
			
			int percent = 0;
			if (_current_value > _min_value && _max_value > _min_value) {
				percent = (int) (((long) _current_value - _min_value) * 100 / ((long) _max_value - _min_value));
			}

			String text = "";
			// get Name
			String head = "";
			if ( _name.equals("")) {
				head = "";
			} else if ( _name.endsWith(":")) {
				head = _name + " ";
			} else {
				head = _name + ": ";
			}
			text += head;
			text += Integer.toString(percent);
			text += "%";
			// While cycling, the cycler's text is shifted left by its current offset inside a clip
			// of the inner width, and the previous clip is restored so later drawing is not cut
			// off.
			if (_name_cycler != null && _name_cycler.isCycling()) {
				Rect orig_clip_rect = graphics.getClippingRect();
				graphics.setCurrentColor(getNameFontColor());
		        
				int limited_width = current_size.getWidth() - ((isSelectableInForm()) ? 8 : 0);
				graphics.clipRect(new Rect(((isSelectableInForm()) ? 4 : 0), text_top, limited_width, current_font.getHeightInPixel()));
				graphics.drawString(_name_cycler.getCyclingText(), (((isSelectableInForm()) ? 4 : 0) - _name_cycler.getCurrentHBase()), text_top, 3);
				graphics.setClippingRect(orig_clip_rect);	
			} else {
				graphics.setCurrentColor(getNameFontColor());
		        
				int limited_width = current_size.getWidth() - ((isSelectableInForm()) ? 8 : 0);
				// When the fitted first line differs from the full text, characters are dropped
				// from its end until the rest plus "..." is narrower than the width; if none fit,
				// "..." alone remains, and an empty fitted line yields an empty string.
				String tmp = UiGraphics.calTextInLine(current_font, text, limited_width, 0);
				
				if (tmp.equals(text) == false) {
					// shorten the fitted line until it plus "..." fits
					String adjusted = "";
					for (int idx = tmp.length() - 1; idx >= 0; --idx) {
						adjusted = tmp.substring(0, idx) + "...";
						if (current_font.getStringWidthInPixel(adjusted) < limited_width) {
							break;
						}
					}
					tmp = adjusted;
				}
				graphics.drawString(tmp, ((isSelectableInForm()) ? 4 : 0), text_top, 3);
			}
		} else if (_style == STYLE_GRAPHIC) {
			//////////////////////////////////////////////////////////////
			// Draw Background
			//////////////////////////////////////////////////////////////
			if (_name.equals("") == false) {
				if (_name_cycler != null && _name_cycler.isCycling()) {
					// Name Background
					drawNameBackground(graphics, new Rect(0, text_top, current_size.getWidth(), calcNameHeight()));					

					
					Rect orig_clip_rect = graphics.getClippingRect();
					
					graphics.setCurrentColor(getNameFontColor());
					int limited_width = current_size.getWidth();
					
					graphics.clipRect(new Rect(0, text_top, limited_width, current_font.getHeightInPixel()));
					graphics.drawString(_name_cycler.getCyclingText(), (0 - _name_cycler.getCurrentHBase()), calcNameHeight()/2 + text_top, 33);
					
					graphics.setClippingRect(orig_clip_rect);
			
					text_top += calcNameHeight()+4;
				} else {
					drawNameBackground(graphics, new Rect(0, text_top, current_size.getWidth(), calcNameHeight()));

					graphics.setCurrentColor(getNameFontColor());
					int limited_width = current_size.getWidth();
					String tmp = UiGraphics.calTextInLine(current_font, _name, limited_width, 0);
					
					if (tmp.equals(_name) == false) {
						// shorten the fitted line until it plus "..." fits
						String adjusted = "";
						for (int idx = tmp.length() - 1; idx >= 0; --idx) {
							adjusted = tmp.substring(0, idx) + "...";
							if (current_font.getStringWidthInPixel(adjusted) < limited_width) {
								break;
							}
						}
						tmp = adjusted;
					}
					graphics.drawString(tmp, 0, calcNameHeight()/2 + text_top, 33);
					
					text_top += calcNameHeight()+4;
				}
			}
			
			// pen-focus
			if (isSelectableInForm() && isFocused()) {

				int start_x = 0;
				// Starting the frame at text_top keeps it off the name row, matching the stylus
				// hit panel.
				int start_y = text_top;
				
				int padding_x = 0;
				int padding_y = 0;
				
				Size focused_size = getSize();
				focused_size.setWidth(focused_size.getWidth()-start_x+padding_x);
				focused_size.setHeight(focused_size.getHeight()-start_y+padding_y);
				
				graphics.setCurrentColor(new ColorInfo(42, 190, 195));
				graphics.fillRoundRect(start_x+0, start_y+padding_y, focused_size.getWidth(), focused_size.getHeight(), 3, 3);
				graphics.setCurrentColor(new ColorInfo(212, 255, 244));
				graphics.fillRoundRect(start_x+1, start_y+padding_y+1, focused_size.getWidth()-2, focused_size.getHeight()-2, 2, 2);
				
				int start_red = 208;
				int start_green = 242;
				int start_blue = 240;
				int red = 208;
				int green = 242;
				int blue = 240;
				
				// shadow
				focused_size.setWidth(focused_size.getWidth()-4);
				focused_size.setHeight(focused_size.getHeight()-4);
				for (int idx = 1; idx < (focused_size.getHeight()/2)+1; idx++) {

					red = start_red + (idx-1)*-58/((focused_size.getHeight()/2)-1);
					green = start_green + (idx-1)*-30/((focused_size.getHeight()/2)-1);
					blue = start_blue + (idx-1)*-31/((focused_size.getHeight()/2)-1);

					graphics.setCurrentColor(new ColorInfo(red, green, blue));
					graphics.drawLine(start_x+2, start_y+padding_y+1 + idx, focused_size.getWidth()+start_x+2-1, start_y+padding_y+1 + idx);
					graphics.drawLine(start_x+2, start_y+padding_y+1 + focused_size.getHeight() - idx, focused_size.getWidth()+start_x+2-1, start_y+padding_y+1 + focused_size.getHeight() - idx);
				}
			}

			//////////////////////////////////////////////////////////////
			// Progress Bar
			//////////////////////////////////////////////////////////////
			text_top += (current_size.getHeight() - text_top)/2 - current_font.getHeightInPixel()/2 - 4;
			
			graphics.setCurrentColor(getBarEdgeColor());
			// The edge rectangle is inset 4 pixels from each side and the background 2 more,
			// leaving a 2-pixel edge border around the fill area.
			graphics.fillRect(4, text_top, (getSize().getWidth()-8), current_font.getHeightInPixel()+4+4);
			
			graphics.setCurrentColor(getBarBackgroundColor());
			graphics.fillRect(6, text_top+2, (getSize().getWidth()-8-4), current_font.getHeightInPixel()+4+4-4);

			// get Percentage
			int percent = 0;
			if (_current_value > _min_value && _max_value > _min_value) {
				percent = (int) (((long) _current_value - _min_value) * 100 / ((long) _max_value - _min_value));
			}

			// Fill Percent
			if (percent > 0) {
				// Fill width is proportional to the inner width, e.g. a 108-pixel control has 96
				// inner pixels and 50 percent fills 48.
				int width = (getSize().getWidth()-8-4) * percent / 100;
				
				graphics.setCurrentColor(getBarProgressColor());
				graphics.fillRect(6, text_top+2, width, current_font.getHeightInPixel()+4+4-4);
			}
			
			graphics.setCurrentColor(getTextFontColor());
			// The percentage label is centred on the control's horizontal midpoint, 4 pixels below
			// the bar's top edge.
			graphics.drawString(Integer.toString(percent)+"%", getSize().getWidth()/2, text_top+4, 18);
		}
	}
	
	/**
	 * Empty hook that subclasses can override to paint behind the name row, with the same boundary
	 * used in both name branches.
	 */
	protected void drawNameBackground(UiGraphics aGraphics, Rect aBoundary) {
		
	}
	
	/**
	 * Sizing, hit testing and painting all take the name row height from here, so an override
	 * changes all three consistently.
	 */
	protected int calcNameHeight() {
		return getFont().getHeightInPixel();
	}
}
