/*
 * Draws a list row with an optional name, an optional date beside it and, below them, a row of
 * grade icons: the current grade as full icons followed by empty icons up to the maximum.
 * getMinimumSize estimates the row's size from the same texts, fonts and icons that onPaint lays
 * out, so a change to spacing in one needs the same change in the other. When the row is focused
 * and the date needs more than one line in the space after the name, onPaint starts a TextCycler
 * that calls back onTextCycling, which tells state listeners the control changed. Changing the
 * name or date cancels that cycler, and losing focus does too, so the next focused paint starts a
 * fresh one with the new text and width.
 */
package com.zalteno.lcdui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.zalteno.lang.Rect;
import com.zalteno.lang.Size;
import com.zalteno.lang.UiImage;
import com.zalteno.misui.ResourceConfiguration;

import java.util.Enumeration;

public class GradeListItem extends ListItem implements ITextCyclerListener {
	/**
	 * Left and right margin in pixels, used for the row edges, the gap after the name and the
	 * grade row.
	 */
	private final static int H_EDGE_PADDING = 10;

	/**
	 * Top margin in pixels; getMinimumSize adds it once at the start, once after the name line and
	 * twice at the end.
	 */
	private final static int V_EDGE_PADDING = 5;

	private ColorInfo _normal_font_color = new ColorInfo(0xFFFFFF);
	private ColorInfo _focus_font_color = new ColorInfo(0x000000);

	private ColorInfo _name_font_color = new ColorInfo(0xFFFF00);

	private String _name = "";
	private String _date = "";
	private int _grade = 0;
	private int _min_value = 0;
	private int _max_value = 5;

	private UiImage _grade_icon_full = null;
	private UiImage _grade_icon_empty = null;

	private TextCycler _date_text_cycler = null;

	/**
	 * Font for the name only; the date and all size sums for the date use getFont() instead.
	 */
	private FontInfo _name_font = ResourceConfiguration.COMMON.Default_System_Font;

	public GradeListItem(
		String name,
		int aMinValue,
		int aMaxValue
		) {
		_name = name != null ? name : "";
		_date = "";
		_min_value = aMinValue;
		_max_value = aMaxValue;
		_grade = _min_value;

		_grade_icon_empty = null;
		_grade_icon_full = null;

		_date_text_cycler = null;

		initIcon();
	}

	public GradeListItem(
		String name,
		String date,
		int aMinValue,
		int aMaxValue,
		int aEmptyIconResourceId,
		int aFullIconResourceId
		) {
		_name = name != null ? name : "";
		_date = date != null ? date : "";
		_min_value = aMinValue;
		_max_value = aMaxValue;
		_grade = _min_value;

		_date_text_cycler = null;

		// Integer.MIN_VALUE in either id means no resource icons, so both stay null and the drawn
		// icons from initIcon are used.
		if (aEmptyIconResourceId != Integer.MIN_VALUE
				&& aFullIconResourceId != Integer.MIN_VALUE) {
			_grade_icon_empty = new UiImage(aEmptyIconResourceId);
			_grade_icon_full = new UiImage(aFullIconResourceId);
		} // if

		if (_grade_icon_empty == null || _grade_icon_empty == null)
			initIcon();
	}

	/**
	 * Builds both grade icons as 7 by 21 pixel bitmaps: the empty one is a white outline, the full
	 * one is the same outline with a solid coloured fill inset by one pixel.
	 */
	private void initIcon() {
		int rect_width = 7;
		int rect_height = 21;
		Bitmap image = Bitmap.createBitmap(rect_width, rect_height, Bitmap.Config.ARGB_8888);
		Canvas graphics = new Canvas(image);
		Paint paint = new Paint();
		paint.setARGB(0xff, 0xff, 0xff, 0xff);
		paint.setStyle(Paint.Style.STROKE);
		graphics.drawRect(0, 0, rect_width, rect_height, paint);
		_grade_icon_empty = new UiImage(image);

		image = Bitmap.createBitmap(rect_width, rect_height, Bitmap.Config.ARGB_8888);
		Canvas full_graphics = new Canvas(image);
		paint.setARGB(0xff, 0xff, 0xff, 0xff);
		paint.setStyle(Paint.Style.STROKE);
		full_graphics.drawRect(0, 0, rect_width, rect_height, paint);
		paint.setARGB(0xff, 0xff, 0x66, 0x99);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		full_graphics.drawRect(1, 1, rect_width - 1, rect_height - 1, paint);
		_grade_icon_full = new UiImage(image);
	} // initIcon

	public void setGradeIcon(
		int aEmptyIconResourceId,
		int aFullIconResourceId
		) {
		// The fields are never null after construction, so passing Integer.MIN_VALUE here keeps
		// the current icons.
		if (aEmptyIconResourceId != Integer.MIN_VALUE
				&& aFullIconResourceId != Integer.MIN_VALUE) {
			_grade_icon_empty = new UiImage(aEmptyIconResourceId);
			_grade_icon_full = new UiImage(aFullIconResourceId);
		} // if

		if (_grade_icon_empty == null || _grade_icon_empty == null)
			initIcon();
	}

	public void setName(
		String name
		) {
		_name = name != null ? name : "";

		// The cycler was built from the old text and the width left after the old name, so it is
		// dropped; onPaint makes a new one when needed.
		if (_date_text_cycler != null) {
			_date_text_cycler.cancelCycling();
			_date_text_cycler = null;
		}

		relayout();

		UiControlState control_state = UiControlState.CONTROL_CHANGED;
		Enumeration iter = getStateListeners().elements();
		while (iter.hasMoreElements()) {
			IUiControlStateListener listener = (IUiControlStateListener) iter.nextElement();
			listener.onStateChanged(this, control_state);
		} // while
	}

	public String getName() {
		return _name;
	}

	public void setDate(
		String date
		) {
		_date = date != null ? date : "";

		if (_date_text_cycler != null) {
			_date_text_cycler.cancelCycling();
			_date_text_cycler = null;
		}

		relayout();

		UiControlState control_state = UiControlState.CONTROL_CHANGED;
		Enumeration iter = getStateListeners().elements();
		while (iter.hasMoreElements()) {
			IUiControlStateListener listener = (IUiControlStateListener) iter.nextElement();
			listener.onStateChanged(this, control_state);
		} // while
	}

	public String getDate() {
		return _date;
	}

	public void setGrade(
		int grade
		) {
		// Clamps into the min..max range without relayout or listener calls; with min 0 and max 5,
		// setGrade(7) stores 5 and setGrade(-2) stores 0.
		if (grade < _min_value)
			_grade = _min_value;
		else if (grade > _max_value)
			_grade = _max_value;
		else
			_grade = grade;
	}

	public int getGrade() {
		return _grade;
	}

	public int getMinValue() {
		return _min_value;
	}

	public int getMaxValue() {
		return _max_value;
	}

	public void setNameFontColor(
		ColorInfo aColor
		) {
		_name_font_color = aColor;
	}

	public ColorInfo getNameFontColor() {
		return _name_font_color;
	}

	public void setNormalFontColor(
		ColorInfo aColor
		) {
		_normal_font_color = aColor;
	}

	public ColorInfo getNormalFontColor() {
		return _normal_font_color;
	}

	public void setFocusFontColor(
		ColorInfo aColor
		) {
		_focus_font_color = aColor;
	}

	public ColorInfo getFocusFontColor() {
		return _focus_font_color;
	}

	@Override
	public Size getMinimumSize(
		int aLimitedWidth
		) {
		// Worked example with a name 40 px wide, name font 12 px high, date 60 px wide, icons 7 by
		// 21 and max 5: height 5 becomes 12+4+5 = 21, width 40+10 = 50; the date adds 0 height (21
		// > 9) and 60+10 width, giving 120, then 130 after the right edge; the grade row adds 21+4
		// height and needs 10+5*7+4*3+10 = 67 width, less than 130; the final margin gives a size
		// of 130 by 56.
		final int padding = 3 + 1;
		final int h_padding = 10;
		final int grade_icon_padding = 3;
		int height = 0, width = 0;

		height += V_EDGE_PADDING;
		width += H_EDGE_PADDING;

		if (_name != null && !_name.equals("")) {
			// Assignment, not addition, so the earlier top margin is replaced by this line's own
			// margin.
			height = _name_font.getHeightInPixel() + padding;
			height += V_EDGE_PADDING;

			width = _name_font.getStringWidthInPixel(_name) + H_EDGE_PADDING;
		} // if

		if (_date != null && !_date.equals("")) {
			// The date only adds height when there is no name line, because it shares that line;
			// without a name it also takes no gap before it.
			height += ((height > padding + V_EDGE_PADDING) ? 0 : getFont().getHeightInPixel() + padding);
			width += ((width > padding) ? getFont().getStringWidthInPixel(_date) + h_padding : getFont().getStringWidthInPixel(
				_date));
		} // if

		width += H_EDGE_PADDING;

		if (_min_value >= 0 && _max_value >= 0 && _grade >= 0 && _grade_icon_empty != null
				&& _grade_icon_full != null) {
			int grade_width = H_EDGE_PADDING;

			height += Math.max(_grade_icon_full.getHeight(), _grade_icon_empty.getHeight()) + padding;

			int icon_width = Math.max(_grade_icon_full.getWidth(), _grade_icon_empty.getWidth());

			// Icon count is the maximum value, not max minus min, matching the full plus empty
			// icons that onPaint draws.
			grade_width += (_max_value * icon_width + (_max_value - 1) * grade_icon_padding + H_EDGE_PADDING);

			if (grade_width > width)
				width = grade_width;
		} // if

		height += 2 * V_EDGE_PADDING;

		Size minimum_size = new Size(width, height);
		// A positive width limit from the caller replaces the computed width; height is kept.
		if (aLimitedWidth > 0)
			minimum_size.setWidth(aLimitedWidth);

		return minimum_size;
	} // getMinimumSize

	@Override
	protected KeyResult doKeyEvent(
		KeyCode keyCode,
		KeyState keyState
		) {
		// Keys are never consumed, so the list owning this row handles navigation.
		return KeyResult.KEY_RESULT_NOT_CONSUMED;
	}

	@Override
	protected void doStylusEvent(
		StylusEvent aStylusEvent
		) {
		// check is located in this item
		Size current_size = getSize();
		// The bounds start at 0,0, so the test expects the stylus position in the row's own
		// coordinates.
		Rect current_rect = new Rect(0, 0, current_size.getWidth(), current_size.getHeight());

		boolean isInListItem = current_rect.isLocatedInRect(aStylusEvent.getPosition());

		if (aStylusEvent.getEventType() == StylusEvent.STYLUS_PRESSED && isInListItem && isVisible() && !isFocused())
			setFocus(true);
	} // doStylusEvent

	@Override
	protected void onPaint(
		UiGraphics graphics
		) {
		if (!isVisible())
			return;

		int text_left, text_top;
		final int h_padding = 10;

		if (!isFocused()) {
			if (_date_text_cycler != null) {
				_date_text_cycler.cancelCycling();
				_date_text_cycler = null;
			} // if
		}
		else // if( isFocused() )
		{
			// Width left for the date is the row width minus the name, its gap and both edge
			// margins.
			text_left = (_name.equals("") ? 0 : _name_font.getStringWidthInPixel(_name) + h_padding) +
					H_EDGE_PADDING;

			Size current_size = getSize();
			int limited_width = current_size.getWidth() - text_left - H_EDGE_PADDING;
			int text_line_count = UiGraphics.calTextLineCount(getFont(), getDate(), limited_width);
			// Only a date that would wrap gets a cycler, and an existing one is kept so repeated
			// paints do not restart it.
			if (text_line_count > 1 && _date_text_cycler == null) {
				_date_text_cycler = new TextCycler("text", getDate(), limited_width, getFont(), this);
				_date_text_cycler.execute();
			} // if
		} // if

		Size current_size = getSize();
		FontInfo current_font = getFont();
		final int grade_icon_padding = 3;

		if (isFocused()) {
			// paint focus rectangle
			int start_x = 0;
			int start_y = 0;
			Size focused_size = getSize();
			// Focus frame is inset 3 px on each side; the inner fill is a further 1 px in on every
			// edge, leaving a 1 px coloured border.
			focused_size.setWidth(focused_size.getWidth() - 2 * 3 - start_x);
			focused_size.setHeight(focused_size.getHeight() - 1 - start_y + 1);

			graphics.setCurrentColor(new ColorInfo(42, 190, 195));
			graphics.fillRoundRect(3, start_y, focused_size.getWidth(), focused_size.getHeight(), 3, 3);
			graphics.setCurrentColor(new ColorInfo(212, 255, 244));
			graphics.fillRoundRect(3 + 1, start_y + 1, focused_size.getWidth() - 2, focused_size.getHeight() - 2, 2, 2);

			// paint gradient background for focused item
			int start_red = 208, start_green = 242, start_blue = 240;

			focused_size.setWidth(focused_size.getWidth() - 4);
			focused_size.setHeight(focused_size.getHeight() - 4);

			// Each pass draws one line from the top and its mirror from the bottom, blending from
			// the light start colour toward the darker one at the middle; for an inner height of
			// 20, idx runs 1 to 10 and red goes from 208 to 208+9*(-58)/9 = 150. Math.max keeps
			// the divisor at least 1 for very short rows.
			for (int color_idx = 1; color_idx < focused_size.getHeight() / 2 + 1; color_idx++) {
				int mid_red = start_red + (color_idx - 1) * (150 - 208) / Math.max(1, focused_size.getHeight() / 2 - 1);
				int mid_green = start_green + (color_idx - 1) * (212 - 242) / Math.max(1, focused_size.getHeight() / 2 - 1);
				int mid_blue = start_blue + (color_idx - 1) * (209 - 240) / Math.max(1, focused_size.getHeight() / 2 - 1);
				graphics.setCurrentColor(new ColorInfo(mid_red, mid_green, mid_blue));
				graphics.drawLine(3 + 2, color_idx + 1, 3 + 2 + focused_size.getWidth() - 1, color_idx + 1);
				graphics.drawLine(
					3 + 2,
					focused_size.getHeight() + 1 - color_idx,
					3 + 2 + focused_size.getWidth() - 1,
					focused_size.getHeight() + 1 - color_idx);
			} // for
		} // if

		text_left = H_EDGE_PADDING;
		text_top = V_EDGE_PADDING;

		// Nothing else to draw when there is no name and no grade icon slots.
		if (_name.equals("") && _max_value <= 0)
			return;

		if (!_name.equals("")) {
			ColorInfo orig_color = graphics.getCurrentColor();
			graphics.setCurrentColor(_name_font_color);
			graphics.setCurrentFont(_name_font);
			graphics.drawString(_name, text_left, text_top, 3);
			text_left += _name_font.getStringWidthInPixel(_name) + h_padding;
			graphics.setCurrentColor(orig_color);
			graphics.setCurrentFont(current_font);
		} // if

		if (!_date.equals("")) {
			// Moves the date down by the difference between the two font heights; with a 16 px
			// name font and 12 px date font that is 4 px.
			text_top += (Math.max(_name_font.getHeightInPixel(), getFont().getHeightInPixel()) - Math.min(
				_name_font.getHeightInPixel(),
				getFont().getHeightInPixel()));
			if (_date_text_cycler != null && _date_text_cycler.isCycling()) {
				Rect orig_clip_rect = graphics.getClippingRect();

				if (isFocused())
					graphics.setCurrentColor(_focus_font_color);
				else
					graphics.setCurrentColor(_normal_font_color);
				// The clip keeps the scrolling text inside the date area, and shifting it left by
				// the cycler's current offset makes it scroll; the original clip is restored
				// after.
				graphics.clipRect(new Rect(
					text_left,
					text_top,
					current_size.getWidth() - text_left - H_EDGE_PADDING,
					current_font.getHeightInPixel()));
				graphics.drawString(
					_date_text_cycler.getCyclingText(),
					text_left - _date_text_cycler.getCurrentHBase(),
					text_top,
					3);
				graphics.setClippingRect(orig_clip_rect);
			}
			else {
				drawTextInItem(graphics, _date, text_top, text_left);
			}
		} // if

		// Drops to the grade row by the height of the tallest font used on the text line.
		if (!_name.equals("") &&
				!_date.equals(""))
			text_top += Math.max(current_font.getHeightInPixel(), _name_font.getHeightInPixel());
		else if (!_name.equals("") && _date.equals(""))
			text_top += _name_font.getHeightInPixel();
		else if (_name.equals("") && !_date.equals(""))
			text_top += current_font.getHeightInPixel();

		text_left = H_EDGE_PADDING;

		// Negative values or missing icons leave the grade row undrawn, matching getMinimumSize,
		// which then reserves no room for it.
		if (_min_value < 0 || _max_value < 0 || _grade < 0 || _grade_icon_empty == null ||
				_grade_icon_full == null)
			return;

		for (int i = 0; i < _grade; i++) {
			graphics.drawImage(_grade_icon_full, text_left, text_top, 3);
			text_left += (_grade_icon_full.getWidth() + grade_icon_padding);
		} // for

		// Empty icons fill the rest up to the maximum, so the row always has max slots when the
		// grade is clamped.
		for (int i = 0; i < _max_value - _grade; i++) {
			graphics.drawImage(_grade_icon_empty, text_left, text_top, 3);
			text_left += (_grade_icon_empty.getWidth() + grade_icon_padding);
		} // for
	} // onPaint

	private void drawTextInItem(
		UiGraphics graphics,
		String text,
		int text_top,
		int text_left
		) {
		if (text.equals(""))
			return;

		Size current_size = getSize();
		FontInfo current_font = getFont();

		int lines = UiGraphics.calTextLineCount(
			current_font,
			text,
			current_size.getWidth() - text_left - H_EDGE_PADDING);

		// Only the first wrapped line is drawn; calTextInLine with index 0 returns the part that
		// fits the width.
		String tmp = UiGraphics.calTextInLine(
			current_font,
			text,
			current_size.getWidth() - text_left - H_EDGE_PADDING,
			0);

		if (lines > 1) {
			String adjusted = "";

			// Removes one character at a time from the end and appends "..." until the result is
			// strictly narrower than the space, e.g. "abcdef" tries "abcde...", then "abcd..." and
			// so on.
			for (int idx2 = tmp.length() - 1; idx2 >= 0; idx2--) {
				adjusted = tmp.substring(0, idx2) + "...";
				if (current_font.getStringWidthInPixel(adjusted) < current_size.getWidth() - text_left - H_EDGE_PADDING)
					break;
			} // for
			tmp = adjusted;
		} // if

		if (isFocused())
			graphics.setCurrentColor(_focus_font_color);
		else
			graphics.setCurrentColor(_normal_font_color);
		graphics.drawString(tmp, text_left, text_top, 3);
	} // drawTextInItem

	@Override
	protected Size onLayout() {
		return null;
	} // onLayout

	@Override
	public void onTextCycling(
		String aCyclingText,
		FontInfo aUsedFont,
		int aCurrentHBase
		) {
		// The cycling arguments are not used here; onPaint reads the text and offset from the
		// cycler itself, so this only tells listeners that the control changed.
		UiControlState control_state = UiControlState.CONTROL_CHANGED;
		Enumeration iter = getStateListeners().elements();
		while (iter.hasMoreElements()) {
			IUiControlStateListener listener = (IUiControlStateListener) iter.nextElement();
			listener.onStateChanged(this, control_state);
		} // while
	} // onTextCycling
} // class GradeListItem

// end of file
