/*
 * A plain holder whose public fields are copied key by key into a Bundle by toBundle and read back
 * by fromBundle. The two methods mirror each other, so a round trip keeps every field.
 * NotificationService.handleCreate relies on this: it reads the extras with fromBundle, writes
 * them again with toBundle, then adds its own keys before storing the bundle in an alarm.
 */
package com.norvera.kworld.androiddrv;

import android.os.Bundle;

/**
 * One notification request on its way from AppNotification to NotificationService. It travels as
 * the extras of the service intent (toBundle / fromBundle); the "op" key is added by the sender.
 * The fire time is either an offset in seconds from now (mFireOffSeconds > 0) or a local date and
 * time (mFireYear > 0, month 1..12); see NotificationService.
 */
public class NotificationInfo {
	/**
	 * Each key must be both written in toBundle and read in fromBundle; a key used on only one
	 * side comes back as false, 0 or null.
	 */
	public static final String KEY_IS_LOCAL = "isLocal";
	public static final String KEY_CONTENT = "content";
	public static final String KEY_BADGE_NUMBER = "badgeNumber";
	public static final String KEY_FIRE_YEAR = "fireYear";
	public static final String KEY_FIRE_MONTH = "fireMonth";
	public static final String KEY_FIRE_DAY = "fireDay";
	public static final String KEY_FIRE_HOUR = "fireHour";
	public static final String KEY_FIRE_MINUTE = "fireMinute";
	public static final String KEY_FIRE_SECOND = "fireSecond";
	public static final String KEY_FIRE_OFF_SECONDS = "fireOffSeconds";
	public static final String KEY_FIRE_REPEAT_TYPE = "fireRepeatType";
	public static final String KEY_TITLE = "title";
	public static final String KEY_APP_ICON = "appIcon";
	public static final String KEY_ACTIVITY_CLASS = "activityClass";

	/**
	 * Nothing here is validated. NotificationService treats mAppIcon 0 as the app's icon, a null
	 * or empty mTitle as the app label, and a mBadgeNumber of 0 or less as no number;
	 * mFireRepeatType takes its REPEAT_ values.
	 */
	public boolean mIsLocal;
	public String mContent;
	public int mBadgeNumber;
	public int mFireYear;
	public int mFireMonth;
	public int mFireDay;
	public int mFireHour;
	public int mFireMinute;
	public int mFireSecond;
	public int mFireOffSeconds;
	public int mFireRepeatType;
	public String mTitle;
	public int mAppIcon;
	public String mActivityClass;

	public Bundle toBundle() {
		// A fresh Bundle is built on each call, so callers can add keys to it without touching
		// this object.
		Bundle bundle = new Bundle();
		bundle.putBoolean(KEY_IS_LOCAL, mIsLocal);
		bundle.putString(KEY_CONTENT, mContent);
		bundle.putInt(KEY_BADGE_NUMBER, mBadgeNumber);
		bundle.putInt(KEY_FIRE_YEAR, mFireYear);
		bundle.putInt(KEY_FIRE_MONTH, mFireMonth);
		bundle.putInt(KEY_FIRE_DAY, mFireDay);
		bundle.putInt(KEY_FIRE_HOUR, mFireHour);
		bundle.putInt(KEY_FIRE_MINUTE, mFireMinute);
		bundle.putInt(KEY_FIRE_SECOND, mFireSecond);
		bundle.putInt(KEY_FIRE_OFF_SECONDS, mFireOffSeconds);
		bundle.putInt(KEY_FIRE_REPEAT_TYPE, mFireRepeatType);
		bundle.putString(KEY_TITLE, mTitle);
		bundle.putInt(KEY_APP_ICON, mAppIcon);
		bundle.putString(KEY_ACTIVITY_CLASS, mActivityClass);
		return bundle;
	}

	/**
	 * Missing keys read as false, 0 or null.
	 */
	public static NotificationInfo fromBundle(Bundle bundle) {
		NotificationInfo info = new NotificationInfo();
		// A null bundle yields all defaults, which NotificationService fires at once, one time
		// only.
		if (bundle == null)
			return info;
		// Keys the bundle carries beyond these, such as "op" and "notificationId", are ignored
		// here.
		info.mIsLocal = bundle.getBoolean(KEY_IS_LOCAL);
		info.mContent = bundle.getString(KEY_CONTENT);
		info.mBadgeNumber = bundle.getInt(KEY_BADGE_NUMBER);
		info.mFireYear = bundle.getInt(KEY_FIRE_YEAR);
		info.mFireMonth = bundle.getInt(KEY_FIRE_MONTH);
		info.mFireDay = bundle.getInt(KEY_FIRE_DAY);
		info.mFireHour = bundle.getInt(KEY_FIRE_HOUR);
		info.mFireMinute = bundle.getInt(KEY_FIRE_MINUTE);
		info.mFireSecond = bundle.getInt(KEY_FIRE_SECOND);
		info.mFireOffSeconds = bundle.getInt(KEY_FIRE_OFF_SECONDS);
		info.mFireRepeatType = bundle.getInt(KEY_FIRE_REPEAT_TYPE);
		info.mTitle = bundle.getString(KEY_TITLE);
		info.mAppIcon = bundle.getInt(KEY_APP_ICON);
		info.mActivityClass = bundle.getString(KEY_ACTIVITY_CLASS);
		return info;
	}
}
