// Stand-in for Baidu Map SDK (not served): a change of map status; unset parts keep their value.
package com.baidu.mapapi.map;

public class MapStatusUpdate {
	final MapStatus status;

	MapStatusUpdate(MapStatus status) {
		this.status = status;
	}
}
