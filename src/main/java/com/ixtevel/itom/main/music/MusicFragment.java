/*
 * Discovers remote-playback media routes, runs a local UPnP media server on the Wi-Fi address,
 * builds a playlist from the music directories the user has checked, and sends play, pause, next
 * and previous commands to a bound MediaRouterPlayService. onViewCreated binds two services, the
 * play service and the UPnP service. Whichever of them connects last, with the other already
 * available, builds the playlist once, guarded by isInitMusicList. Discovered routes collect in
 * mRouteAdapter through the MediaRouter callback. Every playback command first passes a route
 * through playlistMode so the service targets it. The service reports progress back through
 * receivePlaybackStatus, and network changes rebuild the server and playlist through
 * resetMusicInfo.
 */
package com.ixtevel.itom.main.music;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.OnScanCompletedListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.support.v7.app.MediaRouteDiscoveryFragment;
import android.support.v7.media.MediaControlIntent;
import android.support.v7.media.MediaItemStatus;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.support.v7.media.MediaRouter.ProviderInfo;
import android.support.v7.media.MediaRouter.RouteInfo;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.car.wifi.R;
import com.ixtevel.behavior.Option;
import com.ixtevel.behavior.TrackItem;
import com.ixtevel.util.ArrayShuffler;
import com.ixtevel.util.BitmapBlurUtil;
import com.ixtevel.util.SharedCache;
import com.ixtevel.model.MusicMode;
import com.ixtevel.view.xlistview.XListView;
import com.ixtevel.view.xlistview.XListView.IXListViewListener;
import com.github.nutomic.controldlna.gui.DeviceItem;
import com.github.nutomic.controldlna.gui.MediaServer;
import com.github.nutomic.controldlna.gui.WireUpnpService;
import com.github.nutomic.controldlna.mediarouter.MediaRouterPlayService;
import com.github.nutomic.controldlna.mediarouter.PlayServiceBinder;
import com.github.nutomic.controldlna.utility.MediaServerAdapter;
import com.github.nutomic.controldlna.utility.RouteAdapter;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.registry.DefaultRegistryListener;
import org.teleal.cling.registry.Registry;

/**
 * This class provides a UI for selecting a route, viewing information
 * about the selected route and controlling playback on the route.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MusicFragment extends MediaRouteDiscoveryFragment implements OnClickListener {

    /**指定音乐服务*/
	public MediaRouterPlayService mMediaRouterPlayService;
	/**
	 * Created anew in each onResume and unregistered in onPause, so the artwork receiver is
	 * registered only while the fragment is resumed.
	 */
	private AlbumReceiver mAlbumReceiver;
	private ImageView album_cover;
    MediaRouter.Callback callback;
    private View root;
    private RouteAdapter mRouteAdapter;
    private ListView listView;
    private XListView xListView;
    /**
     * Route that playback commands target. It stays null until playlistMode or the route dialog
     * sets it. While it is null, commands fall back to the first entry of mRouteAdapter.
     */
    private MediaRouter.RouteInfo mSelectedRoute;
    /**
     * -1 means no start is pending. Otherwise playlistMode plays this index once on the route it
     * sets, then resets the field to -1.
     */
    private int mStartPlayingOnSelect = -1;
    /**
     * Index handed to MusicAdapter.setOpenPosition to mark the current track. scrollToCurrent
     * refreshes it from the service's current position.
     */
    private int openPosition = -1;
    private MusicAdapter musicAdapter;
    private AddMusicAdapter addmusicAdapter;
    /**
     * UI-side record of whether playback is running, changed only through changePlayPauseState.
     * The play button uses it to choose pause or resume, and route switches use it to decide
     * whether to resume playback on the new route.
     */
    private boolean mPlaying;
    private ArrayList<Option> musicDirPathList;
    /**
     * Playlist shared with the play service through setMusicList. Indices the service reports from
     * getCurrentPosition are positions in this list. It is cleared and refilled in place, so
     * musicAdapter, which wraps the same object, sees the changes after notifyDataSetChanged.
     */
    private ArrayList<TrackItem> musicList = new ArrayList<TrackItem>();
    private MediaServer mediaServer;
    private AndroidUpnpService upnpService;
    private ArrayAdapter<DeviceItem> deviceListAdapter;
    private DeviceListRegistryListener deviceListRegistryListener;
    private MediaServerAdapter mServerAdapter;
    private ImageView swith_network;
    private ListView MusicListView;
    private ImageView music_play;
    private ImageView music_pre;
    private ImageView music_next;
    private ImageView music_mode;
    private ImageView add_music;
    private TextView current_played_music;
    private TextView current_played_artiest;
    private LinearLayout current_player_music_info;
    private SeekBar music_progressbar;
    private View transparentView;
    private SharedPreferences spPlayMode;
    /**
     * Persisted play mode: 0 is loop, 1 is single track, 2 is random, per the icons and the
     * mode-cycling code in onClick. It is read from spPlayMode when the view is first built.
     */
    private int playMode = 0;
    /**
     * True once setMusicListData has run for the current media server. resetMusicInfo clears it so
     * the next serviceConnected call rebuilds the playlist.
     */
    private boolean isInitMusicList = false;
    /**
     * Static, so the two dialogs are shared by every instance. Each first onCreateView replaces
     * them, and onDestroyView dismisses them.
     */
    private static Dialog music_dialog;
    private static Dialog route_dialog;
    /**
     * Activity captured in onAttach. It is used for registering receivers, showing toasts and
     * posting device-list updates to the UI thread.
     */
    private Activity runActivity;

    public MusicFragment() {
        super();

        // Only routes that support remote playback match this selector, so only those reach
        // onRouteAdded and the route list.
        setRouteSelector(new MediaRouteSelector.Builder()
            .addControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK)
            .build());
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast relies on WireUpnpService returning a binder that implements
            // AndroidUpnpService.
            upnpService = (AndroidUpnpService) service;
            // 设备被找到时需要适配器注册。。。
            upnpService.getRegistry().addListener(mServerAdapter);
            // serviceConnected returns at once while upnpService is null, so it has to be called
            // after the assignment above.
            serviceConnected();
        }

        public void onServiceDisconnected(ComponentName className) {
            upnpService = null;
        }
    };
    
    /**
     * Reacts only to CONNECTIVITY_ACTION even though the filter also lets Wi-Fi state changes
     * through. When Wi-Fi comes up, or when no network is available, the media server and playlist
     * are rebuilt. Ethernet and mobile connections change nothing.
     */
    private BroadcastReceiver myNetReceiver = new BroadcastReceiver(){
		
		private ConnectivityManager mConnectivityManager;
		private NetworkInfo netInfo;
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				mConnectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
				netInfo = mConnectivityManager.getActiveNetworkInfo();
				// A null NetworkInfo means there is no active network, so it is handled like a
				// disconnect.
				if (netInfo != null && netInfo.isAvailable()) {
					// 如果是wifi网络，则刷新
					if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
						resetMusicInfo();
					} else if (netInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
						
					} else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
		            	
		            }
        			
				} else {
					//网络断开
					resetMusicInfo();
				}
				
			}
		}
		
	};
    
    public ServiceConnection mPlayServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
        	// setFragment lets the service call back into receivePlaybackStatus on this fragment.
        	mMediaRouterPlayService = ((PlayServiceBinder)service).getService();
        	mMediaRouterPlayService.setFragment(MusicFragment.this);
       		MediaRouter.RouteInfo routeInfo = mMediaRouterPlayService.getRouteInfo();
       		// Same check as in serviceConnected. setMusicListData needs both mediaServer and the
       		// play service, so whichever connection completes second builds the playlist. The flag
       		// keeps it from being built twice.
       		if (mediaServer != null && !isInitMusicList) {
				isInitMusicList = true;
				//扫描用户选中的音乐目录,获得该目录下的所有媒体文件信息
				setMusicListData();
			}
       		// If the service already holds a route, it is adopted here so mSelectedRoute matches
       		// what the service plays on.
       		if (routeInfo != null) {
        		playlistMode(routeInfo);
        	}
        }
        public void onServiceDisconnected(ComponentName className) {
        	mMediaRouterPlayService = null;
        }
    };
    
    
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated and wired only once and cached in the field. onDestroyView
        // detaches it from its parent so a later onCreateView can return the same view with its
        // listeners and adapters intact.
        if (root == null) {
            root = inflater.inflate(R.layout.music_layout, container, false);
            transparentView = root.findViewById(R.id.transparentView);
            swith_network = (ImageView) root.findViewById(R.id.swith_network);
            music_play = (ImageView) root.findViewById(R.id.music_player_play);
            album_cover = (ImageView) root.findViewById(R.id.album_cover);
            album_cover.setBackgroundResource(R.drawable.music_moren);
            music_pre = (ImageView) root.findViewById(R.id.music_player_pre);
            music_next = (ImageView) root.findViewById(R.id.music_player_next);
            music_mode = (ImageView) root.findViewById(R.id.music_player_mode);
            add_music = (ImageView) root.findViewById(R.id.music_player_add_music);
            MusicListView = (ListView) root.findViewById(R.id.music_listView);
            music_progressbar = (SeekBar) root.findViewById(R.id.music_progress_bar);
            music_progressbar.setEnabled(false);
            current_player_music_info = (LinearLayout) root.findViewById(R.id.music_info);
            current_played_music = (TextView) root.findViewById(R.id.music_player_song_name);
            current_played_artiest = (TextView) root.findViewById(R.id.music_player_singer_name);
            // Both dialogs are built against the current activity and reused:
            // createAndShowAddMusic and createAndSelectRoute only swap their content views.
            music_dialog = new Dialog(getActivity(),R.style.Mydialog);
            route_dialog = new Dialog(getActivity(),R.style.Mydialog);
            spPlayMode = getActivity().getSharedPreferences("shared_preferences_play_mode",Context.MODE_PRIVATE);
        	playMode = spPlayMode.getInt("shared_preferences_play_mode_key",0);
        	// A stored value outside 0 to 2 leaves the layout's default mode icon.
        	if(playMode == 0){
        		music_mode.setImageResource(R.drawable.music_xunhuan);
        	}else if(playMode == 1){
        		music_mode.setImageResource(R.drawable.music_danqu);
        	}else if(playMode == 2){
        		music_mode.setImageResource(R.drawable.music_suiji);
        	}
            
            MusicListView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					playSelectedMusic(position);
				}
			});
            
            
            swith_network.setOnClickListener(this);
            music_play.setOnClickListener(this);
            music_mode.setOnClickListener(this);
            music_pre.setOnClickListener(this);
            music_next.setOnClickListener(this);
            add_music.setOnClickListener(this);
            
            
            //初始化音乐列表数据。
            musicAdapter = new MusicAdapter(getActivity(), musicList);
            MusicListView.setAdapter(musicAdapter);
            deviceListAdapter = new ArrayAdapter<DeviceItem>(getActivity(), android.R.layout.simple_list_item_1);
            deviceListRegistryListener = new DeviceListRegistryListener();
            // mServerAdapter must exist before the UPnP service connects, because
            // onServiceConnected registers it. It is created here, and the bindings are made later
            // in onViewCreated.
            mServerAdapter=new MediaServerAdapter(getActivity(), "MediaServer");
            mRouteAdapter = new RouteAdapter(getActivity());
        }
        return root;
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.runActivity = activity;
    }

    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		//开启音乐播放服务。
		getActivity().getApplicationContext().bindService(new Intent(getActivity(), MediaRouterPlayService.class), mPlayServiceConnection, Context.BIND_AUTO_CREATE);
		getActivity().getApplicationContext().bindService(new Intent(getActivity(), WireUpnpService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        //注册wifi等网络改变监听事件。
        registerNetReceiver();

	}
    @Override
    public void onResume(){
    	super.onResume();
    	mAlbumReceiver = new AlbumReceiver();
		IntentFilter filter = new IntentFilter();
		// A broadcast with this action makes AlbumReceiver reload the cover art for the current
		// track.
		filter.addAction("com.car.wifi.play");
		runActivity.registerReceiver(mAlbumReceiver, filter);
    }
    
    @Override
    public void onPause(){
    	super.onPause();
    	runActivity.unregisterReceiver(mAlbumReceiver);
    }

	@Override
    public MediaRouter.Callback onCreateCallback() {
		// The callback is built lazily once and reused on every call.
		if (callback == null) {
            callback = new MediaRouter.Callback() {
                @Override
                public void onRouteAdded(MediaRouter router, RouteInfo route) {
                	System.out.println("onCreateCallback route:"+route.getName());
                	// An entry with the same id is removed before the add, so an updated route
                	// replaces its stale copy without a duplicate. The adapter is then re-sorted.
                	for(int i = 0; i < mRouteAdapter.getCount(); i++){
                		if(mRouteAdapter.getItem(i).getId().equals(route.getId())){
                			mRouteAdapter.remove(mRouteAdapter.getItem(i));
                			break;
                		}
                	}
                	mRouteAdapter.add(route);
                    mRouteAdapter.sort(RouteAdapter.ROUTE_COMPARATOR);
                    // If the route that appeared is the one the service already uses, it is
                    // re-selected so mSelectedRoute and the service agree again.
                    if(mMediaRouterPlayService != null){
                    	RouteInfo currentRoute = mMediaRouterPlayService.getRouteInfo();
                    	if(currentRoute != null && route.getId().equals(currentRoute.getId())){
                    		playlistMode(currentRoute);
                    	}
                    }
                }

                @Override
                public void onRouteChanged(MediaRouter router, RouteInfo route) {
                	mRouteAdapter.notifyDataSetChanged();
                }

                @Override
                public void onRouteRemoved(MediaRouter router, RouteInfo route) {
                	// When the removed route was in use, the first remaining route takes over.
                	// Playback moves on to the next track there, but only if it was playing and
                	// the playlist has tracks. If no route remains, mSelectedRoute stays null.
                	// Removing any other route leaves the selection and playback as they are.
                	mRouteAdapter.remove(route);
                	// mSelectedRoute is null or does not match the removed route, so the selection
                	// is unaffected.
                	if(mSelectedRoute == null || !route.getId().equals(mSelectedRoute.getId())){
                		return;
                	}
                	mSelectedRoute = null; //删除当前选中的路由。说明此路由不存在。
                	if(mRouteAdapter.getCount() != 0){
                		mSelectedRoute = mRouteAdapter.getItem(0);
                		mMediaRouterPlayService.setRouteInfo(mSelectedRoute);
                		if(mPlaying){
                			//播放列表无音乐，则不需要恢复播放。
                			try {
                				if(musicList == null || musicList.size() <= 0){
                					return;
                				}
                				// The boolean returned by playNextTrack becomes the button state,
                				// so a failed start shows the play icon.
                				boolean bPlaying = mMediaRouterPlayService.playNextTrack(false);
                				changePlayPauseState(bPlaying);
							} catch (Exception e) {
								Toast.makeText(runActivity, R.string.cannot_find_channel, Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
                		}
                	}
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

                @Override
                public void onRoutePresentationDisplayChanged(MediaRouter router, RouteInfo route) {
                }

                @Override
                public void onProviderAdded(MediaRouter router, ProviderInfo provider) {
                }

                @Override
                public void onProviderRemoved(MediaRouter router, ProviderInfo provider) {
                }

                @Override
                public void onProviderChanged(MediaRouter router, ProviderInfo provider) {
                	mRouteAdapter.notifyDataSetChanged();
                }
            };
		}
		return callback;
    }

	@Override
	public int onPrepareCallbackFlags() {
		// Active scanning plus a discovery request keeps the router searching for routes for as
		// long as the callback is registered.
		return MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN | MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY;
	}
    
    /**
     * 播放所点击的音乐。
     * @param position
     */
    public void playSelectedMusic(int position){
    	// With no selected route, the first route in the adapter is used. If the adapter is empty,
    	// getItem(0) throws, and the catch shows the cannot-find-channel toast instead of playing.
    	if (this.mSelectedRoute == null) {
    		try {
    			//mSelectedRoute未初始化时使用第一个路由
            	this.playlistMode(mRouteAdapter.getItem(0));
            	this.mMediaRouterPlayService.playAt(position, false);
            	changePlayPauseState(true);
			} catch (Exception e) {
				Toast.makeText(runActivity, R.string.cannot_find_channel, Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
        } else {
        	Log.v("TAG", "mSelectedRoute -2 " + mSelectedRoute);

        	// playlistMode runs before playAt so the service sends the track to this route.
        	this.playlistMode(mSelectedRoute);
        	this.mMediaRouterPlayService.playAt(position, false);
        	//设置按钮状态为暂停，未考虑歌曲播放失败。
        	changePlayPauseState(true);
        }
    }
    
    /**网络播放状态监控*/
    public void receivePlaybackStatus(MediaItemStatus status) {
    	// Status updates can arrive after the view is gone, and they are ignored then.
    	if (getView() == null) return;
    	Log.v("TAG", "" + status);
    	   // Milliseconds become whole seconds, the SeekBar's units. For example, a position of
    	   // 95,500 ms gives 95 and a duration of 240,900 ms gives 240.
    	   int progressSec = (int) status.getContentPosition() / 1000;
           int durationSec = (int) status.getContentDuration() / 1000;
           // This index comes from the service and selects the entry in musicList whose title and
           // artist are shown.
           int currentPosition = mMediaRouterPlayService.getCurrentPosition();
           try {
        	   current_played_music.setText(musicList.get(currentPosition).getTrack().getTitle());
               current_played_artiest.setText(musicList.get(currentPosition).getTrack().getFirstArtist().getName());
           } catch (Exception e) {
        	   current_played_music.setText("");
               current_played_artiest.setText("");
        	   mMediaRouterPlayService.stop();
        	   changePlayPauseState(false);
        	   return;
		   }
           music_progressbar.setProgress(progressSec);
           music_progressbar.setMax(durationSec);
           
           // Playing, buffering and pending all count as active and show the pause icon. Every
           // other state shows the play icon.
           if (status.getPlaybackState() != MediaItemStatus.PLAYBACK_STATE_PLAYING && 
           	   status.getPlaybackState() != MediaItemStatus.PLAYBACK_STATE_BUFFERING &&
           	   status.getPlaybackState() != MediaItemStatus.PLAYBACK_STATE_PENDING) {
        	   	changePlayPauseState(false);
           } else {
        		changePlayPauseState(true);
           }
    }
    
    /**
     * Formats whole seconds as minutes and two-digit seconds. For example, 125 becomes 2:05 and 59
     * becomes 0:59. Anything of 6000 seconds or more, which is over 99 minutes, is shown as 99:99.
     */
    private String generateTimeString(int seconds) {
        int remainingSeconds = seconds % 60;
        int minutes = seconds / 60;
        if (minutes > 99) return "99:99";
        
        return Integer.toString(minutes) + ":" + (remainingSeconds > 9 ? remainingSeconds : "0" + Integer.toString(remainingSeconds));
    }

    /**播放列表*/
	private void playlistMode (RouteInfo routeInfo) {
		// The route is stored both here and in the service. Each playback command goes through
		// this method first so the service targets the chosen route.
		mSelectedRoute = routeInfo;
		mMediaRouterPlayService.setRouteInfo(mSelectedRoute);
		// A pending start index, if any, is played once on the new route and then cleared.
		if (mStartPlayingOnSelect != -1) {
			mMediaRouterPlayService.playAt(mStartPlayingOnSelect, false);
			changePlayPauseState(true);
			mStartPlayingOnSelect = -1;
		}
		// Posting to the list view defers the scroll until the message queue reaches it, after
		// pending layout of the list.
		MusicListView.post(new Runnable(){
	    	@Override
	    	public void run(){
	    		scrollToCurrent();
	    	}
		});
	}
	
	/**
	 * Rebuilds the list adapter with the service's current track marked as open, then selects that
	 * row so it scrolls into view. It does nothing while the play service is not connected.
	 */
	public void scrollToCurrent(){
		if(mMediaRouterPlayService != null){
			openPosition = mMediaRouterPlayService.getCurrentPosition();
			musicAdapter = new MusicAdapter(getActivity(),musicList);
			musicAdapter.setOpenPosition(openPosition);
			MusicListView.setAdapter(musicAdapter);
			MusicListView.setSelection(mMediaRouterPlayService.getCurrentPosition());
		}
    }

	/**根据播放状态改变播放按钮。*/
	private void changePlayPauseState(boolean isPlaying) {
		// mPlaying changes only here. The content description changes along with the icon so
		// accessibility services announce the action the button will take next.
		this.mPlaying = isPlaying;
		if (mPlaying) {
        	music_play.setImageResource(R.drawable.music_paus);
        	music_play.setContentDescription(getResources().getString(R.string.pause));
        } else {
        	music_play.setImageResource(R.drawable.music_play_n);
        	music_play.setContentDescription(getResources().getString(R.string.play));
        }
	}

	/**
	 * The network receiver is registered from onViewCreated. Registering it also delivers the
	 * current connectivity state at once if the system has a sticky broadcast for it.
	 */
	public void registerNetReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        runActivity.registerReceiver(myNetReceiver, filter);
	}
	
	public void unRegisterNetReceiver() {
		if (myNetReceiver != null) {
			runActivity.unregisterReceiver(myNetReceiver);
		}
	}
	
	/**
	 * Loads the cover art for the track at the service's current position. MusicMode.getArtwork
	 * receives the item's start and end times as arguments, and the bitmap is blurred with radius
	 * 10 and set as the background. A null bitmap or a failed blur falls back to the default
	 * cover.
	 */
	private class AlbumReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			int position = mMediaRouterPlayService.getCurrentPosition();
			TrackItem item = musicList.get(position);
			Bitmap bitMap = MusicMode.getArtwork(runActivity, item.getStartTime(), item.getEndTime(), true);
			// The default cover is shown whenever no artwork is found. The blurred version is
			// applied only while the fragment is attached to an activity.
			if(bitMap == null){
				album_cover.setBackgroundResource(R.drawable.music_moren);
			}else if(getActivity() != null){
				try {
					album_cover.setBackgroundDrawable(new BitmapDrawable(BitmapBlurUtil.blur(bitMap, 10)));
				} catch (Exception e) {
					e.printStackTrace();
					album_cover.setBackgroundResource(R.drawable.music_moren);
				}
			}
		}
	}
    
    /** 建立添加音乐的UI界面*/
    private void createAndShowAddMusic(){
    	// A fresh layout is inflated on each call, while the dialog itself is reused.
    	View root = LayoutInflater.from(getActivity()).inflate(R.layout.add_music_dialog, null);
    	music_dialog.setContentView(root);
    	
    	xListView = (XListView) root.findViewById(R.id.music_Path_list);
		xListView.setPullLoadEnable(false);
		musicDirPathList = MusicMode.getMusicPath(mediaServer, getActivity());
		addmusicAdapter = new AddMusicAdapter(getActivity(),musicDirPathList);
		// With no directories at all, a toast is shown and the method returns before the adapter
		// is attached or the dialog is shown.
		if(musicDirPathList.size() == 0){
			//路径列表为空
			Toast.makeText(runActivity, R.string.cannot_find_musics, Toast.LENGTH_SHORT).show();
			return;
		}
		xListView.setAdapter(addmusicAdapter);
		TextView confirm = (TextView) root.findViewById(R.id.confirm);
		TextView cancel = (TextView) root.findViewById(R.id.cancel);
		confirm.setOnClickListener(this);
		cancel.setOnClickListener(this);
		// Pulling down to refresh rescans storage and reloads the directory list. Loading more is
		// turned off above, so onLoadMore is left empty.
		xListView.setXListViewListener(new IXListViewListener() {
			
			@Override
			public void onRefresh() {
				scanMedia();
			}
			
			@Override
			public void onLoadMore() {
				
			}
		});
		if(!music_dialog.isShowing()) {
			music_dialog.show();
		}
    }
    
    /**更新所有数据、扫描SD卡内的媒体文件*/
    private void scanMedia(){
    	// Only the external storage root path is passed to the scanner. The completion callback
    	// arrives off the UI thread, so the list update is posted to the UI thread.
    	MediaScannerConnection.scanFile(getActivity(), new String[] { Environment.getExternalStorageDirectory().getAbsolutePath() }, null, new OnScanCompletedListener() {
    		@Override
    		public void onScanCompleted(String path, Uri uri) {
    			Log.i("TAG", "Scanned " + path + ":");
    			Log.i("TAG", "-> uri=" + uri);
    			getActivity().runOnUiThread(new Runnable() {
    				@Override
    				public void run() {
    					// The directory list is refilled in place rather than reassigned. The
    					// adapter is then told to redraw and the refresh indicator is stopped.
    					musicDirPathList.clear();
    		    		musicDirPathList.addAll(MusicMode.getMusicPath(mediaServer, getActivity()));
    		    		addmusicAdapter.notifyDataSetChanged();
    		    		xListView.stopRefresh();
    				}
				});
    		}
    	});
    }

    
    /**根据选中的音乐目录生成播放列表。
     * 需要在连接到播放服务之后再进行。
     */
    private void setMusicListData() {
    	// Each directory's checked state is saved in SharedCache under its path. For each checked
    	// directory, every track whose title starts with that path is added. For example, a
    	// checked "/music/a" takes a track titled "/music/a/x.mp3". A track under two checked
    	// directories where one path is a prefix of the other is added once for each.
    	musicDirPathList = MusicMode.getMusicPath(mediaServer, getActivity());
    	musicList.clear();
    	if(musicDirPathList == null){
    		musicList = null;
    	}else{
    		for (Iterator<Option> iterator = musicDirPathList.iterator(); iterator.hasNext();) {
    			Option entry = iterator.next();
    			//保存该路径的勾选状态
    			SharedCache.putBoolean(getActivity(), entry.getValue(), entry.isEnabled());
    			if (entry.isEnabled()){
    				System.out.println("entry Selected:"+entry.getValue());
    				List<TrackItem> musicData = MusicMode.getMusicData(mediaServer, getActivity());
    				for (Iterator<TrackItem> iterator2 = musicData.iterator(); iterator2.hasNext();) {
						TrackItem tInfo = iterator2.next();
    					if (tInfo.getTitle().startsWith(entry.getValue())){
    						musicList.add(tInfo);
    					}
    				}
    			}
    		}
    	}
		// The play order is the index array 0 to n-1 passed through ArrayShuffler. With three
		// tracks, [0,1,2] goes in and some arrangement of it is handed to the service.
		mMediaRouterPlayService.setMusicList(musicList);
		int[] array = new int[musicList.size()];
		for (int i = 0; i < array.length; i++) {
			array[i] = i;
		}
		mMediaRouterPlayService.setPlayOrder(new ArrayShuffler().shuffle(array));
		
		musicAdapter.notifyDataSetChanged();
        // Only the first track's details are shown and its row marked. Nothing starts playing
        // here.
        if(musicList.size() > 0){
        	current_player_music_info.setVisibility(View.VISIBLE);
        	current_played_music.setText(musicList.get(0).getTrack().getTitle());
            current_played_artiest.setText(musicList.get(0).getTrack().getFirstArtist().getName());
            musicAdapter.setOpenPosition(0);
        }else{
        	current_played_music.setText("");
            current_played_artiest.setText("");
        }
    }
    
    private InetAddress getLocalIpAddress() throws UnknownHostException {
    	WifiManager wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
    	WifiInfo wifiInfo = wifiManager.getConnectionInfo();
    	int ipAddress = wifiInfo.getIpAddress();
    	String ip = String.format("%d.%d.%d.%d", (ipAddress & 0xff),(ipAddress >> 8 & 0xff),(ipAddress >> 16 & 0xff),(ipAddress >> 24 & 0xff));
    	return InetAddress.getByName(ip);
    }

    
    public void resetMusicInfo() {
    	// mediaserver手动刷新
        // 停止媒体库
    	isInitMusicList = false;
    	if (mediaServer != null) {
    		// The old server is removed from the registry and stopped before serviceConnected
    		// creates a new one on the current Wi-Fi address.
    		upnpService.getRegistry().removeDevice(mediaServer.getDevice());	
    		mediaServer.stopServer();
        	mediaServer = null;
    	}
    	serviceConnected();
    }
    
    public void serviceConnected() {
    	
    	// Nothing can be registered until the UPnP service is bound.
    	if (upnpService == null) return;
		// Every device the registry already knows is handed to mServerAdapter before the local
		// server is added.
		for (Device device : upnpService.getControlPoint().getRegistry().getDevices()) {
			mServerAdapter.addDevice(device);
		}
		
		//开启媒体库。开启本地设备
		if (mediaServer == null) {
			// If reading the IP or building the server fails, the method returns before the
			// playlist is built. isInitMusicList stays false, so a later call tries again.
			try {
				mediaServer = new MediaServer(getLocalIpAddress());
				if (upnpService.getRegistry() != null) {
					upnpService.getRegistry().addDevice(mediaServer.getDevice());
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
		
		// Mirrors the check in mPlayServiceConnection. The playlist is built here only if the play
		// service connected first.
		if (mMediaRouterPlayService != null && !isInitMusicList) {
			isInitMusicList = true;
			//扫描用户选中的音乐目录,获得该目录下的所有媒体文件信息
			setMusicListData();
		}
		
		// The device list is rebuilt from the current registry contents. The listener is
		// registered after that for later changes, and the search is started last so its results
		// reach the listener.
		deviceListAdapter.clear();
		for (Device<?, ?, ?> device : upnpService.getRegistry().getDevices()) {
			deviceListRegistryListener.deviceAdded(new DeviceItem(device));
        }
        
		// Getting ready for future device advertisements
		upnpService.getRegistry().addListener(deviceListRegistryListener);
        
        // Search asynchronously for all devices
		upnpService.getControlPoint().search();
    }
    
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        
        // Both dialogs are dismissed so they do not outlive the view.
        if (music_dialog != null) {
        	music_dialog.dismiss();
        }
        if(route_dialog != null){
        	route_dialog.dismiss();
        }
        
        // Playback is stopped before the play service is unbound.
        if (mPlayServiceConnection != null && mMediaRouterPlayService != null) {
        	mMediaRouterPlayService.stop();
			getActivity().getApplicationContext().unbindService(mPlayServiceConnection);
        }
        
        if (serviceConnection != null && mediaServer != null) {
			// Stopping the server and cleaning up the registry run on a separate thread, off the
			// UI thread. The UPnP service is unbound there only while the fragment is still
			// attached to an activity.
			new Thread(new Runnable() {
				public void run() {
					mediaServer.stopServer();
					if (upnpService != null) {
						upnpService.getRegistry().removeAllLocalDevices();
						upnpService.getRegistry().removeListener(mServerAdapter);
						upnpService.getRegistry().removeListener(deviceListRegistryListener);
					}
					if (getActivity() != null) {
						getActivity().getApplicationContext().unbindService(serviceConnection);
					}
				}
			}).start();
        }
        
        unRegisterNetReceiver();
    	
        // Detaching the cached root lets the next onCreateView return it to a new container.
        ViewGroup parent = (ViewGroup) root.getParent();
        if (parent != null) {
            parent.removeView(root);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
    
	@Override
	public void onClick(View v) {
		boolean flag;
		switch (v.getId()) {
		case R.id.confirm:
			// Confirm rebuilds the playlist from the dialog adapter's directory list with the same
			// prefix filtering as setMusicListData. It then resets the play order and starts
			// playing from the first track.
			if(addmusicAdapter != null){
				//播放列表添加匹配项目。
				musicList.clear();
				musicDirPathList = addmusicAdapter.getAdapterList();
				for (Iterator<Option> iterator = musicDirPathList.iterator(); iterator.hasNext();) {
					Option entry = iterator.next();
					SharedCache.putBoolean(getActivity(), entry.getValue(), entry.isEnabled());
					if (entry.isEnabled()){
						List<TrackItem> musicData = MusicMode.getMusicData(mediaServer, getActivity());
						for (Iterator<TrackItem> iterator2 = musicData.iterator(); iterator2.hasNext();) {
							TrackItem tInfo = iterator2.next();
							if (tInfo.getTitle().startsWith(entry.getValue())){
								musicList.add(tInfo);
							}
						}
					}
				}
			}
			mMediaRouterPlayService.setMusicList(musicList);
			int[] array = new int[musicList.size()];
			for (int i = 0; i < array.length; i++) {
				array[i] = i;
			}
			// The shuffled order is rebuilt for the new list size, exactly as in setMusicListData.
			mMediaRouterPlayService.setPlayOrder(new ArrayShuffler().shuffle(array));
			
			musicAdapter.notifyDataSetChanged();
			
			if(musicList.size() > 0){
		        current_player_music_info.setVisibility(View.VISIBLE);
		        current_played_music.setText(musicList.get(0).getTrack().getTitle());
		        current_played_artiest.setText(musicList.get(0).getTrack().getFirstArtist().getName());
		        // Starts the first playlist entry on the selected route, or on the first available
		        // route if none is selected.
		        playSelectedMusic(0);
			}else{
	        	current_played_music.setText("");
	        	current_played_artiest.setText("");
	        }
			//confirm button 
			if (music_dialog != null) {
	        	music_dialog.dismiss();
			}
			break;
		case R.id.cancel:
			//cancel
			if (music_dialog != null) {
				music_dialog.dismiss();
			}
			break;
		case R.id.music_player_mode:
			// The mode cycles 0 to 1 to 2 and back to 0, starting from the value stored in
			// preferences. For example, a stored 2 writes 0 and shows the loop icon. commit writes
			// synchronously.
			playMode = spPlayMode.getInt("shared_preferences_play_mode_key",0);
    		if(playMode == 0){
    			//变为单曲
    			SharedPreferences.Editor  speditor = spPlayMode.edit();
    			speditor.putInt("shared_preferences_play_mode_key", 1);
    			speditor.commit();
    			music_mode.setImageResource(R.drawable.music_danqu);
    		}else if(playMode == 1){
    			//变为随机
    			SharedPreferences.Editor  speditor = spPlayMode.edit();
    			speditor.putInt("shared_preferences_play_mode_key", 2);
    			speditor.commit();
    			music_mode.setImageResource(R.drawable.music_suiji);
    		}else if(playMode == 2){
    			//变为循环
    			SharedPreferences.Editor  speditor = spPlayMode.edit();
    			speditor.putInt("shared_preferences_play_mode_key", 0);
    			speditor.commit();
    			music_mode.setImageResource(R.drawable.music_xunhuan);
    		}
			break;
			
		case R.id.music_player_pre:
			// Uses the same route fallback as playSelectedMusic. An empty route list throws from
			// getItem(0) and shows the toast.
			if (mSelectedRoute == null) {
				try {
					this.playlistMode(mRouteAdapter.getItem(0));
					if(musicList != null && musicList.size() > 0){
	        			flag = mMediaRouterPlayService.playPreviousTrack(false);
						changePlayPauseState(flag);
					}
				} catch (Exception e) {
					Toast.makeText(runActivity, R.string.cannot_find_channel, Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
	        } else {
	        	this.playlistMode(mSelectedRoute);
	        	// With an empty playlist, the route is still set but nothing is played.
	        	if(musicList != null && musicList.size() > 0){
	        		flag = mMediaRouterPlayService.playPreviousTrack(false);
		        	changePlayPauseState(flag);
	        	}
	        }
			break;
			
		case R.id.music_player_play:
    		//是否在播放过程中
    		if(this.mPlaying){
            	mMediaRouterPlayService.pause();
            	changePlayPauseState(false);
            	
            }else{
            	try {
            		// A position of -1 from the service means nothing has been played yet, so
            		// playback starts at index 0.
            		mMediaRouterPlayService.resume();
            		scrollToCurrent();
            		if(musicList != null && musicList.size() > 0){
                    	changePlayPauseState(true);
                    	if(mMediaRouterPlayService.getCurrentPosition() == -1){
                    		playSelectedMusic(0);
                    	}
                    }
				} catch (Exception e) {
					// If resume throws, playback restarts on a route. In random mode (2) it moves
					// to the next track in the shuffled order. Every other mode starts at index 0.
					playMode = spPlayMode.getInt("shared_preferences_play_mode_key",0);
					if (mSelectedRoute == null) {
						try {
							this.playlistMode(mRouteAdapter.getItem(0));
							if(musicList != null && musicList.size() > 0){
								if(playMode == 2){
					        		//随机播放默认会播放下一首。
					        		flag = mMediaRouterPlayService.playNextTrack(false);
					        		changePlayPauseState(flag);
					        	}else{
							    	//默认列表顺序播放。其他模式均按照"默认列表顺序播放"。
							    	mMediaRouterPlayService.playAt(0, false);
							    	changePlayPauseState(true);
					        	}
							}
						} catch (Exception e2) {
							Toast.makeText(runActivity, R.string.cannot_find_channel, Toast.LENGTH_SHORT).show();
							e2.printStackTrace();
						}
			        } else {
			        	this.playlistMode(mSelectedRoute);
			        	if(musicList != null && musicList.size() > 0){
			        		if(playMode == 2){
				        		//随机播放默认会播放下一首。
				        		flag = mMediaRouterPlayService.playNextTrack(false);
				        		changePlayPauseState(flag);
				        	}else{
						    	//默认列表顺序播放。其他模式均按照"默认列表顺序播放"。
						    	mMediaRouterPlayService.playAt(0, false);
						    	changePlayPauseState(true);
				        	}
			        	}
			        }
				}
            }
			break;
			
		case R.id.music_player_next:
			// Uses the same route fallback as the previous button, but moves forward through the
			// service.
			if (mSelectedRoute == null) {
				try {
					this.playlistMode(mRouteAdapter.getItem(0));
					if(musicList != null && musicList.size() > 0){
						flag = mMediaRouterPlayService.playNextTrack(false);
			        	changePlayPauseState(flag);
					}
				} catch (Exception e) {
					Toast.makeText(runActivity, R.string.cannot_find_channel, Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
	        } else {
	        	this.playlistMode(mSelectedRoute);
	        	if(musicList != null && musicList.size() > 0){
	        		flag = mMediaRouterPlayService.playNextTrack(false);
		        	changePlayPauseState(flag);
	        	}
	        }
			break;
		case R.id.swith_network:
			createAndSelectRoute();
			break;
			
		case R.id.music_player_add_music:
    		//显示添加音乐目录的列表
    		createAndShowAddMusic();
			break;
			
		default:
			break;
		}
	}

	private void createAndSelectRoute() {
		// A fresh layout is inflated into the reused route dialog each time, and it shares
		// mRouteAdapter with the MediaRouter callback.
		View root = LayoutInflater.from(getActivity()).inflate(R.layout.select_route_dialog, null);
    	route_dialog.setContentView(root);
    	listView = (ListView) root.findViewById(R.id.select_route_listView);
    	listView.setAdapter(mRouteAdapter);
    	listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    	listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				route_dialog.dismiss();
				RouteInfo routeInfo = mRouteAdapter.getItem(position);
				// Choosing the route already selected does nothing. Otherwise the new route is
				// recorded and its name marked in the adapter. If music was playing, it is paused,
				// the service is switched to the new route and the next track starts there.
				if(mSelectedRoute == null || !(mSelectedRoute.equals(routeInfo))){
					 mSelectedRoute = mRouteAdapter.getItem(position);
		             Log.v("TAG", "mSelectedRoute " + mSelectedRoute);
		             mRouteAdapter.setSelectedName(mRouteAdapter.getItem(position).getName().trim());
		             if(mPlaying){
							mMediaRouterPlayService.pause();
		        			changePlayPauseState(false);
			        	    playlistMode(mSelectedRoute);
			        	    if(musicList != null && musicList.size() > 0){
			        			boolean bPlaying = mMediaRouterPlayService.playNextTrack(false);
								changePlayPauseState(bPlaying);
			        	    }
		        	}
				}
			}
		});
    	if(!route_dialog.isShowing()) {
    		route_dialog.show();
		}
	}

	/** 维护本地及远程媒体服务器设备列表 */
	public class DeviceListRegistryListener extends DefaultRegistryListener {

		@Override
		public void localDeviceAdded(Registry registry, LocalDevice device) {
			// Local devices, such as this fragment's own media server, are always listed.
			deviceAdded(new DeviceItem(device, device.getDetails().getFriendlyName(), device.getDisplayString(), "(REMOTE) " + device.getType().getDisplayString()));
		}

		@Override
		public void localDeviceRemoved(Registry registry, LocalDevice device) {
			deviceRemoved(new DeviceItem(device, device.getDisplayString()));
		}

		@Override
		public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
			// 只添加媒体服务器
			if (device.getType().getNamespace().equals("schemas-upnp-org") && device.getType().getType().equals("MediaServer")) {
				// A remote device is listed only when its type is the standard UPnP MediaServer
				// type. Every other remote device is ignored.
				deviceAdded(new DeviceItem(device, device.getDetails().getFriendlyName(), device.getDisplayString(), "(REMOTE) " + device.getType().getDisplayString()));
			}
		}

		@Override
		public void remoteDeviceDiscoveryFailed(Registry registry, RemoteDevice device, Exception ex) {
			super.remoteDeviceDiscoveryFailed(registry, device, ex);
		}

		@Override
		public void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device) {
			super.remoteDeviceDiscoveryStarted(registry, device);
		}

		@Override
		public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
			deviceRemoved(new DeviceItem(device, device.getDisplayString()));
		}

		public void deviceAdded(final DeviceItem di) {
			// Registry callbacks may come from threads other than the UI thread, so adapter
			// changes are posted to it.
			runActivity.runOnUiThread(new Runnable() {
				public void run() {
					// getPosition finds an existing entry through DeviceItem equality. A match is
					// replaced at the same index, so an item found at index 2 is removed and
					// reinserted at 2. A new item is appended at the end.
					int position = deviceListAdapter.getPosition(di);
					if (position >= 0) {
						// 已存在则替换为新的设备信息
						deviceListAdapter.remove(di);
						deviceListAdapter.insert(di, position);
					} else {
						deviceListAdapter.add(di);
					}
				}
			});
		}

		public void deviceRemoved(final DeviceItem di) {
			runActivity.runOnUiThread(new Runnable() {
				public void run() {
					// Removal also relies on DeviceItem equality, so it works with the new item
					// built in the callback rather than the stored instance.
					deviceListAdapter.remove(di);
				}
			});
		}
	}

}
