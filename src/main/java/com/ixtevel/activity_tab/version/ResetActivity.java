/*
 * Offers two reset paths for the MiFi box. Each runs as a chain of requests through one
 * LoadDataService, whose single callback, onSuccessLoad, routes by the reqType echoed in every
 * reply. The restore button posts a trail-switch request to the cloud service; on success it
 * resets the bar and track preferences and the cached MifiEntry, then moves to
 * SetPasswordActivity. The keep button walks the box's pages in order: gpsSwitch, setFM, setMifi
 * when a saved Wi-Fi name and password exist, then resetSwitch, then back to MainFragmentActivity.
 * The progress dialog stays up across a chain and closes on any failure or at the final
 * resetSwitch reply.
 */
package com.ixtevel.activity_tab.version;

import android.app.ProgressDialog;
import com.ixtevel.util.Constants;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.car.wifi.R;
import com.ixtevel.BaseActivity;
import com.ixtevel.bean.MifiEntry;
import com.ixtevel.loaddataservice.LoadDataService;
import com.ixtevel.loaddataservice.OnLoadDataListener;
import com.ixtevel.util.AppConstant;
import com.ixtevel.util.SharedCache;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetActivity extends BaseActivity implements
		OnLoadDataListener {
	private Button restoreBtn, keepBtn;  //恢复出厂设置  保留数据
	private ProgressDialog pd;
	private LoadDataService loadDataService;
	private SharedPreferences spBar, spTrack,spChannels,spBaseInfo;
	private boolean isOpenBar, isopenTrack;
	
	private String deviceinfoTrailSwitchUrl,resetSwitchUrl,gpsSwitchUrl,setFMUrl,setMifiUrl;
	private String gpsSwitch="1"; //是否GPS开启或定位
	private String ssid,psw;  //WIFI的名称及密码
	private String fm;  //WIFI的FM频率
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset);
		pd = new ProgressDialog(ResetActivity.this);
		pd.setCancelable(false);
		pd.setMessage("loading...");
		loadDataService = new LoadDataService(this);
		loadDataService.setLoadWBListener(this);

		spBar = getSharedPreferences("shared_preferences_bar", MODE_PRIVATE);
		isOpenBar = spBar.getBoolean("shared_preferences_bar_key", false);
		spTrack = getSharedPreferences("shared_preferences_track", MODE_PRIVATE);
		isopenTrack = spTrack.getBoolean("shared_preferences_track_key", true);
		
		// GPS is reported off only when both features are off. With the preference defaults (bar
		// false, track true) the value sent is "1".
		if(!isOpenBar && !isopenTrack){
			gpsSwitch="0";
		}else{
			gpsSwitch="1";
		}
		
		MifiEntry mifiEntry = null;
		// Any failure while reading the cache, including a null entry, is swallowed and leaves
		// ssid and psw null. That later makes the keep chain skip setMifi.
		try {
			mifiEntry = (MifiEntry) SharedCache.getObject(ResetActivity.this,AppConstant.MIFI_ID);
			ssid=mifiEntry.getSSID();
			psw=mifiEntry.getPwd();
		} catch (Exception e) {	}
		
		// A missing entry falls back to 89.5, the same frequency the restore path writes back into
		// the cache.
		fm= (mifiEntry==null) ? "89.5":mifiEntry.getFm();

		restoreBtn = (Button) this.findViewById(R.id.restore);
		restoreBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {	
				
				pd.show();
				// The cloud base URL comes from the carwifi.cloud system property, with a built-in
				// fallback when it is unset.
				deviceinfoTrailSwitchUrl=System.getProperty("carwifi.cloud", "http://203.0.113.1") + "/iton/deviceinfo/trailSwitch";
				Map<String, String> params = new HashMap<String, String>();
				// The reply comes back to onSuccessLoad tagged deviceinfo_trailSwitch.
				params.put("mifi_id", AppConstant.MIFI_ID);
				params.put("state", "1");
				loadDataService.onStartLoad("deviceinfo_trailSwitch", deviceinfoTrailSwitchUrl,params);
			
			}
		});
		
		keepBtn = (Button) this.findViewById(R.id.keep);
		keepBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {			
				
				pd.show();
				// First link of the keep chain. The switch value was fixed in onCreate, so
				// preference changes made while this screen stays open are not picked up.
				gpsSwitchUrl = Constants.MIFI_WEBAPP_URL + "/gpsSwitch.asp?switch="+gpsSwitch;
				loadDataService.onStartLoad("gpsSwitch", gpsSwitchUrl);
			}
		});
		
	}

	/**
	 * Every reply is JSON whose reqType names the request and whose result field holds a nested
	 * JSON string. A code of 0 there means failure; any other value lets the chain continue. A
	 * JSONException at any step dismisses the dialog and stops the chain.
	 */
	@Override
	public void onSuccessLoad(String result) {
		try {
			JSONObject object = new JSONObject(result);
			String reqtype = object.getString("reqType");
			JSONObject resultObj = new JSONObject(object.getString("result"));

			if ("gpsSwitch".equals(reqtype)) {
				int code = resultObj.getInt("code");
				if (code == 0) {
					pd.dismiss();
					Toast.makeText(ResetActivity.this, getString(R.string.net_opt_fail), Toast.LENGTH_SHORT).show();
				} else {
					
					// Steps run strictly one after another, because each next request is issued
					// only from the previous reply.
					setFMUrl = Constants.MIFI_WEBAPP_URL + "/setFM.asp?frequency="+fm;
					loadDataService.onStartLoad("setFM", setFMUrl);
				}
			}else if ("setFM".equals(reqtype)) {
				int code = resultObj.getInt("code");
				if (code == 0) {
					pd.dismiss();
					Toast.makeText(ResetActivity.this, getString(R.string.net_opt_fail), Toast.LENGTH_SHORT).show();
				} else if (ssid == null || psw == null) {
					// With no saved Wi-Fi name or password the box keeps its own.
					resetSwitchUrl = Constants.MIFI_WEBAPP_URL + "/resetSwitch.asp";
					loadDataService.onStartLoad("resetSwitch", resetSwitchUrl);
				} else {
					// The name and password are joined as query-style text and Base64-encoded
					// without line breaks. The result is then URI-encoded, since Base64 output can
					// contain '+', '/' and '='.
					String MIFICFG_ = "ssid="+ssid+"&pwd="+psw;
					String MIFICFG = Base64.encodeToString(MIFICFG_.getBytes(), Base64.NO_WRAP);
					setMifiUrl = Constants.MIFI_WEBAPP_URL + "/setMifi.asp?MIFICFG="+Uri.encode(MIFICFG);
					loadDataService.onStartLoad("setMifi", setMifiUrl);
				}
			}else if ("setMifi".equals(reqtype)) {
				int code = resultObj.getInt("code");
				if (code == 0) {
					pd.dismiss();
					Toast.makeText(ResetActivity.this, getString(R.string.net_opt_fail), Toast.LENGTH_SHORT).show();
				} else {
				
					resetSwitchUrl = Constants.MIFI_WEBAPP_URL + "/resetSwitch.asp";
					loadDataService.onStartLoad("resetSwitch", resetSwitchUrl);
				}
			}else if ("deviceinfo_trailSwitch".equals(reqtype)) {
				int code = resultObj.getInt("code");
				if (code == 0) {
					pd.dismiss();
					Toast.makeText(ResetActivity.this, getString(R.string.net_opt_fail), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ResetActivity.this, getString(R.string.opt_success), Toast.LENGTH_SHORT).show();
					// The bar and track flags go back to the defaults onCreate assumes, so the
					// next visit computes gpsSwitch as "1".
					SharedPreferences.Editor baroEdi = spBar.edit();
					baroEdi.putBoolean("shared_preferences_bar_key", false);
					baroEdi.commit();

					SharedPreferences.Editor trackEdi = spTrack.edit();
					trackEdi.putBoolean("shared_preferences_track_key", true);
					trackEdi.commit();
					
					// The cached entry gets the default frequency and a null password. A missing
					// entry makes setFm throw, and the catch leaves the cache unchanged.
					MifiEntry mifiEntry = null;
					try {
						mifiEntry = (MifiEntry) SharedCache.getObject(ResetActivity.this,AppConstant.MIFI_ID);
						mifiEntry.setFm("89.5");
						mifiEntry.setPwd(null);
						SharedCache.putObject(ResetActivity.this,AppConstant.MIFI_ID, mifiEntry);
					} catch (Exception e) {	
					}

					
					// SetPasswordActivity then asks for a new password before the user reaches the
					// main screen.
					Intent intent = new Intent(ResetActivity.this,SetPasswordActivity.class);
					startActivity(intent);
					finish();

				}

			}else if ("resetSwitch".equals(reqtype)) {
				// resetSwitch is the last step of the keep chain, so the dialog closes whatever
				// its code.
				pd.dismiss();
				int code = resultObj.getInt("code");
				if (code == 0) {
					Toast.makeText(ResetActivity.this, getString(R.string.net_opt_fail), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ResetActivity.this, getString(R.string.opt_success_ten_s), Toast.LENGTH_SHORT).show();
				
					Intent intent = new Intent(ResetActivity.this,MainFragmentActivity.class);
					startActivity(intent);
					finish();
				}
			}
		} catch (JSONException e) {
			pd.dismiss();
			e.printStackTrace();
		}
	}

	/**
	 * A transport failure at any step ends the chain; the reason is shown only when the service
	 * marks it as a hint.
	 */
	@Override
	public void onFailedLoad(String reason, boolean isHint) {
		pd.dismiss();
		if (isHint) {
			Toast.makeText(ResetActivity.this, reason, Toast.LENGTH_SHORT).show();
		}
	}

}
