/*
 * Robolectric test of the local notification path: GameActivity asks NotificationService for each
 * operation by starting it with an intent, which the "op" extra names. The test runs the service
 * by hand with that intent, reads the alarm it set, and then runs the service again with the
 * alarm's own intent to show the notification. Finally it checks that removing notifications
 * clears both what was shown and what was scheduled.
 */
package com.norvera.kworld.androiddrv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.SystemClock;

import com.zalvarex.yxzy.GameActivity;
import com.zalvarex.yxzy.GameRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppNotificationTest {

	/** Runs NotificationService with the intent the app last started it with. */
	private static Intent runService(GameActivity activity) {
		// Idles first so that the start request the activity posted has been recorded before it is
		// read.
		ShadowLooper.idleMainLooper();
		Intent intent = shadowOf(activity).getNextStartedService();
		Robolectric.buildService(NotificationService.class, intent).create().startCommand(0, 1);
		return intent;
	}

	@Test
	public void notificationIsScheduledShownAndCleared() {
		GameActivity activity = GameRun.start();
		assertEquals("activity start clears", "clear", runService(activity).getStringExtra("op"));
		ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
		NotificationManager notifications = activity.getSystemService(NotificationManager.class);

		// With kw.FireSeconds at 600, the alarm is due 600 s = 600000 ms after the current elapsed
		// realtime; the test clock does not move between the two reads, so the values match
		// exactly.
		System.setProperty("kw.FireSeconds", "600");
		activity.mAppNotification.addNotification(true, "Energy is full", 3);
		runService(activity);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(SystemClock.elapsedRealtime() + 600000, alarm.getTriggerAtMs());

		// Running the service with the alarm's saved intent is what shows the notification, titled
		// with the app name and opening GameActivity when tapped.
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		Robolectric.buildService(NotificationService.class, fired).create().startCommand(0, 2);
		Notification shown = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals(activity.getText(activity.getResourceIDs().getAppName()).toString(),
				shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Energy is full", shown.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(GameActivity.class.getName(),
				shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

		// removeNotifications clears the notification already shown and every scheduled alarm,
		// including the one just added.
		activity.mAppNotification.addNotification(true, "Come back", 0);
		runService(activity);
		activity.mAppNotification.removeNotifications();
		runService(activity);
		assertEquals(0, shadowOf(notifications).size());
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}
}
