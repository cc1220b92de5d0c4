/*
 * No-op OnLoadDataListener that LoadDataService starts with, so unhandled load results are
 * dropped.
 */
package com.ixtevel.loaddataservice;

/**
 * 默认的加载数据回调
 */
public class DefaultLoadDataListener implements OnLoadDataListener {

	@Override
	public void onSuccessLoad(String result) {

	}

	@Override
	public void onFailedLoad(String reason, boolean isHint) {

	}

}
