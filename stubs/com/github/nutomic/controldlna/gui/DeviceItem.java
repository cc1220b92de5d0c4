// Stand-in for ControlDLNA (not served): a device with display labels; equal when the device is.
package com.github.nutomic.controldlna.gui;

import org.teleal.cling.model.meta.Device;

public class DeviceItem {
	private final Device<?, ?, ?> device;
	private final String[] label;

	public DeviceItem(Device<?, ?, ?> device, String... label) {
		this.device = device;
		this.label = label;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof DeviceItem && ((DeviceItem) o).device.equals(device);
	}

	@Override
	public int hashCode() {
		return device.hashCode();
	}

	@Override
	public String toString() {
		return label.length > 0 ? label[0] : device.getDisplayString();
	}
}
