/*
 * Tests GameChannel end to end against a LoopbackServer that answers the SDK's HTTP calls and
 * records each report's form fields. Before each test, kw.* properties, the IabHelper store and
 * the Facebook logger calls are cleared, so no state carries over. Engine state is read and
 * written through kw.* system properties, engine calls are read from GameRun.calls(), and SDK
 * screens are caught as started-for-result intents and answered with receiveResult. Most tests run
 * init, then a login, then the feature under test.
 */
package com.norvera.kworld.gamechannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.CallbackManagerImpl;
import com.google.pay.IabHelper;
import com.zalvarex.yxzy.GameActivity;
import com.zalvarex.yxzy.GameRun;
import com.zenranex.joy.JoySdk;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.LoopbackServer;

@RunWith(RobolectricTestRunner.class)
public class GameChannelTest {
	private LoopbackServer server;
	private GameActivity activity;
	private GameChannel channel;

	@Before
	public void setUp() {
		// Clears only keys with the kw. prefix, leaving the JVM's own properties in place.
		System.getProperties().keySet().removeIf(k -> k.toString().startsWith("kw."));
		IabHelper.clearStore();
		AppEventsLogger.CALLS.clear();
		server = LoopbackServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void start(GameActivity a) {
		activity = a;
		channel = a.getGameChannel();
	}

	private void init() {
		channel.beginInit();
		// Init ends asynchronously, when kw.Inited becomes "true".
		GameRun.waitFor("init", () -> "true".equals(kw("Inited")));
	}

	private static void set(String key, String value) {
		System.setProperty("kw." + key, value);
	}

	private static String kw(String key) {
		return System.getProperty("kw." + key);
	}

	private static void waitCall(String call) {
		// Matches the text anywhere in the log, so an earlier identical call also satisfies it
		// unless kw.calls is emptied first.
		GameRun.waitFor(call, () -> GameRun.calls().contains(call));
	}

	private List<Map<String, String>> reports(String api) {
		return server.reports("/api/" + api + ".ashx");
	}

	/** The screen the SDK started for result, checked by its request code. */
	private Intent started(int requestCode) {
		ShadowActivity shadow = shadowOf(activity);
		// Waits for the next started-for-result screen and consumes it; the request code confirms
		// it is the expected screen.
		GameRun.waitFor("screen " + requestCode, () -> shadow.peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult r = shadow.getNextStartedActivityForResult();
		assertEquals(requestCode, r.requestCode);
		return r.intent;
	}

	/** Answers the Facebook login screen as the user fb1 would. */
	private void facebookLogin(boolean bind) {
		// Type 3 is the Facebook login, which later shows as PlatLoginType "3".
		if (bind)
			channel.accountBind(3);
		else
			channel.selectPlatLogin(3);
		Intent data = new Intent().putExtra("user_id", "fb1").putExtra("user_name", "Ann")
				.putExtra("access_token", "tok1");
		// Answers with OK and user fb1's extras.
		shadowOf(activity).receiveResult(started(CallbackManagerImpl.REQUEST_LOGIN), Activity.RESULT_OK, data);
	}

	private void quickLogin() {
		// Type 1 login must end with kw.Logoned "true".
		channel.selectPlatLogin(1);
		waitCall("GameChannel.nativePostLogon()");
		assertEquals("true", kw("Logoned"));
	}

	private boolean activeFor(String platformId) {
		return reports("OnActive").stream().anyMatch(r -> platformId.equals(r.get("PlatformId")));
	}

	@Test
	public void lifecycleReachesJoySdkAndStatistics() {
		// Built through ActivityController rather than GameRun.start so the test can drive pause,
		// resume, stop and destroy.
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		start(controller.get());
		init();
		// LJStatistics is one per process: a platform id of this test's own.
		set("UserID", "life1");
		set("CharacterID", "r1");
		channel.createRole();
		// createRole alone sends OnCreateChar but no OnActive for life1.
		GameRun.waitFor("role report", () -> reports("OnCreateChar").size() == 1);
		assertFalse(activeFor("life1"));
		AppEventsLogger.CALLS.clear();

		// A pause and resume is expected to send OnActive for life1, one Facebook app-event call,
		// and the engine's pause and resume calls once GL work is drained.
		controller.pause().resume();
		GameRun.waitFor("active report", () -> activeFor("life1"));
		GameRun.drainGL(activity);
		assertEquals(1, AppEventsLogger.CALLS.size());
		assertTrue(GameRun.calls().contains("GameChannel.nativeOnPause()\n"));
		assertTrue(GameRun.calls().contains("GameChannel.nativeOnResume()\n"));
		controller.pause().stop().destroy();
	}

	@Test
	public void initFailureOffersReconnect() {
		// An app id the server rejects makes init fail with kw.Inited "false" and a dialog with a
		// Reconnect button.
		server.setAppId("99999");
		start(GameRun.start());
		channel.beginInit();
		GameRun.waitFor("init failure", () -> "false".equals(kw("Inited")));
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Reconnect", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

		// The good id is restored before the click, so the retry succeeds.
		server.setAppId("10086");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		GameRun.waitFor("init", () -> "true".equals(kw("Inited")));
	}

	@Test
	public void facebookLoginReachesTheEngine() {
		start(GameRun.start());
		init();
		channel.selectPlatLogin(3);
		// A cancelled login still calls nativePostLogon, but with Logoned "false" and no UserID.
		shadowOf(activity).receiveResult(started(CallbackManagerImpl.REQUEST_LOGIN), Activity.RESULT_CANCELED, new Intent());
		waitCall("GameChannel.nativePostLogon()");
		assertEquals("false", kw("Logoned"));
		assertNull(kw("UserID"));

		// Emptied so the next waitCall waits for the second nativePostLogon, not the first.
		System.setProperty("kw.calls", "");
		facebookLogin(false);
		waitCall("GameChannel.nativePostLogon()");
		assertEquals("true", kw("Logoned"));
		// UserID and UserName are the id the server assigns, 100001, not the Facebook id fb1.
		assertEquals("100001", kw("UserID"));
		assertEquals("100001", kw("UserName"));
		assertFalse(kw("SessionID").isEmpty());
		assertEquals("true", kw("IsFBLogin"));
		assertEquals("3", kw("PlatLoginType"));
	}

	@Test
	public void logoutResetsTheEngine() {
		start(GameRun.start());
		init();
		set("Logoned", "true");
		set("PlatLoginType", "3");
		channel.logouting();
		waitCall("GameChannel.nativeSetPlatLoginType(0)");
		assertTrue(GameRun.calls().contains("GameChannel.nativeSetLogoned(false)\n"
				+ "GameChannel.nativePostLogout()\nGameChannel.nativeSetPlatLoginType(0)\n"));
		assertEquals("false", kw("Logoned"));
	}

	@Test
	public void facebookBindReachesTheEngine() {
		start(GameRun.start());
		init();
		quickLogin();
		assertEquals("1", kw("PlatLoginType"));
		facebookLogin(true);
		// Binding Facebook to the type 1 account switches PlatLoginType to 3, shows "bound", and
		// sends ThirdVerify with type 3.
		waitCall("GameChannel.nativeShowNoticeMsg(");
		assertEquals("3", kw("PlatLoginType"));
		assertTrue(GameRun.calls().contains("GameChannel.nativeShowNoticeMsg(bound)"));
		assertEquals("3", server.reports("/api/v1/ThirdVerify.ashx").get(0).get("type"));
	}

	@Test
	public void googlePayReachesTheEngine() throws Exception {
		start(GameRun.start());
		init();
		quickLogin();
		// Price in micros: 990000 is $0.99.
		IabHelper.registerProduct("gem_60", "inapp", "$0.99", "60 gems", 990000, "USD");
		set("ProductID", "gem_60");
		set("OrderID", "E1001");
		channel.paying();
		// 10001 is the purchase screen's request code. The reply copies its developerPayload, so
		// the payload matches the one sent.
		Intent purchase = started(10001);
		JSONObject bought = new JSONObject().put("orderId", "GPA.1").put("productId", "gem_60")
				.put("purchaseToken", "pt1").put("developerPayload", purchase.getStringExtra("developerPayload"));
		// RESPONSE_CODE 0 marks the purchase as successful.
		Intent data = new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", bought.toString()).putExtra("INAPP_DATA_SIGNATURE", "sig1");
		shadowOf(activity).receiveResult(purchase, Activity.RESULT_OK, data);
		waitCall("GameChannel.nativePostPay()");
		// The order id M1000001 comes from the server; the trailing fields are empty.
		assertTrue(GameRun.calls().contains(
				"GameChannel.nativePostBuyProductResult(true,gem_60,M1000001,,,,)\nGameChannel.nativeSetPaid(true)\n"));
		Map<String, String> order = server.reports("/middleware/PayRequest.ashx").get(0);
		assertEquals("RTEwMDE=", order.get("cpinfo")); // Base64 of E1001
	}

	@Test
	public void myCardResultReachesTheEngine() {
		start(GameRun.start());
		init();
		quickLogin();
		// The MyCard payment is started on JoySdk directly. The server marks the page's authCode
		// as paid before the result is returned.
		JoySdk.getInstance().myCardPay(true, activity, "gem_60", "30", "TWD", "E1001", "60 gems", "svc1");
		Intent page = started(9999);
		server.myCardPaid(page.getStringExtra("authCode"));
		// returnCode "1" with payResult "3" is expected to count as paid, giving order MC1000002.
		Intent data = new Intent().putExtra("PaySDK_Result", "{\"returnCode\":\"1\",\"payResult\":\"3\"}");
		shadowOf(activity).receiveResult(page, Activity.RESULT_OK, data);
		waitCall("GameChannel.nativePostPay()");
		assertTrue(GameRun.calls().contains(
				"GameChannel.nativePostBuyProductResult(true,gem_60,MC1000002,,,,)\nGameChannel.nativeSetPaid(true)\n"));
	}

	@Test
	public void facebookFriendsAndInvite() {
		// fb1 has friends fb2 and fb3; only fb2, whose last flag is true, is expected to reach the
		// engine.
		server.addFacebookUser("fb1", "Ann", "tok1", true);
		server.addFacebookUser("fb2", "Bob", "tok2", true);
		server.addFacebookUser("fb3", "Cy", "tok3", false);
		server.addFacebookFriend("fb1", "fb2");
		server.addFacebookFriend("fb1", "fb3");
		start(GameRun.start());
		init();
		facebookLogin(false);
		waitCall("GameChannel.nativePostLogon()");
		set("Name", "fb");
		channel.beginFetchFBFriens();
		waitCall("GameChannel.nativeEndSetFBFriends()");
		// The friend id is kw.Name "fb" joined with "fb2", read after nativeGetName.
		assertTrue(GameRun.calls().contains("GameChannel.nativeBeginSetFBFriends()\n"
				+ "GameChannel.nativeGetName()\nGameChannel.nativeAddFBFriend(fbfb2,Bob)\n"
				+ "GameChannel.nativeEndSetFBFriends()\n"));

		channel.beginInviteFBFriens("http://app.example/game", "http://app.example/icon.png");
		// The invite screen receives the app link URL, and an OK result yields a "success" notice.
		Intent invite = started(CallbackManagerImpl.REQUEST_APP_INVITE);
		assertEquals("http://app.example/game", invite.getStringExtra("applink_url"));
		shadowOf(activity).receiveResult(invite, Activity.RESULT_OK, new Intent());
		waitCall("GameChannel.nativeShowNoticeMsg(success)");
	}

	@Test
	public void statisticsReportsWithTheEnginesRole() {
		start(GameRun.start());
		set("UserID", "u1");
		set("CharacterID", "r1");
		set("CharacterName", "Ann");
		set("ServerID", "s1");
		// Without init or login, statistics use the role from kw properties. Two enteringGame
		// calls give one OnActive. createRole with an empty CharacterID reports nothing, then with
		// r1 reports once.
		channel.enteringGame();
		channel.enteringGame();
		set("CharacterID", "");
		channel.createRole();
		set("CharacterID", "r1");
		channel.createRole();
		// Arguments are order, money and product, as the OnBuy fields below show: Money "99",
		// ProductId "60".
		channel.serverPaySuccess("E1001", 99, 60);
		GameRun.waitFor("pay report", () -> reports("OnBuy").size() == 1);

		assertEquals(1, reports("OnActive").size());
		assertEquals(1, reports("OnCreateChar").size());
		Map<String, String> active = reports("OnActive").get(0);
		// GameId and SelfChannel are not set by this test.
		assertEquals("2001", active.get("GameId"));
		assertEquals("oumei", active.get("SelfChannel"));
		assertEquals("r1", active.get("RoleId"));
		assertEquals("s1", active.get("ServerId"));
		Map<String, String> buy = reports("OnBuy").get(0);
		assertEquals("E1001", buy.get("AppOrderId"));
		assertEquals("60", buy.get("ProductId"));
		assertEquals("99", buy.get("Money"));
		assertEquals("u1", buy.get("PlatformId"));
	}

	@Test
	public void exitAndBackReachTheEngine() {
		start(GameRun.start());
		channel.beginExit();
		ShadowLooper.idleMainLooper();
		// Both the exit request and the back press reach the engine only after GL work is drained.
		activity.onBackPressed();
		GameRun.drainGL(activity);
		assertTrue(GameRun.calls().contains("ActivityKernel.nativeRequestExit()\n"));
		assertTrue(GameRun.calls().contains("GameChannel.nativeClickBackBtn()\n"));
	}
}
