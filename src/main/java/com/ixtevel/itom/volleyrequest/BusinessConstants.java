/*
 * Builds the cloud address that AsyncRequest uses when no custom module is set. Only one trailing
 * slash is removed: "x/" becomes "x" and "x//" becomes "x/". buildUrl just appends the path, so
 * the path must begin with '/'.
 */
package com.ixtevel.itom.volleyrequest;

import com.ixtevel.util.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * The cloud's base address (Constants.SERVER_URL without its trailing '/'), so that module paths,
 * which start with '/', join it directly.
 */
public class BusinessConstants {

	public static String getBusinessUrl() {
		String url = Constants.SERVER_URL;
		return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
	}

	public static String buildUrl(String path) {
		return getBusinessUrl() + path;
	}

	/** Headers every cloud request carries; callers add the token themselves. */
	public static Map<String, String> getBusinessHeaders() {
		// Returns a new empty map on every call, so callers may change what they get.
		return new HashMap<String, String>();
	}
}
