package com.norretix.lbs;

/**
 * The GPS location info.
 * <br>It is a simple representation that encapsulates a pair of (latitude,longitude) value about the earth circle,
 * and some calculations related to Euclid distance are also implemented.
 *  
 * @see GpsEngine
 * @see UserLocationListener
 */
public class GpsLocation
{
	public double _latitude = 0.0 ;
	public double _longitude = 0.0 ;
	
	public double _radLatitude = 0.0 ;
	public double _radLongitude = 0.0 ;
	
	public double _ec = 0.0 ;
	public double _ed = 0.0 ;
	
	public long _located_time = 0 ;
	
	public GpsLocation ( double latitude , double longitude )
	{
		changeLocation( latitude , longitude ) ;
	}
	
	public GpsLocation ( double latitude , double longitude , long located_time )
	{
		changeLocation( latitude , longitude , located_time ) ;
	}
	
	public void changeLocation ( double latitude , double longitude )
	{
		changeLocation( latitude , longitude , 0 ) ;
	}
	
	public void changeLocation ( double latitude , double longitude , long located_time )
	{
		_latitude = latitude ;
		_longitude = longitude ;
		// Degrees to radians with pi cut to eight decimals; for example, 90 degrees gives about
		// 1.5707963.
		_radLatitude = latitude * 3.14159265 / 180.0 ;
		_radLongitude = longitude * 3.14159265 / 180.0 ;
		_located_time = located_time ;
		
        // radius of the longitude's half circle 
		_ec = 6356725 + 21412 * (90.0 - latitude) / 90.0 ;
        // radius of each unit latitude circle
		_ed = _ec * Math.cos(_radLatitude) ;
	}
	
	/**
	 * Get the location string.
	 * <br>For example,if the latitude and longitude of this instance is <b>26.01</b> and
	 * <b>119.264</b>,<br>the returned string will be like <b>"N26.010000, E119.264000"</b>.
	 * 
	 * @see #getLatitudeString()
	 * @see #getLongitudeString()
	 */
	public String getLocationString ( )
	{
		return getLocationString( _latitude,_longitude ) ;
	}
	
	/**
	 * Get the latitude string.
	 * <br>For example,if the latitude of this instance is <b>26.01</b>,<br>the returned string will be like <b>"N26.010000"</b>.
	 * 
	 * @see #getLongitudeString()
	 * @see #getLocationString() 
	 */
	public String getLatitudeString ( )
	{
		return getLatitudeString( _latitude ) ;
	}

	/**
	 * Get the longitude string.
	 * <br>For example,if the longitude of this instance is <b>119.264</b>,
	 * <br>the returned string will be like <b>"E119.264000"</b>.
	 * 
	 * @see #getLatitudeString()
	 * @see #getLocationString() 
	 */
	public String getLongitudeString ( )
	{
		return getLongitudeString( _longitude ) ;
	}
	
	/**
	 * Determine if this instance is valid.
	 * <br>If the latitude and longitude is zero at the same time,the instance will be considered as invalid. 
	 */
	public boolean isValid ( )
	{
		// A location exactly at 0,0 counts as invalid.
		return((_latitude != 0.0) || (_longitude != 0.0)) ;
	}
	
	/**
	 * Clone method.
	 */
	@Override
	public Object clone ( )
	{
		// Builds a new instance, so the derived fields are recomputed by the constructor.
		return new GpsLocation ( _latitude , _longitude , _located_time ) ;
	}
	
	public static final String getLocationString ( double aLatitude , double aLongitude )
	{
		return	getLatitudeString( aLatitude ) + ", " +
				getLongitudeString( aLongitude ) ;
	}

	public static final String getLatitudeString ( double aLatitude )
	{
		String result ;
		
		if (aLatitude >= 0.0)
			result = "N" ;
		else
			result = "S" ;

		// the hemisphere letter carries the sign; the fraction keeps six digits
		double value = Math.abs(aLatitude) ;
		// The fraction is truncated, not rounded, and padded to six digits; for example, 0.05
		// gives "050000".
		String fraction = String.valueOf((long)(value * 1000000 % 1000000)) ;
		while (fraction.length() < 6)
			fraction = "0" + fraction ;

		// The integer part is taken from the absolute value, so the sign comes only from the
		// letter.
		result += (long)value ;
		result += "." ;
		result += fraction ;
		
		return result ;
	}

	public static final String getLongitudeString ( double aLongitude )
	{
		String result ;
		
		if (aLongitude >= 0.0)
			result = "E" ;
		else
			result = "W" ;
		
		// the hemisphere letter carries the sign; the fraction keeps six digits
		double value = Math.abs(aLongitude) ;
		String fraction = String.valueOf((long)(value * 1000000 % 1000000)) ;
		while (fraction.length() < 6)
			fraction = "0" + fraction ;

		result += (long)value ;
		result += "." ;
		result += fraction ;
		
		return result ;
	}
	
	/**
	 * Get the readable string for a distance value.
	 * <br>For example,the returned string is like this: <b>996m</b> or <b>20.0km</b>
	 */
	public static final String getDistanceString ( double aDistance )
	{
		long distance = 0 ; 
		String result ;
		
		// Above 1000 m, kilometres are truncated to one decimal, so 20049 gives "20.0km". Up to
		// 1000, whole metres are used, so 996.7 gives "996m".
		if (aDistance > 1000)
		{
			aDistance = aDistance / 1000 ;
			aDistance = (long)(aDistance * 10) / 10.0 ;
			
			result = String.valueOf(aDistance) + "km" ;
		}
		else
		{
			distance = (int)aDistance ;
			result = String.valueOf(distance) + "m" ;
		}
		
		return result ;
	}
}
