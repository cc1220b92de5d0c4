/*
 * Gates ViewPager's touch handling on one flag. When sliding is disabled, both touch methods
 * return false without calling the superclass, so swipes neither change pages nor are taken from
 * child views.
 */
package com.ixtevel.view.customviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping between pages can be switched off.
 */
public class CustomViewPager extends ViewPager {
	private boolean slidingEnabled = true;

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSlidingEnabled(boolean enabled) {
		slidingEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Short-circuiting skips the superclass entirely, so it never starts tracking a drag while
		// sliding is disabled.
		return slidingEnabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return slidingEnabled && super.onTouchEvent(ev);
	}
}
