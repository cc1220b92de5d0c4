/*
 * Reports whether a package is installed by asking PackageManager for its info. Flag 0 asks for no
 * extra detail, and NameNotFoundException means the package is absent.
 */
package com.ixtevel.itom.prefs;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInstalledChecker {

	public static boolean isInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
