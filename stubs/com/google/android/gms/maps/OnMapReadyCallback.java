// Stand-in for Google Maps Android API (not served): told when a GoogleMap is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap map);
}
