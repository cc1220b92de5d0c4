// Stand-in for ControlDLNA (not served): a list of the registry's devices of one type,
// changed on the main thread.
package com.github.nutomic.controldlna.utility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ArrayAdapter;

import com.github.nutomic.controldlna.gui.DeviceItem;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.registry.RegistryListener;

public class DeviceArrayAdapter extends ArrayAdapter<DeviceItem> implements RegistryListener {
	private final String deviceType;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public DeviceArrayAdapter(Context context, String deviceType) {
		super(context, android.R.layout.simple_list_item_1);
		this.deviceType = deviceType;
	}

	public void deviceAdded(final Device<?, ?, ?> device) {
		if (!device.getType().getType().equals(deviceType)) return;
		onMain(new Runnable() {
			public void run() {
				DeviceItem item = new DeviceItem(device, device.getDetails().getFriendlyName());
				int position = getPosition(item);
				if (position >= 0) {
					remove(item);
					insert(item, position);
				} else {
					add(item);
				}
			}
		});
	}

	private void deviceRemoved(final Device<?, ?, ?> device) {
		onMain(new Runnable() {
			public void run() {
				remove(new DeviceItem(device));
			}
		});
	}

	private void onMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			handler.post(r);
		}
	}

	public void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device) {
	}

	public void remoteDeviceDiscoveryFailed(Registry registry, RemoteDevice device, Exception ex) {
	}

	public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
		deviceAdded(device);
	}

	public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
		deviceRemoved(device);
	}

	public void localDeviceAdded(Registry registry, LocalDevice device) {
		deviceAdded(device);
	}

	public void localDeviceRemoved(Registry registry, LocalDevice device) {
		deviceRemoved(device);
	}
}
