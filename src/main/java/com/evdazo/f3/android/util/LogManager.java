/*
 * Writes debug log lines under the fixed tag "F3", a given tag, or a class's simple name.
 */
package com.evdazo.f3.android.util;

import android.util.Log;

public class LogManager {

	private static final String TAG = "F3";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void d(Class<?> cls, String msg) {
		Log.d(cls.getSimpleName(), msg);
	}
}
