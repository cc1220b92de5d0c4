/*
 * Reacts to Wi-Fi broadcasts for a signed-in user. On connect, or when Wi-Fi is enabled, it asks
 * the device web app at Constants.MIFI_WEBAPP_URL to bind this phone; on disconnect, or when Wi-Fi
 * is disabled, it clears the saved bound flags. The bind reply carries the device's Mifi record,
 * which is checked against the id saved in preferences. No saved id broadcasts action_check_meow,
 * a matching id marks the device bound, and a different id opens a BindDialog in the current
 * activity. From that dialog the user can keep the binding or reset it, which posts
 * /user/unbindDevice and broadcasts action_exit_login on success.
 */
package com.ixtevel.itom;

import app.http.HttpException;
import app.http.ResponseListener;
import app.response.TypeReference;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.car.wifi.R;
import com.ixtevel.AppAplication;
import com.ixtevel.activity.AsyncWorkTask;
import com.ixtevel.behavior.BehaviorRecord;
import com.ixtevel.itom.entity.Mifi;
import com.ixtevel.itom.entity.Response;
import com.ixtevel.itom.entity.ResponseBaseResult;
import com.ixtevel.itom.entity.UnbindRequestItem;
import com.ixtevel.itom.prefs.AppPreferences;
import com.ixtevel.itom.prefs.DeviceIdUtils;
import com.ixtevel.itom.volleyrequest.AsyncRequest;
import com.ixtevel.itom.volleyrequest.UserBehavior;
import com.ixtevel.network.EmptyRequestCallback;
import com.ixtevel.network.RequestManager;
import com.ixtevel.util.Constants;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络切换接收器，在网络切换时收到通知。<br>
 */
public class NetworkReceiver extends BroadcastReceiver
{
	
	/**
	 * Dialog built by mifiDialog; both click listeners dismiss it only if it is still showing.
	 */
	private Dialog dialog;
	private BindDialog mifiDialog;
	/**
	 * Context of the latest broadcast, replaced on every onReceive and used by all later callbacks
	 * and listeners.
	 */
	private Context context;
	/**
	 * True while an unbind request is in flight, so repeated confirmations send only one request;
	 * both reply callbacks reset it.
	 */
	private boolean unbinding;
	/**
	 * Mifi id saved in preferences, read again on each broadcast; an empty string means no device
	 * has been saved.
	 */
	private String boundMifiId;

    public NetworkReceiver() {
    	unbinding = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    	this.context = context;
    	SharedPreferences pref = AppPreferences.getAccountPrefs(context);
		String token = pref.getString("user_itonCarFiToken", "");
		// No saved token means no signed-in user, so every broadcast is ignored.
		if(token==null || "".equals(token)){
			return;
		} else {
			boundMifiId = AppPreferences.getMifiPrefs(context).getString("mifi_id", "");
			Log.d("NetworkReceiver", "user_bind_mifi_id:" + boundMifiId);
			
			// Only the CONNECTED and DISCONNECTED states act; other states such as CONNECTING
			// change nothing.
			if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				 Log.d("NetworkReceiver", "NETWORK_STATE_CHANGED_ACTION state:" + info.getState());
				 if(info.getState().equals(NetworkInfo.State.CONNECTED)) {
					 bindMifi();
				 } else if(info.getState().equals(NetworkInfo.State.DISCONNECTED)) {
					 AppPreferences.saveMifiBound(context, false);
					 AppPreferences.saveWifiBound(context, false);
				 }
			} else if(intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)){
				// A missing extra defaults to DISABLED and clears the flags; the ENABLING and
				// DISABLING states are ignored.
				int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
				if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
					AppPreferences.saveMifiBound(context, false);
					AppPreferences.saveWifiBound(context, false);
				} else if(wifiState == WifiManager.WIFI_STATE_ENABLED) {
					bindMifi();
				}
			}
		}
    }
    
    
    
    /**
     * Sends this phone's device id to bindMifi.asp. Any reply that reaches onSuccess first sets
     * the Wi-Fi-bound flag, while onError clears both bound flags.
     */
    public void bindMifi() {
		RequestManager requestManager= RequestManager.getInstance();
		requestManager.setContext(context);
		Map<String, String> map = new HashMap<String, String>();
		map.put("mob_id", DeviceIdUtils.getDeviceId(context));
		map.put("svr_addr", "mifi-server.example");
		requestManager.sendRequest(true, Constants.MIFI_WEBAPP_URL + "/bindMifi.asp", map, "UTF-8",new EmptyRequestCallback() {	
			
			@Override
			public void onSuccess(String response) {
				AppPreferences.saveWifiBound(context, true);
				
				// 解析json
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(response);
					// Only code 1 is processed further; result is itself a JSON string, so it is
					// parsed a second time.
					int code = jsonObject.getInt("code");
					if (code == 1) {
						String result = jsonObject.getString("result");
						jsonObject = new JSONObject(result);
						String ssid = jsonObject.getString("ssid");
						// 按ISO8859-1重新解码为UTF-8
						try {
							// Turns the ssid's characters back into ISO8859-1 bytes and reads
							// those bytes as UTF-8, which recovers non-ASCII names that had been
							// decoded one byte per character; on failure the value read above
							// stays.
							ssid = new String(jsonObject.getString("ssid").getBytes("ISO8859-1"), "UTF-8");
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						} catch (Exception e2) {
							e2.printStackTrace();
						}
						
						// parseJson reads the same result string, so the re-decoded ssid has to be
						// set on the Mifi afterwards.
						Mifi mifi = Mifi.parseJson(result);
						mifi.setSsid(ssid);
						
						if(!TextUtils.isEmpty(mifi.getMifi_id())) {
							// With no saved id, the Mifi is sent as an extra in an
							// action_check_meow broadcast for another part of the app to handle.
							if (TextUtils.isEmpty(boundMifiId)) {
								Intent meowIntent = new Intent("action_check_meow");
								meowIntent.putExtra("meow_wifi", mifi);
								context.sendBroadcast(meowIntent);
							} else if(!mifi.getMifi_id().replace("\n", "").equals(boundMifiId)){
								try {
									ActivityManager activityManager = (ActivityManager) 
										context.getSystemService(Context.ACTIVITY_SERVICE);
									// A null task list, or no current activity, skips the dialog
									// and sets Constants.isRunning instead.
									List<ActivityManager.RunningTaskInfo> taskInfo =activityManager.getRunningTasks(1);
									if(null == taskInfo ){
										Constants.isRunning = true;
										return;
									}
									ComponentName topActivity = taskInfo.get(0).topActivity; 
									if(null ==  AppAplication.getCurrentActivity()){
										Constants.isRunning = true;
										return;
									}
									// The dialog needs an Activity context, so it is built on the
									// current activity rather than on the receiver's context.
									mifiDialog = new BindDialog(AppAplication.getCurrentActivity());
									dialog = mifiDialog.createDialog();
									mifiDialog.setUnchangeClickListener(new DismissClickListener());
									mifiDialog.setUnlinkClickListener(new ResetClickListener());
									mifiDialog.showBound(mifi);
									dialog.show();
								}catch (Exception e) {
									e.printStackTrace();
									Constants.isRunning = true;
								}
								
							} else {
								
								// On a matching id the device is marked bound, and the saved Mifi
								// is refreshed only when a Mifi with an ssid was saved before.
								AppPreferences.saveMifiBound(context, true);
								if( ! TextUtils.isEmpty(AppPreferences.loadMifi(context).getSsid()) ) {
									AppPreferences.saveMifi(context, mifi);
								}
							}
						}// 判断mifi_id是否为空
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onError(String errMsg, boolean errorFlag) {  
				AppPreferences.saveMifiBound(context, false);
				AppPreferences.saveWifiBound(context, false);
			}
		});
		
    }
    
    /**
     * Handles the dialog's unlink button: it closes the bind dialog, asks for confirmation and
     * sends the unbind request when the user confirms.
     */
    private class ResetClickListener implements android.view.View.OnClickListener {
		
		@Override
		public void onClick(View view) {
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
			 showConfirmDialog(R.string.sure_to_reset, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					unbindDevice();
				}
			});
		}
		
		/**
		 * Cancel clears the Mifi-bound flag, just as keeping the current binding does in
		 * DismissClickListener.
		 */
		private void showConfirmDialog(int resId, final DialogInterface.OnClickListener listener) {
			AlertDialog.Builder builder= new AlertDialog.Builder(AppAplication.getCurrentActivity());
	        builder.setTitle(R.string.are_you_sure);
	        builder.setMessage(context.getString(resId));

	        builder.setPositiveButton(R.string.confirm, listener);

	        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					AppPreferences.saveMifiBound(context, false);
					dialog.dismiss();
				}
			});
	        AlertDialog dialog = builder.create();
	        dialog.show();
		}
		
		/**
		 * The unbinding flag drops confirmations made while a request is still pending.
		 */
		private void unbindDevice(){
			if(!unbinding){
				unbinding=true;
				sendUnbindRequest();				
			}
		}
		
		/**
		 * Reads the token, phone and saved mifi_id directly from the user_account and iton_mifi
		 * preferences; the token is sent as a header and the phone and id go in the body.
		 */
		private void sendUnbindRequest(){
			AsyncRequest.Builder reqBuilder  = new AsyncRequest.Builder();
			reqBuilder.setModule("/user/unbindDevice");
			Map<String, String> params = new HashMap<String, String>();
			SharedPreferences pref = context.getSharedPreferences("user_account", Context.MODE_PRIVATE);
			String token=pref.getString("user_itonCarFiToken", "");
			String phone = pref.getString("user_phone", "");
			String mifi_id = context.getSharedPreferences("iton_mifi", Context.MODE_PRIVATE).getString("mifi_id", "");
			params.put("itonCarFiToken", token);
			reqBuilder.addRequestHeaders(params);
			UnbindRequestItem reqItem = new UnbindRequestItem();
			reqItem.setPhone(phone);
			reqItem.setMifi_id(mifi_id);
			reqBuilder.setRequestBody(reqItem);
			reqBuilder.setResponseType(new TypeReference<Response<ResponseBaseResult>>(){}.getType());
			reqBuilder.setResponseListener(new ResponseListener<Response<ResponseBaseResult>>() {

				@Override
				public void onResponse(Response<ResponseBaseResult> response) {
					// Cleared first so a later reset can be tried again whatever the reply was; a
					// null reply shows no toast.
					unbinding=false;
					if(response!=null){
						if(response.getCode()==1){
							// Code 1 records the unbind as a behavior event, shows a toast and
							// broadcasts action_exit_login for whichever receiver handles logging
							// out.
							new AsyncWorkTask(context,new BehaviorRecord(UserBehavior.unbindCarNew, System.currentTimeMillis())).execute();
							Toast.makeText(context, R.string.unbind_success, Toast.LENGTH_SHORT).show();
							Intent logoutIntent=new Intent("action_exit_login");
							context.sendBroadcast(logoutIntent);
							
						}else{
							Toast.makeText(context, R.string.unbind_failed, Toast.LENGTH_SHORT).show();
						}
					}					
				}

				@Override
				public void onErrorResponse(HttpException exception) {
					unbinding=false;
					Toast.makeText(context, R.string.unbind_failed, Toast.LENGTH_SHORT).show();
				}
				
			});
			AsyncRequest asyncRequest = reqBuilder.build();
			asyncRequest.post();
		}
	}
	
	
	/**
	 * Handles keeping the current binding: the new device is not marked bound, and the dialog
	 * closes.
	 */
	private class DismissClickListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View view) {
			AppPreferences.saveMifiBound(context, false);
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
		}
	}
	
	
}
