/*
 * Lays out child 0 as content above the collapsed handle and child 1 as a full-height panel that a
 * ViewDragHelper moves. slideOffset is the single record of the panel's position. Drag callbacks
 * derive it from the panel's top, layout places the panel from it, and taps and releases settle
 * the panel toward topFor(0) or topFor(1). Touch routing depends on downX and downY, which are
 * recorded on each down and read later by isOnHandle. The listener hears every move and one
 * collapsed or expanded call per change.
 */
package com.ixtevel.view;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Holds two children: the main content and a panel below it that shows its top panelHeight
 * pixels when collapsed and slides up over the content to fill the layout when expanded. The
 * panel's top strip is the handle: drag it, or tap it to toggle.
 */
public class SlidingUpPanelLayout extends ViewGroup {

	public interface PanelSlideListener {
		void onPanelSlide(View panel, float slideOffset);

		void onPanelCollapsed(View panel);

		void onPanelExpanded(View panel);

		void onPanelAnchored(View panel);
	}

	private final ViewDragHelper dragHelper;
	private final int touchSlop;
	private PanelSlideListener listener;
	private int panelHeight;
	/** 0 collapsed, 1 expanded. */
	private float slideOffset;
	private boolean dragViewTouchEvents;
	private boolean expanded;
	/**
	 * These hold where the current gesture went down. Capture and tap detection test them rather
	 * than the event being handled.
	 */
	private float downX, downY;

	public SlidingUpPanelLayout(Context context) {
		this(context, null);
	}

	public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		dragHelper = ViewDragHelper.create(this, 1f, new DragCallback());
	}

	public void setPanelHeight(int height) {
		panelHeight = height;
		requestLayout();
	}

	public void setPanelSlideListener(PanelSlideListener listener) {
		this.listener = listener;
	}

	/** When false, touches on the handle go to the layout only, not to the handle's children. */
	public void setEnableDragViewTouchEvents(boolean enabled) {
		dragViewTouchEvents = enabled;
	}

	private View panel() {
		return getChildCount() > 1 ? getChildAt(1) : null;
	}

	private int slideRange() {
		// The distance the panel's top can travel. It is 0 when the layout is no taller than the
		// handle, which also guards the division in onViewPositionChanged.
		return Math.max(getHeight() - panelHeight, 0);
	}

	private int topFor(float offset) {
		// Maps an offset to the panel's top. With height 1000 and panelHeight 100 the range is
		// 900, so offset 0 is top 900, 0.5 is 450 and 1 is 0.
		return getHeight() - panelHeight - (int) (offset * slideRange());
	}

	private boolean isOnHandle(float x, float y) {
		View panel = panel();
		return panel != null && x >= panel.getLeft() && x < panel.getRight() && y >= panel.getTop()
				&& y < panel.getTop() + panelHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		for (int i = 0; i < getChildCount(); i++) {
			// The content stops above the handle, so the collapsed panel never covers it. The
			// panel is measured full height so that it fills the layout when expanded.
			int h = i == 0 ? Math.max(height - panelHeight, 0) : height;
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Placing the panel from slideOffset means a relayout during or after a drag keeps it
			// where it is rather than snapping it back to collapsed.
			int top = i == 0 ? 0 : topFor(slideOffset);
			child.layout(0, top, child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			// When child touches are off, a down on the handle is claimed at once. The whole
			// gesture then reaches onTouchEvent and the drag helper.
			if (!dragViewTouchEvents && isOnHandle(downX, downY)) {
				return true;
			}
		}
		return dragHelper.shouldInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		dragHelper.processTouchEvent(ev);
		// A tap is an up within touchSlop of a down on the handle. It collapses a panel that is
		// past halfway and expands it otherwise.
		if (ev.getActionMasked() == MotionEvent.ACTION_UP && isOnHandle(downX, downY)
				&& Math.abs(ev.getX() - downX) < touchSlop && Math.abs(ev.getY() - downY) < touchSlop) {
			smoothSlideTo(slideOffset > 0.5f ? 0f : 1f);
		}
		// Returning true keeps delivering the rest of a gesture that began on the handle or that
		// the helper is dragging.
		return isOnHandle(downX, downY) || dragHelper.getCapturedView() != null;
	}

	private void smoothSlideTo(float offset) {
		View panel = panel();
		// smoothSlideViewTo returns true while motion remains, and the posted invalidation starts
		// the computeScroll loop.
		if (panel != null && dragHelper.smoothSlideViewTo(panel, panel.getLeft(), topFor(offset))) {
			postInvalidateOnAnimation();
		}
	}

	@Override
	public void computeScroll() {
		// Each frame advances the settle animation and requests another frame until the animation
		// stops.
		if (dragHelper.continueSettling(true)) {
			postInvalidateOnAnimation();
		}
	}

	private class DragCallback extends ViewDragHelper.Callback {
		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			// Only the panel can be dragged, and only when the gesture began on its handle.
			return child == panel() && isOnHandle(downX, downY);
		}

		@Override
		public int clampViewPositionVertical(View child, int top, int dy) {
			// Smaller tops sit higher, so this keeps the top between topFor(1) and topFor(0).
			return Math.max(topFor(1f), Math.min(top, topFor(0f)));
		}

		@Override
		public int getViewVerticalDragRange(View child) {
			return slideRange();
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
			// This is the inverse of topFor. In the 1000/100 example, top 450 gives (900 - 450) /
			// 900 = 0.5.
			slideOffset = slideRange() == 0 ? 0f : (float) (topFor(0f) - top) / slideRange();
			if (listener != null) {
				listener.onPanelSlide(changedView, slideOffset);
			}
			invalidate();
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			// An upward fling, with negative yvel, expands, and a downward one collapses. With no
			// velocity, the panel expands if it is past halfway.
			boolean expand = yvel < 0 || (yvel == 0 && slideOffset > 0.5f);
			dragHelper.settleCapturedViewAt(releasedChild.getLeft(), topFor(expand ? 1f : 0f));
			invalidate();
		}

		@Override
		public void onViewDragStateChanged(int state) {
			View panel = panel();
			if (state != ViewDragHelper.STATE_IDLE || listener == null || panel == null) {
				return;
			}
			// expanded makes each end report once per arrival. Exact 0 and 1 are reached because
			// settling targets topFor(0) and topFor(1) precisely.
			if (slideOffset == 0f && expanded) {
				expanded = false;
				listener.onPanelCollapsed(panel);
			} else if (slideOffset == 1f && !expanded) {
				expanded = true;
				listener.onPanelExpanded(panel);
			}
		}
	}
}
