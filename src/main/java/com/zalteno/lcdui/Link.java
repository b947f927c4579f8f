package com.zalteno.lcdui;

import com.zalteno.lang.Point;
import com.zalteno.lang.Rect;
import com.zalteno.lang.Size;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Create an html link.
 */
public class Link extends UiControl {
    public static final String URI_ATTR = "uri";
    public static final String TYPE_ATTR = "type";

    /**
     * One drawn line of the link. Its position is relative to the link, either because it was
     * generated from 0 or because it was shifted by adjustPositionToTlOfLines.
     */
    class LineForLink {
        public Point _position = new Point();
        public String _text = "";
    }

    /**
     * lines in the link
     */
    private Vector _lines = new Vector(); // vector of [position, text] pair;

    /**
     * Link tag name
     */
    private String _tag = "";

    /**
     * Link name
     */
    private String _link_name = "";

    /**
     * Link text
     */
    private String _link_text = "";

    /**
     * resource file folder of this link
     */
    private String _link_res_folder = "";

    /**
     * Hash table of link type attributes.
     */
    private Hashtable _link_attrs = null;

    /**
     * normal link font color;
     */
    private ColorInfo _normal_font_color = new ColorInfo(0xB496FF); // default
                                                                    // color

    /**
     * focus link font color;
     */
    private ColorInfo _focus_font_color = new ColorInfo(0xFF6400); // default
                                                                   // color

    /**
     * link listener
     */
    private ILinkListener _listener = null;

    /**
     * start position of the text in the original page's content
     */
    private int _text_start_index_in_original_content = 0;

    /**
     * end position of the text in the original page's content
     */
    private int _text_end_index_in_original_content = 0;

    /**
     * Default constructor
     */
    public Link() {
        _tag = "";
        _link_name = "";
        _link_text = "";
        _link_res_folder = "";
        _link_attrs = new Hashtable();
        _listener = null;
    }

    /**
     * Constructor
     * 
     * @param aTag
     *            link tag
     * @param aName
     *            link name
     * @param aAttrs
     *            link attributes
     * @param aText
     *            link text
     * @param aLinkResourceFolder
     *            resource file folder of this link
     */
    public Link(String aTag, String aName, Hashtable aAttrs, String aText, String aLinkResourceFolder) {
        _tag = aTag;
        _link_name = aName;
        _link_text = aText;
        _link_res_folder = aLinkResourceFolder;

        _link_attrs = new Hashtable();
        _listener = null;
        _text_start_index_in_original_content = 0;
        _text_end_index_in_original_content = 0;

        // copy the attributes of the link
        {
            // The entries are copied into a new table, so later changes to aAttrs do not reach the
            // link. aAttrs must not be null, and every key and value must be a String or the cast
            // fails.
            Enumeration iter = aAttrs.keys();
            while (iter.hasMoreElements()) {
                String key = (String) iter.nextElement();
                String value = (String) aAttrs.get(key);

                _link_attrs.put(key, value);
            }
        }
    }

    /**
     * Constructor
     * 
     * @param aTag
     *            link tag
     * @param aName
     *            link name
     * @param aAttrs
     *            link attributes
     * @param aText
     *            link text
     * @param aTextStartIndexInOriginalContent
     *            start position of the text in the original page's content
     * @param aTextEndIndexInOriginalContent
     *            end position of the text in the original page's content
     * @param aLinkResourceFolder
     *            resource file folder of this link
     */
    public Link(String aTag, String aName, Hashtable aAttrs, String aText, int aTextStartIndexInOriginalContent,
            int aTextEndIndexInOriginalContent, String aLinkResourceFolder) {
        _tag = aTag;
        _link_name = aName;
        _link_text = aText;
        _link_res_folder = aLinkResourceFolder;

        _link_attrs = new Hashtable();
        _listener = null;
        _text_start_index_in_original_content = aTextStartIndexInOriginalContent;
        _text_end_index_in_original_content = aTextEndIndexInOriginalContent;

        // copy the attributes of the link
        {
            Enumeration iter = aAttrs.keys();
            while (iter.hasMoreElements()) {
                String key = (String) iter.nextElement();
                String value = (String) aAttrs.get(key);

                _link_attrs.put(key, value);
            }
        }
    }

    /**
     * Set this link's listener.
     */
    public void setLinkListener(ILinkListener aListener) {
        _listener = aListener;
    }

    /**
     * This function is used to reset the link in a "re-usage" way, which means
     * this link instance is reused to show other links' information. Note: if
     * the link is in a form, its lines are regenerated after this function is
     * called.
     * 
     * @param aTag
     *            link tag
     * @param aName
     *            link name
     * @param aAttrs
     *            link attributes
     * @param aText
     *            link text
     * @param aLinkResourceFolder
     *            resource file folder of this link
     */
    public void reset(String aTag, String aName, Hashtable aAttrs, String aText, String aLinkResourceFolder) {
        // Start and end indexes are reset to 0.
        reset(aTag, aName, aAttrs, aText, 0, 0, aLinkResourceFolder);
    }

    /**
     * This function is used to reset the link in a "re-usage" way, which means
     * this link instance is reused to show other links' information. Note: if
     * the link is in a form, its lines are regenerated after this function is
     * called.
     * 
     * @param aTag
     *            link tag
     * @param aName
     *            link name
     * @param aAttrs
     *            link attributes
     * @param aText
     *            link text
     * @param aTextStartIndexInOriginalContent
     *            start position of the text in the original page's content
     * @param aTextEndIndexInOriginalContent
     *            end position of the text in the original page's content
     * @param aLinkResourceFolder
     *            resource file folder of this link
     */
    public void reset(String aTag, String aName, Hashtable aAttrs, String aText,
            int aTextStartIndexInOriginalContent, int aTextEndIndexInOriginalContent, String aLinkResourceFolder) {
        _tag = aTag;
        _link_name = aName;
        _link_text = aText;
        _link_res_folder = aLinkResourceFolder;

        // remove all the old attributes
        _link_attrs.clear();

        // Unlike the attributes, the listener and colors are kept across a reset.
        _text_start_index_in_original_content = aTextStartIndexInOriginalContent;
        _text_end_index_in_original_content = aTextEndIndexInOriginalContent;

        // copy the new attributes of the link
        {
            Enumeration iter = aAttrs.keys();
            while (iter.hasMoreElements()) {
                String key = (String) iter.nextElement();
                String value = (String) aAttrs.get(key);

                _link_attrs.put(key, value);
            }
        }

        // If the link is in form, its actual size can't be decided during
        // layout. So reset link's lines here if it is in a form.
        autoGenerateLinesIfLinkInForm();
    }

    /**
     * get the text line count
     */
    public int getTextLineCount() {
        return _lines.size();
    }

    /**
     * Add one text line in the link.
     * 
     * 
     * @param aPosition
     *            Where to display the text in pixel.
     * @param aText
     *            Text of the lines.
     */
    public void addTextLine(Point aPosition, String aText) {
        // step1 : add the line to the lines buffer
        {
            LineForLink line = new LineForLink();
            // The coordinates are copied into the line's own Point, so the caller may reuse
            // aPosition afterwards.
            line._position.setXAxis(aPosition.getXAxis());
            line._position.setYAxis(aPosition.getYAxis());
            line._text = aText;
            _lines.addElement(line);
        }

        // step2 : re-layout
        relayout();

        // step3 : notify listeners
        {
            Enumeration iter = getStateListeners().elements();
            while (iter.hasMoreElements()) {
                IUiControlStateListener listener = (IUiControlStateListener) iter.nextElement();
                listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
            }
        }
    }

    /**
     * remove all the added lines.
     */
    public void clearAllLines() {
        // step1 : clear all lines
        {
            _lines.removeAllElements();
        }

        // step2 : re-layout
        relayout();

        // step3 : notify listeners
        {
            Enumeration iter = getStateListeners().elements();
            while (iter.hasMoreElements()) {
                IUiControlStateListener listener = (IUiControlStateListener) iter.nextElement();
                listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
            }
        }
    }

    /**
     * get link tag.
     */
    public String getTag() {
        return _tag;
    }

    /**
     * get link name.
     */
    public String getLinkName() {
        return _link_name;
    }

    /**
     * get link text
     */
    public String getLinkText() {
        return _link_text;
    }

    /**
     * get a specified type link attribute.
     */
    public String getLinkAttribute(String attr_name) {
        return (String) _link_attrs.get(attr_name);
    }

    /**
     * get all the attributes
     */
    public Hashtable getLinkAttributes() {
        // This is the link's own table, not a copy. Changes made through it change the link's
        // attributes.
        return _link_attrs;
    }

    /**
     * get link's resource file folder.
     */
    public String getLinkResourceFolder() {
        return _link_res_folder;
    }

    /**
     * get link's text start position in the original content.
     */
    public int getTextStartIndexInOriginalContent() {
        return _text_start_index_in_original_content;
    }

    /**
     * get link's text end position in the original content.
     */
    public int getTextEndIndexInOriginalContent() {
        return _text_end_index_in_original_content;
    }

    /**
     * Converts the link's lines coordinates to be relative to the top left of
     * the lines, and moves the link's position there.
     */
    public void adjustPositionToTlOfLines() {
        // step1 : find out the top and left of the link's lines
        if (_lines.size() == 0) {
            // With no lines the MAX_VALUE sentinels below would be used as coordinates, so nothing
            // is moved.
            return;
        }

        int top = Integer.MAX_VALUE;
        int left = Integer.MAX_VALUE;
        {
            Enumeration iter = _lines.elements();
            while (iter.hasMoreElements()) {
                LineForLink line = (LineForLink) iter.nextElement();

                if (line._position.getXAxis() < left) {
                    left = line._position.getXAxis();
                }
                if (line._position.getYAxis() < top) {
                    top = line._position.getYAxis();
                }
            }
        }

        // step2 : convert the coordinates to lines' coordinates relative to
        // link's top left
        {
            // Each line becomes relative to the top-left corner. For example, lines at (10,20) and
            // (4,35) give left 4 and top 20, so they become (6,0) and (0,15) and the link moves to
            // (4,20).
            Enumeration iter = _lines.elements();
            while (iter.hasMoreElements()) {
                LineForLink line = (LineForLink) iter.nextElement();
                line._position.setXAxis(line._position.getXAxis() - left);
                line._position.setYAxis(line._position.getYAxis() - top);
            }
        }

        // step3 : move the link to the new position
        setPosition(new Point(left, top));
    }

    /**
     * Set normal font color of the link.
     */
    public void setNormalFontColor(ColorInfo aColor) {
        _normal_font_color = aColor;
    }

    /**
     * Get normal font color of the link.
     */
    public ColorInfo getNormalFontColor() {
        return _normal_font_color;
    }

    /**
     * Set focus font color of the link.
     */
    public void setFocusFontColor(ColorInfo aColor) {
        _focus_font_color = aColor;
    }

    /**
     * Get focus font color of the link.
     */
    public ColorInfo getFocusFontColor() {
        return _focus_font_color;
    }

    public void setPosition(Point aPoint) {
        setPosition(aPoint, false, false);
    }

    protected void setPosition(Point aPoint, boolean aRelayout, boolean aNotify) {
        // Nothing happens unless the point actually changes. The flags are not passed on, so the
        // base is always told not to relayout or notify. Inside a Form, a moved link rebuilds its
        // lines.
        if ((getPosition().getXAxis() != aPoint.getXAxis()) || (getPosition().getYAxis() != aPoint.getYAxis())) {
            super.setPosition(aPoint, false, false);

            // If the link is in form, its actual size can't be decided during
            // layout. So reset link's lines here if it is in a form.
            autoGenerateLinesIfLinkInForm();
        }
    }

    public void setSize(Size aSize) {
        setSize(aSize, false, false);
    }

    protected void setSize(Size aSize, boolean aRelayout, boolean aNotify) {
        // Nothing happens unless the width or height actually changes. Inside a Form, a resized
        // link rebuilds its lines.
        if ((getSize().getWidth() != aSize.getWidth()) || (getSize().getHeight() != aSize.getHeight())) {
            super.setSize(aSize, false, false);

            // If the link is in form, its actual size can't be decided during
            // layout. So reset link's lines here if it is in a form.
            autoGenerateLinesIfLinkInForm();
        }
    }

    /**
     * get link's minimum size, calculated from the lines using the control's
     * current font.
     */
    public Size getMinimumSize(int aLimitedWidth) {
        // step1 : get current font
        FontInfo current_font = getFont();

        // step2 : calculate minimum size
        Size minimum = new Size();
        {
            int link_start = Integer.MAX_VALUE;
            int link_end = Integer.MIN_VALUE;

            for (int idx = 0; idx < _lines.size(); idx++) {
                LineForLink line = (LineForLink) _lines.elementAt(idx);

                // set minimum width
                int line_width = line._position.getXAxis() + current_font.getStringWidthInPixel(line._text);
                if (minimum.getWidth() < line_width) {
                    minimum.setWidth(line_width);
                }

                // set minimum height
                if (line._position.getYAxis() < link_start) {
                    link_start = line._position.getYAxis();
                }
                // The height spans from the highest line top to the lowest line bottom. For
                // example, lines at y 0 and 18 with a 15-pixel font give 0 to 33, so the height is
                // 33.
                if ((line._position.getYAxis() + current_font.getHeightInPixel()) > link_end) {
                    link_end = line._position.getYAxis() + current_font.getHeightInPixel();
                }
            }

            // With no lines the sentinels stay MAX_VALUE and MIN_VALUE, so the height is 0 and the
            // width stays 0.
            minimum.setHeight(link_end > link_start ? link_end - link_start : 0);
        }

        // step3 : if a limited width is given, use it as the width
        if (aLimitedWidth > 0) {
            // A positive limit replaces the computed width even when it is narrower. Zero or a
            // negative value keeps the computed width.
            minimum.setWidth(aLimitedWidth);
        }

        return minimum;
    }

    protected KeyResult doKeyEvent(KeyCode keyCode, KeyState keyState) {
        // step1 : translate events
        boolean handled = false;
        {
            if (keyCode.equals(KeyCode.KEY_ENTER) && keyState.equals(KeyState.KEY_PRESSED)) {
                // step1.1 link selected
                {
                    if (_listener != null) {
                        _listener.onLinkSelected(this);
                    }

                    // The key is consumed even when no listener is set.
                    handled = true;
                }
            }
        }

        // Tell UiScreen weather this key event has been successfully processed.
        return (handled ? KeyResult.KEY_RESULT_CONSUMED : KeyResult.KEY_RESULT_NOT_CONSUMED);
    }

    protected void doStylusEvent(StylusEvent aStylusEvent) {
        // step1 : check weather the stylus event occured in the link.
        boolean isInLink = false;
        {
            // Get max height of current font
            int max_font_height = getFont().getHeightInPixel();

            // Check each line.
            for (int idx = 0; idx < _lines.size(); idx++) {
                LineForLink line = (LineForLink) _lines.elementAt(idx);

                // Each line is hit-tested against its own text width and the font height. The loop
                // stops at the first line that contains the point.
                Rect link_rect = new Rect(line._position.getXAxis(), line._position.getYAxis(),
                        getFont().getStringWidthInPixel(line._text), max_font_height);
                isInLink = link_rect.isLocatedInRect(aStylusEvent.getPosition());
                if (isInLink == true) {
                    break;
                }
            }
        }

        // step2 : translate even messages.
        {
            // pen down event.
            if (aStylusEvent.getEventType() == StylusEvent.STYLUS_PRESSED) {
                // A pen down on a visible, unfocused link only gives it focus. Selection happens
                // on the following pen up, which requires the focus to be set by then.
                if ((isInLink == true) && (isVisible() == true) && (isFocused() == false)) {
                    setFocus(true);
                }
            } else
            // pen up event.
            if (aStylusEvent.getEventType() == StylusEvent.STYLUS_RELEASED) {
                // A pen up is reported only when the link already has focus. A single tap on an
                // unfocused link therefore focuses it on pen down and selects it on pen up.
                if ((_listener != null) && (isInLink == true) && (isFocused() == true)) {
                    _listener.onLinkSelected(this);
                }
            }
        }
    }

    protected void onPaint(UiGraphics graphics) {
        // step1 : if link is invisible return
        if (isVisible() != true) {
            return;
        }

        // step2 : paint the link
        {
            // step2.1 : set link color
            {
                if (isFocused()) {
                    graphics.setCurrentColor(getFocusFontColor());
                } else {
                    graphics.setCurrentColor(getNormalFontColor());
                }
            }

            // step2.2 : get current font.
            FontInfo current_font = getFont();

            // step2.3 : paint each line in the link.
            for (int idx = 0; idx < _lines.size(); idx++) {
                LineForLink line = (LineForLink) _lines.elementAt(idx);

                // step2.3.1 : paint text
                graphics.drawString(line._text, line._position.getXAxis(), line._position.getYAxis(), 3);

                // step2.3.2 : paint line.
                graphics.drawLine(line._position.getXAxis(),
                        line._position.getYAxis() + current_font.getHeightInPixel() - 1, line._position.getXAxis()
                                + current_font.getStringWidthInPixel(line._text), line._position.getYAxis()
                                + current_font.getHeightInPixel() - 1);
            }
        }
    }

    protected Size onLayout() {
        return null;
    }

    /**
     * If the link is in form, its actual size can't be decided during layout.
     * So reset link's lines here.
     */
    private void autoGenerateLinesIfLinkInForm() {
        // If the link is in form & its size(width and height) has been set, its
        // actual size can't be decided during layout, so the link's lines are
        // calculated in setPosition/setSize().
        UiControl parent = getParent();
        // Outside a Form the lines are only those added with addTextLine and are kept as they are.
        if ((parent == null) || (parent instanceof Form == false)) {
            return;
        }

        // step1 : clear all lines.
        _lines.removeAllElements();

        // step2 : get link size & font info.
        Size current_size = getSize();
        FontInfo current_font = getFont();

        int line_top = 0;

        // step3 : generate all the link's lines text.
        {
            // step3.1.0 : if size can't be calculated, return
            Form form = (Form) parent;
            // The text must not be null here, or equals() on it fails.
            if ((current_size.getWidth() == 0) || (current_size.getHeight() == 0) || (getLinkText().equals(""))) {
                return; // return since either the size isn't set or link's
                // display text is empty
            } else if (form.getLayout().equals(Form.LAYOUT_FIXED_SIZE)) {
                // A fixed-size form gets one unwrapped line holding the whole text, and the link
                // size is left unchanged.
                LineForLink line = new LineForLink();
                line._position.setXAxis(0);
                line._position.setYAxis(line_top);
                line._text = getLinkText();
                _lines.addElement(line);

                line_top += current_font.getHeightInPixel();

                // notify listeners
                {
                    Enumeration iter = getStateListeners().elements();
                    while (iter.hasMoreElements()) {
                        IUiControlStateListener listener = (IUiControlStateListener) iter.nextElement();
                        listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
                    }
                }

            } else if (form.getLayout().equals(Form.LAYOUT_AUTO_RESIZE)) {
                // step3.1.0 : create link lines text by using wrap string
                // method
                int line_count = UiGraphics.calTextLineCount(current_font, getLinkText(), current_size.getWidth());
                for (int idx = 0; idx < line_count; idx++) {
                    if (idx > 0) {
                        line_top += 3; // gap between lines
                    }

                    // get new line
                    LineForLink line = new LineForLink();

                    // set position
                    line._position.setXAxis(0);
                    line._position.setYAxis(line_top);

                    // set text
                    line._text = UiGraphics.calTextInLine(current_font, getLinkText(), current_size.getWidth(), idx);

                    // add the line to link
                    _lines.addElement(line);

                    // calculate next top
                    line_top += current_font.getHeightInPixel();
                }

                // reset the link size
                {
                    // The base setSize is called directly because this class's own setSize would
                    // see the new height and run this method again. Height is n font heights plus
                    // (n-1) gaps of 3 pixels; for example 3 lines at 14 pixels give 14+3+14+3+14 =
                    // 48.
                    current_size.setHeight(line_top);
                    super.setSize(current_size, false, false);
                    setMaxHBoundary(current_size.getWidth());
                    setMaxVBoundary(current_size.getHeight());
                }
                // notify listeners
                {
                    Enumeration iter = getStateListeners().elements();
                    while (iter.hasMoreElements()) {
                        IUiControlStateListener listener = (IUiControlStateListener) iter.nextElement();
                        // Auto resize reports SIZE_CHANGED because the height was changed, while
                        // the fixed-size branch reports CONTROL_CHANGED.
                        listener.onStateChanged(this, UiControlState.SIZE_CHANGED);
                    }
                }
            }
        }
    }
}
