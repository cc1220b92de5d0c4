// Stand-in for Cling UPnP library (not served): the known devices and their listeners; listeners
// are called on the thread that changes the registry.
package org.teleal.cling.registry;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.LocalDevice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Registry {
	private final List<RegistryListener> listeners = new CopyOnWriteArrayList<RegistryListener>();
	private final List<Device> devices = new CopyOnWriteArrayList<Device>();

	public void addListener(RegistryListener listener) {
		if (!listeners.contains(listener)) listeners.add(listener);
	}

	public void removeListener(RegistryListener listener) {
		listeners.remove(listener);
	}

	public Collection<Device> getDevices() {
		return new ArrayList<Device>(devices);
	}

	public void addDevice(LocalDevice device) {
		if (devices.contains(device)) return;
		devices.add(device);
		// Listeners run at once on the calling thread here, whereas Cling's registry hands these
		// callbacks to its configured executor.
		for (RegistryListener l : listeners) {
			l.localDeviceAdded(this, device);
		}
	}

	public boolean removeDevice(LocalDevice device) {
		if (!devices.remove(device)) return false;
		for (RegistryListener l : listeners) {
			l.localDeviceRemoved(this, device);
		}
		return true;
	}

	public void removeAllLocalDevices() {
		for (Device d : devices) {
			if (d instanceof LocalDevice) removeDevice((LocalDevice) d);
		}
	}
}
