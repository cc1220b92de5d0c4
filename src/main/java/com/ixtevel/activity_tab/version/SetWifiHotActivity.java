/*
 * Lets the user edit the hotspot name and password held in a cached MifiEntry and submit them to a
 * web endpoint. The fields are filled from SharedCache at startup and refilled when a broadcast
 * carrying "updateMifiSetting" arrives. Submit checks the input, Base64-encodes "ssid=...&pwd=..."
 * into one query parameter and hands the URL to LoadDataService. The JSON reply returns through
 * onSuccessLoad, which writes the new values back to the cache when the code is 1. A fast
 * rightward swipe over the layout, or the back image, closes the screen with a slide animation.
 */
package com.ixtevel.activity_tab.version;

import android.app.ProgressDialog;
import com.ixtevel.util.Constants;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.car.wifi.R;
import com.ixtevel.BaseActivity;
import com.ixtevel.bean.MifiEntry;
import com.ixtevel.loaddataservice.LoadDataService;
import com.ixtevel.loaddataservice.OnLoadDataListener;
import com.ixtevel.util.AppConstant;
import com.ixtevel.util.SharedCache;
import com.ixtevel.util.StringHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SetWifiHotActivity extends BaseActivity implements View.OnClickListener, OnLoadDataListener, View.OnTouchListener {
	/**
	 * Registered in initView and unregistered in onDestroy, so each created screen holds exactly
	 * one registration.
	 */
	private BroadcastReceiver receiver;

	private EditText nameET,passwordET;
	private Button resetBtn,submitBtn;
	private ImageView backIV;

	/*
	 * 记录手指按下时的横坐标。
	 */
	private float xDown;
	/*
	 * 记录手指移动时的横坐标。
	 */
	private float xMove;
	/*
	 * 用于计算手指滑动的速度。
	 */
	private VelocityTracker mVelocityTracker;
	/**
	 * Compared with getScrollVelocity, which reports pixels per second because it uses
	 * computeCurrentVelocity(1000).
	 */
	private static final int XSPEED_MIN = 200;
	/**
	 * Compared with the raw-pixel distance from the down point.
	 */
	private static final int XDISTANCE_MIN = 150;

	private SharedPreferences spBaseInfo;

	private String setMifiUrl;

	private MifiEntry mifiEntry;
	private LoadDataService mLoadDataService;
	private ProgressDialog pd;

	/**
	 * Set only by initMifiEntry and read by the broadcast receiver; initView does not fill them.
	 */
	private String mifiName,mifiPwd;
	private LinearLayout wifiHotLay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifi_hot);
		mLoadDataService = new LoadDataService(this);
		mLoadDataService.setLoadWBListener(this);
		initView();
	}

	/**
	 * If the cache returns null, getSSID throws and mifiEntry becomes null, but mifiName and
	 * mifiPwd keep any earlier values.
	 */
	public void initMifiEntry(){
		try {
			mifiEntry = (MifiEntry) SharedCache.getObject(SetWifiHotActivity.this, AppConstant.MIFI_ID);
			mifiName = mifiEntry.getSSID();
			mifiPwd = mifiEntry.getPwd();
		} catch (Exception e) {
			mifiEntry = null;
		}
	}
	public void registerReceiver(){
		receiver = new resetBroadcastReceiver();
		// The sender must use this exact action for the refresh to run.
		IntentFilter filter= new IntentFilter("com.ixtevel.NotifitionDataChanged");
		registerReceiver(receiver, filter);
	}

	public void unregisterReceiver(){
		unregisterReceiver(receiver);
	}

	private void initView() {
		backIV = (ImageView) findViewById(R.id.back);
		backIV.setOnClickListener(this);

		nameET = (EditText) findViewById(R.id.mifi_name);
		passwordET = (EditText) findViewById(R.id.mifi_password);

		resetBtn = (Button) findViewById(R.id.reset_btn);
		resetBtn.setOnClickListener(this);
		submitBtn = (Button) findViewById(R.id.submit_btn);
		submitBtn.setOnClickListener(this);

		try {
			mifiEntry = (MifiEntry) SharedCache.getObject(SetWifiHotActivity.this, AppConstant.MIFI_ID);
		} catch (Exception e) {
			mifiEntry = null;
		}

		if(mifiEntry!=null){
			nameET.setText(mifiEntry.getSSID());
			passwordET.setText(mifiEntry.getPwd());
		}
		wifiHotLay = (LinearLayout) findViewById(R.id.wifihot_layout);
		wifiHotLay.setOnTouchListener(this);

		// Tied to onCreate through initView, which pairs it with the unregister call in onDestroy.
		registerReceiver();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;

		case R.id.reset_btn:
			nameET.setText("");
			passwordET.setText("");
			break;
		case R.id.submit_btn:
			String ssid = nameET.getText().toString();
			String psw = passwordET.getText().toString();
			if(!StringHelper.isEmpty(ssid)){
				// The password is checked only once the name is known to be non-empty; it needs at
				// least 8 characters.
				if(StringHelper.isEmpty(psw)||psw.length()<8){
					Toast.makeText(this, R.string.pwd_not_less_eight, Toast.LENGTH_SHORT).show();
					return;
				}else{
					// This matches any character other than ASCII letters, digits, underscore or
					// CJK U+4E00 to U+9FA5, so find() returning true marks the name as invalid.
					// For example, "my car" fails because of the space, and "_car" fails the
					// leading-underscore test.
					String regEx  = "[^a-zA-Z0-9_\u4E00-\u9FA5]";
					Pattern p = Pattern.compile(regEx);
					Matcher m = p.matcher(ssid);
					if(!"_".equals(ssid.substring(0, 1))&&!m.find()){
						String MIFICFG_ = "ssid="+ssid+"&pwd="+psw;
						// NO_WRAP keeps line breaks out of the Base64 text, and Uri.encode then
						// escapes its '+', '/' and '=' for the query string.
						String MIFICFG = Base64.encodeToString(MIFICFG_.getBytes(), Base64.NO_WRAP);
						setMifiUrl = Constants.MIFI_WEBAPP_URL + "/setMifi.asp?MIFICFG="+Uri.encode(MIFICFG);
						mLoadDataService.onStartLoad("setMifi", setMifiUrl);
					}else{
						//显示错误
						Toast.makeText(this, R.string.hot_name_not_right, Toast.LENGTH_SHORT).show();
						return;
					}
				}
			}else{
				Toast.makeText(this, R.string.hot_name_not_null, Toast.LENGTH_SHORT).show();
				return;
			}
			// Reached only after a request has started; every failed check has already returned.
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver();
		super.onDestroy();
	}

	@Override
	public void onSuccessLoad(final String result) {
		try {
			JSONObject object = new JSONObject(result);
			String reqtype = object.getString("reqType");
			
			// The "result" member is itself a JSON string, so it is parsed a second time.
			JSONObject resultObj = new JSONObject(object.getString("result"));
			if("setMifi".equals(reqtype)){
				int code = resultObj.getInt("code");
				if(code==1){
				
					// The cache gets the field text as it is when the reply arrives.
					if(mifiEntry != null){
						mifiEntry.setSSID(nameET.getText().toString());
						mifiEntry.setPwd(passwordET.getText().toString());

						SharedCache.putObject(SetWifiHotActivity.this, AppConstant.MIFI_ID, mifiEntry);
					}
					// The toast and finish run only when the adapter shows position 0. Otherwise
					// the cache is updated and the screen stays open.
					if(MainFragmentActivity.adapter.getShowPosition()==0){
						Toast.makeText(this, R.string.wifi_changed, Toast.LENGTH_LONG).show();
						AppConstant.isBindSuccess = false;
						finish();
					}
				}else if(code==0){
					if(MainFragmentActivity.adapter.getShowPosition()==0){
						Toast.makeText(this, R.string.change_failed, Toast.LENGTH_SHORT).show();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailedLoad(String reason, boolean isHint) {
		Toast.makeText(this, reason, Toast.LENGTH_SHORT).show();

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every event is fed in before the switch, so the velocity includes the current move.
		createVelocityTracker(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xDown = event.getRawX();

			break;
		case MotionEvent.ACTION_MOVE:
			xMove = event.getRawX();
			/*
			 * 活动的距离
			 */
			int distanceX = (int) (xMove - xDown);
			/*
			 * 获取顺时速度
			 */
			int xSpeed = getScrollVelocity();
			/*
			 * 当滑动的距离大于我们设定的最小距离且滑动的瞬间速度大于我们设定的速度时，返回到上一个Activity
			 */
			if (distanceX > XDISTANCE_MIN && xSpeed > XSPEED_MIN) {
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
			break;
		case MotionEvent.ACTION_UP:
			recycleVelocityTracker();
			break;
		default:
			break;
		}
		// Consuming every event keeps MOVE and UP events coming to this listener.
		return true;
	}
	/**
	 * 创建VelocityTracker对象，并将触摸界面的滑动事件加入到VelocityTracker当中。
	 * 
	 * @param event
	 */
	private void createVelocityTracker(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
	}

	/**
	 * 回收VelocityTracker对象。
	 */
	private void recycleVelocityTracker() {
		mVelocityTracker.recycle();
		mVelocityTracker = null;
	}

	/**
	 * 获取手指在界面上滑动的速度。
	 * 
	 * @return 滑动速度，以每秒钟移动了多少像素值为单位。
	 */
	private int getScrollVelocity() {
		mVelocityTracker.computeCurrentVelocity(1000);
		int velocity = (int) mVelocityTracker.getXVelocity();
		// The sign is dropped here, so the direction test rests on distanceX alone.
		return Math.abs(velocity);
	}
	/**
	 * 创建一个广播接收者
	 */
	private final class resetBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String updateAction = intent.getStringExtra("updateActionName");
			// Other update names are ignored.
			if("updateMifiSetting".equals(updateAction)){//更新消息
				initMifiEntry();
					if(mifiName!=null&&nameET!=null){
						nameET.setText(mifiName);
					}
					if(mifiPwd!=null&&passwordET!=null){
						passwordET.setText(mifiPwd);
					}
			}
		}
	}
}
