/*
 * No-op DataLoadInterface that LoadDataService subclasses anonymously, overriding only the
 * callbacks each request can produce.
 */
package com.ixtevel.network;

/**
 * 数据回调空实现类，方便具体实现类根据需要重写
 * 
 */

public class DefaultDataLoadInterface implements DataLoadInterface {

	@Override
	public void onLoadSuccess(String result) {
		
	}

	@Override
	public void onLoadFaild(String tip, boolean isHintUser) {
		
	}

	@Override		
	public void onLoadFromLocal(String result) {
		
	}

}
