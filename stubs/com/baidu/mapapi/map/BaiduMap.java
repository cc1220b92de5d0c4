// Stand-in for Baidu Map SDK (not served): keeps the overlays, info window and status it is given.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	private final UiSettings uiSettings = new UiSettings();
	final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
	InfoWindow infoWindow;
	MapStatus status = new MapStatus(null, Float.NaN);

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMapStatus(MapStatusUpdate update) {
		MapStatus s = update.status;
		status = new MapStatus(s.target != null ? s.target : status.target, Float.isNaN(s.zoom) ? status.zoom : s.zoom);
	}

	public void clear() {
		overlays.clear();
		infoWindow = null;
	}

	/**
	 * Returns nothing; the SDK's addOverlay returns the Overlay it added.
	 */
	public void addOverlay(OverlayOptions options) {
		overlays.add(options);
	}

	public void showInfoWindow(InfoWindow window) {
		infoWindow = window;
	}
}
