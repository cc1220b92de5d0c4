/*
 * Callback that HeaderView calls when a pull starts refreshing.
 */
package com.ixtevel.itom.widget.listview;

/**
 * 监听页面刷新的接口
 */
public interface OnRefreshListener {

	public abstract void onRefresh();

}
