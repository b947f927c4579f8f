/*
 * Renders shapes, text and images into an off-screen ARGB bitmap through an Android Canvas, and
 * copies regions of that bitmap onto another Canvas or UiGraphics. Every drawing call adds the
 * accumulated origin offset to its coordinates and reuses one Paint per instance, setting color
 * and style just before drawing. Clipping hangs on a single saved Canvas level recorded at
 * construction; resetStatus and setClippingRect unwind to that level before applying anything new.
 * Static members hold a background shared by every instance and bounded caches for text widths,
 * font heights, wrapped line tables and resolved font sizes. The wrapping code combines these
 * caches with the font's own width measure.
 */
package com.zalteno.lcdui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.Display;

import com.zalteno.cone.MisPageContainer;
import com.zalteno.cone.MisPageDisplay;
import com.zalteno.lang.Point;
import com.zalteno.lang.Rect;
import com.zalteno.lang.Size;
import com.zalteno.lang.UiImage;
import com.zalteno.misui.ResourceConfiguration;

import java.util.Hashtable;
import java.util.Vector;

public class UiGraphics {
    /**
     * Maps a FontInfo object to the canvas text size chosen by resolveFontSize; entries are added
     * here but nothing in this class removes them.
     */
    private static Hashtable _resolved_font_sizes = new Hashtable();
    /**
     * Shared by all instances: refreshBackground paints this image when it is set, and otherwise
     * fills with _background_color.
     */
    private static UiImage _background = null;
    private static ColorInfo _background_color = new ColorInfo(-1, -1, -1, -1);
    /**
     * Anchor bits are combined with | for drawString and drawImage. RIGHT is tested before HCENTER
     * and BOTTOM before VCENTER. LEFT and TOP are never tested; they only name the fall-through
     * case.
     */
    public static final int HCENTER = 1 << 4;
    public static final int VCENTER = 1 << 5;
    public static final int LEFT = 1 << 0;
    public static final int RIGHT = 1 << 2;
    public static final int TOP = 1 << 1;
    public static final int BOTTOM = 1 << 3;
    /**
     * The bitmap every draw call lands in; _drawing_graphics is the Canvas bound to it and
     * getDrawingContext exposes it for copying.
     */
    private Bitmap _drawing_context = null;
    private Canvas _drawing_graphics = null;
    /**
     * One Paint is reused by all drawing methods, each overwriting color and style first. Text
     * settings such as anti-aliasing, typeface and underline stay on it after drawString and carry
     * into later shapes.
     */
    private Paint _drawing_paint = null;
    private FontInfo _current_font = null;
    private ColorInfo _current_color = null;
    /**
     * Cumulative translation added to every coordinate. setOrigin adds to it and resetStatus sets
     * it back to zero.
     */
    private int _origin_x = 0;
    private int _origin_y = 0;
    /**
     * Canvas save level returned by save() in the constructor. Restoring to it drops any clip
     * applied since then.
     */
    private int _initialized_count = 0;
    /**
     * Each cache pairs a Hashtable of results with a Vector of keys, newest at index 0. When the
     * Vector reaches its limit the last key is evicted from both. Lookups never move a key, so
     * eviction follows insertion order. The limits are 15 line tables, 5 font heights and 100 text
     * widths.
     */
    private static final int LINE_TABLE_COUNT = 15;
    private static Hashtable _line_table_cache = new Hashtable();
    private static Vector _line_table_seq = new Vector();
    private static final int FONT_HEIGHT_COUNT = 5;
    private static Hashtable _font_height_cache = new Hashtable();
    private static Vector _font_height_seq = new Vector();
    private static final int FONT_WIDTH_COUNT = 100;
    private static Hashtable _font_width_cache = new Hashtable();
    private static Vector _font_width_seq = new Vector();

    public static void setBackground(UiImage aBackground) {
        _background = aBackground;
        return;
    }

    public static UiImage getBackground() {
        return _background;
    }

    public static void setBackgroundColor(ColorInfo aColor) {
        _background_color = aColor;
        return;
    }

    public static ColorInfo getBackgroundColor() {
        return _background_color;
    }

    /**
     * Creates a bitmap of the given size and starts with the configured default system font. It
     * also records the save level that later clip resets return to.
     */
    public UiGraphics(Size aSize) {
        this._drawing_context = Bitmap.createBitmap(aSize.getWidth(), aSize.getHeight(), Bitmap.Config.ARGB_8888);
        this._drawing_graphics = new Canvas(this._drawing_context);
        this._drawing_paint = new Paint();
        this._current_font = ResourceConfiguration.COMMON.Default_System_Font;
        this._current_color = new ColorInfo(-1, -1, -1, -1);
        // Saving here gives resetStatus and setClippingRect a level to unwind to without popping
        // below the canvas's base state.
        this._initialized_count = this._drawing_graphics.save(Canvas.CLIP_SAVE_FLAG);
        return;
    }

    public Bitmap getDrawingContext() {
        return this._drawing_context;
    }

    public Canvas getDrawingGraphics() {
        return this._drawing_graphics;
    }

    /**
     * Returns to the constructor's clip, which is the full bitmap, and zeroes the origin. The
     * fresh save keeps a level available for the next reset.
     */
    public void resetStatus() {
        this._drawing_graphics.restoreToCount(_initialized_count);
        this._initialized_count = this._drawing_graphics.save(Canvas.CLIP_SAVE_FLAG);
        this._origin_x = 0;
        this._origin_y = 0;
        return;
    }

    /**
     * With a background image set, the source region of the image is scaled into the destination
     * rect, offset by the origin. Otherwise the destination is filled with the background color,
     * and the caller's current color is put back afterwards.
     */
    public void refreshBackground(Rect aSourceRect, Rect aDestinationRect) {
        if (_background != null) {
            _background.scaleAndDrawTo(this._drawing_graphics, this._origin_x + aDestinationRect.getLeft(), this._origin_y + aDestinationRect.getTop(), aDestinationRect.getWidth(), aDestinationRect.getHeight(), aSourceRect.getLeft(), aSourceRect.getTop(), aSourceRect.getWidth(), aSourceRect.getHeight());
        } else {
            ColorInfo original_color = this.getCurrentColor();
            this.setCurrentColor(_background_color);
            this.fillRect(aDestinationRect);
            this.setCurrentColor(original_color);
        }
        return;
    }

    public void refreshBackground(Rect aRect) {
        if (_background != null) {
            _background.scaleAndDrawTo(this._drawing_graphics, this._origin_x + aRect.getLeft(), this._origin_y + aRect.getTop(), aRect.getWidth(), aRect.getHeight());
        } else {
            ColorInfo original_color = this.getCurrentColor();
            this.setCurrentColor(_background_color);
            this.fillRect(aRect);
            this.setCurrentColor(original_color);
        }
        return;
    }

    /**
     * Intersects the current clip with aRect shifted by the origin, so repeated calls only narrow
     * it. The clip is held in canvas coordinates, so a later setOrigin does not move it.
     */
    public void clipRect(Rect aRect) {
        this._drawing_graphics.clipRect(this._origin_x + aRect.getLeft(), this._origin_y + aRect.getTop(), this._origin_x + aRect.getLeft() + aRect.getWidth(), this._origin_y + aRect.getTop() + aRect.getHeight());
        return;
    }

    /**
     * Replaces the clip rather than narrowing it. Unwinding to the saved level brings back the
     * full-bitmap clip, and only then is aRect applied, so any clip narrowed by clipRect is
     * discarded.
     */
    public void setClippingRect(Rect aRect) {
        this._drawing_graphics.restoreToCount(_initialized_count);
        this._initialized_count = this._drawing_graphics.save(Canvas.CLIP_SAVE_FLAG);
        this._drawing_graphics.clipRect(this._origin_x + aRect.getLeft(), this._origin_y + aRect.getTop(), this._origin_x + aRect.getLeft() + aRect.getWidth(), this._origin_y + aRect.getTop() + aRect.getHeight());
        return;
    }

    /**
     * Returns the clip's bounding box in origin-relative coordinates, the form setClippingRect
     * expects. The two can therefore save and restore a clip as long as the origin is unchanged in
     * between.
     */
    public Rect getClippingRect() {
        android.graphics.Rect orig_rect = this._drawing_graphics.getClipBounds();
        return new Rect(orig_rect.left - this._origin_x, orig_rect.top - this._origin_y, orig_rect.width(), orig_rect.height());
    }

    /**
     * Adds to the current offset rather than replacing it: two calls with (10, 5) leave the origin
     * at (20, 10).
     */
    public void setOrigin(Point aPoint) {
        this._origin_x += aPoint.getXAxis();
        this._origin_y += aPoint.getYAxis();
        return;
    }

    public Point getOrigin() {
        return new Point(this._origin_x, this._origin_y);
    }

    public void setCurrentColor(ColorInfo aColor) {
        this._current_color = aColor;
        return;
    }

    public ColorInfo getCurrentColor() {
        return this._current_color;
    }

    public void setCurrentFont(FontInfo aFont) {
        this._current_font = aFont;
        return;
    }

    public FontInfo getCurrentFont() {
        return this._current_font;
    }

    public Size getSize() {
        return new Size(this._drawing_context.getWidth(), this._drawing_context.getHeight());
    }

    public void drawLine(Point aStart, Point aEnd) {
        this.drawLine(aStart.getXAxis(), aStart.getYAxis(), aEnd.getXAxis(), aEnd.getYAxis());
        return;
    }

    /**
     * Outlines always use full opacity and ignore the color's alpha. The end point is pulled one
     * pixel back toward the start on each axis that changes, so the end pixel is left out. A line
     * from (0, 0) to (10, 0) is drawn to (9, 0), and a vertical line keeps its x.
     */
    public void drawLine(int aStartX, int aStartY, int aEndX, int aEndY) {
        if ((aEndX == aStartX) && (aEndY == aStartY)) { //如果在同一个点
            return;
        }
        Canvas gc = this._drawing_graphics;
        this._drawing_paint.setARGB(255, this.getCurrentColor().GetRed(), this.getCurrentColor().GetGreen(), this.getCurrentColor().GetBlue());
        this._drawing_paint.setStyle(Paint.Style.STROKE);
        gc.drawLine(this._origin_x + aStartX, this._origin_y + aStartY, (this._origin_x + aEndX) + (aEndX == aStartX ? 0 : aEndX > aStartX ? -1 : 1), (this._origin_y + aEndY) + (aEndY == aStartY ? 0 : aEndY > aStartY ? -1 : 1), this._drawing_paint);
        return;
    }

    /**
     * Draw an outline of a rectangle
     */
    public void drawRect(Rect aRect) {
        this.drawRect(aRect.getLeft(), aRect.getTop(), aRect.getWidth(), aRect.getHeight());
        return;
    }

    /**
     * Draw an outline of a rectangle
     */
    public void drawRect(int aLeft, int aTop, int aWidth, int aHeight) {
        // A non-positive width or height draws nothing. The right and bottom edges sit at left +
        // width - 1, so width 10 at x 0 strokes columns 0 through 9.
        if ((aWidth <= 0) || (aHeight <= 0)) {
            return;
        }
        Canvas gc = this._drawing_graphics;
        this._drawing_paint.setARGB(255, this.getCurrentColor().GetRed(), this.getCurrentColor().GetGreen(), this.getCurrentColor().GetBlue());
        this._drawing_paint.setStyle(Paint.Style.STROKE);
        gc.drawRect(this._origin_x + aLeft, this._origin_y + aTop, this._origin_x + aLeft + aWidth - 1, this._origin_y + aTop + aHeight - 1, this._drawing_paint);
        return;
    }

    /**
     * Draws the specified rounded corner rectangle's outline using the current color and stroke style.
     */
    public void drawRoundRect(Rect aRect, Size aCornerSize) {
        this.drawRoundRect(aRect.getLeft(), aRect.getTop(), aRect.getWidth(), aRect.getHeight(), aCornerSize.getWidth(), aCornerSize.getHeight());
        return;
    }

    /**
     * Only a zero width or height returns early. Corner radii are clamped to half the size, so
     * width 30 with corner 20 uses 15. The edges follow drawRect's minus-one rule.
     */
    public void drawRoundRect(int aLeft, int aTop, int aWidth, int aHeight, int aCornerWidth, int aCornerHeight) {
        if ((aWidth == 0) || (aHeight == 0)) {
            return;
        }
        int corner_width = ((aCornerWidth > (aWidth / 2)) ? (aWidth / 2) : aCornerWidth);
        int corner_height = ((aCornerHeight > (aHeight / 2)) ? (aHeight / 2) : aCornerHeight);
        Canvas gc = this._drawing_graphics;
        this._drawing_paint.setARGB(0xFF, this.getCurrentColor().GetRed(), this.getCurrentColor().GetGreen(), this.getCurrentColor().GetBlue());
        this._drawing_paint.setStyle(Paint.Style.STROKE);
        gc.drawRoundRect(new RectF(this._origin_x + aLeft, this._origin_y + aTop, this._origin_x + aLeft + aWidth - 1, this._origin_y + aTop + aHeight - 1), corner_width, corner_height, this._drawing_paint);
        return;
    }

    public void drawCircle(Point aCenter, int aRadiusInPixels) {
        this.drawCircle(aCenter.getXAxis(), aCenter.getYAxis(), aRadiusInPixels);
        return;
    }

    /**
     * The radius is passed as given and the origin is added to the center; like other outlines, it
     * is drawn at full opacity.
     */
    public void drawCircle(int aCenterX, int aCenterY, int aRadiusInPixels) {
        Canvas gc = this._drawing_graphics;
        this._drawing_paint.setARGB(0xFF, this.getCurrentColor().GetRed(), this.getCurrentColor().GetGreen(), this.getCurrentColor().GetBlue());
        this._drawing_paint.setStyle(Paint.Style.STROKE);
        gc.drawCircle(this._origin_x + aCenterX, this._origin_y + aCenterY, aRadiusInPixels, this._drawing_paint);
        return;
    }

    public void drawString(String aText, Point aPosition, int aAnchor) {
        this.drawString(aText, aPosition.getXAxis(), aPosition.getYAxis(), aAnchor);
        return;
    }

    // 说明: 该方法经过优化，可以处理不可视字符，使这部分不可视字符不会被显示在屏幕上。
    public void drawString(String aText, int aPositionX, int aPositionY, int aAnchor) {
        String drawing_text = aText;
        // Each code from 1 to 31, including tab and newline, becomes a space before measuring, so
        // the measured width matches what is drawn. Code 0 is left as is because the loop starts
        // at 1.
        for (int idx = 1; idx <= 31; idx++) {
            drawing_text = drawing_text.replace((char)idx, ' ');
        }
        int text_width = UiGraphics.calcTextWidthInPixels(this.getCurrentFont(), drawing_text);
        int text_height = UiGraphics.calcTextHeightInPixels(this.getCurrentFont());
        Point theDestination = new Point(aPositionX, aPositionY);
        // Worked example: text width 40 and height 16 anchored HCENTER|BOTTOM at (100, 50) gives a
        // top-left of (80, 34). Without RIGHT/HCENTER or BOTTOM/VCENTER bits, the position is
        // taken as the left or top edge.
        if (RIGHT == (aAnchor & RIGHT)) {
            theDestination.setXAxis(aPositionX - text_width);
        } else if (HCENTER == (aAnchor & HCENTER)) {
            theDestination.setXAxis(aPositionX - (text_width / 2));
        } else {
            theDestination.setXAxis(aPositionX);
        }
        if (BOTTOM == (aAnchor & BOTTOM)) {
            theDestination.setYAxis(aPositionY - text_height);
        } else if (VCENTER == (aAnchor & VCENTER)) {
            theDestination.setYAxis(aPositionY - (text_height / 2));
        } else {
            theDestination.setYAxis(aPositionY);
        }
        Canvas gc = this._drawing_graphics;
        this._drawing_paint.setARGB(0xFF, this.getCurrentColor().GetRed(), this.getCurrentColor().GetGreen(), this.getCurrentColor().GetBlue());
        this._drawing_paint.setStyle(Paint.Style.FILL);
        // With center alignment, drawText takes the horizontal midpoint, which is why text_width /
        // 2 is added back below.
        this._drawing_paint.setTextAlign(Paint.Align.CENTER);
        this._drawing_paint.setTypeface(resolveFontTypeface(this.getCurrentFont()));
        this._drawing_paint.setTextSize(UiGraphics.resolveFontSize(this.getCurrentFont()));
        this._drawing_paint.setUnderlineText((this.getCurrentFont().getStyle() & FontInfo.STYLE_UNDERLINED) == FontInfo.STYLE_UNDERLINED);
        this._drawing_paint.setAntiAlias(true);
        // The baseline is top + (ascent + descent) - descent. Continuing the example with a
        // descent of 4, the text is centered on x 100 with its baseline at 46, before the origin
        // is added.
        gc.drawText(drawing_text, this._origin_x + theDestination.getXAxis() + text_width / 2, this._origin_y + theDestination.getYAxis() + text_height - Math.abs(this._drawing_paint.getFontMetricsInt().descent), this._drawing_paint);
        return;
    }

    public void drawStringByExpandedMode(String aText, Point aPosition, int aExpandableWidth) {
        this.drawStringByExpandedMode(aText, aPosition.getXAxis(), aPosition.getYAxis(), aExpandableWidth);
        return;
    }

    public void drawStringByExpandedMode(String aText, int aPositionX, int aPositionY, int aExpandableWidth) {
        this.drawString(aText.substring(0, aText.length() - 1), aPositionX, aPositionY, LEFT | TOP);
        return;
    }

    public void drawImage(Bitmap aImage, Point aPosition, int aAnchor) {
        this.drawImage(aImage, aPosition.getXAxis(), aPosition.getYAxis(), aAnchor);
        return;
    }

    public void drawImage(Bitmap aImage, int aPositionX, int aPositionY, int aAnchor) {
        this.drawImage(aImage, aPositionX, aPositionY, aImage.getWidth(), aImage.getHeight(), aAnchor);
        return;
    }

    public void drawImage(UiImage aImage, Point aPosition, int aAnchor) {
        this.drawImage(aImage, aPosition.getXAxis(), aPosition.getYAxis(), aAnchor);
        return;
    }

    public void drawImage(UiImage aImage, int aPositionX, int aPositionY, int aAnchor) {
        this.drawImage(aImage, aPositionX, aPositionY, aImage.getWidth(), aImage.getHeight(), aAnchor);
        return;
    }

    public void drawImage(Bitmap aImage, Point aPosition, Size aSize, int aAnchor) {
        this.drawImage(aImage, aPosition.getXAxis(), aPosition.getYAxis(), aSize.getWidth(), aSize.getHeight(), aAnchor);
        return;
    }

    /**
     * Computes a destination rect from the anchor and the given size, narrows the clip to that
     * rect, and draws the bitmap at its natural size from the rect's top-left. The prior clip is
     * restored afterwards. The size can crop the image or leave empty space but never scales it. A
     * null image draws nothing.
     */
    public void drawImage(Bitmap aImage, int aPositionX, int aPositionY, int aSizeWidth, int aSizeHeight, int aAnchor) {
        if (aImage != null) {
            Rect theDestRect = new Rect();
            Size theBitmapSize = new Size(aSizeWidth, aSizeHeight);
            if (RIGHT == (aAnchor & RIGHT)) {
                theDestRect.setLeft(aPositionX - theBitmapSize.getWidth());
            } else if (HCENTER == (aAnchor & HCENTER)) {
                theDestRect.setLeft(aPositionX - (theBitmapSize.getWidth() / 2));
            } else {
                theDestRect.setLeft(aPositionX);
            }
            if (BOTTOM == (aAnchor & BOTTOM)) {
                theDestRect.setTop(aPositionY - theBitmapSize.getHeight());
            } else if (VCENTER == (aAnchor & VCENTER)) {
                theDestRect.setTop(aPositionY - (theBitmapSize.getHeight() / 2));
            } else {
                theDestRect.setTop(aPositionY);
            }
            theDestRect.setWidth(theBitmapSize.getWidth());
            theDestRect.setHeight(theBitmapSize.getHeight());
            // The saved clip is only a bounding box. It is put back through setClippingRect, which
            // rebuilds it from the constructor's level; this relies on the origin not changing in
            // between.
            Rect clip_rect = this.getClippingRect();
            // The rect is passed origin-relative because clipRect adds the origin itself.
            this.clipRect(new Rect(theDestRect.getLeft(), theDestRect.getTop(), theDestRect.getWidth(), theDestRect.getHeight()));
            Canvas gc = this._drawing_graphics;
            gc.drawBitmap(aImage, this._origin_x + theDestRect.getLeft(), this._origin_y + theDestRect.getTop(), null);
            this.setClippingRect(clip_rect);
        }
        return;
    }

    public void drawImage(UiImage aImage, Point aPosition, Size aSize, int aAnchor) {
        this.drawImage(aImage, aPosition.getXAxis(), aPosition.getYAxis(), aSize.getWidth(), aSize.getHeight(), aAnchor);
        return;
    }

    /**
     * Uses the same anchoring and temporary clip as the Bitmap form, but the drawing itself is
     * handed to UiImage.draw at the rect's top-left.
     */
    public void drawImage(UiImage aImage, int aPositionX, int aPositionY, int aSizeWidth, int aSizeHeight, int aAnchor) {
        if (aImage != null) {
            Rect theDestRect = new Rect();
            Size theBitmapSize = new Size(aSizeWidth, aSizeHeight);
            if (RIGHT == (aAnchor & RIGHT)) {
                theDestRect.setLeft(aPositionX - theBitmapSize.getWidth());
            } else if (HCENTER == (aAnchor & HCENTER)) {
                theDestRect.setLeft(aPositionX - (theBitmapSize.getWidth() / 2));
            } else {
                theDestRect.setLeft(aPositionX);
            }
            if (BOTTOM == (aAnchor & BOTTOM)) {
                theDestRect.setTop(aPositionY - theBitmapSize.getHeight());
            } else if (VCENTER == (aAnchor & VCENTER)) {
                theDestRect.setTop(aPositionY - (theBitmapSize.getHeight() / 2));
            } else {
                theDestRect.setTop(aPositionY);
            }
            theDestRect.setWidth(theBitmapSize.getWidth());
            theDestRect.setHeight(theBitmapSize.getHeight());
            Rect clip_rect = this.getClippingRect();
            this.clipRect(new Rect(theDestRect.getLeft(), theDestRect.getTop(), theDestRect.getWidth(), theDestRect.getHeight()));
            Canvas gc = this._drawing_graphics;
            aImage.draw(gc, this._origin_x + theDestRect.getLeft(), this._origin_y + theDestRect.getTop());
            this.setClippingRect(clip_rect);
        }
        return;
    }

    public void fillRect(Rect aRect) {
        this.fillRect(aRect.getLeft(), aRect.getTop(), aRect.getWidth(), aRect.getHeight());
        return;
    }

    /**
     * Fills honour the color's alpha, unlike outlines. The right and bottom edges are left + width
     * and top + height, which Canvas treats as exclusive, so exactly width by height pixels are
     * covered.
     */
    public void fillRect(int aLeft, int aTop, int aWidth, int aHeight) {
        Canvas gc = this._drawing_graphics;
        this._drawing_paint.setARGB(this.getCurrentColor().getAlpha(), this.getCurrentColor().GetRed(), this.getCurrentColor().GetGreen(), this.getCurrentColor().GetBlue());
        this._drawing_paint.setStyle(Paint.Style.FILL);
        gc.drawRect(this._origin_x + aLeft, this._origin_y + aTop, this._origin_x + aLeft + aWidth, this._origin_y + aTop + aHeight, this._drawing_paint);
        return;
    }

    /**
     * Fills the specified rounded corner rectangle with the current color
     */
    public void fillRoundRect(Rect aRect, Size aCornerSize) {
        this.fillRoundRect(aRect.getLeft(), aRect.getTop(), aRect.getWidth(), aRect.getHeight(), aCornerSize.getWidth(), aCornerSize.getHeight());
        return;
    }

    /**
     * Same zero-size early return and half-size corner clamp as drawRoundRect, but the rect spans
     * the full width and height as in fillRect.
     */
    public void fillRoundRect(int aLeft, int aTop, int aWidth, int aHeight, int aCornerWidth, int aCornerHeight) {
        if ((aWidth == 0) || (aHeight == 0)) {
            return;
        }
        int corner_width = ((aCornerWidth > (aWidth / 2)) ? (aWidth / 2) : aCornerWidth);
        int corner_height = ((aCornerHeight > (aHeight / 2)) ? (aHeight / 2) : aCornerHeight);
        Canvas gc = this._drawing_graphics;
        this._drawing_paint.setARGB(this.getCurrentColor().getAlpha(), this.getCurrentColor().GetRed(), this.getCurrentColor().GetGreen(), this.getCurrentColor().GetBlue());
        this._drawing_paint.setStyle(Paint.Style.FILL);
        gc.drawRoundRect(new RectF(this._origin_x + aLeft, this._origin_y + aTop, this._origin_x + aLeft + aWidth, this._origin_y + aTop + aHeight), corner_width, corner_height, this._drawing_paint);
        return;
    }

    public void fillCircle(Point aCenter, int aRadiusInPixels) {
        this.fillCircle(aCenter.getXAxis(), aCenter.getYAxis(), aRadiusInPixels);
        return;
    }

    public void fillCircle(int aCenterX, int aCenterY, int aRadiusInPixels) {
        Canvas gc = this._drawing_graphics;
        this._drawing_paint.setARGB(this.getCurrentColor().getAlpha(), this.getCurrentColor().GetRed(), this.getCurrentColor().GetGreen(), this.getCurrentColor().GetBlue());
        this._drawing_paint.setStyle(Paint.Style.FILL);
        gc.drawCircle(this._origin_x + aCenterX, this._origin_y + aCenterY, aRadiusInPixels, this._drawing_paint);
        return;
    }

    /**
     * Fills a triangle with a filling color as defined by setCurrentColor.
     */
    public void fillTriangle(Point aP1, Point aP2, Point aP3) {
        this.fillTriangle(aP1.getXAxis(), aP1.getYAxis(), aP2.getXAxis(), aP2.getYAxis(), aP3.getXAxis(), aP3.getYAxis());
        return;
    }

    /**
     * Builds a path through the three origin-shifted points, back to the first, and fills it with
     * the current color including alpha.
     */
    public void fillTriangle(int aP1X, int aP1Y, int aP2X, int aP2Y, int aP3X, int aP3Y) {
        Canvas gc = this._drawing_graphics;
        this._drawing_paint.setARGB(this.getCurrentColor().getAlpha(), this.getCurrentColor().GetRed(), this.getCurrentColor().GetGreen(), this.getCurrentColor().GetBlue());
        this._drawing_paint.setStyle(Paint.Style.FILL);
        Path path = new Path();
        path.moveTo(this._origin_x + aP1X, this._origin_y + aP1Y);
        path.lineTo(this._origin_x + aP2X, this._origin_y + aP2Y);
        path.lineTo(this._origin_x + aP3X, this._origin_y + aP3Y);
        path.lineTo(this._origin_x + aP1X, this._origin_y + aP1Y);
        gc.drawPath(path, this._drawing_paint);
        return;
    }

    /**
     * Copies aSourceRect of this bitmap onto a raw Canvas without applying any origin. The clip is
     * the destination corner with the smaller of the two rects' width and height. The whole bitmap
     * is drawn shifted so the source corner lands on the destination corner. Example: source (10,
     * 20, 50, 30) to destination (100, 100, 80, 40) clips to (100, 100)-(150, 130) and draws the
     * bitmap at (90, 80).
     */
    public void bitBltTo(Rect aSourceRect, Canvas aDestination, Rect aDestinationRect) {

        // The saved level is restored in finally, so the destination's clip comes back even when
        // drawing throws.
        int saved_count = aDestination.save(Canvas.CLIP_SAVE_FLAG);
        try {
            aDestination.clipRect(aDestinationRect.getLeft(), aDestinationRect.getTop(), (aDestinationRect.getLeft() + (aDestinationRect.getWidth() > aSourceRect.getWidth() ? aSourceRect.getWidth() : aDestinationRect.getWidth())), (aDestinationRect.getTop() + (aDestinationRect.getHeight() > aSourceRect.getHeight() ? aSourceRect.getHeight() : aDestinationRect.getHeight())));
            aDestination.drawBitmap(this._drawing_context, aDestinationRect.getLeft() - aSourceRect.getLeft(), aDestinationRect.getTop() - aSourceRect.getTop(), (Paint)null);
        } catch (Throwable e) {
        } finally {
            aDestination.restoreToCount(saved_count);
        }
        return;
    }

    /**
     * Does the same copy into another UiGraphics. It goes through that instance's clipRect and
     * drawImage, so the destination's origin applies, and the destination's earlier clip bounds
     * are restored at the end.
     */
    public void bitBltTo(Rect aSourceRect, UiGraphics aDestination, Rect aDestinationRect) {
        Rect orig_clip_rect = aDestination.getClippingRect();
        aDestination.clipRect(new Rect(aDestinationRect.getLeft(), aDestinationRect.getTop(), (aDestinationRect.getWidth() > aSourceRect.getWidth() ? aSourceRect.getWidth() : aDestinationRect.getWidth()), (aDestinationRect.getHeight() > aSourceRect.getHeight() ? aSourceRect.getHeight() : aDestinationRect.getHeight())));
        // drawImage clips to the whole bitmap placed at this offset, which can only narrow the
        // clip set just above.
        aDestination.drawImage(this._drawing_context, aDestinationRect.getLeft() - aSourceRect.getLeft(), aDestinationRect.getTop() - aSourceRect.getTop(), UiGraphics.LEFT | UiGraphics.TOP);
        aDestination.setClippingRect(orig_clip_rect);
        return;
    }

    /**
     * Returns the measured advance width, truncated to int. A private Paint is used so no
     * instance's paint is touched. The cache key is the hash of the string "fontHash-textHash", so
     * a hit returns without measuring.
     */
    public static final int calcTextWidthInPixels(FontInfo aFontInfo, String aText) {
        Integer cached_key = new Integer((aFontInfo.hashCode() + "-" + aText.hashCode()).hashCode());
        Integer width = (Integer)(UiGraphics._font_width_cache.get(cached_key));
        if (width != null) {
            return width.intValue();
        } else {
            Paint paint = new Paint();
            paint.setTypeface(resolveFontTypeface(aFontInfo));
            paint.setTextSize(UiGraphics.resolveFontSize(aFontInfo));
            paint.setUnderlineText((aFontInfo.getStyle() & FontInfo.STYLE_UNDERLINED) == FontInfo.STYLE_UNDERLINED);
            int returned = (int)paint.measureText(aText);
            cached_key = new Integer((aFontInfo.hashCode() + "-" + aText.hashCode()).hashCode());
            // Below 100 entries the key is simply added at the front. Otherwise the
            // oldest-inserted key at the end is first removed from both structures.
            if (UiGraphics._font_width_seq.size() < (UiGraphics.FONT_WIDTH_COUNT)) {
                UiGraphics._font_width_seq.add(0, cached_key);
                UiGraphics._font_width_cache.put(cached_key, new Integer(returned));
            } else {
                Integer erased_key = (Integer)UiGraphics._font_width_seq.get(UiGraphics._font_width_seq.size() - 1);
                UiGraphics._font_width_seq.remove(UiGraphics._font_width_seq.size() - 1);
                UiGraphics._font_width_cache.remove(erased_key);
                UiGraphics._font_width_seq.add(0, cached_key);
                UiGraphics._font_width_cache.put(cached_key, new Integer(returned));
            }
            return returned;
        }
    }

    /**
     * Checks two levels: first the height already stored on the FontInfo, then a 5-entry static
     * cache keyed by the font's hash as a string. A freshly measured value is written to both.
     */
    public static final int calcTextHeightInPixels(FontInfo aFontInfo) {
        if (aFontInfo.getCachedCalculatedHeight() > 0) {
            return aFontInfo.getCachedCalculatedHeight();
        } else {
            String cached_key = "" + aFontInfo.hashCode();
            Integer height = (Integer)(UiGraphics._font_height_cache.get(cached_key));
            if (height != null) {
                return height.intValue();
            } else {
                Paint paint = new Paint();
                paint.setTypeface(resolveFontTypeface(aFontInfo));
                paint.setTextSize(UiGraphics.resolveFontSize(aFontInfo));
                paint.setUnderlineText((aFontInfo.getStyle() & FontInfo.STYLE_UNDERLINED) == FontInfo.STYLE_UNDERLINED);
                // Height is ascent plus descent, the same measure that resolveFontSize aims at the
                // requested pixel size.
                int returned = Math.abs(paint.getFontMetricsInt().ascent) + Math.abs(paint.getFontMetricsInt().descent);
                cached_key = "" + aFontInfo.hashCode();
                if (UiGraphics._font_height_seq.size() < (UiGraphics.FONT_HEIGHT_COUNT)) {
                    UiGraphics._font_height_seq.add(0, cached_key);
                    UiGraphics._font_height_cache.put(cached_key, new Integer(returned));
                } else {
                    String erased_key = (String)UiGraphics._font_height_seq.get(UiGraphics._font_height_seq.size() - 1);
                    UiGraphics._font_height_seq.remove(UiGraphics._font_height_seq.size() - 1);
                    UiGraphics._font_height_cache.remove(erased_key);
                    UiGraphics._font_height_seq.add(0, cached_key);
                    UiGraphics._font_height_cache.put(cached_key, new Integer(returned));
                }
                aFontInfo.cacheCalculatedHeight(returned);
                return returned;
            }
        }
    }

    /**
     * Wraps aText into lines no wider than aLimitedWidth, as measured by
     * aFont.getStringWidthInPixel, keeping each newline at the end of its line. The returned
     * Vector is the cached object itself, so every caller with the same font, text and width gets
     * the same instance.
     */
    public static final Vector createTextLineTable(FontInfo aFont, String aText, int aLimitedWidth) {
        String cached_key = aFont.hashCode() + "-" + aText.hashCode() + "-" + aLimitedWidth;
        Vector lines = (Vector)(UiGraphics._line_table_cache.get(cached_key));
        if (lines == null) {
            lines = new Vector();
            // The first guess of characters per line is the text length divided by how many times
            // the total width exceeds the limit. Example: 100 characters measuring 500 pixels at
            // width 120 gives 500 / 120 = 4 and 100 / 4 = 25 characters. A width of zero or less,
            // or text narrower than the limit, gives a guess of 1.
            int possible_line_count = ((aLimitedWidth <= 0) ? 0 : ((UiGraphics.calcTextWidthInPixels(aFont, aText) / aLimitedWidth)));
            int average_line_text = ((possible_line_count <= 0) ? 1 : ((aText.length() / possible_line_count)));
            int count = 0;
            for (int idx = 0; idx < aText.length(); ++idx) {
                // Takes the guessed number of characters, or the rest of the text, and cuts just
                // after the first newline.
                String line = ((idx + average_line_text) <= aText.length() ? aText.substring(idx, idx + average_line_text) : aText.substring(idx));
                int line_feed = line.indexOf("\n");
                if (line_feed >= 0) {
                    line = line.substring(0, line_feed + 1);
                }
                // The candidate is too wide, so trailing characters are dropped until it fits or
                // is empty.
                if (aFont.getStringWidthInPixel(line) > aLimitedWidth) {  //长度不够的情况
                    while (aFont.getStringWidthInPixel(line) > aLimitedWidth) {
                        if (line.equals("")) {
                            break;
                        }
                        line = line.substring(0, line.length() - 1);
                    }
                } else if (!line.endsWith("\n")) {
                        while (aFont.getStringWidthInPixel(line) <= aLimitedWidth) {
                            if ((line.length() + idx + 1) <= aText.length()) {
                                line = line + aText.substring(line.length() + idx, line.length() + idx + 1);
                                if (line.endsWith("\n")) {
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                        if (aFont.getStringWidthInPixel(line) > aLimitedWidth) {
                            while (aFont.getStringWidthInPixel(line) > aLimitedWidth) {
                                if (line.equals("")) {
                                    break;
                                }
                                line = line.substring(0, line.length() - 1);
                            }
                        }
                    }
                // An empty candidate means not even one character fits the width, so wrapping
                // stops there.
                if (line.equals("")) {
                    break;
                }
                // The guess becomes the running mean of line lengths: after lines of 25 and 31
                // characters it is (1 * 25 + 31) / 2 = 28.
                average_line_text = (count * average_line_text + line.length()) / (count + 1);
                count++;
                // idx now points at the line's last character; the loop's ++idx then moves to the
                // next line's start.
                idx += line.length() - 1;
                // If the line ends inside a word, the line is cut before that word and the next
                // line restarts at its head. Example: line "hello wor" from index 0 ends at idx 8;
                // with head 6 it loses 8 - 6 + 1 = 3 characters to become "hello ", and idx
                // becomes 5 so the next line starts at 6.
                int split_head_idx = UiGraphics.calcHeadIndexOfSplitedEnglishWord(aFont, aText, idx, aLimitedWidth);
                if (split_head_idx >=0) {
                    line = line.substring(0, line.length() - (idx - split_head_idx) - 1);
                    idx = split_head_idx - 1;
                }
                lines.addElement(line);
            }
            cached_key = aFont.hashCode() + "-" + aText.hashCode() + "-" + aLimitedWidth;
            if (UiGraphics._line_table_seq.size() < (UiGraphics.LINE_TABLE_COUNT)) {
                UiGraphics._line_table_seq.add(0, cached_key);
                UiGraphics._line_table_cache.put(cached_key, lines);
            } else {
                String erased_key = (String)UiGraphics._line_table_seq.get(UiGraphics._line_table_seq.size() - 1);
                UiGraphics._line_table_seq.remove(UiGraphics._line_table_seq.size() - 1);
                UiGraphics._line_table_cache.remove(erased_key);
                System.gc();
                UiGraphics._line_table_seq.add(0, cached_key);
                UiGraphics._line_table_cache.put(cached_key, lines);
            }
        }
        return lines;
    }

    public static final int calTextLineCount(FontInfo aFont, String aText, int aLimitedWidth) {
        Vector lines = UiGraphics.createTextLineTable(aFont, aText, aLimitedWidth);
        return ((lines == null) ? 0 : (lines.size()));
    }

    public static final String calTextInLine(FontInfo aFont, String aText, int aLimitedWidth, int aLineIndex) {
        Vector lines = UiGraphics.createTextLineTable(aFont, aText, aLimitedWidth);
        // Both helpers reuse the cached table; an index outside 0 to size - 1 yields an empty
        // string.
        return ((lines == null) ? "" : ((aLineIndex >= 0 && aLineIndex < lines.size()) ? (String)(lines.elementAt(aLineIndex)) : ""));
    }

    /**
     * Removes every character with code 65279 and turns carriage returns into spaces. Positions
     * are gathered first and deleted from the highest down, so each deletion leaves the indices
     * still to be removed unchanged.
     */
    public static final String filterUnsupportedChars(String aText) {
        char unsupported_char = (char)65279;
        int unsupported_char_found = -1;
        Vector unsupported_chars_at = new Vector();
        while (true) {
            unsupported_char_found = aText.indexOf(unsupported_char, unsupported_char_found + 1);
            if (unsupported_char_found < 0) {
                break;
            }
            unsupported_chars_at.addElement(new Integer(unsupported_char_found));
        }
        StringBuffer filtered_buf = new StringBuffer(aText);
        for (int idx = unsupported_chars_at.size() - 1; idx >= 0; --idx) {
            filtered_buf.deleteCharAt(((Integer)unsupported_chars_at.elementAt(idx)).intValue());
        }
        return new String(filtered_buf).replace('\r', ' ');
    }

    /**
     * Maps style bits and face to a Typeface, checking bold and italic together before either
     * alone. A monospace face uses MONOSPACE and a proportional face uses SANS_SERIF. Any other
     * face uses DEFAULT_BOLD for bold styles and DEFAULT otherwise. Underline is not part of the
     * typeface; callers set it on the Paint.
     */
    public static Typeface resolveFontTypeface(FontInfo aFont) {
        return (((aFont.getStyle() & FontInfo.STYLE_BOLD) == FontInfo.STYLE_BOLD) && ((aFont.getStyle() & FontInfo.STYLE_ITALIC) == FontInfo.STYLE_ITALIC) ? ((aFont.getFace() == FontInfo.FACE_MONOSPACE) ? Typeface.create(Typeface.MONOSPACE, Typeface.BOLD_ITALIC) : ((aFont.getFace() == FontInfo.FACE_PROPORTIONAL) ? Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC) : Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD_ITALIC)))
                : (((aFont.getStyle() & FontInfo.STYLE_BOLD) == FontInfo.STYLE_BOLD) ? ((aFont.getFace() == FontInfo.FACE_MONOSPACE) ? Typeface.create(Typeface.MONOSPACE, Typeface.BOLD) : ((aFont.getFace() == FontInfo.FACE_PROPORTIONAL) ? Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD) : Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD))) : (((aFont.getStyle() & FontInfo.STYLE_ITALIC) == FontInfo.STYLE_ITALIC) ? ((aFont.getFace() == FontInfo.FACE_MONOSPACE) ? Typeface.create(Typeface.MONOSPACE, Typeface.ITALIC) : ((aFont.getFace() == FontInfo.FACE_PROPORTIONAL) ? Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC) : Typeface.create(Typeface.DEFAULT, Typeface.ITALIC))) : ((aFont.getFace() == FontInfo.FACE_MONOSPACE) ? Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL) : ((aFont.getFace() == FontInfo.FACE_PROPORTIONAL) ? Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL) : Typeface.create(Typeface.DEFAULT, Typeface.NORMAL))))));
    }

    /**
     * Finds the text size whose ascent + descent is nearest the requested pixel height, trying
     * sizes from requested - 9 to requested + 9; a tie goes to the smaller height. The result is
     * cached per FontInfo object. Example for a request of 20: size 20 measuring 23 is taken
     * first, then 19 measuring 22, 18 measuring 21 and 17 measuring 20, which wins with a
     * difference of 0.
     */
    public static int resolveFontSize(FontInfo aFont) {
        int fittest_size;
        Integer size = (Integer)(UiGraphics._resolved_font_sizes.get(aFont));
        if (size == null) {
            fittest_size = 0;
            int fittest_height = 0;
            int height1 = 0;
            int height2 = 0;
            int diff = 0;
            final int MAX_LEVEL = 10;
            Paint paint = new Paint();
            paint.setTypeface(resolveFontTypeface(aFont));
            paint.setUnderlineText((aFont.getStyle() & FontInfo.STYLE_UNDERLINED) == FontInfo.STYLE_UNDERLINED);
            int requested_size = resolvePixelOfFontInfo(aFont);
            for (diff = 0; diff < MAX_LEVEL; ++diff) {
                paint.setTextSize(requested_size + diff);
                height1 = Math.abs(paint.getFontMetricsInt().ascent) + Math.abs(paint.getFontMetricsInt().descent);
                paint.setTextSize(requested_size - diff);
                height2 = Math.abs(paint.getFontMetricsInt().ascent) + Math.abs(paint.getFontMetricsInt().descent);
                // fittest_height starts at 0, so the first measured size replaces it whenever its
                // height is nearer the request than 0 is.
                if (Math.abs(fittest_height - requested_size) > Math.abs(height1 - requested_size)) {
                    fittest_size = requested_size + diff;
                    fittest_height = height1;
                } else if (Math.abs(fittest_height - requested_size) == Math.abs(height1 - requested_size)) {
                    if (fittest_height > height1) {
                        fittest_size = requested_size + diff;
                        fittest_height = height1;
                    }
                }
                if (Math.abs(fittest_height - requested_size) > Math.abs(height2 - requested_size)) {
                    fittest_size = requested_size - diff;
                    fittest_height = height2;
                } else if (Math.abs(fittest_height - requested_size) == Math.abs(height2 - requested_size)) {
                    if (fittest_height > height2) {
                        fittest_size = requested_size - diff;
                        fittest_height = height2;
                    }
                }
            }
            // A result of 0 falls back to the requested size.
            if (fittest_size == 0) {
                fittest_size = requested_size;
            }
            UiGraphics._resolved_font_sizes.put(aFont, new Integer(fittest_size));
        } else {
            fittest_size = size.intValue();
        }
        return fittest_size;
    }

    /**
     * Without a current page, the font's size value is used directly. Otherwise the four named
     * sizes scale with the longer screen side plus 6 pixels, and any other value is taken as a
     * pixel size. For a longer side of 800: tiny is 800 * 25 / 1000 + 6 = 26, small is 25 + 6 =
     * 31, medium is 30 + 6 = 36 and large is 35 + 6 = 41.
     */
    private static int resolvePixelOfFontInfo(FontInfo aFont) {
        if (MisPageContainer.instance() == null || MisPageContainer.instance().getCurrentPage() == null) {
            return aFont.getSize();
        } else {
            final Display display = MisPageDisplay.instance().getNativeActivity().getWindowManager().getDefaultDisplay();
            final int screen_width = display.getWidth();
            final int screen_height = display.getHeight();
            final int maxN = (screen_width > screen_height) ? screen_width : screen_height;
            return ((aFont.getSize() == FontInfo.SIZE_TINY) ? ((maxN * 1 * 25 / 1000) + 6) : ((aFont.getSize() == FontInfo.SIZE_SMALL) ? ((maxN * 1 * 3125 / 100000) + 6) : ((aFont.getSize() == FontInfo.SIZE_MEDIUM) ? ((maxN * 1 * 375 / 10000) + 6) : ((aFont.getSize() == FontInfo.SIZE_LARGE) ? ((maxN * 1 * 4375 / 100000) + 6) : aFont.getSize()))));
        }
    }

    /**
     * Given aIndex, the last character of a wrapped line, returns the index where the word
     * crossing the line end begins, or -1. The word must continue past aIndex up to a space,
     * newline, carriage return or the end of text, and must be preceded by one of those
     * separators. A word reaching back to index 0, bordered by another character, or wider than
     * the limit returns -1 and stays broken mid-word.
     */
    private static int calcHeadIndexOfSplitedEnglishWord(FontInfo aFont, String aText, int aIndex, int aLimitedWidth) {
        if (UiGraphics.isEnglishLetter(aText.charAt(aIndex))) {
            int head_idx = -1;
            int tail_idx = -1;
            boolean head_is_eng = false;
            boolean tail_is_eng = false;
            int chk_idx = aIndex + 1;
            while (chk_idx < aText.length()) {
                char c = aText.charAt(chk_idx);
                if (UiGraphics.isEnglishLetter(c)) {
                    ++chk_idx;
                    continue;
                }
                switch (c) {
                    case ' ':
                    case '\n':
                    case '\r':
                        // It only counts as a continuing word when at least one word character
                        // follows aIndex. A separator right after aIndex means the line already
                        // ends on a word boundary.
                        tail_is_eng = (chk_idx > (aIndex + 1));
                        tail_idx = chk_idx;
                        break;
                    default:
                        tail_is_eng = false;
                }
                break;
            }
            // Word characters run all the way to the end of text.
            if ((chk_idx >= aText.length()) && (aIndex + 1 < aText.length())) {
                tail_is_eng = true;
                tail_idx = aText.length();
            }
            if (tail_is_eng) {
                chk_idx = aIndex - 1;
                while (chk_idx >= 0) {
                    char c = aText.charAt(chk_idx);
                    if (UiGraphics.isEnglishLetter(c)) {
                        --chk_idx;
                        continue;
                    }
                    switch (c) {
                        case ' ':
                        case '\n':
                        case '\r':
                            head_is_eng = true;
                            head_idx = chk_idx + 1;
                            break;
                        default:
                            head_is_eng = false;
                    }
                    break;
                }
            }
            if (head_is_eng && tail_is_eng) { //前面和后面都是英文的话
                final String word = aText.substring(head_idx, tail_idx);
                if (aFont.getStringWidthInPixel(word) > aLimitedWidth) {
                    return -1;
                }
            }
            return head_idx;
        }
        return -1;
    }

    /**
     * Counts ASCII letters and the listed punctuation as word characters. Digits, spaces and
     * non-ASCII characters are not, so a run containing them is never treated as one movable word.
     */
    private static boolean isEnglishLetter(char aChar) {
        if ((aChar >= 'A') && (aChar <= 'Z')) {
            return true;
        }
        if ((aChar >= 'a') && (aChar <= 'z')) {
            return true;
        }
        switch (aChar) {
            case '"':
            case '#':
            case '(':
            case ')':
            case '+':
            case ',':
            case '-':
            case '.':
            case '/':
            case ':':
            case '<':
            case '=':
            case '>':
            case '@':
            case '[':
            case '\'':
            case '!':
                return true;
            default:
                ;
        }
        switch (aChar) {
            case '\\':
            case ']':
            case '^':
            case '{':
            case '|':
            case '}':
            case '~':
            case '*':
            case '%':
            case '$':
            case '&':
            case '?':
                return true;
            default:
                return false;
        }
    }
}
