/*
 * Builds an AlertDialog.Builder whose theme depends on the running API level, picking the newest
 * theme the device supports.
 */
package com.ixtevel.itom.component;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;

public class DialogFactory {
	
	
	/**
	 * The annotation silences lint for the newer constants; the runtime SDK checks below keep them
	 * off older devices.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public static AlertDialog.Builder createAlertDialogBuilder(Context context) {
		
		// Below Honeycomb the constructor that takes a theme does not exist, so no theme is
		// passed.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			return new AlertDialog.Builder(context);
		}
		else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
		}
		
		return new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
	}
}
