// Stand-in for Baidu Map SDK (not served): an outline width and color.
package com.baidu.mapapi.map;

public class Stroke {
	final int width;
	final int color;

	public Stroke(int width, int color) {
		this.width = width;
		this.color = color;
	}
}
