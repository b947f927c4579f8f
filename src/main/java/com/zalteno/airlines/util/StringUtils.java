/*
 * Holds string helpers: a character-by-character e-mail shape check, a whole-file reader that
 * decodes UTF-8, and two single-character classifiers over fixed code-point ranges. The methods
 * share no state and can be called in any order.
 */
package com.zalteno.airlines.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class StringUtils
{
  public static boolean isEmailFormat( String aString )
  {
      boolean is_email = false;                                        
      int i, len;
      
      int at_count = 0;
      
      for( i=0, len=aString.length(); i<len; i++ )
      {
          char c = aString.charAt( i );
          
          if( '@' == c )
          {
              at_count ++;
          }
      }
      
      // Counting first means indexOf below finds the only '@', so the split into local and domain
      // parts is unambiguous.
      if( 1 == at_count )
      {
          int at_index = aString.indexOf( '@' );
          
          // validate local name
          String local = aString.substring( 0, at_index );
          
          if( 0 != local.length() )
          {
              for( i=0, len=local.length(); i<len; i++ )
              {
                  char c = local.charAt( i );
                  char prev_c = '\0';
                  
                  if( ('A' <= c && c <= 'Z') ||
                      ('a' <= c && c <= 'z') ||
                      ('0' <= c && c <= '9') ||
                      ('#' <= c && c <= '\'') ||   // # $ % & '
                      ('^' <= c && c <= '`') ||    // ^ _ `
                      ('{' <= c && c <= '~') )     // { | } ~
                  { }
                  else
                  {
                    // . ! * + - / = ?
                    if( '.' == c )                                               
                    {
                      // Testing the ends before reading charAt(i-1) keeps the lookback in range,
                      // since i is at least 1 there.
                      if( 0 == i || len-1 == i )
                      {
                          return( false );
                      }
                      else
                      {
                          prev_c = local.charAt( i-1 );
                          if( prev_c == '.' )
                          {
                              return( false );
                          }
                      }
                    }
                    else if( '!' == c || '*' == c ||
                             '+' == c || '-' == c ||
                             '/' == c || '=' == c ||
                             '?' == c )
                    { }
                    else
                    {
                        return( false );
                    }
                  }
              }
              
              // validate domain name
              String domain = aString.substring( at_index + 1 );
        
              if( 0 != domain.length() )
              {
                  for( i=0, len=domain.length(); i<len; i++ )
                  {
                      char c = domain.charAt( i );
                      char prev_c = '\0';
                                            
                      // Unlike the local part, the domain allows no symbols other than '-' and
                      // '.', and a hyphen is accepted in any position.
                      if( ('A' <= c && c <= 'Z') || 
                          ('a' <= c && c <= 'z') ||
                          ('0' <= c && c <= '9') )
                      { }
                      else
                      {
                          // . -
                          if( '.' == c )                                               
                          {
                              if( 0 == i || len-1 == i )
                              {
                                  return( false );
                              }
                              else
                              {
                                  prev_c = domain.charAt( i-1 );
                                  if( prev_c == '.' )
                                  {
                                      return( false );
                                  }
                              }
                          }
                          else if( '-' == c )
                          { }
                          else
                          {    
                              return( false );
                          }
                      }
                  }
                  
                  // Reached only when every domain character passed; each rejection above returns
                  // false directly instead of falling through.
                  is_email = true;
              }
           }
      }
      
      return( is_email );
  }
  
  /**
   * Returns the whole file decoded as UTF-8 with every line ended by "\n", so CRLF endings are
   * normalised and a trailing newline is always added. A missing file or any read error yields "";
   * partial content is never returned because loaded_data is set only after the loop finishes.
   */
  public static String readStringFromFile( String aPath )
  {
    String loaded_data = "";
    
    try
    {
        StringBuilder builder = new StringBuilder();
        File file = new File( aPath );
        
        if( !file.exists() )
        {
            System.out.println( "file:" + aPath + " not exists." );
        }
        else
        {
            InputStream fis = new FileInputStream( file );
            
            Reader reader = new InputStreamReader( fis, "utf8" );
            BufferedReader ib = new BufferedReader( reader );
            
            try
            {
            String readline = ib.readLine();
            while( readline != null )
            {
                builder.append( readline );
                builder.append( "\n" );
                readline = ib.readLine ();
            }
            }
            finally
            {
                // The finally block closes the streams even when readLine throws, before the
                // IOException reaches the outer catch.
                ib.close();
                reader.close();
                fis.close();
            }

            loaded_data = builder.toString();
        }
    }
    catch( FileNotFoundException e )
    {
        e.printStackTrace();
    }
    catch( IOException e )
    {
        e.printStackTrace();
    }
    
    return( loaded_data );
  }
  
  
  public static boolean isChinese( char c )
  {    
    // The middle range excludes 0x2E80 itself, while the other two include both bounds.
    return( (c >= 0x02C7 && c <= 0x02DA) || 
            (c >  0x2E80 && c <= 0x2FD5) || 
            (c >= 0x3104 && c <= 0xFA6D) );
  }
  
  public static boolean isAlpha( char c )
  {
    // Only the ASCII letters a-z and A-Z count; accented or other-script letters return false.
    return ( (c >= 0x0061 && c <= 0x007A) ||
             (c >= 0x0041 && c <= 0x005A) );
  }
}
