package com.ixtevel.util;

import android.content.Context;

/**
 * The earlier UI's names for PreferenceHelper; same "MusicCache" file, so keys are shared.
 */
public class SharedCache {
	public static void putObject(Context context, String key, Object object) {
		PreferenceHelper.saveObject(context, key, object);
	}

	public static Object getObject(Context context, String key) {
		return PreferenceHelper.getObject(context, key);
	}

	public static void putFloat(Context context, String key, float value) {
		PreferenceHelper.saveFloat(context, key, value);
	}

	public static float getFloat(Context context, String key) {
		return PreferenceHelper.getFloat2(context, key);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		PreferenceHelper.saveBoolean(context, key, value);
	}
}
