/*
 * Shows a device's recorded route on an embedded map. At view creation it reads the cached device
 * entry, asks the server for the latest day's track and builds the map with gestures off. The
 * toolbar then toggles a list of recorded dates, a date picker and a gesture-enabled map mode.
 * Every request goes through one LoadDataService whose replies reach onSuccessLoad. That method
 * tells them apart by the reqType field, which uses the same names as the tags given to
 * onStartLoad. It then fits the view and draws the track, or shows the phone's last known
 * position.
 */
package com.ixtevel.activity_tab.version;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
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
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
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

@SuppressLint({ "Recycle", "SimpleDateFormat" })
public class TrackMapFrag extends Fragment implements OnLoadDataListener{
	
	// Page name for the analytics calls in onResume and onPause.
	private static final String LTAG = "MapFrag";
	private SDKReceiver mReceiver;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private UiSettings mUiSettings;
	private ImageView backIV,trackListIV,switchMapIV;
	private TextView trackDateTV;
	private TextView wifiNameTV;
	private ImageView separatorIV;
	// True while the date list is shown. The list button hides the list when this is true and
	// requests dates when it is false.
	private boolean listVisible = false; 
	// True while map gestures are on and pager swiping is banned; false means picture mode.
	private boolean isMapModel = false;
	// Row last chosen in the date list, handed to the next TrackListAdapter that is built.
	private int selectPosition = 0;
	
	// Points of the last loaded track, cleared and refilled by each successful track reply.
	private List<TrackInfo> trackData = new ArrayList<TrackInfo>();
	
	/*用于加载数据的类*/
	private LoadDataService mLoadDataService;
	/* 后台获取所有轨迹的地址 */
	private String trackListUrl;
	/*后台加载轨迹数据*/
	private String loadTrackUrl;
	/*后台加载最新轨迹地址*/
	private String lastestTrackUrl;
	// Server dates followed by one extra row for picking a date, so the last index always means
	// the date picker.
	private List<TrackListInfo> trackListInfos;
	private ListView trackLV;
	private TrackListAdapter adapter;
	
	// Bounding box of the last loaded track. The first point seeds all four values and later
	// points only widen them.
	private double maxLatitude,minLatitude,maxLongitude,minLongitude;
	
	// Set just before the date picker opens, so the picker starts on today.
	private Calendar calendar;
	private DatePickerDialog dateDialog;
	
	/*用于显示当前位置的图标*/
	BitmapDescriptor positionIcon = BitmapDescriptorFactory
			.fromResource(R.drawable.position_pic);
	/*起点图标*/
	BitmapDescriptor start = BitmapDescriptorFactory
			.fromResource(R.drawable.start);
	/*终点图标*/
	BitmapDescriptor end = BitmapDescriptorFactory
			.fromResource(R.drawable.end);
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The receiver registered here is unregistered in onDestroyView, so each created view
		// registers it once.
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("permission check error");
		iFilter.addAction("network error");
		mReceiver = new SDKReceiver();
		getActivity().registerReceiver(mReceiver, iFilter);
		View view = inflater.inflate(R.layout.frag_map_layout, container, false);
		// initView must run first, because setListener attaches handlers to the views that
		// initView finds.
		initView(view);
		setListener();
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The map view is resumed in onStart and paused in onStop, so it follows visibility rather
		// than onResume and onPause.
		mMapView.onResume();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(LTAG);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(LTAG);
	}

	// Finds the views and shows the hotspot name only when a cached MifiEntry has a non-empty
	// SSID. It then creates the load service, starts the latest-track request and builds the map.
	// The map is created in code with zoom controls and compass off, then put into picture mode.
	@SuppressLint("SimpleDateFormat")
	private void initView(View view){
		separatorIV = (ImageView) view.findViewById(R.id.separator);
		wifiNameTV = (TextView) view.findViewById(R.id.wifi_name);
		MifiEntry mifiEntry = (MifiEntry) SharedCache.getObject(getActivity(), AppConstant.MIFI_ID);
		if(mifiEntry!=null&&!TextUtils.isEmpty(mifiEntry.getSSID())){
			separatorIV.setVisibility(View.VISIBLE);
			wifiNameTV.setVisibility(View.VISIBLE);
			wifiNameTV.setText(getString(R.string.hot_name)+mifiEntry.getSSID());
		}else {
			wifiNameTV.setVisibility(View.GONE);
			separatorIV.setVisibility(View.GONE);
		}
		// One service carries every request; its replies come back to onSuccessLoad and
		// onFailedLoad of this fragment.
		mLoadDataService = new LoadDataService(getActivity());
		mLoadDataService.setLoadWBListener(this);
		
		loadTrackUrl = AppConstant.CLOUD + "/api/trailInfo/trailInfos";
		lastestTrackUrl = AppConstant.CLOUD + "/api/trailInfo/trailInfosByLastDay";
		
		HashMap<String, String> paramsTrack = new HashMap<String, String>();
		paramsTrack.put("mifi_id", AppConstant.MIFI_ID);
		// The latest track is requested only when a device id is set. Without one the map stays
		// empty until the user acts.
		if (!StringHelper.isEmpty(AppConstant.MIFI_ID)) {
			mLoadDataService.onStartLoad("lastestTrailInfos", lastestTrackUrl, paramsTrack);
		}
		
		backIV = (ImageView) view.findViewById(R.id.back);
		trackDateTV = (TextView) view.findViewById(R.id.track_date_tv);
		
		Calendar calendar = Calendar.getInstance();
		// Calendar months start at 0, so 1 is added: for the first month get returns 0 and the
		// text shows 1.
		trackDateTV.setText(getString(R.string.current_time, calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH)+1,calendar.get(Calendar.DAY_OF_MONTH)));
		
		// Any failure while building the map is printed, and the view is still returned.
		try {
			LinearLayout mapContainer = (LinearLayout) view.findViewById(R.id.bmapView);
			BaiduMapOptions options = new BaiduMapOptions().zoomControlsEnabled(false).compassEnabled(false);
			mMapView = new MapView(getActivity(),options);
			mBaiduMap = mMapView.getMap();
			mUiSettings = mBaiduMap.getUiSettings();
			setPicModel();
			mapContainer.removeAllViews();
			mapContainer.addView(mMapView);
			// Index 1 counts among the map view's own children, not the container's.
			mMapView.removeViewAt(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		trackLV = (ListView) view.findViewById(R.id.track_list);
		trackListIV = (ImageView) view.findViewById(R.id.track_list_iv);
		switchMapIV = (ImageView) view.findViewById(R.id.switch_map_iv);
	}
	
	// Attaches handlers to the back, date list, date row and map-mode controls. All of them share
	// the listVisible and isMapModel flags.
	private void setListener(){
		backIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moves the main tabs to position 1, turns swiping back on and drops map mode.
				// Leaving this page this way never keeps gestures on or swiping banned.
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
				// Dates are requested only when the network flag is set and a device id exists.
				// Otherwise a toast names what is missing and the list stays hidden.
				if (!listVisible) {
					trackListUrl = AppConstant.CLOUD + "/api/trailInfo/dates";
					HashMap<String,String> params = new HashMap<String,String>();
					params.put("mifi_id", AppConstant.MIFI_ID);
					if (!AppConstant.isItonNet) {
						Toast.makeText(getActivity(), R.string.ixtevel_unconn, Toast.LENGTH_SHORT).show();
					}else if (StringHelper.isEmpty(AppConstant.MIFI_ID)) {
						Toast.makeText(getActivity(), R.string.mifi_unbind, Toast.LENGTH_SHORT).show();
					}else {
						// The list appears later, when the dates reply arrives; listVisible stays
						// false until then.
						mLoadDataService.onStartLoad("dates", trackListUrl, params);
					}
				}else {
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
				// Every row but the last is a server date; the last is the extra pick-a-date row.
				if(position != trackListInfos.size()-1){
					trackDateTV.setVisibility(View.VISIBLE);
					trackDateTV.setText(getString(R.string.current_show)+trackListInfos.get(position).getDate());
					HashMap<String, String> paramsTrack = new HashMap<String, String>();
					paramsTrack.put("mifi_id", AppConstant.MIFI_ID);
					// The date is read as local time. The two bounds come out as epoch seconds
					// 86399 apart, the start and the end of that day. If parsing fails, both
					// bounds stay empty strings and are still sent.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String startTime = "";
					String endTime = "";
					try {
						Date date = sdf.parse(trackListInfos.get(position).getDate()+" 00:00:00");
						startTime = date.getTime()/1000+"";
						date = sdf.parse(trackListInfos.get(position).getDate()+" 23:59:59");
						endTime = date.getTime()/1000+"";
					} catch (ParseException e) {
						e.printStackTrace();
					}
					paramsTrack.put("startTime", startTime);
					paramsTrack.put("endTime", endTime);
					mLoadDataService.onStartLoad("trailInfos", loadTrackUrl, paramsTrack);
				}else {
					// Opens a picker on today's date; the choice arrives in dateListener.
					calendar = Calendar.getInstance();
					dateDialog = new DatePickerDialog(getActivity(), dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
					dateDialog.show();
				}
			}
		});
		
		switchMapIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Map mode turns gestures on and bans pager swiping, so drags move the map instead
				// of changing the page. Picture mode reverses both.
				if (isMapModel) {
					switchMapIV.setImageResource(R.drawable.switch_map_iv);
					isMapModel = false;
					setPicModel();
					MainFragmentActivity.adapter.canSliding();
					Toast.makeText(getActivity(), getString(R.string.close_map_mode), Toast.LENGTH_SHORT).show();
				}else {
					isMapModel = true;
					switchMapIV.setImageResource(R.drawable.switch_map_iv1);
					setMapModel();
					MainFragmentActivity.adapter.banSliding();
					Toast.makeText(getActivity(), getString(R.string.open_map_mode), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	private void setMapModel(){
		mUiSettings.setScrollGesturesEnabled(true);
		mUiSettings.setZoomGesturesEnabled(true);
		mUiSettings.setCompassEnabled(true);
		mUiSettings.setRotateGesturesEnabled(true);
		mUiSettings.setOverlookingGesturesEnabled(true);
	}
	
	// Also called while the view is built, so the map starts with every gesture and the compass
	// off.
	private void setPicModel(){
		mUiSettings.setScrollGesturesEnabled(false);
		mUiSettings.setZoomGesturesEnabled(false);
		mUiSettings.setCompassEnabled(false);
		mUiSettings.setRotateGesturesEnabled(false);
		mUiSettings.setOverlookingGesturesEnabled(false);
	}
	
	// Centers the map on the middle of the box, then sets a fixed zoom of 13, so the zoom never
	// depends on the box size. The argument order is south, west, north, east. Failures are
	// printed and the map keeps its previous status.
	private void setMapBonds(double minLatitude,double minLongitude,double maxLatitude,double maxLongitude){
		try {
			LatLng southwest = new LatLng(minLatitude, minLongitude);
			LatLng northeast = new LatLng(maxLatitude, maxLongitude);
			LatLngBounds bounds = new LatLngBounds.Builder().include(northeast).include(southwest).build();
			MapStatusUpdate centerUpdate = MapStatusUpdateFactory.newLatLng(bounds.getCenter());
			mBaiduMap.setMapStatus(centerUpdate);
			MapStatusUpdate zoomUpdate = MapStatusUpdateFactory.zoomTo(13f);
			mBaiduMap.setMapStatus(zoomUpdate);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Clears all overlays, then walks the points in order by p_type. "1" starts a new segment with
	// a start marker. "4" closes the segment with an end marker and a blue polyline 10 wide. Any
	// other type extends the open segment. For types 1, 2, 2, 4 this draws one four-point line
	// with both markers. Any exception stops the drawing and is printed.
	@SuppressLint("SimpleDateFormat")
	private void drawTrack(List<TrackInfo> trackPoints){
		try {
			mBaiduMap.clear();
			List<LatLng> items = new ArrayList<LatLng>();
			for (int i=0;i<trackPoints.size();i++) {
				TrackInfo trackInfo = trackPoints.get(i);
				if ("1".equals(trackInfo.getP_type())) {
					LatLng point = new LatLng(trackInfo.getLatitude(), trackInfo.getLongitude());
					// Each start point begins a new list, dropping any earlier points that were
					// not closed by a "4".
					items = new ArrayList<LatLng>();
		            items.add(point);
		            LatLng mPosition = new LatLng(trackInfo.getLatitude(), trackInfo.getLongitude());
		            OverlayOptions startOverlay = new MarkerOptions().position(mPosition).icon(start).zIndex(9);
		            mBaiduMap.addOverlay(startOverlay);
				}
				if (!"1".equals(trackInfo.getP_type())&&!"4".equals(trackInfo.getP_type())) {
					LatLng point = new LatLng(trackInfo.getLatitude(), trackInfo.getLongitude());
		            items.add(point);
				}
				if ("4".equals(trackInfo.getP_type())) {
					LatLng point = new LatLng(trackInfo.getLatitude(), trackInfo.getLongitude());
		            items.add(point);
		            
		            LatLng mPosition = new LatLng(trackInfo.getLatitude(), trackInfo.getLongitude());
		            OverlayOptions endOverlay = new MarkerOptions().position(mPosition).icon(end).zIndex(9);
		            mBaiduMap.addOverlay(endOverlay);
		            
		            OverlayOptions ooPolyline = new PolylineOptions().
		    	            width(10).color(Color.BLUE).points(items);
		    	    mBaiduMap.addOverlay(ooPolyline);
					
					items = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Builds a zero-padded yyyy-MM-dd string from the picker's zero-based month. It shows that
	// string and requests that day's track the same way a date row does.
	DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
	    @Override
	    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
	    	String month_,dayOfMonth_;
	    	// Month 4 from the picker becomes "05" and day 7 becomes "07", which matches the
	    	// pattern parsed below.
	    	if(month+1<10){
	    		month_ = "0"+(month+1);
	    	}else {
				month_ = (month+1)+"";
			}
	    	if (dayOfMonth<10) {
	    		dayOfMonth_ = "0"+dayOfMonth;
			}else {
				dayOfMonth_ = dayOfMonth+"";
			}
	    	String dateStr = new StringBuffer().append(year).append("-").append(month_).append("-").append(dayOfMonth_).toString();
	    	trackDateTV.setVisibility(View.VISIBLE);
	    	trackDateTV.setText(getString(R.string.current_show)+dateStr);
			HashMap<String, String> paramsTrack = new HashMap<String, String>();
			paramsTrack.put("mifi_id", AppConstant.MIFI_ID);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String startTime = "";
			String endTime = "";
			try {
				Date date = sdf.parse(dateStr+" 00:00:00");
				startTime = date.getTime()/1000+"";
				date = sdf.parse(dateStr+" 23:59:59");
				endTime = date.getTime()/1000+"";
			} catch (ParseException e) {
				e.printStackTrace();
			}
			paramsTrack.put("startTime", startTime);
			paramsTrack.put("endTime", endTime);
			mLoadDataService.onStartLoad("trailInfos", loadTrackUrl, paramsTrack);
	    }
	};
	
	// A reply holds reqType and a result string that is itself JSON with code and result. Code 1
	// carries data. Code 0 means none: a toast appears only while the main pager is at position 2,
	// and then the phone's position is shown. Other codes do nothing, and a JSON error stops
	// processing with a printed trace.
	@Override
	public void onSuccessLoad(String result) {
		try {
			JSONObject object = new JSONObject(result);
			String reqtype = object.getString("reqType");
			JSONObject resultObj = new JSONObject(object.getString("result"));
			if("lastestTrailInfos".equals(reqtype)){
				int code = resultObj.getInt("code");
				if(code==1){
					JSONObject dataObj = new JSONObject(resultObj.getString("result"));
					String date = dataObj.getString("date");
					trackDateTV.setVisibility(View.VISIBLE);
					// getString needs an attached fragment, so a reply that arrives after
					// detaching skips only this text.
					if(isAdded()){
						trackDateTV.setText(getString(R.string.current_show)+date);
					}
					JSONArray dataArray = dataObj.getJSONArray("data");
					trackData.clear();
					for (int i=0;i<dataArray.length();i++) {
						JSONObject pointObj = (JSONObject) dataArray.get(i);
						double latitude = pointObj.getDouble("latitude");
						double longitude = pointObj.getDouble("longitude");
						TrackInfo trackInfo = new TrackInfo();
						trackInfo.setCurrentTime(pointObj.getString("currentTime"));
						trackInfo.setLatitude(latitude);
						trackInfo.setLongitude(longitude);
						trackInfo.setP_type(pointObj.getString("p_type"));
						trackData.add(trackInfo);
						// Latitudes 30.1, 30.5 and 30.3 give a min of 30.1 and a max of 30.5. With
						// an empty array the box keeps its previous values.
						if(i==0){
							minLatitude = latitude;
							maxLatitude = latitude;
							minLongitude = longitude;
							maxLongitude = longitude;
						}else {
							if (latitude<minLatitude) {
								minLatitude = latitude;
							}
							if(latitude>maxLatitude){
								maxLatitude = latitude;
							}
							if (longitude<minLongitude) {
								minLongitude = longitude;
							}
							if(longitude>maxLongitude){
								maxLongitude = longitude;
							}
						}
					}
					// The view is fitted before drawing; drawTrack clears overlays but leaves the
					// map status alone.
					setMapBonds(minLatitude,minLongitude,maxLatitude,maxLongitude);
					drawTrack(trackData);
				}else if(code==0){
					if(MainFragmentActivity.adapter.getShowPosition()==2){
						Toast.makeText(getActivity(), R.string.linenotexist, Toast.LENGTH_SHORT).show();
					}
					gpsPosition();
				}
			}else if ("trailInfos".equals(reqtype)) {
				// Same parsing as the latest-track reply, but without a date field; the date was
				// already shown when the request was made.
				int code = resultObj.getInt("code");
				if (code == 1) {
					JSONObject dataObj = new JSONObject(resultObj.getString("result"));
					JSONArray dataArray = dataObj.getJSONArray("data");
					trackData.clear();
					for (int i=0;i<dataArray.length();i++) {
						JSONObject pointObj = (JSONObject) dataArray.get(i);
						double latitude = pointObj.getDouble("latitude");
						double longitude = pointObj.getDouble("longitude");
						TrackInfo trackInfo = new TrackInfo();
						trackInfo.setCurrentTime(pointObj.getString("currentTime"));
						trackInfo.setLatitude(latitude);
						trackInfo.setLongitude(longitude);
						trackInfo.setP_type(pointObj.getString("p_type"));
						trackData.add(trackInfo);
						if(i==0){
							minLatitude = latitude;
							maxLatitude = latitude;
							minLongitude = longitude;
							maxLongitude = longitude;
						}else {
							if (latitude<minLatitude) {
								minLatitude = latitude;
							}
							if(latitude>maxLatitude){
								maxLatitude = latitude;
							}
							if (longitude<minLongitude) {
								minLongitude = longitude;
							}
							if(longitude>maxLongitude){
								maxLongitude = longitude;
							}
						}
					}
					setMapBonds(minLatitude,minLongitude,maxLatitude,maxLongitude);
					drawTrack(trackData);
				}else if (code==0) {
					if(MainFragmentActivity.adapter.getShowPosition()==2){
						Toast.makeText(getActivity(), R.string.linenotexist, Toast.LENGTH_SHORT).show();
					}
					gpsPosition();
				}
			}else if("dates".equals(reqtype)){
				int code = resultObj.getInt("code");
				if(code==1){
					// Here result is a JSON array string of objects, each with a date field.
					JSONArray dateArray = new JSONArray(resultObj.getString("result"));
					trackListInfos = new ArrayList<TrackListInfo>();
					for (int i=0;i<dateArray.length();i++) {
						JSONObject dateObj = (JSONObject) dateArray.get(i);
						TrackListInfo trackListInfo = new TrackListInfo();
						trackListInfo.setDate(dateObj.getString("date"));
						trackListInfos.add(trackListInfo);
					}
					// This extra last row opens the date picker, as the list's click listener
					// expects.
					TrackListInfo trackListInfo = new TrackListInfo();
					trackListInfo.setDate(getString(R.string.me_select_date));
					trackListInfos.add(trackListInfo);
					adapter = new TrackListAdapter(getActivity(), trackListInfos,selectPosition);
					trackLV.setAdapter(adapter);
					// The list is shown and the icon switched only after data arrives, which keeps
					// listVisible in step with the screen.
					trackLV.setVisibility(View.VISIBLE);
					listVisible = true;
					trackListIV.setImageResource(R.drawable.track_list_iv1);
				}else if(code==0){
					Toast.makeText(getActivity(), getString(R.string.linenotexist), Toast.LENGTH_SHORT).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	// Shows the reason only when the service marks it as a hint and the main pager is at position
	// 2; otherwise failures are silent.
	@Override
	public void onFailedLoad(String reason, boolean isHint) {
		try {
			if(MainFragmentActivity.adapter.getShowPosition()==2){
				if(isHint){
					Toast.makeText(getActivity(), reason, Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @dsc: 获取手机当前位置
	 */
	private void gpsPosition() {
		// Clears the track first, so only the position marker remains.
		try {
			if (mBaiduMap != null) {
				mBaiduMap.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Uses the best enabled provider for getCriteria and its last known fix. No new fix is
		// requested, so with no cached location nothing is shown.
		if (getActivity() != null) {
			LocationManager locMan = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
			locMan.isProviderEnabled(LocationManager.GPS_PROVIDER);
			String bestProvider = locMan.getBestProvider(getCriteria(), true);
			if (bestProvider!=null) {
				Location loc = locMan.getLastKnownLocation(bestProvider);
				if (loc != null) {
					double lat = loc.getLatitude();
					double lng = loc.getLongitude();
					LatLng llCircle = new LatLng(lat, lng);// 当前位置
					MapStatusUpdate locationUpdate = MapStatusUpdateFactory.newLatLng(llCircle);
					OverlayOptions locationOverlay = new MarkerOptions().position(llCircle).icon(positionIcon);
					if (mBaiduMap != null) {
						mBaiduMap.addOverlay(locationOverlay);
						mBaiduMap.setMapStatus(locationUpdate);
					}
				}
			}
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		mMapView.onPause();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Destroys the map together with the view it was built for, and drops the receiver
		// registered in onCreateView.
		mMapView.onDestroy();
		getActivity().unregisterReceiver(mReceiver);
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The icons are fields of this instance, so they are released when the fragment itself is
		// destroyed, not with each view.
		positionIcon.recycle();
		start.recycle();
		end.recycle();
	}
	
	/**
	 * @dsc: 条件位置的criteria
	 * @return
	 */
	private Criteria getCriteria() {
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);// 设置定位精度
		criteria.setSpeedRequired(false);// 是否要求速度
		criteria.setCostAllowed(false);// 是否允许有花费
		criteria.setBearingRequired(false);// 方向
		criteria.setAltitudeRequired(false);// 要求海拔
		criteria.setPowerRequirement(Criteria.POWER_LOW);// 对电量的要求
		return criteria;
	}
	
	// Handles the two actions registered in onCreateView. Each is logged; the permission action
	// does nothing more, and the network action shows a connection error toast.
	public class SDKReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d("MapFrag", "action: " + action);
			if (action
					.equals("permission check error")) {
				
			} else if (action
					.equals("network error")) {
				Toast.makeText(getActivity(), getString(R.string.connect_error), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
