package com.zalteno.lcdui;

import com.zalteno.lang.Point;
import com.zalteno.lang.Rect;
import com.zalteno.lang.Size;
import com.zalteno.lang.UiImage;
import com.zalteno.misui.ResourceConfiguration;

import java.util.Enumeration;

/**
 * Grade provides a widget to display or interact with grade information of
 * a variety of items.
 * 
 * This control can be shown in two different styles:
 * 1. digital style: display grade with explicit numbers.
 * 2. graphic style: display grade with changed number of icons.
 * 
 * 1. In the digital style, only the current grade value and the grade range is displayed. (Grade range is the
 *    maximum grade value). For example, "3 / 5" means the grade value is 3 and range is 5.
 * 2. In the graphic style, if a pair of specific icons for empty grade and full grade is not specified, then each
 *    grade is indicated by a rectangle outline, and a full grade additionally gets an inner rectangle outline.
 * if icons are specified, then the full grade will be indicated by the full icon specified, and the empty grade will
 * be indicated by the empty icon specified.
 */
public class Grade extends UiControl implements ITextCyclerListener {
	/** Digital style. */
	public static final int STYLE_DIGITAL = 1;
	/** Graphic style. */
	public static final int STYLE_GRAPHIC = 0;
	/** The vertical padding in pixels between the widget component. */
	private static final int V_PADDING = 4;
	/** The default max grade level. */
	private static final int DFLT_GRADE_LEVEL = 5;
	/** The name to display before the grade. */
	private String _name;
	/** The current grade. */
	private int _current_grade;
	/** The max grade level, which is the largest value of grade. */
	private int _max_grade_level;
	/** The flag to indicate whether it is allowed for the user to use arrow key to change its value. */
	private boolean _interactive;
	/** Its style, either digital style or graphic style. */
	private int _style;
	/** The font color for the name prefix. */
	private ColorInfo _name_font_color;
	/** The font color for the grade text. */
	private ColorInfo _text_font_color;
	/** Its empty icon default image. */
	private UiImage _empty_icon;
	/** Its full icon default image. */
	private UiImage _full_icon;
	/** The Cycler used to cycling the name. */
	private TextCycler _name_cycler;
	
	/**
	 * Create a new instance of Grade with default settings.
	 * 
	 * Name: empty String
	 * Current grade level: 0
	 * Max grade level: 5
	 * Style: graphic style
	 * Interactive: true
	 */
	public Grade() {
		super();
		this._name = "";
		this._current_grade = 0;
		this._max_grade_level = DFLT_GRADE_LEVEL;
		this._interactive = true;
		this._style = STYLE_GRAPHIC;
		this._name_font_color = new ColorInfo(0xc8c8c8);
		this._text_font_color = new ColorInfo(0xffffff);
		this._empty_icon = null;
		this._full_icon = null;
		this._name_cycler = null;
	}
	
	
	
	/**
	 * Create a new instance of Grade with specified settings. In this case, default grade icon is used.
	 * 
	 * @param aName The name to be displayed beside the grade.
	 * @param aMaxGradeLevel The max grade level. Specified integer must be larger than 1, otherwise it will be auto
	 *                       corrected to 5.
	 * @param aCurrentGrade The current grade value to be set. Auto-correction will be performed if the value is out
	 *                      of valid range.
	 * @param aInteractive Whether user can use key events to interact with this control.
	 */
	public Grade(String aName, int aMaxGradeLevel, int aCurrentGrade, boolean aInteractive) {
		super();
		// Values of 1 or less become 5, so a single-level grade cannot be made.
		aMaxGradeLevel = (aMaxGradeLevel > 1) ? aMaxGradeLevel : DFLT_GRADE_LEVEL;
		this._name = aName;
		// The grade is clamped against the corrected max, so this must come after the max is
		// fixed. For example, 7 with max 5 gives 5, and -2 gives 0.
		aCurrentGrade = (aCurrentGrade < 0) ? 0 : ((aCurrentGrade > aMaxGradeLevel) ? aMaxGradeLevel : aCurrentGrade);
		this._current_grade = aCurrentGrade;
		this._max_grade_level = aMaxGradeLevel;
		this._interactive = aInteractive;
		this._style = STYLE_GRAPHIC;
		this._name_font_color = new ColorInfo(0xc8c8c8);
		this._text_font_color = new ColorInfo(0xffffff);
		this._empty_icon = null;
		this._full_icon = null;
		this._name_cycler = null;
	}
	
	
	
	/**
	 * Create a new instance of Grade with specified settings.
	 * 
	 * @param aName The name to be displayed beside the grade.
	 * @param aMaxGradeLevel The max grade level. Specified integer must be larger than 1, otherwise it will be auto
	 *                       corrected to 5.
	 * @param aCurrentGrade The current grade value to be set. Auto-correction will be performed if the value is out
	 *                      of valid range.
	 * @param aInteractive Whether user can use key events to interact with this control.
	 * @param aEmptyIconResourceId The resource id of the empty grade icon image.
	 * @param aFullIconResourceId The resource id of the full grade icon image.
	 */
	public Grade(String aName, int aMaxGradeLevel, int aCurrentGrade, boolean aInteractive,
				 int aEmptyIconResourceId, int aFullIconResourceId) {
		super();
		aMaxGradeLevel = (aMaxGradeLevel > 1) ? aMaxGradeLevel : DFLT_GRADE_LEVEL;
		this._name = aName;
		aCurrentGrade = (aCurrentGrade < 0) ? 0 : ((aCurrentGrade > aMaxGradeLevel) ? aMaxGradeLevel : aCurrentGrade);
		this._current_grade = aCurrentGrade;
		this._max_grade_level = aMaxGradeLevel;
		this._interactive = aInteractive;
		this._style = STYLE_GRAPHIC;
		this._name_font_color = new ColorInfo(0xc8c8c8);
		this._text_font_color = new ColorInfo(0xffffff);
		this._empty_icon = null;
		this._full_icon = null;
		this._name_cycler = null;
		// Integer.MIN_VALUE in either id means no icons. Both then stay null and slots are drawn
		// as rectangle outlines.
		if (aEmptyIconResourceId != Integer.MIN_VALUE && aFullIconResourceId != Integer.MIN_VALUE) {
			this._empty_icon = new UiImage(aEmptyIconResourceId);
			this._full_icon = new UiImage(aFullIconResourceId);
		}
	}

	
	
	/**
	 * Create a new instance of Grade with specified settings.
	 * 
	 * @param aName The name to be displayed beside the grade.
	 * @param aMaxGradeLevel The max grade level. Specified integer must be larger than 1, otherwise it will be auto
	 *                       corrected to 5.
	 * @param aCurrentGrade The current grade value to be set. Auto-correction will be performed if the value is out
	 *                      of valid range.
	 * @param aInteractive Whether user can use key events to interact with this control.
	 * @param aEmptyIconResourceId The resource id of the empty grade icon image.
	 * @param aFullIconResourceId The resource id of the full grade icon image.
	 * @param aStyle Its style.
	 */
	public Grade(String aName, int aMaxGradeLevel, int aCurrentGrade, boolean aInteractive,
				 int aEmptyIconResourceId, int aFullIconResourceId, int aStyle) {
		super();
		aMaxGradeLevel = (aMaxGradeLevel > 1) ? aMaxGradeLevel : DFLT_GRADE_LEVEL;
		this._name = aName;
		aCurrentGrade = (aCurrentGrade < 0) ? 0 : ((aCurrentGrade > aMaxGradeLevel) ? aMaxGradeLevel : aCurrentGrade);
		this._current_grade = aCurrentGrade;
		this._max_grade_level = aMaxGradeLevel;
		this._interactive = aInteractive;
		// The style is stored as given. Any value other than the two constants paints no grade and
		// sizes for the name only.
		this._style = aStyle;
		this._name_font_color = new ColorInfo(0xc8c8c8);
		this._text_font_color = new ColorInfo(0xffffff);
		this._empty_icon = null;
		this._full_icon = null;
		this._name_cycler = null;
		if (aEmptyIconResourceId != Integer.MIN_VALUE && aFullIconResourceId != Integer.MIN_VALUE) {
			this._empty_icon = new UiImage(aEmptyIconResourceId);
			this._full_icon = new UiImage(aFullIconResourceId);
		}
	}

	
	
	/**
	 * Set the icon images for the empty grade and full grade.
	 * 
	 * @param aEmptyIconResourceId Resource id for the empty grade icon image.
	 * @param aFullIconResourceId Resource id for the full grade icon image.
	 */
	public void setGradeIcon(int aEmptyIconResourceId, int aFullIconResourceId) {
		// Clearing first means passing Integer.MIN_VALUE for either id switches back to outlines.
		this._empty_icon = null;
		this._full_icon = null;
		if (aEmptyIconResourceId != Integer.MIN_VALUE && aFullIconResourceId != Integer.MIN_VALUE) {
			this._empty_icon = new UiImage(aEmptyIconResourceId);
			this._full_icon = new UiImage(aFullIconResourceId);
		}
	}
	
	
	
	/**
	 * Set the name prefixed with the value of grade.
	 * 
	 * @param aName The name to be prefixed.
	 */
	public void setName(String aName) {
		this._name = aName;
		// The old cycler holds the old text, so it is cancelled. onPaint starts a new one for the
		// new name when needed.
		if (this._name_cycler != null) {
			this._name_cycler.cancelCycling();
			this._name_cycler = null;
		}
		this.relayout();
		for (Enumeration iter = this.getStateListeners().elements(); iter.hasMoreElements(); ) {
			IUiControlStateListener listener = (IUiControlStateListener) iter.nextElement();
			listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
		}
	}


	
	/**
	 * Get the name prefixed with the value of grade.
	 * 
	 * @return The name.
	 */
	public String getName() {
		return this._name;
	}
	
	
	
	/**
	 * Set its style.
	 * 
	 * @param aStyle Its style. See Grade.STYLE_GRAPHIC, Grade.STYLE_DIGITAL and other similar values. Currently only
	 *        predefined style is supported.
	 */
	public void setStyle(int aStyle) {
		this._style = aStyle;
		this.relayout();
		for (Enumeration iter = this.getStateListeners().elements(); iter.hasMoreElements(); ) {
			IUiControlStateListener listener = (IUiControlStateListener) iter.nextElement();
			listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
		}
		
	}
	
	
	
	/**
	 * Get its style.
	 * 
	 * @return Its style.
	 */
	public int getStyle() {
		return this._style;
	}
	
	
	
	/**
	 * Set the max grade level.
	 * 
	 * @param aMaxGradeLevel The max grade level. Specified integer must be larger than 1, otherwise it will be auto
	 *                       corrected to 5. Auto-correction will also be performed for the current grade value, since
	 *                       it when the specified integer is out of the range of the current grade value, the current
	 *                       grade value will be corrected to 0 if it is smaller than 0, or it will be corrected to the
	 *                       specified max grade level.
	 */
	public void setMaxGradeLevel(int aMaxGradeLevel) {
		aMaxGradeLevel = (aMaxGradeLevel > 1) ? aMaxGradeLevel : DFLT_GRADE_LEVEL;
		// The current grade is clamped to the new max before the max is stored. For example, a
		// grade of 7 with a new max of 5 becomes 5.
		this._current_grade = (this._current_grade < 0) ? 0 : ((this._current_grade > aMaxGradeLevel) ? aMaxGradeLevel : this._current_grade);
		this._max_grade_level = aMaxGradeLevel;
		this.relayout();
		for (Enumeration iter = this.getStateListeners().elements(); iter.hasMoreElements(); ) {
			IUiControlStateListener listener = (IUiControlStateListener) iter.nextElement();
			listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
		}
	}


	
	/**
	 * Get the max grade level.
	 * 
	 * @return The max grade level. Specified integer must be larger than 1, otherwise it will be auto
	 *                       corrected to 5.
	 */
	public int getMaxGradeLevel() {
		return this._max_grade_level;
	}


	
	/**
	 * Set the current grade.
	 * 
	 * @param aGrade The current grade. Auto-correction will be performed if the value is out of valid range, which is
	 *               0, and the max grade level.
	 */
	public void setCurrentGrade(int aGrade) {
		// The raw argument is compared before clamping, so an out-of-range value still notifies
		// listeners even if it clamps to the current grade.
		if (this._current_grade != aGrade) {
			aGrade = (aGrade < 0) ? 0 : ((aGrade > this._max_grade_level) ? this._max_grade_level : aGrade);
			this._current_grade = aGrade;
			for (Enumeration iter = this.getStateListeners().elements(); iter.hasMoreElements(); ) {
				IUiControlStateListener listener = (IUiControlStateListener) iter.nextElement();
				listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
			}
		}
	}


	
	/**
	 * Get the current grade.
	 * 
	 * @return The current grade.
	 */
	public int getCurrentGrade() {
		return this._current_grade;
	}

	
	
	/**
	 * Set whether this control is interactive:
	 * 1. Whether the user can get into the focus state.
	 * 2. Whether the user can use key events to interact with it and change its value.
	 * If the control is not interactive, then it can neither be focused, or be interacted with.
	 * 
	 * @param interactive True to make it interactive, false otherwise.
	 */
	public void setInteractive(boolean interactive) {
		this._interactive = interactive;
		for (Enumeration iter = this.getStateListeners().elements(); iter.hasMoreElements(); ) {
			IUiControlStateListener listener = (IUiControlStateListener) iter.nextElement();
			listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
		}
	}
	
	
	
	/**
	 * See whether this control is interactive:
	 * 1. Whether the user can get into the focus state. 
	 * 2. Whether the user can use key events to interact with it and change its value.
	 * If the control is not interactive, then it can neither be focused, or be interacted with.
	 * 
	 * @return True to enable it to be interacted by the user, false otherwise.
	 */
	public boolean isInteractive() {
		return this._interactive;
	}
	
	
	
	/**
	 * Set the color of the name.
	 * 
	 * @param aColor The color of the name.
	 */
	public void setNameFontColor(ColorInfo aColor) {
		this._name_font_color = aColor;
	}
	
	
	
	/**
	 * Get the color of the name.
	 * 
	 * @return The color of the name.
	 */
	public ColorInfo getNameFontColor() {
		return this._name_font_color;
	}

	
	
	/**
	 * Set the text font color for the grade.
	 * 
	 * @param aColor The color of the text.
	 */
	public void setTextFontColor(ColorInfo aColor) {
		this._text_font_color = aColor;
	}



	/**
	 * Get the text font color for the grade.
	 * 
	 * @return The color of the text.
	 */
	public ColorInfo getTextFontColor() {
		return this._text_font_color;
	}

	
	
	/* Drawing, event handling, etc */

	
	
	/**
	 * @see UiControl.isSelectableInForm().
	 */
	@Override
	protected boolean isSelectableInForm() {
		// Only interactive grades can be selected in a form.
		return this._interactive;
	}
	
	
	
	/**
	 * @see UiControl.setFocus(boolean).
	 */
	@Override
	public void setFocus(boolean focus) {
		// Setting the same focus state does nothing. Gaining focus is refused when not
		// interactive, but losing focus is always allowed.
		if (!(this.isFocused() == focus || (focus && !this.isSelectableInForm()))) {
			super.setFocus(focus);
		}
	}

	

	/**
	 * @see UiControl.setPosition(Point, boolean, boolean).
	 */
	@Override
	public void setPosition(Point aPoint) {
		this.setPosition(aPoint, true, true);
	}


	
	/**
	 * @see UiControl.setPosition(Point, boolean, boolean).
	 */
	@Override
	protected void setPosition(Point aPoint, boolean aRelayout, boolean aNotify) {
		super.setPosition(aPoint, aRelayout, aNotify);
	}

	
	
	/**
	 * @see UiControl.setSize(Size, boolean, boolean).
	 */
	@Override
	public void setSize(Size aSize) {
		this.setSize(aSize, true, true);
	}

	
	
	/**
	 * @see UiControl.setSize(Size, boolean, boolean).
	 */
	@Override
	protected void setSize(Size aSize, boolean aRelayout, boolean aNotify) {
		super.setSize(aSize, aRelayout, aNotify);
	}
	
	
	
	/**
	 * @see UiControl.getMinimumSize(int).
	 */
	@Override
	public Size getMinimumSize(int aLimitedWidth) {
		Size minimum = new Size(0, 0);
		
		/* Calculate minimum width and height. */
		FontInfo current_font = this.getFont();
		int bar_width = 0, total_height = 0;
		UiImage arrow_left = new UiImage(ResourceConfiguration.Grade.Image_Value_Del_Indicator);
		UiImage arrow_right = new UiImage(ResourceConfiguration.Grade.Image_Value_Add_Indicator);
		int arrow_width, arrow_height;
		if (arrow_left.exists() == true && arrow_right.exists() == true) {
			// Each arrow dimension is the larger of the two images. Without both images, the
			// fallback triangle is half a font height wide and one font height tall.
			arrow_width = (arrow_left.getWidth() > arrow_right.getWidth()) ? arrow_left.getWidth() : arrow_right.getWidth();
			arrow_height = (arrow_left.getHeight() > arrow_right.getHeight()) ? arrow_left.getHeight() : arrow_right.getHeight();
		} else {
			arrow_width = current_font.getHeightInPixel() / 2;
			arrow_height = current_font.getHeightInPixel();
		}
		int name_width = (this._name.equals("") == true) ? 0 : current_font.getStringWidthInPixel(this._name);
		// The name band, which is one line plus V_PADDING, is only reserved when the name is
		// non-empty.
		total_height += ((this._name.equals("") == true) ? 0 : (this.calcNameHeight() + V_PADDING));
		if (this._style == STYLE_GRAPHIC) {
			int icon_width, icon_height;
			// Icon images are only used when both are set; otherwise slots take the arrow size.
			icon_width = (this._full_icon != null && this._empty_icon != null) ? ((this._full_icon.getWidth() > this._empty_icon.getWidth()) ? this._full_icon.getWidth() : this._empty_icon.getWidth()) : arrow_width;
			icon_height = (this._full_icon != null && this._empty_icon != null) ? ((this._full_icon.getHeight() > this._empty_icon.getHeight()) ? this._full_icon.getHeight() : this._empty_icon.getHeight()) : arrow_height;
			// For example, interactive with max 5, icon_width 8, arrow_width 8 and V_PADDING 4: 8
			// + 2 * (8 + 4) + 5 * 8 + 4 * 4 = 88 pixels.
			bar_width = ((this.isInteractive() == true) ? (2 * V_PADDING) : 0) +
						((this.isInteractive() == true) ? 2 * (arrow_width + V_PADDING) : 0) +
						this.getMaxGradeLevel() * icon_width +
						(this.getMaxGradeLevel() - 1) * V_PADDING; 
			total_height += ((this.isInteractive() == true) ? V_PADDING : 0);
			// Arrows only affect the row height when interactive; otherwise the row is exactly the
			// icon height. With a font height of 16 and fallback arrows, an interactive row is 4 +
			// 16 + 4 = 24. A name band adds 16 + 4 more.
			arrow_height = (this.isInteractive() == true && icon_height <= arrow_height) ? arrow_height : icon_height;
			total_height += arrow_height;
			total_height += ((this.isInteractive() == true) ? V_PADDING : 0);
		} else if (this._style == STYLE_DIGITAL) {
			// The label is measured with the max value on both sides, so the width does not change
			// as the current grade changes. For example, "5 / 5".
			int label_width = this.getFont().getStringWidthInPixel(Integer.toString(this.getMaxGradeLevel()) +
					" / " + Integer.toString(this.getMaxGradeLevel()));
			int label_height = this.getFont().getHeightInPixel();
			bar_width = ((this.isInteractive() == true) ? (2 * V_PADDING) : 0) +
						((this.isInteractive() == true) ? 2 * (arrow_width + V_PADDING) : 0) +
						label_width;
			total_height += ((this.isInteractive() == true) ? V_PADDING : 0);
			arrow_height = (this.isInteractive() == true && label_height <= arrow_height) ? arrow_height : label_height;
			total_height += arrow_height;
			total_height += ((this.isInteractive() == true) ? V_PADDING : 0);
		}
		name_width = (name_width > bar_width) ? name_width : bar_width;
		minimum.setWidth(name_width);
		minimum.setHeight(total_height);
		
		/* Reset to the default width. */
		if (aLimitedWidth > 0) {
			minimum.setWidth(aLimitedWidth);
		}
		
		return minimum;
	}


	
	/**
	 * @see UiControl.doKeyEvent(KeyCode, KeyState).
	 */
	@Override
	protected KeyResult doKeyEvent(KeyCode keyCode, KeyState keyState) {
		KeyResult result = null;
		// Keys are not consumed when not interactive, so they pass to the container.
		if (!(this.isInteractive() == true)) {
			result = KeyResult.KEY_RESULT_NOT_CONSUMED;
		} else {
			boolean handled = false;
			if ((keyState.equals(KeyState.KEY_PRESSED) || keyState.equals(KeyState.KEY_REPEATED)) &&
				keyCode.equals(KeyCode.KEY_LEFT) &&
				this._current_grade > 0) {
				this.setCurrentGrade(this._current_grade - 1);
				handled = true;
			} else if ((keyState.equals(KeyState.KEY_PRESSED) || keyState.equals(KeyState.KEY_REPEATED)) &&
					   keyCode.equals(KeyCode.KEY_RIGHT) &&
					   this._current_grade < this.getMaxGradeLevel()) {
				this.setCurrentGrade(this._current_grade + 1);
				handled = true;
			}
			result = (handled == true) ? KeyResult.KEY_RESULT_CONSUMED : KeyResult.KEY_RESULT_NOT_CONSUMED;
		}
		return result;
	}
	
	
	
	/**
	 * @see UiControl.doStylusEvent(StylusEvent).
	 */
	@Override
	protected void doStylusEvent(StylusEvent aStylusEvent) {
		if (this.isInteractive() == true) {
			Size current_size = this.getSize();
			FontInfo current_font = this.getFont();
			int text_top = 0;
			// This must match the name band height used in onPaint and getMinimumSize, or taps
			// land in the wrong place.
			text_top += (this._name.equals("") == true) ? 0 : (this.calcNameHeight() + V_PADDING);
			Rect grade_panel = new Rect(0, text_top, current_size.getWidth(),
					current_size.getHeight() - text_top);
			boolean isInGradePanel = grade_panel.isLocatedInRect(aStylusEvent.getPosition());
			
			// Type 0 only takes focus. Type 1 steps the grade through the arrow areas, and only
			// when the control is already focused. Type 2 picks a grade by slot, and only in
			// graphic style.
			if (aStylusEvent.getEventType() == StylusEvent.STYLUS_PRESSED) {
				if (isInGradePanel == true && this.isVisible() == true && !this.isFocused()) {
					this.setFocus(true);
				}
			} else if (aStylusEvent.getEventType() == StylusEvent.STYLUS_RELEASED) {
				if (isInGradePanel == true && this.isFocused() == true && this.getMaxGradeLevel() > 1) {
					UiImage arrow_left = new UiImage(ResourceConfiguration.Grade.Image_Value_Del_Indicator);
					UiImage arrow_right = new UiImage(ResourceConfiguration.Grade.Image_Value_Add_Indicator);
					int arrow_width;
					if (arrow_left.exists() == true && arrow_right.exists() == true) {
						arrow_width = (arrow_left.getWidth() > arrow_right.getWidth()) ? arrow_left.getWidth() : arrow_right.getWidth();
					} else {
						arrow_width = current_font.getHeightInPixel() / 2;
					}
					// These rectangles cover the columns where onPaint draws the left and right
					// indicators, spanning the grade area minus V_PADDING at top and bottom.
					Rect left_rect = new Rect(V_PADDING, text_top + V_PADDING, arrow_width, current_size.getHeight() -
							text_top - 2 * V_PADDING);
					Rect right_rect = new Rect(current_size.getWidth() - V_PADDING - arrow_width, text_top + V_PADDING,
							arrow_width, current_size.getHeight() - text_top - 2 * V_PADDING);
					if (this._current_grade > 0 && left_rect.isLocatedInRect(aStylusEvent.getPosition())) {
						this.setCurrentGrade(this._current_grade - 1);
					} else if (this._current_grade < this.getMaxGradeLevel() && right_rect.isLocatedInRect(aStylusEvent.getPosition())) {
						this.setCurrentGrade(this._current_grade + 1);
					}
				}
			} else if (aStylusEvent.getEventType() == StylusEvent.STYLUS_DRAGED) {
				UiImage arrow_left = new UiImage(ResourceConfiguration.Grade.Image_Value_Del_Indicator);
				UiImage arrow_right = new UiImage(ResourceConfiguration.Grade.Image_Value_Add_Indicator);
				int arrow_width, arrow_height;
				if (arrow_left.exists() == true && arrow_right.exists() == true) {
					arrow_width = (arrow_left.getWidth() > arrow_right.getWidth()) ? arrow_left.getWidth() : arrow_right.getWidth();
					arrow_height = (arrow_left.getHeight() > arrow_right.getHeight()) ? arrow_left.getHeight() : arrow_right.getHeight();
				} else {
					arrow_width = current_font.getHeightInPixel() / 2;
					arrow_height = current_font.getHeightInPixel();
				}
				Rect grade_bar_rect = new Rect(arrow_width + V_PADDING + V_PADDING,
						text_top + V_PADDING, current_size.getWidth() -
						((arrow_width + V_PADDING + V_PADDING) * 2),
						current_size.getHeight() - text_top - 2 * V_PADDING);
				// The hit area leaves out an arrow plus two paddings on each side. This is the
				// same inset onPaint uses when the control is interactive, and this method only
				// runs when it is.
				if (grade_bar_rect.isLocatedInRect(aStylusEvent.getPosition()) && this._style == STYLE_GRAPHIC) {
					int icon_width, icon_height;
					icon_width = (this._full_icon != null && this._empty_icon != null) ? ((this._full_icon.getWidth() > this._empty_icon.getWidth()) ? this._full_icon.getWidth() : this._empty_icon.getWidth()) : arrow_width;
					icon_height = (this._full_icon != null && this._empty_icon != null) ? ((this._full_icon.getHeight() > this._empty_icon.getHeight()) ? this._full_icon.getHeight() : this._empty_icon.getHeight()) : arrow_height;
					// Integer division leaves the remainder pixels at the right end of the bar,
					// outside every slot.
					int average_width = grade_bar_rect.getWidth() / this.getMaxGradeLevel();
					Rect grade_rect = new Rect(0, text_top + (current_size.getHeight() - text_top) / 2 - icon_height / 2, icon_width, icon_height);
					for (int idx = 0; idx < this.getMaxGradeLevel(); idx++) {
						// Each slot is average_width wide, and the icon is centred in it. For
						// example, with arrow_width 8 and V_PADDING 4 the bar starts at 16. A bar
						// 100 wide with max 5 gives average_width 20. For idx 2 and icon_width 12,
						// left = 16 + 10 + 40 - 6 = 60.
						grade_rect.setLeft(arrow_width + V_PADDING + V_PADDING + average_width / 2 + average_width * idx - icon_width / 2);
						if (grade_rect.isLocatedInRect(aStylusEvent.getPosition())) {
							// Slot idx means grade idx + 1, so tapping a slot never sets 0. Only
							// the left arrow area can lower the grade to 0.
							this.setCurrentGrade(idx + 1);
							break;
						}
					}
				}
			}
		}
	}

	
	
	/**
	 * @see UiControl.onPaint(UiGraphics).
	 */
	@Override
	protected void onPaint(UiGraphics graphics) {
		if (this.isVisible() == true) {
			Size current_size = this.getSize();
			FontInfo current_font = this.getFont();
			
			// Set up name cycler.
			if (!this.isFocused()) {
				if (this._name_cycler != null) {
					this._name_cycler.cancelCycling();
					this._name_cycler = null;
				}
			} else {
				// A cycler is started only while focused, only when the name wraps past one line
				// at this width, and only once per focus. Losing focus cancels and drops it.
				int limited_width = current_size.getWidth() - (this.isSelectableInForm() ? 2 * V_PADDING : 0);
				int text_line_count = UiGraphics.calTextLineCount(current_font, this._name, limited_width);
				if (text_line_count > 1 && this._name_cycler == null) {
					this._name_cycler = new TextCycler(
							"name",
							this._name,
							limited_width,
							current_font,
							this);
					this._name_cycler.execute();
				}
			}

			// Print the name.
			int text_top = 0;
			if (!this._name.equals("")) {
				if (this._name_cycler != null && this._name_cycler.isCycling()) {
					drawNameBackground(
						graphics,
						new Rect(0, text_top, current_size.getWidth(), this.calcNameHeight())
					);
					Rect orig_clip_rect = graphics.getClippingRect();
					graphics.setCurrentColor(this.getNameFontColor());
					int limited_width = current_size.getWidth();
					graphics.clipRect(
						new Rect(0, text_top, limited_width, current_font.getHeightInPixel())
					);
					// Shifting x by minus the current base scrolls the cycled text to the left
					// inside the clip.
					graphics.drawString(
							this._name_cycler.getCyclingText(),
							0 - this._name_cycler.getCurrentHBase(),
							this.calcNameHeight() / 2 + text_top,
							33);
					// The clip is restored so the name clip does not cut off the grade row painted
					// next.
					graphics.setClippingRect(orig_clip_rect);
					text_top += (this.calcNameHeight() + V_PADDING);
				} else {
					this.drawNameBackground(
						graphics,
						new Rect(0, text_top, current_size.getWidth(), this.calcNameHeight())
					);
					graphics.setCurrentColor(this.getNameFontColor());
					int limited_width = current_size.getWidth();
					String tmp = UiGraphics.calTextInLine(current_font, this._name, limited_width, 0);
					// Characters are dropped from the end until the text plus "..." is strictly
					// narrower than the width. If even that never fits, the loop stops at "..."
					// alone.
					if (!tmp.equals(this._name)) {
						String adjusted = "";
						for (int idx2 = tmp.length() - 1; idx2 >= 0; idx2--) {
							adjusted = tmp.substring(0, idx2) + "...";
							if (current_font.getStringWidthInPixel(adjusted) < limited_width) {
								break;
							}
						}
						tmp = adjusted;
					}
					graphics.drawString(
						tmp,
						0,
						this.calcNameHeight() / 2 + text_top,
						33
					);
					text_top += (this.calcNameHeight() + V_PADDING);
				}
			}

			// The focus background covers only the area below the name band.
			if (this.isSelectableInForm() == true && this.isFocused()) {
				int start_x = 0, start_y = text_top;
				int padding_y = 0;
				Size focused_size = this.getSize();
				focused_size.setWidth(focused_size.getWidth() - start_x + (0));
				focused_size.setHeight(focused_size.getHeight() - start_y + (0));
				graphics.setCurrentColor(new ColorInfo(42, 190, 195));
				graphics.fillRoundRect(0,
						start_y + padding_y + 0, focused_size.getWidth(),
						focused_size.getHeight(), 3, 3);
				graphics.setCurrentColor(new ColorInfo(212, 255, 244));
				// The inner fill is inset 1 pixel on each side of the outer fill, leaving a
				// 1-pixel border.
				graphics.fillRoundRect(0 + (1), start_y + padding_y + 0 + (1),
						focused_size.getWidth() - (2 * 1),
						focused_size.getHeight() - (2 * (1)), 2, 2);
				
				// Vertical gradient drawn from both edges towards the middle.
				int start_red = 208;
				int start_green = 242;
				int start_blue = 240;
				// The gradient area is inset a further 2 pixels per side.
				focused_size.setWidth(focused_size.getWidth() - (2 * 2));
				focused_size.setHeight(focused_size.getHeight() - (2 * 2));
				for (int color_idx = 1; color_idx < focused_size.getHeight()/2+1; color_idx++) {
					// Rows are painted from both edges towards the middle, so each colour is used
					// for a mirrored pair of lines. The colour runs from (208,242,240) down to
					// (150,212,209). With an inner height of 20 there are 10 steps: step 1 gives
					// 208 red and step 10 gives 208 - 58 = 150.
					int mid_red = start_red + ((color_idx - 1) * -58 / Math.max(1, focused_size.getHeight()/2 - 1));
					int mid_green = start_green + ((color_idx - 1) * -30 / Math.max(1, focused_size.getHeight()/2 - 1));
					int mid_blue = start_blue + ((color_idx - 1) * -31 / Math.max(1, focused_size.getHeight()/2 - 1));
					graphics.setCurrentColor(new ColorInfo(mid_red, mid_green, mid_blue));
					graphics.drawLine(2, start_y + padding_y + 0 + (1) + color_idx,
							           focused_size.getWidth() + (2) - (1),
							           start_y + padding_y + 0 + (1) + color_idx);
					graphics.drawLine(2, start_y + padding_y + 0 + (1) + focused_size.getHeight() - color_idx,
			           		          focused_size.getWidth() + (2) - (1),
			           		          start_y + padding_y + 0 + (1) + focused_size.getHeight() - color_idx);
				}
			}

			/* Draw the increase and decrease grade indicators. */
			UiImage arrow_left = new UiImage(ResourceConfiguration.Grade.Image_Value_Del_Indicator);
			UiImage arrow_right = new UiImage(ResourceConfiguration.Grade.Image_Value_Add_Indicator);
			int arrow_width, arrow_height;
			if (arrow_left.exists() == true && arrow_right.exists() == true) {
				arrow_width = (arrow_left.getWidth() > arrow_right.getWidth()) ? arrow_left.getWidth() : arrow_right.getWidth();
				arrow_height = (arrow_left.getHeight() > arrow_right.getHeight()) ? arrow_left.getHeight() : arrow_right.getHeight();
			} else {
				arrow_width = current_font.getHeightInPixel() / 2;
				arrow_height = current_font.getHeightInPixel();
			}
			// Arrows, label and icons are all centred on the middle of the area below the name.
			int bar_vcenter = text_top + (current_size.getHeight() - text_top) / 2;
			
			// When focused, text and indicators use black over the light focus fill instead of the
			// configured text colour.
			if (this.isFocused()) {
				graphics.setCurrentColor(new ColorInfo(0, 0, 0));
			} else {
				graphics.setCurrentColor(this.getTextFontColor());
			}
			// Indicators are only drawn when interactive. The left one is shown only when the
			// grade is above 0 and the right one only when it is below max, the same bounds
			// doWatch key and stylus steps obey.
			if (this.isSelectableInForm() == true) {
				if (this.getCurrentGrade() > 0) {
					if (arrow_left.exists() == false) {
						graphics.fillTriangle(
							V_PADDING, 
							bar_vcenter,
							V_PADDING + arrow_width,
							bar_vcenter - arrow_height / 2, 
							V_PADDING + arrow_width,
							bar_vcenter + arrow_height / 2
						);
					} else {
						graphics.drawImage(
							arrow_left,
							V_PADDING,
							bar_vcenter,
							33
						);
					}
				}
				if (this.getCurrentGrade() < this.getMaxGradeLevel()) {
					if (arrow_right.exists() == false) {
						graphics.fillTriangle(
							current_size.getWidth() - V_PADDING,
							bar_vcenter,
							current_size.getWidth() - V_PADDING - arrow_width,
							bar_vcenter - arrow_height / 2, 
							current_size.getWidth() - V_PADDING - arrow_width,
							bar_vcenter + arrow_height / 2
						);
					} else {
						graphics.drawImage(
							arrow_right,
							current_size.getWidth() - V_PADDING,
							bar_vcenter,
							36
						);
					}
				}
			}
			
			/* Draw the grade. */
			if (this._style == STYLE_DIGITAL) {
				String label = Integer.toString(this.getCurrentGrade()) +
				" / " + Integer.toString(this.getMaxGradeLevel());
				graphics.drawString(
						label,
						current_size.getWidth() / 2,
						bar_vcenter, 48);
			} else if (this._style == STYLE_GRAPHIC) {
				int icon_width, icon_height;
				icon_width = (this._full_icon != null && this._empty_icon != null) ? ((this._full_icon.getWidth() > this._empty_icon.getWidth()) ? this._full_icon.getWidth() : this._empty_icon.getWidth()) : arrow_width;
				icon_height = (this._full_icon != null && this._empty_icon != null) ? ((this._full_icon.getHeight() > this._empty_icon.getHeight()) ? this._full_icon.getHeight() : this._empty_icon.getHeight()) : arrow_height;
				// When not interactive, the whole width is split into slots because no arrow
				// columns are reserved.
				int average_width = (current_size.getWidth() -
						((this.isInteractive() == true) ? ((arrow_width + V_PADDING + V_PADDING) * 2) : 0)) / this.getMaxGradeLevel();
				int grade_top = bar_vcenter - icon_height / 2;
				for (int idx = 0; idx < this.getMaxGradeLevel(); idx++) {
					int grade_left = ((this.isInteractive() == true) ? (arrow_width + V_PADDING + V_PADDING) : 0) + average_width / 2 + average_width * idx - icon_width / 2;
					if (this._full_icon != null && this._empty_icon != null) {
						graphics.drawImage((idx < this.getCurrentGrade()) ? this._full_icon : this._empty_icon,
								grade_left + icon_width / 2, grade_top + icon_height / 2,
								48);
					} else {
						graphics.setCurrentColor(new ColorInfo(0xffffff));
						graphics.drawRect(grade_left, grade_top, icon_width, icon_height);
						// The first getCurrentGrade() slots are full. For example, a grade of 3 of
						// 5 fills slots 0 to 2.
						if (idx < this.getCurrentGrade()) {
							graphics.setCurrentColor(new ColorInfo(0xff6699));
							// Without icons, a full slot gets a second outline 1 pixel inside the
							// white one.
							graphics.drawRect(grade_left + 1, grade_top + 1, icon_width - 2, icon_height - 2);
						}
					}
				}
			}
		}
	}

	
	
	/**
	 * @see UiControl.onLayout().
	 */
	@Override
	protected Size onLayout() {
		/* The Grade does not have any component to layout. */
		return null;
	}

	

	/* (non-Javadoc)
	 * @see com.zalteno.lcdui.ITextCyclerListener#onTextCycling(java.lang.String, com.zalteno.lcdui.FontInfo, int)
	 */
	@Override
	public void onTextCycling(String aCyclingText, FontInfo aUsedFont, int aCurrentHBase) {
		// Each cycling step reports a change so the container repaints the scrolled name.
		for (Enumeration iter = this.getStateListeners().elements(); iter.hasMoreElements(); ) {
			IUiControlStateListener listener = (IUiControlStateListener) iter.nextElement();
			listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
		}
	}

	

	/**
	 * This is a hook for subclasses; by default it draws nothing, so the name band stays
	 * transparent.
	 */
	protected void drawNameBackground(UiGraphics aGraphics, Rect aBoundary) {
		/* Background is transparent. */
		return;
	}
	

	
	/**
	 * One font line with no padding. Layout, hit testing and painting all use this, so overriding
	 * it moves all three together.
	 */
	protected int calcNameHeight() {
		/*
		 * Padding is omitted.
		 */
		return this.getFont().getHeightInPixel();
	}
}
