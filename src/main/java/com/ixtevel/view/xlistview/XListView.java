/*
 * Adapts the PullToRefreshListView callbacks to a single IXListViewListener and lets refresh and
 * load-more be switched off independently. setXListViewListener registers both wrappers, and
 * nothing is forwarded until it has been called.
 */
package com.ixtevel.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ixtevel.itom.widget.listview.OnHeaderListener;
import com.ixtevel.itom.widget.listview.OnRefreshListener;
import com.ixtevel.itom.widget.listview.PullToRefreshListView;

/**
 * Pull-to-refresh list with a load-more footer, reporting both to one IXListViewListener.
 */
public class XListView extends PullToRefreshListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;
	private boolean refreshEnabled = true;
	private boolean loadEnabled = true;

	public XListView(Context context) {
		super(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
		// The wrappers read the flags and the listener field when an event fires, so later setter
		// calls take effect without registering again.
		setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (refreshEnabled && XListView.this.listener != null) {
					XListView.this.listener.onRefresh();
				}
			}
		});
		setOnLoadMoreListner(new OnHeaderListener() {
			@Override
			public void onHeaderEvent() {
				if (loadEnabled && XListView.this.listener != null) {
					XListView.this.listener.onLoadMore();
				}
			}
		});
	}

	public void setPullRefreshEnable(boolean enable) {
		refreshEnabled = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		loadEnabled = enable;
		// Besides blocking the callback, this hides the footer so no load-more control is shown.
		footerView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		onRefreshComplete();
	}
}
