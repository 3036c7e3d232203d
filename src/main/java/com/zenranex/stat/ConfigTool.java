package com.zenranex.stat;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The date of the last activity report for one platform id, kept in the "lj_stat_config"
 * preferences under "<platformId>.year", ".month" (1..12) and ".day". A date never saved reads as
 * 0, 0, 0.
 */
public class ConfigTool {
	private static final String PREFS_NAME = "lj_stat_config";

	private int mYear;
	private int mMonth;
	private int mDay;

	/**
	 * Overwrites all three fields. A key never saved reads as 0.
	 */
	public void load(Context context, String platformId) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String prefix = keyPrefix(platformId);
		mYear = prefs.getInt(prefix + "year", 0);
		mMonth = prefs.getInt(prefix + "month", 0);
		mDay = prefs.getInt(prefix + "day", 0);
	}

	public void save(Context context, String platformId) {
		String prefix = keyPrefix(platformId);
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putInt(prefix + "year", mYear)
				.putInt(prefix + "month", mMonth)
				.putInt(prefix + "day", mDay)
				.commit();
	}

	public int getYear() {
		return mYear;
	}

	public int getMonth() {
		return mMonth;
	}

	public int getDay() {
		return mDay;
	}

	public void setYear(int year) {
		mYear = year;
	}

	/**
	 * Stores the value as given, with no range check; use 1..12 to match what load reads back.
	 */
	public void setMonty(int month) {
		mMonth = month;
	}

	public void setDay(int day) {
		mDay = day;
	}

	private static String keyPrefix(String platformId) {
		// Example: "p1" gives the keys "p1.year", "p1.month" and "p1.day". A null id gives
		// ".year", which every null caller shares.
		return (platformId == null ? "" : platformId) + ".";
	}
}
