/*
 * Handles touch itself to grow the header. While the list is at its top, downward moves enlarge
 * the header by half the finger distance, and on release the header animates to one of its scroll
 * heights. Refresh state lives in the HeaderView; this class only drives the header's height and
 * asks whether it is refreshing. Loading more is guarded by a flag that stays set until
 * onLoadMoreComplete, and it never starts while the header is refreshing.
 */
package com.ixtevel.itom.widget.listview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.car.wifi.R;

/**
 * A list with a pull-down HeaderView that refreshes and a "more" footer that loads the next page,
 * by a tap or when a scroll stops on it.
 */
public class PullToRefreshListView extends ListView {
	private HeaderView headerView;
	protected TextView footerView;
	private OnHeaderListener loadMoreListener;
	private boolean loadingMore;
	private boolean pulling;
	/**
	 * Header height in pixels tracked during a drag, starting from the header's height at touch
	 * down.
	 */
	private int pulled;
	private float lastY;
	/**
	 * Kept so that a new touch or a refresh can cancel a header animation that is still running.
	 */
	private ValueAnimator animator;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		headerView = (HeaderView) LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		// Added in init, before any adapter is set, and not selectable, so it never counts as a
		// clickable row.
		addHeaderView(headerView, null, false);
		footerView = new TextView(context);
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		footerView.setPadding(padding, padding, padding, padding);
		footerView.setGravity(Gravity.CENTER);
		footerView.setText(R.string.more);
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		addFooterView(footerView, null, false);
		// This class sets the list's scroll listener itself. Another setOnScrollListener call
		// would replace it and end the automatic load when scrolling stops.
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires when scrolling stops with the last row, the footer, in view. It fires only
				// if at least one data row exists besides the header and footer.
				if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1
						&& getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
					loadMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		headerView.setOnRefreshListener(listener);
	}

	public void setOnLoadMoreListner(OnHeaderListener listener) {
		loadMoreListener = listener;
	}

	/**
	 * Shows the refreshing header without calling the refresh listener; from another thread it is
	 * posted to the UI thread.
	 */
	public void startRefreshing() {
		// From a worker thread the call reposts itself and returns, so the header is only touched
		// on the UI thread.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			post(new Runnable() {
				@Override
				public void run() {
					startRefreshing();
				}
			});
			return;
		}
		// Without this, a release animation still running would overwrite the refreshing height.
		stopAnimation();
		headerView.showRefreshing();
		// Scrolls to the top so that the header is in view.
		setSelection(0);
	}

	public void onRefreshComplete() {
		stopAnimation();
		headerView.reset();
	}

	public void onLoadMoreComplete() {
		loadingMore = false;
		footerView.setText(R.string.more);
	}

	private void loadMore() {
		// Each condition blocks a duplicate call: without a listener there is nothing to call, and
		// loadingMore stays true until the caller runs onLoadMoreComplete.
		if (loadMoreListener != null && !loadingMore && !headerView.isRefreshing()) {
			loadingMore = true;
			footerView.setText(R.string.isloading);
			loadMoreListener.onHeaderEvent();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				stopAnimation();
				lastY = ev.getY();
				// Starting from the current header height lets a drag continue an already open
				// header, for example one left open while refreshing.
				pulled = headerView.getHeaderHeight();
				pulling = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = ev.getY() - lastY;
				lastY = ev.getY();
				// Acts only at the top of the list with the header fully on screen, and only when
				// pulling down or when the header is already open, so an upward drag can close it
				// again.
				if (getFirstVisiblePosition() == 0 && headerView.getTop() >= 0 && (dy > 0 || pulled > 0)) {
					// Takes half the finger distance and never goes below 0: a 100 px pull opens
					// 50 px, while a 3 px move adds 1 because the cast drops the fraction.
					pulled = Math.max(0, pulled + (int) (dy / 2));
					headerView.onHeaderMoved(pulled);
					if (!pulling) {
						pulling = true;
						// On the first pulling move the list gets a cancel, which ends its own
						// scroll and press handling for this gesture.
						cancelSuper(ev);
					}
					// While the header is open the event is consumed; once the header closes,
					// moves go on to the list.
					if (pulled > 0) {
						return true;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (pulling) {
					pulling = false;
					int[] heights = headerView.getScrollHeights();
					// Animates from the pulled height to the second scroll height the header
					// reports, over 250 ms.
					animateHeader(pulled, heights[1]);
					// The list gets a cancel instead of the up, so releasing a pull does not count
					// as a tap on a row.
					cancelSuper(ev);
					return true;
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	private void cancelSuper(MotionEvent ev) {
		// A copy is changed so the caller's event keeps its action; events obtained this way must
		// be recycled after use.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
	}

	private void animateHeader(int from, int to) {
		animator = ValueAnimator.ofInt(from, to);
		animator.setDuration(250L);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Each animation frame sets the header height directly.
				headerView.setHeaderHeight((Integer) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	private void stopAnimation() {
		if (animator != null) {
			animator.cancel();
			animator = null;
		}
	}
}
