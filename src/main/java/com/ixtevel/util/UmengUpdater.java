/*
 * Starts an update check through the com.umeng.update classes and remembers, in a static flag,
 * whether the listener has acted on a reply, so checkUpdateIfNeeded can skip later checks until
 * resetUpdateFlag clears the flag.
 */
package com.ixtevel.util;

import android.content.Context;
import android.util.Log;

/**
 * 检测友盟更新逻辑
 */
public final class UmengUpdater {
	/**
	 * Set true only inside the listener, for updateStatus 0 when c.d(context, response) returns
	 * false; other statuses leave it as it was.
	 */
	private static boolean updated;
	/**
	 * 手机主动检测更新
	 */
	public static final void checkUpdate(final Context context) {
		com.umeng.update.c.b(false);
		com.umeng.update.c.a(false);
		com.umeng.update.c.c(context);

		com.umeng.update.c.a(new com.umeng.update.d() {
			@Override
			public void a(int updateStatus, com.umeng.update.f response) {
				switch(updateStatus) {
				case 0:
					if (!com.umeng.update.c.d(context, response)) {
						com.umeng.update.c.a(context, response);
						updated = true;
					} else {
						Log.i("umeng", "update had been ignored by user.");
					}
					break;
				}
			}
		});
	}

	/**
	 * The flag changes only when a reply arrives, so calls made before an earlier check has
	 * answered each start a new check.
	 */
	public static final void checkUpdateIfNeeded(final Context context) {
		if (!updated) {
			checkUpdate(context);
		}
	}

	public static final void resetUpdateFlag() {
		updated = false;
	}
}
