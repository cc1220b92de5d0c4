// Stand-in for Cling UPnP library (not served): a device with its type and details.
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.DeviceType;

public abstract class Device<DI, D extends Device, S> {
	private final DeviceType type;
	private final DeviceDetails details;

	protected Device(DeviceType type, DeviceDetails details) {
		this.type = type;
		this.details = details;
	}

	public DeviceType getType() {
		return type;
	}

	public DeviceDetails getDetails() {
		return details;
	}

	public String getDisplayString() {
		return details.getFriendlyName() + " " + type.getDisplayString();
	}
}
