/*
 * Converts between Date values and local-time text in the fixed pattern yyyy-MM-dd HH:mm:ss,
 * optionally followed by a numeric zone offset, and trims zoned text back to the zone-free form.
 * Each call builds its own SimpleDateFormat, which uses the default time zone.
 */
package com.zalteno.airlines.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeUtil
{
    public static final Date parseDateTimeString( String aDateTimeString ) throws ParseException
    {
        SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
        
        return( sdf.parse( aDateTimeString ) );
    }
    
    public static final String trimDateTimeZoneString( String aDateTimeString )
    {
        // 19 is the length of a yyyy-MM-dd HH:mm:ss string, so anything after it, such as a zone
        // suffix, is dropped; shorter input comes back unchanged and null throws.
        if( 19 < aDateTimeString.length() )
        {
            return( aDateTimeString.substring( 0, 19 ) );
        }
        else
        {
            return( aDateTimeString );
        }
    }
    
    public static final String formatDateWithoutZone( Date aDate )
    {
        SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
        
        return( sdf.format( aDate ) );
    }
    
    public static final String formatDateWithoutZone( long aTimestamp )
    {
        return( formatDateWithoutZone( new  Date( aTimestamp ) ) );
    }
    
    public static final String formatDateWithZone( Date aDate )
    {
        SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss Z" );
        
        return( sdf.format( aDate ) );
    }
    
    public static final String formatDateWithZone( long aTimestamp )
    {
        return( formatDateWithZone( new Date( aTimestamp ) ) );
    }
}
