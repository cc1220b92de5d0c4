/*
 * No-op OnRefreshListener that LoadDataService holds until setRefreshListener replaces it, so
 * refresh replies are dropped.
 */
package com.ixtevel.loaddataservice;

/**
 * 默认的刷新回调
 */
public class DefaultRefreshListener implements OnRefreshListener {

	@Override
	public void onRefreshSuccess(String result) {
		
	}

	@Override
	public void onRefreshFailed(String reason, boolean isHint) {
		
	}

}
