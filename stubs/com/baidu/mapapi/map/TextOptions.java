// Stand-in for Baidu Map SDK (not served): a text overlay.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class TextOptions extends OverlayOptions {
	int fontSize;
	int fontColor;
	String text;
	LatLng position;

	public TextOptions fontSize(int fontSize) {
		this.fontSize = fontSize;
		return this;
	}

	public TextOptions fontColor(int fontColor) {
		this.fontColor = fontColor;
		return this;
	}

	public TextOptions text(String text) {
		this.text = text;
		return this;
	}

	public TextOptions position(LatLng position) {
		this.position = position;
		return this;
	}
}
