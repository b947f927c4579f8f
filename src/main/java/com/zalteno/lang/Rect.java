package com.zalteno.lang;

/**
 * Axis-aligned rectangle stored as left and top plus width and height, not as right and bottom
 * edges. All fields start at 0, so a default Rect contains no point.
 */
public class Rect {

    /**
     * Creates a Rect.
     * 
     */
    public Rect ( ) {
        _left   = 0;
        _top    = 0;
        _width  = 0;
        _height = 0;
    }
    
    /**
     * Creates a Rect.
     * 
     * @param aLeft
     *        The left side of Rect.
     * @param aTop
     *        The top side of Rect.
     * @param aWidth
     *        Width of Rect
     * @param aHeight
     *        Height of Rect  
     */
    public Rect ( int aLeft , int aTop , int aWidth , int aHeight ) {
        
        _left   = aLeft;
        _top    = aTop;
        _width  = aWidth;
        _height = aHeight;
    }

    /**
     * pnt must not be null.
     */
    public boolean isLocatedInRect ( Point pnt ) {
        return isLocatedInRect ( pnt.getXAxis() , pnt.getYAxis() );
    }
    
    public boolean isLocatedInRect ( int cx , int cy ) {
        boolean result  = false;
        
        // Left and top edges are inside, right and bottom edges outside: with left 10 and width 5,
        // x from 10 to 14 hits and 15 misses. A zero or negative width or height contains no
        // point.
        if ( cx >= _left && cx < _left + _width && cy >= _top && cy < _top + _height ) {
            result  = true;
        }
        
        return result;
    }
    
    /**
     * Sets the left side of Rect, i.e., value x.
     * 
     * @param aLeft
     *        The left side of Rect.
     */
    public void setLeft ( int aLeft ) {
        _left   = aLeft;
    }
    
    /**
     * Retrieves the left side of Rect.
     * @return Return the left side of Rect.
     */
    public int getLeft ( ) {
        return _left;
    }
    
    /**
     * Sets the top side of Rect, i.e., value y.
     * 
     * @param aTop
     *        The top side of Rect.
     */
    public void setTop ( int aTop ) {
        _top    = aTop;
    }
    
    /**
     * Retrieves the top side of Rect.
     * @return Return the top side of Rect.
     */
    public int getTop () {
        return _top;
    }
    
    /**
     * Sets the width of Rect
     * 
     * @param aWidth
     *        The width of this Rect.
     */
    public void setWidth ( int aWidth ) {
        _width  = aWidth;
    }
    
    /**
     * Retrieves the width of this Rect
     * @return Return the width of this Rect.
     */
    public int getWidth () {
        return _width;
    }
    
    /**
     * Sets the height of Rect
     * 
     * @param aHeight
     *        The height of this Rect.
     */
    public void setHeight ( int aHeight ) {
        _height = aHeight;
    }
    
    /**
     * Retrieves the height of this Rect
     * @return Return the height of this Rect.
     */
    public int getHeight () {
        return _height;
    }
    
    /**
     * Determines if all of the fields have the same value.
     */
    @Override
    public boolean equals (Object obj ) {
        boolean result  = false;
        
        // All four fields must match; null or any non-Rect gives false.
        if ( obj instanceof Rect ) {
            Rect    rect    = (Rect )obj;
            if ( _top == rect.getTop() && _left == rect.getLeft() && _width == rect.getWidth() && _height == rect.getHeight() ) {
                result  = true;
            }
        }
        
        return result;
    }

    /**
     * Computes a hash code from the same fields that equals compares.
     */
    @Override
    public int hashCode ( ) {
        int result  = 17;
        
        result  = 31 * result + _top;
        result  = 31 * result + _left;
        result  = 31 * result + _width;
        result  = 31 * result + _height;
        
        return result;
    }

    private int _top     = 0;
    private int _left    = 0;
    private int _width   = 0;
    private int _height  = 0;
}
