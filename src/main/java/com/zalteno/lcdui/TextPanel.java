package com.zalteno.lcdui;

import com.zalteno.lang.Point;
import com.zalteno.lang.Rect;
import com.zalteno.lang.Size;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The <code>TextPanel</code> class provides a read-only UI control
 * to display multi-line text strings in an exclusive area.
 *
 * <p>Typically, the text string is displayed as multi-line format with an
 * optional underline. If the name of the text panel is not empty (""),
 * then the name is drawn at the top of the panel as you see below.</p>
 * <p> The display style of the text panel is as below
 * <pre>
 *
 *              Name
 *            ----------------------------
 *              Line 1
 *           -------------------------------
 *              Line 2
 *          --------------------------------
 *
 *            ......
 *
 *           ------------------------------
 * </pre>
 * <p>where the horizontal underline below the multi-line text string is optional,
 * which can be controlled with
 * {@link #setTextUnderLineEnable setTextUnderLineEnable}</p>
 *
 * <h3>Setting a custom style to the text panel :</h3>
 * <p>The style of a text panel can be overridden with
 * {@link #setFont(FontInfo) setFont(font)}, {@link #setNameFontColor setNameFontColor},
 * {@link #setTextFontColor setTextFontColor}, {@link #setTextUnderLineColor setTextUnderLineColor}
 * and {@link #setBackgroundColor setBackgroundColor}, which set the font style, the colors used
 * to draw the name and the text strings <i>as well as the horizontal underline</i>,
 * and the background color of the text panel.</p>
 *
 * @see     UiControl
 */
public class TextPanel extends UiControl
{
   /**
    * Sentinel meaning that no padding was set, so getLinePadding derives it from the font. Because
    * -1 is the sentinel, an explicit padding of -1 reads back as the default.
    */
   private static final int DFLT_LINE_PADDING = -1;

   /** the vertical padding between a string and its surroundings */
   private static final int V_PADDING         = 4;
   
   /** the name of the text panel */
   private String _name;
   
   /** the text string of the text panel */
   private String _text;
   
   /** the maximum rows of text strings which can be displayed by the text panel */
   private int _max_rows;
   
   /** the padding between two display lines */
   private int  _line_padding;

   /** the color used to draw the name of the text panel */
   private ColorInfo _name_font_color  = new ColorInfo(0xC8C8C8);

   /** the color used to draw the text strings */
   private ColorInfo _text_font_color  = new ColorInfo(0xFFFFFF);
   
   /** the background color of the text panel */
   private ColorInfo _background_color = new ColorInfo(255, 255, 255, 51);

   /** the color used to draw the horizontal underline below the lines of text strings */
   private ColorInfo _text_underline_color    = new ColorInfo(0xC8C8C8);
   
   /** a table to hold the text lines according to the font style */
   private Vector _text_line_table     = null;

   /** <code>true</code> if draws the horizontal underline below the text string, <code>false</code> otherwise */
   private boolean _text_under_line_enable  = false;
   
   /** the last stylus position while dragging, (-1, -1) if none */
   private Point _last_draged_point    = null;
   
   /**
    * Creates a text panel instance
    * @param     aName the name to be displayed on the top of the text panel
    * @param     aText the text string to be displayed in the text panel
    * @param     aMaxRows the maximum rows that can be displayed in the text panel
    */
   public TextPanel(final String aName, final String aText, final int aMaxRows)
   {
      super();

      this._name              = aName;
      // Rows are kept at 1 or more, as in setMaxRows. The (getMaxRows() - 1) padding term in
      // getMinimumSize relies on this to stay non-negative.
      this._max_rows          = aMaxRows <= 0 ? 1 : aMaxRows;
      this._line_padding      = DFLT_LINE_PADDING;


      this._text_under_line_enable  = false;
      // (-1, -1) marks that no press is in progress; a release resets it.
      this._last_draged_point = new Point(-1, -1);

      this._text = UiGraphics.filterUnsupportedChars(aText);
      
      boolean is_transparency = (getBackgroundColor().getAlpha() == 0);

      // Opaque backgrounds inset the text by V_PADDING on each side, so a 200-pixel panel wraps at
      // 192. A background with alpha 0 wraps at the full width.
      this._text_line_table = UiGraphics.createTextLineTable(getFont(), 
                                    this._text, 
                                    getSize().getWidth() - (is_transparency ? 0 : V_PADDING * 2));
   }
   
   /*--------------------------------------------------------------------------
    * Setters and getters
    *--------------------------------------------------------------------------*/
   /**
    * Sets the name displayed at the top of the text panel.
    * @param     aName the name to be displayed on the top of the text panel
    */
   public void setName(final String aName)
   {
      // _name must be non-null here. "" means that no name row is drawn.
      if (!this._name.equals(aName))
      {
         this._name = aName;         
         
         // Relayout runs before listeners are notified, so they see the new boundary. The scroll
         // returns to the top afterwards because the old position may no longer exist.
         relayout();
         
         Enumeration iter = getStateListeners().elements();
         while (iter.hasMoreElements())
         {
            ((IUiControlStateListener) iter.nextElement()).onStateChanged(this, UiControlState.CONTROL_CHANGED);
         }
         
         scrollTo(0, 0);
      }
   }

   /**
    * Gets the name displayed at the top of the text panel
    * @return   the name to be displayed at the top of the text panel
    */
   public String getName()
   {
      return this._name;
   }

   /**
    * Sets the text string.
    * @param     aText the text string of the text panel
    */
   public void setText(final String aText)
   {
      if (!this._text.equals(aText))
      {
         // The line table is rebuilt before relayout so the next paint uses the new wrapping.
         this._text = UiGraphics.filterUnsupportedChars(aText);

         boolean is_transparency = (getBackgroundColor().getAlpha() == 0);
         this._text_line_table = UiGraphics.createTextLineTable(getFont(), 
                                       this._text,
                                       getSize().getWidth() - (is_transparency ? 0 : V_PADDING * 2));


         relayout();
         
         Enumeration iter = getStateListeners().elements();
         while (iter.hasMoreElements())
         {
            ((IUiControlStateListener) iter.nextElement()).onStateChanged(this, UiControlState.CONTROL_CHANGED);
         }
         
         scrollTo(0, 0);
      }
   }
   
   /**
    * Gets the text string.
    * @return    the text string of the text panel
    */
   public String getText()
   {
      return this._text;
   }

   /**
    * Sets the padding between two display lines of text strings.
    * <p>The line padding between the lines of the text string can be negative.</p> 
    * @param     aLinePadding the padding between two display lines 
    */
   public void setLinePadding(final int aLinePadding)
   {
      if (this._line_padding != aLinePadding)
      {
         this._line_padding = aLinePadding;

         relayout();
         
         Enumeration iter = getStateListeners().elements();
         while (iter.hasMoreElements())
         {
            ((IUiControlStateListener) iter.nextElement()).onStateChanged(this, UiControlState.CONTROL_CHANGED);
         }
      }
   }
   
   /**
    * Gets the padding between two display lines.
    * <p>If no padding has been set, it is 4/10 of the font height.</p>
    * @return    the padding between two display lines
    */
   public int getLinePadding()
   {
      // The default is 4/10 of the font height with integer division, e.g. 20 gives 8, and fonts
      // under 3 pixels give 0.
      return (this._line_padding == DFLT_LINE_PADDING ?
      getFont().getHeightInPixel() * 4 / 10 : this._line_padding);
   }

   /**
    * Enables/Disables the horizontal underline below the lines of text strings.
    * 
    * <p>Draws a horizontal underline below each text line
    * if <code>aTextUnderLineEnable</code> is <code>true</code>.</p>
    * <pre>
    * 
    *              Name
    *            ----------------------------
    *              Line 1
    *           -------------------------------
    *              Line 2
    *          --------------------------------
    * 
    *            ......
    * 
    *           ------------------------------
    * </pre>
    * @param     aTextUnderLineEnable <code>true</code> if draws the horizontal underline below the text string
    * <code>false</code> otherwise
    */
   public void setTextUnderLineEnable(final boolean aTextUnderLineEnable)
   {
      if (this._text_under_line_enable != aTextUnderLineEnable)
      {
         this._text_under_line_enable = aTextUnderLineEnable;

         relayout();
         
         Enumeration iter = getStateListeners().elements();
         while (iter.hasMoreElements())
         {
            ((IUiControlStateListener) iter.nextElement()).onStateChanged(this, UiControlState.CONTROL_CHANGED);
         }
      }
   }

   /**
    * Get whether the horizontal underline below the lines of text strings is enabled
    * or disabled.
    * @return    <code>true</code> if draws the horizontal underline below
    * the text string, <code>false</code> otherwise
    */
   public boolean isTextUnderLineEnable()
   {
      return this._text_under_line_enable;
   }

   /**
    * Sets the color used to draw the name of the text panel.
    * @param     aColor the color info to be set
    */
   public void setNameFontColor(final ColorInfo aColor)
   {
      // Color setters neither relayout nor notify listeners; the new color shows on the next
      // paint.
      this._name_font_color = aColor;
   }
   
   /**
    * Gets the color used to draw the name of the text panel.
    * @return the color used to draw the name of the text panel
    */
   public ColorInfo getNameFontColor()
   {
      return this._name_font_color;
   }
   
   /**
    * Sets the color used to draw the text string of the text panel.
    * @param     aColor the color info to be set
    */
   public void setTextFontColor(final ColorInfo aColor)
   {
      this._text_font_color = aColor;
   }
   
   /**
    * Gets the color used to draw the text string of the text panel.
    * @return     the color used to draw the text string of the text panel
    */
   public ColorInfo getTextFontColor()
   {
      return this._text_font_color;
   }
   
   /**
    * Sets the background color of the text panel.
    * @param     aColor the color info to be set
    */
   public void setBackgroundColor(final ColorInfo aColor)
   {
      // The wrap width depends on whether alpha is 0, so the line table is rebuilt here when that
      // changes, as well as by setText, setFont and setSize.
      boolean was_transparency = (getBackgroundColor().getAlpha() == 0);
      this._background_color = aColor;

      boolean is_transparency = (getBackgroundColor().getAlpha() == 0);
      if (was_transparency != is_transparency)
      {
         this._text_line_table = UiGraphics.createTextLineTable(getFont(), 
                                       this._text,
                                       getSize().getWidth() - (is_transparency ? 0 : V_PADDING * 2));
         relayout();
      }
   }
   
   /**
    * Gets the background color of the text panel.
    * @return     the background color of the text panel
    */
   public ColorInfo getBackgroundColor()
   {
      return this._background_color;
   }
   
   /**
    * Sets the color used to draw the underline below
    * the text string of the text panel.
    * @param     aColor the color info to be set
    */
   public void setTextUnderLineColor(final ColorInfo aColor)
   {
      this._text_underline_color = aColor;
   }
   
   /**
    * Gets the color used to draw the underline below
    * the text string of the text panel.
    * @return     the color used to draw the underline
    * below the text string of the text panel.
    */
   public ColorInfo getTextUnderLineColor()
   {
      return this._text_underline_color;
   }
   
   /**
    * Sets the maximum lines of text strings that can be displayed
    * in the text panel.
    * @param     aMaxRows the maximum lines of text strings that
    * can be displayed in the text panel (at least 1)
    */
   public void setMaxRows(int aMaxRows)
   {
      if (aMaxRows <= 0)
      {
         aMaxRows = 1;
      }
      
      if (this._max_rows != aMaxRows)
      {
         this._max_rows = aMaxRows;

         relayout();
         
         Enumeration iter = getStateListeners().elements();
         while (iter.hasMoreElements())
         {
            ((IUiControlStateListener) iter.nextElement()).onStateChanged(this, UiControlState.CONTROL_CHANGED);
         }
      }
   }
   
   /**
    * Gets the maximum lines of text strings that can be displayed
    * @return the maximum lines of text strings that
    * can be displayed by the text panel
    */
   public int getMaxRows()
   {
      return this._max_rows;
   }
   
   /**
    * Sets the font style used by the text panel for both the
    * name and the text string.
    * @param   font the font style of the text panel
    */
   public void setFont(FontInfo font)
   {
      // The superclass call must come first so getFont() returns the new font when the table is
      // rebuilt.
      super.setFont(font);

      boolean is_transparency = (getBackgroundColor().getAlpha() == 0);

      this._text_line_table = UiGraphics.createTextLineTable(getFont(), 
                                    this._text,
                                    getSize().getWidth() - (is_transparency ? 0 : V_PADDING * 2));
   }

   /**
    * Sets the state of the text panel.
    * @param   aFocus <code>true</code> if the text panel to be set as 'focused',
    * <code>false</code> otherwise
    */
   public void setFocus(final boolean aFocus)
   {
      if (isFocused() != aFocus)
      {
         super.setFocus(aFocus);
         scrollTo(0, 0);
      }
   }

   /**
    * Sets the top-left position of the text panel.
    * @param   aPoint the top-left position of the text panel to be set
    */
   public void setPosition(final Point aPoint)
   {
      setPosition(aPoint, true, true);
   }

   /**
    * {@inheritDoc}
    */
   protected void setPosition(final Point aPoint, final boolean aRelayout, final boolean aNotify)
   {
      super.setPosition(aPoint, aRelayout, aNotify);
   }
   
   /**
    * Sets the size of the text panel.
    * @param   aSize the size of the text panel to be set
    */
   public void setSize(final Size aSize)
   {
      setSize(aSize, true, true);
   }
   
   /**
    * Sets the size of the text panel and rebuilds the text line table for the new width.
    */
   protected void setSize(final Size aSize, final boolean aRelayout, final boolean aNotify)
   {
      // The superclass call must come first so the table is wrapped to the new width.
      super.setSize(aSize, aRelayout, aNotify);

      boolean is_transparency = (getBackgroundColor().getAlpha() == 0);

      this._text_line_table = UiGraphics.createTextLineTable(getFont(), 
                                    this._text, 
                                    getSize().getWidth() - (is_transparency ? 0 : V_PADDING * 2));
   }

   /*--------------------------------------------------------------------------
    * @overridden
    *--------------------------------------------------------------------------*/
   /**
    * Gets the minimum display size of the text panel
    * @param   aLimitedWidth the maximum width of the text string to be calculated as the minimum size of the text panel,
    * which is limited in the <code>Form</code> context (do not limit if less than 1)
    * @return  the minimum display size of the text panel
    */
   public Size getMinimumSize(final int aLimitedWidth)
   {
      Size minimum = new Size(0, 0);
      
      FontInfo current_font = getFont();

      int font_height = current_font.getHeightInPixel();

      /* Width of the name and total height */
      int name_width = 0;
      int total_height = 0;

      boolean is_transparency = (getBackgroundColor().getAlpha() == 0);

      name_width = (this._name.equals("") ? 0 : current_font.getStringWidthInPixel(this._name));

      total_height += (this._name.equals("") ? 0 : calcNameHeight());
      
      int text_width = 0;
      // The text is measured as one unwrapped line, so a long text asks for its full single-line
      // width. The name width gets no side padding.
      text_width = (this._text.equals("") ? 0 : current_font.getStringWidthInPixel(this._text));
      text_width += (is_transparency ? 0 : V_PADDING * 2);

      total_height += (this._name.equals("")?0:V_PADDING);
      
      total_height += V_PADDING;
      
      // Minimum height is always computed for getMaxRows rows, not for the actual line count. With
      // font 20, a name, no underline, 3 rows and default padding 8, the total is 20 + 4 + 4 + 60
      // + 16 + 4 = 108.
      total_height += (font_height + (!isTextUnderLineEnable() ? 0 : V_PADDING)) * getMaxRows(); 

      total_height += getLinePadding() * (getMaxRows() - 1);
      
      total_height += V_PADDING;

      minimum.setWidth(name_width > text_width ? name_width : text_width);
      minimum.setHeight(total_height);

      // A positive limit replaces the computed width outright, even when it is smaller than the
      // name or text.
      if (aLimitedWidth > 0)
      {
         minimum.setWidth(aLimitedWidth);
      }
      
      return minimum;
   }

   /*--------------------------------------------------------------------------
    * Overriding methods for keyboard input
    *--------------------------------------------------------------------------*/
   /**
    * {@inheritDoc}
    */
   protected KeyResult doKeyEvent(final KeyCode aKeyCode, final KeyState aKeyState)
   {
      boolean handled = false;
    
      if (aKeyCode == KeyCode.KEY_UP && // press the up direction key to scroll the text panel up
          aKeyState == KeyState.KEY_PRESSED)
      {
         if (getCurrentVBase() > 0)
         {
            // Each key press scrolls by two thirds of the panel height, e.g. 60 pixels for a
            // 90-pixel panel. Up is handled only when not already at the top.
            scrollTo(getCurrentHBase(), getCurrentVBase() - getSize().getHeight() * 2 / 3);

            handled = true;
         }
      }
      else if (aKeyCode == KeyCode.KEY_DOWN && // press the down direction key to scroll the text panel down
               aKeyState == KeyState.KEY_PRESSED)
      {
         // Down is handled only when the content is taller than the panel and the bottom has not
         // been reached. Otherwise the key is left unconsumed for the form.
         if (getMaxVBoundary() > getSize().getHeight() && 
             getCurrentVBase() < getMaxVBoundary() - getSize().getHeight())
         {
            scrollTo(getCurrentHBase(), getCurrentVBase() + getSize().getHeight() * 2 / 3);

            handled = true;
         }
      }
      
      return (handled ? KeyResult.KEY_RESULT_CONSUMED : KeyResult.KEY_RESULT_NOT_CONSUMED);
   }

   /*--------------------------------------------------------------------------
    * Overriding methods for stylus or touching screen event
    *--------------------------------------------------------------------------*/
   /**
    * {@inheritDoc}
    */
   protected void doStylusEvent(final StylusEvent aStylusEvent)
   {
      if (aStylusEvent.getEventType() == StylusEvent.STYLUS_PRESSED) // pressed
      {
         if (isVisible() && !isFocused())
         {
            setFocus(true);
         }

         this._last_draged_point.setXAxis(aStylusEvent.getPosition().getXAxis());
         this._last_draged_point.setYAxis(aStylusEvent.getPosition().getYAxis());
      }
      else if (aStylusEvent.getEventType() == StylusEvent.STYLUS_DRAGED) // dragged
      {
         Rect theControlRect = new Rect(0, 0, getSize().getWidth(), getSize().getHeight());
         boolean isInControlRect = theControlRect.isLocatedInRect(aStylusEvent.getPosition());

         int theNewHBase = getCurrentHBase();
         // Subtracting the stylus delta makes the content follow the finger. A drag 10 pixels
         // downward lowers the vertical base by 10. The delta is taken from the previous drag
         // point, so each event scrolls only by the movement since the last one.
         int theNewVBase = getCurrentVBase() - 
                           (aStylusEvent.getPosition().getYAxis() - this._last_draged_point.getYAxis());

         doScrollTo(theNewHBase, theNewVBase);

         /* Scroll the parent when dragging beyond this panel's scroll range outside its area */
         if (getParent() != null &&
             (theNewVBase < 0 || theNewVBase > getMaxVBoundary() - getSize().getHeight()) &&
             !isInControlRect)
         {
            int theOrigParentVBase = getParent().getCurrentVBase();

            int theNewParentHBase = getParent().getCurrentHBase();
            int theNewParentVBase = theOrigParentVBase -
            		(aStylusEvent.getPosition().getYAxis() - this._last_draged_point.getYAxis());

            getParent().doScrollTo(theNewParentHBase, theNewParentVBase);
         }

         // The stored point is updated only after both scrolls, so both the panel and the parent
         // use the same delta for this event.
         this._last_draged_point.setXAxis(aStylusEvent.getPosition().getXAxis());
         this._last_draged_point.setYAxis(aStylusEvent.getPosition().getYAxis());
      }
      else if (aStylusEvent.getEventType() == StylusEvent.STYLUS_RELEASED) // released
      {
         this._last_draged_point.setXAxis(-1);
         this._last_draged_point.setYAxis(-1);
      }
   }
   
   /**
    * {@inheritDoc}
    */
   protected void onPaint(UiGraphics graphics)
   {
      if (isVisible())
      {
         Size current_size = getSize();
         
         FontInfo current_font = getFont();
         
         int font_height = current_font.getHeightInPixel();

         int text_top = 0;

         /* Draw the name */
         if (!this._name.equals(""))
         {
            // The name is drawn at the current vertical base, so it stays at the visible top while
            // the text scrolls under it.
            text_top = getCurrentVBase();
            drawNameBackground(graphics, new Rect(0, text_top, current_size.getWidth(), calcNameHeight()));
            graphics.setCurrentColor(getNameFontColor());

            // When the name does not fit, characters are dropped until the name plus "..." is
            // narrower than the panel. If no prefix fits, only "..." remains.
            String tmp = UiGraphics.calTextInLine(current_font, this._name, current_size.getWidth(), 0);
            if (!tmp.equals(this._name))
            {
               /* The name is too long to be displayed completely,
                * so it is shortened until it fits with "..." appended.
                */
               String adjusted = "";
               for (int idx2 = tmp.length() - 1; idx2 >= 0; --idx2)
               {
                  adjusted = tmp.substring(0, idx2) + "...";

                  if (current_font.getStringWidthInPixel(adjusted) < current_size.getWidth())
                  {
                     break;
                  }
               }
               
               tmp = adjusted;
            }
            
            graphics.drawString(tmp, 0, calcNameHeight() / 2 + text_top, 33);

            // Text rows start below the name in content coordinates, not at the scroll base, so
            // they scroll while the name stays put.
            text_top = calcNameHeight() + V_PADDING;
         }

         // fill the rounded background of the text section below the name
         int mask_width = current_size.getWidth();
         int mask_height = current_size.getHeight() - (!this._name.equals("") ?
                                                       calcNameHeight() + V_PADDING : 0);
         graphics.setCurrentColor(getBackgroundColor());
         // The background is placed at the current scroll base, so it covers the visible area
         // rather than the content.
         graphics.fillRoundRect(getCurrentHBase(), getCurrentVBase() + (!this._name.equals("") ?
                  calcNameHeight() + V_PADDING : 0), 
                  mask_width, mask_height, 5, 5);

         // One padding separates the first row from the name gap or from the panel top.
         text_top += V_PADDING;

         /* Clip the paint area so that the text lines are not drawn over the name.
          */

         Rect orig_clip_rect = null;
         if (!this._name.equals(""))
         {
            orig_clip_rect = graphics.getClippingRect();

            Rect this_clip_rect = new Rect(0, 0, 0, 0);
            this_clip_rect.setLeft(orig_clip_rect.getLeft());
            this_clip_rect.setTop(orig_clip_rect.getTop());
            this_clip_rect.setWidth(orig_clip_rect.getWidth());
            this_clip_rect.setHeight(orig_clip_rect.getHeight());
            
            /* The clip area needs to be readjusted according to the scrolling position
             * of the parent panel.
             */
            int scroll_diff = 0;
            if (getParent() != null && 
                getParent().getCurrentVBase() > getPosition().getYAxis())
            {
               scroll_diff = getParent().getCurrentVBase() - getPosition().getYAxis();
            }

            // The clip top moves down by the name height plus two paddings, and the height shrinks
            // by the name height plus three paddings, so text never paints over the name or its
            // gap. With a name height of 20, the top moves down by 28 and the height shrinks by
            // 32. scroll_diff pulls the clip back up by however far the parent has scrolled past
            // this panel's top, e.g. parent base 150 and panel y 100 give 50.
            this_clip_rect.setTop(this_clip_rect.getTop() + (calcNameHeight() + V_PADDING + V_PADDING) - scroll_diff);
            this_clip_rect.setHeight(this_clip_rect.getHeight() - (calcNameHeight() + V_PADDING + V_PADDING + V_PADDING) + scroll_diff);
            graphics.clipRect(this_clip_rect);
         }
         
         boolean is_transparency = (getBackgroundColor().getAlpha() == 0);
         
         /* Draw all of the text lines */
         for (int idx = 0; idx < this._text_line_table.size(); ++idx)
         {
            /* Read the text line from the text line table */
            String line = "";
            // Rows outside the visible area are neither read nor drawn, but text_top still
            // advances past them.
            if (isLineOnScreen(font_height, text_top))
            {
               line = (String) this._text_line_table.elementAt(idx);
            }

            if (isLineOnScreen(font_height, text_top))
            {
               /* Set the current text color used to display the text string */
               graphics.setCurrentColor(getTextFontColor());
               
               // Every row but the last is drawn with drawStringByExpandedMode across the inner
               // width; the last row is drawn as is.
               if (idx < this._text_line_table.size() - 1)
               {
                  graphics.drawStringByExpandedMode(line, (is_transparency ? 0 : V_PADDING), 
                                                           text_top,
                                                           current_size.getWidth() - (is_transparency ? 0 : V_PADDING * 2));
               }
               else
               {
                  graphics.drawString(line, is_transparency ? 0 : V_PADDING, 
                                            text_top, 
                                            3);
               }
               
               if (isTextUnderLineEnable())
               {
                  graphics.setCurrentColor(getTextUnderLineColor());
                  /* Draw a solid line under the text line with the custom getTextUnderLineColor color
                   * at the position that is few pixels lower than the text string
                   */
                  graphics.drawLine(is_transparency ? 0 : V_PADDING, 
                                    text_top + font_height + V_PADDING, 
                                    current_size.getWidth() - (is_transparency ? 0 : V_PADDING), 
                                    text_top + font_height + V_PADDING);
               }
            }
            
            // Each row advances by font height, plus the underline padding when enabled, plus the
            // line padding. This step must stay equal to the one in onLayout and getMinimumSize,
            // or the scroll range will not match what is drawn. With height 20, underline on and
            // default padding 8, each row takes 32.
            text_top += font_height;
            text_top += (isTextUnderLineEnable() ? V_PADDING : 0);
            
            text_top += getLinePadding();
         }

         /* Draw the underlines of the empty lines down to the bottom of the panel */
         graphics.setCurrentColor(getTextUnderLineColor());
         // Underlines keep going for empty rows down to the panel height. The loop stops when a
         // row does not advance, so it always ends.
         while (text_top < current_size.getHeight() &&
                font_height + (isTextUnderLineEnable() ? V_PADDING : 0) + getLinePadding() > 0)
         {
            if (isLineOnScreen(font_height, text_top) && isTextUnderLineEnable())
            {
               /* Draw a solid line under the text line with the custom text line color
                * at the position that is few pixels lower than the text string
                */
               graphics.drawLine(is_transparency ? 0 : V_PADDING, 
                                 text_top + font_height + V_PADDING, 
                                 current_size.getWidth() - (is_transparency ? 0 : V_PADDING), 
                                 text_top + font_height + V_PADDING);
            }

            text_top += font_height;
            text_top += (isTextUnderLineEnable() ? V_PADDING : 0);
            text_top += getLinePadding();
         }

         // The clip is restored only when it was narrowed for the name.
         if (!this._name.equals("") && orig_clip_rect != null)
         {
            graphics.setClippingRect(orig_clip_rect);
         }
      }
   }

   /*--------------------------------------------------------------------------------
    * Method to update the display size of the text panel
    *--------------------------------------------------------------------------------*/
   /**
    * {@inheritDoc}
    */
   protected Size onLayout()
   {
      Size max_boundry = new Size(0, 0);
      
      Size current_size = getSize();
      FontInfo current_font = getFont();

      int total_height = 0;
      int font_height = current_font.getHeightInPixel();
      boolean is_transparency = (getBackgroundColor().getAlpha() == 0);
      // The line count uses the same wrap width as createTextLineTable, so the layout height
      // agrees with the number of rows painted.
      int line_count = UiGraphics.calTextLineCount(current_font, this._text, 
            current_size.getWidth() - (is_transparency ? 0 : V_PADDING * 2));

      total_height += (this._name.equals("") ? 0 : calcNameHeight());

      total_height += (!this._name.equals("") ? V_PADDING : 0);

      total_height += V_PADDING;

      // n lines have n - 1 gaps between them. With no text there are no gaps, and the height is
      // just the name part plus two paddings.
      total_height += (line_count > 0 ? (line_count - 1) * getLinePadding() : 0);

      total_height += ((isTextUnderLineEnable() ? V_PADDING : 0) + font_height) * line_count;
      total_height += V_PADDING;
      
      /* Extend the scrollable boundary if the text lines do not fit
       * into the current display size of the text panel
       */
      if (current_size.getHeight() < total_height)
      {
         max_boundry.setWidth(current_size.getWidth());
         max_boundry.setHeight(total_height);
      }
      
      return max_boundry;
   }
   
   /*--------------------------------------------------------------------
    * Override methods for traveling through all of the selectable controls
    * in the same Form
    *--------------------------------------------------------------------*/
   /**
    * {@inheritDoc}
    */
   protected boolean isSelectableInForm()
   {
      // Only panels whose content is taller than the panel join form traversal, because keys here
      // do nothing but scroll.
      return (getMaxVBoundary() > getSize().getHeight());
   }

   /*--------------------------------------------------------------------------------
    * Internal methods for painting library
    *--------------------------------------------------------------------------------*/
   /* Checks whether a line at the given top overlaps the visible area */
   private boolean isLineOnScreen(final int aFontHeight, final int aLineTop)
   {
      Size current_size = getSize();
      
      Size line_size = new Size(current_size.getWidth(), aFontHeight);
      Point line_position = new Point(0, aLineTop);

      // The check uses strict comparisons, so a row that only touches an edge of the visible area
      // still counts as on screen.
      return !(line_position.getXAxis() + line_size.getWidth() < getCurrentHBase() || 
               line_position.getXAxis() > getCurrentHBase() + current_size.getWidth() ||
               line_position.getYAxis() + line_size.getHeight() < getCurrentVBase() || 
               line_position.getYAxis() > getCurrentVBase() + current_size.getHeight());
   }

   /*--------------------------------------------------------------------------------
    * Draws the background of the name area; nothing is drawn by default
    *--------------------------------------------------------------------------------*/
   protected void drawNameBackground(UiGraphics aGraphics, Rect aBoundary) {}

   /*--------------------------------------------------------------------------------
    * Calculates the height of the name area
    *--------------------------------------------------------------------------------*/
   protected int calcNameHeight()
   {
      // The name area is one font height tall. Paint, layout and getMinimumSize all use this, so
      // an override changes all three consistently.
      return getFont().getHeightInPixel();
   }
}
