/*
 * Asks for a new Wi-Fi password and sends it, with the cached SSID, to setMifi.asp. On success it
 * stores the password in the cached MifiEntry, clears the first-start flag and opens
 * MainFragmentActivity. The flag is set true as soon as the screen is created, so it stays true
 * until a password has been accepted. When the cached entry's isReset value is "1", a resetSwitch
 * request also follows a successful setMifi.
 */
package com.ixtevel.activity_tab.version;

import android.app.ProgressDialog;
import com.ixtevel.util.Constants;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.car.wifi.R;
import com.ixtevel.BaseActivity;
import com.ixtevel.bean.MifiEntry;
import com.ixtevel.loaddataservice.LoadDataService;
import com.ixtevel.loaddataservice.OnLoadDataListener;
import com.ixtevel.util.AppConstant;
import com.ixtevel.util.SharedCache;
import com.ixtevel.util.StringHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPasswordActivity extends BaseActivity implements
		OnLoadDataListener {

	private EditText mifi_password;
	private Button sureBtn;
	private ProgressDialog pd;
	private LoadDataService mLoadDataService;
	private String setMifiUrl,resetSwitchUrl;
	private SharedPreferences.Editor baseInfoEdit;
	private SharedPreferences spBaseInfo;
	/**
	 * Loaded on each click and reused in onSuccessLoad, so the setMifi reply updates the entry
	 * that was read at click time.
	 */
	private MifiEntry mifiEntry;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SharedPreferences sp = getSharedPreferences("shared_preferences_first_start",MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putBoolean("shared_preferences_first_start_key", true);
		e.commit();
		
		setContentView(R.layout.activity_set_password);

		pd = new ProgressDialog(this);
		pd.setCancelable(false);
		pd.setMessage("loading...");
		mLoadDataService = new LoadDataService(this);
		mLoadDataService.setLoadWBListener(this);
		spBaseInfo = getSharedPreferences("shared_preferences_base_info", MODE_PRIVATE);
		baseInfoEdit = spBaseInfo.edit();

		mifi_password = (EditText) findViewById(R.id.mifi_password);
		sureBtn = (Button) findViewById(R.id.sure_btn);
		sureBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(sureBtn.getWindowToken(), 0); // 强制隐藏键盘

				pd.show();
				mifiEntry = (MifiEntry)SharedCache.getObject(SetPasswordActivity.this,AppConstant.MIFI_ID);
				String ssid =mifiEntry.getSSID();
				String psw =mifi_password.getText().toString();
				// The trimmed length must be at least 8, but the untrimmed text is sent. For
				// example, "abcdefg " trims to 7 characters and is rejected.
				if(!StringHelper.isEmpty(psw) && psw.trim().length()>=8){
	           
      			// The cached SSID and the typed password are joined and Base64-encoded without
      			// line breaks to form the MIFICFG value.
      			String MIFICFG_ = "ssid="+ssid+"&pwd="+psw;
      					String MIFICFG = Base64.encodeToString(MIFICFG_
      							.getBytes(), Base64.NO_WRAP);

      				setMifiUrl = Constants.MIFI_WEBAPP_URL
      						+ "/setMifi.asp?MIFICFG=" + MIFICFG;

      				mLoadDataService.onStartLoad("setMifi", setMifiUrl);
	           
				}else{
					pd.dismiss();
					Toast.makeText(SetPasswordActivity.this, R.string.pwd_not_less_eight, Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	@Override
	public void onSuccessLoad(String result) {
		try {
			JSONObject object = new JSONObject(result);
			String reqtype = object.getString("reqType");
			JSONObject resultObj = new JSONObject(object.getString("result"));

			// resetSwitch replies only report failure. Success is silent because the screen has
			// already moved on after setMifi.
			if ("resetSwitch".equals(reqtype)) {
				int code = resultObj.getInt("code");
				if (code == 0) {
					Toast.makeText(SetPasswordActivity.this,
							R.string.recovery_fail, Toast.LENGTH_SHORT)
							.show();
				}
			}

			if ("setMifi".equals(reqtype)) {
				pd.dismiss();
				int code = resultObj.getInt("code");
				if (code == 0) {
					Toast.makeText(SetPasswordActivity.this, R.string.net_opt_fail,
							Toast.LENGTH_SHORT).show();
				} else {
					
					// The reset request starts before this activity finishes; its reply is handled
					// by the resetSwitch check above.
					if("1".equals(mifiEntry.getisReset())){
						
						//恢复出厂设置
						resetSwitchUrl = Constants.MIFI_WEBAPP_URL + "/resetSwitch.asp";
						mLoadDataService.onStartLoad("resetSwitch",
								resetSwitchUrl);
					}
					
					Toast.makeText(SetPasswordActivity.this, R.string.pwd_setting_success,
						Toast.LENGTH_LONG).show();
					
					
					// The cache now holds the password the box accepted, replacing the null that
					// ResetActivity's restore path wrote.
					mifiEntry.setPwd(mifi_password.getText().toString());
					SharedCache.putObject(this, AppConstant.MIFI_ID, mifiEntry);
					
					SharedPreferences sp = getSharedPreferences("shared_preferences_first_start",MODE_PRIVATE);
					SharedPreferences.Editor e = sp.edit();
					e.putBoolean("shared_preferences_first_start_key", false);
					e.commit();
					
					Intent intent = new Intent(SetPasswordActivity.this,
							MainFragmentActivity.class);
					startActivity(intent);
					finish();
				}
			}
		} catch (JSONException e) {
			// A malformed reply closes the dialog so the user can try again.
			pd.dismiss();
			e.printStackTrace();
		}
	}

	/**
	 * Network failures close the dialog; the reason is shown only when it is flagged as a hint.
	 */
	@Override
	public void onFailedLoad(String reason, boolean isHint) {
		pd.dismiss();
		if (isHint) {
			Toast.makeText(SetPasswordActivity.this, reason,
					Toast.LENGTH_SHORT).show();
		}
	}

}
