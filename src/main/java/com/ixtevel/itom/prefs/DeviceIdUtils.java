package com.ixtevel.itom.prefs;

import android.content.Context;
import android.telephony.TelephonyManager;

public class DeviceIdUtils {
	public static String getDeviceId2(Context c) {
		TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();

		return deviceId;
	}

}
