package com.norvera.kworld.androiddrv;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Local notifications. Each start intent carries an "op" extra:
 * - "create": the rest of the extras are a NotificationInfo bundle. An alarm is set for the fire
 *   time whose PendingIntent starts this service again with op "show" and the same bundle plus
 *   "notificationId".
 * - "show": posts the notification: title (the app name, or the app label when none was given),
 *   text, icon and badge number from the bundle; a tap opens the activity class it names.
 * - "clear": cancels every alarm set by "create" and removes every notification shown.
 * The ids of pending alarms are kept in the "notification_service" preferences, so a later
 * service instance can still cancel them.
 */
public class NotificationService extends Service {
	public static final String KEY_OP = "op";
	public static final String OP_CREATE = "create";
	public static final String OP_SHOW = "show";
	public static final String OP_CLEAR = "clear";
	public static final String KEY_NOTIFICATION_ID = "notificationId";
	public static final String ACTION_SHOW = "com.norvera.kworld.androiddrv.NotificationService.SHOW";
	public static final String CHANNEL_ID = "game_notifications";

	/**
	 * Values of NotificationInfo.mFireRepeatType; any other value fires once.
	 */
	public static final int REPEAT_NONE = 0;
	public static final int REPEAT_DAILY = 1;
	public static final int REPEAT_WEEKLY = 2;

	protected static final String PREFS_NAME = "notification_service";
	protected static final String PREF_IDS = "ids";
	protected static final String PREF_NEXT_ID = "nextId";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A missing intent, missing extras or an unknown op do nothing but stop the service.
		Bundle extras = intent != null ? intent.getExtras() : null;
		String op = extras != null ? extras.getString(KEY_OP) : null;
		if (OP_CREATE.equals(op)) {
			handleCreate(extras);
		} else if (OP_SHOW.equals(op)) {
			handleShow(extras);
		} else if (OP_CLEAR.equals(op)) {
			handleClear();
		}
		// stopSelf(startId) stops only if this is the latest start, so a start that arrived
		// meanwhile is not cut short.
		stopSelf(startId);
		// A killed service is not restarted; alarms already set start it again.
		return START_NOT_STICKY;
	}

	protected void handleCreate(Bundle extras) {
		NotificationInfo info = NotificationInfo.fromBundle(extras);
		// The id is both the alarm's request code and the shown notification's id.
		int id = nextNotificationId();

		Bundle showExtras = info.toBundle();
		showExtras.putString(KEY_OP, OP_SHOW);
		showExtras.putInt(KEY_NOTIFICATION_ID, id);
		Intent showIntent = createShowIntent();
		showIntent.putExtras(showExtras);
		// FLAG_UPDATE_CURRENT replaces the extras of a live PendingIntent with the same request
		// code instead of keeping stale ones.
		PendingIntent operation = PendingIntent.getService(this, id, showIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | immutableFlag());

		// Elapsed-realtime alarms: an absolute fire date is turned into a delay from now.
		long triggerAt = SystemClock.elapsedRealtime() + getFireDelayMillis(info);
		long interval = getRepeatIntervalMillis(info.mFireRepeatType);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		if (alarmManager == null)
			return;
		// The first fire is at triggerAt, then once per interval; newer systems may deliver
		// repeating alarms inexactly.
		if (interval > 0)
			alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, interval, operation);
		else
			alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, operation);

		// The id is recorded only once the alarm is set.
		List<Integer> ids = loadIds();
		ids.add(id);
		saveIds(ids);
	}

	protected void handleShow(Bundle extras) {
		NotificationInfo info = NotificationInfo.fromBundle(extras);
		// extras is not null here: op was read from it.
		int id = extras.getInt(KEY_NOTIFICATION_ID);
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager == null)
			return;

		ApplicationInfo appInfo = getApplicationInfo();
		String appLabel = appInfo.loadLabel(getPackageManager()).toString();
		String title = (info.mTitle != null && info.mTitle.length() > 0) ? info.mTitle : appLabel;
		String content = info.mContent != null ? info.mContent : "";
		int icon = info.mAppIcon;
		// Icon order: the bundle's, the app's, then a system default; a notification without a
		// valid small icon cannot be posted.
		if (icon == 0)
			icon = appInfo.icon;
		if (icon == 0)
			icon = android.R.drawable.sym_def_app_icon;

		Notification.Builder builder;
		// From API 26 every notification needs a channel; creating an existing channel again keeps
		// the settings the user chose, so this can run on every show.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, appLabel,
					NotificationManager.IMPORTANCE_DEFAULT);
			notificationManager.createNotificationChannel(channel);
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setSmallIcon(icon);
		builder.setContentTitle(title);
		builder.setContentText(content);
		builder.setTicker(content);
		builder.setWhen(System.currentTimeMillis());
		builder.setAutoCancel(true);
		// Zero or a negative count leaves the number unset.
		if (info.mBadgeNumber > 0)
			builder.setNumber(info.mBadgeNumber);
		PendingIntent contentIntent = createContentIntent(info, id);
		if (contentIntent != null)
			builder.setContentIntent(contentIntent);
		notificationManager.notify(id, builder.build());

		// A one-shot alarm is spent once shown; a repeating one stays until "clear".
		if (getRepeatIntervalMillis(info.mFireRepeatType) <= 0) {
			List<Integer> ids = loadIds();
			ids.remove(Integer.valueOf(id));
			saveIds(ids);
		}
	}

	protected void handleClear() {
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		for (Integer id : loadIds()) {
			// FLAG_NO_CREATE returns null when no such PendingIntent is alive, so a spent id is
			// skipped instead of creating one.
			PendingIntent operation = PendingIntent.getService(this, id, createShowIntent(),
					PendingIntent.FLAG_NO_CREATE | immutableFlag());
			if (operation != null) {
				if (alarmManager != null)
					alarmManager.cancel(operation);
				// After cancel(), a later FLAG_NO_CREATE lookup for this id returns null.
				operation.cancel();
			}
		}
		// The list is emptied even for ids whose alarm was already gone.
		saveIds(new ArrayList<Integer>());
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager != null)
			notificationManager.cancelAll();
	}

	/**
	 * mFireOffSeconds > 0 fires that many seconds from now; otherwise mFireYear > 0 gives a local
	 * date and time (month 1..12); otherwise it fires at once. A date in the past fires at once.
	 */
	protected long getFireDelayMillis(NotificationInfo info) {
		if (info.mFireOffSeconds > 0)
			return info.mFireOffSeconds * 1000L;
		if (info.mFireYear > 0) {
			Calendar calendar = Calendar.getInstance();
			// clear() zeroes the milliseconds, so the fire time falls on a whole second.
			calendar.clear();
			// Calendar months start at 0: month 3 is passed as 2. Fields are read in the device's
			// time zone, and out-of-range ones roll over (April 31 becomes May 1).
			calendar.set(info.mFireYear, info.mFireMonth - 1, info.mFireDay,
					info.mFireHour, info.mFireMinute, info.mFireSecond);
			return Math.max(0L, calendar.getTimeInMillis() - System.currentTimeMillis());
		}
		return 0L;
	}

	protected long getRepeatIntervalMillis(int repeatType) {
		if (repeatType == REPEAT_DAILY)
			return AlarmManager.INTERVAL_DAY;
		if (repeatType == REPEAT_WEEKLY)
			return AlarmManager.INTERVAL_DAY * 7;
		return 0L;
	}

	/**
	 * Alarms are told apart by their request code (the notification id), so every show intent is
	 * the same apart from its extras.
	 */
	protected Intent createShowIntent() {
		Intent intent = new Intent(this, NotificationService.class);
		// handleClear rebuilds this intent to find each alarm; changing the action or component
		// leaves alarms already set out of its reach.
		intent.setAction(ACTION_SHOW);
		return intent;
	}

	/**
	 * Opens the named activity class, bringing the app's task to the front when it already runs;
	 * falls back to the package's launch intent when no class was named.
	 */
	protected PendingIntent createContentIntent(NotificationInfo info, int id) {
		Intent intent;
		if (info.mActivityClass != null && info.mActivityClass.length() > 0) {
			intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setClassName(this, info.mActivityClass);
		} else {
			intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
			if (intent == null)
				return null;
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// Request code is the notification id, so each notification keeps its own content intent.
		return PendingIntent.getActivity(this, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | immutableFlag());
	}

	protected int nextNotificationId() {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Ids start at 1 and only grow; commit() writes before returning, so the counter is stored
		// before the id is used.
		int id = prefs.getInt(PREF_NEXT_ID, 1);
		prefs.edit().putInt(PREF_NEXT_ID, id + 1).commit();
		return id;
	}

	protected List<Integer> loadIds() {
		List<Integer> ids = new ArrayList<Integer>();
		// Stored as "3,4,7"; "" splits into one empty part, which is skipped, giving an empty
		// list.
		String saved = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(PREF_IDS, "");
		for (String part : saved.split(",")) {
			if (part.length() == 0)
				continue;
			try {
				ids.add(Integer.valueOf(part));
			} catch (NumberFormatException e) {
			}
		}
		return ids;
	}

	protected void saveIds(List<Integer> ids) {
		StringBuilder sb = new StringBuilder();
		for (Integer id : ids) {
			if (sb.length() > 0)
				sb.append(',');
			sb.append(id);
		}
		getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(PREF_IDS, sb.toString()).commit();
	}

	private static int immutableFlag() {
		// FLAG_IMMUTABLE exists from API 23; from API 31 a PendingIntent that states no mutability
		// cannot be created.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
	}
}
