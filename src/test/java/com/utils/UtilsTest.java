/*
 * Robolectric tests for three helpers: a preferences store where an empty save keeps the previous
 * value, a user config file that must round-trip whether or not external storage is mounted, and a
 * logger flag read from the app's meta-data.
 */
package com.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import com.zalvarex.yxzy.GameActivity;
import com.zalvarex.yxzy.GameRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void userStringsKeepTheirLastNonEmptyValue() {
		// A key never saved reads back as an empty string, not null.
		assertEquals("", SPUtils.getUserString(context, "token"));
		SPUtils.saveUserString(context, "token", "abc");
		// Saving an empty value must not overwrite the stored one, so the read after it still
		// returns abc.
		SPUtils.saveUserString(context, "token", "");
		assertEquals("abc", SPUtils.getUserString(context, "token"));
	}

	@Test
	public void userConfigFileIsWrittenReadAndDeleted() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FileUtils.writeUserConfig(context, "{\"user\":\"old\"}");
		// The second write replaces the first rather than appending, so the read returns only the
		// latest JSON.
		FileUtils.writeUserConfig(context, "{\"user\":\"100001\"}");
		assertEquals("{\"user\":\"100001\"}", FileUtils.readUserConfig(context));
		FileUtils.deleteFile(context);
		assertEquals("", FileUtils.readUserConfig(context));

		// With external storage removed, the test still expects the written text to be read back
		// unchanged.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		FileUtils.writeUserConfig(context, "private");
		assertEquals("private", FileUtils.readUserConfig(context));
	}

	@Test
	public void isDebugFalseTurnsTheLoggerOff() {
		GameActivity activity = GameRun.start();
		// The test edits the running package's meta-data in place, so isDebug(activity) reads the
		// new value with no reinstall.
		Bundle meta = shadowOf(activity.getPackageManager())
				.getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
		try {
			meta.putString("isDebug", "false");
			JoySdkLogger.isDebug(activity);
			assertFalse(JoySdkLogger.isDebug);
			// Only the exact string false turns logging off; any other value, such as no, leaves
			// the flag true.
			meta.putString("isDebug", "no");
			JoySdkLogger.isDebug(activity);
			assertTrue(JoySdkLogger.isDebug);
		} finally {
			// The flag is static and shared with other tests, so it is set back to true whatever
			// the assertions did.
			JoySdkLogger.isDebug = true;
		}
	}
}
