package com.zalteno.lib.utils;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the parts of a directions answer that need decoding.
 */
public class GoogleMapDirectionsJSONParser {
	/**
	 * Decodes an encoded polyline: each value is a signed delta of degrees x 1e5, stored as 5-bit
	 * chunks (low first) offset by 63, a chunk with 0x20 set meaning more follow; latitude and
	 * longitude alternate.
	 */
	public static List<LatLng> decodePoly(String aEncoded) {
		List<LatLng> points = new ArrayList<LatLng>();
		int index = 0, len = aEncoded.length();
		int lat = 0, lng = 0;
		while (index < len) {
			int[] delta = new int[2];
			for (int k = 0; k < 2; k++) {
				int chunk, shift = 0, result = 0;
				do {
					chunk = aEncoded.charAt(index++) - 63;
					result |= (chunk & 0x1f) << shift;
					shift += 5;
				} while (chunk >= 0x20 && index < len);
				delta[k] = ((result & 1) != 0) ? ~(result >> 1) : (result >> 1);
			}
			lat += delta[0];
			lng += delta[1];
			points.add(new LatLng(lat / 1E5, lng / 1E5));
		}
		return points;
	}
}
