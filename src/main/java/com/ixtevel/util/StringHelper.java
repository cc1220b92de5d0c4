/*
 * Holds a null-safe emptiness test for strings.
 */
package com.ixtevel.util;

public class StringHelper {

	/**
	 * Null or "" is empty; blanks are not.
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
