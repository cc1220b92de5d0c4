/*
 * Contract for load-more results, called by the adapter in LoadDataService.OnLoadMore.
 */
package com.ixtevel.loaddataservice;

/**
 * 加载更多回调
 */
public interface OnLoadMoreListener {
	void onLoadMoreSuccess(String result);

	void onLoadMoreFailed(String reason, boolean isHintUser);
}
