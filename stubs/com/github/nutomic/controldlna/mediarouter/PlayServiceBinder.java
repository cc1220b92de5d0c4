// Stand-in for ControlDLNA (not served): the binder of MediaRouterPlayService under its newer name.
package com.github.nutomic.controldlna.mediarouter;

public class PlayServiceBinder extends MediaRouterPlayServiceBinder {
	public PlayServiceBinder(MediaRouterPlayService service) {
		super(service);
	}
}
