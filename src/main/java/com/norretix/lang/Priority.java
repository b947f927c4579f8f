package com.norretix.lang;

/**
 * The priority of a MIS media stream channel.
 * 
 * <br>For a MIS stream, the valid range is between <b>{@link #MIN} ~ {@link #MAX}</b>.
 */
public class Priority 
{
	/** Default priority. **/
	public static int UNKNOWN = 0 ;
	
	/** The maximal value of priority. **/
	public static int MAX = 9999 ;
	
	/** The maximal priority value of the category range. **/
	public static int CATEGORY_MAX = 1000 ;
	
	/** The maximal priority value to the services of media channel. **/
	public static int CHANNEL_MAX = 1000 ;
	
	/** The minimal value of priority. **/
	public static int MIN = 1 ;
	
	private int _priority = UNKNOWN ;
	
	public Priority ( )
	{
		_priority = UNKNOWN ;
	}
	
	public Priority ( int aPriority )
	{
		_priority = aPriority ;
	}
	
	public Priority ( String aPriority )
	{
		// Null input throws NullPointerException here. Empty input also ends up as UNKNOWN through
		// the failed parse below.
		if(aPriority.equals( "" ))
			_priority = UNKNOWN ;
		
		try
		{
			// Any non-numeric text yields UNKNOWN. The value is not clamped to MIN..MAX.
			_priority = Integer.parseInt( aPriority ) ;
		}
		catch(Exception e)
		{
			_priority = UNKNOWN ;
		}
	}
	
	public int getValue ( )
	{
		return _priority ;
	}
	
	@Override
	public int hashCode ( )
	{
		// Equal priorities share a hash, consistent with equals, which compares only the value.
		return _priority ;
	}
	
	@Override
	public boolean equals ( Object aPriority )
	{
		if(aPriority instanceof Priority )
		{
			Priority p = (Priority)aPriority ;
			return(_priority == p.getValue( ) ) ;
		}
		else
			return false ;
	}
	
	@Override
	public String toString ( )
	{
		String str = "" + _priority ;
		return str ;
	}
}
