/*
 * Contract for refresh results, called by the adapter in LoadDataService.onRefreshLoad.
 */
package com.ixtevel.loaddataservice;

/**
 * 刷新回调
 */
public interface OnRefreshListener {
	void onRefreshSuccess(String result);

	void onRefreshFailed(String reason, boolean isHintUser);
}
