/*
 * Draws one grid cell as an optional icon stacked above centered, wrapped text. The constructors
 * turn resource ids into UiImage objects, with Integer.MIN_VALUE meaning no image, and the focus
 * icon falls back to sharing the normal icon. getMinimumSize reports the larger icon plus padding
 * plus one text line. onPaint chooses the icon and font color by focus state, draws a focus
 * background image or a drawn gradient box, then the icon, then the text lines, ending the last
 * shown line with "..." when the text does not fit. Key and stylus events are left unhandled.
 */
package com.zalteno.lcdui;

import com.zalteno.lang.Size;
import com.zalteno.lang.UiImage;

/**
 * Grid item.
 */
public class GridItem extends UiControl
{
  // Constant
  private static final int V_PADDING = 2;

  // Field
  private String _name = "";
  private String _text = "";
  /**
   * Integer.MIN_VALUE marks an absent image in these three ids, and the matching getters return it
   * unchanged.
   */
  private int _icon_resource_id = Integer.MIN_VALUE;
  private int _focus_icon_resource_id = Integer.MIN_VALUE;
  private int _focus_bg_resource_id = Integer.MIN_VALUE;
  private UiImage _icon = null;
  private UiImage _focus_icon = null;
  private UiImage _focus_bg = null;
  /**
   * When false, a focused item draws no background at all, neither image nor gradient box.
   */
  private boolean _show_focus_bg = true;
  /**
   * Defaults are white text when not focused and black text when focused.
   */
  private ColorInfo _normal_font_color = new ColorInfo(0xFFFFFF);
  private ColorInfo _focus_font_color = new ColorInfo(0x000000);

  /**
   * Default constructor.
   */
  public GridItem()
  {
    _name = "";
    _text = "";
    _icon_resource_id = Integer.MIN_VALUE;
    _focus_icon_resource_id = Integer.MIN_VALUE;
    _focus_bg_resource_id = Integer.MIN_VALUE;
    _icon = null;
    _focus_icon = null;
    _focus_bg = null;
  }

  /**
   * Constructor.
   * @param aName An item name.
   * @param aText A text to show.
   * @param aIconResourceId A resource Id of icon image.
   * @param aShowFocusBackground A flag to indicates whether showing a focus background image.
   */
  public GridItem(String aName, String aText, int aIconResourceId, boolean aShowFocusBackground)
  {
    _name = aName;
    _text = aText;
    _icon_resource_id = aIconResourceId;
    // The focus id copies the icon id, so the focus icon below shares the same UiImage instance
    // instead of loading it twice.
    _focus_icon_resource_id = _icon_resource_id;
    _focus_bg_resource_id = Integer.MIN_VALUE;
		_icon = null;
		_focus_icon = null;
    _focus_bg = null;
    _show_focus_bg = aShowFocusBackground;

    if (_icon_resource_id != Integer.MIN_VALUE) {
      _icon = new UiImage(_icon_resource_id);
      _focus_icon = _icon;
    }
  }

  /**
   * Constructor.
   * @param aName An item name.
   * @param aText A text to show.
   * @param aIconResourceId A resource Id of icon image.
   * @param aFocusIconResourceId A resource Id of focus icon image.
   * @param aShowFocusBackground A flag to indicates whether showing a focus background image.
   */
  public GridItem(String aName, String aText, int aIconResourceId, int aFocusIconResourceId,
                  boolean aShowFocusBackground)
  {
    _name = aName;
    _text = aText;
    _icon_resource_id = aIconResourceId;
    // A focus id of Integer.MIN_VALUE falls back to the icon id, so (…, 7, MIN_VALUE, …) gives a
    // focus id of 7.
    _focus_icon_resource_id = (aFocusIconResourceId == Integer.MIN_VALUE) ? _icon_resource_id : aFocusIconResourceId;
    _focus_bg_resource_id = Integer.MIN_VALUE;
		_icon = null;
		_focus_icon = null;
    _focus_bg = null;
    _show_focus_bg = aShowFocusBackground;

    if (_icon_resource_id != Integer.MIN_VALUE) {
      _icon = new UiImage(_icon_resource_id);
    }
    // A second image is loaded only when the focus id is set and differs from the icon id.
    // Otherwise the focus icon aliases _icon, which stays null when both ids are
    // Integer.MIN_VALUE.
    if (_focus_icon_resource_id != Integer.MIN_VALUE && _focus_icon_resource_id != _icon_resource_id) {
      _focus_icon = new UiImage(_focus_icon_resource_id);
    }
    else {
      _focus_icon = _icon;
    }
  }

  /**
   * Returns a name.
   */
  public String getName()
  {
    return _name;
  }

  /**
   * Returns a contained text.
   */
  public String getText()
  {
    return _text;
  }

  /**
   * Returns a resource Id of icon.
   */
  public int getIconResourceId()
  {
    return _icon_resource_id;
  }

  /**
   * Returns a resource Id of focus icon.
   */
  public int getFocusIconResourceId()
  {
    return _focus_icon_resource_id;
  }

  /**
   * Sets a resource Id of focus background.
   * @param aBgResourceId A resource Id of focus background.
   */
  public void setFocusBackgroundResourceId(int aBgResourceId)
  {
    _focus_bg_resource_id = aBgResourceId;

    // Passing Integer.MIN_VALUE clears the background image. Any other id loads a new UiImage on
    // each call.
    if (_focus_bg_resource_id != Integer.MIN_VALUE) {
      _focus_bg = new UiImage(aBgResourceId);
    }
    else {
      _focus_bg = null;
    }
  }

  /**
   * Returns a focus background resource id.
   */
  public int getFocusBackgroundResourceId()
  {
    return _focus_bg_resource_id;
  }

  /**
   * Sets a normal font color.
   * @param aColor A color information.
   */
  public void setNormalFontColor(ColorInfo aColor)
  {
    _normal_font_color = aColor;
  }

  /**
   * Returns a normal font color.
   */
  public ColorInfo getNormalFontColor()
  {
    return _normal_font_color;
  }

  /**
   * Sets a focus font color.
   * @param aColor A color information.
   */
  public void setFocusFontColor(ColorInfo aColor)
  {
    _focus_font_color = aColor;
  }

  /**
   * Returns a focus font color.
   */
  public ColorInfo getFocusFontColor()
  {
    return _focus_font_color;
  }


  ////////////////////////////////////////////////////////////////
  // Override of UiControl
  ////////////////////////////////////////////////////////////////

  /**
   * @see UiControl#getMinimumSize.
   */
  public Size getMinimumSize(int aLimitedWidth)
  {
    // Width is the widest of the icons and the single-line text width. Height is the tallest icon
    // plus V_PADDING plus one font line. Example: a 32x32 icon, text 50px wide and a 12px font
    // give 50 x 46.
    Size min_size = new Size(0, 0);

    // Calculate image height and width
    {
      UiImage[] iconImages = new UiImage[]{ _icon, _focus_icon };

      for (int i = 0; i < iconImages.length; ++i) {
        if (iconImages[i] != null) {
          if (min_size.getWidth() < iconImages[i].getWidth()) {
            min_size.setWidth(iconImages[i].getWidth());
          }
          if (min_size.getHeight() < iconImages[i].getHeight()) {
            min_size.setHeight(iconImages[i].getHeight());
          }
        }
      }

      // Padding is added only when at least one icon exists, so a text-only item is exactly one
      // font line tall.
      if (_icon != null || _focus_icon != null) {
        min_size.setHeight(min_size.getHeight() + V_PADDING);
      }
    }

    // Calculate string size
    {
      int text_width = 0;
      int text_height = 0;
      String current_text = _text;
      FontInfo current_font = getFont();

      // Calculate size
      if (current_text.equals("") == false)
        text_width = current_font.getStringWidthInPixel(current_text);
      // Text is measured as one unwrapped line, and empty text adds neither width nor height.
      if (current_text.equals("") == false)
        text_height = current_font.getHeightInPixel();

      if (min_size.getWidth() < text_width) {
        min_size.setWidth(text_width);
      }
      min_size.setHeight(min_size.getHeight() + text_height);
    }

    // consider limited width
    if (aLimitedWidth > 0) {
      // A positive limit replaces the computed width even when it is smaller. Zero or a negative
      // limit keeps the computed width.
      min_size.setWidth(aLimitedWidth);
    }

    return min_size;
  }

  /**
   * @see UiControl#onLayout.
   */
  protected Size onLayout()
  {
		return null;
  }

  /**
   * @see UiControl#doKeyEvent.
   */
  protected KeyResult doKeyEvent(KeyCode keyCode, KeyState keyState)
  {
    // Keys are never consumed, so the caller goes on to handle them.
    return KeyResult.KEY_RESULT_NOT_CONSUMED;
  }

  /**
   * @see UiControl#doStylusEvent.
   */
  protected void doStylusEvent(StylusEvent aStylusEvent)
  {
    return;
  }

  /**
   * @see UiControl#onPaint.
   */
  protected void onPaint(UiGraphics graphics)
  {
    // Initialize
    if (isVisible() == false)
      return;

    Size current_size = getSize();
    UiImage current_icon = null;

    // The focused state picks the focus icon, which may be the same object as the normal icon.
    if (isFocused()) {
      current_icon = _focus_icon;
    }
    else {
      current_icon = _icon;
    }

    FontInfo current_font = getFont();

    // Draw background
    if (isFocused() && _show_focus_bg) {
      if (_focus_bg != null && isFocused()) {
				// The background image is drawn at the control's center point.
				int icon_hcenter = current_size.getWidth() / 2;
			  int icon_vcenter = current_size.getHeight() / 2;
        graphics.drawImage(_focus_bg, icon_hcenter, icon_vcenter,
				                   48);
      }
      else {
        // Without a background image, a box is drawn instead: two nested rounded rectangles form
        // the border, and a vertical gradient fills the inside. The outer rectangle starts at
        // (2,1) and is 4 narrower and 2 shorter than the control.
        int start_x = 0;
        int start_y = 0;
        Size focused_size = getSize();
        focused_size.setWidth(focused_size.getWidth()  - start_x - 4);
        focused_size.setHeight(focused_size.getHeight() - start_y - 2);

        // Draw outline
        graphics.setCurrentColor(new ColorInfo(0x2a, 0xbe, 0xc3));
        graphics.fillRoundRect(start_x + 2, start_y + 1,
                               focused_size.getWidth(), focused_size.getHeight(),
                               3, 3);
        graphics.setCurrentColor(new ColorInfo(0xd4, 0xff, 0xf4));
        graphics.fillRoundRect(start_x + 3, start_y + 2,
                               focused_size.getWidth() - 2, focused_size.getHeight() - 2,
                               2, 2);

        // Draw background
        int start_red = 0xd0;
        int start_green = 0xf2;
        int start_blue = 0xf0;
        int end_red = 0x96;
        int end_green = 0xd4;
        int end_blue = 0xd1;
        // The gradient area shrinks by 4 more in each direction and begins at x = 4.
        focused_size.setWidth(focused_size.getWidth() - 4);
        focused_size.setHeight(focused_size.getHeight() - 4);

        // Each step draws one line i rows from the top and one i rows from the bottom in the same
        // color. The colors run from the start color at the edges to the end color at the middle.
        // Math.max(1, …) prevents division by zero on short boxes. Example: a gradient height of
        // 20 gives 10 steps, and at i = 10 the red value is 0xd0 + (0x96 - 0xd0) * 9 / 9 = 0x96.
        for (int i = 1; i < focused_size.getHeight() / 2 + 1; ++i) {
          int mid_red = start_red + (end_red - start_red) * (i - 1) / Math.max(1, focused_size.getHeight() / 2 - 1);
          int mid_green = start_green + (end_green - start_green) * (i - 1) / Math.max(1, focused_size.getHeight() / 2 - 1);
          int mid_blue = start_blue + (end_blue - start_blue) * (i - 1) / Math.max(1, focused_size.getHeight() / 2 - 1);
          graphics.setCurrentColor(new ColorInfo(mid_red, mid_green, mid_blue));
          graphics.drawLine(start_x + 4, start_y + i + 2, start_x + focused_size.getWidth() + 4 - 1, start_y + i + 2);
          graphics.drawLine(start_x + 4, start_y + focused_size.getHeight() + 2 - i, start_x + focused_size.getWidth() + 4 - 1, start_y + focused_size.getHeight() + 2 - i);
        }
      }
    }

    // Draw image
    if (current_icon != null) {
      int icon_hcenter = current_size.getWidth() / 2;
      int icon_vcenter = current_size.getHeight() / 2;

      if (_text.equals("") == false) {
        int text_lines = UiGraphics.calTextLineCount(current_font, _text,
                                                     current_size.getWidth());
        // The text can use only the rows left below the icon and padding, capped at the number of
        // wrapped lines.
        int max_lines = (current_size.getHeight() - (current_icon.getHeight() + V_PADDING)) / current_font.getHeightInPixel();
        int lines_in_show = (max_lines > text_lines) ? text_lines : max_lines;

        // The icon moves up by half the shown text height plus padding, so the icon and text are
        // centered together. Example: height 60, icon 32, font 12 and one line give 60 > 46, and
        // the center moves from 30 to 30 - 14/2 = 23.
        if (current_size.getHeight() > (current_icon.getHeight() + V_PADDING + current_font.getHeightInPixel() * lines_in_show)) {
          icon_vcenter -= (current_font.getHeightInPixel() * lines_in_show + V_PADDING) / 2;
        }
      }

      graphics.drawImage(current_icon,
                         icon_hcenter,
                         icon_vcenter,
                         48);
    }

    // Draw string
    if (_text.equals("") == false) {
      int text_hcenter = current_size.getWidth() / 2;
      int text_vcenter = (current_size.getHeight() - current_font.getHeightInPixel()) / 2;
      int text_width = current_size.getWidth();
      int text_lines = UiGraphics.calTextLineCount(current_font, _text, text_width);
      int top_y = 0;
      int lines_in_show = 0;

      // With no icon, the text block is centered in the full height. Example: height 40, font 12
      // and two lines give top_y = (40 - 24) / 2 = 8.
      if (current_icon == null) {
        int max_lines = current_size.getHeight() / current_font.getHeightInPixel();
        lines_in_show = (max_lines > text_lines) ? text_lines : max_lines;

        top_y = (current_size.getHeight() - current_font.getHeightInPixel() * lines_in_show) / 2;
      }
      else {
        int max_lines = (current_size.getHeight() - (current_icon.getHeight() + V_PADDING)) / current_font.getHeightInPixel();
        lines_in_show = (max_lines > text_lines) ? text_lines : max_lines;

        // With an icon, the whole icon, padding and text block is centered, then the text starts
        // just below the icon. Example: height 60, icon 32, font 12 and one line give (60 - 46) /
        // 2 = 7, plus 34, so top_y = 41.
        top_y = (current_size.getHeight() - (current_icon.getHeight() + V_PADDING + current_font.getHeightInPixel() * lines_in_show)) / 2;
        top_y += current_icon.getHeight() + V_PADDING;
      }

      if (isFocused()) {
        graphics.setCurrentColor(_focus_font_color);
      }
      else {
        graphics.setCurrentColor(_normal_font_color);
      }

      for (int i = 0; i < lines_in_show; ++i) {
        String current_string = UiGraphics.calTextInLine(current_font, _text,
                                                         current_size.getWidth(), i);

        // Only the last shown line of truncated text is shortened. Characters are dropped one at a
        // time and "..." is appended until the width is strictly less than the control width. If
        // no prefix fits, the line becomes just "...", and an empty line stays empty.
        if (i == (lines_in_show - 1) && (lines_in_show < text_lines)) {
          String dot_added = "";

          for (int j = current_string.length() - 1; j >= 0; --j) {
            dot_added = current_string.substring(0, j) + "...";

            if (current_font.getStringWidthInPixel(dot_added) < current_size.getWidth()) {
              break;
            }
          }

          current_string = dot_added;
        }

        // Each line is drawn at the horizontal center, starting at top_y, which then moves down
        // one font height.
        graphics.drawString(current_string,
                            text_hcenter,
                            top_y,
                            18);

        top_y += current_font.getHeightInPixel();
      }
    }

    return;
  }
}
