// Stand-in for Google Maps Android API (not served): a line through the points added.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions {
	/**
	 * These start at 0, unlike Maps: black, width 10.
	 */
	int color;
	float width;
	final List<LatLng> points = new ArrayList<LatLng>();

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public PolylineOptions width(float width) {
		this.width = width;
		return this;
	}

	public PolylineOptions addAll(Iterable<LatLng> points) {
		for (LatLng p : points) {
			this.points.add(p);
		}
		return this;
	}
}
