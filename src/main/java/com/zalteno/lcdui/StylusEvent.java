/*
 * Holds a stylus position and one of the STYLUS_* type codes, both fixed at construction; Static
 * uses them to hit-test its row and to tell presses from releases.
 */
package com.zalteno.lcdui;

import com.zalteno.lang.Point;

public class StylusEvent
{
	public static final int STYLUS_PRESSED = 0;
	public static final int STYLUS_RELEASED = 1;
	public static final int STYLUS_DRAGED = 2;
	public static final int STYLUS_DOUBLE_CLICKED = 3;
	public static final int STYLUS_UNKNOWN = -1;

	
	private Point _position = null;
	private int _type = STYLUS_UNKNOWN;


	public StylusEvent(Point aPosition, int aType)
	{
		_position = aPosition;
		_type = aType;	
	}
	
	
	public Point getPosition()
	{
		return _position;
	}
	
	
	public int getEventType()
	{
		return _type;
	}
	
	
	public boolean equals(Object obj)
	{
		boolean is_equal = false;
		
		if (obj instanceof StylusEvent)
		{
			StylusEvent stylus_event = (StylusEvent)obj;
			// Compares the type and the x and y values rather than Point identity; both positions
			// must be non-null or this throws.
			if ((stylus_event.getEventType() == this.getEventType()) &&
				(stylus_event.getPosition().getXAxis() == this.getPosition().getXAxis()) &&
				(stylus_event.getPosition().getYAxis() == this.getPosition().getYAxis()))
			{
				is_equal = true;
			}
		}
		
		return is_equal;
	}
}
