/*
 * Receives broadcasts and starts a 3-second heartbeat poll through LoadDataService. When a reply
 * reports code 1, it tries to move Wi-Fi onto the MiFi that the reply names. onReceive rebuilds
 * the load service with this object as listener and restarts the runnable. onSuccessLoad unwraps
 * the reqType/result envelope and looks up the saved MifiEntry for the returned mifi_id. If that
 * entry has a password and its SSID is in range but not current, it connects with WPA, and on
 * success polling stops and a toast appears 5 seconds later.
 */
package com.ixtevel.receiver;

import android.content.BroadcastReceiver;
import com.ixtevel.util.Constants;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.car.wifi.R;
import com.ixtevel.bean.MifiEntry;
import com.ixtevel.loaddataservice.LoadDataService;
import com.ixtevel.loaddataservice.OnLoadDataListener;
import com.ixtevel.util.AppConstant;
import com.ixtevel.util.SharedCache;
import com.ixtevel.util.StringHelper;
import com.ixtevel.util.WifiConnect;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络变化接收器
 * 网络变化后定时向设备发送心跳
 */
public class NetChangeReceiver extends BroadcastReceiver implements
		OnLoadDataListener {

	private Context context;

	// Load Data Service
	private LoadDataService mLoadDataService;

	private WifiManager mWifiManager;
	private WifiInfo mWifiInfo;
	private WifiConnect mWifiConnect;

	private List<ScanResult> mWifiList;

	private String netChangedUrl;

	MifiEntry mifiEntry = new MifiEntry();

	final Handler handler = new Handler();
	/**
	 * The runnable reschedules itself after every run, even when onStartLoad throws, so polling
	 * continues until removeCallbacks is called.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			Log.i("aaa","111");
			netChangedUrl = Constants.MIFI_WEBAPP_URL + "/heartbeat.asp?mob_id="
					+ AppConstant.deviceID;
			
			try {
				Log.i("aaa","netChanged");
				mLoadDataService.onStartLoad("netChanged", netChangedUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 每3秒重复一次
			handler.postDelayed(this, 3000);
		}
	};

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.content.BroadcastReceiver#onReceive(android.content.Context,
	 * android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;

		Toast.makeText(context,R.string.wifi_status_change, Toast.LENGTH_SHORT).show();

		mLoadDataService = new LoadDataService(context);
		mLoadDataService.setLoadWBListener(this);

		try {
			// Removing before posting keeps a repeated broadcast to this instance from starting a
			// second loop on the same handler.
			handler.removeCallbacks(runnable);
			handler.post(runnable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Handler connectSuccessHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(context, R.string.connet_auto, Toast.LENGTH_LONG).show();
		};
	};

	@Override
	public void onSuccessLoad(String result) {
		Toast.makeText(context, "success", Toast.LENGTH_SHORT).show();
		try {
			JSONObject jsonObject = new JSONObject(result);
			String reqtype = jsonObject.getString("reqType");
			// The result field holds the response body as a string inside the envelope, so it is
			// parsed again here.
			JSONObject json = new JSONObject(jsonObject.getString("result"));

			if ("netChanged".equals(reqtype)) {
				int code = json.getInt("code");
				if (code == 1) {
					// For code 1, the current network is disabled and dropped before any saved
					// MiFi is checked, whatever happens below.
					mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
					mWifiConnect = new WifiConnect(mWifiManager);
					mWifiManager.startScan();
					// startScan only requests a scan, so getScanResults returns the latest
					// completed results.
					mWifiList = mWifiManager.getScanResults();
					mWifiInfo = mWifiManager.getConnectionInfo();
					mWifiManager.disableNetwork(mWifiInfo.getNetworkId());
					mWifiManager.disconnect();
					
					JSONObject data = new JSONObject(json.getString("result"));
					AppConstant.MIFI_ID = data.getString("mifi_id");
					
					mifiEntry = (MifiEntry) SharedCache.getObject(context,
							AppConstant.MIFI_ID);
					
					// isMiFiableAndUnconnect is evaluated last, only when an entry with a password
					// exists.
					if (mifiEntry != null
							&& !StringHelper.isEmpty(mifiEntry.getPwd())
							&& isMiFiableAndUnconnect()) {
						Toast.makeText(context, R.string.auto_connect, Toast.LENGTH_LONG).show();
						boolean autoConnectSuccess = mWifiConnect.Connect(mifiEntry.getSSID(),
								mifiEntry.getPwd(),
								WifiConnect.WifiCipherType.WIFICIPHER_WPA);

						if (autoConnectSuccess) {
							handler.removeCallbacks(runnable);
							new Thread(new Runnable() {

								@Override
								public void run() {

									try {
										Thread.sleep(5000);
										Message msg = connectSuccessHandler
												.obtainMessage();
										msg.arg1 = 0;
										connectSuccessHandler.sendMessage(msg);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}

								}
							}).start();
						} else {
							Toast.makeText(context, "ccc", Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断扫描结果中是否有该MiFi且当前未连接到它
	 * 
	 * @return
	 */
	private boolean isMiFiableAndUnconnect() {
		// Returns false when the SSID is not in the scan or is already connected, and otherwise
		// drops the current network and returns true. Connected SSIDs come quoted, for example
		// "\"abc\"", so the quotes are stripped before comparing.
		for (ScanResult sr : mWifiList) {
			if (sr.SSID.equals(mifiEntry.getSSID())) {
				String connectWifiSSID = mWifiInfo.getSSID().replace("\"", "");
				if (mWifiInfo != null && mWifiInfo.getSSID() != null
						&& connectWifiSSID.equals(mifiEntry.getSSID())) {
					return false;
				}
				mWifiManager.disableNetwork(mWifiInfo.getNetworkId());
				mWifiManager.disconnect();
				return true;
			}
		}
		return false;
	}

	@Override
	public void onFailedLoad(String reason, boolean isNews) {
		// Failures are only logged, and polling keeps running.
		Log.i("aaa", reason);
	}

}
