/*
 * Robolectric tests that drive GameActivity the way the native engine does and check what reaches
 * the engine through GameRun.calls(), a text record with one "Class.method(args)" line per native
 * call. Device facts are set through shadows before the activity is set up. Calls the engine makes
 * from its own thread run on a thread from engine() and are awaited with GameRun.waitFor. The main
 * looper is idled before each check so posted work has run. Setting the "kw.calls" system property
 * to an empty string clears the record, so later assertions see only the calls that follow.
 */
package com.norvera.kworld.androiddrv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zalvarex.yxzy.GameActivity;
import com.zalvarex.yxzy.GameRun;
import com.zalvarex.yxzy.R;

import java.net.InetAddress;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class ActivityKernelTest {

	/**
	 * A connected network of the given type and subtype; the true argument marks it available, so
	 * it counts as the active network.
	 */
	static NetworkInfo network(int type, int subtype) {
		return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true,
				NetworkInfo.State.CONNECTED);
	}

	/**
	 * Runs r on a new, already started thread, as the engine calls the activity from a thread of
	 * its own; callers learn that it has finished by polling isAlive through GameRun.waitFor.
	 */
	static Thread engine(Runnable r) {
		Thread t = new Thread(r);
		t.start();
		return t;
	}

	@Test
	public void deviceInfoReachesTheEngineAtCreation() throws Exception {
		// buildActivity only constructs the activity, so every fake below must be in place before
		// setup() runs onCreate.
		ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class);
		GameActivity a = c.get();
		ShadowBuild.setModel("SM-G960F");
		Settings.Secure.putString(a.getContentResolver(), Settings.Secure.ANDROID_ID, "a1d");
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("0a:1b:2c:3d:4e:5f");
		shadowOf(wifi).setInetAddress(InetAddress.getByAddress(new byte[] {10, 0, 0, 7}));
		WifiManager wm = (WifiManager) a.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wm).setConnectionInfo(wifi);
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, 0));
		TelephonyManager tm = (TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setNetworkOperatorName("Oper");
		shadowOf(tm).setDeviceId("35791");
		// Cleared here so the record starts with the calls made during setup.
		System.setProperty("kw.calls", "");
		c.setup();

		String calls = GameRun.calls();
		// The expected arguments show each conversion: the model loses its hyphen, the MAC loses
		// its colons and is upper-cased, the address is written dotted, the network is named WIFI,
		// an empty field follows the operator name, and the system is "ANDROID " plus the release;
		// the locale call must come right after.
		assertTrue(calls, calls.contains("ActivityKernel.nativeInitDeviceInfo(SMG960F,0A1B2C3D4E5F,10.0.0.7,WIFI,Oper,,ANDROID "
				+ Build.VERSION.RELEASE + ",a1d)\nActivityKernel.nativeSetLocale(en)\n"));
		// With a telephony device id set, getDeviceID returns it rather than the Android id, while
		// getDeviceIMEI stays empty.
		assertEquals("35791", a.getDeviceID());
		assertEquals("a1d", a.getAndriodID());
		assertEquals("", a.getDeviceIMEI());

		// The mode is read again on each call: mobile EDGE gives 2G, mobile LTE is reported as 3G,
		// and no active network gives an empty string.
		shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE));
		assertEquals("2G", a.getDeviceNetworkMode());
		shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE));
		assertEquals("3G", a.getDeviceNetworkMode());
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals("", a.getDeviceNetworkMode());
		// An all-zero MAC, even when written with dashes, is returned as empty.
		shadowOf(wifi).setMacAddress("00-00-00-00-00-00");
		assertEquals("", a.getMac());
		// Without a telephony device id, getDeviceID falls back to the Android id.
		shadowOf(tm).setDeviceId(null);
		assertEquals("a1d", a.getDeviceID());
	}

	@Test
	public void clipboardCopyThenPasteFromTheEngineThread() throws Exception {
		// An empty clipboard pastes as "" rather than null, and a paste right after a copy on the
		// same non-main thread must already see the copied text.
		GameActivity a = GameRun.start();
		String[] got = new String[2];
		Thread t = engine(() -> {
			got[0] = a.clipboardPaste();
			a.clipboardCopy("copied text 1");
			got[1] = a.clipboardPaste();
		});
		// got is written on the other thread; once isAlive is false, all of that thread's writes
		// are visible here.
		GameRun.waitFor("paste", () -> !t.isAlive());
		assertEquals("", got[0]);
		assertEquals("copied text 1", got[1]);
	}

	@Test
	public void openUrlStartsAViewIntent() {
		GameActivity a = GameRun.start();
		// The main looper is idled before the started activity is read, so any work openUrl posted
		// has run.
		a.openUrl("http://update.example/client");
		ShadowLooper.idleMainLooper();
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://update.example/client", intent.getDataString());

		// No app to view it: nothing starts, and the game goes on.
		shadowOf(a.getApplication()).checkActivities(true);
		// checkActivities(true) makes Robolectric throw ActivityNotFoundException for an intent
		// that no activity resolves, so this only passes if openUrl catches it.
		a.openUrl("http://update.example/client");
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void exitDialogOffersBackToGameOnlyWithMinutes() {
		GameActivity a = GameRun.start();
		// With zero minutes, only the exit button is shown; the negative button exists but is
		// GONE.
		a.requestExit(0, "Leave now");
		ShadowLooper.idleMainLooper();
		AlertDialog only = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Leave now", shadowOf(only).getMessage().toString());
		assertEquals("Exit Game", only.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals(View.GONE, only.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		// The main window's setAlertDialogVisible with false closes the dialog that requestExit
		// opened.
		a.getMainWindow().setAlertDialogVisible(false, null, null, null, null, null, null, true);
		ShadowLooper.idleMainLooper();
		assertFalse(only.isShowing());

		// A positive minute count adds "Back To Game", which only closes the dialog and leaves the
		// activity running.
		a.requestExit(5, "Logout in 5 minutes");
		ShadowLooper.idleMainLooper();
		AlertDialog both = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Back To Game", both.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		both.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(both.isShowing());
		assertFalse(a.isFinishing());

		// The exit button finishes the activity and also kills the process, as the process shadow
		// records.
		a.requestExit(5, "Logout in 5 minutes");
		ShadowLooper.idleMainLooper();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(a.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void brightnessOverlay() {
		GameActivity a = GameRun.start();
		View overlay = a.findViewById(R.id.brightnessview);
		// The overlay darkens by the brightness that is missing: 0.3 shows it with alpha 1 - 0.3 =
		// 0.7, while full brightness 1 hides it as INVISIBLE, not GONE.
		a.setBrightness(0.3f);
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertEquals(0.7f, overlay.getAlpha(), 0.001f);
		a.setBrightness(1);
		ShadowLooper.idleMainLooper();
		assertEquals(View.INVISIBLE, overlay.getVisibility());
	}

	/**
	 * Bounds in the parent's coordinates, taken from layout, so they are empty until the view has
	 * been laid out.
	 */
	static Rect bounds(View v) {
		return new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
	}

	/** Touches the dialog where the user sees the button tagged tag, at its centre. */
	static void touch(ViewGroup dlg, int tag) {
		Rect b = bounds(dlg.findViewWithTag(tag));
		// A down then an up at the same point, both sent to the dialog itself, so the dialog's own
		// hit testing decides which view takes them, as with a real touch.
		dlg.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, b.centerX(), b.centerY(), 0));
		dlg.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, b.centerX(), b.centerY(), 0));
	}

	/** The engine's selectLanguage waits while the user picks in the dialog; returns the choice. */
	static int choose(GameActivity a, int current, int language) throws Exception {
		// The dialog is the child added at index children, and the count must drop back to that
		// value once the choice is made.
		MainWindow main = a.getMainWindow();
		int children = main.getChildCount();
		// Starts at -2, so an assertion on the result shows whether the thread ever wrote it.
		int[] got = {-2};
		Thread t = engine(() -> {
			try {
				got[0] = a.getLaunchWork().selectLanguage(current);
			} catch (Throwable e) {
				throw new AssertionError(e);
			}
		});
		// Waits until the dialog has been added and laid out (nonzero width), because the bounds
		// checks read layout.
		GameRun.waitFor("language dialog", () -> main.getChildCount() > children && main.getChildAt(children).getWidth() > 0);
		ViewGroup dlg = (ViewGroup) main.getChildAt(children);
		Rect background = bounds(dlg.getChildAt(0));
		Rect ok = bounds(dlg.findViewWithTag(-1));
		// Language buttons are tagged 0, 1, ... up to the first missing tag; each must lie inside
		// the background (child 0) and keep clear of the OK button tagged -1.
		for (int i = 0; dlg.findViewWithTag(i) != null; i++) {
			Rect button = bounds(dlg.findViewWithTag(i));
			assertTrue("language " + i, background.contains(button));
			assertFalse("language " + i + " meets OK", Rect.intersects(button, ok));
		}
		// Touching a language only marks it; the choice is confirmed, and selectLanguage returns
		// on the other thread, only after OK is touched.
		touch(dlg, language);
		assertEquals(language, a.getSelectLanguageIdx());
		assertFalse(a.isSelectedLanguage());
		touch(dlg, -1);
		GameRun.waitFor("choice", () -> !t.isAlive());
		assertEquals(children, main.getChildCount());
		return got[0];
	}

	@Test
	public void languageChoice() throws Exception {
		GameActivity a = GameRun.start();
		// With no image list set, the choice is already confirmed when the call returns and stays
		// at -1, yet the engine is still asked for its languages.
		a.openSelectLanguageDlg(-1);
		assertTrue(a.isSelectedLanguage());
		assertEquals(-1, a.getSelectLanguageIdx());
		assertTrue(GameRun.calls().contains("ActivityKernel.nativeGetLanguages()"));

		String dir = "client/resource/language/";
		// A single image pair means one language, which is chosen as index 0 without asking the
		// user.
		a.setLanguageImageFileList(dir + "xuanzeyuyan_ok_normal.png", dir + "xuanzeyuyan_ok_press.png");
		a.openSelectLanguageDlg(-1);
		assertTrue(a.isSelectedLanguage());
		assertEquals(0, a.getSelectLanguageIdx());

		a.setLanguageImageFileList(dir + "xuanzeyuyan_ok_normal.png;" + dir + "xuanzeyuyan_ok_normal.png",
				dir + "xuanzeyuyan_ok_press.png;" + dir + "xuanzeyuyan_ok_press.png");
		assertEquals(1, choose(a, -1, 1));
		// Choosing 1 when nothing was chosen (-1) does not tell the engine; only the change from 1
		// to 2 calls nativeSelectedLanguage.
		assertFalse(GameRun.calls().contains("nativeSelectedLanguage"));
		assertEquals(2, choose(a, 1, 2));
		assertTrue(GameRun.calls().contains("ActivityKernel.nativeSelectedLanguage()"));

		GameActivity two = GameRun.start();
		two.setLanguageImageFileList(dir + "xuanzeyuyan_ok_normal.png;" + dir + "xuanzeyuyan_ok_normal.png",
				dir + "xuanzeyuyan_ok_press.png;" + dir + "xuanzeyuyan_ok_press.png");
		assertEquals(1, choose(two, -1, 1));
		assertEquals(0, choose(two, 1, 0));

		// An image that can't be loaded leaves no dialog, and the current language stays chosen.
		GameActivity missing = GameRun.start();
		// Counted first, so the last check proves that no dialog view was left in the window.
		int children = missing.getMainWindow().getChildCount();
		missing.setLanguageImageFileList(dir + "xuanzeyuyan_ok_normal.png;" + dir + "xuanzeyuyan_ok_normal.png",
				dir + "xuanzeyuyan_ok_press.png;" + dir + "missing.png");
		missing.openSelectLanguageDlg(1);
		// Idled so that any posted dialog work has run before the children are counted.
		ShadowLooper.idleMainLooper();
		assertTrue(missing.isSelectedLanguage());
		assertEquals(1, missing.getSelectLanguageIdx());
		assertEquals(children, missing.getMainWindow().getChildCount());
	}

	@Test
	public void lifecycleAndBackKeyReachTheEngineOnTheGLThread() {
		ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class).setup();
		GameActivity a = c.get();
		// The GL thread is drained first so that only calls queued after this point are checked.
		GameRun.drainGL(a);
		CountDownLatch glBusy = new CountDownLatch(1);
		// Holds the GL thread on a latch, so the lifecycle and key calls below can only be queued,
		// not run.
		a.runOnGLThread(() -> {
			try {
				glBusy.await();
			} catch (InterruptedException e) {
			}
		});
		System.setProperty("kw.calls", "");
		c.pause().resume();
		a.onLowMemory();
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Nothing has reached the engine while the GL thread is held, which shows that all these
		// calls go through the GL thread.
		assertFalse(GameRun.calls().contains("ActivityKernel"));
		glBusy.countDown();
		GameRun.drainGL(a);
		// GameChannel.nativeOn… and AppNotification calls are removed from the record; what is
		// left must be the four engine calls in event order, with one nativeClickBackBtn for the
		// down/up pair of the back key.
		String calls = GameRun.calls().replaceAll("(GameChannel\\.nativeOn|AppNotification\\.)\\w*\\(\\)\n", "");
		assertEquals("ActivityKernel.nativeOnPause()\nActivityKernel.nativeOnResume()\n"
				+ "ActivityKernel.nativeOnLowMemory()\nGameChannel.nativeClickBackBtn()\n", calls);
	}
}
