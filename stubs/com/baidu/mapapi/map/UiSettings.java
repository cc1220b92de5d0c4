// Stand-in for Baidu Map SDK (not served): the gesture and compass switches of a map.
package com.baidu.mapapi.map;

public class UiSettings {
	boolean scroll = true, zoom = true, compass = true, rotate = true, overlooking = true;

	public void setScrollGesturesEnabled(boolean enabled) {
		scroll = enabled;
	}

	public void setZoomGesturesEnabled(boolean enabled) {
		zoom = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		compass = enabled;
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		rotate = enabled;
	}

	public void setOverlookingGesturesEnabled(boolean enabled) {
		overlooking = enabled;
	}
}
