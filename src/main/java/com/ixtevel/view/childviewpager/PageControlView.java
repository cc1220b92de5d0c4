/*
 * Draws a centered row of dots, one per page, with the dot at the current index drawn from a
 * different image. The bitmaps are decoded and scaled once, at construction. onLayout records the
 * size used to center the row, and setCurrentItem or setCount store a value and trigger a redraw.
 */
package com.ixtevel.view.childviewpager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.car.wifi.R;

public class PageControlView extends View {

	private int viewWidth;
	private int viewHeight;
	private Rect bounds;
	private Resources resources;
	private int count = 4; // 轮播图个数
	private int currentIndex;

	private Bitmap selectedDot;
	private Bitmap unselectedDot;
	private Bitmap drawDot;

	private Bitmap dot;
	private Bitmap grayDot;

	private int dotWidth; // 小圆点宽度
	private int dotHeight;

	public PageControlView(Context context) {
		super(context);
		resources = context.getResources();
		loadDotBitmaps();
	}

	public PageControlView(Context context, AttributeSet attrs) {
		super(context, attrs);

		resources = context.getResources();
		loadDotBitmaps();
	}

	public PageControlView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		resources = context.getResources();
		loadDotBitmaps();
	}

	/** 加载小圆点 */
	private void loadDotBitmaps() {
		grayDot = BitmapFactory.decodeResource(resources,
				R.drawable.index_dot_gray);

		dot = BitmapFactory.decodeResource(resources, R.drawable.index_dot);

		dotWidth = dot.getWidth();
		dotHeight = dot.getHeight();

		selectedDot = dot;
		// Both drawn bitmaps are scaled to 20×20 px, but dotWidth and dotHeight keep the unscaled
		// image size, and positions use those.
		selectedDot = Bitmap.createScaledBitmap(grayDot, 20, 20, true);

		unselectedDot = dot;
		unselectedDot = Bitmap.createScaledBitmap(dot, 20, 20, true);

		// viewWidth and viewHeight are still 0 here; onLayout resizes bounds once the size is
		// known.
		bounds = new Rect(0, 0, viewWidth, viewHeight);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		viewWidth = getWidth();
		viewHeight = getHeight();

		bounds.set(0, 0, viewWidth, viewHeight);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		Paint p = new Paint();
		p.setColor(getResources().getColor(
				android.R.color.transparent));
		canvas.drawRect(bounds, p);

		drawDots(canvas);
	}

	private void drawDots(Canvas canvas) {
		int centerX = viewWidth / 2;
		int centerY = viewHeight / 2;
		int selfDotWidth = dotWidth * 2;
		// Centers count dots with 7 px gaps: for a 300 px view, 12 px dots and count 4, xPosition
		// = 150 - (48 + 21) / 2 = 116, giving dots at 116, 135, 154 and 173.
		int xPosition = centerX - (dotWidth * count + (count - 1) * 7) / 2;

		for (int i = 0; i < count; i++) {
			if (i == currentIndex)
				drawDot = selectedDot;
			else
				drawDot = unselectedDot;

			canvas.drawBitmap(drawDot, xPosition + i * (dotWidth + 7), centerY
					- dotHeight / 2, null);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(widthMeasureSpec, dot.getHeight());
	}

	public void setCurrentItem(int pos) {
		// Not checked against count; an index outside 0..count-1 draws every dot unselected.
		currentIndex = pos;
		invalidate();
	}

	public void setCount(int count) {
		this.count = count;
		invalidate();
	}

	public int getCurrentItem() {
		return currentIndex;
	}

	public int getCount() {
		return count;
	}
}
