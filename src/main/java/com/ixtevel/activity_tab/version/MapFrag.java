/*
 * Shows a device's recorded track on a Baidu map inside a fragment, loading point lists from a
 * server through LoadDataService and drawing them as overlays. Requests start from initView, the
 * date-list and date-picker handlers, and a polling thread. Every reply comes back through
 * onSuccessLoad, which dispatches on the echoed "reqType", rebuilds trackData and the min/max
 * bounds, then calls setMapBonds before drawTrack. A stored push flag decides between loading the
 * last day's track once and polling the fence endpoint every six seconds until threadFlag is
 * cleared. The map toggles between a gesture-free picture mode and an interactive mode, and the
 * pager's sliding is banned or allowed to match.
 */
package com.ixtevel.activity_tab.version;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.DotOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.car.wifi.R;
import com.ixtevel.bean.MifiEntry;
import com.ixtevel.bean.TrackInfo;
import com.ixtevel.bean.TrackListInfo;
import com.ixtevel.loaddataservice.LoadDataService;
import com.ixtevel.loaddataservice.OnLoadDataListener;
import com.ixtevel.util.AppConstant;
import com.ixtevel.util.SharedCache;
import com.ixtevel.util.StringHelper;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SimpleDateFormat suppression covers the several formatters below, which are built from a
 * pattern alone and so use the device's default locale and time zone.
 */
@SuppressLint({ "Recycle", "SimpleDateFormat" })
public class MapFrag extends Fragment implements OnLoadDataListener {

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private UiSettings mUiSettings;
	private ImageView backIV;
	private ListView trackLV;
	private ImageView trackListIV,switchMapIV;
	private DatePickerDialog dateDialog;
	private Calendar calendar;
	private List<TrackListInfo> trackListInfos;
	private TrackListAdapter adapter;
	// Becomes true only after a "dates" reply fills and shows the list; the list button sets it
	// back to false and closes the list without a request.
	private boolean listVisible = false;
	// True means setMapModel's gestures are on and pager sliding is banned; initView starts in
	// picture mode, so false is the initial state.
	private boolean isMapModel = false;
	// Row last tapped in the date list; it is passed to each new TrackListAdapter so a rebuilt
	// list can mark that row.
	private int selectPosition = 0;
	private LoadDataService mLoadDataService;
	private TextView trackDateTV,closeAlarmTV,wifiNameTV;
	private SDKReceiver mReceiver;
	// Points from the latest reply, in server order, which drawTrack walks to build segments;
	// every reply that has data replaces the contents.
	private List<TrackInfo> trackData = new ArrayList<TrackInfo>();
	// Collects the p_type "1" points of track replies; it is cleared with trackData for those
	// replies but left alone by fence replies.
	private List<TrackInfo> barData = new ArrayList<TrackInfo>();
	// Bounding box of the last parsed reply, seeded from its first point; an empty data array
	// leaves the previous values in place.
	private double minLatitude, maxLatitude, minLongitude, maxLongitude;
	private String loadTrackUrl;
	private String lastestTrackUrl;
	private String trackListUrl;
	private String alarmUrl;
	private static final String LTAG = "MapFrag";
	private boolean isPush;
	private SharedPreferences spPush;
	// Loop condition of alarmTask; onPause and the close-alarm button clear it, and onResume sets
	// it again when push is still on.
	private boolean threadFlag = true;
	// Only created when push was on in initView; onResume replaces it only once the previous
	// thread has ended.
	private Thread thread;
	private Runnable alarmTask;
	// One descriptor shared by the current-position markers in drawTrack and the no-track
	// fallback; onDestroy recycles it.
	BitmapDescriptor positionIcon = BitmapDescriptorFactory.fromResource(R.drawable.position_pic); //用户当前位置图标
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Registered here and unregistered in onDestroyView, so each created view pairs one
		// registration with one removal.
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("permission check error");
		iFilter.addAction("network error");
		mReceiver = new SDKReceiver();
		getActivity().registerReceiver(mReceiver, iFilter);
		spPush = getActivity().getSharedPreferences("shared_preferences_push", Context.MODE_PRIVATE);
		// Read before initView, because initView chooses between the one-off last-day request and
		// the polling thread from this value.
		isPush = spPush.getBoolean("shared_preferences_is_push_key", false);
		View view = inflater.inflate(R.layout.frag_map_layout, container, false);
		// initView must run first, since setListener attaches to views that initView finds.
		initView(view);
		setListener();
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MapFrag");
		// Re-read on every resume because the close-alarm button may have cleared the flag while
		// the fragment was paused.
		isPush = spPush.getBoolean("shared_preferences_is_push_key", false);
		if (isPush) {
			threadFlag = true;
			// When the fragment was created with push off, thread is null and this branch starts
			// no polling; it only shows the close button.
			if (thread != null && !thread.isAlive()) {
				thread = new Thread(alarmTask);
				thread.start();
			}
			closeAlarmTV.setVisibility(View.VISIBLE);
		} else {
			closeAlarmTV.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MapFrag");
		// Clearing the flag ends the loop after its current sleep, so one more request can still
		// go out within six seconds.
		threadFlag = false;
	}

	@SuppressLint("SimpleDateFormat")
	private void initView(View view) {
		wifiNameTV = (TextView) view.findViewById(R.id.wifi_name);
		// The cached entry's SSID is the key looked up in the base-info preferences; the hotspot
		// label shows only when a non-empty value is stored there.
		MifiEntry mifiEntry = (MifiEntry) SharedCache.getObject(getActivity(), AppConstant.MIFI_ID);
		String wifiName = getActivity().getSharedPreferences("shared_preferences_base_info", Context.MODE_PRIVATE).getString(mifiEntry.getSSID(), null); 
		if (StringHelper.isEmpty(wifiName)) {
			wifiNameTV.setVisibility(View.GONE);
		} else {
			wifiNameTV.setVisibility(View.VISIBLE);
			wifiNameTV.setText("当前热点："+wifiName);
		}
		mLoadDataService = new LoadDataService(getActivity());
		mLoadDataService.setLoadWBListener(this);
		// Shared by the date-list click and the date picker, which both send "trailInfos" requests
		// with a start and end time.
		loadTrackUrl = AppConstant.ROOT_ADDRESS + "trailInfo/trailInfos";
		if (!isPush) { //不是报警推送时请求最近一天的轨迹
			lastestTrackUrl = AppConstant.ROOT_ADDRESS + "trailInfo/trailInfosByLastDay";
			HashMap<String, String> paramsTrack = new HashMap<String, String>();
			paramsTrack.put("mifi_id", AppConstant.MIFI_ID);
			// With no MIFI_ID no request is sent and the map stays empty.
			if (!StringHelper.isEmpty(AppConstant.MIFI_ID)) { //判断是否绑定了设备
				mLoadDataService.onStartLoad("lastestTrailInfos", lastestTrackUrl, paramsTrack);
			}
		} else { //请求最近一次报警信息，即轨迹线覆盖物
			alarmUrl = AppConstant.ROOT_ADDRESS + "trailInfo/getElectFences";
			// Final so the anonymous Runnable can capture it; the same map with mifi_id and
			// ef_type "2" is sent on every poll.
			final HashMap<String, String> paramsBar = new HashMap<String, String>();
			paramsBar.put("mifi_id", AppConstant.MIFI_ID);
			paramsBar.put("ef_type", "2");
			alarmTask = new Runnable() {

				@Override
				public void run() {
					// Each pass starts a "getElectFences" load and then sleeps 6000 ms, so each
					// reply redraws the map through onSuccessLoad; an interrupt is only printed
					// and the loop goes on while the flag stays true.
					while (threadFlag) {
						try {
							mLoadDataService.onStartLoad("getElectFences", alarmUrl, paramsBar);
							Thread.sleep(6*1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			};
			thread = new Thread(alarmTask);
			thread.start();
		}
		backIV = (ImageView) view.findViewById(R.id.back);
		trackDateTV = (TextView) view.findViewById(R.id.track_date_tv);
		// This local Calendar shadows the field, which only the date-list handler assigns.
		Calendar calendar = Calendar.getInstance();
		// Calendar.MONTH is zero-based, hence the +1 for the displayed month.
		trackDateTV.setText(getString(R.string.current_time,calendar.get(Calendar.YEAR),(calendar.get(Calendar.MONTH) + 1),calendar.get(Calendar.DAY_OF_MONTH)));
		LinearLayout lin = (LinearLayout) view.findViewById(R.id.bmapView);  
		BaiduMapOptions bo = new BaiduMapOptions()  
			     .zoomControlsEnabled(false)
			     .compassEnabled(false);  
		mMapView = new MapView(getActivity(),bo);
		mBaiduMap = mMapView.getMap();
		mUiSettings = mBaiduMap.getUiSettings();
		// Gestures are disabled before the view is attached, matching isMapModel's initial false.
		setPicModel();
		lin.removeAllViews();
		lin.addView(mMapView);
		// removeViewAt needs the MapView to already hold at least two children at this point, or
		// it throws.
		mMapView.removeViewAt(1); //隐藏缩放比例尺
		trackLV = (ListView) view.findViewById(R.id.track_list);
		trackListIV = (ImageView) view.findViewById(R.id.track_list_iv);
		switchMapIV = (ImageView) view.findViewById(R.id.switch_map_iv);
		closeAlarmTV = (TextView) view.findViewById(R.id.close_alarm_tv);
	}

	private void setListener() {

		backIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Going back returns the pager to position 1, allows sliding again and resets to
				// picture mode, so the next visit starts non-interactive.
				MainFragmentActivity.adapter.setShowPosition(1);
				MainFragmentActivity.adapter.canSliding();
				switchMapIV.setImageResource(R.drawable.switch_map_iv);
				isMapModel = false;
				setPicModel();
			}
		});

		trackListIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opening needs a round trip: the list only appears once the "dates" reply
				// arrives, while closing is immediate.
				if (!listVisible) {
					trackListUrl = AppConstant.ROOT_ADDRESS + "trailInfo/dates";
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("mifi_id", AppConstant.MIFI_ID);
					// An unbound device gets a toast instead of a request.
					if (StringHelper.isEmpty(AppConstant.MIFI_ID)) {
						Toast.makeText(getActivity(), R.string.opt_failt_not_bind, Toast.LENGTH_SHORT).show();
					} else {
						mLoadDataService.onStartLoad("dates", trackListUrl, params);
					}
				} else {
					listVisible = false;
					trackListIV.setImageResource(R.drawable.track_list_iv);
					trackLV.setVisibility(View.GONE);
				}
			}
		});
		
		trackLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectPosition = position;
				listVisible = false;
				trackListIV.setImageResource(R.drawable.track_list_iv);
				trackLV.setVisibility(View.GONE);
				// The last row is the extra "select date" entry appended in onSuccessLoad, so
				// tapping it opens the date picker instead of loading a day.
				if (position != trackListInfos.size() - 1) {
					trackDateTV.setVisibility(View.VISIBLE);
					trackDateTV.setText(getString(R.string.current_show)+(trackListInfos.get(position).getDate()));
					HashMap<String, String> paramsTrack = new HashMap<String, String>();
					paramsTrack.put("mifi_id", AppConstant.MIFI_ID);
					// The row's "yyyy-MM-dd" date gets " 00:00:00" and " 23:59:59" appended and is
					// parsed in the device time zone; dividing by 1000 gives Unix seconds, so end
					// minus start is 86399. On a parse failure both stay empty strings and the
					// request is still sent.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String startTime = "";
					String endTime = "";
					Date d = null;
					try {
						d = sdf.parse((trackListInfos.get(position)).getDate()+" 00:00:00");
						startTime = (d.getTime() / 1000) + "";
						d = sdf.parse((trackListInfos.get(position)).getDate()+" 23:59:59");
						endTime = (d.getTime() / 1000) + "";
					} catch (ParseException e) {
						e.printStackTrace();
					}
					paramsTrack.put("startTime", startTime);
					paramsTrack.put("endTime", endTime);
					mLoadDataService.onStartLoad("trailInfos", loadTrackUrl, paramsTrack);
				} else {
					//弹出查看历史记录对话框
					calendar = Calendar.getInstance();
					// The dialog opens on today; the Calendar month goes in unchanged because
					// DatePickerDialog also counts months from zero.
					dateDialog = new DatePickerDialog(getActivity(), dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
					dateDialog.show();
				}
			}
		});
		
		switchMapIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaving map mode lets the pager slide again; entering it bans sliding so drag
				// gestures reach the map instead of the pager.
				if (isMapModel) {
					switchMapIV.setImageResource(R.drawable.switch_map_iv);
					isMapModel = false;
					setPicModel();
					MainFragmentActivity.adapter.canSliding();
					Toast.makeText(getActivity(), R.string.close_map_mode, Toast.LENGTH_SHORT).show();
				} else {
					isMapModel = true;
					switchMapIV.setImageResource(R.drawable.switch_map_iv1);
					setMapModel();
					MainFragmentActivity.adapter.banSliding();
					Toast.makeText(getActivity(), R.string.open_map_mode, Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
		closeAlarmTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stops the polling loop and persists push as off, so later resumes hide this
				// button and don't restart polling; the broadcast carries closeAlarmSuccess=true.
				threadFlag = false;
				SharedPreferences.Editor e = spPush.edit();
				e.putBoolean("shared_preferences_is_push_key", false);
				e.commit();
				MainFragmentActivity.adapter.setShowPosition(1);
				Intent intent = new Intent("com.car.wifi.closeAlarmSuccess");
				intent.putExtra("closeAlarmSuccess", true);
				getActivity().sendBroadcast(intent);
			}
		});
		
	}
	
	// setMapModel and setPicModel switch the same five settings in opposite directions; a gesture
	// added to one must be added to the other.
	private void setMapModel() {
		mUiSettings.setScrollGesturesEnabled(true);
		mUiSettings.setZoomGesturesEnabled(true);
		mUiSettings.setCompassEnabled(true);
		mUiSettings.setRotateGesturesEnabled(true);
		mUiSettings.setOverlookingGesturesEnabled(true);
	}
	
	private void setPicModel() {
		mUiSettings.setScrollGesturesEnabled(false);
		mUiSettings.setZoomGesturesEnabled(false);
		mUiSettings.setCompassEnabled(false);
		mUiSettings.setRotateGesturesEnabled(false);
		mUiSettings.setOverlookingGesturesEnabled(false);
	}
	
	// Takes corners in the order minLat, minLng, maxLat, maxLng. Only the box's center is used and
	// zoom is always 14, so a wide track can run off screen; e.g. latitudes 30.0 and 30.2 center
	// the map at 30.1. Any exception is printed and the map keeps its previous status.
	private void setMapBonds(double minLatitude, double minLongitude, double maxLatitude, double maxLongitude) {
		 //移动、缩放地图   
    	MapStatusUpdate u;
		try {
			LatLng southwest = new LatLng(minLatitude, minLongitude);//左下角  
			LatLng northeast = new LatLng(maxLatitude, maxLongitude);//右上角  
			LatLngBounds bounds = new LatLngBounds.Builder().include(northeast).include(southwest).build();//得到一个地理范围对象  
			u = MapStatusUpdateFactory.newLatLng(bounds.getCenter());//移动地图到中心点   
			mBaiduMap.setMapStatus(u);  
			u = MapStatusUpdateFactory.zoomTo(14);
			mBaiduMap.setMapStatus(u); //缩放地图
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	private void drawTrack(List<TrackInfo> trackPoints) {
		try {
			// Clearing first removes every earlier overlay and info window, so each reply replaces
			// the whole drawing.
			mBaiduMap.clear();
			// Holds the points of the segment being built; it is drawn and emptied at each break.
			List<LatLng> points = new ArrayList<LatLng>(); 
			for (int i = 0; i < trackPoints.size(); i++) {
				TrackInfo trackInfo = trackPoints.get(i);
				/* 用户当前位置 */
				if ("100".equals(trackInfo.getP_type())) {
					LatLng mPosition = new LatLng(trackInfo.getLatitude(), trackInfo.getLongitude());
					OverlayOptions ooA = new MarkerOptions().position(mPosition).icon(positionIcon).zIndex(9);
					mBaiduMap.addOverlay(ooA);
				}
				/* 起点 */
				if (i == 0) {
					LatLng llDot = new LatLng(trackInfo.getLatitude(), trackInfo.getLongitude());
					OverlayOptions ooDot = new DotOptions().center(llDot).radius(3).color(0xFF0000FF);
					mBaiduMap.addOverlay(ooDot);
					// currentTime is in seconds; appending "000" turns it into milliseconds, e.g.
					// "60" becomes 60000.
					long time = Long.parseLong(trackInfo.getCurrentTime()+"000");
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
					Date currentDate = new Date(time);
					String str = sdf.format(currentDate);
					// The start label sits 0.0003 degrees of latitude, about 33 m, north of its
					// dot.
					LatLng llText = new LatLng(trackInfo.getLatitude()+0.0003, trackInfo.getLongitude());
					OverlayOptions ooText = new TextOptions().fontSize(15).fontColor(0xFF000000).text(str).position(llText);
					mBaiduMap.addOverlay(ooText);
				}
				/* 轨迹线覆盖物 */
				if (!"2".equals(trackInfo.getP_type()) && !"100".equals(trackInfo.getP_type())) { //不是断点和当前位置
					LatLng p = new LatLng(trackInfo.getLatitude(), trackInfo.getLongitude());
					points.add(p);
					if("1".equals(trackInfo.getP_type())) {
						LatLng llCircle = new LatLng(trackInfo.getLatitude(), trackInfo.getLongitude());
						OverlayOptions ooCircle = new CircleOptions().fillColor(0x7FFF0000).center(llCircle).stroke(new Stroke(3, 0xAAFF0000)).radius(500);
						mBaiduMap.addOverlay(ooCircle);
					} else if ("4".equals(trackInfo.getP_type())) {
						LatLng llCircle = new LatLng(trackInfo.getLatitude(), trackInfo.getLongitude());
						OverlayOptions ooCircle = new CircleOptions().fillColor(0x7F0000FF).center(llCircle).stroke(new Stroke(3, 0xAA0000FF)).radius(500);
						mBaiduMap.addOverlay(ooCircle);
					}
				} else { //是断点
					if("2".equals(trackInfo.getP_type())) {
						// At index 0 there is no earlier segment to close, so a leading break only
						// starts a new one.
						if (i != 0) {
							// The previous point is the last one of the finished segment and gets
							// its own dot and time label.
							trackInfo = trackPoints.get(i-1);
							LatLng llDot = new LatLng(trackInfo.getLatitude(), trackInfo.getLongitude());
							OverlayOptions ooDot = new DotOptions().center(llDot).radius(3).color(0xFF0000FF);
							mBaiduMap.addOverlay(ooDot);
							long time = Long.parseLong(trackInfo.getCurrentTime()+"000");
							SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
							Date currentDate = new Date(time);
							String str = sdf.format(currentDate);
							LatLng llText = new LatLng(trackInfo.getLatitude(), trackInfo.getLongitude());
							OverlayOptions ooText = new TextOptions().fontSize(15).fontColor(0xFF000000).text(str).position(llText);
							mBaiduMap.addOverlay(ooText);
							OverlayOptions ooPolyline = new PolylineOptions().width(10).color(0xFF0000FF).points(points);
							mBaiduMap.addOverlay(ooPolyline);
							points.clear();
						}
						// trackInfo is set back to the current point so the end-of-track test
						// below sees the break's own type.
						trackInfo = trackPoints.get(i);
						LatLng p = new LatLng(trackInfo.getLatitude(), trackInfo.getLongitude());
						points.add(p);
						LatLng llDot = new LatLng(trackInfo.getLatitude(), trackInfo.getLongitude());
						OverlayOptions ooDot = new DotOptions().center(llDot).radius(3).color(0xFF0000FF);
						mBaiduMap.addOverlay(ooDot);
						long time = Long.parseLong(trackInfo.getCurrentTime()+"000");
						SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
						Date currentDate = new Date(time);
						String str = sdf.format(currentDate);
						LatLng llText = new LatLng(trackInfo.getLatitude(), trackInfo.getLongitude());
						OverlayOptions ooText = new TextOptions().fontSize(15).fontColor(0xFF000000).text(str).position(llText);
						mBaiduMap.addOverlay(ooText);
					}
				}
				/* 终点 */
				if ((i == trackPoints.size()-1 || "100".equals(trackPoints.get(i+1).getP_type())) && !"2".equals(trackInfo.getP_type()) && !"100".equals(trackInfo.getP_type())) {
					LatLng llDot = new LatLng(trackInfo.getLatitude(), trackInfo.getLongitude());
					OverlayOptions ooDot = new DotOptions().center(llDot).radius(3).color(0xFF0000FF);
					mBaiduMap.addOverlay(ooDot);
					long time = Long.parseLong(trackInfo.getCurrentTime()+"000");
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
					Date currentDate = new Date(time);
					String str = sdf.format(currentDate);
					LatLng llText = new LatLng(trackInfo.getLatitude(), trackInfo.getLongitude());
					TextView timeTV = new TextView(getActivity());
					timeTV.setTextSize(10);
					timeTV.setText(str);
					InfoWindow mInfoWindow = new InfoWindow(timeTV, llText, null);
					mBaiduMap.showInfoWindow(mInfoWindow);
					OverlayOptions ooPolyline = new PolylineOptions().width(10).color(0xFF0000FF).points(points);
					mBaiduMap.addOverlay(ooPolyline);
	            }
			}
		} catch (Exception e) {
			// Any exception in the loop, such as a time that doesn't parse, stops all later
			// overlays for this drawing.
			e.printStackTrace();
		}
	}
	
	// Adds a 500 m circle per point without clearing the map, so it draws over whatever is there;
	// the last point gets the blue fill and the others red.
	public void drawBar(List<TrackInfo> barPoints) {
		try {
			for (int i = 0; i < barPoints.size(); i++) {
				TrackInfo trackInfo = barPoints.get(i);
				if(i == barPoints.size()-1) {
					LatLng llCircle = new LatLng(trackInfo.getLatitude(), trackInfo.getLongitude());
					OverlayOptions ooCircle = new CircleOptions().fillColor(0x7F0000FF).center(llCircle).stroke(new Stroke(5, 0xff)).radius(500);
					mBaiduMap.addOverlay(ooCircle);
				} else {
					LatLng llCircle = new LatLng(trackInfo.getLatitude(), trackInfo.getLongitude());
					OverlayOptions ooCircle = new CircleOptions().fillColor(0x7fff0000).center(llCircle).stroke(new Stroke(5, 0xff0000)).radius(500);
					mBaiduMap.addOverlay(ooCircle);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onSuccessLoad(String result) {
		try {
			JSONObject object = new JSONObject(result);
			String reqtype = object.getString("reqType");
			JSONObject resultObj = new JSONObject(object.getString("result"));
			if ("lastestTrailInfos".equals(reqtype)) {
				int code = resultObj.getInt("code");
				if (code ==  1) {
					JSONObject dataObj = new JSONObject(resultObj.getString("result"));
					// The date shown comes from the server, since this request doesn't name a day.
					String date = dataObj.getString("date");
					trackDateTV.setVisibility(View.VISIBLE);
					trackDateTV.setText(getString(R.string.current_show)+date);
					JSONArray dataArray = dataObj.getJSONArray("data");
					trackData.clear();
					barData.clear();
					for (int i = 0; i < dataArray.length(); i++) {
						JSONObject pointObj = (JSONObject) dataArray.get(i);
						double latitude = pointObj.getDouble("latitude");
						double longitude = pointObj.getDouble("longitude");
						TrackInfo trackInfo = new TrackInfo();
						trackInfo.setCurrentTime(pointObj.getString("currentTime"));
						trackInfo.setLatitude(latitude);
						trackInfo.setLongitude(longitude);
						trackInfo.setP_type(pointObj.getString("p_type"));
						trackData.add(trackInfo);
						if ("1".equals(pointObj.getString("p_type"))) {
							barData.add(trackInfo);
						}
						// The first point seeds all four bounds; later points only widen them.
						if (i == 0) {
							minLatitude = latitude;
							maxLatitude = latitude;
							minLongitude = longitude;
							maxLongitude = longitude;
						} else {
							if (latitude < minLatitude) {
								minLatitude = latitude;
							}
							if (latitude > maxLatitude) {
								maxLatitude = latitude;
							}
							if (longitude < minLongitude) {
								minLongitude = longitude;
							}
							if (longitude > maxLongitude) {
								maxLongitude = longitude;
							}
						}
					}
					setMapBonds(minLatitude, minLongitude, maxLatitude, maxLongitude);
					drawTrack(trackData);
				} else if (code == 0 && MainFragmentActivity.adapter.getShowPosition() == 2) {
					Toast.makeText(getActivity(), R.string.linenotexist, Toast.LENGTH_SHORT).show();
				}
			} else if ("trailInfos".equals(reqtype)) {
				int code = resultObj.getInt("code");
				if (code == 1) {
					JSONObject dataObj = new JSONObject(resultObj.getString("result"));
					JSONArray dataArray = dataObj.getJSONArray("data");
					trackData.clear();
					barData.clear();
					for (int i = 0; i < dataArray.length(); i++) {
						JSONObject pointObj = (JSONObject) dataArray.get(i);
						double latitude = pointObj.getDouble("latitude");
						double longitude = pointObj.getDouble("longitude");
						TrackInfo trackInfo = new TrackInfo();
						trackInfo.setCurrentTime(pointObj.getString("currentTime"));
						trackInfo.setLatitude(latitude);
						trackInfo.setLongitude(longitude);
						trackInfo.setP_type(pointObj.getString("p_type"));
						trackData.add(trackInfo);
						if ("1".equals(pointObj.getString("p_type"))) {
							barData.add(trackInfo);
						}
						if (i == 0) {
							minLatitude = latitude;
							maxLatitude = latitude;
							minLongitude = longitude;
							maxLongitude = longitude;
						} else {
							if (latitude < minLatitude) {
								minLatitude = latitude;
							}
							if (latitude > maxLatitude) {
								maxLatitude = latitude;
							}
							if (longitude < minLongitude) {
								minLongitude = longitude;
							}
							if (longitude > maxLongitude) {
								maxLongitude = longitude;
							}
						}
					}
					setMapBonds(minLatitude, minLongitude, maxLatitude, maxLongitude);
					drawTrack(trackData);
				} else if (code == 0) {
					if (MainFragmentActivity.adapter.getShowPosition() == 2) {
						Toast.makeText(getActivity(), R.string.linenotexist, Toast.LENGTH_SHORT).show();
					}
					if (mBaiduMap != null) {
						mBaiduMap.clear();
					}
					LocationManager locMan = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
					// The result is discarded; the provider is picked below instead.
					locMan.isProviderEnabled(LocationManager.GPS_PROVIDER);
					String bestProvider = locMan.getBestProvider(getCriteria(), true);
					// With enabledOnly true getBestProvider can return null, in which case no
					// location is read.
					Location loc = bestProvider == null ? null : locMan.getLastKnownLocation(bestProvider);
					if (loc != null) {
						double lat = loc.getLatitude();
						double lng = loc.getLongitude();
						LatLng llCircle = new LatLng(lat, lng);  
						MapStatusUpdate u2 = MapStatusUpdateFactory.newLatLng(llCircle);
						OverlayOptions ooA = new MarkerOptions().position(llCircle).icon(positionIcon);
						if (mBaiduMap != null) {
							mBaiduMap.addOverlay(ooA);
							mBaiduMap.setMapStatus(u2);
						}
					}
				}
			} else if ("getElectFences".equals(reqtype)) { //轨迹线报警覆盖物
				int code = resultObj.getInt("code");
				if (code == 1) {
					JSONObject dataObj = new JSONObject(resultObj.getString("result"));
					JSONArray dataArray = dataObj.getJSONArray("data");
					// Only trackData is reset here; barData keeps the last track reply's points.
					trackData.clear();
					for (int i = 0; i < dataArray.length(); i++) {
						JSONObject pointObj = (JSONObject) dataArray.get(i);
						double latitude = pointObj.getDouble("latitude");
						double longitude = pointObj.getDouble("longitude");
						TrackInfo trackInfo = new TrackInfo();
						trackInfo.setCurrentTime(pointObj.getString("currentTime"));
						trackInfo.setLatitude(latitude);
						trackInfo.setLongitude(longitude);
						trackInfo.setP_type(pointObj.getString("p_type"));
						trackData.add(trackInfo);
						if (i == 0) {
							minLatitude = latitude;
							maxLatitude = latitude;
							minLongitude = longitude;
							maxLongitude = longitude;
						} else {
							if (latitude < minLatitude) {
								minLatitude = latitude;
							}
							if (latitude > maxLatitude) {
								maxLatitude = latitude;
							}
							if (longitude < minLongitude) {
								minLongitude = longitude;
							}
							if (longitude > maxLongitude) {
								maxLongitude = longitude;
							}
						}
					}
					// When GPS is off, each fence reply shows a toast and opens the location
					// settings screen, and drawing goes on without waiting.
					LocationManager locMan = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
					boolean gpsEnabled = locMan.isProviderEnabled(LocationManager.GPS_PROVIDER);
					if(!gpsEnabled) {
						Toast.makeText(getActivity(), R.string.please_open_gps, Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS); 
						startActivityForResult(intent, 0);
					}
					String bestProvider = locMan.getBestProvider(getCriteria(), true);
					Location loc = bestProvider == null ? null : locMan.getLastKnownLocation(bestProvider);
					if (loc != null) {
						double lat = loc.getLatitude();
						double lng = loc.getLongitude();
						TrackInfo trackInfo = new TrackInfo();
						trackInfo.setLatitude(lat);
						trackInfo.setLongitude(lng);
						trackInfo.setP_type("100");
						// The device location is added as a "100" point after the bounds were
						// computed, so it gets a marker but doesn't move the map center.
						trackData.add(trackInfo);
					}
					setMapBonds(minLatitude, minLongitude, maxLatitude, maxLongitude);
					drawTrack(trackData);
				}
			} else if ("dates".equals(reqtype)) {
				int code = resultObj.getInt("code");
				if (code == 1) {
					// Here "result" is a JSON array of objects with a "date" field.
					JSONArray dateArray = new JSONArray(resultObj.getString("result"));
					trackListInfos = new ArrayList<TrackListInfo>();
					for (int i = 0; i < dateArray.length(); i++) {
						JSONObject dateObj = (JSONObject) dateArray.get(i);
						TrackListInfo trackListInfo = new TrackListInfo();
						trackListInfo.setDate(dateObj.getString("date"));
						trackListInfos.add(trackListInfo);
					}
					// This extra last row is the one the item-click handler treats as "open the
					// date picker".
					TrackListInfo trackListInfo = new TrackListInfo();
					trackListInfo.setDate(getString(R.string.me_select_date));
					trackListInfos.add(trackListInfo);
					// A new adapter is built on every reply, carrying the last selected row.
					adapter = new TrackListAdapter(getActivity(), trackListInfos, selectPosition);
					trackLV.setAdapter(adapter);
					trackLV.setVisibility(View.VISIBLE);
					listVisible = true;
					trackListIV.setImageResource(R.drawable.track_list_iv1);
				} else if (code == 0) {
					Toast.makeText(getActivity(), R.string.linenotexist, Toast.LENGTH_SHORT).show();
				}
			} else if("stopWarn".equals(reqtype)) {
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailedLoad(String reason, boolean isHint) {
		try {
			// A failure reason is shown only when the caller flags it as a hint and the pager is
			// at position 2.
			if (MainFragmentActivity.adapter.getShowPosition() == 2 && isHint) {
				Toast.makeText(getActivity(), reason, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The MapView's resume and pause follow the fragment's start and stop, not its resume and
		// pause.
		mMapView.onResume();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		mMapView.onPause();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Destroying the map and unregistering here pairs with the setup in onCreateView.
		mMapView.onDestroy();
		getActivity().unregisterReceiver(mReceiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The shared icon outlives the view, so it is recycled only when the fragment itself is
		// destroyed.
		positionIcon.recycle();
	}

	/* 百度地图SDK广播的BroadcastReceiver子类 */
	public class SDKReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(LTAG, "action: " + action);
			// Only the network-error action leads to a toast; the permission action is just logged
			// above.
			if (action.equals("permission check error")) {

			} else if (action.equals("network error")) {
				Toast.makeText(getActivity(), R.string.connect_error, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	// Asks for fine accuracy at low power with no cost, speed, bearing or altitude; both location
	// lookups pass it with enabledOnly true.
	private Criteria getCriteria() {   
	 	Criteria criteria = new Criteria();   
	 	criteria.setAccuracy(Criteria.ACCURACY_FINE);  
	    //设置是否要求速度  
	    criteria.setSpeedRequired(false);   
	    // 设置是否允许运营商收费  
	    criteria.setCostAllowed(false);   
	    //设置是否需要方位信息   
	    criteria.setBearingRequired(false);   
	    //设置是否需要海拔信息   
	    criteria.setAltitudeRequired(false);   
	    // 设置对电源的需求  
	    criteria.setPowerRequirement(Criteria.POWER_LOW);   
	    return criteria;   
	 }

	/* 选择日期监听器 */
	DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker datePicker, int year, int month,
				int dayOfMonth) {
			// Month arrives zero-based and is shifted by one; month and day are zero-padded so
			// dateStr matches the list's "yyyy-MM-dd", e.g. month 0 and day 5 give "01" and "05".
			String m = "";
			String d = "";
			if ((month + 1) < 10) {
				m = "0" + (month + 1);
			} else {
				m = (month + 1) + "";
			}
			if (dayOfMonth < 10) {
				d = "0" + dayOfMonth;
			} else {
				d = dayOfMonth + "";
			}
			String dateStr = new StringBuffer().append(year).append("-")
					.append(m).append("-").append(d).toString();
			trackDateTV.setVisibility(View.VISIBLE);
			trackDateTV.setText(getString(R.string.current_show) + dateStr);
			HashMap<String, String> paramsTrack = new HashMap<String, String>();
			paramsTrack.put("mifi_id", AppConstant.MIFI_ID);
			// The same day-span conversion as the list handler: midnight to 23:59:59 in device
			// time, in Unix seconds, empty strings on a parse failure.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String startTime = "";
			String endTime = "";
			Date d1 = null;
			try {
				d1 = sdf.parse((dateStr) + " 00:00:00");
				startTime = (d1.getTime() / 1000) + "";
				d1 = sdf.parse((dateStr) + " 23:59:59");
				endTime = (d1.getTime() / 1000) + "";
			} catch (ParseException e) {
				e.printStackTrace();
			}
			paramsTrack.put("startTime", startTime);
			paramsTrack.put("endTime", endTime);
			// A picked date doesn't change selectPosition, so a rebuilt list still marks the last
			// tapped row.
			mLoadDataService.onStartLoad("trailInfos", loadTrackUrl, paramsTrack);
		}
	};
	
}
