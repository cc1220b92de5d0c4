// Stand-in for Google Maps Android API (not served): keeps the markers, polylines and camera it is given.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
	CameraUpdate camera;

	GoogleMap() {
	}

	/**
	 * Returns nothing here, unlike Maps, which returns the added Marker.
	 */
	public void addMarker(MarkerOptions options) {
		markers.add(options);
	}

	public void addPolyline(PolylineOptions options) {
		polylines.add(options);
	}

	public void moveCamera(CameraUpdate update) {
		camera = update;
	}
}
