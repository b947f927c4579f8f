package com.zalteno.airlines.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil
{   
  /**
   * Returns true only when an active network exists and reports itself connected. If there is no
   * active network, the manager gives null and the result is false.
   */
  public static final boolean checkInternetConnection( Context aContext )
  {
      // Get Connectivity Manager
	  ConnectivityManager cm = (ConnectivityManager)aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
      
      // Details about the current active data network
      NetworkInfo networkInfo = cm.getActiveNetworkInfo();
      
      // If there is a network connection
      if( networkInfo != null && networkInfo.isConnected() )
      {         
         // Get active connections information
         return( networkInfo.isConnected() );
      }
      else
      {
         return( false );
      }
  }
}
