/*
 * Thin wrappers over Android's Log that return its result; debug output is switched off because
 * the debug check always returns false, while errors and warnings are always written.
 */
package com.fendenor.edgehybrid.util;

import android.util.Log;

/**
 * Logging utility methods.
 */
public class Logger {
	
	private static boolean isDebugEnabled() {
		return false;
	}

	public static int debug(String tag, String msg) {
		if (isDebugEnabled()) {
			return Log.d(tag, msg);
		}
		// Zero is returned when debug output is off, because nothing was written.
		return 0;
	}

	public static int debug(String tag, String msg, Throwable tr) {
		if (isDebugEnabled()) {
			return Log.d(tag, msg, tr);
		}
		return 0;
	}

	public static int error(String tag, String msg, Throwable tr) {
		return Log.e(tag, msg, tr);
	}

	public static int error(String tag, String msg) {
		return Log.e(tag, msg);
	}

	public static int warn(String tag, String msg) {
		return Log.w(tag, msg);
	}

	public static int warn(String tag, String msg, Throwable tr) {
		return Log.w(tag, msg, tr);
	}

}
