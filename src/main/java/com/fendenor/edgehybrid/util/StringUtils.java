/*
 * Null-safe string checks built on TextUtils, where empty means null or zero length.
 */
package com.fendenor.edgehybrid.util;

import android.text.TextUtils;

/**
 * String utilities (rather than Strings based on Android resources)
 * 
 */
public class StringUtils {

	public static String emptyToDefault(String value) {
		return defaultIfEmpty(value, "");
	}

	public static String defaultIfEmpty(String value, String replacement) {
		return TextUtils.isEmpty(value) ? replacement : value;
	}

	/**
	 * Whitespace-only input also counts as blank, e.g. "  " trims to length zero.
	 */
	public static boolean isBlank(String value) {
		return TextUtils.isEmpty(value) || value.trim().length() == 0;
	}

	public static boolean isNotBlank(String value) {
		return !isBlank(value);
	}

}
