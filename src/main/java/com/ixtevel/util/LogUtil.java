/*
 * Formats the current local time as a compact stamp without spaces or colons for file names, or as
 * a log stamp with milliseconds. Each call builds its own SimpleDateFormat, which is not
 * thread-safe.
 */
package com.ixtevel.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogUtil {
	public static String getFileNameTimestamp() {
		return new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
	}

	public static String getLogTimestamp() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
	}
}
