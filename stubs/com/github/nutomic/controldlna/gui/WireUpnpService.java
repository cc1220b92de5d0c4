// Stand-in for ControlDLNA (not served): a bound service holding a UPnP registry; no network search is made.
package com.github.nutomic.controldlna.gui;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

public class WireUpnpService extends Service {
	private final Registry registry = new Registry();
	private final IBinder binder = new UpnpBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	private class UpnpBinder extends Binder implements AndroidUpnpService, ControlPoint {
		public Registry getRegistry() {
			return registry;
		}

		public ControlPoint getControlPoint() {
			return this;
		}

		public void search() {
		}
	}
}
