/*
 * Shows one recorded trip on a map. It reads the trip from the launching intent, fetches its track
 * points from the server, and draws them as a line with start and end markers. When
 * Constants.language is "en" it uses the Google map fragment, otherwise the Baidu MapView, and the
 * same test in onCreate and drawTrack keeps the chosen view and the drawing code in step. The
 * Google map and the server reply arrive asynchronously in either order, so both onMapReady and
 * handleTrackResponse try to draw, and drawing happens only once the map and a non-empty point
 * list both exist. The min/max fields hold the bounding box of the last drawn track.
 */
package com.ixtevel.itom.main.guiji;

import app.http.HttpException;
import app.http.ResponseListener;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.car.wifi.R;
import com.ixtevel.itom.entity.GuijiItem;
import com.ixtevel.itom.entity.Response;
import com.ixtevel.itom.entity.TrackInfoItem;
import com.ixtevel.itom.entity.TrackList;
import com.ixtevel.itom.prefs.AppPreferences;
import com.ixtevel.itom.volleyrequest.AsyncRequest;
import com.ixtevel.util.Constants;
import app.response.TypeReference;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DetailMapActivity extends FragmentActivity implements OnMapReadyCallback{

	 private static final String TAG = "DetailMapActivity";
	 /**
	  * Intent extra key under which the caller must put the GuijiItem to show; onCreate reads it
	  * and requestTrackInfo calls getId on it, so the extra is required.
	  */
	 public static final String EXTRA_ITEM_KEY = "key_item";
	 private MapView baiduMapView;
	 /**
	  * Set by handleTrackResponse from the server reply and null until then, which onMapReady and
	  * drawTrack check before drawing.
	  */
	 private List<TrackInfoItem> trackPoints;
	 private GuijiItem guijiItem;
	 /**
	  * Bounding box of the track, reseeded from the first point on every draw, so the 0 start
	  * values are never used for the box.
	  */
	 private double maxLongitude = 0;  
	 private double minLongitude = 0;
	 private double maxLatitude = 0;
	 private double minLatitude = 0;
	 /**
	  * Radius in kilometres, so getDistance returns kilometres.
	  */
	 private static double EARTH_RADIUS = 6378.137;  
	 private MapStatus mapStatus;
	 private CameraUpdate cameraUpdate;
	 private com.baidu.mapapi.map.BitmapDescriptor baiduStartIcon;
	 private com.baidu.mapapi.map.BitmapDescriptor baiduEndIcon;
	 /**
	  * These stay null when Google map initialisation throws, and drawGoogleTrack then skips the
	  * markers but still draws the line.
	  */
	 private BitmapDescriptor googleStartIcon;
	 private BitmapDescriptor googleEndIcon;
	 private LinearLayout googleMapContainer;
	 /**
	  * Set by onMapReady; drawGoogleTrack returns early while it is null.
	  */
	 private GoogleMap googleMap;
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_map_layout);
		guijiItem = (GuijiItem) this.getIntent().getSerializableExtra(EXTRA_ITEM_KEY);
		baiduMapView = (MapView)findViewById(R.id.bmapView);
		googleMapContainer = (LinearLayout)findViewById(R.id.ll_google_map);
		// The provider is chosen once here: the Google icons are created only in the "en" branch
		// and the Baidu icons only in the other, which drawTrack relies on by testing the same
		// value.
		if(Constants.language.equals("en")) {
			try {
	            MapsInitializer.initialize(this.getApplicationContext());
	            googleStartIcon = BitmapDescriptorFactory.fromResource(R.drawable.start);
	            googleEndIcon = BitmapDescriptorFactory.fromResource(R.drawable.end);
	        } catch (Exception e) {
	        	Toast.makeText(this, R.string.map_not_available, Toast.LENGTH_SHORT).show();
	        }
			googleMapContainer.setVisibility(View.VISIBLE);
			baiduMapView.setVisibility(View.GONE);
			((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
		 }else {
			 baiduStartIcon = com.baidu.mapapi.map.BitmapDescriptorFactory.fromResource(R.drawable.start);
			 baiduEndIcon = com.baidu.mapapi.map.BitmapDescriptorFactory.fromResource(R.drawable.end);
			 googleMapContainer.setVisibility(View.GONE);
			 baiduMapView.setVisibility(View.VISIBLE);
		 }
		// The request starts at once for both providers; the Baidu view is usable immediately,
		// while the Google path may have to wait for onMapReady.
		requestTrackInfo();
		
	}
	 
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The Baidu MapView receives the activity's lifecycle calls even when it is hidden in the
		// "en" branch.
		baiduMapView.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
		baiduMapView.onResume();
		// The analytics session call here is kept paired with the one in onPause.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		baiduMapView.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public void onMapReady(GoogleMap map) {
		googleMap = map;
		// Covers the reply arriving first: drawGoogleTrack returned early then because the map was
		// null, so the track is drawn now.
		if(trackPoints != null && !trackPoints.isEmpty()) {
			drawGoogleTrack();
		}
	}
	/**
	 * Builds a GET request for the trip's details identified by guijiItem's id, adds the language
	 * and stored token, and passes the parsed reply to handleTrackResponse or shows a toast on
	 * failure.
	 */
	private void requestTrackInfo() {
		AsyncRequest.Builder builder  = new AsyncRequest.Builder(); 
		builder.setModule("/trailInfo/details");
		builder.setModuleItem(guijiItem.getId());
		// The saved app language wins; an empty saved value falls back to Constants.language, e.g.
		// saved "" with Constants.language "en" sends language=en.
		String language = AppPreferences.getLanguage(DetailMapActivity.this);
		if(language.equals("")) {
			language = Constants.language;
		}
		Map<String,String> queryParameters = new TreeMap<String,String>();
		queryParameters.put("language", language);
		builder.addQueryParameters(queryParameters);        
	    Map<String,String>  headers = new HashMap<String,String>();
	    SharedPreferences userPref = getSharedPreferences("user_account", MODE_PRIVATE);
	    // Without a saved token the header is still sent, holding an empty string.
	    String token = userPref.getString("user_itonCarFiToken","");  
	    headers.put("token", token);
	    builder.setRequestHeaders(headers);
	    // The full generic type is passed so the reply is parsed into
	    // Response<TrackList<TrackInfoItem>>, which the unchecked cast in onResponse relies on.
	    builder.setResponseType(new TypeReference<Response<TrackList<TrackInfoItem>>>(){}.getType());
	    builder.setResponseListener(new ResponseListener() {
	    	 @Override  
	         public void onResponse(Object response) {  
	    		 handleTrackResponse((Response<TrackList<TrackInfoItem>>) response);
	         }  
	  
	         @Override  
	         public void onErrorResponse(HttpException error) {  
	        	 Toast.makeText(DetailMapActivity.this, R.string.get_track_info_failed, Toast.LENGTH_SHORT).show();
	         }  
	    });
	    AsyncRequest request = builder.build();
	    request.get();
	}
	/**
	 * A null response or null result shows the failure toast. A null or empty trail list is stored
	 * but not drawn.
	 */
	public void handleTrackResponse(Response<TrackList<TrackInfoItem>> resp) {
		if(resp != null){
			TrackList<TrackInfoItem> trackList = resp.getResult();
			if(trackList != null) {
				List<TrackInfoItem> items = trackList.getTrails();
				// Stored before drawing so a Google map that becomes ready later can still draw it
				// from onMapReady.
				trackPoints = items;
			    drawTrack();
			}else {
				 Toast.makeText(DetailMapActivity.this, R.string.get_track_info_failed, Toast.LENGTH_SHORT).show();
			}
		}else {
			Toast.makeText(DetailMapActivity.this, R.string.get_track_info_failed, Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Uses the same Constants.language test as onCreate, so it only calls the drawing method whose
	 * icons and view were set up.
	 */
	protected void drawTrack() {
		if(trackPoints != null && !trackPoints.isEmpty()) {
			if(Constants.language.equals("en")) {
				drawGoogleTrack();
			}else {
				drawBaiduTrack();
			}
		}
	}
	/**
	 * Walks the points once to build the line and the bounding box, adds a start marker at index 0
	 * and an end marker at the last index, then fits the camera to the box and adds the line. With
	 * a single point only the start marker appears, because index 0 is tested first.
	 */
	private void drawGoogleTrack() {
		if(googleMap == null) {
			return;
		}
		List<LatLng> trackPointsLatLngs = new ArrayList<LatLng>();
		 // Seeding with the first point rather than 0 keeps the box correct for tracks far from
		 // latitude and longitude 0.
		 minLatitude = trackPoints.get(0).getLatitude();  
		 maxLatitude = trackPoints.get(0).getLatitude();  
		 minLongitude = trackPoints.get(0).getLongitude(); 
		 maxLongitude = trackPoints.get(0).getLongitude(); 
		for(int i=0;i<trackPoints.size();i++){
			TrackInfoItem p = trackPoints.get(i);
			if (p.getLatitude() > maxLatitude) {  
		          maxLatitude = p.getLatitude();  
		     }  
		      
		     if (p.getLatitude() < minLatitude) {  
		         minLatitude = p.getLatitude();  
		     }  
		     if (p.getLongitude() > maxLongitude) {
		         maxLongitude = p.getLongitude();  
		     }
		      
		     if (p.getLongitude() < minLongitude) {  
		         minLongitude = p.getLongitude();  
		     }  
		     LatLng point = new LatLng(p.getLatitude(), p.getLongitude());  
		    
		     trackPointsLatLngs.add(point); 
		     if(googleStartIcon != null && googleEndIcon != null) {
		    	    if(i==0) {
						 MarkerOptions options = new MarkerOptions().position(point).icon(googleStartIcon);
						 googleMap.addMarker(options);
					 }else if(i == trackPoints.size()-1) {
						 MarkerOptions options = new MarkerOptions().position(point).icon(googleEndIcon);
						 googleMap.addMarker(options);
					 }
		     }
		}
		LatLng northEast = new LatLng(maxLatitude,maxLongitude);
		LatLng southWest = new LatLng(minLatitude,minLongitude);
		LatLngBounds.Builder latLnBounds = new LatLngBounds.Builder();
		latLnBounds.include(southWest);
		latLnBounds.include(northEast);
		// 50 is the padding in pixels kept between the box and the map edge.
		cameraUpdate = CameraUpdateFactory
				.newLatLngBounds(latLnBounds.build(), 50);
		googleMap.moveCamera(cameraUpdate);
		PolylineOptions polylineOptions = new PolylineOptions();
		polylineOptions.color(this.getResources().getColor(R.color.track));
		polylineOptions.width(5f);
		polylineOptions.addAll(trackPointsLatLngs);
		googleMap.addPolyline(polylineOptions);
	}
	/**
	 * Same bounds and markers as the Google version, plus a zoom level picked from the box
	 * diagonal. trackPoints is non-null and non-empty here because drawTrack checks it.
	 */
	private void drawBaiduTrack() {
		List<com.baidu.mapapi.model.LatLng> trackPointsLatLngs = new ArrayList<com.baidu.mapapi.model.LatLng>();
		 minLatitude = trackPoints.get(0).getLatitude();  
		 maxLatitude = trackPoints.get(0).getLatitude();  
		 minLongitude = trackPoints.get(0).getLongitude(); 
		 maxLongitude = trackPoints.get(0).getLongitude(); 
		for(int i=0;i<trackPoints.size();i++){
			TrackInfoItem p = trackPoints.get(i);
			if (p.getLatitude() > maxLatitude) {  
		          maxLatitude = p.getLatitude();  
		     }  
		      
		     if (p.getLatitude() < minLatitude) {  
		         minLatitude = p.getLatitude();  
		     }  
		     if (p.getLongitude() > maxLongitude) {
		         maxLongitude = p.getLongitude();  
		     }
		      
		     if (p.getLongitude() < minLongitude) {  
		         minLongitude = p.getLongitude();  
		     }  
		     com.baidu.mapapi.model.LatLng point = new com.baidu.mapapi.model.LatLng(p.getLatitude(), p.getLongitude());  
		    
		     trackPointsLatLngs.add(point); 
		     // Markers need the Baidu map object and both icons; the line further down is drawn
		     // whether or not the icons exist.
		     if(baiduMapView.getMap() != null && baiduStartIcon != null && baiduEndIcon != null) {
		    	    if(i==0) {
						 com.baidu.mapapi.map.MarkerOptions options = new com.baidu.mapapi.map.MarkerOptions().position(point).icon(baiduStartIcon).zIndex(9);
						 // one retry if adding the overlay fails
						 try {
				                baiduMapView.getMap().addOverlay(options);
				            } catch (Exception e) {
				                if(baiduMapView != null && baiduMapView.getMap() != null) {
				                    try {
				                        baiduMapView.getMap().addOverlay(options);
				                    } catch (Exception ex) {
				                        ex.printStackTrace();
				                    }
				                }
				   }
					 }else if(i == trackPoints.size()-1) {
						 com.baidu.mapapi.map.MarkerOptions options = new com.baidu.mapapi.map.MarkerOptions().position(point).icon(baiduEndIcon).zIndex(9);
						 // Same single retry as for the start marker.
						 try {
				                baiduMapView.getMap().addOverlay(options);
				            } catch (Exception e) {
				                if(baiduMapView != null && baiduMapView.getMap() != null) {
				                    try {
				                        baiduMapView.getMap().addOverlay(options);
				                    } catch (Exception ex) {
				                        ex.printStackTrace();
				                    }
				                }
				   }
					 }
		     }
		}
		// The map is centred on the middle of the box, e.g. latitudes 30.00 to 30.04 give a centre
		// latitude of 30.02.
		double lon = (maxLongitude + minLongitude) / 2;  
		double lat = (maxLatitude + minLatitude) / 2 ; 
		com.baidu.mapapi.model.LatLng centerPoint  = new com.baidu.mapapi.model.LatLng(lat, lon);
		com.baidu.mapapi.model.LatLng max = new com.baidu.mapapi.model.LatLng(maxLatitude, maxLongitude);
		com.baidu.mapapi.model.LatLng min = new com.baidu.mapapi.model.LatLng(minLatitude, minLongitude);
		// The diagonal between the north-east and south-west corners measures the track's extent
		// for the zoom choice.
		double distance = getDistance(maxLatitude,maxLongitude,minLatitude,minLongitude);
		System.out.println("distance:"+distance);
		// choose a zoom level from the diagonal span of the track (km)
		if(distance > 1) {
			// Bands: up to 0.2 km zoom 19, up to 1 km zoom 18, up to 5 km zoom 15, up to 15 km no
			// zoom is set on the builder, up to 20 km zoom 11, up to 35 km zoom 10, up to 75 km
			// zoom 9, beyond that zoom 8. A track spanning only 0.03 degrees of latitude measures
			// 3.3396 km and gets zoom 15.
			if(distance > 5) {
				if(distance > 15) {
					if(distance > 20) {
						if(distance > 35) {
							if(distance > 75) {
						    	mapStatus = new MapStatus.Builder().target(centerPoint)  
								.zoom(8).build();  
							}else {
								mapStatus = new MapStatus.Builder().target(centerPoint)
										.zoom(9).build();  
						}
					}else {
							mapStatus = new MapStatus.Builder().target(centerPoint) 
										.zoom(10).build();  
					}
				}else {
						mapStatus = new MapStatus.Builder().target(centerPoint)  	
										.zoom(11).build();  
				}
			}else {
						mapStatus = new MapStatus.Builder().target(centerPoint)   
										.build();  
			}
			}else {
						mapStatus = new MapStatus.Builder().target(centerPoint)   
								.zoom(15).build();  
			}
		}else {
			if(distance > 0.2) {
				 mapStatus = new MapStatus.Builder().target(centerPoint)   
							.zoom(18).build(); 
			}else {
				mapStatus = new MapStatus.Builder().target(centerPoint)   
						.zoom(19).build(); 
			}
		}
		
		com.baidu.mapapi.map.PolylineOptions polylineOptions = new com.baidu.mapapi.map.PolylineOptions();
		polylineOptions.color(this.getResources().getColor(R.color.track));
		polylineOptions.width(5);
		polylineOptions.points(trackPointsLatLngs);
		// The line and the new map status are applied only when the Baidu map object exists;
		// otherwise the computed state is not shown.
		if(baiduMapView.getMap() != null) {
			baiduMapView.getMap().addOverlay(polylineOptions);
			 if (mapStatus != null) {  
				 MapStatusUpdate mapUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);  
				 if (baiduMapView.getMap() != null && mapUpdate != null) {  
					  try {  
						  baiduMapView.getMap().setMapStatus(mapUpdate);  
	                    } catch (Exception e) {  
	                        e.printStackTrace();  
	                    }  
				 }  
			 } 
		}
		  Log.i("msg","加载了轨迹线路。。。：" + trackPointsLatLngs);
	}

	/**
	 * Degrees to radians, e.g. 180 gives π.
	 */
	private static double toRadians(double d) {  
	    return d * Math.PI / 180;  
	}  
   /** 
    * Great-circle distance between two points in kilometres, rounded to four decimals.
    */  
    private static double getDistance(double lat1, double lng1, double lat2,  
            double lng2) {  
        // Haversine formula: a and b are the latitude and longitude differences in radians and s
        // is the central angle. For latitudes 30.00 and 30.03 at equal longitude, a is 0.0005236
        // and s is the same angle.
        double radLat1 = toRadians(lat1);  
        double radLat2 = toRadians(lat2);  
        double a = radLat1 - radLat2;  
        double b = toRadians(lng1) - toRadians(lng2);  
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a/2),2) +  
         Math.cos(radLat1)*Math.cos(radLat2)*Math.pow(Math.sin(b/2),2)));  
        // Turns the angle into kilometres and rounds to four decimals; the example above gives
        // 0.0005236 × 6378.137 = 3.3396 km.
        s = Math.round(s * EARTH_RADIUS * 10000) / 10000d;  
        return s;  
    }  
}
