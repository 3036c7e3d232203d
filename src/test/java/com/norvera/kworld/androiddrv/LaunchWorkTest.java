/*
 * Tests how LaunchWork's stage events drive the LauncherWindow (message text, version text,
 * progress and busy bars, logo and closing) and send analytics once initGA has run. It also tests
 * that its message boxes hold an engine thread until the user presses OK. Engine-side calls run on
 * threads from ActivityKernelTest.engine while the test answers each box through answer. A
 * LoopbackServer serves the versions file in the second test only, so stopServer checks for null.
 */
package com.norvera.kworld.androiddrv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.CallLog.TALKING_DATA;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Layout;
import android.view.View;

import com.norvera.kworld.androiddrv.LaunchWork.LaunchWorkStage;
import com.zalvarex.yxzy.GameActivity;
import com.zalvarex.yxzy.GameRun;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.LoopbackServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchWorkTest {

	private LoopbackServer server;

	@After
	public void stopServer() {
		if (server != null)
			server.stop();
	}

	static String text(View v) {
		return ((android.widget.TextView) v).getText().toString();
	}

	@Test
	public void launchStagesDriveTheLauncher() throws Exception {
		GameActivity a = GameRun.start();
		TALKING_DATA.clear();
		LaunchWork w = a.getLaunchWork();
		LauncherWindow l = a.getMainWindow().getLauncherWindow();
		// Stage events take the enum's ordinal, as the engine passes ints.
		w.eventBeginWork(LaunchWorkStage.LAUNCH.ordinal());
		w.setVersion("3.14.159-tw");
		w.eventBeginWork(LaunchWorkStage.UPDATE_TO_VERSION.ordinal());
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, l.getVisibility());
		assertEquals(" Updating Game, Please Wait...", text(l.mMessageText));
		// The version label is a fixed prefix followed by the setVersion string, and it must fit
		// on one unbroken line within the view's width.
		assertEquals("\u7248\u672c\u53f7\uff1a3.14.159-tw", text(l.mVersionText));
		Layout version = l.mVersionText.getLayout();
		assertEquals(1, version.getLineCount());
		assertEquals(version.getText().length(), version.getLineEnd(0));
		assertTrue(version.getLineWidth(0) <= l.mVersionText.getWidth());
		assertTrue(l.mMessageText.getLayout().getHeight() <= l.mMessageText.getHeight());
		assertEquals(View.VISIBLE, l.mMainProgressBar.getVisibility());

		// A new size cuts the track anew in place of the old pieces; caps scale like the 360 of 400
		// px track, 8 px of the frame image each.
		ProgressWindow bar = l.mMainProgressBar;
		int pieces = bar.getChildCount();
		// At 800 px: track 800 × 360 / 400 = 720, each cap 8 × 800 / 400 = 16, and middle piece
		// 720 − 2 × 16 = 688. The child count stays the same because the new pieces replace the
		// old ones.
		bar.layout(0, 0, 800, bar.getHeight());
		assertEquals(pieces, bar.getChildCount());
		assertEquals(720, bar.mTrackWidth);
		assertEquals(16, bar.mTrackLeftView.getLayoutParams().width);
		assertEquals(688, bar.mTrackViewWidth);

		w.eventEndWork(LaunchWorkStage.UPDATE_VERSIONS.ordinal(), true);
		// Before initGA, ending UPDATE_VERSIONS sends nothing to TalkingData.
		assertEquals(Collections.emptyList(), TALKING_DATA.lines());
		a.getTalkingData().initGA();
		// Cleared after initGA so its own lines do not count.
		TALKING_DATA.clear();
		w.eventEndWork(LaunchWorkStage.UPDATE_VERSIONS.ordinal(), true);
		w.eventBeginWork(LaunchWorkStage.UPDATE_ENTRANCE.ordinal());
		ShadowLooper.idleMainLooper();
		assertEquals(View.INVISIBLE, l.mMainProgressBar.getVisibility());
		assertEquals("Updating Server List, Please Wait...", text(l.mMessageText));
		// After initGA, the same event is sent once as UpdateSuccess with an empty parameter map.
		assertEquals(Collections.singletonList("TalkingDataGA.onEvent(UpdateSuccess,{=})"), TALKING_DATA.lines());

		w.eventEndWork(LaunchWorkStage.LAUNCH.ordinal(), true);
		ShadowLooper.idleMainLooper();
		assertEquals("Entering Game, Please Wait...", text(l.mMessageText));
		assertEquals(View.VISIBLE, l.mBusyProgressBar.getVisibility());

		// showLogo runs on an engine thread; the image is checked only once that thread has
		// returned.
		Thread t = ActivityKernelTest.engine(() -> w.showLogo(2, 1));
		GameRun.waitFor("logo", () -> !t.isAlive());
		assertEquals(View.VISIBLE, l.mGameImageView.getVisibility());

		// closeView hides the launcher and drops the references to it held by LaunchWork,
		// MainWindow and the launcher's own progress-bar field.
		w.closeView();
		ShadowLooper.idleMainLooper();
		assertEquals(View.INVISIBLE, l.getVisibility());
		assertNull(w.mLauncherWindow);
		assertNull(a.getMainWindow().getLauncherWindow());
		assertNull(l.mMainProgressBar);
	}

	/** Waits for the message box, checks its text and button, and clicks OK as the user. */
	static void answer(MessageWindow m, String text, String button) {
		// Waits until the box is visible and shows exactly this text. The checks then require all
		// of the text to be laid out (the last line ends at its length) and to fit between the
		// paddings.
		GameRun.waitFor(text, () -> m.getVisibility() == View.VISIBLE && text.equals(text(m.mContentText)));
		Layout lines = m.mContentText.getLayout();
		assertEquals(text.length(), lines.getLineEnd(lines.getLineCount() - 1));
		assertTrue(lines.getHeight() <= m.mContentText.getHeight() - m.mContentText.getPaddingTop()
				- m.mContentText.getPaddingBottom());
		assertEquals(button, text(m.mOKButton));
		m.mOKButton.performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void messageBoxBlocksTheEngineUntilOk() throws Exception {
		server = LoopbackServer.start();
		server.putResource("http://update.example/versions.txt", "text/plain", new byte[3000]);
		GameActivity a = GameRun.start();
		LaunchWork w = a.getLaunchWork();
		MessageWindow m = a.getMainWindow().getMessageWindow();
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		System.setProperty("kw.AppUpdateUrl", "http://update.example/client.apk");
		boolean[] retry = new boolean[1];
		// Three boxes are expected in order. isRetry asks "Reconnect" and returns true after OK.
		// On Wi-Fi, or with the flag false, showVersionsInfo is expected to go on without a box.
		// On a mobile network 2000 is shown as 2K. The mismatch ends with "Confirm".
		Thread t = ActivityKernelTest.engine(() -> {
			retry[0] = w.isRetry();
			w.getVersionInfo("http://update.example/versions.txt");
			w.showVersionsInfo(5000, false);
			shadowOf(cm).setActiveNetworkInfo(ActivityKernelTest.network(ConnectivityManager.TYPE_WIFI, 0));
			w.showVersionsInfo(2000, true);
			shadowOf(cm).setActiveNetworkInfo(ActivityKernelTest.network(ConnectivityManager.TYPE_MOBILE, 0));
			w.showVersionsInfo(2000, true);
			w.eventEndWork(LaunchWorkStage.IS_SOURCE_VERSION_MATCH.ordinal(), false);
		});
		answer(m, "Network Delay. Retry To Enter The Game.", "Reconnect");
		answer(m, "Update:2K. You Had Better Download It With WiFi.", "Continue");
		answer(m, "Version Too Old. Please Download The Latest Client-side.", "Confirm");
		GameRun.waitFor("engine thread", () -> !t.isAlive());
		// Reading retry[0] after seeing the thread dead is valid, as detecting a thread's end
		// orders its writes before the read.
		assertTrue(retry[0]);
		ShadowLooper.idleMainLooper();
		assertEquals(View.INVISIBLE, m.getVisibility());
		// With kw.AppUpdateUrl set, Confirm starts an activity whose data is that URL.
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals("http://update.example/client.apk", intent.getDataString());

		// With an empty URL, Confirm finishes the activity instead.
		System.setProperty("kw.AppUpdateUrl", "");
		Thread t2 = ActivityKernelTest.engine(() -> w.eventEndWork(LaunchWorkStage.IS_SOURCE_VERSION_MATCH.ordinal(), false));
		answer(m, "Version Too Old. Please Download The Latest Client-side.", "Confirm");
		GameRun.waitFor("engine thread", () -> !t2.isAlive());
		assertTrue(a.isFinishing());
	}
}
