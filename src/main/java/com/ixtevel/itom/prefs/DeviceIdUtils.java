/*
 * Returns the device identifier from the system TelephonyManager, queried afresh on every call.
 */
package com.ixtevel.itom.prefs;

import android.content.Context;
import android.telephony.TelephonyManager;

public class DeviceIdUtils {
	public static String getDeviceId(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();

	}

}
