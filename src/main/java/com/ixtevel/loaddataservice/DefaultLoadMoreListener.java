/*
 * No-op OnLoadMoreListener that LoadDataService holds until setLoadMoreListener is called, so
 * load-more replies are dropped.
 */
package com.ixtevel.loaddataservice;

/**
 * 默认的加载更多回调
 */
public class DefaultLoadMoreListener implements OnLoadMoreListener {

	@Override
	public void onLoadMoreSuccess(String result) {
		
	}

	@Override
	public void onLoadMoreFailed(String reason, boolean isHint) {
		
	}

}
