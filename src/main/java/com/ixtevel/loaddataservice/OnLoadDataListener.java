/*
 * Contract for first-load results, fed the reply or cached text by LoadDataService.
 */
package com.ixtevel.loaddataservice;

/**
 * 数据回调
 */
public interface OnLoadDataListener {
	/**
	 * 数据加载成功
	 */
	abstract void onSuccessLoad(String result);

	abstract void onFailedLoad(String reason, boolean isHintUser);
}
