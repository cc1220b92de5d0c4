/*
 * Pull-to-refresh header for an AbsListView. Callers pass drag amounts to onHeaderMoved, which
 * resizes the header container and switches between the normal and release states by comparing the
 * view's bottom with originHeight. When the drag ends, getScrollHeights gives the current and
 * target heights to animate between, and starts the refresh if the header was in the release
 * state. showRefreshing and reset set the height and state directly, and setState keeps the label
 * and progress bar in step with the state.
 */
package com.ixtevel.itom.widget.listview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.car.wifi.R;

/**
 * 刷新的HeaderView对象
 */
public class HeaderView extends LinearLayout {

	private static final int STATE_NORMAL = 0;
	private static final int STATE_RELEASE = 1;
	private static final int STATE_REFRESHING = 2;

	private LinearLayout headerContainer;
	private LinearLayout topLayout;
	private TextView pullText;
	private ProgressBar progressBar;
	private RotateAnimation flipUpAnimation;
	private RotateAnimation flipDownAnimation;
	private TextView updatedAtText;

	private int state;

	/**
	 * Release threshold; first read from a dimension in onFinishInflate, then replaced on the
	 * first global layout by the measured height of header_content.
	 */
	private int originHeight;

	private int refreshingHeight;

	private OnRefreshListener refreshListener;

	public HeaderView(Context context) {
		super(context);
		init(context);
	}

	public HeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public HeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		topLayout = (LinearLayout) findViewById(R.id.zhiding);
		headerContainer = (LinearLayout) findViewById(R.id.header_container);
		pullText = (TextView) findViewById(R.id.pull_to_refresh_text);
		progressBar = (ProgressBar) findViewById(R.id.pull_to_refresh_progress);
		updatedAtText = (TextView) findViewById(R.id.pull_to_refresh_updated_at);
		originHeight = getContext().getResources().getDimensionPixelSize(
				R.dimen.pull_to_refresh_header_origin_height);
	}

	private void init(Context context) {
		refreshingHeight = context.getResources().getDimensionPixelSize(
				R.dimen.refreshing_scroll_height);
		flipUpAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipUpAnimation.setInterpolator(new LinearInterpolator());
		flipUpAnimation.setDuration(250L);
		flipUpAnimation.setFillAfter(true);

		flipDownAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipDownAnimation.setInterpolator(new LinearInterpolator());
		flipDownAnimation.setDuration(250L);
		flipDownAnimation.setFillAfter(true);
		getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						RelativeLayout layout = (RelativeLayout) findViewById(R.id.header_content);
						originHeight = layout.getHeight();
						// Removed after the first call, so later layouts leave originHeight alone.
						getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				});

		state = STATE_NORMAL;
	}

	/**
	 * 设置下拉刷新的文字状态
	 */
	public void setState(int state) {
		// Nothing changes when the state is the same; the progress bar is hidden only on the step
		// from refreshing back to normal.
		if (state != this.state) {
			switch (state) {
			case STATE_NORMAL:
				pullText.setText(R.string.pull_to_refresh_pull_label);
				if (this.state == STATE_REFRESHING)
					progressBar.setVisibility(View.GONE);
				break;
			case STATE_RELEASE:
				pullText.setText(R.string.pull_to_refresh_release_label);
				break;
			case STATE_REFRESHING:
				pullText.setText(R.string.pull_to_refresh_refreshing_label);
				progressBar.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			this.state = state;
		}
	}

	/**
	 * 监听设置刷新数据的状态对象
	 */
	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * 检查下拉刷新的状态
	 */
	private void checkPullState() {
		// The two thresholds differ by 20 pixels: with originHeight 100, a bottom of 121 switches
		// to release, only 100 or less switches back, and 101 to 120 keeps the current state. A
		// refreshing header is never changed here.
		int height = getBottom();
		int newState = -1;
		switch (state) {
		case STATE_NORMAL:
			if (height > originHeight + 20) {
				newState = STATE_RELEASE;
			}
			break;
		case STATE_RELEASE:
			if (height <= originHeight) {
				newState = STATE_NORMAL;
			}
			break;
		}
		if (newState != -1)
			setState(newState);
	}

	public void onHeaderMoved(int amount) {
		setHeaderHeight(amount);
		checkPullState();
	}

	/**
	 * 设置刷新的高度
	 */
	public void setHeaderHeight(int height) {
		// Negative heights clamp to 0; the list item height is topLayout's current height plus the
		// container height, so topLayout must already be laid out for the total to be right.
		if (height < 0)
			height = 0;
		((LayoutParams) headerContainer.getLayoutParams()).height = height;
		((AbsListView.LayoutParams) getLayoutParams()).height = topLayout.getHeight() + height;
		requestLayout();
	}

	/**
	 * 复位初始化下拉刷新的控件
	 */
	public void reset() {
		setHeaderHeight(0);
		setState(STATE_NORMAL);
	}

	/**
	 * 显示正在刷新中的加载动画
	 */
	public void showRefreshing() {
		setHeaderHeight(this.refreshingHeight);
		setState(STATE_REFRESHING);
	}

	/**
	 * 返回当前高度和需要滚动到的目标高度
	 */
	public int[] getScrollHeights() {
		// From release this also enters refreshing and calls the listener before returning. While
		// refreshing, a header taller than originHeight shrinks to it, e.g. {150, 100}, and a
		// shorter one stays, e.g. {80, 80}. Any other state value gives {-1, -1}.
		int currHeight = getHeaderHeight();
		int[] heights = null;
		switch (state) {
		case STATE_NORMAL:
			heights = new int[] { currHeight, 0 };
			break;
		case STATE_RELEASE:
			triggerRefresh();
			heights = new int[] { currHeight, originHeight };
			break;
		case STATE_REFRESHING:
			if (currHeight > originHeight)
				heights = new int[] { currHeight, originHeight };
			else
				heights = new int[] { currHeight, currHeight };
			break;
		default:
			heights = new int[] { -1, -1 };
		}
		return heights;
	}

	/**
	 * 触发下拉刷新的事件
	 */
	private void triggerRefresh() {
		setState(STATE_REFRESHING);
		if (refreshListener != null)
			refreshListener.onRefresh();
	}

	/**
	 * 获取下拉刷新的高度
	 */
	public int getHeaderHeight() {
		// Measured height, so it reflects setHeaderHeight only after the next layout pass.
		return headerContainer.getHeight();
	}

	/**
	 * 是否正在刷新状态中
	 */
	public boolean isRefreshing() {
		return state == STATE_REFRESHING;
	}

}
