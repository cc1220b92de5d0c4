// Stand-in for Google Maps Android API (not served): nothing needs initialising.
package com.google.android.gms.maps;

import android.content.Context;

public class MapsInitializer {
	public static void initialize(Context context) {
	}
}
