/*
 * Translates between one-letter language codes and numeric language IDs in both directions; the
 * lazily created singleton holds no state, and both conversions are static methods that never
 * touch it.
 */
package com.zalteno.airlines.util;

public class LanguageMapping
{
    // ============================================
    // Variable definitions
    // ============================================
    private static LanguageMapping _instance=null;
    private LanguageMapping()
    {
    }

    public static LanguageMapping instance()
    {
        if( null==_instance )
        {
            _instance = new LanguageMapping();
        }

        return( _instance );
    }

    /**
     * Matching ignores case, so "e" also gives 133; any other string yields -1, and a null
     * argument throws.
     */
    public static int resolveLanguageCode( String aLanguage )
    {
        if( aLanguage.equalsIgnoreCase( "C" ) )
        {
            return( 33 );
        }
        else if( aLanguage.equalsIgnoreCase( "E" ) )
        {
            return( 133 );
        }
        else if( aLanguage.equalsIgnoreCase( "J" ) )
        {
            return( 22 );
        }
        else
        {
            return( -1 );
        }
    }

    public static String convertLanguagToCI( int aLanguageID )
    {
        String ci_language = null;

        // Both 133 and 134 map back to "E", so convertLanguagToCI(resolveLanguageCode("E"))
        // round-trips, while 134 has no forward mapping; unknown IDs give null.
        switch( aLanguageID )
        {
            case 22:
                ci_language = "J";
                break;
            case 33:
                ci_language = "C";
                break;
            case 133:
                ci_language = "E";
                break;
            case 134:
                ci_language = "E";
                break;
            default:
                ci_language = null;
        }

        return( ci_language );
    }
}
