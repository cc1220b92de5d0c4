/*
 * Static checks on text input, each compiling its pattern anew on every call.
 */
package com.ixtevel.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringValidator {
	/**
	 * The length test runs on the raw string, so spaces count toward the 11 characters before they
	 * are stripped; 13812345678 passes, while " 1381234567" fails once trimmed to ten digits.
	 */
	public static boolean isPhoneNumber(String phoneNumber) {
		if (TextUtils.isEmpty(phoneNumber)) {
			return false;
		} else if (phoneNumber.length() != 11) {
			return false;
		} else {
			Pattern pattern = Pattern.compile("^((1[3|4|5|7|8][0-9]))\\d{8}$");
			Matcher matcher = pattern.matcher(phoneNumber.trim().replace(" ", ""));
			return matcher.matches();
		}
	}

	public static boolean isEmail(String email) {
		if (TextUtils.isEmpty(email)) {
			return false;
		} else {
			Pattern pattern = Pattern.compile("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}");
			Matcher matcher = pattern.matcher(email.trim().replace(" ", ""));
			return matcher.matches();
		}
	}

	/**
	 * Removes "+86", hyphens and spaces anywhere, so "+86 138-1234-5678" becomes "13812345678";
	 * null stays null.
	 */
	public static String normalizePhone(String phone) {
		return phone != null ? phone.replace("+86", "").replace("-", "").replaceAll(" ", "") : null;
	}

	public static boolean isDigits(String test) {
		if (test == null) {
			return false;
		}
		// Trims first, and '+' needs at least one digit, so "" and "   " give false.
		Pattern pattern = Pattern.compile("\\d+");
		Matcher matcher = pattern.matcher(test.trim());
		return matcher.matches();
	}

	public static boolean isAlphabetic(String test) {
		if (test == null) {
			return false;
		} else {
			String regularExpression = "^[A-Za-z]+$";
			Pattern pattern = Pattern.compile(regularExpression);
			Matcher matcher = pattern.matcher(test.trim());
			return matcher.matches();
		}
	}
	
	public static boolean isAlphanumeric(String test) {
		String regularExpression = "[a-zA-Z0-9]+";
		Pattern pattern = Pattern.compile(regularExpression);
		Matcher matcher = pattern.matcher(test);
		return matcher.matches();
	}
	
	public static boolean isDecimal(String test) {
		// Needs digits on both sides of any dot and allows no sign, so "3.14" and "7" pass while
		// ".5", "3." and "-1" fail.
		String regularExpression = "^\\d+(\\.\\d+)?$";
		Pattern pattern = Pattern.compile(regularExpression);
		Matcher matcher = pattern.matcher(test);
		return matcher.matches();
	}
}
