// Stand-in for Cling UPnP library (not served): a RegistryListener that ignores everything.
package org.teleal.cling.registry;

import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;

public class DefaultRegistryListener implements RegistryListener {
	public void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device) {
	}

	public void remoteDeviceDiscoveryFailed(Registry registry, RemoteDevice device, Exception ex) {
	}

	/**
	 * This method is empty, unlike Cling, where it passes the device on to deviceAdded(registry,
	 * device).
	 */
	public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
	}

	public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
	}

	public void localDeviceAdded(Registry registry, LocalDevice device) {
	}

	public void localDeviceRemoved(Registry registry, LocalDevice device) {
	}
}
