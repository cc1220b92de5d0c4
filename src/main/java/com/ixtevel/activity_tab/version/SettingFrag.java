/*
 * Settings screen fragment that lets the user pick the device's FM frequency, toggle two switches
 * (the "bar" and "track" checkboxes), and open further settings screens. The channel list lives in
 * the "shared_preferences_channels" store as a count plus "channel0".."channelN-1" strings, with
 * the last entry being the item that switches the spinner to a free-text field. Each change starts
 * a request through LoadDataService, and the JSON reply comes back to onSuccessLoad or
 * onFailedLoad, which dispatch on its "reqType" field, persist the outcome and revert checkboxes
 * on failure. The flags setFm, checkBarChange, checkTrackChange and isDefineSuccess carry state
 * from a request to its callback. A broadcast receiver registered in onCreateView and unregistered
 * in onDestroyView refreshes the device name and track state.
 */
package com.ixtevel.activity_tab.version;

import android.app.ProgressDialog;
import com.ixtevel.util.Constants;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.car.wifi.R;
import com.ixtevel.adapter.FMAdapter;
import com.ixtevel.bean.MifiEntry;
import com.ixtevel.loaddataservice.LoadDataService;
import com.ixtevel.loaddataservice.OnLoadDataListener;
import com.ixtevel.util.AppConstant;
import com.ixtevel.util.SharedCache;
import com.ixtevel.util.StringHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingFrag extends Fragment implements OnLoadDataListener{

	public SettingFrag() {
		
	}
	
	private ImageView backIV;
	private EditText fmChannelET;
	private RelativeLayout wifiHotLay,connectionSetLay,aboutLay;
	private String mifiName;
	private TextView mifiNameET;
	private MifiEntry mifiEntry;
	private Spinner fmChannel;
	/**
	 * channelsNum counts the stored channels including the trailing free-text entry;
	 * channelSelected is the spinner index that a pending setFM reply will save.
	 */
	private int channelsNum,channelSelected;
	private CheckBox checkBar,checkTrack;
	private ProgressDialog pd;
	private LoadDataService mLoadDataService;
	private String setFMUrl,gpsSwitchUrl,deviceinfoEfSwitchUrl,setMifiUrl,deviceinfoTrailSwitchUrl;
	private SharedPreferences spBaseInfo,spChannels,spBar,spBarSwitch,spTrack;
	private ArrayList<String> channelList;
	private boolean setFm = false,checkBarChange = false,checkTrackChange = false,isOpenBar,isopenTrack;
	private FMAdapter channelAdapter;
	private LinearLayout settingSV;
    /**
     * isClick is set only by a touch on the spinner, so selections made by setAdapter or
     * setSelection do not send requests; isDefineSuccess marks the pending setFM as a typed
     * frequency rather than a preset.
     */
    private boolean isClick = false,isDefineSuccess = false;
	private SecondReconnectBroadcastReceiver receiver;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		spBaseInfo = getActivity().getSharedPreferences("shared_preferences_base_info", Context.MODE_PRIVATE);
		
		initMifiEntry();
		
		spChannels = getActivity().getSharedPreferences("shared_preferences_channels", Context.MODE_PRIVATE);
		
		// A count of 0 means the store was never written, so six defaults are seeded with the
		// free-text item last, at index 5.
		channelsNum = spChannels.getInt("shared_preferences_channels_num_key",0);
		if(channelsNum == 0){
			channelsNum = 6;
			SharedPreferences.Editor e = spChannels.edit();
			e.putInt("shared_preferences_channels_num_key", channelsNum);
			e.putString("channel0", "89.5");
			e.putString("channel1", "93.5");
			e.putString("channel2", "99.5");
			e.putString("channel3", "105.1");
			e.putString("channel4", "106.8");
			e.putString("channel5", "自定义");
			e.commit();
		}
		
		spBar = getActivity().getSharedPreferences("shared_preferences_bar", Context.MODE_PRIVATE);
		isOpenBar = spBar.getBoolean("shared_preferences_bar_key", false);
		
		spBarSwitch = getActivity().getSharedPreferences("shared_preferences_bar_switch", Context.MODE_PRIVATE);
		
		spTrack = getActivity().getSharedPreferences("shared_preferences_track", Context.MODE_PRIVATE);
		// Track defaults to on when nothing is stored, unlike the bar flag, which defaults to off.
		isopenTrack = spTrack.getBoolean("shared_preferences_track_key", true);
		
		View view = inflater.inflate(R.layout.activity_setting_layout, container, false);
		initView(view);
		setListener();
		// Paired with unregisterReceiver in onDestroyView, so each created view registers exactly
		// one receiver.
		registerReceiver();
		return view;
	}
	public void registerReceiver() {
		receiver = new SecondReconnectBroadcastReceiver();
		IntentFilter filter = new IntentFilter("com.ixtevel.NotifitionDataChanged");
		getActivity().registerReceiver(receiver, filter);
	}

	public void unregisterReceiver(){
		getActivity().unregisterReceiver(receiver);
	}
	private final class SecondReconnectBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// "updateMifiName" reloads the cached entry and shows its SSID; "updateTrackStatus"
			// ticks the track box and stores true so the preference matches the box.
			if(intent.getStringExtra("updateActionName").equals("updateMifiName")){
				initMifiEntry();
				if(mifiName != null){
					if(mifiNameET != null){
						mifiNameET.setText(mifiName);
					}
				}
			}else if(intent.getStringExtra("updateActionName").equals("updateTrackStatus")){
				if(checkTrack != null){
					checkTrack.setChecked(true);
				}
				updateTrackStatus();
			}
		}
	}
	/**
	 * If the cache lookup or getSSID throws, including when no entry is cached, mifiEntry becomes
	 * null while mifiName keeps its previous value.
	 */
	public void initMifiEntry(){
		try {
			mifiEntry = (MifiEntry) SharedCache.getObject(getActivity(), AppConstant.MIFI_ID);
			mifiName = mifiEntry.getSSID();
		} catch (Exception e) {
			mifiEntry = null;
		}
	}
	private void initView(View view) {
		pd = new ProgressDialog(getActivity());
		pd.setMessage(getString(R.string.data_loading));
		
		mLoadDataService = new LoadDataService(getActivity());
		mLoadDataService.setLoadWBListener(this);
		
		deviceinfoEfSwitchUrl = AppConstant.ROOT_ADDRESS + "deviceinfo/efSwitch";
		deviceinfoTrailSwitchUrl = AppConstant.ROOT_ADDRESS + "deviceinfo/trailSwitch";
		
		backIV = (ImageView) view.findViewById(R.id.back);
		
		wifiHotLay = (RelativeLayout) view.findViewById(R.id.wifi_hot);
		wifiHotLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),SetWifiHotActivity.class);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		
		mifiNameET = (TextView) view.findViewById(R.id.mifi_name);
		if(mifiName != null){
			mifiNameET.setText(mifiName);
		}
		
		fmChannel = (Spinner) view.findViewById(R.id.fm_channel);
		fmChannelET = (EditText) view.findViewById(R.id.fm_channel_et);
		
		registerKeyEventListener();
		channelList = new ArrayList<String>();
		channelsNum = spChannels.getInt("shared_preferences_channels_num_key",0);
		channelList.clear();
		// Finds the stored channel equal to the device's current FM; if several match the last one
		// wins, and with no match or no entry the index stays 0, e.g. an FM of "99.5" against the
		// defaults gives 2.
		int defaultFm = 0;
		for(int i=0;i<channelsNum;i++){
			channelList.add(spChannels.getString("channel"+i,""));
			if(mifiEntry != null){
				if(mifiEntry.getFm().equals(spChannels.getString("channel"+i,""))){
					//保存当前指定的频道
					defaultFm = i;
				}
			}
		}
		// Saved so that setFMAdapter, which reads the selection from preferences, opens on this
		// channel.
		SharedPreferences.Editor e = spChannels.edit();
		e.putInt("shared_preferences_channels_selected_key", defaultFm);
		e.commit();
		
		setFMAdapter();
		checkBar = (CheckBox) view.findViewById(R.id.check_bar);
		checkBar.setChecked(isOpenBar);
		checkTrack = (CheckBox) view.findViewById(R.id.check_track);
		checkTrack.setChecked(isopenTrack);
		connectionSetLay = (RelativeLayout) view.findViewById(R.id.connection_set);
		aboutLay = (RelativeLayout) view.findViewById(R.id.about);
		settingSV = (LinearLayout) view.findViewById(R.id.setting_layout);
		
	}
	private void registerKeyEventListener(){
		fmChannelET.setOnKeyListener(new View.OnKeyListener() {
	        @Override
	        public boolean onKey(View v, int keyCode, KeyEvent event) {
	            boolean flag = false;
	            // Enter commits the typed value only on ACTION_DOWN, but the keyboard is hidden
	            // and the event consumed for both down and up.
	            if (keyCode == KeyEvent.KEYCODE_ENTER) {
	                if (event.getAction() == KeyEvent.ACTION_DOWN) {
	                	hideEditText(false);
	                }
	                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
	                if (imm.isActive()) {  
	                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);   
	                }
	                flag = true;
	            }
	            return flag;
	        }
	    });
	}
	private void setListener() {
		backIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back switches the main pager adapter to position 1 instead of finishing an
				// activity.
				MainFragmentActivity.adapter.setShowPosition(1);
			}
		});
		
		// With only one item, the free-text entry, there is nothing to pick, so the text field is
		// shown at once.
		if(fmChannel.getAdapter().getCount() == 1){
			fmChannel.setVisibility(View.GONE);
			fmChannelET.setVisibility(View.VISIBLE);
		}
		
		fmChannel.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				isClick = true;
				// Returning false lets the spinner still handle the touch and open its dropdown.
				return false;
			}
		});
		fmChannel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Any position but the last is a preset; a user-picked preset sends setFM to the
				// device web app unless AppConstant.del_fm_alarm is set, in which case that flag
				// is cleared and the request skipped once.
				if(position != (channelList.size() - 1)){//非自定义频点
					
					if(isClick){
						if(AppConstant.del_fm_alarm){
							AppConstant.del_fm_alarm = false;
							return;
						}else{
							setFm = true;
							
							setFMUrl = Constants.MIFI_WEBAPP_URL + "/setFM.asp?frequency="+channelList.get(position);
							// Remembered so that a code 1 reply can store this index as the
							// selected channel.
							channelSelected = position;
							mLoadDataService.onStartLoad("setFM", setFMUrl);
						}
						
					}
				}
				// Picking the last item hides the spinner and shows the text field for a typed
				// frequency.
				if(position == (channelList.size() - 1)){
					if(isClick){
						fmChannel.setVisibility(View.GONE);
						fmChannelET.setVisibility(View.VISIBLE);
					}
				}
				isClick = false;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		fmChannelET.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fmChannelET.setCursorVisible(true);
			}
		});
		fmChannelET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Losing focus commits the typed frequency through hideEditText; gaining focus
				// does nothing there.
				hideEditText(hasFocus);
			}
		});
		checkBar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The click has already toggled the box, so the state sent is the new value;
				// checkBarChange lets onFailedLoad toggle it back.
				checkBarChange = true;
				String state;
				if(checkBar.isChecked() == false){
					state = "0";
				}else{
					state = "1";
				}
				Map<String, String> params = new HashMap<String, String>();
				params.put("mifi_id", AppConstant.MIFI_ID);
				params.put("state", state);
				mLoadDataService.onStartLoad("deviceinfo_efSwitch", deviceinfoEfSwitchUrl, params);
			}
		});
		checkTrack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkTrackChange = true;
				String state;
				if(checkTrack.isChecked() == false){
					state = "0";
				}else{
					state = "1";
				}
				Map<String, String> params = new HashMap<String, String>();
				params.put("mifi_id", AppConstant.MIFI_ID);
				params.put("state", state);
				//如果没mifi_id，则需绑定；其次，都需连接热点；只有当这两个条件都满足了，才需要向后台和盒子发送消息，否则，不需发消息
				if((!StringHelper.isEmpty(AppConstant.MIFI_ID)) && AppConstant.isItonNet){
					mLoadDataService.onStartLoad("deviceinfo_trailSwitch", deviceinfoTrailSwitchUrl, params);
					isOpenBar = spBar.getBoolean("shared_preferences_bar_key", false);
					
					if(checkTrack.isChecked() == false){
						gpsSwitchUrl = Constants.MIFI_WEBAPP_URL + "/gpsSwitch.asp?state="+0;
						mLoadDataService.onStartLoad("gpsSwitch", gpsSwitchUrl);
						
						SharedPreferences.Editor e = spBarSwitch.edit();
						e.putBoolean("shared_preferences_bar_statue_key", false);
						e.commit();
						
					}else{
						gpsSwitchUrl = Constants.MIFI_WEBAPP_URL + "/gpsSwitch.asp?state="+1;
						mLoadDataService.onStartLoad("gpsSwitch", gpsSwitchUrl);
						
						SharedPreferences.Editor e = spBarSwitch.edit();
						e.putBoolean("shared_preferences_bar_statue_key", true);
						e.commit();
					}
				}else{//如果没绑定或未连接热点，则不发送消息，并恢复勾选状态
					// The click's toggle is undone by hand and the pending flag cleared so
					// onFailedLoad will not toggle it a second time.
					checkTrackChange = false;
					if(checkTrack.isChecked() == true){
						checkTrack.setChecked(false);
					}else{
						checkTrack.setChecked(true);
					}
					if(!AppConstant.isItonNet){//没连上热点
						Toast.makeText(getActivity(), R.string.ixtevel_unconn, Toast.LENGTH_SHORT).show();
					}else{//没有绑定
						Toast.makeText(getActivity(), R.string.mifi_unbind, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		connectionSetLay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),SetAPNActivity.class);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		
		aboutLay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),AboutActivity.class);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		settingSV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the background hides the keyboard; a focused field keeps a visible
				// cursor and its focus.
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);  
                imm.hideSoftInputFromWindow(settingSV.getWindowToken(), 0);
                if(mifiNameET.isFocused()){
                	mifiNameET.setCursorVisible(true);
                	mifiNameET.requestFocusFromTouch();//强制获取焦点 
                }
                if(fmChannelET.isFocused()){
                	fmChannelET.setCursorVisible(true);
                	fmChannelET.requestFocusFromTouch();
                }
			}
		});
	}
	public void hideEditText(boolean hasFocus){
		// Only acts when focus is lost; an empty field restores the previous selection, and
		// anything else is validated before a request is sent.
		if(!hasFocus){
			String channel = fmChannelET.getText().toString();
			if(!StringHelper.isEmpty(channel)){
				double frequency;
				try {
					frequency = Double.parseDouble(channel);
				} catch (Exception e) {
					Toast.makeText(getActivity(), R.string.please_input_right_fm, Toast.LENGTH_SHORT).show();
					return;
				}
				//超出频率范围，或小数点后不是一位数字，则不符合频率规律
				if(frequency < 87.0 || frequency > 108.0
						|| (channel.contains(".") && (channel.length()-1-channel.lastIndexOf(".")-1>0||channel.length()-1==channel.lastIndexOf(".")))){
					Toast.makeText(getActivity(), R.string.input_right_hint, Toast.LENGTH_SHORT).show();
					return;
				}
				for(int i=0;i<channelsNum;i++){
					// A match counts only when its index is also below the entry's text length,
					// e.g. index 2 for "99.5" with length 4; a match shows a toast and keeps the
					// text field open.
					if(channel != null && i >= 0 && i<channelList.size() && channel.equals(channelList.get(i)) && i < channelList.get(i).length()){//说明当前指定的频点已经存在了
						Toast.makeText(getActivity(), R.string.fm_has_exist, Toast.LENGTH_SHORT).show();
						channelAdapter.notifyDataSetChanged();
						return;
					}
				}
				// This request is built on ROOT_ADDRESS, while preset picks go to MIFI_WEBAPP_URL;
				// setFMAdapter below reloads channelSelected from preferences, replacing the value
				// set here.
				isDefineSuccess = true;
				channelSelected = channelsNum;
				setFMUrl = AppConstant.ROOT_ADDRESS + "setFM?frequency=" + channel;
				
				mLoadDataService.onStartLoad("setFM", setFMUrl);
				setFMAdapter();
			}else{
				fmChannel.setSelection(channelSelected);
			}
			// Reached after an empty field or a sent request; invalid input returns earlier and
			// leaves the text field visible.
			fmChannel.setVisibility(View.VISIBLE);
			fmChannelET.setVisibility(View.GONE);
		}
	}
	/**
	 * Rebuilds channelList and a new adapter from preferences, then restores the stored selection;
	 * this is how failed or finished requests roll the spinner back to persisted state.
	 */
	private void setFMAdapter(){
		//设置最后保存的频道
		channelsNum = spChannels.getInt("shared_preferences_channels_num_key",0);
		channelSelected = spChannels.getInt("shared_preferences_channels_selected_key",0);
		channelList.clear();
		for(int i=0;i<channelsNum;i++){
			channelList.add(spChannels.getString("channel"+i,""));
		}
		channelAdapter = new FMAdapter(getActivity(), channelList, channelSelected, fmChannel);
		fmChannel.setAdapter(channelAdapter);
		fmChannel.setSelection(channelSelected);
	}

	@Override
	public void onSuccessLoad(String result) {
		if(pd!=null){
			pd.dismiss();
		}
		
		try {
			// The reply must be JSON with a "reqType" string and a "result" string that itself
			// parses as JSON with an int "code"; any parse failure is printed and ignored.
			JSONObject object=new JSONObject(result);
			String reqtype=object.getString("reqType");
			
			JSONObject resultObj=new JSONObject(object.getString("result"));
			
			if("setFM".equals(reqtype)){
				int code=resultObj.getInt("code");
				if(code==1){
					//用于保存默认的频点值
					if(!isDefineSuccess){
						SharedPreferences.Editor e = spChannels.edit();
						e.putInt("shared_preferences_channels_selected_key", channelSelected);
						e.commit();
						setFMAdapter();
					}
					// Adds the typed value before the free-text item: with a count of 6, channel5
					// becomes the typed value, channel6 the free-text item, the count 7 and the
					// selection 5; channelList swaps in the same order before setFMAdapter reloads
					// it.
					if(isDefineSuccess){
						channelsNum = spChannels.getInt("shared_preferences_channels_num_key",0);
						SharedPreferences.Editor e = spChannels.edit();
						e.putInt("shared_preferences_channels_num_key", channelsNum+1);
						e.putInt("shared_preferences_channels_selected_key", channelsNum-1);
						e.putString("channel"+(channelsNum-1), fmChannelET.getText().toString());
						e.putString("channel"+(channelsNum), "自定义");
						e.commit();
						channelList.remove(spChannels.getString("channel"+(channelsNum),""));
						channelList.add(spChannels.getString("channel"+(channelsNum-1),""));
						channelList.add(spChannels.getString("channel"+(channelsNum),""));
						isClick = true;
						isDefineSuccess = false;
						setFMAdapter();
					}
					//保存当前指定的频点
					if(mifiEntry != null && getActivity()!= null){
						mifiEntry.setFm(channelList.get(channelSelected));
						SharedCache.putObject(getActivity(), AppConstant.MIFI_ID, mifiEntry);
					}
					// The success toast shows only while the main adapter is at position 0.
					if(MainFragmentActivity.adapter.getShowPosition()==0){		
						Toast.makeText(getActivity(), R.string.fm_setting_success, Toast.LENGTH_SHORT).show();
					}
					if(getActivity() != null){
						// Broadcast so other components can react to the new frequency.
						Intent intent = new Intent("com.car.wifi.setFMSuccess");
						getActivity().sendBroadcast(intent);
					}
				}
				if(code==0){
					// Code 0 reloads the spinner from preferences, which still hold the previous
					// selection.
					setFMAdapter();
					isDefineSuccess = false;
					Toast.makeText(getActivity(), R.string.fm_not_setting_success, Toast.LENGTH_SHORT).show();
				}
			}else if("deviceinfo_efSwitch".equals(reqtype)){
				// The pending flag is cleared before the code is read, so a later onFailedLoad
				// will not revert this box.
				checkBarChange = false;
				int code=resultObj.getInt("code");
				if(code==1){
					isopenTrack = spTrack.getBoolean("shared_preferences_track_key", true);
					// GPS is switched off only when both boxes are unchecked; this request uses
					// the "switch" parameter, while the track handler sends "state".
					if(checkBar.isChecked() == false && checkTrack.isChecked() == false){
						gpsSwitchUrl = Constants.MIFI_WEBAPP_URL + "/gpsSwitch.asp?switch="+0;
						mLoadDataService.onStartLoad("gpsSwitch", gpsSwitchUrl);
						
						SharedPreferences.Editor e = spBarSwitch.edit();
						e.putBoolean("shared_preferences_bar_statue_key", false);
						e.commit();
					}else{
						gpsSwitchUrl = Constants.MIFI_WEBAPP_URL + "/gpsSwitch.asp?switch="+1;
						mLoadDataService.onStartLoad("gpsSwitch", gpsSwitchUrl);
						
						SharedPreferences.Editor e = spBarSwitch.edit();
						e.putBoolean("shared_preferences_bar_statue_key", true);
						e.commit();
					}
					if(getActivity() != null){
						if(checkBar.isChecked()){
							Toast.makeText(getActivity(), R.string.electronic_fence_open, Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(getActivity(), R.string.electronic_fence_close, Toast.LENGTH_SHORT).show();
						}
					}
				}else if(code==0){
					// Code 0 undoes the user's toggle.
					if(checkBar.isChecked()){
						checkBar.setChecked(false);
					}else{
						checkBar.setChecked(true);
					}
					if(getActivity() != null){
						Toast.makeText(getActivity(), R.string.update_fail, Toast.LENGTH_SHORT).show();
					}
				}
				
				// Stored after either code, so the saved bar flag matches the box, reverted or
				// not.
				SharedPreferences.Editor e = spBar.edit();
				e.putBoolean("shared_preferences_bar_key", checkBar.isChecked());
				e.commit();
			}else if("gpsSwitch".equals(reqtype)){
				int code=resultObj.getInt("code");
				// The gpsSwitch outcome is recorded under the is_success key; only a non-zero code
				// persists the track box state and clears its pending flag.
				if(code==0){
					SharedPreferences.Editor e = spBarSwitch.edit();
					e.putBoolean("shared_preferences_bar_is_success_key", false);
					e.commit();
				}else{
					SharedPreferences.Editor e = spBarSwitch.edit();
					e.putBoolean("shared_preferences_bar_is_success_key", true);
					e.commit();
					checkTrackChange = false;
					
					if(checkTrack.isChecked()){
						if(getActivity() != null){
							Toast.makeText(getActivity(), R.string.track_open, Toast.LENGTH_SHORT).show();
						}
					}else if(getActivity() != null){
						Toast.makeText(getActivity(), R.string.track_close, Toast.LENGTH_SHORT).show();
					}
					SharedPreferences.Editor e1 = spTrack.edit();
					e1.putBoolean("shared_preferences_track_key", checkTrack.isChecked());
					e1.commit();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailedLoad(String reason,boolean isHint) {
		if(pd!=null){
			pd.dismiss();
		}
		if(checkBarChange){
			checkBarChange = false;
			if(checkBar.isChecked()){
				checkBar.setChecked(false);
			}else{
				checkBar.setChecked(true);
			}
		} 
		if(checkTrackChange){
			checkTrackChange = false;
			if(checkTrack.isChecked()){
				checkTrack.setChecked(false);
			}else{
				checkTrack.setChecked(true);
			}
		}
		try {
			if(setFm){
				setFMAdapter();
				setFm = false;
			}
			isDefineSuccess = false;
			if(isHint){
				Toast.makeText(getActivity(), reason, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Umeng page analytics: onPageStart and onPageEnd bracket the time this page is visible.
		MobclickAgent.onPageStart("SettingFrag");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SettingFrag");
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Matches the registration made in onCreateView for this view.
		unregisterReceiver();
	}
	/**
	 * Only ever writes true; callers tick the track box themselves.
	 */
	public void updateTrackStatus(){
		SharedPreferences.Editor e = spTrack.edit();
		e.putBoolean("shared_preferences_track_key", true);
		e.commit();
	}
}
