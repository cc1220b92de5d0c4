// Stand-in for ControlDLNA (not served): a DeviceArrayAdapter fed with addDevice.
package com.github.nutomic.controldlna.utility;

import android.content.Context;

import org.teleal.cling.model.meta.Device;

public class MediaServerAdapter extends DeviceArrayAdapter {
	public MediaServerAdapter(Context context, String deviceType) {
		super(context, deviceType);
	}

	public void addDevice(Device<?, ?, ?> device) {
		deviceAdded(device);
	}
}
