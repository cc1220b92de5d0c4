// Stand-in for ControlDLNA (not served): a play service keeping the playlist, the route and a
// play clock (no renderer is driven); status goes to the registered fragment on the main thread.
package com.github.nutomic.controldlna.mediarouter;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.MediaRouteDiscoveryFragment;
import android.support.v7.media.MediaItemStatus;
import android.support.v7.media.MediaRouter.RouteInfo;

import org.teleal.cling.support.model.DIDLObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class MediaRouterPlayService extends Service {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Object> playlist = new ArrayList<Object>();
	private int[] playOrder = new int[0];
	private RouteInfo route;
	private MediaRouteDiscoveryFragment fragment;
	private int current = -1;
	private int state = MediaItemStatus.PLAYBACK_STATE_FINISHED;
	private long duration;
	private long position;
	private long startedAt;

	private final Runnable tick = new Runnable() {
		public void run() {
			if (state != MediaItemStatus.PLAYBACK_STATE_PLAYING) return;
			if (duration > 0 && position() >= duration) {
				if (!playNext(true)) stop();
				return;
			}
			sendStatus();
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return new PlayServiceBinder(this);
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(tick);
		super.onDestroy();
	}

	public void setFragment(MediaRouteDiscoveryFragment fragment) {
		this.fragment = fragment;
	}

	public void setRouterFragment(MediaRouteDiscoveryFragment fragment) {
		setFragment(fragment);
	}

	public RouteInfo getRouteInfo() {
		return route;
	}

	public RouteInfo getCurrentRoute() {
		return route;
	}

	public void setRouteInfo(RouteInfo route) {
		this.route = route;
	}

	public void selectRoute(RouteInfo route) {
		setRouteInfo(route);
	}

	public void setMusicList(List<?> list) {
		playlist.clear();
		if (list != null) playlist.addAll(list);
	}

	public void setPlaylist(List<?> list) {
		setMusicList(list);
	}

	public void setPlayOrder(int[] order) {
		playOrder = order;
	}

	public void setRandomPlayArr(int[] order) {
		setPlayOrder(order);
	}

	public int getCurrentPosition() {
		return current;
	}

	public int getCurrentTrack() {
		return current;
	}

	public void playAt(int index, boolean auto) {
		if (route == null) throw new IllegalStateException("No route selected");
		if (index < 0 || index >= playlist.size()) {
			stop();
			return;
		}
		current = index;
		duration = durationOf(playlist.get(index));
		position = 0;
		startedAt = SystemClock.uptimeMillis();
		state = MediaItemStatus.PLAYBACK_STATE_PLAYING;
		sendBroadcast(new Intent("com.car.wifi.play"));
		handler.removeCallbacks(tick);
		handler.post(tick);
	}

	public void play(int index, boolean auto) {
		playAt(index, auto);
	}

	/** With auto (the track ended), play mode 1 repeats the track. Returns whether playback goes on. */
	public boolean playNextTrack(boolean auto) {
		int size = playlist.size();
		if (size == 0) return false;
		int mode = getSharedPreferences("shared_preferences_play_mode", MODE_PRIVATE).getInt("shared_preferences_play_mode_key", 0);
		if (auto && mode == 1 && current >= 0) {
			playAt(current, auto);
		} else if (mode == 2) {
			playAt(shuffled(1), auto);
		} else {
			playAt((current + 1) % size, auto);
		}
		return state == MediaItemStatus.PLAYBACK_STATE_PLAYING;
	}

	public boolean playNext(boolean auto) {
		return playNextTrack(auto);
	}

	public boolean playPreviousTrack(boolean auto) {
		int size = playlist.size();
		if (size == 0) return false;
		int mode = getSharedPreferences("shared_preferences_play_mode", MODE_PRIVATE).getInt("shared_preferences_play_mode_key", 0);
		playAt(mode == 2 ? shuffled(-1) : (Math.max(current, 0) - 1 + size) % size, auto);
		return state == MediaItemStatus.PLAYBACK_STATE_PLAYING;
	}

	public boolean playPrevious(boolean auto) {
		return playPreviousTrack(auto);
	}

	public void pause() {
		if (state != MediaItemStatus.PLAYBACK_STATE_PLAYING) return;
		position = position();
		state = MediaItemStatus.PLAYBACK_STATE_PAUSED;
		handler.removeCallbacks(tick);
		sendStatus();
	}

	public void resume() {
		if (route == null) throw new IllegalStateException("No route selected");
		if (current < 0 || state == MediaItemStatus.PLAYBACK_STATE_PLAYING) return;
		if (state != MediaItemStatus.PLAYBACK_STATE_PAUSED) {
			playAt(current, false);
			return;
		}
		startedAt = SystemClock.uptimeMillis();
		state = MediaItemStatus.PLAYBACK_STATE_PLAYING;
		handler.post(tick);
	}

	public void stop() {
		state = MediaItemStatus.PLAYBACK_STATE_FINISHED;
		position = 0;
		handler.removeCallbacks(tick);
	}

	private long position() {
		return state == MediaItemStatus.PLAYBACK_STATE_PLAYING ? position + SystemClock.uptimeMillis() - startedAt : position;
	}

	// The track step places after the current one in the play order; the first entry if it is not there.
	private int shuffled(int step) {
		int n = playOrder.length;
		for (int k = 0; k < n; k++) {
			if (playOrder[k] == current) return playOrder[((k + step) % n + n) % n];
		}
		return n > 0 ? playOrder[0] : -1;
	}

	private void sendStatus() {
		final MediaItemStatus status = new MediaItemStatus.Builder(state)
				.setContentPosition(position()).setContentDuration(duration).build();
		final MediaRouteDiscoveryFragment target = fragment;
		if (target == null) return;
		handler.post(new Runnable() {
			public void run() {
				try {
					target.getClass().getMethod("receivePlaybackStatus", MediaItemStatus.class).invoke(target, status);
				} catch (InvocationTargetException e) {
					throw new RuntimeException(e.getCause());
				} catch (ReflectiveOperationException e) {
				}
			}
		});
	}

	// A track's length from the "h:m:s" duration of its item, or of the item its holder returns.
	private static long durationOf(Object track) {
		try {
			if (!(track instanceof DIDLObject)) {
				for (Method m : track.getClass().getMethods()) {
					if (m.getParameterTypes().length == 0 && DIDLObject.class.isAssignableFrom(m.getReturnType())) {
						track = m.invoke(track);
						break;
					}
				}
			}
			long seconds = 0;
			for (String field : ((DIDLObject) track).getFirstResource().getDuration().split(":")) {
				seconds = seconds * 60 + Long.parseLong(field.trim());
			}
			return seconds * 1000;
		} catch (Exception e) {
			return 0;
		}
	}
}
