// Stand-in for Cling UPnP library (not served): a device found on the network.
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.DeviceType;

public class RemoteDevice extends Device<Object, RemoteDevice, Object> {
	public RemoteDevice(DeviceType type, DeviceDetails details) {
		super(type, details);
	}
}
