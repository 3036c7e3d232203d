package com.zenranex.joy;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.pay.IabHelper;
import com.utils.SPUtils;
import com.zalvarex.yxzy.GameActivity;
import com.zalvarex.yxzy.GameRun;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowActivity.IntentForResult;

import stubs.server.LoopbackServer;

/**
 * Test support for the pay tests: a fresh server and store, GameActivity with JoySdk initialised
 * on a recording listener, a guest login, and the user's answers to the screens JoySdk starts.
 */
final class PayRun implements JoySdkListener {
	final List<String> pays = new ArrayList<String>(); // "code data"
	final List<String> logins = new ArrayList<String>();
	LoopbackServer server;
	GameActivity activity;

	static PayRun start() {
		PayRun r = new PayRun();
		r.server = LoopbackServer.start();
		IabHelper.clearStore();
		GoogleApiAvailability.setAvailability(ConnectionResult.SUCCESS);
		TransDbHelper.transDbHelper = null;
		r.activity = GameRun.start();
		JoySdk.getInstance().init(r.activity, r);
		return r;
	}

	void stop() {
		GoogleApiAvailability.setAvailability(ConnectionResult.SUCCESS);
		server.stop();
	}

	/** Logs in as guest once init has stored the device id (login reads it from the preferences). */
	void login() {
		GameRun.waitFor("device id", () -> !SPUtils.getUserString(activity, "deviceId").isEmpty());
		JoySdk.getInstance().login(activity, 1);
		GameRun.waitFor("login", () -> !logins.isEmpty());
	}

	/** The next result reported under code. */
	String result(int code) {
		GameRun.waitFor("result " + code, () -> pays.stream().anyMatch(p -> p.startsWith(code + " ")));
		String p = pays.stream().filter(x -> x.startsWith(code + " ")).findFirst().get();
		pays.remove(p);
		return p.substring(4);
	}

	/** The screen JoySdk started for result, once it is there. */
	IntentForResult screen() {
		GameRun.waitFor("a screen", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	/** Answers the screen as the user, through GameActivity's onActivityResult. */
	void answer(IntentForResult screen, int resultCode, Intent data) {
		shadowOf(activity).receiveResult(screen.intent, resultCode, data);
	}

	@Override public void onInitFinished(int code, String data) {}
	@Override public void onLoginFinished(int type, String data) { logins.add(data); }
	@Override public void onLogOutFinished() {}
	@Override public void onBindFinished(int type, String data) {}
	@Override public void onPayFinished(int code, String data) { pays.add(code + " " + data); }
	@Override public void onShareFinished(int code, String data) {}
}
