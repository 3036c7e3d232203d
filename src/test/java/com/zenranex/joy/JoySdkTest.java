/*
 * Tests JoySdk init, guest, recovery and token logins, logout and crash logging, with a fixed IMEI
 * set on the shadow TelephonyManager. setUp builds JoyRun without init, so each test can change
 * the device or the server before calling run.init(). unreachable() stops the server while
 * pointing the HTTP proxy at its port, so requests fail with a connection error. Outcomes are read
 * both from the listener recorder and from the requests the server recorded.
 */
package com.zenranex.joy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.crash.CrashHandler;
import com.facebook.AccessToken;
import com.utils.SPUtils;
import com.zalvarex.yxzy.GameActivity;
import com.zalvarex.yxzy.GameRun;
import com.zenranex.joysdk.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.LoopbackServer;

@RunWith(RobolectricTestRunner.class)
public class JoySdkTest {
	/**
	 * Expected back as the stored device id and as the deviceid sent on quick login.
	 */
	private static final String IMEI = "356938035643809";
	private JoyRun run;
	private LoopbackServer server;
	private GameActivity activity;

	@Before
	public void setUp() {
		run = new JoyRun(false); // init after the device and server are set up
		server = run.server;
		activity = run.activity;
		shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId(IMEI);
	}

	@After
	public void tearDown() {
		run.stop();
	}

	/** Stops the server but keeps the proxy on its port: connections are refused. */
	private void unreachable() {
		int port = server.port();
		server.stop();
		// Proxying HTTP to the closed port makes every request get refused instead of reaching any
		// other host.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port);
	}

	private JSONObject guestLogin() throws Exception {
		return new JSONObject(run.login());
	}

	@Test
	public void initReportsPlatformFacebookAndBilling() throws Exception {
		// init reports under three codes: 174 with a JSON code of 1, 171 with true, and 170 with
		// the billing setup message.
		assertEquals(1, new JSONObject(run.init()).getInt("code"));
		assertEquals("true", run.take("init171"));
		String setup = run.take("init170");
		assertTrue(setup, setup.contains("Setup successful"));
		// The device id is stored both in the transaction database and in the preferences.
		assertEquals(IMEI, new TransDbHelper(activity).selectDeviceId());
		assertEquals(IMEI, SPUtils.getUserString(activity, "deviceId"));
		assertEquals("10086", server.reports("/api/v1/Initialize.ashx").get(0).get("appid"));
		String[] platform = new String[1];
		// Also calls the platform init directly; its callback gets a success flag followed by the
		// data.
		NetHandler.getInstance().initialize(activity, (ok, data) -> platform[0] = ok + data);
		GameRun.waitFor("platform init", () -> platform[0] != null);
		assertTrue(platform[0], platform[0].startsWith("true"));
	}

	@Test
	public void initWithServerUnreachableReportsTheError() {
		unreachable();
		// With no server, init still reports under 174, with the connection error in its text.
		String r = run.init();
		assertTrue(r, r.contains("NoConnectionError"));
	}

	@Test
	public void guestLoginKeepsTheDevicesAccount() throws Exception {
		run.init();
		// The first guest login returns channel oumei and isbind 0 and saves accountid and token;
		// a second login on the same device returns the same user.
		JSONObject first = guestLogin();
		assertEquals(1, first.getInt("joyCode"));
		String user = first.getString("userid");
		assertFalse(first.getString("session").isEmpty());
		assertEquals("oumei", first.getString("channel"));
		assertEquals("0", first.getString("isbind"));
		assertEquals(user, SPUtils.getUserString(activity, "accountid"));
		assertFalse(SPUtils.getUserString(activity, "token").isEmpty());
		assertEquals(IMEI, server.reports("/api/v1/QuickLogin.ashx").get(0).get("deviceid"));
		assertEquals(user, guestLogin().getString("userid"));
	}

	@Test
	public void guestLoginRefusedOrUnreachableFails() throws Exception {
		// With a wrong app key, the server refuses with code 3 and the game gets joyCode 2.
		server.setAppKey("otherappkey");
		run.init();
		JSONObject refused = guestLogin();
		assertEquals(3, refused.getInt("code"));
		assertEquals(2, refused.getInt("joyCode"));
		unreachable();
		JSONObject unreached = guestLogin();
		assertEquals(2, unreached.getInt("joyCode"));
		assertTrue(unreached.toString(), unreached.getString("data").contains("NoConnectionError"));
	}

	@Test
	public void recoveryLoginListsTheDevicesAccounts() throws Exception {
		// Subscriber id, SIM serial and Android id, together with the IMEI and one more fixed id,
		// make five device ids; login type 8 quick-logs in each and lists five accounts.
		TelephonyManager tm = activity.getSystemService(TelephonyManager.class);
		shadowOf(tm).setSubscriberId("310260000000000");
		shadowOf(tm).setSimSerialNumber("89014103211118510720");
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		run.init();
		JoySdk.getInstance().login(activity, 8);
		GameRun.waitFor("account dialog", () -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = dialog.findViewById(R.id.lj_linerListView);
		assertEquals(5, list.getCount());
		Set<String> devices = new HashSet<>();
		for (Map<String, String> login : server.reports("/api/v1/QuickLogin.ashx")) devices.add(login.get("deviceid"));
		assertEquals(new HashSet<>(Arrays.asList(IMEI, "310260000000000", "89014103211118510720",
				"02:00:00:00:00:00", "9774d56d682e549c")), devices);
		// Back closes the dialog without reporting any login8 outcome.
		dialog.findViewById(R.id.lj_back).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(run.left("login8").isEmpty());

		JoySdk.getInstance().login(activity, 8);
		GameRun.waitFor("account dialog", () -> ShadowDialog.getLatestDialog() != dialog);
		ListView again = ShadowDialog.getLatestDialog().findViewById(R.id.lj_linerListView);
		assertEquals(5, again.getCount());
		// Choosing the second row logs in as that account: its shown name comes back as
		// realaccountname, and accountid equals userid.
		View row = again.getChildAt(1);
		String name = ((TextView) row.findViewById(R.id.lj_show_account_id)).getText().toString();
		row.findViewById(R.id.lj_show_account_button).performClick();
		JSONObject chosen = new JSONObject(run.take("login8"));
		assertEquals(name, chosen.getString("realaccountname"));
		assertEquals(1, chosen.getInt("joyCode"));
		assertEquals(chosen.getString("accountid"), chosen.getString("userid"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		Dialog shown = ShadowDialog.getLatestDialog();
		server.setAppKey("otherappkey"); // every device's login is refused: the list still opens, empty
		JoySdk.getInstance().login(activity, 8);
		GameRun.waitFor("account dialog", () -> ShadowDialog.getLatestDialog() != shown);
		assertEquals(0, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lj_linerListView)).getCount());
	}

	@Test
	public void tokenLoginWithIssuedAndUnknownToken() throws Exception {
		run.init();
		String user = guestLogin().getString("userid");
		String[] out = new String[2];
		// The token saved by the guest login succeeds and sets NetHandler's user id; an unknown
		// token gives false with joyCode 2.
		NetHandler.getInstance().tokenLogin(activity, SPUtils.getUserString(activity, "token"), (ok, data) -> out[0] = ok + data);
		NetHandler.getInstance().tokenLogin(activity, "nosuchtoken", (ok, data) -> out[1] = ok + data);
		GameRun.waitFor("token logins", () -> out[0] != null && out[1] != null);
		assertTrue(out[0], out[0].startsWith("true") && out[0].contains("\"joyCode\":1"));
		assertEquals(user, NetHandler.getInstance().getUserId());
		assertTrue(out[1], out[1].startsWith("false") && out[1].contains("\"joyCode\":2"));
	}

	@Test
	public void logOutEndsFacebookAndPlatformSessions() throws Exception {
		run.init();
		guestLogin();
		// A Facebook token is set so that logOut can be seen to clear it.
		AccessToken.setCurrentAccessToken(new AccessToken("fbtoken", "fbapp", "fbuser", null));
		JoySdk.getInstance().logOut();
		assertNull(AccessToken.getCurrentAccessToken());
		assertEquals("", run.take("logout"));
		String token = SPUtils.getUserString(activity, "token");
		String[] out = new String[1];
		// A direct loginOut afterwards still gets code 1, and the server receives the saved token
		// and the package name.
		NetHandler.getInstance().loginOut(token, 1, data -> out[0] = data);
		GameRun.waitFor("logout reply", () -> out[0] != null);
		assertEquals(1, new JSONObject(out[0]).getInt("code"));
		Map<String, String> sent = server.reports("/api/v1/Logout.ashx").get(0);
		assertEquals(token, sent.get("token"));
		assertEquals("com.zalvarex.yxzy", sent.get("package"));
	}

	@Test
	public void crashIsLoggedAndPassedOn() throws Exception {
		// The recorder is installed before init so the crash handler that init installs can pass
		// crashes on to it.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> passed = new CopyOnWriteArrayList<>();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> passed.add(e));
		try {
			run.init();
			Thread thread = new Thread(() -> { throw new IllegalStateException("boom"); }, "crasher");
			thread.start();
			thread.join();
		} finally {
			// CrashHandler now hands on to the recorder: leave it out rather than restore it.
			Thread.setDefaultUncaughtExceptionHandler(before instanceof CrashHandler ? null : before);
		}
		// The handler writes crash.log in the files dir with the quoted thread name and the
		// exception, then hands the throwable to the earlier handler.
		String log = new String(Files.readAllBytes(new File(activity.getFilesDir(), "crash.log").toPath()), "UTF-8");
		assertTrue(log, log.contains("\"crasher\"") && log.contains("IllegalStateException: boom"));
		assertEquals("boom", passed.get(0).getMessage());
	}
}
