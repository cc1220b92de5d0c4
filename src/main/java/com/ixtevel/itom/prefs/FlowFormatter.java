/*
 * Static helpers used in order: check isGigabyteScale, divide with toGigabytes, then format.
 * Example: 1536 M gives 1.5 and then "1.5", while 1023 M stays in M.
 */
package com.ixtevel.itom.prefs;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Data amounts are megabytes; from 1024 M on they are shown in G. Numbers keep at most two
 * decimals and always use a dot, so "1.5G" parses back.
 */
public class FlowFormatter {
	private static final double MB_PER_GB = 1024;

	public static boolean isGigabyteScale(double mb) {
		return mb >= MB_PER_GB;
	}

	public static double toGigabytes(double mb) {
		return mb / MB_PER_GB;
	}

	public static String format(double value) {
		// A new DecimalFormat is made on each call because that class is not thread-safe. Rounding
		// to two decimals turns 1.234 into "1.23" and 2.0 into "2".
		return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
	}
}
