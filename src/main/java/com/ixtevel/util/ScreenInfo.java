/*
 * Mutable static holders for screen width, height and density, each zero until assigned.
 */
package com.ixtevel.util;

public class ScreenInfo {
	public static int screenWidth, screenHeight;
	public static float density;
}
