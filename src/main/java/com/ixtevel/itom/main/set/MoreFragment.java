/*
 * Settings tab of the main screen: it shows the stored phone number and turns row taps into screen
 * launches or device commands. Rows that act on the device (WiFi, APN, tracking, restart, reset)
 * go ahead only when AppPreferences reports the device as both bound and reachable; otherwise a
 * mifi_unbind toast is shown. Restart, reset and unbind ask for confirmation first, then send one
 * AsyncRequest each, guarded by a flag so a second tap cannot start a parallel request while one
 * is pending. A successful restart or reset switches MainActivity to its flow tab. A successful
 * unbind records the behaviour, logs out and returns to PrefaceActivity.
 */
package com.ixtevel.itom.main.set;

import app.http.HttpException;
import com.ixtevel.util.Constants;
import app.http.ResponseListener;
import app.response.TypeReference;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.car.wifi.R;
import com.ixtevel.util.ToastUtils;
import com.ixtevel.activity.AsyncWorkTask;
import com.ixtevel.behavior.BehaviorRecord;
import com.ixtevel.itom.MainActivity;
import com.ixtevel.itom.PrefaceActivity;
import com.ixtevel.itom.TitleBarFragment;
import com.ixtevel.itom.prefs.AppPreferences;
import com.ixtevel.itom.prefs.DeviceIdUtils;
import com.ixtevel.itom.entity.Response;
import com.ixtevel.itom.entity.ResponseBaseResult;
import com.ixtevel.itom.entity.UnbindRequestItem;
import com.ixtevel.itom.entity.UserInfo;
import com.ixtevel.itom.volleyrequest.AsyncRequest;
import com.ixtevel.itom.volleyrequest.UserBehavior;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MoreFragment extends TitleBarFragment implements View.OnClickListener {

	private RelativeLayout languageLayout;
	private RelativeLayout aboutLayout;
	private RelativeLayout personalInfoLayout;
	private TextView phoneText;
	private View rootView;
	private Activity hostActivity;
	private RelativeLayout restartLayout;
	private RelativeLayout resetLayout;
	private RelativeLayout unbindLayout;
	private RelativeLayout wifiSettingsLayout;
	private RelativeLayout apnSettingsLayout;
	private RelativeLayout trackSwitchLayout;
	/**
	 * Each flag is set when its restart, reset or unbind request is sent and cleared in both its
	 * success and error callbacks; while it is true, further requests of that kind are dropped.
	 */
	private boolean restarting = false;
	private boolean resetting = false;
	private boolean unbinding = false;
	private boolean busy = false;
	/**
	 * Created lazily on first use and reused afterwards; it is shown only around a restart.
	 */
	private ProgressDialog progressDialog;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for dialogs, preferences and toasts; the request callbacks run later and use this
		// reference rather than getActivity().
		this.hostActivity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		((MainActivity) getActivity()).setFragment(3, this);
		// The layout is inflated and wired only once and then returned on later calls, so
		// listeners and field references stay bound across view recreation.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.activity_setting_layout,
					container, false);
			bindViews(rootView);
		}
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The same rootView is handed out again by onCreateView, so it is detached from its old
		// parent here; a view can have only one parent, and adding it to a new container would
		// otherwise fail.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
	}



	private void bindViews(View rootView) {
		languageLayout = (RelativeLayout) rootView
				.findViewById(R.id.languageselect);
		aboutLayout = (RelativeLayout) rootView.findViewById(R.id.about);
		personalInfoLayout = (RelativeLayout) rootView
				.findViewById(R.id.rl_personal_info);
		phoneText = (TextView) rootView.findViewById(R.id.phone);
		// The phone row is filled once, from the user saved at login; if no user is stored, the
		// text keeps its layout default.
		UserInfo userInfo = AppPreferences.loadUser(hostActivity);
		if (userInfo != null) {
			phoneText.setText(userInfo.getPhone());
		}
		personalInfoLayout.setOnClickListener(this);
		wifiSettingsLayout = (RelativeLayout) rootView
				.findViewById(R.id.rl_wifi_settings);
		wifiSettingsLayout.setOnClickListener(this);
		apnSettingsLayout = (RelativeLayout) rootView
				.findViewById(R.id.rl_apn_settings);
		apnSettingsLayout.setOnClickListener(this);
		restartLayout = (RelativeLayout) rootView.findViewById(R.id.rl_restart);
		restartLayout.setOnClickListener(this);
		resetLayout = (RelativeLayout) rootView.findViewById(R.id.rl_reset);
		resetLayout.setOnClickListener(this);
		unbindLayout = (RelativeLayout) rootView.findViewById(R.id.rl_unbind);
		unbindLayout.setOnClickListener(this);
		trackSwitchLayout = (RelativeLayout) rootView.findViewById(R.id.rl_track_switch);
		trackSwitchLayout.setOnClickListener(this);
		languageLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						LanguageSelectActivity.class);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(
						R.anim.in_from_right,
						R.anim.out_to_left);
			}
		});
		aboutLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), AboutActivity.class);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(
						R.anim.in_from_right,
						R.anim.out_to_left);
			}
		});
	}

	@Override
	public CharSequence getPageTitle(Context context) {
		return context.getString(R.string.more);
	}

	@Override
	public boolean onRightButtonClick() {
		return false;
	}

	@Override
	public void configRightButton(ImageView rightButton) {
		rightButton.setImageBitmap(null);
	}

	@Override
	public void configLeftButton(TextView leftButton) {
		leftButton.setText(null);
	}

	@Override
	public boolean onLeftButtonClick() {
		return false;
	}
	
	private void showProgress(){
		// Reuses one dialog, and the isShowing check keeps repeated calls from showing it a second
		// time.
		if(progressDialog == null){
			progressDialog = new ProgressDialog(hostActivity);
			progressDialog.setMessage(this.getString(R.string.isloading));
		}
		if(!progressDialog.isShowing()){
			progressDialog.show();
		}
	}
	
	private void hideProgress(){
		// Does nothing when the dialog was never created.
		if(progressDialog != null){
			progressDialog.dismiss();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_personal_info:
			this.openPersonalInfo();
			break;
		case R.id.rl_wifi_settings:
			// Device actions need both flags to be true; for example, a bound device whose
			// communication check failed still gets the mifi_unbind toast.
			if(AppPreferences.isMifiBound(this.hostActivity) && AppPreferences.isMifiCommunSuccess(this.hostActivity)){
				this.openWifiSettings();
			}else{
				ToastUtils.showToast(this.hostActivity, R.string.mifi_unbind);
			}
			
			break;
		case R.id.rl_apn_settings:
			if(AppPreferences.isMifiBound(this.hostActivity) && AppPreferences.isMifiCommunSuccess(this.hostActivity)){
				this.openApnSettings();
			}else{
				ToastUtils.showToast(this.hostActivity, R.string.mifi_unbind);
			}
			break;
		case R.id.rl_track_switch:
			if(AppPreferences.isMifiBound(this.hostActivity) && AppPreferences.isMifiCommunSuccess(this.hostActivity)){
				this.openTrackSettings();
			}else{
				ToastUtils.showToast(this.hostActivity, R.string.mifi_unbind);
			}
			break;
		case R.id.rl_restart:
			if(AppPreferences.isMifiBound(this.hostActivity) && AppPreferences.isMifiCommunSuccess(this.hostActivity)){
				// The progress dialog appears only after the user confirms, and either restart
				// callback hides it.
				showConfirmDialog(R.string.sure_to_reset, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//restart
						showProgress();
						restartRouter();
					}
				});
			}else{
				ToastUtils.showToast(this.hostActivity, R.string.mifi_unbind);
			}
			
			break;
		case R.id.rl_reset:
			if(AppPreferences.isMifiBound(this.hostActivity) && AppPreferences.isMifiCommunSuccess(this.hostActivity)){
				showConfirmDialog(R.string.sure_to_reset, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//reset
						resetSettings();
					}
				});
			}else{
				ToastUtils.showToast(this.hostActivity, R.string.mifi_unbind);
			}
			
			break;
		case R.id.rl_unbind:
			// Unbinding is confirmed but not gated on the bound or reachable flags, so it can be
			// requested in any state.
			showConfirmDialog(R.string.sure_to_reset, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// unbind
					unbindDevice();
				}
			});
			break;
		default:
			break;
		}
	}

	private void showConfirmDialog(int messageId, DialogInterface.OnClickListener listener) {
		// Builds a two-button dialog; the negative button has no listener, so cancelling only
		// closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
		builder.setTitle(R.string.are_you_sure);
		builder.setMessage(this.getString(messageId));
		builder.setPositiveButton(R.string.confirm, listener);
		builder.setNegativeButton(R.string.cancel, null);
		builder.show();
	}
	
	private void openTrackSettings() {
		Intent intent = new Intent(hostActivity, TrackSettingsActivity.class);
		hostActivity.startActivity(intent);
	}

	private void unbindDevice() {
		if(!unbinding){
			unbinding = true;
			sendUnbindRequest();
		}
	}

	private void sendUnbindRequest() {
		AsyncRequest.Builder builder = new AsyncRequest.Builder();
		builder.setModule("/user/unbindDevice");
		Map<String, String> map = new HashMap<String, String>();
		// Token and phone come from the login store and the device id from the device store; a
		// missing value is sent as an empty string rather than blocking the request.
		SharedPreferences sp = hostActivity.getSharedPreferences("user_account", Activity.MODE_PRIVATE);
		String token = sp.getString("user_itonCarFiToken", "");
		String phone = sp.getString("user_phone", ""); 
		String mifiId = hostActivity.getSharedPreferences("iton_mifi", Activity.MODE_PRIVATE).getString("mifi_id", "");
		// The token goes in a request header, while phone and device id travel in the POST body
		// object.
		map.put("itonCarFiToken", token);
		builder.addRequestHeaders(map);
		UnbindRequestItem item = new UnbindRequestItem();
		item.setPhone(phone);
		item.setMifi_id(mifiId);
		builder.setRequestBody(item);
		// The anonymous TypeReference subclass keeps the generic type Response<ResponseBaseResult>
		// at runtime, so the reply can be parsed into it.
		Type reponseType = new TypeReference<Response<ResponseBaseResult>>() {
		}.getType();
		builder.setResponseType(reponseType);
		builder.setResponseListener(new ResponseListener() {

			@Override
			public void onResponse(Object responseObject) {
				// The cast matches the response type set above; the actual handling is in
				// handleResponse.
				handleResponse((Response<ResponseBaseResult>) responseObject);
			}

			@Override
			public void onErrorResponse(HttpException httpException) {
				unbinding = false;
				Toast.makeText(hostActivity, R.string.unbind_failed, Toast.LENGTH_SHORT).show();
			}

			public void handleResponse(Response<ResponseBaseResult> response) {
				// The flag is cleared before the null check, so a null response still lets the
				// user try again.
				unbinding = false;
				if (response == null) {
					return;
				}
				// Only code 1 counts as success; any other code shows the failure toast.
				if (response.getCode() == 1) {
					// The unbind event is recorded in the background with the current time before
					// the screen is left.
					BehaviorRecord behavior = new BehaviorRecord(
							UserBehavior.unbindCarNew, System.currentTimeMillis());
					AsyncWorkTask work = new AsyncWorkTask(hostActivity,
							behavior);
					work.execute();
					Toast.makeText(hostActivity, R.string.unbind_success,
							Toast.LENGTH_SHORT).show();
					returnToPreface();
				} else {
					Toast.makeText(hostActivity, R.string.unbind_failed,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		builder.build().post();

	}
	
	private void returnToPreface(){
		// The 1500 ms delay lets the success toast show before logout clears the stored session
		// and the host activity is replaced by PrefaceActivity.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				AppPreferences.logout(hostActivity);
				Intent intent = new Intent(hostActivity, PrefaceActivity.class);
				startActivity(intent);
				hostActivity.finish();
			}
		}, 1500);
	}

	private void resetSettings() {
		if(!resetting){
			resetting = true;
			sendResetRequest();
		}
	}

	private void sendResetRequest() {
		AsyncRequest.Builder builder = new AsyncRequest.Builder();
		// Reset and restart are sent as GET requests to the address in Constants.MIFI_WEBAPP_URL
		// rather than to the module path used for unbinding.
		builder.setCustomModule(Constants.MIFI_WEBAPP_URL);
		builder.setModule("/defultset.asp");
		
		// mob_id is listed in the no-encode set, so the device id is added to the query without
		// URL encoding.
		Set<String> encodeFilter = new HashSet<String>();
		encodeFilter.add("mob_id");
		builder.addParameterNoEncodeFilterSet(encodeFilter);
		builder.addQueryParameter("mob_id", DeviceIdUtils.getDeviceId(hostActivity));
		Type reponseType = new TypeReference<Response<String>>() {
		}.getType();
		builder.setResponseType(reponseType);
		builder.setResponseListener(new ResponseListener() {

			@Override
			public void onResponse(Object responseObject) {
				handleResponse((Response<String>) responseObject);
			}

			@Override
			public void onErrorResponse(HttpException httpException) {
				resetting = false;
				Toast.makeText(hostActivity, R.string.reset_failed, Toast.LENGTH_SHORT).show();
			}

			public void handleResponse(Response<String> response) {
				// Cleared first for the same reason as in the unbind handler: a null response must
				// not leave the action blocked.
				resetting = false;
				if (response == null) {
					return;
				}
				if (response.getCode() == 1) {
					Toast.makeText(hostActivity, R.string.reset_success,
							Toast.LENGTH_SHORT).show();
					refreshMain();
				} else {
					Toast.makeText(hostActivity, R.string.reset_failed,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		builder.build().get();
	}

	private void restartRouter() {
		if(!restarting){
			restarting = true;
			sendRestartRequest();
		}
	}

	private void sendRestartRequest() {
		AsyncRequest.Builder builder = new AsyncRequest.Builder();
		builder.setCustomModule(Constants.MIFI_WEBAPP_URL);
		builder.setModule("/reboot.asp");
		Type reponseType = new TypeReference<Response<String>>() {
		}.getType();
		builder.setResponseType(reponseType);
		builder.setResponseListener(new ResponseListener() {

			@Override
			public void onResponse(Object responseObject) {
				handleResponse((Response<String>) responseObject);
			}

			@Override
			public void onErrorResponse(HttpException httpException) {
				// Both restart callbacks hide the progress dialog first, so it is dismissed
				// whatever the outcome, including a null response.
				hideProgress();
				restarting = false;
				Toast.makeText(hostActivity, R.string.restart_failed, Toast.LENGTH_SHORT).show();
			}

			public void handleResponse(Response<String> response) {
				hideProgress();
				restarting = false;
				if (response == null) {
					return;
				}
				if (response.getCode() == 1) {
					Toast.makeText(hostActivity, R.string.restart_success,
							Toast.LENGTH_SHORT).show();
					refreshMain();
				} else {
					Toast.makeText(hostActivity, R.string.restart_failed,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		builder.build().get();
	}

	private void refreshMain() {
		// getActivity() returns null once the fragment is detached, so a reply that arrives after
		// that skips the tab switch.
		if (this.getActivity() != null) {
			((MainActivity) this.getActivity()).selectFlowTab();
		}
	}
	
	/**
	 * Opens the APN screen with the same slide-in transition as the language and about rows.
	 */
	private void openApnSettings() {
		Intent intent = new Intent(getActivity(),
				SetAPNActivity.class);
		getActivity().startActivity(intent);
		getActivity().overridePendingTransition(
				R.anim.in_from_right, R.anim.out_to_left);
	}
	
	private void openWifiSettings(){
		// Nothing is launched when the fragment currently has no activity.
		Activity activity = getActivity();
		if(activity != null){
			Intent intent = new Intent(activity, WifiSettingsActivity.class);
			startActivity(intent);
		}
		
	}
	
	private void openPersonalInfo(){
		Activity activity = getActivity();
		if(activity != null){
			Intent intent = new Intent(activity, PersonalInfoActivity.class);
			startActivity(intent);
		}
	}

}
