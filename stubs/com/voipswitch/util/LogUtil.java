/*
 * Replacement for the maker's logging utility, which can't be had: writes to android.util.Log under one tag.
 */
package com.voipswitch.util;

import android.util.Log;

public final class LogUtil {

	private static final String TAG = "intercom.app";

	public static void verbose(String message) {
		Log.v(TAG, message);
	}

	public static void debug(String message) {
		Log.d(TAG, message);
	}

	public static void info(String message) {
		Log.i(TAG, message);
	}

	public static void warning(String message) {
		Log.w(TAG, message);
	}

	public static void error(String message) {
		Log.e(TAG, message);
	}

	public static void logException(Throwable e) {
		Log.e(TAG, e.toString(), e);
	}
}
