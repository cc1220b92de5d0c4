/*
 * Keeps a current index and a drag offset. onDraw paints rows around the current index, shifted by
 * the offset, and onTouchEvent turns each half row of drag into a step of the index. Every index
 * change passes through setCurrentItem, which wraps or clamps the index and notifies listeners
 * only when the value really changes. With no adapter or an empty one, only the two center lines
 * are drawn and touches are ignored.
 */
package com.ixtevel.itom.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker showing the items of a WheelAdapter, the current one in the middle row.
 * Dragging moves the selection one item per row height.
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private boolean cyclic;
	private int currentItem;
	/**
	 * Vertical drag in pixels not yet turned into an item step. While dragging it stays between
	 * minus and plus half a row, and it is reset to 0 on release.
	 */
	private float offset;
	private float lastY;
	private int itemHeight;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		itemHeight = (int) (40 * density);
		paint.setTextSize(18 * density);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * A current item past the end of the new adapter moves to its last item.
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		int count = getItemsCount();
		// An empty adapter leaves currentItem untouched, because setCurrentItem does nothing when
		// there are no items.
		if (count > 0 && currentItem >= count) {
			setCurrentItem(count - 1);
		}
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * An index out of range wraps round when cyclic and is clamped otherwise.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			// Example with 10 items: cyclic maps -1 to 9 and 12 to 2; non-cyclic turns -1 into 0
			// and 12 into 9. The double modulo keeps negative indexes positive.
			index = cyclic ? (index % count + count) % count : Math.max(0, Math.min(index, count - 1));
		}
		// Listeners get the old and the new index, and they are not called when the index stays
		// the same.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int length = adapter == null ? 0 : adapter.getMaximumLength();
		// The width fits the longest text, measured as that many widths of "0" with a minimum of
		// two. The height fits five rows plus padding.
		int width = (int) (paint.measureText("0") * Math.max(length, 2)) + getPaddingLeft() + getPaddingRight();
		int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getItemsCount();
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		paint.setColor(0xFFDDDDDD);
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
		if (count == 0) {
			return;
		}
		// Draws three rows on each side of the center, one more than fits in the five visible
		// rows, so a row slides in at the edge while the offset shifts everything.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				// Cyclic wheels wrap neighbours round the ends; non-cyclic wheels skip rows that
				// fall past them.
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			float y = centerY + i * itemHeight + offset;
			paint.setColor(i == 0 ? 0xFF1E88E5 : 0xFF999999);
			paint.setFakeBoldText(i == 0);
			// Subtracting half of ascent plus descent centers the glyphs on y.
			canvas.drawText(text, centerX, y - (paint.ascent() + paint.descent()) / 2, paint);
		}
		paint.setFakeBoldText(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = event.getY();
				if (getParent() != null) {
					// Stops a scrolling parent from taking over the gesture once the finger moves
					// vertically.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				offset += event.getY() - lastY;
				lastY = event.getY();
				int count = getItemsCount();
				// Dragging down past half a row selects the previous item and takes one row off
				// the offset. Example with 40 px rows: a 100 px drag down steps twice, 100 to 60
				// to 20, and stops because 20 is not over the threshold.
				while (offset > itemHeight / 2f) {
					// A non-cyclic wheel at its first item stops stepping and holds the offset at
					// half a row.
					if (!cyclic && currentItem == 0) {
						offset = itemHeight / 2f;
						break;
					}
					setCurrentItem(currentItem - 1);
					offset -= itemHeight;
				}
				// Dragging up mirrors this toward the next item, stopping at the last item when
				// the wheel is not cyclic.
				while (offset < -itemHeight / 2f) {
					if (!cyclic && currentItem == count - 1) {
						offset = -itemHeight / 2f;
						break;
					}
					setCurrentItem(currentItem + 1);
					offset += itemHeight;
				}
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Release snaps back: the offset is dropped and the current item stays where the
				// drag left it.
				offset = 0;
				invalidate();
				break;
		}
		// Returning true keeps the following move and up events coming to this view.
		return true;
	}
}
