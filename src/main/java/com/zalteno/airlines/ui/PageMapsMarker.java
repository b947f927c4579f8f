/*
 * Shows a map centred on one fixed marker whose coordinates come from the launching intent.
 * onCreate inflates the map layout, takes the GoogleMap from the fragment and, only when extras
 * are present, reads the two coordinates, adds a non-draggable marker and animates the camera to
 * it. With no extras, the map is shown with no marker and no camera move.
 */
package com.zalteno.airlines.ui;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zalteno.tna.apps.R;
import com.zalteno.ui.JoinMePage;

public class PageMapsMarker extends JoinMePage 
{
	double initial_latitude = 0.0;
	double initial_longitude = 0.0;

	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_maps_marker_page);

        // getMap is read right after setContentView, so the map fragment in this layout must
        // already be available at that point.
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        GoogleMap mMap = mapFragment.getMap();
        
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null)
        {
        	// Bundle.getDouble returns 0.0 for a missing key, so an extras bundle without these
        	// keys places the marker at latitude 0, longitude 0.
        	initial_latitude = bundle.getDouble("initial_latitude");
        	initial_longitude = bundle.getDouble("initial_longitude");
        	
        	Log.e("initial_latitude", String.valueOf(initial_latitude));
        	Log.e("initial_longitude", String.valueOf(initial_longitude));
      	
            LatLng GPS_Marker = new LatLng(initial_latitude, initial_longitude);
            
            MarkerOptions markerOpt = new MarkerOptions();
            
            markerOpt.position(GPS_Marker);
            markerOpt.draggable(false);
            markerOpt.visible(true);
            // An anchor of 0.5, 0.5 puts the centre of the icon, not its bottom edge, on the
            // coordinate.
            markerOpt.anchor((float) 0.5, (float) 0.5);
            markerOpt.icon(BitmapDescriptorFactory.fromResource(R.drawable.dflt_map_mark));
            mMap.addMarker(markerOpt);

            CameraPosition cameraPosition = new CameraPosition.Builder().target(GPS_Marker) // Sets the center of the map to the marker
                .zoom(17)                   // Sets the zoom
                .bearing(360)                // Sets the orientation of the camera
                .tilt(30)                   // Sets the tilt of the camera to 30 degrees
                .build();                   // Creates a CameraPosition from the builder
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }      
	
	}
}
