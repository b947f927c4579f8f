package com.norretix.lbs;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.norretix.mis.jcore.JCoreConfig;
import com.norretix.util.basic.Logger;

import java.util.Vector;

/**
 * The GPS engine that can provide service for GPS positioning.
 * <br>It can support listening of location changing,location calculation and GPS status detection.
 * 
 * @see GpsLocation
 * @see UserLocationListener
 */
public class GpsEngine
{
	/**
	 * Singleton created by construct() and cleared by release(); instance() returns null before
	 * construct.
	 */
	private static GpsEngine _instance = null ;

	/** The current location of GPS. **/
	private GpsLocation _last_known_location = null ;
	
	/** The listeners. **/
	private Vector _listeners = null ; 
	
	private boolean _is_gps_positioning = false ;
	private LocationManager _loc_manager = null ;
	private AndroidGpsProvider _satellite_provider = null ;
	private AndroidGpsProvider _network_provider = null ;
	private Handler _ui_handler = null ;
	
	public static void construct ( double aLastKnownLatitude , double aLastKnownLongitude ,
									   long aLastKnownLocatedTime )
	{
		// Later construct calls are ignored and keep the first last-known location.
		if(null == _instance)
			_instance = new GpsEngine ( aLastKnownLatitude , aLastKnownLongitude ,
										aLastKnownLocatedTime ) ;
	}
	
	public static GpsEngine instance ( )
	{
		return _instance ;
	}
	
	public static void release ( )
	{
		// Stops location updates before the instance is dropped.
		if(null != _instance)
			_instance.dispose( ) ;
		
		_instance = null ;
	}
	
	protected GpsEngine ( double aLastKnownLatitude , double aLastKnownLongitude ,
						  long aLastKnownLocatedTime )
	{
		_last_known_location = new GpsLocation ( aLastKnownLatitude , aLastKnownLongitude ,
												 aLastKnownLocatedTime ) ;
		_listeners = new Vector ( ) ;
		_is_gps_positioning = false ;
		_satellite_provider = new AndroidGpsProvider ( LocationManager.GPS_PROVIDER ) ;
		_network_provider = new AndroidGpsProvider ( LocationManager.NETWORK_PROVIDER ) ;
		
		// The Handler binds to the looper of the thread running the constructor, so that thread
		// must have one. Listener calls posted here run on that thread.
		_ui_handler = new Handler ( ) {
			@Override
			public void handleMessage ( Message aMessage )
			{
				// Call id 0 is the only message kind, and it carries the shared location object in
				// obj.
				int call = aMessage.getData( ).getInt( "[CALL_ID]" ) ;
				
				switch(call)
				{
				case 0:///Current location changed 
					// The shared instance is read at delivery, so it may hold newer values than
					// when the message was posted.
					GpsLocation loc = (GpsLocation)aMessage.obj ;
					if(_listeners.size( ) > 0 )
					{
						for(int idx = 0 ; idx < _listeners.size( ) ; idx ++ )
						{
							UserLocationListener ul = (UserLocationListener)_listeners.elementAt( idx ) ;
							ul.onCurrentLocationChanged( loc._latitude , loc._longitude , loc._located_time ) ;
						}
					}
					break ;
				default:
					break;
				}
			}
		};
	}
	
	public void addListener ( UserLocationListener aListener )
	{
		// A new listener is told the last known location at once; adding it twice has no effect.
		if(!_listeners.contains( aListener ) )
		{
			_listeners.add( aListener ) ;
			
			aListener.onCurrentLocationChanged(
				_last_known_location._latitude,
				_last_known_location._longitude,
				_last_known_location._located_time
			);
		}
	}
	
	public void removeListener ( UserLocationListener aListener )
	{
		if(_listeners.contains( aListener ) )
			_listeners.remove( aListener ) ;
	}
	
	protected void dispose ( )
	{
		stopGpsPositioning( ) ;
	}
	
	/**
	 * Start GPS positioning.
	 * 
	 * @return you should call {@link #isGpsPositioning() } to get the self-status of GPS.
	 */
	public boolean startGpsPositioning ( )
	{
		// Returns true without touching the providers while a fix is already available.
		if(_is_gps_positioning)
			return true ;
		
		// On a repeated start only the enabled flags are refreshed; updates stay registered.
		if (null != _loc_manager )
		{
			_satellite_provider.setEnabled( _loc_manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) ;
			_network_provider.setEnabled( _loc_manager.isProviderEnabled( LocationManager.NETWORK_PROVIDER ) ) ;
		}
		else
		{
			if(null == _loc_manager)
			{
				_loc_manager = (LocationManager)JCoreConfig.ANDROID_CONTEXT.getSystemService( Context.LOCATION_SERVICE ) ;
				
				// Without a location service, positioning cannot start.
				if(null == _loc_manager)
					return false ;
						
				// Asks for updates at most every 60 s or 1 m of movement, delivered on the main
				// looper.
				_loc_manager.requestLocationUpdates( LocationManager.GPS_PROVIDER , 60000 , 1 , _satellite_provider, Looper.getMainLooper( ) ) ;
				_loc_manager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER , 60000 , 1 , _network_provider, Looper.getMainLooper( ) ) ;
				
				// Enabled state starts from the current settings. Later changes arrive through
				// onProviderEnabled and onProviderDisabled.
				_satellite_provider.setEnabled( _loc_manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) ;
				_network_provider.setEnabled( _loc_manager.isProviderEnabled( LocationManager.NETWORK_PROVIDER ) ) ;
			}
		}
		
		return true ;
	}
	
	/**
	 * Stop GPS positioning.
	 */
	public boolean stopGpsPositioning ( )
	{
		// Clearing the manager lets the next start register updates again.
		if(null != _loc_manager)
		{
			_loc_manager.removeUpdates( _satellite_provider ) ;
			_loc_manager.removeUpdates( _network_provider ) ;
			
			_loc_manager = null ;
		}
		
		_is_gps_positioning = false ;
		return true ;
	}

	/**
	 * Determine if a GPS device has been switched on.
	 * <br>Note:Do not call this routine to detect GPS ready status of the user.
	 * 
	 * @return true if the GPS device has been switched on.
	 * 
	 * @see #isGpsPositioning()
	 * @see #addListener(UserLocationListener)
	 */
	public boolean isGpsSwitchedOn ( )
	{
		// False whenever positioning has not been started, because the manager is null then.
		return((null != _loc_manager) && 
			   (_loc_manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ||
			    _loc_manager.isProviderEnabled( LocationManager.NETWORK_PROVIDER) ) ) ;
	}
	
	/**
	 * Determine if the GPS device is ready.
	 * <br>Note:Do not call this routine to detect GPS ready status of the user.
	 * 
	 * @return true if the GPS device is working ready.
	 * 
	 * @see #isGpsSwitchedOn()
	 * @see #addListener(UserLocationListener)
	 */
	public boolean isGpsPositioning ( )
	{
		// True only while at least one enabled provider has an accurate fix and is not out of
		// service.
		return _is_gps_positioning ;
	}
	
	/**
	 * Provided as an interface for other utilities.
	 * <br>Notes:changing location during the GPS is positioning is forbidden.
	 * 
	 * @param aLatitude the latitude of location.
	 * @param aLongitude the longitude of location.
	 * @param aLocatedTime the date/time value when this location has been got,unit is millisecond.
	 * 
	 * @return true if the updating has done successfully or false if some error occurred.
	 * 
	 * @see #getCurrentLocation()
	 */
	public boolean updateCurrentLocation ( double aLatitude , double aLongitude , long aLocatedTime )
	{
		// Manual updates are refused while real fixes arrive, so the two cannot overwrite each
		// other.
		if(_is_gps_positioning)
		{
			Logger.instance( ).logWarning( getClass( ) ,
					"The current location can't be updated when GPS is positioning!" ) ;
			return false ;
		}

		_last_known_location._latitude = aLatitude ;
		_last_known_location._longitude = aLongitude ;
		_last_known_location._located_time = aLocatedTime ;
		
		// From a thread other than the handler's, listeners are called through the handler;
		// otherwise they are called directly.
		if((null != _ui_handler) && (_ui_handler.getLooper( ).getThread( ).getId( ) != Thread.currentThread( ).getId( ) ))
		{
			Message msg = Message.obtain( ) ;
			msg.obj = _last_known_location ;
			
			Bundle parameters = new Bundle( ) ;
			parameters.putInt( "[CALL_ID]" , 0 ) ;
			
			msg.setData( parameters ) ;
			_ui_handler.sendMessage( msg ) ;
		}
		else
		{
			if(_listeners.size( ) > 0 )
			{
				for(int idx = 0 ; idx < _listeners.size( ) ; idx ++ )
				{
					UserLocationListener ul = (UserLocationListener)_listeners.elementAt( idx ) ;
					ul.onCurrentLocationChanged( aLatitude , aLongitude , aLocatedTime ) ;
				}
			}
		}
			
		return true ;
	}
	
	/**
	 * Get the current location info of GPS.
	 * <br>If the GPS device is inactive(without location info) or is turned off,
	 * the last known location info will be returned.
	 * 
	 * @return an instance of {@link GpsLocation}.
	 */
	public GpsLocation getCurrentLocation ( ) 
	{
		// Returns a copy, so callers cannot alter the engine's stored location.
		return new GpsLocation ( _last_known_location._latitude , _last_known_location._longitude ,
				     			 _last_known_location._located_time ) ;
	}
	
	/**
	 * One listener per provider; it tracks whether that provider has an accurate fix.
	 */
	class AndroidGpsProvider implements LocationListener
	{
		private boolean _loc_available = false ;
		private boolean _enabled = false ;
		private int _status = LocationProvider.AVAILABLE ;
		private String _provider = "" ;
		
		public AndroidGpsProvider ( String aProvider )
		{
			_provider = aProvider ;
		}
		
		public String getProvider ( )
		{
			return _provider ;
		}
		
		public void setEnabled ( boolean aEnabled )
		{
			_enabled = aEnabled ;
		}
		
		public boolean isEnabled ( )
		{
			return _enabled ;
		}
		
		public boolean isPositionAvailable ( )
		{
			// TEMPORARILY_UNAVAILABLE still counts, so the last fix stays usable during short
			// outages.
			return(_enabled && _loc_available && ((_status == LocationProvider.AVAILABLE) ||
												   (_status == LocationProvider.TEMPORARILY_UNAVAILABLE))) ;
		}
		
		@Override
		public void onLocationChanged ( Location aLocation )
		{
			try
			{
				// An accuracy of 10000 m or worse marks this provider's fix unusable.
				_loc_available = (aLocation.getAccuracy( ) < 10000) ;
				// Recomputed from both providers, because either one can keep positioning alive.
				_is_gps_positioning = _satellite_provider.isPositionAvailable() ||
						  		  	  _network_provider.isPositionAvailable() ;
				if(!_is_gps_positioning)
					return ;
				
				/// Get the available location: the satellite provider is preferred over the network provider
				Location loc = null ;
				if(_satellite_provider.isPositionAvailable( ) &&
				   (null != _satellite_provider.getProvider() ))
					loc = _loc_manager.getLastKnownLocation( _satellite_provider.getProvider() ) ;
				if(null == loc )
				{
					if(_network_provider.isPositionAvailable( ) &&
					   (null != _network_provider.getProvider() ))
						loc = _loc_manager.getLastKnownLocation( _network_provider.getProvider() ) ;
				}
				
				if(null == loc)
					return ;
				
				// Only strictly newer fixes are stored and announced; equal or older timestamps
				// are dropped.
				if(loc.getTime() > _last_known_location._located_time)
				{
					_last_known_location._latitude = loc.getLatitude() ;
					_last_known_location._longitude = loc.getLongitude( ) ;
					_last_known_location._located_time = loc.getTime( ) ;
					
					if((null != _ui_handler) && (_ui_handler.getLooper( ).getThread( ).getId( ) != Thread.currentThread( ).getId( ) ))
					{
						Message msg = Message.obtain( ) ;
						msg.obj = _last_known_location ;
						
						Bundle parameters = new Bundle( ) ;
						parameters.putInt( "[CALL_ID]" , 0 ) ;
						
						msg.setData( parameters ) ;
						_ui_handler.sendMessage( msg ) ;
					}
					else
					{
						if(_listeners.size( ) > 0 )
						{
							for(int idx = 0 ; idx < _listeners.size( ) ; idx ++ )
							{
								UserLocationListener ul = (UserLocationListener)_listeners.elementAt( idx ) ;
								try
								{
									ul.onCurrentLocationChanged( loc.getLatitude() , loc.getLongitude() , loc.getTime( ) ) ;
								}
								catch(Throwable ex)
								{
									Logger.instance( ).logWarning( getClass( ) , "Location listener failed: " + ex ) ;
								}
							}
						}
					}
				}
			}
			catch(Throwable e)
			{
				Logger.instance( ).logWarning( getClass( ) , "Location update failed: " + e ) ;
			}
		}

		@Override
		public void onProviderDisabled ( String aProvider )
		{
			// Disabling drops this provider's fix until a new location arrives.
			setEnabled( false ) ;
			_loc_available = false ;
			
			_is_gps_positioning = _satellite_provider.isPositionAvailable() ||
					  		      _network_provider.isPositionAvailable() ;
		}

		@Override
		public void onProviderEnabled ( String aProvider )
		{
			// Enabling alone does not restore a fix; positioning resumes only after the next
			// accurate location.
			setEnabled( true ) ;
			
			_is_gps_positioning = _satellite_provider.isPositionAvailable() ||
					  		      _network_provider.isPositionAvailable() ;
		}

		@Override
		public void onStatusChanged ( String aProvider , int aStatus , Bundle aExtras )
		{
			_status = aStatus ;
			// OUT_OF_SERVICE clears the fix; other statuses keep it.
			if(_status == LocationProvider.OUT_OF_SERVICE)
				_loc_available = false ;
			
			_is_gps_positioning = _satellite_provider.isPositionAvailable() ||
					  		      _network_provider.isPositionAvailable() ;
		}
	}
	
}
