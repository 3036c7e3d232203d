package com.zenranex.joy;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.facebook.AccessToken;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.SignInActivity;
import com.twitter.sdk.android.Twitter;
import com.zalvarex.yxzy.GameActivity;
import com.zalvarex.yxzy.GameRun;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowActivity;

import stubs.server.LoopbackServer;

/**
 * Test support for the social tests: the server stand-in, GameActivity with JoySdk initialised on a
 * recording listener, and the user's answer to a screen started for result.
 */
final class JoyRun implements JoySdkListener {

	final LoopbackServer server;
	final GameActivity activity;
	private final List<String[]> events = new ArrayList<>();

	JoyRun() {
		AccessToken.setCurrentAccessToken(null);
		SignInActivity.signOut();
		Twitter.getSessionManager().clearActiveSession();
		GoogleApiAvailability.setAvailability(ConnectionResult.SUCCESS);
		server = LoopbackServer.start();
		activity = GameRun.start();
		JoySdk.getInstance().init(activity, this);
		take("init174");
	}

	void stop() {
		server.stop();
	}

	/**
	 * Answers the screen started last for result as the user would, through GameActivity's
	 * onActivityResult.
	 */
	Intent answer(int resultCode, Intent data) {
		GameRun.waitFor("a screen", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(screen.intent, resultCode, data);
		return screen.intent;
	}

	/** Waits for the first outcome under key ("login3", "bind4", "share238", "logout", ...). */
	String take(String key) {
		String[][] found = new String[1][];
		GameRun.waitFor(key, () -> {
			synchronized (events) {
				for (String[] e : events) {
					if (e[0].equals(key)) {
						events.remove(e);
						found[0] = e;
						return true;
					}
				}
				return false;
			}
		});
		return found[0][1];
	}

	private void record(String key, String data) {
		synchronized (events) {
			events.add(new String[] {key, data});
		}
	}

	@Override public void onInitFinished(int code, String data) { record("init" + code, data); }
	@Override public void onLoginFinished(int loginType, String data) { record("login" + loginType, data); }
	@Override public void onLogOutFinished() { record("logout", ""); }
	@Override public void onBindFinished(int accountType, String data) { record("bind" + accountType, data); }
	@Override public void onPayFinished(int code, String data) { record("pay" + code, data); }
	@Override public void onShareFinished(int code, String data) { record("share" + code, data); }
}
