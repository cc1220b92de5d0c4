/*
 * Darkens its children with a black overlay whose alpha fades between 0 and 125 over a duration
 * the caller gives. fadeIn and fadeOut only set the start, target and duration and request a
 * redraw. dispatchDraw advances the fade on each frame and keeps posting redraws until the target
 * is reached. While on, the layout takes all touch events from its children.
 */
package com.ixtevel.itom.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class LightOnOffFrameLayout extends FrameLayout {

	private boolean isOn;
	private boolean animating;
	/**
	 * Upper overlay alpha out of 255, so fully on still lets the children show through.
	 */
	private static final int maxAlpha = 125;
	private long startTime;
	private long duration;
	private int startAlpha;
	private int targetAlpha;
	private int currentAlpha;
	
	public LightOnOffFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public LightOnOffFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LightOnOffFrameLayout(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		
	}
	
	public void fadeIn(long duration) {
		// Ignored when already on; starting from currentAlpha lets a fade that reverses midway
		// continue from the current darkness.
		if (!isOn) {
			this.duration = duration;
			animating = true;
			isOn = true;
			// Zero marks that timing starts on the next drawn frame, not at this call.
			startTime = 0;
			startAlpha = currentAlpha;
			targetAlpha = maxAlpha;
			postInvalidate();
		}
	}
	
	public void fadeOut(long duration) {
		if (isOn) {
			this.duration = duration;
			animating = true;
			// isOn turns false at once, so touches reach the children again while the overlay is
			// still fading out.
			isOn = false;
			startTime = 0;
			startAlpha = currentAlpha;
			targetAlpha = 0;
			postInvalidate();			
		}
	}
	
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (animating) {
			long elapsed;
			if (startTime == 0) {
				startTime = SystemClock.uptimeMillis();
				elapsed = 0;
			} else {
				elapsed = SystemClock.uptimeMillis() - startTime;
			}
			if (elapsed > duration) {
				elapsed = duration;
			}
			// The fade is linear, e.g. 0→125 over 500 ms at elapsed=200 → 50. Once elapsed reaches the duration
			// the target is set exactly, so a duration of 0 changes at once.
			currentAlpha = elapsed >= duration ? targetAlpha : (int) (startAlpha + ((targetAlpha - startAlpha) * elapsed) / duration);
			if (currentAlpha == targetAlpha) {
				animating = false;
			} else {
				postInvalidate();
			}
		}
		if (currentAlpha != 0) {
			canvas.drawColor(Color.argb(currentAlpha, 0, 0, 0));
		}
	}
	
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// intercept all touch events while the overlay is on
		if (isOn) {
			return true;
		} else  {
			return super.onInterceptTouchEvent(ev);
		}
	}
	
}
