// Stand-in for ControlDLNA (not served): the binder of MediaRouterPlayService.
package com.github.nutomic.controldlna.mediarouter;

import android.os.Binder;

public class MediaRouterPlayServiceBinder extends Binder {
	private final MediaRouterPlayService service;

	public MediaRouterPlayServiceBinder(MediaRouterPlayService service) {
		this.service = service;
	}

	public MediaRouterPlayService getService() {
		return service;
	}
}
