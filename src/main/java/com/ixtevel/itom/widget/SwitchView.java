/*
 * Draws a rounded pill with a highlighted half under the selected letter, and flips its boolean on
 * each tap. performClick toggles the state before calling the base class, so click listeners
 * already read the new value. setSwitchStatus sets the state without a click and redraws. The size
 * defaults to 80 by 32 dp unless the layout fixes it.
 */
package com.ixtevel.itom.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A two-state M/G unit switch: on selects M (left), off selects G (right). A tap toggles it.
 */
public class SwitchView extends View {
	private boolean switchStatus = true;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public SwitchView(Context context) {
		this(context, null);
	}

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(16 * getResources().getDisplayMetrics().density);
		// Without clickable set, taps would never reach performClick.
		setClickable(true);
	}

	public void setSwitchStatus(boolean on) {
		switchStatus = on;
		invalidate();
	}

	public boolean getSwitchStatus() {
		return switchStatus;
	}

	@Override
	public boolean performClick() {
		setSwitchStatus(!switchStatus);
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (80 * density), widthMeasureSpec),
				resolveSize((int) (32 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Example: a 160 by 64 view has radius 32. With status on, the highlight covers x 0 to 80,
		// "M" is centered at x 40 and "G" at x 120.
		float w = getWidth(), h = getHeight(), r = h / 2;
		rect.set(0, 0, w, h);
		paint.setColor(0xFFDDDDDD);
		canvas.drawRoundRect(rect, r, r, paint);
		rect.set(switchStatus ? 0 : w / 2, 0, switchStatus ? w / 2 : w, h);
		paint.setColor(0xFF1E88E5);
		canvas.drawRoundRect(rect, r, r, paint);
		// Moves the baseline so that the middle of the glyphs, not their baseline, sits at the
		// vertical center. Ascent is negative, so the baseline lies below h / 2.
		float baseline = h / 2 - (paint.ascent() + paint.descent()) / 2;
		paint.setColor(switchStatus ? 0xFFFFFFFF : 0xFF666666);
		canvas.drawText("M", w / 4, baseline, paint);
		paint.setColor(switchStatus ? 0xFF666666 : 0xFFFFFFFF);
		canvas.drawText("G", w * 3 / 4, baseline, paint);
	}
}
