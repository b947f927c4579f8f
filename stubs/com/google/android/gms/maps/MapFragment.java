/*
 * Stand-in for Google Play services' com.google.android.gms.maps.MapFragment (a map renderer;
 * outside code that no registry serves): a fragment showing a plain area for its GoogleMap.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {

	private final GoogleMap _map = new GoogleMap();

	public GoogleMap getMap() {
		return _map;
	}

	@Override
	public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedInstanceState) {
		View area = new View(getActivity());
		area.setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
		return area;
	}
}
