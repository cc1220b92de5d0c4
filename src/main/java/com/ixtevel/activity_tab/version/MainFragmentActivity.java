/*
 * Main screen holding three fragment tabs (setting, index, map) in a TabHost paired with a custom
 * ViewPager, opening on the index tab. On create it shows a one-time help overlay, stores any push
 * payload from the launching intent in preferences, and resends a GPS switch request if the last
 * one failed. The server reply arrives through onSuccessLoad, which marks the request as
 * succeeded. onResume turns a notification flag on the current intent into a package-local
 * broadcast, and back presses use a two-press exit.
 */
package com.ixtevel.activity_tab.version;

import android.content.Context;
import com.ixtevel.util.Constants;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.car.wifi.R;
import com.ixtevel.loaddataservice.LoadDataService;
import com.ixtevel.loaddataservice.OnLoadDataListener;
import com.ixtevel.util.AppConstant;
import com.ixtevel.util.StringHelper;
import com.ixtevel.view.customviewpager.CustomViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MainFragmentActivity extends FragmentActivity implements OnLoadDataListener {
	private CustomViewPager mPager;
	private TabHost mTabHost;
	private HorizontalScrollView mTabScroll;// 标题滚动条
	/**
	 * Static, so other classes can reach the adapter; it is replaced each time initTab runs.
	 */
	public static MainTabsAdapter adapter;
	private LoadDataService mLoadDataService;
	private boolean isSuccessAboutBar;
	private boolean barStatue;
	private String gpsSwitchUrl;
	private  SharedPreferences spBarSwitch;
	//程序退出标记
	private static Boolean isExit = false;
	private Handler handler;
	private String pushJson;
	private  SharedPreferences spPush;
	private ImageView guidePage;
	private SharedPreferences sp;
	private boolean is_first_start;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fragment_layout);
		// The overlay hides on a tap; it only becomes visible on the first start below.
		guidePage=(ImageView) findViewById(R.id.helpTip);
		guidePage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				guidePage.setVisibility(View.GONE);
			}
		});
		SharedPreferences sp = getSharedPreferences("is_first_start_sp", MODE_PRIVATE);
	    boolean is_first_start = sp.getBoolean("is_first_start", false);
	    if (!is_first_start) {
	      //第一次，存入True;
	      SharedPreferences.Editor e = sp.edit();
	      e.putBoolean("is_first_start", true);
	      e.commit();	      
	      guidePage.setVisibility(View.VISIBLE);
	    }
		
		spPush=getSharedPreferences("shared_preferences_push", Context.MODE_PRIVATE);//用于推送
		SharedPreferences.Editor pushEditor=spPush.edit();
		pushJson=getIntent().getStringExtra("json");
		// Only a non-empty "json" extra, from a notification, saves the push state and payload.
		if(!StringHelper.isEmpty(pushJson)){
			pushEditor.putBoolean("shared_preferences_is_push_key", true);//保存用户有推送
			pushEditor.putBoolean("shared_preferences_push_first_into_key", true);//保存用户是否是点击通知栏进来
			pushEditor.putString("shared_preferences_push_json_key", pushJson);
			pushEditor.commit();
			try {
				JSONObject jsonObject=new JSONObject(pushJson);
				// A payload without "mifi_id" throws JSONException here; the preferences are
				// already committed by then.
				AppConstant.MIFI_ID=jsonObject.getString("mifi_id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		initTab();
		
		// This activity is the load listener, so replies arrive in onSuccessLoad and onFailedLoad.
		mLoadDataService=new LoadDataService(this);
		mLoadDataService.setLoadWBListener(this);		
		
		spBarSwitch=getSharedPreferences("shared_preferences_bar_switch", Context.MODE_PRIVATE);
		// Both defaults are true, so with no stored values no request is sent.
		isSuccessAboutBar=spBarSwitch.getBoolean("shared_preferences_bar_is_success_key", true);
	    barStatue=spBarSwitch.getBoolean("shared_preferences_bar_statue_key", true);
	    gpsSwitchUrl=Constants.MIFI_WEBAPP_URL + "/gpsSwitch.asp";
		// Example: a stored success flag of false with a stored switch state of true sends
		// "?switch=1"; a state of false sends "?switch=0".
		if(!isSuccessAboutBar){//只发送上次向服务器设置不成功的请求
			    String statue;
			    if(barStatue){
			    	statue="1";
			    }else{
			    	statue="0";
			    }
				gpsSwitchUrl=Constants.MIFI_WEBAPP_URL + "/gpsSwitch.asp"+"?switch="+statue;
				mLoadDataService.onStartLoad("gpsSwitch", gpsSwitchUrl);
		}
		
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the intent lets onResume see extras from a notification that reopens this
		// running activity.
		setIntent(intent);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// onNewIntent calls setIntent, so this reads the latest intent. The flag is removed once the
		// broadcast is sent, so a later resume does not send it again.
		String flag=getIntent().getStringExtra("flag");
		if(flag!=null&&flag.equals("notigfication")){
			getIntent().removeExtra("flag");
			Intent intent=new Intent("com.ixtevel.notification");
			sendBroadcast(intent.setPackage(getPackageName()));
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * The TabHost must be set up before tabs are added; each tab gets its own inflated title view.
	 */
	private void initTab() {
		mTabHost = (TabHost) findViewById(R.id.tabhost);
		mTabHost.setup();
		mPager = (CustomViewPager) findViewById(R.id.pager);
		// Keeps one page on each side alive, so with three tabs all fragments can stay loaded
		// while the middle tab shows.
		mPager.setOffscreenPageLimit(1);
		mTabScroll = (HorizontalScrollView) findViewById(R.id.hscroll_view);
		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		adapter = new MainTabsAdapter(this, mTabHost, mPager, mTabScroll);

		View view01 = inflater.inflate(R.layout.top_navigation_item, null);
		TextView name01 = (TextView) view01.findViewById(R.id.navigation_title);
		name01.setText("设置");
		adapter.addTab(mTabHost.newTabSpec("setting"),
				SettingFrag.class, null, view01);

		View view02 = inflater.inflate(R.layout.top_navigation_item, null);
		TextView name02 = (TextView) view02.findViewById(R.id.navigation_title);
		name02.setText("首页");
		adapter.addTab(mTabHost.newTabSpec("index"), IndexFrag.class, null, view02);

		View view03 = inflater.inflate(R.layout.top_navigation_item, null);
		TextView name03 = (TextView) view03.findViewById(R.id.navigation_title);
		name03.setText("地图");
		adapter.addTab(mTabHost.newTabSpec("map"), TrackMapFrag.class, null,
				view03);
		// Position 1 is the second tab added, the index tab.
		adapter.setShowPosition(1);
	}
	/**
	 * Expects a JSON object with "reqType" and a "result" string that itself holds JSON; only a
	 * gpsSwitch reply with code 1 stores success, so any other outcome leaves the flag false and
	 * onCreate retries on the next start.
	 */
	@Override
	public void onSuccessLoad(String result) {
		try {
			JSONObject object=new JSONObject(result);
			String reqtype=object.getString("reqType");
			JSONObject resultObj=new JSONObject(object.getString("result"));
			if("gpsSwitch".equals(reqtype)){
				int code=resultObj.getInt("code");
				if(code==1){
					SharedPreferences.Editor editor=spBarSwitch.edit();
					editor.putBoolean("shared_preferences_bar_is_success_key", true);
					editor.commit();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onFailedLoad(String reason, boolean isHint) {
	}
	
	/**
	 * Every back press goes to exitBy2Click; the method returns false for all keys without calling
	 * super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){			
			exitBy2Click();			
		}
		return false;
		
	}
	
	
	/**
	 * Example: the first press sets isExit and shows a toast; a timer clears it after 2000 ms, so
	 * a second press within 2 seconds finishes, and a later one starts the cycle again.
	 */
	private void exitBy2Click(){	
		if (isExit == false ) {  
	        isExit = true; // 准备退出  
	        Toast.makeText(this, R.string.plealse_press_again,Toast.LENGTH_SHORT).show();  
		    Timer tExit = new Timer();  
	        tExit.schedule(new TimerTask() {  
	            @Override  
	            public void run() {  
	               isExit = false; // 取消退出  
	            }  
	        }, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务  
		    } else {  
	        finish();  
	        } 	
		
	}
}
