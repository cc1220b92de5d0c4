// Stand-in for the Umeng update agent (obfuscated name, not served): a check never offers an update.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class c {
	/** Status the listener gets when no newer version exists. */
	public static final int NO_UPDATE = 1;
	private static d listener;

	/** Update only on Wi-Fi. */
	public static void b(boolean wifiOnly) {
	}

	/** Automatic popup. */
	public static void a(boolean autoPopup) {
	}

	public static void a(d updateListener) {
		listener = updateListener;
	}

	/** Starts a check; the listener hears the answer on the main thread. */
	public static void c(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					// Every check answers NO_UPDATE with a null response and makes no network
					// request, unlike Umeng's update agent, which asks its update server.
					listener.a(NO_UPDATE, null);
				}
			}
		});
	}

	/** Whether the user ignored this update. */
	public static boolean d(Context context, f response) {
		return response == null;
	}

	/** Shows the update dialog. */
	public static void a(Context context, f response) {
	}
}
