package com.zalteno.lcdui;

import com.norretix.util.basic.FileAccess;
import com.zalteno.lang.Point;
import com.zalteno.lang.Rect;
import com.zalteno.lang.Size;
import com.zalteno.lang.UiImage;
import com.zalteno.misui.ResourceConfiguration;

import java.util.Enumeration;
import java.util.Vector;

/**
 * TextPart is an inner class on purpose: its onPaint reads the focus state and the text cycler of
 * the enclosing list item, so it cannot become a static nested class without passing those in.
 */
public class GenericListItem extends ListItem implements ITextCyclerListener {
	// This class provides a generic list item with an optional icon part on
	// each side, a middle part holding text lines (each a TextPart) and an
	// optional background which can fix the height of the whole list item.

	class TextPart {
		// This class provides a text line of the middle part of a generic list
		// item. The text is drawn in a single line or broken into multiple
		// lines based on a flag of TextPart, after an optional icon at its
		// left side.

		private boolean _single_line = false;
		private UiImage _icon = null;
		private String _text_message = "";
		private ColorInfo _normal_font_color = new ColorInfo(16777215);
		private ColorInfo _focused_font_color = new ColorInfo(0);
		private FontInfo _font = ResourceConfiguration.COMMON.Default_System_Font;

		public TextPart(int aIconResourceId, String aTextMessage, boolean aSingleLine, ColorInfo aNormalFontColor,
				ColorInfo aFocusedFontColor, FontInfo aFont) {
			// Constructor of a text part using a resource image, identified by
			// its resource id, as its icon at left side. The text is lined in
			// multiple lines or a single line based on the flag of
			// "aSingleLine". Colors for normal and focused states and the font
			// are specified individually.

			_icon = new UiImage(aIconResourceId);
			_single_line = aSingleLine;
			_text_message = aTextMessage;
			_normal_font_color = aNormalFontColor;
			_focused_font_color = aFocusedFontColor;
			_font = aFont;
		}

		public TextPart(String aIconPath, String aTextMessage, boolean aSingleLine, ColorInfo aNormalFontColor,
				ColorInfo aFocusedFontColor, FontInfo aFont) {
			// Constructor of a text part using an image file, given by
			// "aIconPath", as its icon at left side. The text is lined in
			// multiple lines or a single line based on the flag of
			// "aSingleLine". Colors for normal and focused states and the font
			// are specified individually.

			_icon = new UiImage(aIconPath);
			_single_line = aSingleLine;
			_text_message = aTextMessage;
			_normal_font_color = aNormalFontColor;
			_focused_font_color = aFocusedFontColor;
			_font = aFont;
		}

		public TextPart(String aTextMessage, boolean aSingleLine, ColorInfo aNormalFontColor,
				ColorInfo aFocusedFontColor, FontInfo aFont) {
			// Constructor of a text part without any icon. The text is lined
			// in multiple lines or a single line based on the flag of
			// "aSingleLine". Colors for normal and focused states and the font
			// are specified individually.

			_icon = null;
			_single_line = aSingleLine;
			_text_message = aTextMessage;
			_normal_font_color = aNormalFontColor;
			_focused_font_color = aFocusedFontColor;
			_font = aFont;
		}

		public boolean isSingleLine() {
			return _single_line;
		}

		public String getText() {
			return _text_message;
		}

		public ColorInfo getNormalFontColor() {
			return _normal_font_color;
		}

		public ColorInfo getFocusedFontColor() {
			return _focused_font_color;
		}

		public FontInfo getFont() {
			return _font;
		}

		/**
		 * Multi-line parts always return 0, so only single-line parts can start the text cycler.
		 */
		public int calcOverWidth(int aLimitedWidth) {
			// Calculate the width by which the text exceeds the given limited
			// width (less the icon, if any). Only single line text is
			// considered; it is used to decide whether the text needs cycling.

			int over_width = 0;

			if (isSingleLine()) {
				// Narrow the space available for the text (after the icon) if
				// an existing icon fits into it

				int left_space = aLimitedWidth;

				// The icon narrows the text space only when some room is left afterwards. Example:
				// width 100, icon 20 wide and padding 3 leave 77 pixels, so a text 90 pixels wide
				// is over by 13. With a 98 pixel icon 100 - 98 - 3 is negative, and the full 100
				// pixels are used.
				if (_icon != null && _icon.exists())
					if (left_space - _icon.getWidth() - H_PART_PADDING > 0)
						left_space -= _icon.getWidth() + H_PART_PADDING;

				// Calculate the width not fitting into the text drawing area

				int text_width_in_pixel = UiGraphics.calcTextWidthInPixels(this.getFont(), this.getText());

				if (text_width_in_pixel > left_space)
					over_width = text_width_in_pixel - left_space;
			}

			return over_width;
		}

		/**
		 * A single-line part always counts as one line, even when its text is wider than the
		 * space.
		 */
		public int calcRequiredLineCount(int aLimitedWidth) {
			// Calculate the number of displayed text lines based on the given
			// available limited width. Icon, text message and its font are
			// considered on calculation.

			int avail_text_width = aLimitedWidth;

			// Narrow the space available for the text (after the icon) if an
			// existing icon fits into it

			if (_icon != null && _icon.exists())
				if (avail_text_width - _icon.getWidth() - H_PART_PADDING > 0)
					avail_text_width -= _icon.getWidth() + H_PART_PADDING;

			// A single line text part always takes one line

			int text_lines = this.isSingleLine() ? 1 : UiGraphics.calTextLineCount(this.getFont(), this.getText(),
					avail_text_width);

			return text_lines;
		}

		public int calcRequiredHeight(int aLimitedWidth) {
			// Calculate the height needed to draw this text part based on the
			// given available limited width. Icon, text message and its font
			// are considered on calculation.

			// The height of all lines plus the paddings between them

			int text_lines = this.calcRequiredLineCount(aLimitedWidth);

			int required_text_drawn_height = 0;

			// Each line after the first adds its height plus V_LINE_PADDING. Example: font height
			// 12 and three lines give 12 + (12 + 3) * 2 = 42.
			required_text_drawn_height += 1 < text_lines ? (UiGraphics.calcTextHeightInPixels(this.getFont()))
					+ (UiGraphics.calcTextHeightInPixels(this.getFont()) + V_LINE_PADDING) * (text_lines - 1)
					: UiGraphics.calcTextHeightInPixels(this.getFont());

			// The icon height is used if the icon is taller than the text

			if (this._icon != null && this._icon.getHeight() > required_text_drawn_height)
				required_text_drawn_height = this._icon.getHeight();

			return required_text_drawn_height;
		}

		public void onPaint(UiGraphics aGraphics, int aLimitedWidth) {
			// The icon is drawn first, then the text message in a single line
			// or multiple lines next to it.

			int avail_text_width = aLimitedWidth;
			boolean is_over_width = false;

			if (this.calcOverWidth(aLimitedWidth) > 0)
				is_over_width = true;

			int text_left_base = 0;

			// The icon is drawn at the origin and the text starts after it

			if (this._icon != null && this._icon.exists()) {
				// The icon sits at the top left of the part; the text begins after it and the
				// padding.
				aGraphics.drawImage(this._icon, 0, 0, 3);
				text_left_base += this._icon.getWidth() + H_PART_PADDING;
			}

			// Font and color depend on the focused state of the list item

			aGraphics.setCurrentFont(_font);

			aGraphics.setCurrentColor(GenericListItem.this.isFocused() ? _focused_font_color : _normal_font_color);

			// The text is clipped to the area right of the icon. While the
			// text cycler runs, over-wide text is shifted left by its current
			// horizontal base.

			int text_top_point = 0;
			Rect orig_clip_rect = aGraphics.getClippingRect();
			// The clip starts after the icon whenever an icon exists, so text shifted left by the
			// cycler is hidden behind the clip edge rather than painted over the icon.
			aGraphics.clipRect(new Rect(orig_clip_rect.getLeft() + ((this._icon != null && this._icon.exists()) ? this._icon
					.getWidth() + H_PART_PADDING : 0), orig_clip_rect.getTop(), orig_clip_rect.getWidth()
					- ((this._icon != null && this._icon.exists()) ? this._icon.getWidth() + H_PART_PADDING : 0),
					orig_clip_rect.getHeight()));

			if (this.isSingleLine()) {
				// Every over-wide single-line part shifts by the same horizontal base, although
				// the cycler was created for the text of the widest part only. Parts that fit, or
				// any part while no cycler is cycling, are drawn unshifted.
				aGraphics.drawString(this.getText(), text_left_base
						- ((is_over_width && GenericListItem.this._list_cycler != null && GenericListItem.this._list_cycler
								.isCycling()) ? GenericListItem.this._list_cycler.getCurrentHBase() : 0), 0,
						3);
			} else {
				// Narrow the space available for the text (after the icon) if
				// an existing icon fits into it

				if (this._icon != null && this._icon.exists())
					if (avail_text_width - this._icon.getWidth() - H_PART_PADDING > 0)
						avail_text_width -= this._icon.getWidth() + H_PART_PADDING;

				int text_lines = UiGraphics.calTextLineCount(this._font, this.getText(), avail_text_width);
				text_top_point = 0;

				int font_height = this._font.getHeightInPixel();

				// All lines but the last are drawn expanded to the available
				// width

				for (int line_index = 0; line_index < text_lines; line_index++) {
					String tmp = UiGraphics.calTextInLine(this._font, this.getText(), avail_text_width, line_index);

					// All lines except the last are stretched to the available width; the last one
					// is drawn at its natural width.
					if (line_index < text_lines - 1) {
						aGraphics.drawStringByExpandedMode(
								tmp,
								text_left_base
										- ((is_over_width && GenericListItem.this._list_cycler != null && GenericListItem.this._list_cycler
												.isCycling()) ? GenericListItem.this._list_cycler.getCurrentHBase()
												: 0), text_top_point, avail_text_width);
					} else {
						aGraphics.drawString(
								tmp,
								text_left_base
										- ((is_over_width && GenericListItem.this._list_cycler != null && GenericListItem.this._list_cycler
												.isCycling()) ? GenericListItem.this._list_cycler.getCurrentHBase()
												: 0), text_top_point, 3);
					}

					// Lines advance by the font height plus V_LINE_PADDING, matching the line
					// spacing used by calcRequiredHeight.
					text_top_point += font_height + V_LINE_PADDING;
				}
			}

			// Restore the original clipping rectangle

			aGraphics.setClippingRect(orig_clip_rect);
		}

		private static final int H_LINE_PADDING = 3;
		private static final int V_LINE_PADDING = 3;
	}

	// It records image object of left icon and its focused icon
	private UiImage _left_icon = null;
	private UiImage _left_focused_icon = null;

	// It records image object of right icon and its focused icon
	private UiImage _right_icon = null;
	private UiImage _right_focused_icon = null;

	// It records image object of background icon and its focused icon
	private UiImage _background_icon = null;
	private UiImage _background_focused_icon = null;
	private boolean _fixed_height_based_on_bg = false;

	// List holding all text lines of the middle part, each defined as an
	// instance of "TextPart"

	private Vector _messages = new Vector();

	// Shared paddings among all parts in generic list item

	private int _padding_top = 0;
	private int _padding_bottom = 0;
	private int _padding_left = 0;
	private int _padding_right = 0;
	private int _padding_middle_line = 5;

	// Widths of the left list part and the right list part

	private int _left_part_width = 0;
	private int _right_part_width = 0;

	// Text cycler for a text line which does not fit into the drawing area

	private TextCycler _list_cycler = null;

	/**
	 * Defaults: all paddings are 0 except 5 between text lines, and both side parts have width 0,
	 * so side icons cannot be set on such an item.
	 */
	public GenericListItem() {
		// Constructor of generic list item with default paddings and zero
		// width of both side list parts

		super();
	}

	/**
	 * The paddings are fixed for the lifetime of the item because no setters exist for them. The
	 * side part widths also decide whether side icons can be set at all.
	 */
	public GenericListItem(int aPaddingLeft, int aPaddingTop, int aPaddingRight, int aPaddingBottom,
			int aPaddingMiddleLine, int aLeftPartWidth, int aRightPartWidth) {
		// Constructor of generic list item with specified paddings and widths
		// of both side list parts: left part and right part

		super();

		_padding_top = aPaddingTop;
		_padding_bottom = aPaddingBottom;
		_padding_left = aPaddingLeft;
		_padding_right = aPaddingRight;

		_padding_middle_line = aPaddingMiddleLine;

		_left_part_width = aLeftPartWidth;
		_right_part_width = aRightPartWidth;
	}

	public void setLeftIcon(int aIconResourceId, int aFocusedIconResourceId, boolean aNeedLateBinding) {
		// Set left icon and its focused icon identified by resource ids.
		// Unless late binding is requested, icons which do not exist are
		// dropped.
		//
		// CONTROL_CHANGED is issued to all state change listeners when the
		// icons change

		int current_left_icon_id = (this._left_icon != null) ? _left_icon.getResourceId() : Integer.MIN_VALUE;
		int current_left_focused_icon_id = (this._left_focused_icon != null) ? _left_focused_icon.getResourceId()
				: Integer.MIN_VALUE;

		// Integer.MIN_VALUE serves both as the "no icon" request and as the id reported for a
		// missing icon. Asking to remove icons that are already absent therefore changes nothing
		// and sends no notification.
		if (current_left_icon_id != aIconResourceId || current_left_focused_icon_id != aFocusedIconResourceId) {

			// A resource id of Integer.MIN_VALUE removes the icon. Otherwise a
			// new "UiImage" sized to the part width is created

			if (aIconResourceId == Integer.MIN_VALUE)
				_left_icon = null;
			else {
				if (current_left_icon_id != aIconResourceId) {
					// A side part width of 0 or less skips creation altogether, so the previous
					// icon, if any, stays in place although the id differs. Icons are scaled to a
					// square of part width by part width.
					if (this.getLeftPartWidth() > 0) {
						_left_icon = new UiImage(aIconResourceId, this.getLeftPartWidth(), this.getLeftPartWidth());

						// With late binding the image is kept even if it does not exist yet, so it
						// can be drawn once it becomes available. Without late binding a missing
						// image clears the field.
						if (!aNeedLateBinding && !_left_icon.exists())
							_left_icon = null;
					}
				}
			}

			if (aFocusedIconResourceId == Integer.MIN_VALUE)
				_left_focused_icon = null;
			else {
				if (current_left_focused_icon_id != aFocusedIconResourceId) {
					if (this.getLeftPartWidth() > 0) {
						_left_focused_icon = new UiImage(aFocusedIconResourceId, this.getLeftPartWidth(), this
								.getLeftPartWidth());

						if (!aNeedLateBinding && !_left_focused_icon.exists())
							_left_focused_icon = null;
					}
				}
			}

			// All state change listeners will be issued with presentation
			// configurations changed event (CONTROL_CHANGED)
			// hint

			Enumeration iter = this.getStateListeners().elements();

			while (iter.hasMoreElements()) {
				IUiControlStateListener listener = (IUiControlStateListener) iter.nextElement();
				listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
			}
		}
	}

	public void setLeftIcon(String aIconPath, String aFocusedIconPath, boolean aNeedLateBinding) {
		// Set left icon and its focused icon identified by file paths.
		// Unless late binding is requested, icons which do not exist are
		// dropped.
		//
		// CONTROL_CHANGED is issued to all state change listeners when the
		// icons change

		String current_left_icon_path = ((this._left_icon != null) ? _left_icon.getPath() : "");
		String current_left_focused_icon_path = ((this._left_focused_icon != null) ? _left_focused_icon.getPath() : "");

		// Both the stored paths and the requested ones are compared after
		// FileAccess.verifyFilePath, so two spellings that verify to the same path count as
		// unchanged. The paths must not be null because they are dereferenced here or by trim()
		// below.
		if (!(current_left_icon_path.equals(FileAccess.verifyFilePath(aIconPath)) && current_left_focused_icon_path
				.equals(FileAccess.verifyFilePath(aFocusedIconPath)))) {

			// An empty path removes the icon. Otherwise a new "UiImage" sized
			// to the part width is created

			if (aIconPath.trim().equals(""))
				_left_icon = null;
			else {
				if (!current_left_icon_path.equals(FileAccess.verifyFilePath(aIconPath))) {
					if (this.getLeftPartWidth() > 0) {
						_left_icon = new UiImage(aIconPath, this.getLeftPartWidth(), this.getLeftPartWidth());

						if (!aNeedLateBinding && !_left_icon.exists())
							_left_icon = null;
					}
				}
			}

			if (aFocusedIconPath.trim().equals(""))
				_left_focused_icon = null;
			else {
				if (!current_left_focused_icon_path.equals(FileAccess.verifyFilePath(aFocusedIconPath))) {
					if (this.getLeftPartWidth() > 0) {
						_left_focused_icon = new UiImage(aFocusedIconPath, this.getLeftPartWidth(), this
								.getLeftPartWidth());

						if (!aNeedLateBinding && !_left_focused_icon.exists())
							_left_focused_icon = null;
					}
				}
			}

			// All state change listeners will be issued with presentation
			// configurations changed event (CONTROL_CHANGED)
			// hint

			Enumeration iter = this.getStateListeners().elements();

			while (iter.hasMoreElements()) {
				IUiControlStateListener listener = (IUiControlStateListener) iter.nextElement();
				listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
			}
		}
	}

	public void setRightIcon(int aIconResourceId, int aFocusedIconResourceId, boolean aNeedLateBinding) {
		// Set right icon and its focused icon identified by resource ids.
		// Unless late binding is requested, icons which do not exist are
		// dropped.
		//
		// CONTROL_CHANGED is issued to all state change listeners when the
		// icons change

		int current_right_icon_id = (this._right_icon != null) ? _right_icon.getResourceId() : Integer.MIN_VALUE;
		int current_right_focused_icon_id = (this._right_focused_icon != null) ? _right_focused_icon.getResourceId()
				: Integer.MIN_VALUE;

		if (current_right_icon_id != aIconResourceId || current_right_focused_icon_id != aFocusedIconResourceId) {

			// A resource id of Integer.MIN_VALUE removes the icon. Otherwise a
			// new "UiImage" sized to the part width is created

			if (aIconResourceId == Integer.MIN_VALUE)
				_right_icon = null;
			else {
				if (current_right_icon_id != aIconResourceId) {
					if (this.getRightPartWidth() > 0) {
						_right_icon = new UiImage(aIconResourceId, this.getRightPartWidth(), this.getRightPartWidth());

						if (!aNeedLateBinding && !_right_icon.exists())
							_right_icon = null;
					}
				}
			}

			if (aFocusedIconResourceId == Integer.MIN_VALUE)
				_right_focused_icon = null;
			else {
				if (current_right_focused_icon_id != aFocusedIconResourceId) {
					if (this.getRightPartWidth() > 0) {
						_right_focused_icon = new UiImage(aFocusedIconResourceId, this.getRightPartWidth(), this
								.getRightPartWidth());

						if (!aNeedLateBinding && !_right_focused_icon.exists())
							_right_focused_icon = null;
					}
				}
			}

			// All state change listeners will be issued with presentation
			// configurations changed event (CONTROL_CHANGED)
			// hint

			Enumeration iter = this.getStateListeners().elements();

			while (iter.hasMoreElements()) {
				IUiControlStateListener listener = (IUiControlStateListener) iter.nextElement();
				listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
			}
		}
	}

	public void setRightIcon(String aIconPath, String aFocusedIconPath, boolean aNeedLateBinding) {
		// Set right icon and its focused icon identified by file paths.
		// Unless late binding is requested, icons which do not exist are
		// dropped.
		//
		// CONTROL_CHANGED is issued to all state change listeners when the
		// icons change

		String current_right_icon_path = ((this._right_icon != null) ? _right_icon.getPath() : "");
		String current_right_focused_icon_path = ((this._right_focused_icon != null) ? _right_focused_icon.getPath()
				: "");

		if (!(current_right_icon_path.equals(FileAccess.verifyFilePath(aIconPath)) && current_right_focused_icon_path
				.equals(FileAccess.verifyFilePath(aFocusedIconPath)))) {

			// An empty path removes the icon. Otherwise a new "UiImage" sized
			// to the part width is created

			if (aIconPath.trim().equals(""))
				_right_icon = null;
			else {
				if (!current_right_icon_path.equals(FileAccess.verifyFilePath(aIconPath))) {
					if (this.getRightPartWidth() > 0) {
						_right_icon = new UiImage(aIconPath, this.getRightPartWidth(), this.getRightPartWidth());

						if (!aNeedLateBinding && !_right_icon.exists())
							_right_icon = null;
					}
				}
			}

			if (aFocusedIconPath.trim().equals(""))
				_right_focused_icon = null;
			else {
				if (!current_right_focused_icon_path.equals(FileAccess.verifyFilePath(aFocusedIconPath))) {
					if (this.getRightPartWidth() > 0) {
						_right_focused_icon = new UiImage(aFocusedIconPath, this.getRightPartWidth(), this
								.getRightPartWidth());

						if (!aNeedLateBinding && !_right_focused_icon.exists())
							_right_focused_icon = null;
					}
				}
			}

			// All state change listeners will be issued with presentation
			// configurations changed event (CONTROL_CHANGED)
			// hint

			Enumeration iter = this.getStateListeners().elements();

			while (iter.hasMoreElements()) {
				IUiControlStateListener listener = (IUiControlStateListener) iter.nextElement();
				listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
			}
		}
	}

	public void setBackgroundIcon(int aIconResourceId, int aFocusedIconResourceId, boolean aFixedHeightBasedOnBackground) {
		// Set background icon and its focused icon identified by resource
		// ids. Icons which do not exist are dropped.
		//
		// Flag "aFixedHeightBasedOnBackground" makes the height of the
		// background icon the minimum height of this list item.
		//
		// CONTROL_CHANGED is issued to all state change listeners when the
		// icons change

		int current_background_icon_id = (this._background_icon != null) ? _background_icon.getResourceId()
				: Integer.MIN_VALUE;
		int current_background_focused_icon_id = (this._background_focused_icon != null) ? _background_focused_icon
				.getResourceId() : Integer.MIN_VALUE;

		// Listeners are notified only when one of the ids differs from the current one.
		if (current_background_icon_id != aIconResourceId
				|| current_background_focused_icon_id != aFocusedIconResourceId) {

			// A resource id of Integer.MIN_VALUE removes the icon. Otherwise a
			// new "UiImage" is created

			if (aIconResourceId == Integer.MIN_VALUE)
				_background_icon = null;
			else {
				if (current_background_icon_id != aIconResourceId) {
					// Background images are not scaled to a part width and are always dropped when
					// they do not exist; late binding is not offered here.
					_background_icon = new UiImage(aIconResourceId);

					if (!_background_icon.exists())
						_background_icon = null;
				}
			}

			if (aFocusedIconResourceId == Integer.MIN_VALUE)
				_background_focused_icon = null;
			else {
				if (current_background_focused_icon_id != aFocusedIconResourceId) {
					_background_focused_icon = new UiImage(aFocusedIconResourceId);

					if (!_background_focused_icon.exists())
						_background_focused_icon = null;
				}
			}

			// The flag is only stored when one of the icons changes. Calling again with the same
			// icons but a different flag leaves the old flag in effect.
			_fixed_height_based_on_bg = aFixedHeightBasedOnBackground;

			// All state change listeners will be issued with presentation
			// configurations changed event (CONTROL_CHANGED)
			// hint

			Enumeration iter = this.getStateListeners().elements();

			while (iter.hasMoreElements()) {
				IUiControlStateListener listener = (IUiControlStateListener) iter.nextElement();
				listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
			}
		}
	}

	public void setBackgroundIcon(String aIconPath, String aFocusedIconPath, boolean aFixedHeightBasedOnBackground) {
		// Set background icon and its focused icon identified by file paths.
		// Icons which do not exist are dropped.
		//
		// Flag "aFixedHeightBasedOnBackground" makes the height of the
		// background icon the minimum height of this list item.
		//
		// CONTROL_CHANGED is issued to all state change listeners when the
		// icons change

		String current_background_icon_path = ((this._background_icon != null) ? _background_icon.getPath() : "");
		String current_background_focused_icon_path = ((this._background_focused_icon != null) ? _background_focused_icon
				.getPath()
				: "");

		if (!(current_background_icon_path.equals(FileAccess.verifyFilePath(aIconPath)) && current_background_focused_icon_path
				.equals(FileAccess.verifyFilePath(aFocusedIconPath)))) {

			// An empty path removes the icon. Otherwise a new "UiImage" is
			// created

			if (aIconPath.trim().equals(""))
				_background_icon = null;
			else {
				if (!current_background_icon_path.equals(FileAccess.verifyFilePath(aIconPath))) {
					_background_icon = new UiImage(aIconPath);

					if (!_background_icon.exists())
						_background_icon = null;
				}
			}

			if (aFocusedIconPath.trim().equals(""))
				_background_focused_icon = null;
			else {
				if (!current_background_focused_icon_path.equals(FileAccess.verifyFilePath(aFocusedIconPath))) {
					_background_focused_icon = new UiImage(aFocusedIconPath);

					if (!_background_focused_icon.exists())
						_background_focused_icon = null;
				}
			}

			_fixed_height_based_on_bg = aFixedHeightBasedOnBackground;

			// All state change listeners will be issued with presentation
			// configurations changed event (CONTROL_CHANGED)
			// hint

			Enumeration iter = this.getStateListeners().elements();

			while (iter.hasMoreElements()) {
				IUiControlStateListener listener = (IUiControlStateListener) iter.nextElement();
				listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
			}
		}
	}

	public void addTextLineInMiddle(int aIconResourceId, String aTextMessage, boolean aSingleLine,
			ColorInfo aNormalFontColor, ColorInfo aFocusedFontColor, FontInfo aFont) {
		// Add a text line with a resource icon to the middle part as a
		// "TextPart" instance. A null font falls back to the default system
		// font. Any running text cycler is cancelled and the item is laid out
		// again.
		//
		// CONTROL_CHANGED is issued to all state change listeners

		_messages.addElement(new TextPart(aIconResourceId, aTextMessage, aSingleLine, aNormalFontColor,
				aFocusedFontColor, (aFont == null) ? ResourceConfiguration.COMMON.Default_System_Font : aFont));

		// The cycler was built for the old text set, so it is cancelled and dropped. A fresh one
		// is created on the next focused paint.
		if (_list_cycler != null) {
			_list_cycler.cancelCycling();
			_list_cycler = null;
		}

		// The layout is recomputed before listeners are told of CONTROL_CHANGED, so they see the
		// new layout.
		relayout();

		// All state change listeners will be issued with presentation
		// configurations changed event (CONTROL_CHANGED)
		// hint

		Enumeration iter = this.getStateListeners().elements();

		while (iter.hasMoreElements()) {
			IUiControlStateListener listener = (IUiControlStateListener) iter.nextElement();
			listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
		}
	}

	public void addTextLineInMiddle(String aIconPath, String aTextMessage, boolean aSingleLine,
			ColorInfo aNormalFontColor, ColorInfo aFocusedFontColor, FontInfo aFont) {
		// Add a text line with a file icon to the middle part as a "TextPart"
		// instance. A null font falls back to the default system font. Any
		// running text cycler is cancelled and the item is laid out again.
		//
		// CONTROL_CHANGED is issued to all state change listeners

		_messages.addElement(new TextPart(aIconPath, aTextMessage, aSingleLine, aNormalFontColor, aFocusedFontColor,
				(aFont == null) ? ResourceConfiguration.COMMON.Default_System_Font : aFont));

		if (_list_cycler != null) {
			_list_cycler.cancelCycling();
			_list_cycler = null;
		}

		relayout();

		// All state change listeners will be issued with presentation
		// configurations changed event (CONTROL_CHANGED)
		// hint

		Enumeration iter = this.getStateListeners().elements();

		while (iter.hasMoreElements()) {
			IUiControlStateListener listener = (IUiControlStateListener) iter.nextElement();
			listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
		}
	}

	public void addTextLineInMiddle(String aTextMessage, boolean aSingleLine, ColorInfo aNormalFontColor,
			ColorInfo aFocusedFontColor, FontInfo aFont) {
		// Add a text line without icon to the middle part as a "TextPart"
		// instance. A null font falls back to the default system font. Any
		// running text cycler is cancelled and the item is laid out again.
		//
		// CONTROL_CHANGED is issued to all state change listeners

		_messages.addElement(new TextPart(aTextMessage, aSingleLine, aNormalFontColor, aFocusedFontColor,
				(aFont == null) ? ResourceConfiguration.COMMON.Default_System_Font : aFont));

		if (_list_cycler != null) {
			_list_cycler.cancelCycling();
			_list_cycler = null;
		}

		relayout();

		// All state change listeners will be issued with presentation
		// configurations changed event (CONTROL_CHANGED)
		// hint

		Enumeration iter = this.getStateListeners().elements();

		while (iter.hasMoreElements()) {
			IUiControlStateListener listener = (IUiControlStateListener) iter.nextElement();
			listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
		}
	}

	public void clearAllTextMessages() {
		// Clear all text lines added through "addTextLineInMiddle" and cancel
		// text cycling of this list item if any.
		//
		// CONTROL_CHANGED is issued to all state change listeners

		_messages.removeAllElements();

		if (_list_cycler != null) {
			_list_cycler.cancelCycling();
			_list_cycler = null;
		}

		relayout();

		// All state change listeners will be issued with presentation
		// configurations changed event (CONTROL_CHANGED)
		// hint

		Enumeration iter = this.getStateListeners().elements();

		while (iter.hasMoreElements()) {
			IUiControlStateListener listener = (IUiControlStateListener) iter.nextElement();
			listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
		}
	}

	public void setSize(Size aSize) {
		// Set the new size with relayout and notification

		this.setSize(aSize, true, true);
	}

	/**
	 * An unchanged size is ignored, so no relayout or notification happens when the same size is
	 * applied again.
	 */
	protected void setSize(Size aSize, boolean aRelayout, boolean aNotify) {
		// The size is only applied when it differs from the current size

		if (this.getSize().getWidth() != aSize.getWidth() || this.getSize().getHeight() != aSize.getHeight()) {
			super.setSize(aSize, aRelayout, aNotify);
		}
	}

	public Size getMinimumSize(int aLimitedWidth) {
		// Compute the minimum size of this list item. A limited width of 0
		// means each text line is measured in a single line.

		int minimum_width = 0;
		int minimum_height = 0;

		// Compute the required minimum width

		minimum_width += this.getPaddingLeft() + this.getLeftPartWidth() + getLeftPartPadding()
				+ getRightPartPadding() + this.getRightPartWidth() + this.getPaddingRight();

		// Compute the required minimum height

		minimum_height += this.getPaddingTop() + this.getPaddingBottom();

		// Compute the middle part width as the maximum among all text parts
		// and the middle part height as the sum of their heights

		int max_middle_part_width = 0;
		int max_middle_part_height = 0;

		// With a limited width of 0 every text part is measured as one line at its natural width,
		// and icons of text parts are ignored. Example: texts 80 and 120 pixels wide give a middle
		// width of 120.
		if (0 == aLimitedWidth) {
			for (int message_index = 0; message_index < _messages.size(); message_index++) {
				TextPart part = (TextPart) this._messages.elementAt(message_index);
				int part_width = UiGraphics.calcTextWidthInPixels(part.getFont(), part.getText());

				if (part_width > max_middle_part_width)
					max_middle_part_width = part_width;

				if (message_index > 0)
					max_middle_part_height += this.getPaddingMiddleLine();

				max_middle_part_height += UiGraphics.calcTextHeightInPixels(part.getFont());
			}
		} else {
			// Otherwise the middle part takes exactly the limited width and each part is measured
			// with wrapping and its icon. The result is not narrowed to the widest text.
			max_middle_part_width = aLimitedWidth;

			for (int message_index = 0; message_index < _messages.size(); message_index++) {
				TextPart part = (TextPart) this._messages.elementAt(message_index);

				if (message_index > 0)
					max_middle_part_height += this.getPaddingMiddleLine();

				max_middle_part_height += part.calcRequiredHeight(max_middle_part_width);
			}
		}

		// Side parts are square, so their widths also bound the height

		if (max_middle_part_height < this.getLeftPartWidth())
			max_middle_part_height = this.getLeftPartWidth();

		if (max_middle_part_height < this.getRightPartWidth())
			max_middle_part_height = this.getRightPartWidth();

		minimum_width += max_middle_part_width;
		minimum_height += max_middle_part_height;

		// If the height is fixed by the background, the height of the
		// background icon is used as the height of this list item

		if (_fixed_height_based_on_bg) {
			// With the flag set and a background icon present, its height replaces the whole
			// computed minimum height, paddings included. Without a background icon the flag has
			// no effect.
			if (this._background_icon != null)
				minimum_height = this._background_icon.getHeight();
		}

		return new Size(minimum_width, minimum_height);
	}

	/**
	 * Keys are always reported as not consumed, so the caller keeps handling them.
	 */
	protected KeyResult doKeyEvent(KeyCode keyCode, KeyState keyState) {
		// A generic list item does not handle key events

		return KeyResult.KEY_RESULT_NOT_CONSUMED;
	}

	protected void doStylusEvent(StylusEvent aStylusEvent) {
		// A stylus event of type 0 inside this visible, unfocused list item
		// sets the focus to it

		Size current_size = this.getSize();

		Rect current_rect = new Rect(0, 0, current_size.getWidth(), current_size.getHeight());

		// The rectangle starts at 0,0, so the stylus position is taken relative to this item.
		boolean isInListItem = current_rect.isLocatedInRect(aStylusEvent.getPosition());

		// Only events of type 0 are handled; the focus is set only when the item is visible and
		// not focused yet.
		if (aStylusEvent.getEventType() == StylusEvent.STYLUS_PRESSED && isInListItem && this.isVisible()
				&& !this.isFocused())
			this.setFocus(true);
	}

	protected void onPaint(UiGraphics aGraphics) {
		if (this.isVisible()) {
			// When focused, a text cycler is started for the text part
			// exceeding the available width the most. Otherwise any running
			// cycler is cancelled.

			if (this.isFocused()) {
				Size current_size = this.getSize();
				// This width is the middle part width, which is not clamped here. It is 0 or
				// negative when the item is narrower than its paddings and side parts, and then
				// every single-line text counts as over-wide.
				int limited_width = current_size.getWidth()
						- (this.getPaddingLeft() + this.getLeftPartWidth() + getLeftPartPadding()
								+ getRightPartPadding() + this.getRightPartWidth() + this.getPaddingRight());

				TextPart max_over_part = null;
				int max_over_width = 0;

				for (int message_index = 0; message_index < _messages.size(); message_index++) {
					TextPart part = (TextPart) this._messages.elementAt(message_index);

					int over_width = part.calcOverWidth(limited_width);

					if (over_width > 0)
						if (over_width > max_over_width) {
							max_over_part = part;
							max_over_width = over_width;
						}
				}

				if (null != max_over_part) {
					// The cycler is created once and kept while the item stays focused, even if
					// another part becomes the widest later. Only adding or clearing text lines,
					// or losing focus, discards it so that the next focused paint builds a new
					// one.
					if (null == this._list_cycler) {
						// This item is the cycler's listener. onTextCycling then issues
						// CONTROL_CHANGED, which leads to the repaint that draws the shifted text.
						this._list_cycler = new TextCycler("text", max_over_part.getText(), UiGraphics
								.calcTextWidthInPixels(max_over_part.getFont(), max_over_part.getText())
								- max_over_width, max_over_part.getFont(), this);
						this._list_cycler.execute();
					}
				}
			} else {
				if (null != this._list_cycler) {
					this._list_cycler.cancelCycling();
					this._list_cycler = null;
				}
			}

			// All parts of this generic list item are painted in following
			// order: background, left side part, right side part and middle
			// part. After each part, origin and clipping are restored.

			Point orig_origin;
			Rect orig_clip_rect;

			this.drawListBackground(aGraphics);

			// orig_origin is taken once and reused for all three parts. That works only because
			// each part restores the origin before the next one starts.
			orig_origin = aGraphics.getOrigin();
			orig_clip_rect = aGraphics.getClippingRect();
			aGraphics.clipRect(new Rect(this.getPaddingLeft(), this.getPaddingTop(), this.getLeftPartWidth(), this
					.getPaddedListItemHeight()));
			aGraphics.setOrigin(new Point(this.getPaddingLeft(), this.getPaddingTop()));
			this.drawListLeftPart(aGraphics);
			aGraphics.setOrigin(new Point(orig_origin.getXAxis() - aGraphics.getOrigin().getXAxis(), orig_origin
					.getYAxis()
					- aGraphics.getOrigin().getYAxis()));
			aGraphics.setClippingRect(orig_clip_rect);

			orig_clip_rect = aGraphics.getClippingRect();
			// The right part is placed from the right edge of the item, so it stays anchored even
			// when the middle part is clamped to 0.
			aGraphics.clipRect(new Rect(this.getSize().getWidth() - this.getPaddingRight() - this.getRightPartWidth(),
					this.getPaddingTop(), this.getRightPartWidth(), this.getPaddedListItemHeight()));
			aGraphics.setOrigin(new Point(this.getSize().getWidth() - this.getPaddingRight() - this.getRightPartWidth(),
					this.getPaddingTop()));
			this.drawListRightPart(aGraphics);
			aGraphics.setOrigin(new Point(orig_origin.getXAxis() - aGraphics.getOrigin().getXAxis(), orig_origin
					.getYAxis()
					- aGraphics.getOrigin().getYAxis()));
			aGraphics.setClippingRect(orig_clip_rect);

			orig_clip_rect = aGraphics.getClippingRect();
			// The middle part starts after the left part and its gap, and its width comes from
			// getPaddedMiddlePartWidth, which is never negative.
			aGraphics.clipRect(new Rect(this.getPaddingLeft() + this.getLeftPartWidth() + getLeftPartPadding(), this
					.getPaddingTop(), this.getPaddedMiddlePartWidth(), this.getPaddedListItemHeight()));
			aGraphics.setOrigin(new Point(this.getPaddingLeft() + this.getLeftPartWidth() + getLeftPartPadding(), this
					.getPaddingTop()));
			this.drawListMiddlePart(aGraphics);
			aGraphics.setOrigin(new Point(orig_origin.getXAxis() - aGraphics.getOrigin().getXAxis(), orig_origin
					.getYAxis()
					- aGraphics.getOrigin().getYAxis()));
			aGraphics.setClippingRect(orig_clip_rect);
		}
	}

	/**
	 * Returns null because the sizes are computed while painting and in getMinimumSize.
	 */
	protected Size onLayout() {
		// Text parts are laid out while painting, so no size is returned here

		return null;
	}

	/**
	 * The reported text and base are not stored here; painting reads the current base from the
	 * cycler itself.
	 */
	public void onTextCycling(String aCyclingText, FontInfo aUsedFont, int aCurrentHBase) {
		// Repaint generic list item for the new horizontal base of the
		// cycling text
		//
		// CONTROL_CHANGED is issued to all state change listeners

		Enumeration iter = this.getStateListeners().elements();

		while (iter.hasMoreElements()) {
			IUiControlStateListener listener = (IUiControlStateListener) iter.nextElement();
			listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
		}
	}

	protected void drawListBackground(UiGraphics aGraphics) {
		// The background icon (or its focused icon) is stretched over the
		// whole list item

		if (this._background_icon != null) {
			Size current_size = this.getSize();
			// The background image is centered on the item and stretched to its full size. The
			// focused image is used only if one is set.
			aGraphics.drawImage((this.isFocused() && this._background_focused_icon != null) ? this._background_focused_icon
					: this._background_icon, current_size.getWidth() / 2, current_size.getHeight() / 2, current_size
					.getWidth(), current_size.getHeight(), 48);
		} else {
			// Without a background icon, a highlight is filled when focused
			// and separator lines are drawn at top and bottom

			Size current_size = this.getSize();

			// Without a background image, focus is shown as a translucent fill, with separator
			// lines at the top and bottom edges.
			if (this.isFocused()) {
				aGraphics.setCurrentColor(new ColorInfo(((83) & 0xFF), ((168) & 0xFF), ((215) & 0xFF), 128));
				aGraphics.fillRect(0, 0, current_size.getWidth(), current_size.getHeight());
			}

			aGraphics.setCurrentColor(new ColorInfo(((165) & 0xFF), ((176) & 0xFF), ((194) & 0xFF)));
			aGraphics.drawLine(0, 0, current_size.getWidth(), 0);
			aGraphics.drawLine(0, current_size.getHeight(), current_size.getWidth(), current_size.getHeight());
		}
	}

	protected void drawListLeftPart(UiGraphics aGraphics) {
		// The left icon (or its focused icon) is drawn in the middle of the
		// left part

		UiImage left_icon = (this.isFocused() && this._left_focused_icon != null) ? this._left_focused_icon
				: this._left_icon;

		if (left_icon != null) {
			// The icon is centered both in the part width and in the padded item height.
			aGraphics.drawImage(left_icon, this.getLeftPartWidth() / 2, this.getPaddedListItemHeight() / 2,
					48);
		}
	}

	protected void drawListRightPart(UiGraphics aGraphics) {
		// The right icon (or its focused icon) is drawn in the middle of the
		// right part

		UiImage right_icon = (this.isFocused() && this._right_focused_icon != null) ? this._right_focused_icon
				: this._right_icon;

		if (right_icon != null) {
			aGraphics.drawImage(right_icon, this.getRightPartWidth() / 2, this.getPaddedListItemHeight() / 2,
					48);
		}
	}

	protected void drawListMiddlePart(UiGraphics aGraphics) {
		// All text parts are drawn one below the other, vertically centered
		// in the middle part

		int max_middle_part_height = 0;

		for (int message_index = 0; message_index < _messages.size(); message_index++) {
			TextPart part = (TextPart) this._messages.elementAt(message_index);

			if (message_index > 0)
				max_middle_part_height += this.getPaddingMiddleLine();

			max_middle_part_height += part.calcRequiredHeight(this.getPaddedMiddlePartWidth());
		}

		Point orig_origin = aGraphics.getOrigin();
		// The whole stack of parts is measured first so it can be centered vertically. Example: an
		// area 60 pixels high and parts totaling 42 give a top of 9. If the parts are taller, the
		// top becomes negative and the overflow is clipped.
		int part_top = (this.getPaddedListItemHeight() - max_middle_part_height) / 2;

		for (int message_index = 0; message_index < _messages.size(); message_index++) {
			TextPart line_part = (TextPart) this._messages.elementAt(message_index);

			int line_part_width = this.getPaddedMiddlePartWidth();

			int line_part_height = line_part.calcRequiredHeight(this.getPaddedMiddlePartWidth());

			Rect orig_clip_rect = aGraphics.getClippingRect();
			// Each part gets its own clip of its computed height, so text running beyond that
			// height is cut off.
			aGraphics.clipRect(new Rect(0, part_top, line_part_width, line_part_height));
			aGraphics.setOrigin(new Point(0, part_top));
			line_part.onPaint(aGraphics, line_part_width);
			// The origin is returned to the one saved before the loop by passing the offset from
			// the current origin. This keeps the absolute part_top valid for the next part.
			aGraphics.setOrigin(new Point(orig_origin.getXAxis() - aGraphics.getOrigin().getXAxis(), orig_origin
					.getYAxis()
					- aGraphics.getOrigin().getYAxis()));
			aGraphics.setClippingRect(orig_clip_rect);

			part_top += line_part_height;
			part_top += this.getPaddingMiddleLine();
		}
	}

	protected int getPaddingTop() {
		// Get the top padding of this generic list item

		return _padding_top;
	}

	protected int getPaddingBottom() {
		// Get the bottom padding of this generic list item

		return _padding_bottom;
	}

	protected int getPaddingLeft() {
		// Get the left padding of this generic list item

		return _padding_left;
	}

	protected int getPaddingRight() {
		// Get the right padding of this generic list item

		return _padding_right;
	}

	protected int getPaddingMiddleLine() {
		// Get the padding between text parts of the middle part

		return _padding_middle_line;
	}

	protected int getLeftPartWidth() {
		// Get the width of the left list part

		return _left_part_width;
	}

	protected int getRightPartWidth() {
		// Get the width of the right list part

		return _right_part_width;
	}

	/**
	 * Clamped at 0 so that paddings larger than the item never produce a negative width.
	 */
	private int getPaddedListItemWidth() {
		// Get the list item width without left and right paddings, at least 0

		int width = this.getSize().getWidth() - (this.getPaddingLeft() + this.getPaddingRight());

		if (width < 0)
			width = 0;

		return width;
	}

	private int getPaddedListItemHeight() {
		// Get the list item height without top and bottom paddings, at least 0

		int height = this.getSize().getHeight() - (this.getPaddingTop() + this.getPaddingBottom());

		if (height < 0)
			height = 0;

		return height;
	}

	/**
	 * Example: an item 200 wide with paddings 5 and 5, a left part 40 and a right part 0 gives 190
	 * - 40 - 3 = 147.
	 */
	private int getPaddedMiddlePartWidth() {
		// Get the width of the middle part from {@link #getPaddedListItemWidth()}
		// less the left and right parts and their paddings, at least 0

		int width = this.getPaddedListItemWidth() - this.getLeftPartWidth() - getLeftPartPadding()
				- getRightPartPadding() - this.getRightPartWidth();

		if (width < 0)
			width = 0;

		return width;
	}

	/**
	 * A part of width 0 or less adds no gap, so an item without side parts uses the full padded
	 * width for text.
	 */
	private int getLeftPartPadding() {
		// Get the padding (fixed value) between left icon part and
		// text part

		return (this.getLeftPartWidth() <= 0) ? 0 : H_PART_PADDING;
	}

	private int getRightPartPadding() {
		// Get the padding (fixed value) between right icon part and
		// text part

		return (this.getRightPartWidth() <= 0) ? 0 : H_PART_PADDING;
	}

	/**
	 * This gap is used both between the side parts and the middle part and between a text part's
	 * icon and its text.
	 */
	private static final int H_PART_PADDING = 3;
}
