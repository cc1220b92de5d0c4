/*
 * Builds the settings "about" screen, where each row opens a sub-screen, a fast rightward swipe on
 * the about row closes the screen, and the firmware row runs a version check. The check reads the
 * device's system version from the "iton_mifi" preferences and sends it to the
 * "/versionInfo/update" module. On success it compares the returned firm and uboot versions with
 * those stored by AppPreferences. It then sets flags in the "gujian_sp" preferences to 1 unless
 * they already hold 2, and opens GujianUpdateActivity with the server's item. The gujianRequesting
 * field stops a second check from starting while one is in flight.
 */
package com.ixtevel.itom.main.set;

import app.http.HttpException;
import app.http.ResponseListener;
import app.response.TypeReference;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.car.wifi.R;
import com.ixtevel.itom.component.TitleFragmentActivity;
import com.ixtevel.itom.entity.GujianItem;
import com.ixtevel.itom.entity.Mifi;
import com.ixtevel.itom.entity.Response;
import com.ixtevel.itom.prefs.AppPreferences;
import com.ixtevel.itom.volleyrequest.AsyncRequest;
import com.ixtevel.util.ToastUtils;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.TreeMap;

@SuppressLint("NewApi")
public class AboutActivity extends TitleFragmentActivity implements View.OnClickListener, View.OnTouchListener {

	/**
	 * Rows that navigate on click; aboutLayout instead gets the touch listener for the
	 * swipe-to-close gesture.
	 */
	private RelativeLayout functionLayout, questionLayout, serviceLayout, buyLayout, aboutLayout, updateLayout,
			gujianUpdateLayout;

	private TextView disclaimerView;

	/**
	 * downX is the raw x at ACTION_DOWN and moveX the latest raw x during ACTION_MOVE; their
	 * difference is the swipe distance in pixels.
	 */
	private float downX, moveX;

	/**
	 * Horizontal speed in pixels per second, because getSwipeVelocity computes velocity over 1000
	 * ms.
	 */
	private static final int SWIPE_VELOCITY_THRESHOLD = 200;

	/**
	 * Minimum rightward travel in pixels between the down event and the current move event.
	 */
	private static final int SWIPE_DISTANCE_THRESHOLD = 150;

	private VelocityTracker velocityTracker;

	/**
	 * Set before the request is sent and cleared in both response callbacks; while it is true,
	 * taps on the firmware row do nothing.
	 */
	private boolean gujianRequesting = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initViews();
	}

	private void initViews() {
		setTitle(R.string.about_chemiao);
		getLeftbutton().setImageResource(R.drawable.nav_back);
		functionLayout = (RelativeLayout) findViewById(R.id.function_layout);
		functionLayout.setOnClickListener(this);
		questionLayout = (RelativeLayout) findViewById(R.id.question_layout);
		questionLayout.setOnClickListener(this);
		serviceLayout = (RelativeLayout) findViewById(R.id.service_layout);//售后服务
		serviceLayout.setOnClickListener(this);
		buyLayout = (RelativeLayout) findViewById(R.id.buy_layout);
		buyLayout.setOnClickListener(this);
		aboutLayout = (RelativeLayout) findViewById(R.id.about_layout);
		aboutLayout.setOnTouchListener(this);
		updateLayout = (RelativeLayout) findViewById(R.id.update_layout);
		updateLayout.setOnClickListener(this);
		gujianUpdateLayout = (RelativeLayout) findViewById(R.id.rl_gujian_update);
		gujianUpdateLayout.setOnClickListener(this);
		disclaimerView = (TextView) findViewById(R.id.disclaimer);
		disclaimerView.setOnClickListener(this);
	}

	@Override
	public void onLeftButtonClick() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.function_layout:
			startActivity(new Intent(this, FunctionActivity.class));
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.question_layout:
			startActivity(new Intent(this, QuestionActivity.class));
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.service_layout:
			startActivity(new Intent(this, ServiceActivity.class));
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.buy_layout:
			startActivity(new Intent(this, BuyActivity.class));
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.update_layout:
			startActivity(new Intent(this, UpdateActivity.class));
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.rl_gujian_update:
			// Taps during a pending request are dropped silently; a new check needs a bound device
			// whose communication succeeded, otherwise the unbind toast shows.
			if(!gujianRequesting){
				if(AppPreferences.isMifiBound(this) && AppPreferences.isMifiCommunSuccess(this))
					checkGujianUpdate();
				else 
					ToastUtils.showToast(this, R.string.mifi_unbind);
			}
			break;
		case R.id.disclaimer:
			startActivity(new Intent(this, DisclaimerActivity.class));
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		default:
			break;
		}
	}

	private void checkGujianUpdate(){
		// Falls back to an empty string when no system version was saved; that empty value is
		// still sent as sys_ver and makes updateGujianState flag an upgrade.
		final String sysVer = getSharedPreferences("iton_mifi", MODE_PRIVATE)
				.getString("mifi_sys_ver", "");
		// Set before sending so a quick second tap cannot start another request.
		gujianRequesting = true;
        
		AsyncRequest.Builder builder = new AsyncRequest.Builder();
        builder.setModule("/versionInfo/update");
        Map<String, String> params = new TreeMap<String, String>();
        params.put("sys_ver", sysVer);
        builder.addQueryParameters(params);
        // The anonymous TypeReference subclass captures the generic type, so the body is parsed
        // into Response<GujianItem>, which onResponse then casts.
        Type type = new TypeReference<Response<GujianItem>>(){}.getType();
        builder.setResponseType(type);
        builder.setResponseListener(new ResponseListener(){

			@Override
			public void onResponse(Object response) {
				handleGujianResponse((Response<GujianItem>)response);
			}

			@Override
			public void onErrorResponse(HttpException error) {
				gujianRequesting = false;
				Toast.makeText(AboutActivity.this, R.string.get_gujian_info_failed, Toast.LENGTH_SHORT).show();
			}
        	// Clears the in-flight flag first so every outcome, even a null response, re-enables
        	// the row. Code 1 with a result sets flags and opens the update screen; other codes
        	// show the result's description when present, else a generic failure toast.
        	public void handleGujianResponse(Response<GujianItem> response) {
        		gujianRequesting = false;
        		if(response == null)
        			return;
        		
        		if(response.getCode() == 1){
        			GujianItem gujianItem = response.getResult();
        			if(gujianItem != null){
        				// Stored device firm and uboot versions form the old side of each
        				// comparison.
        				Mifi mifi = AppPreferences.loadMifiVersions(AboutActivity.this);
        				// 更新固件的新版本标志
        				boolean anyUpgradable = updateGujianState(sysVer,
        						mifi.getF_ver(), mifi.getU_ver(), gujianItem);
        				
        				if(anyUpgradable){
        					
        					SharedPreferences sp = getSharedPreferences("gujian_sp", MODE_PRIVATE);
        					// gujian_state becomes 1 only if it is not already 2, so a stored 0
        					// becomes 1 while a stored 2 is kept.
        					if(sp.getInt("gujian_state", 0) != 2){
        						sp.edit().putInt("gujian_state", 1).commit();
        					}
        				}

        				// Opens even when nothing was flagged, so the server's item is shown
        				// either way.
        				openGujianUpdate(gujianItem);
        			}else{
        				Toast.makeText(AboutActivity.this, R.string.get_gujian_info_failed, Toast.LENGTH_SHORT).show();
        			}
        		}else if(response.getResult() != null){
        			Toast.makeText(AboutActivity.this, response.getResult().getDescription(), Toast.LENGTH_SHORT).show();
        		}else{
        			Toast.makeText(AboutActivity.this, R.string.get_gujian_info_failed, Toast.LENGTH_SHORT).show();
        		}
        	}
        });
        // Sends a GET and returns at once; the flags change only later, inside the listener.
        builder.build().get();
	}

	
	
	/**
	 * Returns whether at least one component was flagged, writing firm_state and uboot_state as 1
	 * in gujian_sp without overwriting a 2. An empty or the listed system version flags firm
	 * always and uboot whenever the server sent one; otherwise each component is flagged only when
	 * its comparison finds a newer build.
	 */
	private boolean updateGujianState(String mifiVer, String firm,
			String uboot, GujianItem gujianItem) {
		boolean anyUpgradable = false;
		if(TextUtils.isEmpty(mifiVer) || "MT7620A_linux-2.6.36.x".equals(mifiVer)){
			// 设备的系统版本有问题，固件一律需要升级
			anyUpgradable = true;
			SharedPreferences sp = getSharedPreferences("gujian_sp", MODE_PRIVATE);
			if(sp.getInt("firm_state", 0) != 2){
				sp.edit().putInt("firm_state", 1).commit();
			}
			
			// 服务器返回了uboot版本时，uboot也标记为有新版本
			if(!TextUtils.isEmpty(gujianItem.getUboot())){
				sp = getSharedPreferences("gujian_sp", MODE_PRIVATE);
				if(sp.getInt("uboot_state", 0) != 2){
					sp.edit().putInt("uboot_state", 1).commit();
				}
			}
		}else{
			// The two comparisons are independent, so one call can flag both firm and uboot.
			if(isFirmUpgradable(firm, gujianItem.getFirm())){
				SharedPreferences sp = getSharedPreferences("gujian_sp", MODE_PRIVATE);
				if(sp.getInt("firm_state", 0) != 2){
					sp.edit().putInt("firm_state", 1).commit();
				}
				anyUpgradable = true;
			}
			
			if(isUbootUpgradable(uboot, gujianItem.getUboot())){
				SharedPreferences sp = getSharedPreferences("gujian_sp", MODE_PRIVATE);
				if(sp.getInt("uboot_state", 0) != 2){
					sp.edit().putInt("uboot_state", 1).commit();
				}
				anyUpgradable = true;
			}
		}
		
		return anyUpgradable;
	}
	
	/**
	 * True only when both versions belong to the same family and share the four-character model
	 * after the prefix, and the number after the last "L" is larger in newVer. Versions containing
	 * "I901L_R_B" are checked first, then those containing "FB"; anything else, or an empty side,
	 * gives false.
	 */
	private boolean isFirmUpgradable(String oldVer, String newVer){
		if(TextUtils.isEmpty(oldVer) || TextUtils.isEmpty(newVer)){
			return false;
		}
		
		boolean upgradable = false;
		String firmIdentify = "I901L_R_B";
		//新固件版本格式：FB + 4位型号 + 大写L + 数字版本
		String newFormatIdentify = "FB";
		if(oldVer.indexOf(firmIdentify) != -1){
			if(newVer.indexOf(firmIdentify) != -1){
				// The model is taken at a fixed offset equal to the identifier's length, counted
				// from the start of the string rather than from where indexOf found the
				// identifier.
				String oldMode = oldVer.substring(firmIdentify.length(),
						firmIdentify.length() + 4);
				String newMode = newVer.substring(firmIdentify.length(),
						firmIdentify.length() + 4);
				
				if(newMode.equals(oldMode)){// 型号一样才可能需要升级
					// 比较版本号，最后一个大写字母L后面的数字表示版本号
					int oldIndex = oldVer.lastIndexOf("L");
					int newIndex = newVer.lastIndexOf("L");
					
					if(oldIndex != -1 && newIndex != -1){
						String oldBuild = oldVer.substring(oldIndex + 1);
						String newBuild = newVer.substring(newIndex + 1);
						// Compared as integers, so a build "10" beats "9", which a string
						// comparison would not.
						if(Integer.parseInt(newBuild) > Integer.parseInt(oldBuild))
							upgradable = true;
					}
				}
			}
		}else if(oldVer.indexOf(newFormatIdentify)!=-1){
			if(newVer.indexOf(newFormatIdentify)!=-1){//新固件
				String oldMode = oldVer.substring(newFormatIdentify.length(),
						newFormatIdentify.length() + 4);
				String newMode = newVer.substring(newFormatIdentify.length(),
						newFormatIdentify.length() + 4);

				// Example: old "FBABCDL12" and new "FBABCDL15" both give model "ABCD" from
				// positions 2 to 5, then builds 12 and 15, and 15 > 12 returns true.
				if(newMode.equals(oldMode)){// 型号一样才可能需要升级
					// 比较版本号，最后一个大写字母L后面的数字表示版本号
					int oldIndex = oldVer.lastIndexOf("L");
					int newIndex = newVer.lastIndexOf("L");

					if(oldIndex != -1 && newIndex != -1){
						String oldBuild = oldVer.substring(oldIndex + 1);
						String newBuild = newVer.substring(newIndex + 1);
						if(Integer.parseInt(newBuild) > Integer.parseInt(oldBuild))
							upgradable = true;
					}
				}
			}
		}
		
		return upgradable;
	}
	
    /**
     * Same scheme as isFirmUpgradable with one family: both must contain "UB", share the
     * characters at positions 2 to 5, and have a greater number after the last "L" in newVer. For
     * example, "UBABCDL3" against "UBABCDL4" returns true.
     */
    private boolean isUbootUpgradable(String oldVer, String newVer){
		if(TextUtils.isEmpty(oldVer) || TextUtils.isEmpty(newVer)){
			return false;
		}
		
		boolean upgradable = false;
		// uboot版本格式：UB + 4位型号 + 大写L + 数字版本
		String ubootHead = "UB";
		if(oldVer.indexOf(ubootHead) != -1 && newVer.indexOf(ubootHead) != -1){
			String oldMode = oldVer.substring(ubootHead.length(), ubootHead.length() + 4);
			String newMode = newVer.substring(ubootHead.length(), ubootHead.length() + 4);
			
			if(newMode.equals(oldMode)){// 型号一样才可能需要升级
				// 比较版本号，最后一个大写字母L后面的数字表示版本号
				int oldIndex = oldVer.lastIndexOf("L");
				int newIndex = newVer.lastIndexOf("L");
				
				if(oldIndex != -1 && newIndex != -1){
					String oldBuild = oldVer.substring(oldIndex + 1);
					String newBuild = newVer.substring(newIndex + 1);
					if(Integer.parseInt(newBuild) > Integer.parseInt(oldBuild))
						upgradable = true;
				}
			}
		}
		
		return upgradable;
	}

	private void openGujianUpdate(GujianItem gujianItem){
		Intent intent = new Intent(this, GujianUpdateActivity.class);
		// The item travels as an extra under "key_gujian_item", so GujianItem must be Serializable
		// or Parcelable for this putExtra overload.
		intent.putExtra("key_gujian_item", gujianItem);
		startActivity(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Every event, including the down event, is fed to the tracker so the velocity covers the
		// whole gesture.
		trackVelocity(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getRawX();
			break;
		case MotionEvent.ACTION_MOVE:
			moveX = event.getRawX();
			// Positive only for rightward motion. Example: down at 100 and move at 300 gives 200 >
			// 150, and the screen closes if the speed also exceeds 200 px/s.
			int distanceX = (int) (moveX - downX);
			int velocity = getSwipeVelocity();
			if (distanceX > SWIPE_DISTANCE_THRESHOLD && velocity > SWIPE_VELOCITY_THRESHOLD) {
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}

			break;
		case MotionEvent.ACTION_UP:
			releaseVelocityTracker();
			break;
		}
		// Consuming every event keeps the about row receiving the move and up events of the same
		// gesture.
		return true;
	}
	
	/**
	 * 
	 * Track the velocity of move action
	 * 
	 * @param event
	 */
	private void trackVelocity(MotionEvent event) {
		if (null == velocityTracker) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
	}

	/**
	 * 
	 * Release the velocity tracker for switch page
	 * 
	 */
	private void releaseVelocityTracker() {
		// Returns the tracker to the system pool; nulling it makes trackVelocity obtain a fresh
		// one for the next gesture.
		velocityTracker.recycle();
		velocityTracker = null;
	}

	/**
	 * 
	 * Get the velocity of move action in x aixs
	 * 
	 * @return The velocity of move action
	 */
	private int getSwipeVelocity() {
		velocityTracker.computeCurrentVelocity(1000);
		// The absolute value drops direction, which onTouch takes only from distanceX.
		return Math.abs((int) velocityTracker.getXVelocity());
	}
}
