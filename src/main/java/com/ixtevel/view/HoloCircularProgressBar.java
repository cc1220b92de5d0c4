/*
 * Draws a faint full ring with a coloured arc over it whose sweep is progress times 360 degrees.
 * The setters only store state and invalidate. onDraw recomputes the ring's bounds from the
 * current view size on every draw.
 */
package com.ixtevel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top for a progress between 0 and 1.
 */
public class HoloCircularProgressBar extends View {
	private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private float strokeWidth = 10;
	private float progress;

	public HoloCircularProgressBar(Context context) {
		this(context, null);
	}

	public HoloCircularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		backgroundPaint.setStyle(Paint.Style.STROKE);
		backgroundPaint.setColor(Color.parseColor("#33000000"));
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setColor(Color.parseColor("#ff33b5e5"));
		// Calling setDensity here makes the default stroke 10 dp before the first draw.
		setDensity(context.getResources().getDisplayMetrics().density);
	}

	/** Scales the ring's thickness (10 dp) to the screen density. */
	public void setDensity(float density) {
		strokeWidth = 10 * density;
		backgroundPaint.setStrokeWidth(strokeWidth);
		progressPaint.setStrokeWidth(strokeWidth);
		invalidate();
	}

	public float getProgress() {
		return progress;
	}

	public void setProgress(float progress) {
		// Out-of-range values are clamped: 1.5 stores 1 and -0.2 stores 0.
		this.progress = Math.max(0f, Math.min(1f, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is centred on the oval's path, so insetting by half its width keeps it inside
		// the view. For a 100x60 view with a 10 px stroke: size 60, left 25, top 5, bounds 25..75
		// by 5..55.
		float half = strokeWidth / 2;
		float size = Math.min(getWidth(), getHeight());
		float left = (getWidth() - size) / 2 + half;
		float top = (getHeight() - size) / 2 + half;
		bounds.set(left, top, left + size - strokeWidth, top + size - strokeWidth);
		canvas.drawOval(bounds, backgroundPaint);
		// Starting at -90 degrees puts zero progress at the top; a positive sweep runs clockwise.
		canvas.drawArc(bounds, -90, 360 * progress, false, progressPaint);
	}
}
