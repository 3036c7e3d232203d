package com.zenranex.stat;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A stable id of this installation: a random UUID made on first use and kept in the
 * "lj_stat_device" preferences, so it lasts until the app's data is cleared.
 */
public class DeviceID {
	private static final String PREFS_NAME = "lj_stat_device";
	private static final String KEY_DEVICE_ID = "deviceId";

	private DeviceID() {
	}

	/**
	 * synchronized so that two first calls in one process cannot each make and store a different
	 * UUID.
	 */
	public static synchronized String getDeviceID(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String id = prefs.getString(KEY_DEVICE_ID, null);
		// An empty stored id counts as absent and is replaced.
		if (id == null || id.length() == 0) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString(KEY_DEVICE_ID, id).commit();
		}
		return id;
	}
}
