/*
 * Vertically centres an inline image in its text line for ALIGN_CENTER and leaves every other
 * alignment to ImageSpan.
 */
package com.ixtevel.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An ImageSpan that, for alignment 2, draws its drawable centred between the line's top and
 * bottom.
 */
public class MyImageSpan extends ImageSpan {
	public MyImageSpan(Drawable drawable, int verticalAlignment) {
		super(drawable, verticalAlignment);
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
			int bottom, Paint paint) {
		if (getVerticalAlignment() != ALIGN_CENTER) {
			super.draw(canvas, text, start, end, x, top, y, bottom, paint);
			return;
		}
		Drawable d = getDrawable();
		// save and restore undo the translate, so later drawing on the shared canvas is not
		// shifted.
		canvas.save();
		// Centring uses the drawable's bounds. A line from 0 to 40 and a 20 px drawable give a y
		// offset of 10.
		canvas.translate(x, top + (bottom - top - d.getBounds().height()) / 2);
		d.draw(canvas);
		canvas.restore();
	}
}
