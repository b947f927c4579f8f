/*
 * Wraps Google Maps web services (geocoding, reverse geocoding and directions) and the Android map
 * view for the app. Each request builds a URL that carries a language code from a string resource,
 * downloads it with AppDownload.downloadData and parses the JSON. It returns null, or 0 for
 * distances, when the download fails, the status is not OK, or parsing throws.
 * getDirectionsFromLocation saves OK directions responses to GoogleMapDirectionsCache, and
 * getCachedDirectionsFromLocation reads that cache first, falling back to the network on a miss.
 * drawLineInMap and parseRoutes both consume a directions response; the class keeps no state of
 * its own.
 */
package com.zalteno.lib.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.util.Log;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;
import com.zalteno.lib.R;
import com.zalteno.lib.app.AppConfig;
import com.zalteno.lib.app.AppDownload;
import com.zalteno.lib.app.StreamsApplication;
import com.zalteno.lib.database.GoogleMapDirectionsCache;
import com.zalteno.lib.model.ValueObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Google Map Api
 */
public class GoogleMapUtils {

	/**
	 * using google map geocode
	 * @param aAddress
	 * @return
	 */
	public static double[] getLocationFromAddress(String aAddress) {
		// get the map language
		Context app_context = StreamsApplication.getAppContext();
		// The language code is read from a string resource, so it follows the device's resource
		// configuration, and it is appended to the query without encoding.
		String language = app_context.getString(R.string.google_map_language);
		
		String format = "https://maps.googleapis.com/maps/api/geocode/json?address=%s&language="+language;
		// Starts empty so that a failed encode falls through to the empty check below and returns
		// null.
		String encode_address = "";
		
		try {
			// Form encoding turns "1 Main St" into "1+Main+St", so spaces and ampersands in the
			// address cannot split the query string.
			encode_address = URLEncoder.encode(aAddress, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// An empty input address also encodes to an empty string, so both that and an encoding
		// failure return null without any network call.
		if (encode_address == null || encode_address.length() == 0) {
			return null;
		}
		
		String service_url = String.format(format, encode_address);
		Log.i("GoogleMap", "getLocationFromAddress:"+service_url);
		
		// A null download is treated as failure and leads straight to the null result.
		byte[] download_data = AppDownload.downloadData(service_url);
		
		double[] result = null;
		
		if (download_data != null) {
			// can download the data
			try {
				String result_str = new String(download_data, "utf8");
				JSONObject result_obj = new JSONObject(result_str);
				String status_str = result_obj.getString("status");
				
				// Any other status, such as ZERO_RESULTS, leaves result null.
				if (status_str.equals("OK")) {
					// result ok
					JSONArray results = result_obj.getJSONArray("results");
					int results_count = results.length();
					if (results_count > 0) {
						// Only the first match is used; a first result with location {lat:25.03,
						// lng:121.56} yields {25.03, 121.56}, latitude at index 0 and longitude at
						// index 1.
						JSONObject address_obj = results.getJSONObject(0);
						JSONObject geometry = address_obj.getJSONObject("geometry");
						JSONObject location = geometry.getJSONObject("location");
						double lat = location.getDouble("lat");
						double lng = location.getDouble("lng");
						result = new double[2];
						result[0] = lat;
						result[1] = lng;
					}
				}
			} catch (Exception ex) {
				// Any missing key, wrong type or malformed JSON is logged here, and the method
				// returns null rather than throwing.
				ex.printStackTrace();
			}
		}
		
		return result;
	}

	/**
	 * get address component for aAddress
	 * @param aAddress
	 * @return
	 */
	public static JSONObject getAddressComponentFromAddress(String aAddress) {
		// get the map language
		Context app_context = StreamsApplication.getAppContext();
		String language = app_context.getString(R.string.google_map_language);
		
		String format = "https://maps.googleapis.com/maps/api/geocode/json?address=%s&language="+language;
		String encode_address = "";
		
		try {
			encode_address = URLEncoder.encode(aAddress, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		if (encode_address == null || encode_address.length() == 0) {
			return null;
		}
		
		String service_url = String.format(format, encode_address);
		Log.i("GoogleMap", "getLocationFromAddress:"+service_url);
		
		byte[] download_data = AppDownload.downloadData(service_url);
		
		JSONObject result = null;
		
		if (download_data != null) {
			// can download the data
			try {
				String result_str = new String(download_data, "utf8");
				JSONObject result_obj = new JSONObject(result_str);
				String status_str = result_obj.getString("status");
				
				if (status_str.equals("OK")) {
					// result ok
					JSONArray results = result_obj.getJSONArray("results");
					int results_count = results.length();
					if (results_count > 0) {
						// The whole first result object is returned unchanged, leaving the caller
						// to pick out the address fields.
						result = results.getJSONObject(0);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		return result;
	}
	
	/**
	 * get address component for a location
	 * @param latitude
	 * @param longitude
	 * @return
	 */
	public static JSONObject getAddressComponentFromLocation(double latitude, double longitude) {
		// get the map language
		Context app_context = StreamsApplication.getAppContext();
		String language = app_context.getString(R.string.google_map_language);
		
		// %f uses Locale.US and six decimals, e.g. 25.033 becomes "25.033000".
		String format = "https://maps.googleapis.com/maps/api/geocode/json?latlng=%f,%f&language="+language;
		// Without Locale.US, a device locale that writes decimals with a comma would produce
		// "25,033000", which would corrupt the comma-separated latlng pair.
		String service_url = String.format(Locale.US, format, latitude, longitude);
				
		Log.i("GoogleMap", "getAddressComponentFromLocation:"+service_url);
		
		byte[] download_data = AppDownload.downloadData(service_url);
		
		JSONObject result = null;
		
		if (download_data != null) {
			// can download the data
			try {
				String result_str = new String(download_data, "utf8");
				JSONObject result_obj = new JSONObject(result_str);
				String status_str = result_obj.getString("status");
				
				if (status_str.equals("OK")) {
					// result ok
					JSONArray results = result_obj.getJSONArray("results");
					int results_count = results.length();
					if (results_count > 0) {
						result = results.getJSONObject(0);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		return result;
	}
	
	/**
	 * get cached google map directions from locations
	 * @param aFromLocaiton
	 * @param aToLocation
	 * @return
	 */
	public static JSONObject getCachedDirectionsFromLocation(LatLng aFromLocaiton, LatLng aToLocation) {
		JSONObject cahced_obj = null;
		
		// The cache is looked up by the four coordinates of both ends.
		ValueObject vo = GoogleMapDirectionsCache.getCache(aFromLocaiton.latitude, aFromLocaiton.longitude, aToLocation.latitude, aToLocation.longitude);
		
		if (vo != null) {
			// The cached entry holds the raw response text under "data"; a malformed entry is
			// handled as a cache miss.
			String data = vo.getString("data");
			
			try {
				cahced_obj = new JSONObject(data);
			} catch (JSONException e) {
				e.printStackTrace();
				cahced_obj = null;
			}
		}
		
		if (cahced_obj == null) {
			// On a miss or a bad entry, the directions are fetched again, which also rewrites the
			// cache when the new status is OK.
			cahced_obj = getDirectionsFromLocation(aFromLocaiton, aToLocation);
		}
		
		return cahced_obj;
	}
	
	/**
	 * using google map directions api
	 * @param aFromLocaiton
	 * @param aToLocation
	 * @return
	 */
	public static JSONObject getDirectionsFromLocation(LatLng aFromLocaiton, LatLng aToLocation) {
		JSONObject result = null;

		String service_url = getDirectionsUrl(aFromLocaiton, aToLocation);
		
		byte[] download_data = AppDownload.downloadData(service_url);
		
		if (download_data != null) {
			try {
				String result_str = new String(download_data, "utf8");
				JSONObject result_obj = new JSONObject(result_str);
				
				// result is assigned before the status check, so a non-OK response such as
				// NOT_FOUND is still returned to the caller, just not cached.
				result = result_obj;
				
				String status_str = result_obj.getString("status");
				
				if (status_str.equals("OK")) {
					// The original text is stored, not a re-serialised object, so
					// getCachedDirectionsFromLocation can parse it back as is.
					GoogleMapDirectionsCache.saveCache(aFromLocaiton.latitude, aFromLocaiton.longitude, aToLocation.latitude, aToLocation.longitude, result_str);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		if (AppConfig.DEBUG) {
			Log.i("GoogleMapUtils", "from:"+aFromLocaiton+"    to:"+aToLocation);
			Log.i("GoogleMapUtils", "result:"+result);
		}
		
		return result;
	}
	
	/**
	 * get distance from now location to target location
	 * @param aFromLocaiton
	 * @param aToLocation
	 * @return
	 */
	public static long getDistanceFromLocation(LatLng aFromLocaiton, LatLng aToLocation) {
		long result_distance = 0l;
		
		// This always goes to the network, bypassing the cache read, though an OK response still
		// refreshes the cache.
		JSONObject result_obj = getDirectionsFromLocation(aFromLocaiton, aToLocation);
		
		if (result_obj != null) {
			try {
				String status_str = result_obj.getString("status");
				
				if (status_str.equals("OK")) {
					JSONArray routes = result_obj.getJSONArray("routes");
					int routes_len = routes.length();
					
					if (routes_len > 0) {
						// The sum covers every step of every leg of every route; one route with
						// one leg of steps 1200 and 350 returns 1550, in metres.
						for (int i=0 ;i<routes_len; i++) {
							JSONObject route_obj = routes.getJSONObject(i);
							JSONArray legs = route_obj.getJSONArray("legs");
							int legs_len = legs.length();
							
							for (int j=0; j<legs_len; j++) {
								JSONObject leg_obj = legs.getJSONObject(j);
								JSONArray steps = leg_obj.getJSONArray("steps");
								int steps_len = steps.length();
								
								for (int k=0; k<steps_len; k++) {
									JSONObject step_obj = steps.getJSONObject(k);
									JSONObject distance = step_obj.getJSONObject("distance");
									long value = distance.getLong("value");
									
									result_distance += value;
								}
							}
						}
					}
				}
			} catch (Exception ex) {
				// An error partway through keeps the partial sum built so far instead of resetting
				// it to 0.
				ex.printStackTrace();
			}
		}
		
		if (AppConfig.DEBUG) {
			Log.i("GoogleMapUtils", "from:"+aFromLocaiton+"    to:"+aToLocation);
			Log.i("GoogleMapUtils", "distance:"+result_distance);
		}
		
		return result_distance;
	}
	
	/**
	 * Coordinates are appended with Double.toString, which ignores locale, giving for example
	 * "origin=25.033,121.565"; the travel mode is fixed to driving.
	 */
	private static String getDirectionsUrl(LatLng origin, LatLng dest){
		 
        // Origin of route
        String str_origin = "origin="+origin.latitude+","+origin.longitude;
 
        // Destination of route
        String str_dest = "destination="+dest.latitude+","+dest.longitude;
 
        // Sensor disabled
        String sensor = "sensor=false";
        
        // driving mode
        String mode = "mode=driving";
        
        // get the map language
		Context app_context = StreamsApplication.getAppContext();
		String language = app_context.getString(R.string.google_map_language);
        
        // Building the parameters to the web service
        String parameters = str_origin+"&"+str_dest+"&"+sensor+"&"+mode+"&language="+language;
 
        // Output format
        String output = "json";
 
        // Building the url to the web service
        String url = "https://maps.googleapis.com/maps/api/directions/"+output+"?"+parameters;
 
        return url;
    }
	
	
    /**
     * Returns null for null input; missing "lat" or "lng" keys throw JSONException to the caller.
     */
    static LatLng locOfObject(JSONObject aLocationData) throws JSONException {
    	LatLng result;
    	
    	if (aLocationData == null) {
    		result = null;
    	} else {
	    	double lat = aLocationData.getDouble("lat");
	    	double longitude = aLocationData.getDouble("lng");
	    	result = new LatLng(lat, longitude);
    	}
        return result;
    }

    static void addLoc(List<LatLng> aBuffer, JSONObject aLocationData) throws JSONException {
        // A null aLocationData adds a null element to the list.
        aBuffer.add(locOfObject(aLocationData));
    }
    
    static void addLoc(List<LatLng> aBuffer, String aPolyline) {
    	// The decoded points are appended in order after any already in the buffer.
    	List<LatLng> decode_data = GoogleMapDirectionsJSONParser.decodePoly(aPolyline);
        aBuffer.addAll(decode_data);
    }
    
    // draw route from current location to the target location
    public static PolylineOptions drawLineInMap(GoogleMap aMap, JSONObject aDirectionsResponse, int lineWidth, int lineColor, boolean zoomToArea, int aMapPadding, LatLngBounds.Builder boundsBuilder) {
    	PolylineOptions line_options;
    	
    	// If either the map or the response is null, the map is left untouched and null is
    	// returned; otherwise a polyline is always added, even an empty one.
    	if (aMap != null && aDirectionsResponse != null) {
	    	List<LatLng> points_list_array = new ArrayList<LatLng>();
	    	// lng_builder collects only this response's corners for the zoom, while a
	    	// caller-supplied boundsBuilder receives the same corners so they build up across
	    	// calls.
	    	LatLngBounds.Builder lng_builder = new LatLngBounds.Builder();
	    	boolean corner_included = false;
			
	    	try {
	    		JSONArray routes_list = aDirectionsResponse.getJSONArray("routes");
	    		int routes_count = routes_list.length();
	    		
	    		for (int i=0; i<routes_count; i++) {
	    			JSONObject routes = routes_list.getJSONObject(i);
	    			
	    			JSONObject overview_polyline = routes.getJSONObject("overview_polyline");
	    			String points = overview_polyline.getString("points");
	    			// Each route's overview_polyline is used, and the points of all routes go into
	    			// one list, so they are drawn as a single polyline.
	    			addLoc(points_list_array, points);
	    			
	    			JSONObject bounds = routes.getJSONObject("bounds");
	    			LatLng southwest_lnt = locOfObject(bounds.getJSONObject("southwest"));
	    			LatLng northeast_lnt = locOfObject(bounds.getJSONObject("northeast"));
	    			
	    			if (southwest_lnt != null) {
	    				lng_builder.include(southwest_lnt);
	    				corner_included = true;
	    				
	    				if (boundsBuilder != null) {
	    					boundsBuilder.include(southwest_lnt);
	    				}
	    			}
	    			if (northeast_lnt != null) {
	    				lng_builder.include(northeast_lnt);
	    				corner_included = true;
	    				
	    				if (boundsBuilder != null) {
	    					boundsBuilder.include(northeast_lnt);
	    				}
	    			}
	    		}
			} catch (JSONException e) {
				// A JSON error stops the loop but keeps the points and corners gathered before it,
				// so a partial route is still drawn and can still be zoomed to.
				e.printStackTrace();
			}
	    	
	        // build the polyline options 
	    	line_options = new PolylineOptions();
	        line_options.addAll(points_list_array);
	        // Width is in screen pixels, and the colour is an ARGB int, as PolylineOptions defines
	        // them.
	        line_options.width(lineWidth);
	        line_options.color(lineColor);
	        
	        // push into the map
	        aMap.addPolyline(line_options);
	    	
	        // build throws IllegalStateException when no corner was included, so a response that
	        // gave none, such as an empty routes array, leaves the camera where it is.
	        if (zoomToArea && corner_included) {
	        	// zoom to direction area
	        	LatLngBounds bounds = lng_builder.build();
	        	// aMapPadding is the gap in pixels between the bounds and the map edge; this form
	        	// of newLatLngBounds needs the map view to have been laid out already.
	        	CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, aMapPadding);
		        aMap.animateCamera(cu);
	        }
    	} else {
    		line_options = null;
    	}
        
    	// The returned options are the same object that was passed to addPolyline.
    	return line_options;
    }
	
    // parse http://maps.googleapis.com/maps/api/directions/json
    public static ValueObject[] parseRoutes(JSONObject aDirectionsResponse) {
    	ValueObject[] result;
    	
    	if (aDirectionsResponse == null) {
    		// A null response gives null, while a response with no routes gives an empty array.
    		result = null;
    	} else {
			List<ValueObject> route_lists = new ArrayList<ValueObject>();
			
	    	try {
	    		JSONArray routes_list = aDirectionsResponse.getJSONArray("routes");
	    		int routes_count = routes_list.length();
	    		
	    		for (int i=0; i<routes_count; i++) {
	    			JSONObject routes = routes_list.getJSONObject(i);
	    			JSONArray legs_list = routes.getJSONArray("legs");
	    			int legs_len = legs_list.length();
	    			
	    			for (int j=0; j<legs_len; j++) {
	    				JSONObject legs = legs_list.getJSONObject(j);
	    				JSONArray steps_list = legs.getJSONArray("steps");
	    				int setps_len = steps_list.length();
	    				
	    				for (int k=0; k<setps_len; k++) {
	    					JSONObject steps = steps_list.getJSONObject(k);
	    					
	    					// Each step becomes its own entry, so the result is a flat list
	    					// running over all routes and legs in order.
	    					ValueObject steps_vo = JSONUtils.convertToValueObject(steps);
	    					String travel_mode = steps_vo.getString("travel_mode", "");
	    					String html_instructions = steps_vo.getString("html_instructions", "");
	    					String maneuver = steps_vo.getString("maneuver", "");
	    					
	    					ValueObject distance = steps_vo.getObject("distance");
	    					String distance_text = distance.getString("text", "");
	    					String distance_value = distance.getString("value", "");
	    					
	    					ValueObject duration = steps_vo.getObject("duration");
	    					String duration_text = duration.getString("text", "");
	    					String duration_value = duration.getString("value", "");
	    					
	    					ValueObject start_location = steps_vo.getObject("start_location");
	    					
	    					ValueObject polyline = steps_vo.getObject("polyline");
	    					ValueObject end_location = steps_vo.getObject("end_location");
	    					String polyline_points = polyline.getString("points");
	    					
	    					if (html_instructions.length() > 0) {
	    						// fromHtml strips the markup, so "Turn <b>left</b>" becomes "Turn
	    						// left"; empty text skips the call.
	    						html_instructions = Html.fromHtml(html_instructions).toString();
	    					}
	    					
	    					ValueObject route_part = new ValueObject();
	    					route_part.put("travel_mode", travel_mode);
	    					route_part.put("html_instructions", html_instructions);
	    					route_part.put("maneuver", maneuver);
	    					route_part.put("distance_text", distance_text);
	    					route_part.put("distance_value", distance_value);
	    					route_part.put("duration_text", duration_text);
	    					route_part.put("duration_value", duration_value);
	    					// start_location and end_location stay as nested objects, while
	    					// polyline is reduced to its encoded points string.
	    					route_part.put("start_location", start_location);
	    					route_part.put("end_location", end_location);
	    					route_part.put("polyline", polyline_points);
	    					route_lists.add(route_part);
	    				}
	    			}
	    		}
			} catch (JSONException e) {
				// As in drawLineInMap, an error keeps the steps already parsed, and the array
				// below holds just those.
				e.printStackTrace();
			}
	    	result = route_lists.toArray(new ValueObject[route_lists.size()]);
    	}
    	return result;
    }
    
    /**
     * get location thumb url
     * @param width
     * @param height
     * @param latitude
     * @param longitude
     * @return
     */
    public static String getThumbUrl(int width, int height, double latitude, double longitude) {
    	// The marker icon URL points at the app's own service domain over plain http.
    	String server_domain = AppConfig.getServiceDomain();

    	String marker = "http://"+server_domain+"/grouper/msg/location/guest.png";
    	// %% writes a literal percent sign, giving the percent-encoded separator %7C between the
    	// marker icon and its position; a width of 300 and a height of 200 give size=300x200, and
    	// the zoom is fixed at 14.
    	String url = String.format(Locale.US, "http://maps.googleapis.com/maps/api/staticmap?&zoom=14&size=%dx%d&markers=%s%%7C%f,%f&maptype=roadmap&sensor=false&language=zh-t", width, height, marker, latitude, longitude);
    	
    	if (AppConfig.DEBUG) {
    		Log.i("Map", "getThumbUrl marker:"+marker);
    		Log.i("Map", "getThumbUrl url:"+url);
    	}
    	
    	return url;
    }
    
    /**
     * get Google Play Service Version
     * @param aContext
     * @return
     */
    public static int getGooglePlayServiceVersion(Context aContext) {
		PackageManager pm = aContext.getPackageManager();
		String pkg_name = "com.google.android.gms";
		int version_code = 0;
		
		try {
		  // Flags 0 request only basic package info; if the package is not installed, the catch
		  // leaves the version at 0.
		  PackageInfo packInfo = pm.getPackageInfo(pkg_name, 0);
		  version_code = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		  e.printStackTrace();
		}
		
		return version_code;
    }
}
