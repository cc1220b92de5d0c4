// Stand-in for Baidu Map SDK (not served): a view that holds its BaiduMap; nothing is drawn.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap();
	final BaiduMapOptions options;

	public MapView(Context context, BaiduMapOptions options) {
		super(context);
		this.options = options;
		addChildren(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		options = new BaiduMapOptions();
		addChildren(context);
	}

	// Map surface and scale bar, as children 0 and 1.
	private void addChildren(Context context) {
		addView(new View(context));
		addView(new View(context));
	}

	public BaiduMap getMap() {
		return map;
	}

	/**
	 * Empty, as is onPause; the SDK's MapView resumes and pauses its map rendering in them.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		map.clear();
	}
}
