/*
 * Request callbacks: a live reply, cached text, or a failure with a tip and whether to show it.
 */
package com.ixtevel.network;

public interface DataLoadInterface {
	public final static boolean IsHintUser = true;
	public final static boolean IsNotHintUser = false;
	
	public void onLoadSuccess(String result);
	public void onLoadFaild(String tip,boolean isHintUser);
	public void onLoadFromLocal(String result);
}
