// Stand-in for the Umeng analytics agent (obfuscated name, not served): it records nothing.
package com.umeng.a;

import android.content.Context;

public class c {
	/** Session end of a screen. */
	public static void a(Context context) {
	}

	/** Session start of a screen. */
	public static void b(Context context) {
	}

	/** Signs the profile out. */
	public static void b() {
	}

	/** Signs the profile in. */
	public static void c(String userId) {
	}
}
