// Stand-in for Cling UPnP library (not served): a UPnP device type urn.
package org.teleal.cling.model.types;

public class DeviceType {
	private final String namespace;
	private final String type;
	private final int version;

	public DeviceType(String namespace, String type, int version) {
		this.namespace = namespace;
		this.type = type;
		this.version = version;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getType() {
		return type;
	}

	public String getDisplayString() {
		return type;
	}
}
