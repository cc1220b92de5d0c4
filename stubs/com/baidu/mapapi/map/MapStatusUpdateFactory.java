// Stand-in for Baidu Map SDK (not served): builds MapStatusUpdate values.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {
	public static MapStatusUpdate newLatLng(LatLng target) {
		return new MapStatusUpdate(new MapStatus(target, Float.NaN));
	}

	public static MapStatusUpdate zoomTo(float zoom) {
		return new MapStatusUpdate(new MapStatus(null, zoom));
	}

	public static MapStatusUpdate newMapStatus(MapStatus status) {
		return new MapStatusUpdate(status);
	}
}
