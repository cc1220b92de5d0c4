package com.ixtevel.util;

/**
 * The earlier version's name for StringUtil.
 */
public class StringHelper {

	public static boolean isEmpty(String s) {
		return StringUtil.isEmpty(s);
	}
}
