package com.norvera.kworld.androiddrv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zalvarex.yxzy.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void gameActivityStartsAndReportsToTheEngine() {
		System.setProperty("kw.calls", "");
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		ShadowLooper.idleMainLooper();
		GameActivity activity = controller.get();

		assertTrue(activity.isResumed());
		assertEquals("com.zalvarex.yxzy", System.getProperty("kw.BundleID"));
		assertTrue(System.getProperty("kw.AppDataPath").endsWith("/"));
		String calls = System.getProperty("kw.calls");
		assertTrue(calls, calls.contains("ActivityKernel.nativeInitDeviceInfo("));
		assertTrue(calls, calls.contains("ActivityKernel.nativePostCreate()"));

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
