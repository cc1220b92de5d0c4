// Stand-in for Baidu Map SDK (not served): an icon named by its resource id.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	final int resourceId;
	boolean recycled;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	/**
	 * Only sets a flag; the SDK's recycle frees the bitmap.
	 */
	public void recycle() {
		recycled = true;
	}
}
