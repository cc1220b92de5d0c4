/*
 * Runs the home screen of a companion app for a mobile Wi-Fi hotspot: data-plan usage, signal and
 * SIM state, FM setting, alerts, and a music player that streams local tracks to media routes.
 * While resumed, a Timer thread polls the device's base-info page; loopHander parses each reply
 * and hands a result to mHandler, which redraws the gauge, texts and signal icon. Plan figures
 * arrive through onSuccessLoad or onFailedLoad and are drawn by setViewData. Playback runs in a
 * bound MediaRouterPlayService whose playlist comes from a UPnP media server built once
 * WireUpnpService connects.
 */
package com.ixtevel.activity_tab.version;

import android.animation.Animator;
import com.ixtevel.util.Constants;
import android.animation.Animator.AnimatorListener;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.app.MediaRouteDiscoveryFragment;
import android.support.v7.media.MediaItemStatus;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.support.v7.media.MediaRouter.RouteInfo;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.car.wifi.R;
import com.ixtevel.adapter.AddMusicAdapter;
import com.ixtevel.bean.FlowEntry;
import com.ixtevel.bean.MifiBaseInfoEntry;
import com.ixtevel.bean.MifiEntry;
import com.ixtevel.behavior.Option;
import com.ixtevel.behavior.TrackItem;
import com.ixtevel.bean.TariffEntry;
import com.ixtevel.loaddataservice.LoadDataService;
import com.ixtevel.loaddataservice.OnLoadDataListener;
import com.ixtevel.model.MusicMode;
import com.ixtevel.model.TariffMode;

import com.ixtevel.util.AppConstant;
import com.ixtevel.util.BindOrCheck;
import com.ixtevel.util.SharedCache;
import com.ixtevel.util.ArrayShuffler;
import com.ixtevel.util.StringHelper;
import com.ixtevel.util.Tool;
import com.ixtevel.view.HoloCircularProgressBar;
import com.ixtevel.view.SlidingUpPanelLayout;
import com.ixtevel.view.SlidingUpPanelLayout.PanelSlideListener;
import com.ixtevel.view.xlistview.XListView;
import com.ixtevel.view.xlistview.XListView.IXListViewListener;
import com.github.nutomic.controldlna.gui.DeviceItem;
import com.github.nutomic.controldlna.gui.MediaServer;
import com.github.nutomic.controldlna.gui.WireUpnpService;
import com.github.nutomic.controldlna.mediarouter.MediaRouterPlayService;
import com.github.nutomic.controldlna.mediarouter.MediaRouterPlayServiceBinder;
import com.github.nutomic.controldlna.utility.DeviceArrayAdapter;
import com.github.nutomic.controldlna.utility.RouteAdapter;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.registry.DefaultRegistryListener;
import org.teleal.cling.registry.Registry;

/**
 * Fragment that also acts as the listener for touch, gestures, panel slides, clicks and data
 * loads. As a MediaRouteDiscoveryFragment it keeps route discovery running with the selector set
 * in the constructor. Static fields (mcontext, instance, the dialogs, alarm_button) let static
 * helpers and the static NotificationBroadcast reach the current fragment, so they only work after
 * initView has set them.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class IndexFrag extends MediaRouteDiscoveryFragment implements OnTouchListener, OnGestureListener, PanelSlideListener,OnClickListener,OnLoadDataListener{
	private boolean isScrollStart = false;
	private boolean isUpAndDown = false;
	private HoloCircularProgressBar progressBar;
	private TextView  use_case,total_case,current_flow,acess_num,operators;
	private View transparentView;
	/**
	 * Minimum travel in pixels, and minimum speed, a swipe must exceed before onFling's direction
	 * branches match.
	 */
	private static final int FLING_MIN_DISTANCE = 150;
	private static final int FLING_MIN_VELOCITY = 50;
	private GestureDetector mGestureDetector;
	/**
	 * Static so that the static createAndShowAlarm and ClearNotification can use a context;
	 * initView sets it on each view creation.
	 */
	private static Context mcontext;
	/**
	 * Static handle to the fragment, set in initView, used as the click listener inside the static
	 * createAndShowAlarm.
	 */
	private static IndexFrag instance;
	private TextView fm_number;
	private ObjectAnimator mProgressBarAnimator;
	/**
	 * The four dialogs are static and rebuilt in every onCreateView; each show helper replaces
	 * their content view before showing.
	 */
	private static Dialog music_dialog,flow_dialog,route_dialog,alarm_dialog;
	private ListView MusicListView;
	private SlidingUpPanelLayout mSlidingUpPanelLayout;
	private MusicAdapter musicAdapter;
	private AddMusicAdapter addmusicAdapter;
	private ArrayList<TrackItem>musicList=new ArrayList<TrackItem>();
	private ArrayList<Option>musicDirPathList;
	/**
	 * ThreadFlag gates the polling loop in updateMifiInfo; onResume sets it and onPause clears it.
	 * mPlaying is the state the play button toggles on, kept by changePlayPauseState.
	 */
	boolean ThreadFlag = true,mPlaying;
	/**
	 * mStartPlayingOnSelect holds a track index to start once a route is chosen (-1 means none).
	 * playMode mirrors the saved mode: 0 repeat, 1 single, 2 shuffle. openPosition is the list row
	 * MusicAdapter marks as playing.
	 */
	private int mStartPlayingOnSelect = -1,playMode=0,openPosition=-1;
	private FrameLayout music_play;
	private ImageView music_mode,music_pre,music_next,add_music,music_player_play_src,music_player_play_bg,signal;
	private ProgressBar music_progressbar;
	private TextView current_played_music,current_played_artiest,music_playtime,music_all_time;
	private DeviceArrayAdapter mServerAdapter;
	private RouteAdapter mRouteAdapter;
	private LinearLayout current_player_music_info;
	private  XListView xListView;
	private ListView listView;
	private static ImageView alarm_button;
	private ImageView flow_button,swith_network;
	private MediaServer mediaServer;
	MediaRouter.Callback callback;
	private MediaRouter.RouteInfo mSelectedRoute;
	public MediaRouterPlayService  mMediaRouterPlayService;
	private SharedPreferences spPush;
	private  boolean isPush;
	private String pushJson;
	private boolean isFirstInto;
	private TariffEntry entry;
	private FlowEntry flowentry;
	protected AndroidUpnpService mUpnpService;
	private AndroidUpnpService upnpService;
	private ArrayAdapter<DeviceItem> deviceListAdapter;
	DeviceListRegistryListener deviceListRegistryListener;
	private LoadDataService loadDataService;
	private BindOrCheck bindOrCheck;
	/**
	 * Timeouts in milliseconds for the HTTP client built in onCreateView: 1 s to get a pooled
	 * connection, 2 s to connect, 5 s of socket silence.
	 */
	private  final int CONNECT_TIME_OUT=2000,REQUEST_TIME_OUT=1000*5,CONNECT_POOL_TIME_OUT=1000;
	private final String CHARSET="UTF-8";
	/**
	 * Counts polls that got any HTTP response; the first one stretches the next delay to 10 s
	 * instead of 6 s.
	 */
	private int updateTimes = 0;
	/**
	 * Consecutive failed polls, counted only when loopHander gets a failure message; mHandler
	 * shows the no-connection prompt when it reaches 3 and resets it on success.
	 */
	private int requestFailedTimes = 0;
	private String resetFlag = "0";
	private Timer mTimer;
	private RelativeLayout unconnection_prompt_lay;
	private  HttpClient  mHttpClient;
	private  AlbumReceiver mAlbumReceiver;
	/**
	 * Becomes true after the first failed flowInfo toast so later failures stay silent.
	 */
	private boolean isgetFlowInfo=false;
	private FMReceiver mFMReceiver;
	private SharedPreferences spPlayMode;
	private SharedPreferences spBar;
	private SharedPreferences spTrack;
	@SuppressLint("HandlerLeak")
	private Handler  loopHander  =new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			int flag = msg.arg1;
			switch (flag) {
			case 0:
				// Only this path raises the failure count; a reply that parses badly or has a code
				// other than 1 is forwarded as a failure without being counted.
				requestFailedTimes ++;
				Message msg1 = mHandler.obtainMessage();
				msg1.arg1=0;
				mHandler.sendMessage(msg1);
				break;
			case 1:
				String result  = (String) msg.obj;
				
				try {
					MifiBaseInfoEntry mifiBaseInfoEntry = new MifiBaseInfoEntry();
					JSONObject jsonObject = new JSONObject(result);
					int code =jsonObject.getInt("code");
					if(code==1){
						int sig_strength = jsonObject.getJSONObject("result").getInt("sig_strength");
						String card_info = jsonObject.getJSONObject("result").getString("card_info");
						try {
							// Reinterprets the text's characters as ISO-8859-1 bytes and decodes
							// those bytes as UTF-8, turning a carrier name that was read with the
							// wrong charset back into its intended characters.
							card_info = new String (card_info.getBytes("ISO8859-1"),"UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
						int  card_statues= jsonObject.getJSONObject("result").getInt("card_status");
						int num_phone = jsonObject.getJSONObject("result").getInt("num_phone");
						String use_flow = jsonObject.getJSONObject("result").getString("use_flow");
						mifiBaseInfoEntry.setCard_exit(card_statues);
						mifiBaseInfoEntry.setCard_info(card_info);
						mifiBaseInfoEntry.setNum_phone(num_phone);
						mifiBaseInfoEntry.setSig_strength(sig_strength);
						mifiBaseInfoEntry.setUse_flow(use_flow);
						
						//本地缓存
						float useFormMifi  = Float.parseFloat(use_flow);
						float totaluseFolw = SharedCache.getFloat(getActivity(),"USEfLOWKEY");
						totaluseFolw+=useFormMifi;
						SharedCache.putFloat(getActivity(), "USEfLOWKEY", totaluseFolw);
						SharedCache.putObject(getActivity(), "MIFIINFOENTRYkEY", mifiBaseInfoEntry);
						
						
						Message msg2 = mHandler.obtainMessage();
						msg2.arg1=1;
						msg2.obj=mifiBaseInfoEntry;
						mHandler.sendMessage(msg2);
					}else {
						Message msg2 = mHandler.obtainMessage();
						msg2.arg1=0;
						mHandler.sendMessage(msg2);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Message msg2 = mHandler.obtainMessage();
					msg2.arg1=0;
					mHandler.sendMessage(msg2);
				}

				break;
				
			}
		}
		
	};
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){

		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			int flag = msg.arg1;
			switch (flag) {
			case 0:
				Log.i("aaa", "failedtimes" +"  "+requestFailedTimes);
				// The test is for exactly 3, so the prompt and its touch handler are set once per
				// failure streak; the layout stays visible until a successful poll hides it.
				if(requestFailedTimes == 3){
					unconnection_prompt_lay.setVisibility(View.VISIBLE);
					unconnection_prompt_lay.setOnTouchListener(new OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// Touching the prompt opens the system Wi-Fi settings screen so the
							// user can reconnect to the hotspot.
							IndexFrag.this.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
							return false;
						}
					});
				}
				
				
					bindOrCheck.getData();
					getTariff_Infos();
					NoSignal();
				break;

			case 1:
				requestFailedTimes=0;
				bindOrCheck.getData();
				getTariff_Infos();
				unconnection_prompt_lay.setVisibility(View.GONE);
				// Cached usage is scaled down by 1024 twice before being added to the plan
				// figures; for example, a cached 52428800 adds 50 to used and monthly flow.
				float cacheUseCase = SharedCache.getFloat(mcontext, "USEfLOWKEY");
				MifiBaseInfoEntry mifiBaseInfoEntry =  (MifiBaseInfoEntry) msg.obj;
				String card_info =mifiBaseInfoEntry.getCard_info();
				int card_exit =mifiBaseInfoEntry.getCard_exit();
				int num_phone = mifiBaseInfoEntry.getNum_phone();
				int sig_strength = mifiBaseInfoEntry.getSig_strength();
				operators.setText(card_info);
                if(flowentry!=null){
                	
                	// The plan total is divided by 1024 and rounded to two places for the "/xG"
                	// label; a total that rounds to zero hides that label and empties the gauge.
                	double totalCase_ = flowentry.getTotoal_flow()/1024;
                	BigDecimal totalDecimal = new BigDecimal(totalCase_);
                	double totalCase =  totalDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
					total_case.setText("/"+totalCase+"G");
					
					double userCase_ = flowentry.getUsed_flow()+(double)cacheUseCase/1024/1024;
					// Usage text picks its unit by size: above 0 and under 100 shows two decimals
					// in M (50.456 to 50.46M), from 100 up to 1024 rounds to whole M (512.7 to
					// 513.0M), and anything else, including 0 or below, is divided by 1024 and
					// shown in G (2048 to 2.0G, 0 to 0.0G).
					if(userCase_>0&&userCase_<100){
						BigDecimal userDecimal = new BigDecimal(userCase_);
						double  userCase=userDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
						use_case.setText(userCase+"M");
					}else if(userCase_>=100&&userCase_<1024){
						BigDecimal userDecimal = new BigDecimal(userCase_);
						double  userCase=userDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue();
						use_case.setText(userCase+"M");
					}else {
						BigDecimal userDecimal = new BigDecimal(userCase_/1024);	
						double  userCase=userDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
						use_case.setText(userCase+"G");
					}
					

					double currentFlow_ = flowentry.getMonth_flow()+(double)cacheUseCase/1024/1024;
					//本月已使用的总流量
					if(currentFlow_>0&&currentFlow_<100){
						BigDecimal currentDecimal = new BigDecimal(currentFlow_);
						double  currentFlow=currentDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
						current_flow.setText(getString(R.string.current_month_flow)+currentFlow+"M");
					}else if(currentFlow_>=100&&currentFlow_<1024){
						BigDecimal currentDecimal = new BigDecimal(currentFlow_);
						double  currentFlow=currentDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue();
						current_flow.setText(getString(R.string.current_month_flow)+currentFlow+"M");
					}else{
						BigDecimal currentDecimal = new BigDecimal(currentFlow_/1024);
						double  currentFlow=currentDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
						current_flow.setText(getString(R.string.current_month_flow)+currentFlow+"G");
					}

	                //剩余流量判断
					if(totalCase==0){
						total_case.setVisibility(View.GONE);
						animate(progressBar, null, 0f, 1500);
					}else if((flowentry.getResidue_flow()-cacheUseCase/1024/1024)<0){
						total_case.setVisibility(View.GONE);
						animate(progressBar, null, 0f, 1500);
					}else {
						total_case.setVisibility(View.VISIBLE);
						// Gauge fraction is remaining over total; for example 300 left of 1000
						// gives 0.3.
						animate(progressBar, null, (float)((flowentry.getResidue_flow()-cacheUseCase/1024/1024)/(flowentry.getTotoal_flow())), 1500);
					}
					//流量快用完时显示提示按钮
					if(flowentry.getResidue_flow()< (flowentry.getTotoal_flow()*0.2)){
						flow_button.setVisibility(View.VISIBLE);
					}else{
						flow_button.setVisibility(View.GONE);
					}
                }else{
					total_case.setText("/"+0+"G");
					use_case.setText("0"+"G");
					current_flow.setText(getString(R.string.current_month_flow)+"0G");
					animate(progressBar, null, 0f, 1500);
                }
				acess_num.setText(getString(R.string.enter_devices, num_phone));
				// Status 3 is the only state where the strength level picks the icon; levels -1
				// and 0 share signal0, 1 to 5 map to signal1 to signal5, and any other level
				// leaves the icon unchanged.
				if(card_exit==3){
					switch (sig_strength) {
					case -1:
						signal.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.signal0));
						break;
					case 0:
						signal.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.signal0));
						break;
					case 1:
						signal.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.signal1));
						break;
					case 2:
						signal.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.signal2));
						break;
					case 3:
						signal.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.signal3));
						break;
					case 4:
						signal.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.signal4));
						break;
					case 5:
						signal.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.signal5));
						break;
					default:
						break;
					}	
				}else{
					
					// Other status values pick fixed icons; values not listed here leave the
					// current icon in place.
					if(card_exit==1){
						signal.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.looking));
					}else if(card_exit==2){
						signal.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.regist));
					}else if (card_exit==4) {
						signal.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.sim_no));
					}else if (card_exit==5) {
						signal.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.sim_pin));
					}else if (card_exit==6) {
						signal.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.sim_unuse));
					}
				}
				break;
			}
		
		};
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mGestureDetector = new GestureDetector(getActivity(), this);
		View view = inflater.inflate(R.layout.frag_index_layout, container,
				false);
		view.setOnTouchListener(this);
		flow_dialog  = new Dialog(getActivity(),R.style.Mydialog);
		music_dialog = new Dialog(getActivity(),R.style.Mydialog);
		route_dialog = new Dialog(getActivity(),R.style.Mydialog);
		alarm_dialog = new Dialog(getActivity(),R.style.Mydialog);
		if(mHttpClient==null){
			// Client settings: HTTP/1.1, UTF-8 content charset and the timeouts declared above.
			HttpParams params = new BasicHttpParams();  

			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);  

			HttpProtocolParams.setContentCharset(params, CHARSET);  

			ConnManagerParams.setTimeout(params,CONNECT_POOL_TIME_OUT);   

			HttpConnectionParams.setConnectionTimeout(params,CONNECT_TIME_OUT);         

			HttpConnectionParams.setSoTimeout(params, REQUEST_TIME_OUT);   

			try  

			{  

				SchemeRegistry schemeRegistry = new SchemeRegistry();  


				schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));  


				KeyStore.getInstance(KeyStore.getDefaultType()).load(null, null);  

				SSLSocketFactory localSSLSocketFactory = SSLSocketFactory.getSocketFactory();  
				schemeRegistry.register(new Scheme("https", localSSLSocketFactory, 443));  

				// A thread-safe connection manager lets a client instance serve requests from the
				// Timer thread; the scheme registry maps http to port 80 and https to port 443.
				ClientConnectionManager cManager = new ThreadSafeClientConnManager(params, schemeRegistry);  

				mHttpClient=new DefaultHttpClient(cManager, params); 

			}  

			catch (Exception e)  
			{  
				// If building the registry or manager throws, a client with the same parameters
				// but the default connection manager is used instead.
				mHttpClient=new DefaultHttpClient(params);

			}  
		}
		
		return view;
		
	}
	/**
	 * Fixes the route selector at construction so discovery started by the parent class looks only
	 * for routes with the remote-playback control category.
	 */
	public IndexFrag() {
		MediaRouteSelector mSelector = new MediaRouteSelector.Builder()
		              .addControlCategory("android.media.intent.category.REMOTE_PLAYBACK") // 常规RemotePlayback
		.build();
		
		setRouteSelector(mSelector);
	}

	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		spPush=getActivity().getSharedPreferences("shared_preferences_push", Context.MODE_PRIVATE);
		isPush=spPush.getBoolean("shared_preferences_is_push_key", false);
		isFirstInto=spPush.getBoolean("shared_preferences_push_first_into_key", false);
		pushJson=spPush.getString("shared_preferences_push_json_key", null);
		getActivity().getApplicationContext().bindService(
				new Intent(getActivity(), MediaRouterPlayService.class), mPlayServiceConnection,
				Context.BIND_AUTO_CREATE);
		getActivity().getApplicationContext().bindService(new Intent(getActivity(), WireUpnpService.class), serviceConnection, Context.BIND_AUTO_CREATE);
		if(isPush){
			try {
				// A malformed or missing push JSON is only logged, leaving the previous MIFI_ID in
				// place.
				AppConstant.MIFI_ID=new JSONObject(pushJson).getString("mifi_id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		initView();
		// The alarm dialog pops up automatically only on the first entry after a push; clearing
		// the first-into flag keeps later entries from showing it again, while the button stays
		// visible as long as the push flag is set.
		if(isPush&&isFirstInto){	
			createAndShowAlarm();
			alarm_button.setVisibility(View.VISIBLE);
			Editor e = spPush.edit();
			e.putBoolean("shared_preferences_push_first_into_key", false);
			e.commit();
		}
		if(isPush){
			alarm_button.setVisibility(View.VISIBLE);
		}else{
			alarm_button.setVisibility(View.GONE);
		}
		getTariff_Infos();
		registerNetReceiver();
	}
	@SuppressLint("ServiceCast")
	private void initView() {
		
		
		mcontext=getActivity();
		instance = this;
		unconnection_prompt_lay =  (RelativeLayout) getView().findViewById(R.id.no_net_unconnection_prompt_lay);
		//获取屏幕密度
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		float  density =dm.density;
		progressBar =  (HoloCircularProgressBar) getView().findViewById(R.id.holoCircularProgressBar1);
		progressBar.setDensity(density);
		
		signal = (ImageView) getView().findViewById(R.id.signal);
		operators = (TextView) getView().findViewById(R.id.operators);
		alarm_button=(ImageView) getView().findViewById(R.id.show_alarm);
		alarm_button.setOnClickListener(this);
		flow_button=(ImageView) getView().findViewById(R.id.show_flow);
		flow_button.setOnClickListener(this);
		use_case = (TextView) getView().findViewById(R.id.usercase);
		total_case=(TextView) getView().findViewById(R.id.totle);
		current_flow=(TextView) getView().findViewById(R.id.current_flow);
		acess_num=(TextView) getView().findViewById(R.id.access_num);
		deviceListAdapter = new ArrayAdapter<DeviceItem>(getActivity(),android.R.layout.simple_list_item_1);
		deviceListRegistryListener = new DeviceListRegistryListener();
		// Fills the gauge to 1 over half a second as a starting state until real usage data
		// arrives.
		animate(progressBar, null, 1, 500);
		fm_number=(TextView) getView().findViewById(R.id.fm_number);
		
		MifiEntry mifiEntry =  (MifiEntry) SharedCache.getObject(mcontext, AppConstant.MIFI_ID);
		if(mifiEntry!=null){
			fm_number.setText(getString(R.string.mysetting_fm)+mifiEntry.getFm());
		}
		
		music_play = (FrameLayout) getView().findViewById(R.id.music_player_play);
		music_player_play_src = (ImageView) getView().findViewById(R.id.music_player_play_src);
		music_player_play_bg = (ImageView) getView().findViewById(R.id.music_player_play_bg);
		
		spPlayMode=getActivity().getSharedPreferences("shared_preferences_play_mode", Context.MODE_PRIVATE);
		playMode=spPlayMode.getInt("shared_preferences_play_mode_key",0);
		music_mode = (ImageView) getView().findViewById(R.id.music_player_mode);
		// Mode 0 shows the repeat icon, 1 the single-track icon, 2 the shuffle icon; other stored
		// values leave the layout's default icon.
		if(playMode==0){
			music_mode.setImageResource(R.drawable.play_recycle);
		}else if (playMode==1) {
			music_mode.setImageResource(R.drawable.play_one);
		}else if(playMode==2){
			music_mode.setImageResource(R.drawable.play_random);
		}
		music_pre = (ImageView) getView().findViewById(R.id.music_player_pre);
		music_next = (ImageView) getView().findViewById(R.id.music_player_next);
		add_music= (ImageView) getView().findViewById(R.id.music_player_add_music);
		swith_network = (ImageView) getView().findViewById(R.id.swith_network);
		swith_network.setOnClickListener(this);
		music_play.setOnClickListener(this);
		music_mode.setOnClickListener(this);
		music_pre.setOnClickListener(this);
		music_next.setOnClickListener(this);
		add_music.setOnClickListener(this);
		mServerAdapter = new DeviceArrayAdapter(getActivity(), "MediaServer");
		mRouteAdapter = new RouteAdapter(getActivity());
		music_progressbar=(ProgressBar) getView().findViewById(R.id.music_progress_bar);
		music_playtime=(TextView) getView().findViewById(R.id.music_play_time);
		music_all_time=(TextView) getView().findViewById(R.id.music_all_time);
		musicAdapter = new MusicAdapter(getActivity(), musicList);
		mSlidingUpPanelLayout = (SlidingUpPanelLayout) getView().findViewById(R.id.slidingLayout);
		mSlidingUpPanelLayout.setEnableDragViewTouchEvents(true);
		transparentView = getView().findViewById(R.id.transparentView);
		setPanelHeight();
		mSlidingUpPanelLayout.setPanelSlideListener(this);
		MusicListView = (ListView) getView().findViewById(R.id.music_listView);
		MusicListView.setAdapter(musicAdapter);
		current_player_music_info = (LinearLayout) getView().findViewById(R.id.music_info);
		current_played_music = (TextView) getView().findViewById(R.id.music_player_song_name);
		current_played_artiest = (TextView) getView().findViewById(R.id.music_player_singer_name);
		MusicListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				playSelectedMusic(position);
			}
		});
		
		loadDataService = new LoadDataService(getActivity());
		loadDataService.setLoadWBListener(this);
		HashMap<String, String> tmap = new HashMap<String, String>();
		// Requests the tariff list with no parameters; the reply arrives in onSuccessLoad under
		// reqType "tariffInfos".
		loadDataService.onStartLoad("tariffInfos", AppConstant.ROOT_ADDRESS + "tariffInfo/tariffInfos",tmap);
    
		bindOrCheck =new BindOrCheck(getActivity());
		
	}

	/**
	 * Plays the track at a playlist index, selecting a route first: the chosen route if there is
	 * one, otherwise the first entry in the route list. With no route available getItem(0) throws
	 * and a toast reports that no channel was found.
	 */
	public void playSelectedMusic(int position){
		if(mSelectedRoute==null){
			try {
				playlistMode(mRouteAdapter.getItem(0));
				mMediaRouterPlayService.play(position,false);
				changePlayPauseState(true);
			} catch (Exception e) {
				Toast.makeText(mcontext, R.string.cannot_find_channel, Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}else {
			Log.v("TAG", "mSelectedRoute -2 "+mSelectedRoute);
			playlistMode(mSelectedRoute);
			mMediaRouterPlayService.play(position, false);
			changePlayPauseState(true);
		}
	}
	/**
	 * Requests flow data only when binding succeeded, flow data has not yet been fetched
	 * successfully and a hotspot id is set; after a successful fetch sets isTariff_Infos, further
	 * calls send nothing.
	 */
	public void  getTariff_Infos(){
		if(AppConstant.isBindSuccess&&AppConstant.isTariff_Infos==false){
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("mifi_id", AppConstant.MIFI_ID);
			map.put("imsi", AppConstant.IMSI);
			map.put("iccid", AppConstant.iccid);
			if(!StringHelper.isEmpty(AppConstant.MIFI_ID)){
				loadDataService.onStartLoad("flowInfo", AppConstant.ROOT_ADDRESS + "flowInfo/flowInfo",map);
			}

	}
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("IndexFrag");
		ThreadFlag = true;	
		mTimer = null;
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() { 
			public void run() { 
				updateMifiInfo();
			} 
		}, 6000);
		//清除通知
		ClearNotification();
		
		mFMReceiver = new FMReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.car.wifi.setFMSuccess");
		filter.addAction("com.car.wifi.closeAlarmSuccess");
		mcontext.registerReceiver(mFMReceiver, filter);
		
		mAlbumReceiver = new AlbumReceiver();
		IntentFilter albumFilter = new IntentFilter();
		albumFilter.addAction("com.car.wifi.play");
		mcontext.registerReceiver(mAlbumReceiver, albumFilter);

	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("IndexFrag");
		// Clearing the flag and cancelling the timer end the polling chain; onResume starts a new
		// one.
		ThreadFlag = false;
		mTimer.cancel();
		mTimer = null;
		mcontext.unregisterReceiver(mFMReceiver);
		mcontext.unregisterReceiver(mAlbumReceiver);
	}
	@Override
	public void onDestroyView() {
		if (mPlayServiceConnection != null && mMediaRouterPlayService != null) {
			mMediaRouterPlayService.stop();
			getActivity().getApplicationContext().unbindService(mPlayServiceConnection);
		}
		unRegisterNetReceiver();
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		System.exit(0);
	}
	
	@Override
	public void onSuccessLoad(String result) {
		JSONObject jsonresult;
		try {
			JSONObject json = new JSONObject(result);
			String reqType = json.getString("reqType");
			jsonresult = new JSONObject(json.getString("result"));
			if (reqType.equals("tariffInfos")) {
				int responseCode = jsonresult.getInt("code");
				if (responseCode == 0) {
					//失败
					Toast.makeText(getActivity(),R.string.get_money_fail, Toast.LENGTH_SHORT).show();
				} else {
					JSONObject object = new JSONObject(jsonresult.getString("result"));
					entry = TariffMode.getTariffInfo(object);
					// The parsed tariff list is shared through AppConstant and cached under
					// "TariffCacheKey" for other screens.
					AppConstant.TariffDetilList=entry.getData();
					SharedCache.putObject(getActivity(), "TariffCacheKey", entry);
				}
			}else if (reqType.equals("flowInfo")) {
				int responseCode = jsonresult.getInt("code");
				if (responseCode == 0) {
					//失败
				  if(isgetFlowInfo==false){
					  Toast.makeText(getActivity(),R.string.get_flow_fail, Toast.LENGTH_SHORT).show();
					  isgetFlowInfo=true;
				  }
				  flowentry = (FlowEntry) SharedCache.getObject(getActivity(),"flowentryKey");

				} else {
					// Success marks flow data as fetched, caches the new entry, and zeroes the
					// accumulated poll usage so later displays add only usage reported after this
					// fetch.
					AppConstant.isTariff_Infos=true;
					JSONObject object = new JSONObject(jsonresult.getString("result"));
					flowentry = TariffMode.getFlowInfo(object);
					SharedCache.putObject(getActivity(), "flowentryKey", flowentry);
					SharedCache.putFloat(getActivity(), "USEfLOWKEY", 0);
				}
				setViewData();
			}else if("deviceinfo_trailSwitch".equals(reqType)){
				int code = jsonresult.getInt("code");
				if (code == 0) {
					Toast.makeText(getActivity(), R.string.net_opt_fail, Toast.LENGTH_SHORT).show();
				} else// 成功
				{
					Toast.makeText(getActivity(), R.string.opt_success, Toast.LENGTH_SHORT).show();
					// After a successful switch the bar preference is cleared, the track
					// preference set, and the cached hotspot entry gets FM 89.5 and no password; a
					// missing cached entry makes that last block throw, which is swallowed.
					Editor barEdit = spBar.edit();
					barEdit.putBoolean("shared_preferences_bar_key", false);
					barEdit.commit();
					updateTrackStatus();
					try {
						MifiEntry mifiEntry = (MifiEntry) SharedCache.getObject(getActivity(),AppConstant.MIFI_ID);
						mifiEntry.setFm("89.5");
						mifiEntry.setPwd(null);
						SharedCache.putObject(getActivity(), AppConstant.MIFI_ID, mifiEntry);
					} catch (Exception e) {
					}
				}
			} 
		}catch (JSONException e) {
			flowentry = (FlowEntry) SharedCache.getObject(getActivity(),"flowentryKey");
			setViewData();
		}

	}
	
	public void updateTrackStatus(){
		Editor trackEdit = spTrack.edit();
		trackEdit.putBoolean("shared_preferences_track_key", true);
		trackEdit.commit();
	}
	@Override
	public void onFailedLoad(String reason, boolean isHint) {
		flowentry = (FlowEntry) SharedCache.getObject(getActivity(),"flowentryKey");
		setViewData();
	}
	
	/**
	 * Draws plan figures straight from the flow entry without the locally accumulated usage that
	 * mHandler and NoSignal add. Units and thresholds match mHandler, except that the total is
	 * rounded to a whole number before labelling.
	 */
	private void setViewData() {
		 if(flowentry!=null){
         	
         	double totalCase_ = flowentry.getTotoal_flow()/1024;
         	BigDecimal totalDecimal = new BigDecimal(totalCase_);
         	double totalCase =  totalDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue();
				total_case.setText("/"+totalCase+"G");
				
				double userCase_ =flowentry.getUsed_flow();
				if(userCase_>0&&userCase_<100){
					BigDecimal userDecimal = new BigDecimal(userCase_);
					double  userCase=userDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
					use_case.setText(userCase+"M");
				}else if(userCase_>=100&&userCase_<1024){
					BigDecimal userDecimal = new BigDecimal(userCase_);
					double  userCase=userDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue();
					use_case.setText(userCase+"M");
				}else {
					BigDecimal userDecimal = new BigDecimal(userCase_/1024);	
					double  userCase=userDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
					use_case.setText(userCase+"G");
				}
				

				double currentFlow_ = flowentry.getMonth_flow();
				//本月已使用的总流量
				if(currentFlow_>0&&currentFlow_<100){
					BigDecimal currentDecimal = new BigDecimal(currentFlow_);
					double  currentFlow=currentDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
					current_flow.setText(getString(R.string.current_month_flow)+currentFlow+"M");
				}else if(currentFlow_>=100&&currentFlow_<1024){
					BigDecimal currentDecimal = new BigDecimal(currentFlow_);
					double  currentFlow=currentDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue();
					current_flow.setText(getString(R.string.current_month_flow)+currentFlow+"M");
				}else{
					BigDecimal currentDecimal = new BigDecimal(currentFlow_/1024);
					double  currentFlow=currentDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
					current_flow.setText(getString(R.string.current_month_flow)+currentFlow+"G");
				}

               //剩余流量判断
				if(totalCase==0){
					total_case.setVisibility(View.GONE);
					animate(progressBar, null, 0f, 1500);
				}else {
					total_case.setVisibility(View.VISIBLE);
					animate(progressBar, null, (float) ((flowentry.getResidue_flow())/(flowentry.getTotoal_flow())), 1500);
				}
				//流量快用完时显示提示按钮
				if(flowentry.getResidue_flow()< (flowentry.getTotoal_flow()*0.2)){
					flow_button.setVisibility(View.VISIBLE);
				}else{
					flow_button.setVisibility(View.GONE);
				}

			
       }else{
			total_case.setText("/"+0+"G");
			use_case.setText("0"+"G");
			current_flow.setText(getString(R.string.current_month_flow)+"0G");
			animate(progressBar, null, 0f, 1500);
       }
		
	}
	/**
	 * Sets ObjectAnimator values to animate the progressbar
	 *
	 * @param progressBar
	 * @param listener
	 */
	private void animate(final HoloCircularProgressBar progressBar,
			final AnimatorListener listener,final float progress,int duration) {
		mProgressBarAnimator = ObjectAnimator.ofFloat(progressBar, "progress",
				progress);
		mProgressBarAnimator.setDuration(duration);

		mProgressBarAnimator.addListener(new AnimatorListener() {
			@Override
			public void onAnimationCancel(final Animator animation) {
			}

			@Override
			public void onAnimationEnd(final Animator animation) {
				progressBar.setProgress(progress);
			}

			@Override
			public void onAnimationRepeat(final Animator animation) {
			}

			@Override
			public void onAnimationStart(final Animator animation) {
			}
		});
		if (listener != null) {
			mProgressBarAnimator.addListener(listener);
		}
		mProgressBarAnimator.reverse();
		mProgressBarAnimator.addUpdateListener(new AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(final ValueAnimator animation) {
				progressBar.setProgress((Float) animation.getAnimatedValue());
			}
		});
		mProgressBarAnimator.start();
	}

	
	/**
	 * Runs on the Timer thread: fetches the device's base-info page and posts the body (arg1 1) or
	 * a failure (arg1 0) to loopHander, which moves the work to the UI thread. The finally block
	 * schedules the next run, so each poll chains to the next until ThreadFlag is false when a run
	 * starts.
	 */
	private void updateMifiInfo() {
		if(ThreadFlag){
			HttpGet  httpGet= new  HttpGet(Constants.MIFI_WEBAPP_URL + "/getBaseInfo.asp");
			try {
				HttpResponse   httpResponse  = mHttpClient.execute(httpGet);
				if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
					String json = EntityUtils.toString(httpResponse.getEntity());
					Message msg = loopHander.obtainMessage();
					msg.arg1=1;
					msg.obj=json;
					loopHander.sendMessage(msg);
				
				}else{
					Message msg = loopHander.obtainMessage();
					msg.arg1=0;
					loopHander.sendMessage(msg);

				}
				// Reached only when execute returned a response, so exceptions do not advance the
				// count.
				updateTimes ++;
			}catch(Exception e){
				Message msg = loopHander.obtainMessage();
				msg.arg1=0;
				loopHander.sendMessage(msg);
			}finally{
				int delay=0;
				// Only the first counted poll waits 10 s before the next; every other run waits 6
				// s, including runs that threw.
				if(updateTimes==1){
					delay = 10000;
				}else{
					delay = 6000;
				}
				// Recreates the timer when it has been cleared, so the reschedule has a timer to
				// use.
				if (mTimer == null) {
					mTimer = new Timer();
				}
				mTimer.schedule(new TimerTask() {
					public void run() {
						updateMifiInfo();
					}
				} ,delay);
			}

		}
	
	}
	
	/**
	 * Offline display used after a failed poll: shows the cached carrier name, the lowest signal
	 * icon and zero connected devices, and recomputes the usage texts and gauge like mHandler
	 * does, from the last flow entry plus the accumulated poll usage.
	 */
	private void NoSignal() {
		MifiBaseInfoEntry mifiBaseInfoEntry = (MifiBaseInfoEntry) SharedCache.getObject(getActivity(), "MIFIINFOENTRYkEY");
		if(mifiBaseInfoEntry!=null){
			operators.setText(mifiBaseInfoEntry.getCard_info());
		}
		signal.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.signal0));
		if(flowentry!=null){
			//本地缓存
			float cacheUseCase = SharedCache.getFloat(mcontext, "USEfLOWKEY");
       	
       	double totalCase_ = flowentry.getTotoal_flow()/1024;
       	BigDecimal totalDecimal = new BigDecimal(totalCase_);
       	double totalCase =  totalDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			total_case.setText("/"+totalCase+"G");
			

				double userCase_ = flowentry.getUsed_flow()+(double)cacheUseCase/1024/1024;
				if(userCase_>0&&userCase_<100){
					BigDecimal userDecimal = new BigDecimal(userCase_);
					double  userCase=userDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
					use_case.setText(userCase+"M");
				}else if(userCase_>=100&&userCase_<1024){
					BigDecimal userDecimal = new BigDecimal(userCase_);
					double  userCase=userDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue();
					use_case.setText(userCase+"M");
				}else {
					BigDecimal userDecimal = new BigDecimal(userCase_/1024);	
					double  userCase=userDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
					use_case.setText(userCase+"G");
				}
				

				double currentFlow_ = flowentry.getMonth_flow()+(double)cacheUseCase/1024/1024;
				//本月已使用的总流量
				if(currentFlow_>0&&currentFlow_<100){
					BigDecimal currentDecimal = new BigDecimal(currentFlow_);
					double  currentFlow=currentDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
					current_flow.setText(getString(R.string.current_month_flow)+currentFlow+"M");
				}else if(currentFlow_>=100&&currentFlow_<1024){
					BigDecimal currentDecimal = new BigDecimal(currentFlow_);
					double  currentFlow=currentDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue();
					current_flow.setText(getString(R.string.current_month_flow)+currentFlow+"M");
				}else{
					BigDecimal currentDecimal = new BigDecimal(currentFlow_/1024);
					double  currentFlow=currentDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
					current_flow.setText(getString(R.string.current_month_flow)+currentFlow+"G");
				}

             //剩余流量判断
				if(totalCase==0){
					total_case.setVisibility(View.GONE);
					animate(progressBar, null, 0f, 1500);
				}else if((flowentry.getResidue_flow()-(double)cacheUseCase/1024/1024)<0){
					total_case.setVisibility(View.GONE);
					animate(progressBar, null, 0f, 1500);
				}else {
					total_case.setVisibility(View.VISIBLE);
					animate(progressBar, null, (float)((flowentry.getResidue_flow()-(double)cacheUseCase/1024/1024)/(flowentry.getTotoal_flow())), 1500);
				}
				//流量快用完时显示提示按钮
				if(flowentry.getResidue_flow()< (flowentry.getTotoal_flow()*0.2)){
					flow_button.setVisibility(View.VISIBLE);
				}else{
					flow_button.setVisibility(View.GONE);
				}

			
     }else{
			total_case.setText("/"+0+"G");
			use_case.setText("0"+"G");
			current_flow.setText(getString(R.string.current_month_flow)+"0G");
			animate(progressBar, null, 0f, 1500);
     }

		acess_num.setText(getString(R.string.enter_devices, 0));
	}
	
	
	/**
	 * Opens the folder-picker dialog listing music folders from the local media server, with
	 * pull-to-refresh bound to scanMedia. With no folders it shows a toast and never shows the
	 * dialog; confirm and cancel are handled in onClick.
	 */
	private void createAndShowAddMusic(){
		View dialog_view = LayoutInflater.from(getActivity()).inflate(R.layout.add_music_dialog, null);
		music_dialog.setContentView(dialog_view);
		xListView = (XListView) dialog_view.findViewById(R.id.music_Path_list);
		xListView.setPullLoadEnable(false);
		musicDirPathList = MusicMode.getMusicPath(mediaServer, getActivity());
		addmusicAdapter = new AddMusicAdapter(getActivity(), musicDirPathList);
		if(musicDirPathList.size()==0){
			Toast.makeText(mcontext,R.string.cannot_find_musics, Toast.LENGTH_SHORT).show();
		}else{
			xListView.setAdapter(addmusicAdapter);
			TextView confirm = (TextView) dialog_view.findViewById(R.id.confirm);
			TextView  cancel = (TextView)dialog_view.findViewById(R.id.cancel);
			confirm.setOnClickListener(this);
			cancel.setOnClickListener(this);
			xListView.setXListViewListener(new IXListViewListener() {
				@Override
				public void onRefresh() {
					scanMedia();
				}
				@Override
				public void onLoadMore() {
				}
			});
			if(!music_dialog.isShowing()){
				music_dialog.show();
			}
		}

	}
	/**
	 * Rebuilds the playlist from the folders whose enabled flag is set: each folder's flag is
	 * saved in SharedCache under its value, and every track whose title starts with that value is
	 * added. The list is cleared in place so the adapter, which holds the same list object, sees
	 * the new contents.
	 */
	private void setMusicListData() {
		musicDirPathList = MusicMode.getMusicPath(mediaServer, getActivity());
		musicList.clear();
		if(musicDirPathList==null){
			musicList=null;
		}else{
			for (Option entry : musicDirPathList) {
				SharedCache.putBoolean(getActivity(), entry.getValue(), entry.isEnabled());
				if(entry.isEnabled()){
					for (TrackItem  musicentry : MusicMode.getMusicData(mediaServer, getActivity())) {
						if(musicentry.getTitle().startsWith(entry.getValue())){
							musicList.add(musicentry);
						}
					}
				}
			}
		}
		// Hands the playlist to the service with a shuffled index order for shuffle mode; for 3
		// tracks the identity array [0,1,2] might become [2,0,1].
		mMediaRouterPlayService.setPlaylist(musicList);
		int size =musicList.size();
		int[] randomPlayList = new int[size];
		for(int i = 0; i < size; i++) {
			randomPlayList[i] = i;
		}
		mMediaRouterPlayService.setRandomPlayArr(new ArrayShuffler().shuffle(randomPlayList));
		musicAdapter.notifyDataSetChanged();
		// The header shows the first track of the new list; the panel height is measured again
		// because the header contents changed.
		if(musicList.size()>0){
			current_player_music_info.setVisibility(View.VISIBLE);
			current_played_music.setText(musicList.get(0).getTrack().getTitle());
			current_played_artiest.setText(musicList.get(0).getTrack().getFirstArtist().getName());
			setPanelHeight();
		}else{
			current_played_music.setText("");
			current_played_artiest.setText("");
			setPanelHeight();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm:
			// Confirm reads the folder choices from the dialog's adapter and rebuilds the playlist
			// the same way setMusicListData does, then refreshes the service, header and panel.
			if(addmusicAdapter!=null){
				musicList.clear();
				musicDirPathList = addmusicAdapter.getAdapterList();
				for(Option entry:musicDirPathList){
					SharedCache.putBoolean(getActivity(), entry.getValue(), entry.isEnabled());
					if(entry.isEnabled()){
						for (TrackItem  musicentry : MusicMode.getMusicData(mediaServer, getActivity())) {
							if(musicentry.getTitle().startsWith(entry.getValue())){
								musicList.add(musicentry);
							}
						}
					}
				}
			}
			
			mMediaRouterPlayService.setPlaylist(musicList);
			int size = musicList.size();
			int[] randomPlayList = new int[size];
			for(int i =0;i<size;i++){
				randomPlayList[i] = i;
			}
			
			mMediaRouterPlayService.setRandomPlayArr(new ArrayShuffler().shuffle(randomPlayList));
			musicAdapter.notifyDataSetChanged();
			if(musicList.size()>0){
				current_player_music_info.setVisibility(View.VISIBLE);
				current_played_music.setText(musicList.get(0).getTrack().getTitle());
				current_played_artiest.setText(musicList.get(0).getTrack().getFirstArtist().getName());
				setPanelHeight();
			}else{
				current_played_music.setText("");
				current_played_artiest.setText("");
				setPanelHeight();
			}
			if(music_dialog!=null){
				music_dialog.dismiss();
			}
			
			break;
		case R.id.cancel:
			if(music_dialog!=null){
				music_dialog.dismiss();
			}
			break;
			
		case R.id.close_alarm:
			alarm_button.setVisibility(View.GONE);
			Editor e0 = spPush.edit();
			// Clearing the push flag keeps the alarm button hidden on later starts, since
			// onViewCreated sets its visibility from that flag.
			e0.putBoolean("shared_preferences_is_push_key", false);
			e0.commit();
			if(alarm_dialog!=null){
				alarm_dialog.dismiss();
			}
			break;
		case R.id.track:
			// Asks the activity's shared adapter to show position 2 and closes the alarm dialog.
			MainFragmentActivity.adapter.setShowPosition(2);
			if(alarm_dialog!=null){
				alarm_dialog.dismiss();
			}
			break;	
		case R.id.close_alarm_dialog:
			if(alarm_dialog!=null){
				alarm_dialog.dismiss();
			}
			break;	
		case R.id.colse_dialog:
			if(flow_dialog!=null){
				flow_dialog.dismiss();
			}
			break;
		case R.id.show_flow:
			createAndShowFlow();
			break;
		case R.id.show_alarm:
			createAndShowAlarm();
			break;
		case R.id.swith_network:
			createAndSelectRoute();
			break;
		case R.id.music_player_play:
			// Pauses when playing; otherwise tries to resume, and if the service reports no
			// current track (-1), starts from the first track.
			if(mPlaying){
				mMediaRouterPlayService.pause();
				changePlayPauseState(false);
				
			}else{
				try {
					mMediaRouterPlayService.resume();
					scrollToCurrent();
					if(musicList!=null&&musicList.size()>0){
						changePlayPauseState(true);
						//处于停止状态或者没有播放过音乐的状态
						if(mMediaRouterPlayService.getCurrentTrack()==-1){
							playSelectedMusic(0);
						}
					}
					
				} catch (Exception e) {
					playMode=spPlayMode.getInt("shared_preferences_play_mode_key",0);
					if(mSelectedRoute==null){
						try {
							playlistMode(mRouteAdapter.getItem(0));
							if(musicList!=null&&musicList.size()>0){
								//shuffle播放模式
								if(playMode==2){
									boolean stillPlaying_= mMediaRouterPlayService.playNext(false);
									changePlayPauseState(stillPlaying_);
								}else{
									mMediaRouterPlayService.play(0,false);
									changePlayPauseState(true);
								}
							}
						} catch (Exception e1) {

							Toast.makeText(mcontext, "无法搜索播放通道", Toast.LENGTH_SHORT).show();
							e1.printStackTrace();
						}
					}else{
						playlistMode(mSelectedRoute);
						if(musicList!=null&&musicList.size()>0){
							//shuffle播放模式
							if(playMode==2){
								boolean stillPlaying_= mMediaRouterPlayService.playNext(false);
								changePlayPauseState(stillPlaying_);
							}else{
								mMediaRouterPlayService.play(0,false);
								changePlayPauseState(true);
							}
						}
					}
					
				}
			
			}
			break;
		case R.id.music_player_pre:
			// Previous and next select a route the same way as playSelectedMusic and then let the
			// service pick the track; its return value decides whether the button shows playing.
			if(mSelectedRoute==null){
				try {
					playlistMode(mRouteAdapter.getItem(0));
					if(musicList!=null&&musicList.size()>0){
						boolean stillPlaying = mMediaRouterPlayService.playPrevious(false);
						changePlayPauseState(stillPlaying);
					}
				} catch (Exception e1) {
					Toast.makeText(mcontext, R.string.cannot_find_channel, Toast.LENGTH_SHORT).show();
					e1.printStackTrace();
				}
			}else{
					playlistMode(mSelectedRoute);
					if(musicList!=null&&musicList.size()>0){
						boolean stillPlaying = mMediaRouterPlayService.playPrevious(false);
						changePlayPauseState(stillPlaying);
					}
			}
			break;
		case R.id.music_player_next:
			if(mSelectedRoute==null){
				try {
					playlistMode(mRouteAdapter.getItem(0));
					if(musicList!=null&&musicList.size()>0){
						boolean stillPlaying = mMediaRouterPlayService.playNext(false);
						changePlayPauseState(stillPlaying);
					}
				} catch (Exception e1) {
					Toast.makeText(mcontext, R.string.cannot_find_channel, Toast.LENGTH_SHORT).show();
					e1.printStackTrace();
				}
			}else{
					playlistMode(mSelectedRoute);
					if(musicList!=null&&musicList.size()>0){
						boolean stillPlaying = mMediaRouterPlayService.playNext(false);
						changePlayPauseState(stillPlaying);
					}
			}
			break;
		case R.id.music_player_mode:
			// The mode is re-read from preferences and advanced in the cycle 0 to 1 to 2 to 0,
			// saving the new value and showing its icon.
			playMode=spPlayMode.getInt("shared_preferences_play_mode_key",0);
			//循环播放模式
			if(playMode==0){
				Editor e = spPlayMode.edit();
				e.putInt("shared_preferences_play_mode_key", 1);
				e.commit();
				music_mode.setImageResource(R.drawable.play_one);
			
			//单曲播放模式
			}else if(playMode==1){
				Editor e = spPlayMode.edit();
				e.putInt("shared_preferences_play_mode_key", 2);
				e.commit();
				music_mode.setImageResource(R.drawable.play_random);
			//随机播放模式
			}else if(playMode==2){
				Editor e = spPlayMode.edit();
				e.putInt("shared_preferences_play_mode_key", 0);
				e.commit();
				music_mode.setImageResource(R.drawable.play_recycle);
			}
			break;
		case R.id.music_player_add_music:
			createAndShowAddMusic();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (mGestureDetector.onTouchEvent(event))
			return true;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_UP:
			endGesture();
			break;
		}
		return false;
	}

	private void endGesture() {
		isScrollStart = false;
		isUpAndDown = false;
		// 手指松开
		Log.e("endGesture", "endGesture");
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		Log.e("onScroll", "onScroll" + distanceX + ":" + distanceY);
		float mOldY = e1.getY();
		int y = (int) e2.getRawY();
		if (!isScrollStart) {
			if (Math.abs(distanceX) / Math.abs(distanceY) > 2) {
				isUpAndDown = false;
				isScrollStart = true;
			} else {
				isScrollStart = false;
			}
		} else if (isUpAndDown) {
			if (5 + mOldY < y) {

			} else {

			}
		}
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		Log.e("onFling", "onFling" + velocityX + ":" + velocityY);
		if ((e1.getX() - e2.getX() > FLING_MIN_DISTANCE)
				&& (Math.abs(velocityX) > FLING_MIN_VELOCITY)) {
		} else if ((e2.getX() - e1.getX() > FLING_MIN_DISTANCE)
				&& (Math.abs(velocityX) > FLING_MIN_VELOCITY)) {
		}
		if (e1.getY() - e2.getY() > FLING_MIN_DISTANCE
				&& Math.abs(velocityY) > FLING_MIN_VELOCITY) {
		} else if (e1.getY() - e2.getY() > FLING_MIN_DISTANCE
				&& Math.abs(velocityY) > FLING_MIN_VELOCITY) {
		}
		return false;
	}
	
	/**
	 * Measures the transparent header view with no size limits and uses its natural height as the
	 * panel's collapsed height.
	 */
	private void setPanelHeight() {
		int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		transparentView.measure(w, h);
		int height = transparentView.getMeasuredHeight();
		mSlidingUpPanelLayout.setPanelHeight(height);
		mSlidingUpPanelLayout.invalidate();
	}
	
	
	
	/**
	 * Called with each status update from the play service, which knows this fragment through
	 * setRouterFragment. Positions arrive in milliseconds and are shown in seconds. If the current
	 * index has no entry in musicList, the texts are reset, playback is stopped and the button
	 * shows paused.
	 */
	public void receivePlaybackStatus(MediaItemStatus status) {
		if(getView() != null) {
			Log.v("TAG", ""+status);
			int currentTime = (int) status.getContentPosition()/1000;
			int totalTime = (int) status.getContentDuration()/1000;
			int currentTrack=mMediaRouterPlayService.getCurrentTrack();
			music_playtime.setText(generateTimeString(currentTime));
			music_all_time.setText(generateTimeString(totalTime));
			try{
				current_played_music.setText(musicList.get(currentTrack).getTrack().getTitle());
				current_played_artiest.setText(musicList.get(currentTrack).getTrack().getFirstArtist().getName());
			}catch (Exception e) {
				current_played_music.setText("");
				current_played_artiest.setText("");
				music_playtime.setText("00:00");
				music_all_time.setText("00:00");
				mMediaRouterPlayService.stop();
				changePlayPauseState(false);
				return;
			}
			// The bar counts seconds: position 95000 ms of 180000 ms gives progress 95 of max 180.
			music_progressbar.setProgress(currentTime);
			music_progressbar.setMax(totalTime);
			// Playing, buffering and pending all count as playing for the button; any other state
			// shows paused.
			if(status.getPlaybackState()==MediaItemStatus.PLAYBACK_STATE_PLAYING||status.getPlaybackState()==MediaItemStatus.PLAYBACK_STATE_BUFFERING||status.getPlaybackState()==MediaItemStatus.PLAYBACK_STATE_PENDING){
				changePlayPauseState(true);
			}else{
				changePlayPauseState(false);
			}
		}
	}
	/**
	 * Keeps mPlaying in step with the play button: playing clears the foreground image and shows
	 * the background disc, paused hides the disc and shows the play image, with matching
	 * accessibility text.
	 */
	private void changePlayPauseState(boolean playing) {
		mPlaying = playing;

		if (mPlaying) {
			music_player_play_src.setImageDrawable(null);
			music_player_play_bg.setVisibility(View.VISIBLE);
			music_player_play_src.setContentDescription(getResources().getString(R.string.pause));
		} else {
			music_player_play_bg.setVisibility(View.INVISIBLE);
			music_player_play_src.setImageResource(R.drawable.music_stop_src1);
			music_player_play_src.setContentDescription(getResources().getString(R.string.play));
		}
	}
	
	/**
	 * Marks the service's current track as the open row, rebuilds the adapter so getView draws the
	 * marker, and scrolls the list to that row.
	 */
	public void scrollToCurrent() {
		if(mMediaRouterPlayService != null) {
			openPosition=mMediaRouterPlayService.getCurrentTrack();
			musicAdapter = new MusicAdapter(getActivity(), musicList);
			MusicListView.setAdapter(musicAdapter);
			MusicListView.setSelection(mMediaRouterPlayService.getCurrentTrack()); 
		}
	}
	
	
	
	/**
	 * Formats seconds as minutes and two-digit seconds: 125 gives "2:05", 59 gives "0:59", and
	 * anything of 100 minutes or more gives "99:99".
	 */
	private String generateTimeString(int time) {
		String seconds;
		int sec = time % 60;
		int min = time / 60;

		if(min > 99) return "99:99";

		if (sec > 9) seconds = Integer.toString(sec);
		else seconds = "0" + Integer.toString(sec);

		return Integer.toString(min) + ":" + seconds;
	}
	
	/**
	 * List adapter over the playlist using a view-holder per row; the row equal to openPosition
	 * shows the playing marker, and an album named "<unknown>" hides the album text.
	 */
	class MusicAdapter extends BaseAdapter {	
		private Context mContext;
		private ArrayList<TrackItem> mList;
		public MusicAdapter(Context context, ArrayList<TrackItem> list) {
			mContext = context;
			mList = list;
		}	
		@Override
		public int getCount() {
			return mList.size();
		}
		@Override
		public Object getItem(int position) {
			return  mList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.music_item, null);

				holder.album = (TextView) convertView
						.findViewById(R.id.music_item_ablum);
				holder.artist = (TextView) convertView
						.findViewById(R.id.music_item_artist);
				holder.title = (TextView) convertView
						.findViewById(R.id.music_item_title);
				holder.musicPlayPosition=(ImageView)convertView.findViewById(R.id.music_play_position);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if(position==openPosition){
				holder.musicPlayPosition.setVisibility(View.VISIBLE);
			}else{
				holder.musicPlayPosition.setVisibility(View.GONE);
			}
			
			
			
			
			if(mList.get(position).getTrack().getAlbum().equals("<unknown>")){
				holder.album.setVisibility(View.GONE);
			}else{
				holder.album.setText(mList.get(position).getTrack().getAlbum());
			}
			
			holder.artist.setText(mList.get(position).getTrack().getFirstArtist().getName());
			holder.title.setText(mList.get(position).getTrack().getTitle());
			return convertView;
		}
		class ViewHolder {
			private  TextView album;
			private  TextView artist;
			private  TextView title;
			private  ImageView musicPlayPosition;
		}
	}
	
	/**
	 * On connect it keeps the service, registers this fragment for playback status, and if the
	 * service already has a route, selects it again so the list and player follow it.
	 */
	public ServiceConnection mPlayServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			MediaRouterPlayServiceBinder binder = (MediaRouterPlayServiceBinder)service;
			mMediaRouterPlayService = binder.getService();
			mMediaRouterPlayService.setRouterFragment(IndexFrag.this);
			MediaRouter.RouteInfo route = mMediaRouterPlayService.getCurrentRoute();
			if(route != null) {
				playlistMode(route);
				
			}
		}
		public void onServiceDisconnected(ComponentName className) {
			mMediaRouterPlayService = null;
		}
	};
	
	@Override
	public MediaRouter.Callback onCreateCallback() {
		if(callback == null) {
			callback =new MediaRouter.Callback() {
					@Override
					public void onRouteAdded(MediaRouter router, RouteInfo route) {
						// An added route first replaces any entry with the same id, so each route
						// id appears once, then the list is sorted again.
						for (int i =0;i<mRouteAdapter.getCount();i++) {
							if(mRouteAdapter.getItem(i).getId().equals(route.getId())) {
								mRouteAdapter.remove(mRouteAdapter.getItem(i));
								break;
							}
						}
						mRouteAdapter.add(route);
						mRouteAdapter.sort(RouteAdapter.COMPARATOR); //刷新RouteList
						// If the new route is the one the service is already using, it is selected
						// again.
						MediaRouter.RouteInfo route1 = mMediaRouterPlayService.getCurrentRoute();
						if(route1 != null && route.getId().equals(route1.getId())) {
							playlistMode(route1);
						}
					}
					@Override
					public void onRouteChanged(MediaRouter router, RouteInfo route) {
						mRouteAdapter.notifyDataSetChanged();
					}
					@Override
					public void onRouteRemoved(MediaRouter router, RouteInfo route) {
						mRouteAdapter.remove(route);
					}
					
					@Override
					public void onProviderAdded(MediaRouter router, MediaRouter.ProviderInfo provider) {
					}
					@Override
					public void onProviderChanged(MediaRouter router, MediaRouter.ProviderInfo provider) {
						mRouteAdapter.notifyDataSetChanged();
			}
					
			@Override
			public void onProviderRemoved(MediaRouter router, MediaRouter.ProviderInfo provider) {
				
			}
			@Override
			public void onRoutePresentationDisplayChanged(
					MediaRouter router, RouteInfo route) {
				
			}
			@Override
			public void onRouteSelected(MediaRouter router, RouteInfo route) {
				
			}
			@Override
			public void onRouteUnselected(MediaRouter router, RouteInfo route) {
				
			}
			
			@Override
			public void onRouteVolumeChanged(MediaRouter router, RouteInfo route) {
			}
			};
		}
		return callback;
	}
	
	/**
	 * Makes the route current for this fragment and the service, starts any pending track index
	 * and clears it back to -1, then posts scrollToCurrent to the list's queue so it runs after
	 * pending layout.
	 */
	private void playlistMode(MediaRouter.RouteInfo route) {
		mSelectedRoute=route;
		mMediaRouterPlayService.selectRoute(mSelectedRoute);
		if(mStartPlayingOnSelect != -1) {
			mMediaRouterPlayService.play(mStartPlayingOnSelect,false);
			changePlayPauseState(true);
			mStartPlayingOnSelect = -1;
		}
		MusicListView.post(new Runnable() {
			@Override
			public void run() {
				scrollToCurrent();
			}
		});
	}
	
	@Override
	public void onPanelSlide(View panel, float slideOffset) {
	}
	@Override
	public void onPanelCollapsed(View panel) {
		MobclickAgent.onPageEnd("MusicList");
	};
	@Override
	public void onPanelExpanded(View panel) {
		MobclickAgent.onPageStart("MusicList");
		MobclickAgent.onEvent(getActivity(), "player");
	};
	@Override
	public void onPanelAnchored(View panel) {
	};

	private ServiceConnection serviceConnection = new ServiceConnection() {

		// Once the UPnP service connects, the media-server adapter listens to its registry and
		// serviceConnected builds the local server and playlist.
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			upnpService = (AndroidUpnpService) service;
			upnpService.getRegistry().addListener(mServerAdapter);
			serviceConnected();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			upnpService = null;
		}

	};
	/**
	 * Posts a sticky alarm notification with sound and vibration on a high-importance channel.
	 * FLAG_NO_CLEAR stops it from being cleared by the user, and tapping opens the main activity
	 * with a flag extra. It uses id 0, which ClearNotification cancels.
	 */
	public void showNotification(){

		NotificationManager manager = (NotificationManager) getActivity().getSystemService(getActivity().NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.alarm,
				"警告", System.currentTimeMillis());
		
		notification.defaults = Notification.DEFAULT_SOUND
				| Notification.DEFAULT_VIBRATE;
		
		notification.flags |= Notification.FLAG_NO_CLEAR; 

		Intent notificationIntent = new Intent(getActivity(),MainFragmentActivity.class);
		notificationIntent.putExtra("flag", "notigfication");
		
		PendingIntent contentItent = PendingIntent.getActivity(getActivity(), 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		manager.createNotificationChannel(new NotificationChannel("alarm", getString(R.string.warning), NotificationManager.IMPORTANCE_HIGH));
		notification = Notification.Builder.recoverBuilder(getActivity(), notification).setChannelId("alarm").setContentTitle(getString(R.string.warning)).setContentText(getString(R.string.warning)).setContentIntent(contentItent).build();
		manager.notify(0, notification);

	}
	public static void ClearNotification() {
		NotificationManager manager = (NotificationManager) mcontext.getSystemService(mcontext.NOTIFICATION_SERVICE);
		manager.cancel(0);
	}
	
	/**
	 * Shows the flow warning dialog; its close icon is handled in onClick.
	 */
	private void createAndShowFlow() {
		View dialog_view = LayoutInflater.from(getActivity()).inflate(R.layout.flow_dialog1, null);
		flow_dialog.setContentView(dialog_view);
		ImageView closeDialog=(ImageView) dialog_view.findViewById(R.id.colse_dialog);
		closeDialog.setOnClickListener(this);
		if(!flow_dialog.isShowing()){
			flow_dialog.show();
		}
		
	}
	/**
	 * Lets the user pick a playback route from the discovered list. When music is playing, it
	 * pauses, moves to the new route and asks for the next track; when not, the choice is only
	 * stored and used by the next play action.
	 */
	private void createAndSelectRoute() {
		View dialog_view = LayoutInflater.from(getActivity()).inflate(R.layout.select_route_dialog, null);
		route_dialog.setContentView(dialog_view);
		listView = (ListView) dialog_view.findViewById(R.id.select_route_listView);
		listView.setAdapter(mRouteAdapter);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				route_dialog.dismiss();
				mSelectedRoute = mRouteAdapter.getItem(position);
				Log.v("TAG", "mSelectedRoute "+String.valueOf(mSelectedRoute));
				mRouteAdapter.setSelectedPositionName(mRouteAdapter.getItem(position).getName().trim());
				if(mPlaying){
					mMediaRouterPlayService.pause();
					changePlayPauseState(false);
					playlistMode(mSelectedRoute);
					if(musicList!=null&&musicList.size()>0){
						boolean stillPlaying = mMediaRouterPlayService.playNext(false);
						changePlayPauseState(stillPlaying);
					}
				}
			}
		});
		if(!route_dialog.isShowing()){
			route_dialog.show();
		}
	}
	
	/**
	 * Static so the static NotificationBroadcast can open the alarm dialog; it relies on mcontext,
	 * instance and alarm_dialog set during view creation. Its three buttons are handled by the
	 * fragment's onClick.
	 */
	private static void createAndShowAlarm() {
		View dialog_view = LayoutInflater.from(mcontext).inflate(R.layout.alarm_dialog, null);
		alarm_dialog.setContentView(dialog_view);
		ImageView closeDialog=(ImageView) alarm_dialog.findViewById(R.id.close_alarm_dialog);
		closeDialog.setOnClickListener(instance);
		TextView  close_alarm =(TextView) alarm_dialog.findViewById(R.id.close_alarm);
		TextView  trace =(TextView) alarm_dialog.findViewById(R.id.track);
		close_alarm.setOnClickListener(instance);
		trace.setOnClickListener(instance);
		if(!alarm_dialog.isShowing()){
			alarm_dialog.show();
		}
		
	}
	@Override
	public int onPrepareCallbackFlags() {
		return MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY |
		MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN;
	}
	// ~ Inner Classes
	// ----------------------------------------------------------------------------------------------------
	public class DeviceListRegistryListener extends DefaultRegistryListener {

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.teleal.cling.registry.DefaultRegistryListener#localDeviceAdded
		 * (org.teleal.cling.registry.Registry,
		 * org.teleal.cling.model.meta.LocalDevice)
		 */
		@Override
		public void localDeviceAdded(Registry registry, LocalDevice device) {
			// Fills deviceListAdapter from UPnP registry events. Local devices are always listed,
			// while remote ones are listed only when their type is MediaServer in the
			// schemas-upnp-org namespace. Removals are matched by device through DeviceItem
			// equality.
			final DeviceItem display = new DeviceItem(device,
					device.getDetails().getFriendlyName(),
					device.getDisplayString(), "(REMOTE) "
							+ device.getType().getDisplayString());
			deviceAdded(display);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.teleal.cling.registry.DefaultRegistryListener#localDeviceRemoved
		 * (org.teleal.cling.registry.Registry,
		 * org.teleal.cling.model.meta.LocalDevice)
		 */
		@Override
		public void localDeviceRemoved(Registry registry, LocalDevice device) {
			final DeviceItem display = new DeviceItem(device,
					device.getDisplayString());
			deviceRemoved(display);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.teleal.cling.registry.DefaultRegistryListener#remoteDeviceAdded
		 * (org.teleal.cling.registry.Registry,
		 * org.teleal.cling.model.meta.RemoteDevice)
		 */
		@Override
		public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
			if (device.getType().getNamespace().equals("schemas-upnp-org")
					&& device.getType().getType().equals("MediaServer")) {
				final DeviceItem display = new DeviceItem(device, device
						.getDetails().getFriendlyName(),
						device.getDisplayString(), "(REMOTE) "
								+ device.getType().getDisplayString());
				deviceAdded(display);
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.teleal.cling.registry.DefaultRegistryListener#remoteDeviceDiscoveryFailed
		 * (org.teleal.cling.registry.Registry,
		 * org.teleal.cling.model.meta.RemoteDevice, java.lang.Exception)
		 */
		@Override
		public void remoteDeviceDiscoveryFailed(Registry registry,
				RemoteDevice device, Exception ex) {
			super.remoteDeviceDiscoveryFailed(registry, device, ex);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.teleal.cling.registry.DefaultRegistryListener#remoteDeviceDiscoveryStarted
		 * (org.teleal.cling.registry.Registry,
		 * org.teleal.cling.model.meta.RemoteDevice)
		 */
		@Override
		public void remoteDeviceDiscoveryStarted(Registry registry,
				RemoteDevice device) {
			super.remoteDeviceDiscoveryStarted(registry, device);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.teleal.cling.registry.DefaultRegistryListener#remoteDeviceRemoved
		 * (org.teleal.cling.registry.Registry,
		 * org.teleal.cling.model.meta.RemoteDevice)
		 */
		@Override
		public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
			final DeviceItem display = new DeviceItem(device,
					device.getDisplayString());
			deviceRemoved(display);
		}

		/**
		 * Adds the device to the list on the UI thread, or refreshes it in place
		 * 
		 * @param di
		 */

		public void deviceAdded(final DeviceItem di) {
			// Runs on the UI thread because registry callbacks arrive on other threads; an item
			// already present is swapped out at the same index so its details refresh without
			// moving it.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					int position = deviceListAdapter.getPosition(di);
					if (position >= 0) {
						// Device already in the list, re-set new value at same
						// position
						deviceListAdapter.remove(di);
						deviceListAdapter.insert(di, position);
					} else {
						deviceListAdapter.add(di);
					}
				}
			});
		}

		/**
		 * Removes the device from the list on the UI thread
		 * 
		 * @param di
		 */
		public void deviceRemoved(final DeviceItem di) {
			if (getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						deviceListAdapter.remove(di);
					}
				});
			}
		}

	}
	/**
	 * Does nothing until the UPnP service is connected. It feeds known devices to the server
	 * adapter, starts a local media server on the Wi-Fi address if none exists, loads the
	 * playlist, then reloads the device list and starts a new search. If the media server cannot
	 * be created it returns before the playlist and device list are touched.
	 */
	public void serviceConnected() {
		if (upnpService != null) {
			for (Device<?, ?, ?> d : upnpService.getControlPoint().getRegistry().getDevices()) {
				mServerAdapter.deviceAdded(d);
			}
			if (mediaServer == null) {
				try {
					// Create a new media server
					mediaServer = new MediaServer(getLocalIpAddress());
					upnpService.getRegistry().addDevice(mediaServer.getDevice());
				} catch (Exception e) {
					return;
				}
			}
			setMusicListData();
			deviceListAdapter.clear();
			for (Device<?, ?, ?> device : upnpService.getRegistry().getDevices()) {
				deviceListRegistryListener.deviceAdded(new DeviceItem(device));
			}
			upnpService.getRegistry().addListener(deviceListRegistryListener);
			upnpService.getControlPoint().search();
		}
	}
	/**
	 * WifiInfo returns the IPv4 address with its first octet in the lowest byte, so the bytes are
	 * taken low to high; 0x0A01A8C0 gives 192.168.1.10.
	 */
	private InetAddress getLocalIpAddress() throws UnknownHostException {
		WifiManager wifiManager = (WifiManager) getActivity()
		.getSystemService(getActivity().WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int ipAddress = wifiInfo.getIpAddress();
		return InetAddress.getByName(String.format("%d.%d.%d.%d",
				(ipAddress & 0xff), (ipAddress >> 8 & 0xff),
				(ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff)));
	}
	
	/**
	 * Asks the media scanner to scan external storage; when it completes, the folder list is
	 * reloaded in place on the UI thread so the dialog's adapter sees it, and the pull-to-refresh
	 * spinner stops.
	 */
	private void scanMedia() {
		MediaScannerConnection.scanFile(
				getActivity(),
				new String[] { Environment.getExternalStorageDirectory()
						.getAbsolutePath() }, null,
				new MediaScannerConnection.OnScanCompletedListener() {
					public void onScanCompleted(String path, Uri uri) {
						Log.i("TAG", "Scanned " + path + ":");
						Log.i("TAG", "-> uri=" + uri);
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								musicDirPathList.clear();
								musicDirPathList.addAll(MusicMode.getMusicPath(mediaServer, getActivity()));
								addmusicAdapter.notifyDataSetChanged();
								xListView.stopRefresh();
							}
						});
					}
				});
	}
	//广播接受 
	private BroadcastReceiver myNetReceiver = new BroadcastReceiver() {
		private ConnectivityManager mConnectivityManager;		
		private NetworkInfo netInfo;
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Only connectivity-change broadcasts are acted on; Wi-Fi state broadcasts are
			// received but pass through unused. A usable Wi-Fi network or no network at all
			// rebuilds the media server, while Ethernet and mobile do nothing.
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				mConnectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
				netInfo = mConnectivityManager.getActiveNetworkInfo();
				if (netInfo != null && netInfo.isAvailable()) {

					if (netInfo.getType() == (ConnectivityManager.TYPE_WIFI)) {
						resetMusicInfo();
					} else if (netInfo.getType() == (ConnectivityManager.TYPE_ETHERNET)) {
					} else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					}
				} else {
					// mifi异常处理
					resetMusicInfo(); // 当网络断开时，重置音乐信息
				}
			}
		}
	};
	//// ~ Methods
	//// ----------------------------------------------------------------------------------------------------
	public void registerNetReceiver() {
		// Registered on the activity in onViewCreated and removed in onDestroyView, so the
		// view-bound receivers live exactly as long as the view.
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		mFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		getActivity().registerReceiver(myNetReceiver, mFilter);
		
		receiver=new SecondReconnectBroadcastReceiver();
		IntentFilter filter=new IntentFilter("com.ixtevel.NotifitionDataChanged");
		getActivity().registerReceiver(receiver, filter);
		
	}
	public void unRegisterNetReceiver() {
		if (myNetReceiver != null) {
			getActivity().unregisterReceiver(myNetReceiver);
		}
		if(receiver!=null)
		{
			getActivity().unregisterReceiver(receiver);
		}
	}
	/**
	 * Takes the local media server out of the UPnP registry and stops it, then lets
	 * serviceConnected build a new one on the current Wi-Fi address and reload the playlist.
	 */
	public void resetMusicInfo() {
		if (mediaServer != null) {
			upnpService.getRegistry().removeDevice(mediaServer.getDevice());
			mediaServer.stopServer();
			mediaServer = null;
		}
		serviceConnected();
	}
	

	/**
	 * Static nested receiver so it can be created without a fragment; on the notification action
	 * it clears the notification and reopens the alarm dialog through the static fields.
	 */
	public static class NotificationBroadcast  extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.ixtevel.notification")){
				//清除通知
				ClearNotification();
				createAndShowAlarm();
				alarm_button.setVisibility(View.VISIBLE);

			}
		}
		
	}
	
	/**
	 * One receiver for two broadcasts: a closeAlarmSuccess extra hides the alarm button, while any
	 * other delivery reloads the FM frequency from the cached hotspot entry.
	 */
	private class FMReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean closeAlarmSuccess = intent.getBooleanExtra("closeAlarmSuccess", false);
			if(closeAlarmSuccess){
				if(alarm_button!=null){
					alarm_button.setVisibility(View.GONE);
				}
			}else {
				
				MifiEntry mifiEntry = (MifiEntry) SharedCache.getObject(mcontext, AppConstant.MIFI_ID);
				if(fm_number!=null&&mifiEntry!=null){
					fm_number.setText(getString(R.string.mysetting_fm)+mifiEntry.getFm());		
				}
			
			}

		}
	}
	/**
	 * On each play broadcast it looks up artwork for the current track, showing a default disc
	 * when none is found and a circular crop of the artwork otherwise.
	 */
	private class AlbumReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			int currentTrack=mMediaRouterPlayService.getCurrentTrack();
			TrackItem nowMusicEntry = musicList.get(currentTrack);
			Bitmap albumImage = MusicMode.getArtwork(mcontext,nowMusicEntry.getStartTime(), nowMusicEntry.getEndTime(), true);
			if(albumImage==null){
				music_player_play_bg.setBackgroundResource(R.drawable.default_cd);
			}else{
				if(getActivity() != null) {
					music_player_play_bg.setBackgroundDrawable(new BitmapDrawable(Tool.getCircleImage(albumImage, getActivity())));
				}
			}
		}
		
	}
	
	
	private SecondReconnectBroadcastReceiver receiver;
	/**
	 * Refreshes flow data when the data-changed broadcast names updateMifiName; getTariff_Infos
	 * still applies its own conditions.
	 */
	private final  class SecondReconnectBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String name=intent.getStringExtra("updateActionName");
			if(name.equals("updateMifiName")){
				getTariff_Infos();
			}
		}
	}
	
	}
