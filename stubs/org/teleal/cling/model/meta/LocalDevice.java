// Stand-in for Cling UPnP library (not served): a device published by this app.
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.DeviceType;

public class LocalDevice extends Device<Object, LocalDevice, Object> {
	public LocalDevice(DeviceType type, DeviceDetails details) {
		super(type, details);
	}
}
