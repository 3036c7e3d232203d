/*
 * Static logging gate. Every method writes to the Android log and to standard output, but only
 * while isDebug is true. The one-argument forms use the fixed TAG, and the two-argument forms use
 * the caller's tag.
 */
package com.utils;

import android.app.Activity;
import android.util.Log;

public class JoySdkLogger {

	/**
	 * Public and mutable, it stays true until isDebug(Activity) reads the metadata or a caller
	 * sets it.
	 */
	public static boolean isDebug = true;
	private static final String TAG = "JoySdk";

	private JoySdkLogger() {
		throw new UnsupportedOperationException("cannot be instantiated");
	}

	public static void isDebug(Activity activity) {
		// Only the exact string "false" disables logging; a missing value, null or any other text
		// leaves it enabled.
		String debug = Native2AsciiUtils.getMetaData(activity, "isDebug");
		if ("false".equals(debug)) {
			isDebug = false;
		} else {
			isDebug = true;
		}
	}

	public static void i(String msg) {
		if (isDebug) {
			Log.i(TAG, msg);
			systemOut(msg);
		}
	}

	public static void d(String msg) {
		if (isDebug) {
			Log.d(TAG, msg);
			systemOut(msg);
		}
	}

	public static void e(String msg) {
		if (isDebug) {
			Log.e(TAG, msg);
			systemOut(msg);
		}
	}

	public static void v(String msg) {
		if (isDebug) {
			Log.v(TAG, msg);
			systemOut(msg);
		}
	}

	public static void i(String tag, String msg) {
		if (isDebug) {
			Log.i(tag, msg);
			systemOut(msg);
		}
	}

	public static void d(String tag, String msg) {
		if (isDebug) {
			Log.d(tag, msg);
			systemOut(msg);
		}
	}

	public static void e(String tag, String msg) {
		if (isDebug) {
			Log.e(tag, msg);
			systemOut(msg);
		}
	}

	public static void v(String tag, String msg) {
		if (isDebug) {
			Log.v(tag, msg);
			systemOut(msg);
		}
	}

	/**
	 * Prints only the message, without tag or level.
	 */
	public static void systemOut(String string) {
		System.out.println(string);
	}

}
