/*
 * Collects app-wide helpers that mostly read or change the current activity's resources through
 * MisPageDisplay: locale switching, mapping the active locale to several language-code schemes,
 * unit conversion, date checks against today, and network calls. doHttpPost sends a UTF-8 body and
 * returns the response text; doCallMisHttpServer wraps it, parses the reply into an ErrorPack and
 * re-authenticates and resends when the session has expired. The language getters follow whatever
 * locale setLocaleLanguage last applied, since they compare the configuration's locale string with
 * the LANGUAGE_ constants.
 */
package com.zalteno.airlines.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.norretix.lang.ErrorPack;
import com.norretix.util.LanguageTable;
import com.zalteno.airlines.config.SystemConfig;
import com.zalteno.airlines.defs.DebugLogger;
import com.zalteno.airlines.logic.LoginThread;
import com.zalteno.airlines.model.AirportTable;
import com.zalteno.airlines.model.MyFlightFlightStatus;
import com.zalteno.cone.MisPageDisplay;
import com.zalteno.lib.model.ValueObject;
import com.zalteno.tna.xmlparser.ErrorPackParser;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Util
{    
  // for Language usage
  public static final String LANGUAGE_ZH_TW = Locale.TAIWAN.toString(); // "zh_TW"
  public static final String LANGUAGE_EN = Locale.ENGLISH.toString(); // "en"
  public static final String LANGUAGE_JA_JP = Locale.JAPAN.toString(); // "ja_JP"
  public static final String LANGUAGE_ZH_CN = Locale.CHINA.toString(); // "zh_CN"
  
  /**
   * Codes returned by getTNALanguageCode; the Japanese entry is a single letter, unlike the
   * others.
   */
  public static final String TNA_LANGUAGE_ZH_TW = "TW";
  public static final String TNA_LANGUAGE_EN = "EN";
  public static final String TNA_LANGUAGE_JA_JP = "J";
  public static final String TNA_LANGUAGE_ZH_CN = "CN";
  
  public static final String CI_LANGUAGE_ZH_TW = "C";
  public static final String CI_LANGUAGE_EN = "E";
  public static final String CI_LANGUAGE_JA_JP = "J";
  public static final String CI_LANGUAGE_ZH_CN = "CN";
  
  public static final int CUSTOM_BOTTOM_TEXT_SIZE   = 7;
  
  /**
   * Multiplies by the screen density and adds 0.5 before truncating, which rounds positive results
   * to the nearest pixel: at density 1.5, 3 dp gives 4.5 + 0.5 = 5 px.
   */
  public static final int convertDipToPixel( Context aContext, float aDPValue )
  {
      float scale = aContext.getResources().getDisplayMetrics().density;
      
      return( (int) (aDPValue * scale + 0.5f) );
  }
  
  /**
   * Inverse of convertDipToPixel with the same rounding: at density 1.5, 5 px gives 3.33 + 0.5,
   * truncated to 3 dp.
   */
  public static final int convertPixelToDip( Context aContext, float aPXValue )
  {
      float scale = aContext.getResources().getDisplayMetrics().density;
      
      return( (int)(aPXValue / scale + 0.5f) );
  }
   
  /**
   * Replaces the app resources' locale and rebuilds the AirportTable singleton with a matching
   * argument; any string other than the three listed locales falls back to English. The argument
   * is compared with equals, so it must match a LANGUAGE_ constant exactly, and null throws.
   */
  public static final void setLocaleLanguage( String aLanguage )
 {
      Resources res = MisPageDisplay.instance().getNativeActivity().getResources();
      Configuration newConfig = new Configuration( res.getConfiguration() );
      
      if( aLanguage.equals( LANGUAGE_ZH_TW ) )
      {
          newConfig.locale = Locale.TAIWAN;
          AirportTable.constructInstance( 1 );
      }
      else if( aLanguage.equals( LANGUAGE_JA_JP ) )
      {
          newConfig.locale = Locale.JAPAN;
          AirportTable.constructInstance( 3 );
      }
      else if( aLanguage.equals( LANGUAGE_ZH_CN ) )
      {
          newConfig.locale = Locale.CHINA;
          AirportTable.constructInstance( 4 );
      }
      else
      {
          newConfig.locale = Locale.ENGLISH;
          AirportTable.constructInstance( 1 );
      }
      
      // Updating the shared Resources is what makes the later language getters and resource
      // lookups see the new locale.
      res.updateConfiguration( newConfig, null );      
 }
  
  /**
   * Unlike getCILanguageCode, this maps zh_CN to its own "CN" code and returns "" for any unlisted
   * locale instead of falling back to English.
   */
  public static final String getCILanguageCodeChange()
  {
      String language = "";
      
      Resources res = MisPageDisplay.instance().getNativeActivity().getResources();
      Configuration config = new Configuration( res.getConfiguration() );
      
      if( config.locale.toString().equals( LANGUAGE_ZH_TW ) )
      {
          language = CI_LANGUAGE_ZH_TW;
      }        
      else if( config.locale.toString().equals( LANGUAGE_EN ) )
      {
          language = CI_LANGUAGE_EN;
      }
      else if( config.locale.toString().equals( LANGUAGE_JA_JP ) )
      {
          language = CI_LANGUAGE_JA_JP;
      }
      else if( config.locale.toString().equals( LANGUAGE_ZH_CN ) )
      {
          language = CI_LANGUAGE_ZH_CN;
      }
      else
      {
          language = "";
      }
      
      return( language );
  }
  /**
   * Maps the active locale with fallbacks: zh_CN shares "C" with zh_TW, and any unlisted locale
   * yields "E", so the result is never empty.
   */
  public static final String getCILanguageCode()
  {
    String tna_language = "";

    Resources res = MisPageDisplay.instance().getNativeActivity().getResources();
    Configuration config = new Configuration( res.getConfiguration() );

    if( config.locale.toString().equals( LANGUAGE_ZH_TW ) )
    {
        tna_language = CI_LANGUAGE_ZH_TW;
    }
    else if( config.locale.toString().equals( LANGUAGE_EN ) )
    {
        tna_language = CI_LANGUAGE_EN;
    }
    else if( config.locale.toString().equals( LANGUAGE_JA_JP ) )
    {
        tna_language = CI_LANGUAGE_JA_JP;
    }
    else if( config.locale.toString().equals( LANGUAGE_ZH_CN ) ) 
    {
        tna_language = CI_LANGUAGE_ZH_TW;
    }
    else 
    {
        tna_language = CI_LANGUAGE_EN;
    }

    return( tna_language );
  }
  
  /**
   * Same shape as getCILanguageCode but with the TNA codes: zh_CN also yields "TW", and unlisted
   * locales yield "EN".
   */
  public static final String getTNALanguageCode()
  {
      String tna_language = "";
      
      Resources res = MisPageDisplay.instance().getNativeActivity().getResources();
      Configuration config = new Configuration( res.getConfiguration() );
      
      if( config.locale.toString().equals( LANGUAGE_ZH_TW ) )
      {
        tna_language = TNA_LANGUAGE_ZH_TW;
      }
      else if( config.locale.toString().equals( LANGUAGE_EN ) )
      {
        tna_language = TNA_LANGUAGE_EN;
      }
      else if( config.locale.toString().equals( LANGUAGE_JA_JP ) )
      {
        tna_language = TNA_LANGUAGE_JA_JP;
      }
      else if( config.locale.toString().equals( LANGUAGE_ZH_CN ) )
      {
        tna_language = TNA_LANGUAGE_ZH_TW;
      }
      else 
      {
        tna_language = TNA_LANGUAGE_EN;
      }
      
      return( tna_language );
  }
  
  /**
   * Takes the ID from LanguageTable for the locale string; when that lookup returns -1 the result
   * is 33, and an English locale is forced to 133 whatever the table returned.
   */
  public static final int getLanguageCode()
  {
      int language = -1;
    
      Resources res = MisPageDisplay.instance().getNativeActivity().getResources();
      Configuration config = new Configuration( res.getConfiguration() );
      
      language = LanguageTable.getLanguageId( config.locale.toString() );
      if( -1 == language )
      {
          language = 33;// for Chinese
      }
      else
      {
          if( config.locale.toString().equals( LANGUAGE_EN ) )
          {
              language = 133;
          }
      }
      
      return( language );
  }
  
  /**
   * True for both zh_TW and zh_CN locales, since getCILanguageCode returns "C" for each.
   */
  public static final boolean isLanguageChinese()
  {
      boolean is_language_chinese =false;                
      
      if( getCILanguageCode().equals( CI_LANGUAGE_ZH_TW ) )
      {
          is_language_chinese = true;
      }
      
      return( is_language_chinese );
  }
  
  /**
   * Treats the argument as scaled pixels and converts it to raw pixels with the activity's display
   * metrics, so the result follows the user's font scale.
   */
  public static float getTextSize( int aPixel )
  {
    return(TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_SP, aPixel,
      MisPageDisplay.instance().getNativeActivity().getResources().getDisplayMetrics() ) );
  }
  
  public static Date getToday()
  {      
    Calendar cal     = Calendar.getInstance();             
    int year         = cal.get( Calendar.YEAR );           // set year of date's param
    int month        = cal.get( Calendar.MONTH );          // set month of date's param
    int day          = cal.get( Calendar.DATE );           // set day of date's param

    DebugLogger.println( "" +year );

    // The deprecated Date constructor takes the year as an offset from 1900 and a zero-based
    // month, which Calendar already supplies; the result is local midnight of the current day.
    Date date = new Date( (year-1900), month, day, 0, 0 ); // create new date, not set time
    DebugLogger.println( "Date is : " + date );
    
    return( date );    
  } 
  
  /**
   * Turns slashes into dashes and completes flight_date to the parse pattern: up to 10 characters
   * is taken as a date at midnight, anything longer as yyyy-MM-dd HH:mm needing only seconds. If
   * parsing fails, targetTime stays at the current moment, which lies after the reference point,
   * so the method returns true.
   */
  public static boolean checkDate( ValueObject aObject )
  {
    String aDateString = aObject.getString( "flight_date" )
                                .replace( "/", "-" );
    Date targetTime = new Date();

    try
    {
        if( 10 >= aDateString.length() )
        {
            targetTime = DateTimeUtil.parseDateTimeString( aDateString + " 00:00:00" );
        }
        else
        {
            targetTime = DateTimeUtil.parseDateTimeString( aDateString + ":00" );
        }
    }
    catch( Throwable aThrowable )
    {
        aThrowable.printStackTrace();
    }

    Calendar targetCalendar = Calendar.getInstance();
    targetCalendar.setTime( targetTime );
    
    Calendar calendar = Calendar.getInstance();
    // The reference point is exactly 24 hours before now. The target passes when it falls on
    // yesterday's date, or when it lies after that moment.
    calendar.add( Calendar.DAY_OF_MONTH, -1 );
    
    // Comparing year and day-of-year matches any time on yesterday's date, which the before test
    // alone would reject for times earlier than this moment yesterday.
    if( calendar.get( Calendar.YEAR ) == targetCalendar.get( Calendar.YEAR ) && calendar.get( Calendar.DAY_OF_YEAR ) == targetCalendar.get( Calendar.DAY_OF_YEAR ) )
    {
        return( true );
    }
    else
    {
        return( calendar.before( targetCalendar ) );
    }
  }
    
    /**
     * Compares the first flight's departure date with today's date as text, so the result holds
     * only when getDepStdDate uses the same zero-padded yyyy/MM/dd layout; an equal or later
     * string gives true. The flight list must hold at least one flight.
     */
    public static boolean checkDate( MyFlightFlightStatus aObject )
    {        
      String aDateString=aObject._flightsCount.getFlight( 0 ).getDepStdDate();
            
      int year =Calendar.getInstance().get( Calendar.YEAR );
      // Calendar.MONTH is zero-based, hence the +1 before formatting.
      int month=Calendar.getInstance().get( Calendar.MONTH )+1;
      int day  =Calendar.getInstance().get( Calendar.DAY_OF_MONTH );

      // zero-padded month and day
      DecimalFormat df = ( DecimalFormat )NumberFormat.getInstance();
      df.applyPattern( "00" );
      // The "00" pattern pads single digits so that text order agrees with calendar order; month 3
      // becomes "03" and sorts before "11".
      String today=year+"/"+df.format( month )+"/"+df.format( day );
      int result= aDateString.compareTo( today );
      
      if( result >=0 )
      {
         return( true );
      }
      else
      {
         return( false );
      }
    }
    
  public static int getColorFromResourceId( int aID )
  {
    return( MisPageDisplay.instance().getNativeActivity().getResources().getColor( aID ) );
  }

  /**
   * Posts aData as UTF-8 and returns the response body decoded as UTF-8. It returns "" when there
   * is no active connection, when the status is anything but 200, or when any throwable is raised;
   * failures are only logged.
   */
  public static String doHttpPost( String aUrl, String aData )
  {
      String return_value = "", s_data = "";
      HttpURLConnection connection = null;
      InputStream in = null;
      ByteArrayOutputStream bout = null;
      URL url = null;
      OutputStream output = null;
      
      if( !NetworkUtil.checkInternetConnection( MisPageDisplay.instance().getNativeActivity() ) )
      {
          DebugLogger.println( "Network is not connect" );
          return( return_value );
      }
      
    try
    {
        url = new URL( aUrl );
        connection = (HttpURLConnection)url.openConnection();

        connection.setRequestProperty( "accept-language", "zh-tw" );
        connection.setRequestProperty( "user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; .NET CLR 1.0.3705; .NET CLR 1.1.4322; Media Center PC 4.0; .NET CLR 2.0.50727)" );
        connection.setRequestMethod( "POST" );
        connection.setDoInput( true );
        connection.setDoOutput( true );

        // The body must be written and its stream closed before getResponseCode, which completes
        // the request and waits for the reply.
        output = connection.getOutputStream();
        s_data = aData;
        output.write( s_data.getBytes( "UTF-8" ) );
        output.flush();
        output.close();
        
        if( 200 == connection.getResponseCode() )
        {
            byte[] buf = new byte[ 1024 ];
            bout = new ByteArrayOutputStream();

            in = connection.getInputStream();
            int len = 0;
            
            // Reads in 1024-byte chunks until end of stream, so the whole body is collected in
            // memory whatever its length.
            while( (len = in.read( buf )) != -1 )
            {
                bout.write( buf, 0, len );
            }         
            in.close();
            in = null;
            bout.close();
            
            return_value = new String( bout.toByteArray(), "UTF-8" );
            
            // remove BOM of EF BB BF UTF-8
            String bom = new String( new byte[]{(byte)0xEF, (byte)0xBB, (byte)0xBF} );
            
            // replace removes every occurrence of the marker, not only the leading one.
            if( return_value.startsWith( bom ) )
            {
                return_value = return_value.replace( bom, "" );
            }
        }
        else
        {
            DebugLogger.println( "ResponseCode " + connection.getResponseCode() );            
        }
    }
    catch( Throwable e )
    {
        DebugLogger.println( "Failed to execute HTTP POST from URL \"" + aUrl + "\"! (" + e.getMessage() + ")" );

        if( null != in )
        {
            try
            {
                in.close();
            }
            catch( Exception e2 )
            {   
            }
        }
        
        if( null != bout )
        {
            try
            {
                bout.close();
            }
            catch( Exception e2 )
            {   
            }
        }
    }
    finally
    {
        if( null != output )
        {
            try
            {
                output.close();
            }
            catch( Exception e2 )
            {
            }
        }

        // The connection is released on every path, including success and the non-200 branch.
        if( null != connection )
        {
            connection.disconnect();
        }
    }

    return( return_value );
  }
    
    // Exec MIS call server.
  public static String doCallMisHttpServer( String aUrl, String aData, ErrorPack aErrorPack )
  {
      if( !NetworkUtil.checkInternetConnection( MisPageDisplay.instance().getNativeActivity() ) )
      {
          DebugLogger.println( "Network is not connected" );
          return( "" );
      }
      
    String responseString = doHttpPost( aUrl, aData );

    // The caller's aErrorPack is filled from the reply; a parse failure is only printed, and the
    // raw response is still returned when the code is not 3.
    ErrorPackParser parser = new ErrorPackParser();
    parser.setData( aErrorPack );
    
    try
    {   
        parser.parseString( responseString );
    }
    catch( Throwable aThrowable )
    {
        aThrowable.printStackTrace();
    }
    
    // Error code 3 triggers LoginThread.doAuth, a fixed 10-second wait and a resend with
    // session_id appended; the recursion repeats for as long as the parsed code stays 3, each pass
    // appending another session_id parameter. An interrupt during the wait returns "".
    if( 3 == aErrorPack.getErrorCode() )// the Session had been Expired
    {
        LoginThread.doAuth();
        
        try
        {
            Thread.sleep( 10000 );
        }
        catch( InterruptedException e )
        { 
            System.out.println( getStackTrace( e ) );
            return( "" );
        }

        // resend;
        return( doCallMisHttpServer( aUrl, ( aData + "&session_id=" + SystemConfig.instance().getLogonUser().getSessionID() ), aErrorPack ) );
    }

    return( responseString );
  }  
  
  
  /**
   * Streams a GET response for aURL into the file at aPath and returns "" on success or
   * "Connection Failed" otherwise. The file is created or truncated before the request is sent,
   * and the exception paths leave whatever was written in place; only the length check below
   * deletes it.
   */
  public static String downloadFileFormURL( final String aURL, final String aPath )
  {
      String msgReturn="";
      
	      
	      DebugLogger.println( "Test", "download url:"+aURL );
	      DebugLogger.println( "Test", "save path:"+aPath );

	      HttpClient client = new DefaultHttpClient();
	      HttpGet request = new HttpGet();
	      BufferedOutputStream bout = null;
	      try
	      {
	        bout = new BufferedOutputStream( new FileOutputStream( aPath ) );
	        request.setURI( new URI( aURL ) );
	        HttpResponse response = client.execute( request );

	        StatusLine status = response.getStatusLine();
	        DebugLogger.println( "Test","Statusline: " + status );
	        DebugLogger.println( "Test", "Statuscode: " + status.getStatusCode() );
	        
	        HttpEntity entity = response.getEntity();
	        DebugLogger.println( "Test", "Length: " + entity.getContentLength() );
	        DebugLogger.println( "Test", "type: " + entity.getContentType() );
	        if( null != entity.getContentType() )
	        {
	          DebugLogger.println( "Test", "type Value : " + entity.getContentType().getValue() );
	          DebugLogger.println( "Test", "type Name : " + entity.getContentType().getName() );
	        }
	        
	        entity.writeTo(bout);
	        bout.flush();
	        bout.close();
	        
	        // getContentLength is negative when the length is unknown, so such a response, like an
	        // empty one, counts as failed and its file is deleted even though its bytes were
	        // written.
	        if( entity.getContentLength() > 0 )
	        {
	        	msgReturn="";
	        }
	        else
	        {
	        	File tmp_file=new File( aPath );
	        	if( tmp_file.exists() )
	        	{
	        		tmp_file.delete();
	        	}
	        	msgReturn="Connection Failed";
	        }
	      }
	      catch( URISyntaxException e )
	      {
	    	Log.e( "URISyntaxException ", e.toString() );
	    	msgReturn="Connection Failed";
	      }
	      catch( ClientProtocolException e )
	      {
	    	  Log.e( "ClientProtocolException ", e.toString() );
	    	  msgReturn="Connection Failed";
	      }
	      catch( IOException e )
	      {
	    	  Log.e( "IOException ", e.toString() );
	    	  msgReturn="Connection Failed";
	      }
	      finally
	      {
	        if( null != bout )
	        {
	          try
	          {
	            bout.close();
	          }
	          catch( IOException e2 )
	          {
	          }
	        }
	      }
	      
	      
	      return msgReturn;
  }
  
  
  /**
   * Renders the throwable's full printed stack trace, causes included, into a String instead of
   * standard error.
   */
  public static String getStackTrace( final Throwable throwable )
  {
    final Writer writer = new StringWriter();
    final PrintWriter printWriter = new PrintWriter( writer);
    throwable.printStackTrace( printWriter );
    
    return( writer.toString() );
  }
  
  /**
   * Validates one letter plus nine digits: the letter becomes two digits, all eleven digits are
   * weighted and summed, and the total must be divisible by 10. Empty input, an unlisted letter,
   * fewer than ten characters or a non-digit among characters 1 to 9 give false; characters after
   * the tenth are ignored.
   */
  public static boolean checkIdNumber( String aValue )
  {
      String [][]  county = {{"A",""},{"B",""},{"C",""},{"D",""},{"E",""},{"F",""},{"G",""},{"H",""},
                             {"J",""},{"K",""},{"L",""},{"M",""},{"N",""},{"P",""},{"Q",""},{"R",""},
                             {"S",""},{"T",""},{"U",""},{"V",""},{"X",""},{"Y",""},{"W",""},{"Z",""},
                             {"I",""},{"O",""}};
      int county_code = -1;
      int E1 = 0;
      int E2 = 0;
      int E  = 0;
    
      if( 0 == aValue.length() )
      {
          return( false );
      }

      // The letter is upper-cased first, so "a" and "A" match the same table row.
      String first_letter=String.valueOf( Character.toUpperCase( aValue.charAt( 0 ) ) );

      int i=0;
      for( i=0; i<26; i=i+1 )
      {
          if( first_letter.compareTo( county[ i ][ 0 ] ) == 0 )
          {
              county_code=i;
          }
      }

      if( -1 == county_code )
      {
          return( false );
      }

      // Adding 10 makes every table index two digits wide, from 10 for "A" to 35 for "O", so
      // charAt(1) always exists.
      E=county_code+10;
      String sE = String.valueOf( E );
      E1 =Integer.parseInt( String.valueOf( sE.charAt( 0 ) ) );
      E2 =Integer.parseInt( String.valueOf( sE.charAt( 1 ) ) );

      int[] all = new int[ 11 ];
      all[ 0 ]  = E1;
      all[ 1 ]  = E2;

      try
      {
          for( i=2; i<=10; i++ )
          {
              all[ i ]= Integer.parseInt( String.valueOf( aValue.charAt( i-1 ) ) );
          }

          int T=0;
          // Worked example for "A123456789": all is 1,0,1,2,...,9, the weighted sum
          // 0*9+1*8+2*7+3*6+4*5+5*4+6*3+7*2+8*1 is 120, adding all[0]=1 and all[10]=9 gives 130,
          // and 130 % 10 is 0, so it returns true.
          for( i=1; i<=9; i++ )
          {
              T=T+all[ i ]*(10-i);
          }

          int counter=all[ 0 ]+all[ 10 ];
          T=T+counter;

          if( T%10 == 0 )
          {
              return( true );
          }
          else
          {
              return( false );
          }
       }
       catch( Exception ex )
       {
          return( false );
       }

  }

    /**
     * Uses the window token of aVG's child that has or contains focus; a null group or no focused
     * child does nothing, and exceptions are printed rather than thrown.
     */
    public static void hideKeyboard( ViewGroup aVG, Context aContext )
    {
        if( null != aVG )
        {
            try
            {
                View view = aVG.getFocusedChild();

                if( null != view )
                {
                    InputMethodManager mgr = (InputMethodManager)aContext.getSystemService( Context.INPUT_METHOD_SERVICE );
                    mgr.hideSoftInputFromWindow( view.getWindowToken(), 0 );
                }
            }
            catch( Exception aException )
            {
                aException.printStackTrace();
            }
        }
    }
}
