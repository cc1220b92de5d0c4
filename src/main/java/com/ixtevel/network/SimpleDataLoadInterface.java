/*
 * Default DataLoadInterface that ignores successful loads and shows toasts otherwise. A local
 * result goes to onLoadSuccess and is followed by a network-unavailable notice, and a failure
 * reason is shown only when isHint is true.
 */
package com.ixtevel.network;

import android.content.Context;
import android.widget.Toast;

import com.car.wifi.R;

public class SimpleDataLoadInterface implements DataLoadInterface {
	
	private Context mContext;
	
	public SimpleDataLoadInterface(Context context) {
		this.mContext = context;
	}

	@Override
	public void onLoadSuccess(String result) {
		
	}

	@Override
	public void onLoadFromLocal(String result) {
		onLoadSuccess(result);
		Toast.makeText(mContext, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onLoadFaild(String reason,boolean isHint) {
		if(isHint){
			Toast.makeText(mContext, reason, Toast.LENGTH_SHORT).show();
		}
	}
}
