/*
 * Callback for a list-header event, delivered through onHeaderEvent.
 */
package com.ixtevel.itom.widget.listview;

/**
 * 监听处理列表头部事件
 */
public interface OnHeaderListener {
	public void onHeaderEvent();
}
