// Stand-in for Baidu Map SDK (not served): options for a new MapView.
package com.baidu.mapapi.map;

public class BaiduMapOptions {
	boolean zoomControls = true;
	boolean compass = true;

	public BaiduMapOptions zoomControlsEnabled(boolean enabled) {
		zoomControls = enabled;
		return this;
	}

	public BaiduMapOptions compassEnabled(boolean enabled) {
		compass = enabled;
		return this;
	}
}
