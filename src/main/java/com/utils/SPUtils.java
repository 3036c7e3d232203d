/*
 * Saves and reads strings in a single SharedPreferences file named by UserName. The Context and
 * Activity overloads all route to the same two private helpers, so they share one store.
 */
package com.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {
	private static final String UserName = "user";

	public static void saveUserString(Context mContext, String key, String value) {
		saveString(mContext, UserName, key, value);
	}

	public static String getUserString(Activity mContext, String key) {
		return getString(mContext, UserName, key);
	}

	public static void saveUserString(Activity mContext, String key,
			String value) {
		saveString(mContext, UserName, key, value);
	}

	public static String getUserString(Context mContext, String key) {
		return getString(mContext, UserName, key);
	}

	private static void saveString(Context mContext, String tableName,
			String key, String value) {
		// Null or empty values are dropped, so a save can never clear or overwrite an existing
		// entry with "".
		if (value == null || "".equals(value)) {
			return;
		}
		SharedPreferences mySharedPreferences = mContext.getSharedPreferences(
				tableName, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString(key, value);
		// commit writes synchronously, blocking the caller until the preferences are on disk.
		editor.commit();
	}

	private static String getString(Context mContext, String tableName,
			String key) {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				tableName, Activity.MODE_PRIVATE);
		// A missing key yields "", the same value a caller would see for an empty string.
		return sharedPreferences.getString(key, "");
	}
}
