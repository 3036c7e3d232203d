package com.zenranex.joy;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.facebook.AccessToken;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.SignInActivity;
import com.google.pay.IabHelper;
import com.twitter.sdk.android.Twitter;
import com.utils.SPUtils;
import com.zalvarex.yxzy.GameActivity;
import com.zalvarex.yxzy.GameRun;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowActivity.IntentForResult;

import stubs.server.LoopbackServer;

/**
 * Test support for the JoySdk tests: fresh sessions, store and server stand-in, GameActivity with
 * JoySdk initialised on a recording listener, and the user's answer to a screen started for result.
 */
final class JoyRun implements JoySdkListener {

	final LoopbackServer server;
	final GameActivity activity;
	/**
	 * Filled by listener callbacks and read by take() and left(); every access locks the list.
	 */
	private final List<String[]> events = new ArrayList<>();

	JoyRun() {
		this(true);
	}

	/** With init false, the test calls init() itself (after setting up the device or the server). */
	JoyRun(boolean init) {
		// Clears static state earlier tests leave behind, including the cached TransDbHelper so
		// each run opens its own database.
		AccessToken.setCurrentAccessToken(null);
		SignInActivity.signOut();
		Twitter.getSessionManager().clearActiveSession();
		GoogleApiAvailability.setAvailability(ConnectionResult.SUCCESS);
		IabHelper.clearStore();
		TransDbHelper.transDbHelper = null;
		// Started before GameActivity so requests made during startup reach it.
		server = LoopbackServer.start();
		activity = GameRun.start();
		if (init) init();
	}

	/** Initialises JoySdk on this recorder; returns what init reported under 174. */
	String init() {
		JoySdk.getInstance().init(activity, this);
		// Blocks until init has answered under 174.
		String r = take("init174");
		// Login reads the device id init stores in the preferences.
		GameRun.waitFor("device id", () -> !SPUtils.getUserString(activity, "deviceId").isEmpty());
		return r;
	}

	void stop() {
		// Tests switch Play services off; switched back so the next test starts with them
		// available.
		GoogleApiAvailability.setAvailability(ConnectionResult.SUCCESS);
		server.stop();
	}

	/** Logs in as guest; returns what the login reported. */
	String login() {
		JoySdk.getInstance().login(activity, 1);
		return take("login1");
	}

	/** The screen started for result that answer() answers next, once it is there. */
	IntentForResult screen() {
		// Screens can start only after a network reply, so this waits for one.
		GameRun.waitFor("a screen", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		return shadowOf(activity).peekNextStartedActivityForResult();
	}

	/** Answers screen() as the user would, through GameActivity's onActivityResult. */
	Intent answer(int resultCode, Intent data) {
		screen();
		// Removing the screen lets the next answer() reach the one started after it.
		IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(screen.intent, resultCode, data);
		return screen.intent;
	}

	/** Waits for the first outcome under key ("login3", "bind4", "share238", "pay234", "logout", ...). */
	String take(String key) {
		String[][] found = new String[1][];
		GameRun.waitFor(key, () -> {
			synchronized (events) {
				for (String[] e : events) {
					if (e[0].equals(key)) {
						// Taking removes the outcome, so the same key can be taken again; the
						// immediate return avoids iterating on after the removal.
						events.remove(e);
						found[0] = e;
						return true;
					}
				}
				return false;
			}
		});
		// waitFor returns only once found[0] is set; a timeout fails inside it first.
		return found[0][1];
	}

	/** The outcomes not yet taken whose key starts with prefix, as "key data". */
	List<String> left(String prefix) {
		List<String> left = new ArrayList<>();
		synchronized (events) {
			for (String[] e : events) {
				if (e[0].startsWith(prefix)) left.add(e[0] + " " + e[1]);
			}
		}
		return left;
	}

	private void record(String key, String data) {
		synchronized (events) {
			events.add(new String[] {key, data});
		}
	}

	/**
	 * Keys are the callback name plus its code, e.g. onPayFinished(234, ...) is "pay234".
	 */
	@Override public void onInitFinished(int code, String data) { record("init" + code, data); }
	@Override public void onLoginFinished(int loginType, String data) { record("login" + loginType, data); }
	@Override public void onLogOutFinished() { record("logout", ""); }
	@Override public void onBindFinished(int accountType, String data) { record("bind" + accountType, data); }
	@Override public void onPayFinished(int code, String data) { record("pay" + code, data); }
	@Override public void onShareFinished(int code, String data) { record("share" + code, data); }
}
