/*
 * Single callback with no arguments; the listener learns only that the bottom was reached.
 */
package com.ixtevel.itom.widget;

/**
 * Called when a BorderScrollView is dragged at its bottom
 */
public interface OnScrollEndListener {
	void onScrollToBottom();
}
