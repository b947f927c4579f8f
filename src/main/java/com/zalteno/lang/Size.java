package com.zalteno.lang;

/**
 * Mutable integer width and height; both start at 0 unless given.
 */
public class Size {

    /**
     * Creates a Size.
     * 
     */
    public Size ( ) {
        _width  = 0;
        _height = 0;
    }
    
    /**
     * Creates a Size.
     * 
     * @param aWidth
     *        The width
     * @param aHeight
     *        The height
     */
    public Size ( int aWidth , int aHeight ) {
        _width  = aWidth;
        _height = aHeight;
    }
    
    /**
     * Sets the width
     * 
     * @param aWidth
     *        The width
     */
    public void setWidth ( int aWidth ) {
        _width  = aWidth;
    }
    
    /**
     * Retrieves the width
     * @return Return the width.
     */
    public int getWidth ( ) {
        return _width;
    }
    
    /**
     * Sets the height
     * 
     * @param aHeight
     *        The height
     */
    public void setHeight ( int aHeight ) {
        _height = aHeight;
    }
    
    /**
     * Retrieves the height
     * @return Return the height.
     */
    public int getHeight ( ) {
        return _height;
    }
    
    /**
     * Determines whether other obj is the same as this one (that is, if they have the same width and height).
     */
    @Override
    public boolean equals ( Object obj ) {
        
        boolean result  = false;
        
        if ( obj instanceof Size ) {
            
            Size    size    = (Size)obj;
            
            if ( _width == size.getWidth() && _height == size.getHeight() ) {
                result  = true;
            }
        }
        
        return result;
    }

    /**
     * Returns a hash code consistent with equals (based on width and height).
     */
    @Override
    public int hashCode ( ) {
        return 31 * _width + _height;
    }

    private int _width  = 0;
    private int _height = 0;
    
}
