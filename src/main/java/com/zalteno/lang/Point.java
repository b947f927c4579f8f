package com.zalteno.lang;

/**
 * Mutable integer coordinate pair; both axes start at 0 unless given.
 */
public class Point {

    /**
     * Creates a Point.
     * 
     */
    public Point ( ) {
        _x  = 0;
        _y  = 0;
    }
    
    /**
     * Creates a Point.
     * 
     * @param aX
     *        The X-Axis
     * @param aY
     *        The Y-Axis
     */
    public Point ( int aX , int aY ) {
        _x  = aX;
        _y  = aY;
    }
    
    /**
     * Sets the value of the X-Axis
     * 
     * @param aX
     *        The X-Axis
     */
    public void setXAxis ( int aX ) {
        _x  = aX;
    }
    
    /**
     * Retrieves the value of the X-Axis
     * @return Return the value of X-Axis.
     */
    public int getXAxis ( ) {
        return _x;
    }
    
    /**
     * Sets the value of the Y-Axis
     * 
     * @param aY
     *        The Y-Axis
     */
    public void setYAxis ( int aY ) {
        _y  = aY;
    }
    
    /**
     * Retrieves the value of the Y-Axis
     * @return Return the value of Y-Axis.
     */
    public int getYAxis ( ) {
        return _y;
    }
    
    /**
     * Determines whether other obj is the same as this one (that is, if they have the same x- and y- coordinates).
     */
    @Override
    public boolean equals ( Object obj ) {
        
        // Returns false for null or any non-Point, since instanceof is false for null. Two points
        // are equal only when both axes match, so (0, 0) never equals (0, 1).
        boolean result  = false;
        
        if ( obj instanceof Point ) {
            
            Point   pnt = (Point)obj;
            
            if ( _x == pnt.getXAxis() && _y == pnt.getYAxis() ) {
                result  = true;
            }
        }
        
        return result;
    }

    /**
     * Returns a hash code consistent with equals, derived from the x- and y- coordinates.
     */
    @Override
    public int hashCode ( ) {
        return 31 * _x + _y;
    }

    private int _x  = 0;
    private int _y  = 0;
    
}
