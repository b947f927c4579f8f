package com.zalteno.lcdui;

/**
 * Font definition for rendering
 */
public class FontInfo
{
    /// font preset

    public static final int FACE_SYSTEM       = 0;
    /**
     * Face values are single bits (32 and 64) that stay clear of the style bits 0 to 2.
     * FACE_SYSTEM is 0, so no bit test matches it.
     */
    public static final int FACE_MONOSPACE    = 1 << 5;  // meaning that all the characters have the same width
    public static final int FACE_PROPORTIONAL = 1 << 6;  // meaning that some characters may be wider than others

    public static final int STYLE_PLAIN      = 0;
    /**
     * Style values are bit flags meant to be combined. For example, STYLE_BOLD | STYLE_ITALIC is
     * 3, and STYLE_PLAIN means no flag is set.
     */
    public static final int STYLE_BOLD       = 1 << 0;
    public static final int STYLE_ITALIC     = 1 << 1;
    public static final int STYLE_UNDERLINED = 1 << 2;

    /**
     * Sizes are plain values, not flags, so ORing them gives no valid size.
     */
    public static final int SIZE_LARGE  = 20;
    public static final int SIZE_MEDIUM = 18;
    public static final int SIZE_SMALL  = 16;
    public static final int SIZE_TINY   = 14;

    /// font setting

    private int _face  = FACE_MONOSPACE;
    private int _style = STYLE_PLAIN;
    private int _size  = SIZE_MEDIUM;

    /**
     * Constructor
     */
    public FontInfo(int aFace, int aStyle, int aSize)
    {
        _face  = aFace;
        _style = aStyle;
        _size  = aSize;
    }

    /**
     * Get font face setting
     * @return font face setting
     */
    public int getFace()
    {
        return _face;
    }

    /**
     * Get font style setting
     * @return font style setting
     */
    public int getStyle()
    {
        return _style;
    }

    /**
     * Get size setting
     * @return size setting
     */
    public int getSize()
    {
        return _size;
    }

    /// font utility

    public int getStringWidthInPixel(String aText)
    {
        return UiGraphics.calcTextWidthInPixels(this, aText);
    }

    public int getHeightInPixel()
    {
        return UiGraphics.calcTextHeightInPixels(this);
    }

    /**
     * -1 means no height has been cached yet. Face, style and size have no setters, so a cached
     * height stays valid for the life of this instance.
     */
    private int _cached_height = -1;

    public void cacheCalculatedHeight(int aHeight)
    {
        _cached_height = aHeight;
    }

    public int getCachedCalculatedHeight()
    {
        return _cached_height;
    }


    /// hash

    public int hashCode()
    {
        // Hashes the same three fields that equals compares, as text like "32-1-18". The dashes
        // keep (1, 23, x) and (12, 3, x) apart.
        String temp_text = _face + "-" + _style + "-" + _size;
        return temp_text.hashCode();
    }

    public boolean equals(Object aObj)
    {
        boolean result = false;

        if (aObj instanceof FontInfo) {
            FontInfo temp_obj = (FontInfo)aObj;
            if (_face    == temp_obj.getFace() &&
                _style   == temp_obj.getStyle() &&
                _size    == temp_obj.getSize()
               ) {
                result = true;
            }
        }
        
        return result;
    }
}
