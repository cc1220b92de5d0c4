/*
 * Holds the display width, height and density in static fields that only the constructor fills, so
 * the static getters return 0 until an instance has been created. The measure helpers size a view
 * with unbounded width and a very large height cap, then read back its measured size.
 */
package com.ixtevel.itom.prefs;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

/**
 * This class is used to get device's screen width and height in Px
 * (orientation is decided by device)
 * 
 * Note: Need to set screen metrics in onCreate of application class
 * 
 */
public class ScreenMetrics {

	private static int screenWidth;
	private static int screenHeight;
	private static int screenDensity;

	public ScreenMetrics(Context context) {
		// get window manager
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		// getting screen width and height
		DisplayMetrics metrics = new DisplayMetrics();
		// Pixel sizes follow the orientation at the time of construction; a later rotation is not
		// reflected until another instance is made.
		wm.getDefaultDisplay().getMetrics(metrics);

		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		screenDensity = metrics.densityDpi;
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static int getScreenHeight() {
		return screenHeight;
	}
	
	public static int getScreenDensity() {
		return screenDensity;
	}
	
	 /**
     * Determine the view components measured height
     */
    public static int measureHeight(View view)
    {
    	measure(view);
        return view.getMeasuredHeight();
    }

    /**
     * Determine the view components measured width
     */
    public static int measureWidth(View view)
    {
    	measure(view);
        return view.getMeasuredWidth();
    }
    
    public static void measure(View view)
    {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // AT_MOST with 536,870,911 px lets the view take any height it wants while staying within
        // the size bits a MeasureSpec can hold.
        int heightSpec = View.MeasureSpec.makeMeasureSpec((1<<29) -1, View.MeasureSpec.AT_MOST);
        view.measure(widthSpec,heightSpec);
    }
}
