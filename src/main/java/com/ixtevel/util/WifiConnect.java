/*
 * Holds one WifiManager and runs a fixed sequence on it: enable Wi-Fi, remove saved entries for
 * the SSID, add a WPA-PSK configuration, then enable that configuration and reconnect.
 */
package com.ixtevel.util;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

/**
 * Joins a Wi-Fi network by SSID and key through WifiManager.
 */
public class WifiConnect {
	public enum WifiCipherType {
		WIFICIPHER_WPA
	}

	private WifiManager wifiManager;

	public WifiConnect(WifiManager wifiManager) {
		this.wifiManager = wifiManager;
	}

	/** Turns Wi-Fi on, replaces any saved network of that SSID and connects to it. */
	public boolean Connect(String ssid, String password, WifiCipherType type) {
		if (!wifiManager.isWifiEnabled() && !wifiManager.setWifiEnabled(true)) {
			return false;
		}
		// WifiConfiguration keeps SSIDs wrapped in double quotes. The same quoted form is used
		// both to match saved entries and to build the new one.
		String quoted = "\"" + ssid + "\"";
		if (wifiManager.getConfiguredNetworks() != null) {
			for (WifiConfiguration c : wifiManager.getConfiguredNetworks()) {
				if (quoted.equals(c.SSID)) {
					wifiManager.removeNetwork(c.networkId);
				}
			}
		}
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = quoted;
		config.preSharedKey = "\"" + password + "\"";
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		int netId = wifiManager.addNetwork(config);
		// addNetwork reports failure as -1. The && chain stops at the first step that fails and
		// returns false.
		return netId != -1 && wifiManager.enableNetwork(netId, true) && wifiManager.reconnect();
	}
}
