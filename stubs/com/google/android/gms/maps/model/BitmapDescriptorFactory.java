// Stand-in for Google Maps Android API (not served): makes icons from resource ids.
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
