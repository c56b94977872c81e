/*
 * Sends messages to Log.d under a fixed tag or the caller's tag; String.valueOf turns a null
 * message into the text null.
 */
package com.velneria.util;

import android.util.Log;

/**
 * The app's debug log, written to logcat.
 */
public class AppLog {
	private static final String TAG = "AppLog";

	public static void log(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void log(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}
}
