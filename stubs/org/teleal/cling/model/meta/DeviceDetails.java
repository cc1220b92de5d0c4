// Stand-in for Cling UPnP library (not served): a device's descriptive details.
package org.teleal.cling.model.meta;

public class DeviceDetails {
	private final String friendlyName;

	public DeviceDetails(String friendlyName) {
		this.friendlyName = friendlyName;
	}

	public String getFriendlyName() {
		return friendlyName;
	}
}
