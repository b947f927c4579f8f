/*
 * Extends ImageListItem with a checked flag and optional checked and unchecked icons, drawn in a
 * check panel at the item's right edge. The panel width is that of the wider icon; getMinimumSize,
 * onPaint and drawTextInItem each take it, plus one padding, out of the space for text. onPaint
 * draws the focus background, starts or stops a TextCycler for text that needs more than one line,
 * then draws text, annotation, left icon and check icon. After construction only setCheck changes
 * the flag, and it relayouts and notifies the state listeners.
 */
package com.zalteno.lcdui;

import com.zalteno.lang.Point;
import com.zalteno.lang.Rect;
import com.zalteno.lang.Size;
import com.zalteno.lang.UiImage;

import java.util.Enumeration;

public class CheckListItem extends ImageListItem {

	/**
	 * Horizontal gap in pixels between the item edges, the icon, the text and the check panel.
	 */
	private static final int H_EDGE_PADDING = 10;

	/**
	 * Vertical gap above and below the content, and between the text line and the annotation line.
	 */
	private static final int V_EDGE_PADDING = 5;

	/**
	 * Icon shown in the panel while checked. A null value means nothing is drawn for that state
	 * and it adds no width or height to the panel.
	 */
	private UiImage _checked_icon = null;

	private UiImage _unchecked_icon = null;

	private boolean _checked = false;

	public CheckListItem() {
		super();
		_checked_icon = null;
		_unchecked_icon = null;
		_checked = false;

	}

	/**
	 * A resource id of Integer.MIN_VALUE means no icon for that state, and the field stays null.
	 * The four constructors differ only in which ImageListItem constructor builds the left icon.
	 */
	public CheckListItem(String aName, String aText, String aAnnotation,
			int aCheckedIconResourceId, int aUncheckedIconResourceId,
			boolean aCurrentCheckStatus) {
		super(aName, aText, aAnnotation);
		_checked = aCurrentCheckStatus;
		if (aCheckedIconResourceId != Integer.MIN_VALUE) {
			_checked_icon = new UiImage(aCheckedIconResourceId);
		}
		if (aUncheckedIconResourceId != Integer.MIN_VALUE) {
			_unchecked_icon = new UiImage(aUncheckedIconResourceId);
		}

	}

	public CheckListItem(String aName, String aText, String aAnnotation,
			int aIconResourceId, int aCheckedIconResourceId,
			int aUncheckedIconResourceId, boolean aCurrentCheckStatus) {
		super(aName, aText, aAnnotation, aIconResourceId);
		_checked = aCurrentCheckStatus;
		if (aCheckedIconResourceId != Integer.MIN_VALUE) {
			_checked_icon = new UiImage(aCheckedIconResourceId);
		}
		if (aUncheckedIconResourceId != Integer.MIN_VALUE) {
			_unchecked_icon = new UiImage(aUncheckedIconResourceId);
		}

	}

	public CheckListItem(String aName, String aText, String aAnnotation,
			int aIconResourceId, int aFocusIconResourceId,
			int aCheckedIconResourceId, int aUncheckedIconResourceId,
			boolean aCurrentCheckStatus) {

		super(aName, aText, aAnnotation, aIconResourceId, aFocusIconResourceId);

		_checked = aCurrentCheckStatus;
		if (aCheckedIconResourceId != Integer.MIN_VALUE) {
			_checked_icon = new UiImage(aCheckedIconResourceId);
		}
		if (aUncheckedIconResourceId != Integer.MIN_VALUE) {
			_unchecked_icon = new UiImage(aUncheckedIconResourceId);
		}

	}

	public CheckListItem(String aName, String aText, String aAnnotation,
			UiImage aFbsIcon, UiImage aFbsFocusIcon,
			int aCheckedIconResourceId, int aUncheckedIconResourceId,
			boolean aCurrentCheckStatus) {

		super(aName, aText, aAnnotation, aFbsIcon, aFbsFocusIcon);

		_checked = aCurrentCheckStatus;
		if (aCheckedIconResourceId != Integer.MIN_VALUE) {
			_checked_icon = new UiImage(aCheckedIconResourceId);
		}
		if (aUncheckedIconResourceId != Integer.MIN_VALUE) {
			_unchecked_icon = new UiImage(aUncheckedIconResourceId);
		}

	}

	/**
	 * Unlike the constructors, Integer.MIN_VALUE here clears an icon that is already set. No
	 * relayout is requested, unlike setCheck.
	 */
	public void setCheckedIcon(int aCheckedIconResourceId) {

		if (aCheckedIconResourceId != Integer.MIN_VALUE) {
			_checked_icon = new UiImage(aCheckedIconResourceId);
		} else {
			_checked_icon = null;
		}
	}

	public void setUnCheckedIcon(int aUncheckedIconResourceId) {

		if (aUncheckedIconResourceId != Integer.MIN_VALUE) {
			_unchecked_icon = new UiImage(aUncheckedIconResourceId);
		} else {
			_unchecked_icon = null;
		}
	}

	/**
	 * Setting the current value does nothing: no relayout and no notification. A real change
	 * relayouts first and then sends CONTROL_CHANGED to each registered state listener in turn.
	 */
	public void setCheck(boolean aCurrentCheckStatus) {

		if (aCurrentCheckStatus != isChecked()) {

			_checked = aCurrentCheckStatus;

			relayout();

			Enumeration iter = getStateListeners().elements();

			while (iter.hasMoreElements()) {
				IUiControlStateListener listener = (IUiControlStateListener) iter
						.nextElement();
				listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
			}

		}
	}

	public boolean isChecked() {

		return this._checked;

	}

	/**
	 * Minimum width is the icon plus three horizontal paddings plus the text width, plus the check
	 * panel and one more padding when a check icon is set. Example: an icon 20 wide and text 50
	 * wide give 20 + 30 + 50 = 100.
	 */
	public Size getMinimumSize(int aLimitedWidth) {

		// The height is the largest of the icon height, the text block height and the check panel
		// height, each plus two vertical paddings. For example, a 12 pixel font with both text and
		// annotation gives a block of 12 * 2 + 5 = 29, so a minimum height of 39.
		Size minimum = new Size(0, 0);

		// The _fbs_icon branch applies the same width and height rule to an image given directly
		// rather than by resource id.
		if (_icon != null) {

			minimum.setWidth(_icon.getSize().getWidth() + H_EDGE_PADDING * 2);

			minimum.setHeight(_icon.getSize().getHeight() + V_EDGE_PADDING * 2);

			minimum.setWidth(minimum.getWidth() + H_EDGE_PADDING);

		} else if (_fbs_icon != null) {

			minimum.setWidth(_fbs_icon.getWidth() + H_EDGE_PADDING * 2);

			minimum.setHeight(_fbs_icon.getHeight() + V_EDGE_PADDING * 2);

			minimum.setWidth(minimum.getWidth() + H_EDGE_PADDING);

		}

		// Only one string is measured: the text, or the annotation when the text is empty, even if
		// the annotation is wider.
		String current_text = "";

		if (getText().equals("")) {
			current_text = getAnnotation();
		} else {
			current_text = getText();
		}

		FontInfo current_font = getFont();

		int text_width = (current_text.equals("")) ? 0 : current_font
				.getStringWidthInPixel(current_text);

		int text_block_height = 0;

		// The block is two lines with a padding between them when both strings are present, one
		// line when only one is, and zero when neither is.
		if (getText().equals("") && getAnnotation().equals("")) {

			text_block_height = 0;

		} else if (!getText().equals("") && !getAnnotation().equals("")) {

			text_block_height = current_font.getHeightInPixel() * 2
					+ V_EDGE_PADDING;

		} else {

			text_block_height = current_font.getHeightInPixel();

		}

		if (minimum.getHeight() < (text_block_height + V_EDGE_PADDING * 2)) {

			minimum.setHeight(text_block_height + V_EDGE_PADDING * 2);

		}

		minimum.setWidth(minimum.getWidth() + text_width);

		int checked_panel_width = getCheckedPanelRequiredWidth();

		int checked_panel_height = getCheckedPanelRequiredHeight();

		// The check panel and its padding are added to the icon and text width, with a floor.
		if (checked_panel_width > 0) {

			minimum.setWidth(minimum.getWidth() + checked_panel_width + H_EDGE_PADDING);

			// The floor matters only when the icon and text add no width. A 16-wide panel alone
			// gives 0 + 16 + 10 = 26, which is raised to 16 + 20 = 36.
			if (minimum.getWidth() < checked_panel_width + H_EDGE_PADDING * 2) {

				minimum.setWidth(checked_panel_width + H_EDGE_PADDING * 2);

			}

		}

		if (checked_panel_height > 0) {

			if (minimum.getHeight() < checked_panel_height + V_EDGE_PADDING * 2) {

				minimum.setHeight(checked_panel_height + V_EDGE_PADDING * 2);

			}

		}

		// A positive limit replaces the computed width outright, even when it is narrower; the
		// height stays as computed.
		if (aLimitedWidth > 0) {

			minimum.setWidth(aLimitedWidth);
		}

		return minimum;
	}

	public void onStylusEvent(StylusEvent aStylusEvent) {
		super.onStylusEvent(aStylusEvent);
	}

	protected KeyResult doKeyEvent(KeyCode keyCode, KeyState keyState) {
		return super.doKeyEvent(keyCode, keyState);
	}

	protected void onPaint(UiGraphics graphics) {

		if (isVisible()) {

			int checked_panel_width = getCheckedPanelRequiredWidth();

			Size current_size = getSize();

			FontInfo current_font = getFont();

			// Losing focus cancels and drops the cycler, so the next focus builds a fresh one.
			// Clearing the cycling flags makes the drawing below fall back to truncated text.
			if (!isFocused()) {

				if (_list_cycler != null) {

					_list_cycler.cancelCycling();

					_list_cycler = null;

				}

				_is_text_cycling = false;

				_is_annotation_cycling = false;

			} else {

				int cycler_text_left = 0;

				if (_icon != null) {

					cycler_text_left = _icon.getSize().getWidth()
							+ H_EDGE_PADDING + H_EDGE_PADDING;

				} else if (_fbs_icon != null) {

					cycler_text_left = _fbs_icon.getWidth() + H_EDGE_PADDING
							+ H_EDGE_PADDING;

				} else {

					cycler_text_left = H_EDGE_PADDING;

				}

				// Width left for text is the item width minus the right padding, the check panel
				// with its padding, and the left offset. For example, width 200, an icon 20 wide
				// (offset 40) and a 16-wide panel give 200 - 10 - 26 - 40 = 124.
				int limited_width = current_size.getWidth() - H_EDGE_PADDING
						- (checked_panel_width > 0 ? checked_panel_width + H_EDGE_PADDING : 0)
						- cycler_text_left;

				int text_line_count = UiGraphics.calTextLineCount(current_font,
						getText(), limited_width);

				int annotation_line_count = UiGraphics.calTextLineCount(
						current_font, getAnnotation(), limited_width);

				_is_text_cycling = (text_line_count > 1);

				_is_annotation_cycling = (annotation_line_count > 1);

				// One cycler serves both strings. When both overflow, it is built for the wider
				// one, and both lines are drawn with its single horizontal offset. It is created
				// once per focus period, because it stays non-null until focus is lost.
				if (_list_cycler == null
						&& (_is_text_cycling || _is_annotation_cycling)) {

					String longer_text = "";

					if (_is_text_cycling && _is_annotation_cycling) {

						longer_text = (current_font.getStringWidthInPixel(getText()) > current_font
								.getStringWidthInPixel(getAnnotation())) ? getText()
								: getAnnotation();

					} else if (_is_text_cycling) {

						longer_text = getText();

					} else if (_is_annotation_cycling) {

						longer_text = getAnnotation();

					}

					_list_cycler = new TextCycler(
							"list", longer_text,
							limited_width, current_font, this);

					_list_cycler.execute();

				}

			}

			// The focus background is a dark rounded rectangle, a lighter one inset by one pixel,
			// then horizontal lines shading from light to dark. The lines are drawn in pairs from
			// the top and bottom edges inward, so the darkest lines meet in the middle.
			if (isFocused()) {

				int start_x = 0;
				int start_y = 0;

				Size focused_size = getSize();

				focused_size.setWidth(focused_size.getWidth() - start_x - 6);
				focused_size.setHeight(focused_size.getHeight() - start_y + 0);

				graphics.setCurrentColor(new ColorInfo(42, 190, 195));
				graphics.fillRoundRect(3, 0, focused_size.getWidth(),
						focused_size.getHeight(), 3, 3);

				graphics.setCurrentColor(new ColorInfo(212, 255, 244));
				graphics.fillRoundRect(4, 1, focused_size.getWidth() - 2,
						focused_size.getHeight() - 2, 2, 2);

				int start_red = 212 - 4;
				int start_green = 255 - 13;
				int start_blue = 244 - 4;

				focused_size.setWidth(focused_size.getWidth() - 4);
				focused_size.setHeight(focused_size.getHeight() - 4);

				// Across height / 2 steps, red falls by up to 58, green by 30 and blue by 31, and
				// Math.max keeps the divisor at least 1 for very short items. For example, an item
				// 40 high leaves 36, giving 18 steps with divisor 17 and red going from 208 down
				// to 150.
				for (int color_idx = 1; color_idx < focused_size.getHeight() / 2 + 1; color_idx++) {

					int mid_red = start_red + (color_idx - 1) * -58
							/ Math.max(1, focused_size.getHeight() / 2 - 1);
					int mid_green = start_green + (color_idx - 1) * -30
							/ Math.max(1, focused_size.getHeight() / 2 - 1);
					int mid_blue = start_blue + (color_idx - 1) * -31
							/ Math.max(1, focused_size.getHeight() / 2 - 1);

					graphics.setCurrentColor(new ColorInfo(mid_red, mid_green,
							mid_blue));

					graphics.drawLine(5, color_idx + 1, focused_size.getWidth()
							+ 5 - 1, color_idx + 1);

					graphics.drawLine(5, focused_size.getHeight() + 1
							- color_idx, focused_size.getWidth() + 5 - 1,
							focused_size.getHeight() + 1 - color_idx);

				}

			}

			// Icons and the check mark are drawn only inside this branch, so an item whose text
			// and annotation are both empty paints nothing beyond the focus background.
			if (!getText().equals("") || !getAnnotation().equals("")) {

				int text_top = 0;

				// The text block is centred vertically, or pinned to 0 when the item is too short.
				// For example, height 50 and a 15 pixel font with both strings give required 35
				// and top (50 - 35) / 2 = 7.
				if (!getText().equals("") && !getAnnotation().equals("")) {

					int required_height = current_font.getHeightInPixel() * 2
							+ V_EDGE_PADDING;

					if (current_size.getHeight() <= required_height) {
						text_top = 0;
					} else {
						text_top = (current_size.getHeight() - required_height) / 2;
					}

				} else {

					int required_height = current_font.getHeightInPixel();

					if (current_size.getHeight() <= required_height) {
						text_top = 0;
					} else {
						text_top = (current_size.getHeight() - required_height) / 2;
					}

				}

				int text_left = 0;

				// With an icon resource id, the text offset is taken from the size that the lazily
				// built ImageItem below is given: 4/5 of the item height minus the paddings. For
				// example, height 50 gives an icon width of 32 and a text_left of 52.
				if (getIconResourceId() == Integer.MIN_VALUE
						&& getFocusIconResourceId() == Integer.MIN_VALUE) {
					if (_fbs_icon != null) {
						text_left = _fbs_icon.getWidth() + H_EDGE_PADDING
								+ H_EDGE_PADDING;
					} else {
						text_left = H_EDGE_PADDING;
					}
				} else {

					Size icon_size = new Size(0, 0);

					icon_size.setWidth((current_size.getHeight() - V_EDGE_PADDING
							* 2)
							* 4 / 5);
					icon_size.setHeight(current_size.getHeight()
							- V_EDGE_PADDING * 2);

					text_left = icon_size.getWidth() + H_EDGE_PADDING
							+ H_EDGE_PADDING;
				}

				// The cycling draw clips to a one-line box from text_left to text_right and draws
				// the whole string shifted left by the cycler's offset. It then restores the
				// earlier clip so that later drawing is not cut.
				if (_is_text_cycling && _list_cycler != null
						&& _list_cycler.isCycling()) {

					Rect orig_clip_rect = graphics.getClippingRect();

					if (isFocused()) {
						graphics.setCurrentColor(getFocusFontColor());
					} else {
						graphics.setCurrentColor(getNormalFontColor());
					}

					int text_right = current_size.getWidth() - H_EDGE_PADDING
					- (checked_panel_width > 0 ? checked_panel_width + H_EDGE_PADDING : 0);

					graphics.clipRect(new Rect(text_left, text_top, text_right
							- text_left, current_font.getHeightInPixel()));

					graphics.drawString(getText(), text_left
							- _list_cycler.getCurrentHBase(), text_top,
							3);

					graphics.setClippingRect(orig_clip_rect);

				} else {

					this.drawTextInItem(graphics, getText(), text_top, text_left);

				}

				// The annotation sits one line plus a padding below the text, or takes the text's
				// top when the text is empty.
				if (!getText().equals("")) {

					text_top = text_top + current_font.getHeightInPixel()
							+ V_EDGE_PADDING;

				}

				if (_is_annotation_cycling && _list_cycler != null
						&& _list_cycler.isCycling()) {

					Rect orig_clip_rect = graphics.getClippingRect();

					if (isFocused()) {

						graphics.setCurrentColor(getFocusFontColor());

					} else {

						graphics.setCurrentColor(getNormalFontColor());

					}

					int text_right = current_size.getWidth() - H_EDGE_PADDING
					- (checked_panel_width > 0 ? checked_panel_width + H_EDGE_PADDING : 0);

					graphics.clipRect(new Rect(text_left, text_top, text_right
							- text_left, current_font.getHeightInPixel()));

					graphics.drawString(getAnnotation(), text_left
							- _list_cycler.getCurrentHBase(), text_top,
							3);

					graphics.setClippingRect(orig_clip_rect);

				} else {

					this.drawTextInItem(graphics, getAnnotation(), text_top, text_left);

				}

				if (_icon != null) {

					_icon.paint(graphics);

				} else if (_fbs_icon != null) {

					// The image drawn directly uses its focus variant when the item is focused and
					// that variant exists, placed at the left padding and half the item height.
					graphics.drawImage(isFocused() && _fbs_focus_icon != null ? _fbs_focus_icon
							: _fbs_icon, H_EDGE_PADDING,
							current_size.getHeight() / 2, 33);

				} else {

					// When no icon object exists yet, one is built here from the resource ids,
					// registered with this item as a state listener, and kept in _icon, so later
					// paints take the first branch.
					Size icon_size = new Size(0, 0);

					icon_size.setWidth((getSize().getHeight() - V_EDGE_PADDING
							* 2)
							* 4 / 5);
					icon_size.setHeight(getSize().getHeight()
							- V_EDGE_PADDING * 2);

					_icon = new ImageItem(getIconResourceId(),
							getFocusIconResourceId(), ImageItem.IMAGE_ICON);

					_icon.addUiControlStateListener(this);

					_icon.setPosition(new Point(H_EDGE_PADDING,
							V_EDGE_PADDING));

					_icon.setSize(icon_size);

					_icon.setVisible(true);

					_icon.setFocus(isFocused());

					_icon.paint(graphics);

				}

				// The check icon is centred in the panel at the right edge: x is the width minus
				// the padding minus half the panel width, and y is half the item height.
				if (isChecked() && _checked_icon != null) {

					graphics.drawImage(_checked_icon, current_size.getWidth()
							- H_EDGE_PADDING - checked_panel_width / 2,
							current_size.getHeight() / 2, 48);

				} else if (!isChecked() && _unchecked_icon != null) {

					graphics.drawImage(_unchecked_icon, current_size.getWidth()
							- H_EDGE_PADDING - checked_panel_width / 2,
							current_size.getHeight() / 2, 48);

				}

			}
		}
	}

	/**
	 * Draws a single line of text between text_left and the right text limit in the focus or
	 * normal colour; empty text draws nothing.
	 */
	private void drawTextInItem(UiGraphics graphics, String text, int text_top, int text_left) {

		if (!text.equals("")) {

			Size current_size = getSize();

			FontInfo current_font = getFont();

			int checked_panel_width = getCheckedPanelRequiredWidth();

			int text_right = current_size.getWidth() - H_EDGE_PADDING
			- (checked_panel_width > 0 ? checked_panel_width + H_EDGE_PADDING : 0);

			int lines = UiGraphics.calTextLineCount(current_font, text, text_right - text_left);

		    String tmp = UiGraphics.calTextInLine(current_font, text, text_right
		    - text_left, 0);

			if (lines > 1) {

				// shorten the first line until it fits together with an ellipsis
				String adjusted = "";

				// The strict < rejects a cut that exactly fills the width. If no length fits, the
				// loop ends with "..." alone.
				for ( int idx2 = tmp.length() - 1; idx2 >= 0; idx2--) {
					adjusted = tmp.substring(0, idx2) + "...";
					if (current_font.getStringWidthInPixel(adjusted) < text_right
						      - text_left) {
		         break;
	           }
             }
				tmp = adjusted;
			}

			if (isFocused()) {
				graphics.setCurrentColor(getFocusFontColor());
			} else {
				graphics.setCurrentColor(getNormalFontColor());
			}

			graphics.drawString(tmp, text_left, text_top, 3);

		}
	}

	/**
	 * Returns the width of the wider state icon, of whichever one is set, or 0 when neither is
	 * set. Because both icons are always considered, the panel keeps the same width whichever
	 * state is shown. getCheckedPanelRequiredHeight applies the same rule to height.
	 */
	private int getCheckedPanelRequiredWidth() {

		UiImage fatter_checked = null;

		if (_checked_icon != null) {

			if (_unchecked_icon == null) {

				fatter_checked = _checked_icon;

			} else {

				fatter_checked = (_checked_icon.getWidth() > _unchecked_icon
						.getWidth()) ? _checked_icon : _unchecked_icon;

			}

		} else {

			fatter_checked = (_unchecked_icon == null) ? null : _unchecked_icon;
		}

		return (fatter_checked != null) ? fatter_checked.getWidth() : 0;

	}

	private int getCheckedPanelRequiredHeight() {

		UiImage higher_checked = null;

		if (_checked_icon != null) {

			if (_unchecked_icon == null) {

				higher_checked = _checked_icon;

			} else {

				higher_checked = (_checked_icon.getHeight() > _unchecked_icon
						.getHeight()) ? _checked_icon : _unchecked_icon;

			}
		} else {

			higher_checked = (_unchecked_icon == null) ? null : _unchecked_icon;

		}

		return (higher_checked != null) ? higher_checked.getHeight() : 0;

	}

}
