// Stand-in for Android Support mediarouter-v7 (not served): a fragment that keeps its router
// callback registered from onStart to onStop.
package android.support.v7.app;

import android.support.v4.app.Fragment;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;

public class MediaRouteDiscoveryFragment extends Fragment {
	private MediaRouteSelector selector;
	private MediaRouter router;
	private MediaRouter.Callback callback;

	public MediaRouteDiscoveryFragment() {
	}

	/**
	 * Only stores the selector; the library rejects null and re-registers a callback that is
	 * already added.
	 */
	public void setRouteSelector(MediaRouteSelector selector) {
		this.selector = selector;
	}

	public MediaRouter.Callback onCreateCallback() {
		return new MediaRouter.Callback() {
		};
	}

	public int onPrepareCallbackFlags() {
		return MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY;
	}

	@Override
	public void onStart() {
		super.onStart();
		router = MediaRouter.getInstance(getContext());
		callback = onCreateCallback();
		if (callback != null && selector != null) {
			router.addCallback(selector, callback, onPrepareCallbackFlags());
		}
	}

	@Override
	public void onStop() {
		if (callback != null) {
			router.removeCallback(callback);
			callback = null;
		}
		super.onStop();
	}
}
