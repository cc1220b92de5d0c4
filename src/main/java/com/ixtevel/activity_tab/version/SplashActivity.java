/*
 * Runs the splash screen: it identifies the phone, asks the MIFI web app to bind it on first
 * launch or verify it on later launches, and stores what the MIFI returns. It then asks the server
 * for app, firmware and uboot versions before moving on. Control flows from onCreate to getData,
 * whose DataManager callbacks call bindOrCheckSuccess or bindOrCheckFailed. Both always end by
 * starting the "update" request through LoadDataService, whose replies arrive in onSuccessLoad or
 * onFailedLoad. Results are shared through static AppConstant fields, the SharedCache entry keyed
 * by the MIFI ID, and the fields bindSuccess and resetFlag, which must be set before the version
 * reply is handled.
 */
package com.ixtevel.activity_tab.version;

import android.app.AlertDialog;
import com.ixtevel.util.Constants;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.car.wifi.R;
import com.ixtevel.BaseActivity;
import com.ixtevel.bean.MifiEntry;
import com.ixtevel.loaddataservice.LoadDataService;
import com.ixtevel.loaddataservice.OnLoadDataListener;
import com.ixtevel.network.DataManager;
import com.ixtevel.network.DefaultDataLoadInterface;
import com.ixtevel.push.Utils;
import com.ixtevel.util.AppConstant;
import com.ixtevel.util.BindOrCheck;
import com.ixtevel.util.SharedCache;
import com.ixtevel.util.StringHelper;
import com.ixtevel.util.WifiConnect;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity implements
		OnLoadDataListener {

	private WifiConnect mWifiConnect;
	private List<ScanResult> mWifiList;
	private WifiInfo mWifiInfo;
	private WifiManager mWifiManager;
	private String connectedSSID;
	private String connectedPSW;
	private String autoConnectSSID;
	private String autoConnectPSW;
	/**
	 * Delay in milliseconds used both before leaving the splash screen and before closing after a
	 * firmware download reply; 2000 gives a two-second pause.
	 */
	private long sleepTime = 2000;
	/**
	 * Read from preferences in onCreate; true selects the bind request and routes to LeadActivity,
	 * false selects the login request and routes to MainFragmentActivity.
	 */
	private boolean isFirstStart;
	private SharedPreferences spBaseInfo;
	private LoadDataService loadDataService;
	private MifiEntry mifiEntry;
	private Handler handler = new Handler();
	/**
	 * Loaded into splashIV only when the version reply carries w_flag equal to "1"; otherwise the
	 * layout's own image stays.
	 */
	private String splashUrl=AppConstant.ROOT_ADDRESS + "download/welcome_0.png";
	private SharedPreferences mifi_id_sp;
	private ProgressBar update_progress;
	private ImageLoader mImageLoader=ImageLoader.getInstance();
	/**
	 * Memory and disk caching, with the bundled splash drawable shown while loading, on failure
	 * and for an empty URL.
	 */
	private DisplayImageOptions imageOptions=new DisplayImageOptions.Builder().cacheInMemory(true)
	    		.cacheOnDisc(true).showImageForEmptyUri(R.drawable.splash)
	    		.showImageOnFail(R.drawable.splash)
	    		.showStubImage(R.drawable.splash)
	    		.build();
	private ImageView splashIV;
	/**
	 * Set from the reply's r_flag in bindOrCheckSuccess; "1" makes it call
	 * BindOrCheck.resetOldData, and it keeps "0" when no successful reply was parsed.
	 */
	private String resetFlag="0";
	private String isFirstBind="true";
	/**
	 * Starts true and is cleared when binding or verifying fails; it gates the firmware prompt and
	 * is passed to LeadActivity as bindStatue.
	 */
	private boolean bindSuccess=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.updateOnlineConfig(this);
		// 开启友盟日志
		MobclickAgent.setDebugMode(true);
		setContentView(R.layout.activity_splash);
		splashIV=(ImageView) findViewById(R.id.splash_iv);
		// 获取当前手机的IMEI
		AppConstant.deviceID = getImei();
		mifi_id_sp = getSharedPreferences("mifi_id_sp", MODE_PRIVATE);
		// Empty when no MIFI has been bound before; the key is written only after a successful
		// bind or verify reply.
		AppConstant.MIFI_ID = mifi_id_sp.getString("mifi_id_sp_key", "");
		SharedPreferences sp = getSharedPreferences(
				"shared_preferences_first_start", MODE_PRIVATE);
		// Defaults to true when the key is absent; this class never writes the key.
		this.isFirstStart = sp.getBoolean(
				"shared_preferences_first_start_key", true);
		loadDataService = new LoadDataService(this);
		// The listener must be registered before any request so the version reply reaches
		// onSuccessLoad.
		loadDataService.setLoadWBListener(this);
		// 通过AppConstant类中的String型静态变量MIFI_ID，该变量为mifi连接成功后得到的唯一标示；
		// 存到共享preferences中，如果若不为空，则该设备已经连接过设备，则通过该ID获取缓存中的数据
		if (!StringHelper.isEmpty(AppConstant.MIFI_ID)) {
			mifiEntry = (MifiEntry) SharedCache.getObject(this, AppConstant.MIFI_ID);
			connectedSSID=mifiEntry.getSSID();
			connectedPSW=mifiEntry.getPwd();
		} else {
			mifiEntry = null;
		}
		// Starts the chain; every path through the callbacks ends in startActivity, finish or a
		// dialog.
		getData();
	}
	
	/**
	 * 向MIFI发起绑定或验证请求
	 */
	private void getData() {
		DataManager dataManager=DataManager.getInstance();
		dataManager.setContext(this);
		//如果是第一次启动app
		if(isFirstStart){
			// Both requests identify the phone by IMEI as mob_id and by getHostName; the tag
			// "bindMifi" here and "checkMifi" below match the reqType values bindOrCheckSuccess
			// accepts.
			String requestUrl=Constants.MIFI_WEBAPP_URL + "/bindMifi.asp?mob_id="+getImei()+"&svr_addr="+"203.0.113.10"+"&hostname="+getHostName();
			dataManager.getDataIgnoreCache(true, "bindMifi", requestUrl, null, "UTF-8", new DefaultDataLoadInterface(){  
				  
                @Override  
                public void onLoadSuccess(String result) {
                    bindOrCheckSuccess(result);
                                      
               }  
              
               @Override  
               public void onLoadFaild(String reason,boolean isHint) {
            	 //如果网络通了，没有绑定或验证成功，则按照MIFI没连接的逻辑来
            	   bindOrCheckFailed(reason);
                 }  
             });
		}
		//如果不是第一次启动app
		else{
			String requestUrl=Constants.MIFI_WEBAPP_URL + "/loginMifi.asp?mob_id="+getImei()+"&svr_addr="+"203.0.113.10"+"&hostname="+getHostName();
			dataManager.getDataIgnoreCache(true, "checkMifi", requestUrl, null, "UTF-8", new DefaultDataLoadInterface(){  
				  
                @Override  
                public void onLoadSuccess(String result) {
                    bindOrCheckSuccess(result);                  
               }  
              
               @Override  
               public void onLoadFaild(String reason,boolean isHint) {
            	 bindOrCheckFailed(reason);
                 }  
             });
		}
	}
	/**
	 * 与MIFI绑定或验证成功
	 * @param result
	 */
	private void bindOrCheckSuccess(String result) {
		// Expects JSON with reqType and a nested result string holding code and, on code 1, a
		// further nested result with the MIFI details; a matching reqType marks the MIFI as
		// connected and online whatever the code.
		try {
			JSONObject object = new JSONObject(result);
			String reqtype = object.getString("reqType");
			if ("bindMifi".equals(reqtype) || "checkMifi".equals(reqtype)) {
				AppConstant.isMifiConnec=true;
				AppConstant.isItonNet=true;
				JSONObject resultObj = new JSONObject(object.getString("result"));
				int code = resultObj.getInt("code");
				 // 1为成功
				if (code == 1) {
					//绑定或验证成功后返回信息，将该成功后的bind的信息存在Constant中
					AppConstant.isBindSuccess=true;
					MifiEntry entry = new MifiEntry();
					JSONObject detail = new JSONObject(resultObj.getString("result"));
					//MIFI ID
					AppConstant.MIFI_ID = detail.getString("mifi_id");
					//SIM卡IMSI
					AppConstant.IMSI=detail.getString("imsi");
					//SIM卡ICCID
					AppConstant.iccid=detail.getString("iccid");
					//设置MIFI UBOOT版本号
					AppConstant.Uboot_VERSION=detail.getString("u_ver");
					//设置MIFI Firm版本号
					AppConstant.Firm_VERSION=detail.getString("f_ver");
					//r_flag为0时用MIFI返回值
					if("0".equals(detail.getString("r_flag"))){
						//fm
						entry.setFm(!TextUtils.isEmpty(detail.getString("fm"))? detail.getString("fm") : "89.5");
						//密码
						entry.setPwd(detail.getString("pwd"));	
					}
					//否则优先用本地缓存数据
					else{
						// Local variable shadowing the field, read fresh by the MIFI ID just
						// returned; a read that throws counts as no cache, which falls back to the
						// reply's fm and a fixed default password.
						MifiEntry mifiEntry;
						try {
							 mifiEntry = (MifiEntry) SharedCache.getObject(SplashActivity.this, AppConstant.MIFI_ID);
						} catch (Exception e) {
							mifiEntry=null;
						}
						if(mifiEntry==null){
							//fm
							entry.setFm(!TextUtils.isEmpty(detail.getString("fm"))? detail.getString("fm") : "89.5");
							//密码
							entry.setPwd("12345678");
						}
						else{
							//fm
							entry.setFm(mifiEntry.getFm());
							//密码
							entry.setPwd(mifiEntry.getPwd());
							
						}	
					}
					entry.setMifi_id(AppConstant.MIFI_ID);
					entry.setIccid(detail.getString("iccid"));
					entry.setImsi(detail.getString("imsi"));
					entry.setFirm(detail.getString("f_ver"));
					entry.setUboot(detail.getString("u_ver"));
					entry.setisReset(detail.getString("r_flag"));
					// The SSID is re-read as UTF-8 from its ISO8859-1 bytes, restoring non-ASCII
					// names whose UTF-8 bytes were decoded one byte per character; if that throws,
					// the raw value is kept.
					String ssid = detail.getString("ssid");
					try {
						ssid = new String(detail.getString("ssid").getBytes(
								"ISO8859-1"), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}catch (Exception e) {
						e.printStackTrace();
					}
					entry.setSSID(ssid);
					resetFlag=detail.getString("r_flag");
					isFirstBind=detail.getString("is_first_bind");
					// The entry is cached under the MIFI ID and the ID saved to mifi_id_sp, so the
					// next launch's onCreate can find both.
					SharedCache.putObject(SplashActivity.this,AppConstant.MIFI_ID, entry);
					mifi_id_sp.edit().putString("mifi_id_sp_key", AppConstant.MIFI_ID).commit();
					//MIFI ID存在sp中
					// 启动与百度推送相关的信息
					PushManager.startWork(getApplicationContext(),
							0,
							Utils.getMetaValue(this, "api_key"));
					
				}
				else if(code==0){
					AppConstant.isBindSuccess=false;
					String failResult_;
					String failResult;
					// Only a bind failure shows the server's message, after the same ISO8859-1 to
					// UTF-8 re-decoding; if that fails the toast is empty. A verify failure shows
					// a fixed string.
					if(reqtype.equals("bindMifi")){
					   failResult_=resultObj.getString("result");
					   failResult="";
						try {
							failResult = new String(failResult_.getBytes(
									"ISO8859-1"), "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						Toast.makeText(this, failResult, Toast.LENGTH_SHORT).show();
					}
					 //如果是登陆验证mifi失败，提示错误
					else if(reqtype.equals("checkMifi")){
						Toast.makeText(this, R.string.check_failed, Toast.LENGTH_SHORT).show();
					 }
					// Cleared in both failure cases so the firmware prompt is skipped and
					// LeadActivity receives false.
					bindSuccess=false;	  
				}
				
				
				// resetFlag only changes on a code 1 reply, so after a failure it keeps its
				// earlier value.
				if(resetFlag.equals("1")){
					BindOrCheck bindOrCheck=new BindOrCheck(SplashActivity.this);
					bindOrCheck.resetOldData(resetFlag);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		finally {
			// The finally block runs whatever the reply, even after a JSON error, so the version
			// check and the exit from the splash screen always follow.
			getVersionUrl = AppConstant.ROOT_ADDRESS + "versionInfo/update";
			HashMap<String, String> params = new HashMap<String, String>();
			loadDataService.onStartLoad("update", getVersionUrl, params);
			
		}
       }
	
	/**
	 *  与MIFI绑定或验证失败的处理
	 * @param reason
	 */
	private void bindOrCheckFailed(String reason) {
		//查看本地和版本更新文件中version信息
		AppConstant.isItonNet=false;
		// With no bind, the firmware prompt will not appear, but the version check is requested
		// exactly as after success.
		bindSuccess=false;
		getVersionUrl = AppConstant.ROOT_ADDRESS + "versionInfo/update";
		HashMap<String, String> params = new HashMap<String, String>();
		loadDataService.onStartLoad("update", getVersionUrl, params);
		
	}
	
	private String getVersionUrl;
	private String updateFirmUrl;
	@Override
	public void onSuccessLoad(String result) {
		// Handles two replies told apart by reqType: "update" decides between entering the app and
		// prompting for an app or firmware upgrade, and "download" reports the firmware upgrade
		// request and closes the screen.
		try {
			JSONObject object = new JSONObject(result);
			String reqtype = object.getString("reqType");
			// 如果是版本更新的请求
			if ("update".equals(reqtype)) {
				JSONObject resultObj = new JSONObject(object.getString("result"));
				int code = resultObj.getInt("code");
				// 请求成功
				if (code == 1) {
					JSONObject versionObj = new JSONObject(resultObj.getString("result"));
					final String serverApp = versionObj.getString("app");
					final String serverAppUrl = versionObj.getString("appURL");
					final String serverFirm = versionObj.getString("firm");
					String serverFirmUrl_ = versionObj.getString("firmURL");
					final String uboot = versionObj.getString("uboot");
					String ubootURL_=versionObj.getString("ubootURL");
					final String w_flag = versionObj.getString("w_flag");
					Log.i("aaa", serverFirm);
			 		Log.i("aaa", uboot);
					//获取本地缓存数据
					MifiEntry entry = (MifiEntry) SharedCache.getObject(this, AppConstant.MIFI_ID);
					//如果服务器返回值指定要显示开机图片
					if("1".equals(w_flag)){
						mImageLoader.displayImage(splashUrl, splashIV, imageOptions,
		       	    			new SimpleImageLoadingListener());
					}
					if(entry!=null&&!StringHelper.isEmpty(entry.getFirm())&&!StringHelper.isEmpty(entry.getUboot())){
						//判断是否需要更新
						//如果 相同则不用更新
						if(serverFirm.equals(entry.getFirm())){
							// A component whose version already matches gets a fixed string in
							// place of its URL. For example, equal firmware but a different uboot
							// sends the fixed string as firmURL and the server's ubootURL
							// unchanged.
							serverFirmUrl_="***1*2*3***";
						}
						final String serverFirmUrl =serverFirmUrl_;
						if(uboot.equals(entry.getUboot())){
							ubootURL_="***1*2*3***";
						}
						final String ubootURL=ubootURL_;
						//版本都相同则直接进入
						if(serverFirm.equals(entry.getFirm())&&uboot.equals(entry.getUboot())&&AppConstant.APP_VERSION.equals(serverApp)){
							startActivity();
						}
						//先判断是否需要更新app
						else if(!AppConstant.APP_VERSION.equals(serverApp)){
							//提示更新app
							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setTitle(getString(R.string.find_new_version)); // 设置标题
							builder.setMessage(getString(R.string.upgrade_new_version)+serverApp+"?"); // 设置显示的内容
							builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {// 添加确定按钮
								@Override
								public void onClick(DialogInterface dialog,int which) {// 确定按钮的响应事件
									// 使用IntentActivity借助网络浏览器下载升级apk文件
									Intent intent = new Intent();
									// Confirming only opens the APK URL with an ACTION_VIEW
									// intent; the splash screen is not finished here.
									intent.setAction("android.intent.action.VIEW");
									Uri content_url = Uri.parse(serverAppUrl);
									intent.setData(content_url);
									startActivity(intent);
								}
							});
							builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {// 添加返回按钮

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// 响应事件
									startActivity();
									
								}
							});// 响应事件
							builder.create().show();// 显示此对话框
						}else {
							//如果固件或隐固件版本有更新，并且绑定成功，则提示更新固件
							if((!serverFirm.equals(entry.getFirm())||!uboot.equals(entry.getUboot()))&&bindSuccess){
								
								//提示更新固件
								AlertDialog.Builder builder = new AlertDialog.Builder(this);
								builder.setTitle(getString(R.string.find_new_info)); // 设置标题
								builder.setMessage(getString(R.string.find_new_info_desc)); // 设置显示的内容
								builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {// 添加确定按钮
									@Override
									public void onClick(DialogInterface dialog,int which) {// 确定按钮的响应事件
										//调用MIFI上的接口，更新
										updateFirmUrl=Constants.MIFI_WEBAPP_URL + "/download.asp?firmURL="+serverFirmUrl+"&ubootURL="+ubootURL;
										loadDataService.onStartLoad("download", updateFirmUrl);
									}
								});
								builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {// 添加返回按钮
		
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Declining a firmware update closes the splash screen
										// without opening any other screen.
										finish();
									}
								});// 响应事件
							builder.create()
									.show();// 显示此对话框
						}
						else{
							startActivity();
						}
					}
				}
					//没有本地缓存数据时只判断是否需要更新app
					else if(!AppConstant.APP_VERSION.equals(serverApp)){
						//提示更新app
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle(getString(R.string.find_new_version)); // 设置标题
						builder.setMessage(getString(R.string.upgrade_new_version)+serverApp+"?"); // 设置显示的内容
						builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {// 添加确定按钮
							@Override
							public void onClick(DialogInterface dialog,int which) {// 确定按钮的响应事件
								// 使用IntentActivity借助网络浏览器下载升级apk文件
								Intent intent = new Intent();
								intent.setAction("android.intent.action.VIEW");
								Uri content_url = Uri.parse(serverAppUrl);
								intent.setData(content_url);
								startActivity(intent);
							}
						});
						builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {// 添加返回按钮

							@Override
							public void onClick(DialogInterface dialog, int which) {
								startActivity();
							}
						});
						builder.create().show();// 显示此对话框
					}
					else{
						startActivity();
					}
				}
				else{
					// A version reply with a code other than 1 is treated as nothing to update.
					startActivity();
				}
			}
			//如果是固件更新
		  else if ("download".equals(reqtype)) {
				JSONObject resultObj = new JSONObject(object.getString("result"));
				int code = resultObj.getInt("code");
				// 升级请求成功
				if (code == 1) {
					//提示开始升级
					Toast.makeText(  
			                  this,  
			                  R.string.start_update_please_wait,  
			                  Toast.LENGTH_SHORT).show();  
					// The screen closes after sleepTime whether the upgrade request succeeded or
					// failed, without moving to another screen.
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
				    	   finish();
						
					}}, sleepTime);
			    }
				//升级失败
				else{
					//提示升级失败
					Toast.makeText(  
			                  this,  
			                  R.string.net_error_update_fail,  
			                  Toast.LENGTH_SHORT).show(); 
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
				    	   finish();
						
					}}, sleepTime);
				}
		    }
			
	      } catch (JSONException e) {
			e.printStackTrace();
			// A malformed reply still moves on to the next screen.
			startActivity();
	      }
	}

	@Override
	public void onFailedLoad(String reason, boolean isHint) {
		// isHint controls only the toast; every failed request, including the version check,
		// proceeds to the next screen.
		if(isHint){
			Toast.makeText(  
	                  this,  
	                  reason,  
	                  Toast.LENGTH_SHORT).show();  
		}
		startActivity();
	}
	 //获取手机IMEI
	public  String getImei() {  
		    TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);  
		    // Requires the phone-state permission; the value is sent as mob_id in both MIFI
		    // requests.
		    return tm.getDeviceId();  
		  
		} 
	//生成host name---android-xxxxxxxx
	private String getHostName() {
	    String androidId = "";

	    // Produces "android-" followed by ANDROID_ID, e.g. an ID of a1b2 gives "android-a1b2"; a
	    // null or empty ID yields an empty string, which is still sent as hostname.
	    String id = android.provider.Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

	    if (id != null && id.length() > 0) {
	    	androidId = new String("android-").concat(id);
	    }
	    
	    return androidId;
	}
	 
	/**
	 * Overload without arguments, separate from Activity.startActivity(Intent): it waits sleepTime
	 * on a new thread so the splash stays visible, then picks the next screen from isFirstStart.
	 */
	public void startActivity() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(sleepTime);
					if (isFirstStart) {
						Intent intent = new Intent(SplashActivity.this,
								LeadActivity.class);
						//把绑定结果传给引导页
						intent.putExtra("bindStatue", bindSuccess);
						startActivity(intent);
						finish();
					} else {
						Intent intent = new Intent(SplashActivity.this,
								MainFragmentActivity.class);
						startActivity(intent);
						finish();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

}
