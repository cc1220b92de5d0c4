// Stand-in for Android Support mediarouter-v7 (not served): one router per process; routes a provider
// publishes with addRoute/removeRoute reach the registered callbacks on the main thread.
package android.support.v7.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class MediaRouter {
	public static final int CALLBACK_FLAG_PERFORM_ACTIVE_SCAN = 1;
	public static final int CALLBACK_FLAG_REQUEST_DISCOVERY = 4;

	private static MediaRouter instance;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Callback> callbacks = new ArrayList<Callback>();
	private final List<RouteInfo> routes = new ArrayList<RouteInfo>();

	private MediaRouter() {
	}

	/**
	 * Ignores the context and the calling thread; the library's getInstance throws for a null
	 * context or a call off the main thread.
	 */
	public static synchronized MediaRouter getInstance(Context context) {
		if (instance == null) instance = new MediaRouter();
		return instance;
	}

	/**
	 * Selector and flags are ignored, so every route reaches every callback; the library filters
	 * routes by selector and merges the flags of a callback already added.
	 */
	public synchronized void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
		if (!callbacks.contains(callback)) callbacks.add(callback);
	}

	public synchronized void removeCallback(Callback callback) {
		callbacks.remove(callback);
	}

	public synchronized void addRoute(RouteInfo route) {
		routes.add(route);
		dispatch(route, true);
	}

	public synchronized void removeRoute(RouteInfo route) {
		if (routes.remove(route)) dispatch(route, false);
	}

	private void dispatch(final RouteInfo route, final boolean added) {
		for (final Callback callback : callbacks) {
			handler.post(new Runnable() {
				public void run() {
					if (added) {
						callback.onRouteAdded(MediaRouter.this, route);
					} else {
						callback.onRouteRemoved(MediaRouter.this, route);
					}
				}
			});
		}
	}

	public static class RouteInfo {
		private final String id;
		private final String name;

		public RouteInfo(String id, String name) {
			this.id = id;
			this.name = name;
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		@Override
		public String toString() {
			return "RouteInfo{ id=" + id + ", name=" + name + " }";
		}
	}

	public static class ProviderInfo {
	}

	public static abstract class Callback {
		public void onRouteAdded(MediaRouter router, RouteInfo route) {
		}

		public void onRouteChanged(MediaRouter router, RouteInfo route) {
		}

		public void onRouteRemoved(MediaRouter router, RouteInfo route) {
		}

		public void onRouteSelected(MediaRouter router, RouteInfo route) {
		}

		public void onRouteUnselected(MediaRouter router, RouteInfo route) {
		}

		public void onRouteVolumeChanged(MediaRouter router, RouteInfo route) {
		}

		public void onRoutePresentationDisplayChanged(MediaRouter router, RouteInfo route) {
		}

		public void onProviderAdded(MediaRouter router, ProviderInfo provider) {
		}

		public void onProviderChanged(MediaRouter router, ProviderInfo provider) {
		}

		public void onProviderRemoved(MediaRouter router, ProviderInfo provider) {
		}
	}
}
