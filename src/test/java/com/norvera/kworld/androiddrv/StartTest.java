/*
 * Starts GameActivity and drains its GL work, then checks that the activity is resumed, that
 * startup published kw.BundleID and a slash-terminated kw.AppDataPath, that the engine received
 * device info, post-create and resume calls, and that the main window built its launcher, message,
 * IME and GL views and the progress bar's three track pieces.
 */
package com.norvera.kworld.androiddrv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zalvarex.yxzy.GameActivity;
import com.zalvarex.yxzy.GameRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void gameActivityStartsAndReportsToTheEngine() {
		GameActivity activity = GameRun.start();
		// Drained before calls are read, so the asserted calls include work queued for the GL
		// view.
		GameRun.drainGL(activity);

		assertTrue(activity.isResumed());
		assertEquals("com.zalvarex.yxzy", System.getProperty("kw.BundleID"));
		// Only the trailing slash is checked; the rest of the path depends on the test sandbox.
		assertTrue(System.getProperty("kw.AppDataPath").endsWith("/"));
		String calls = GameRun.calls();
		// Only the call's prefix is matched, leaving its arguments unchecked.
		assertTrue(calls, calls.contains("ActivityKernel.nativeInitDeviceInfo("));
		assertTrue(calls, calls.contains("ActivityKernel.nativePostCreate()"));
		assertTrue(calls, calls.contains("ActivityKernel.nativeOnResume()"));

		MainWindow mainWindow = activity.getMainWindow();
		assertNotNull(mainWindow.getLauncherWindow());
		assertNotNull(mainWindow.mMessageWindow);
		assertNotNull(mainWindow.mImeWindow);
		assertNotNull(mainWindow.getGLView());

		ProgressWindow progress = mainWindow.getLauncherWindow().mMainProgressBar;
		assertNotNull(progress.mTrackLeftView);
		assertNotNull(progress.mTrackRightView);
		assertNotNull(progress.mTrackView);
	}
}
