// Stand-in for Google Maps Android API (not served): an icon named by its resource id.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
