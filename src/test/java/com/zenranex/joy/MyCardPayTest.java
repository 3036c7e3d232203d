/*
 * Tests the MyCard payment path of JoySdk under Robolectric, with a fresh JoyRun per test that
 * supplies the activity, a scripted server and the JSON results the SDK hands back. pay() starts
 * one payment with fixed data. Each test then checks four things: the screen started for result,
 * the orders TransDbHelper stores, the requests the server recorded per endpoint, and the results
 * taken under "pay235" for a payment and "pay239" for each left order. The tests expect a stored
 * order to disappear only once its receipt is verified; a cancelled pay screen leaves it for a
 * later check.
 */
package com.zenranex.joy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.utils.SPUtils;
import com.zalvarex.yxzy.GameRun;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import tw.com.mycard.paymentsdk.baseLib.Config;

@RunWith(RobolectricTestRunner.class)
public class MyCardPayTest {
	/**
	 * Built anew in setUp and stopped in tearDown, so no test sees another's server reports,
	 * results or activity.
	 */
	private JoyRun run;

	@Before
	public void setUp() {
		run = new JoyRun();
	}

	@After
	public void tearDown() {
		run.stop();
	}

	/**
	 * The MyCard orders the SDK has stored on the device; a verified order is expected to be gone
	 * from this list.
	 */
	private List<MyCardInf> rows() {
		return TransDbHelper.getInstance(run.activity).selectMycardList();
	}

	/**
	 * The arguments are fixed so the reports can be matched; for example "s1" must reach the
	 * create-order request as serverid.
	 */
	private void pay() {
		JoySdk.getInstance().myCardPay(true, run.activity, "mc_150", "150", "TWD", "role=7", "150 Gems",
				"svc01", "s1", "INGAME", "item01");
	}

	@Test
	public void paidResultIsVerifiedAndReported() throws Exception {
		run.login();
		pay();
		// The pay screen must be started with request code 9999 and with the auth code that was
		// stored for the new order.
		IntentForResult screen = run.screen();
		assertEquals(9999, screen.requestCode);
		MyCardInf row = rows().get(0);
		assertEquals(row.mycardauth, screen.intent.getStringExtra("authCode"));
		assertEquals("s1", run.server.reports("/api/v1/MyCardCreateOrder.ashx").get(0).get("serverid"));

		// Marks that auth code paid on the server, so the verify request made after the result can
		// succeed.
		run.server.myCardPaid(row.mycardauth);

		// An OK result whose PaySDK_Result JSON has returnCode 1 and payResult 3 must end as
		// joyCode 1 below.
		run.answer(Activity.RESULT_OK, new Intent().putExtra(Config.PaySDK_Result,
				"{\"returnCode\":\"1\",\"payResult\":\"3\",\"MyCardTradeNo\":\"MC01\"}"));
		JSONObject r = new JSONObject(run.take("pay235"));
		assertEquals(1, r.getInt("joyCode"));
		assertEquals(row.order, r.getString("order"));
		assertEquals(row.mycardauth, run.server.reports("/api/v1/MyCardVerifyReceipt.ashx").get(0).get("authcode"));
		// Once verified, the order must be removed from the stored list.
		assertTrue(rows().isEmpty());
	}

	@Test
	public void refusedOrderAndUnpaidResultFail() throws Exception {
		pay(); // before a login: no order, and nothing more is requested
		// A refused order reports joyCode 3, unlike the 4 a cancelled pay screen gives below.
		assertEquals(3, new JSONObject(run.take("pay235")).getInt("joyCode"));

		run.login();
		pay();
		run.answer(Activity.RESULT_CANCELED, null); // the user backs out
		assertEquals(4, new JSONObject(run.take("pay235")).getInt("joyCode"));
		assertTrue(run.server.reports("/api/v1/MyCardVerifyReceipt.ashx").isEmpty());
		assertTrue(run.server.refused("/api/v1/MyCardCreateOrder.ashx").isEmpty());
		// The left results are printed as the failure message, so any that remain show in the
		// report.
		assertTrue(run.left("pay").toString(), run.left("pay").isEmpty());
	}

	@Test
	public void leftOrdersAreVerifiedAfterARestart() throws Exception {
		run.login();
		pay();
		run.answer(Activity.RESULT_CANCELED, null); // the user backs out; the order stays
		assertEquals(4, new JSONObject(run.take("pay235")).getInt("joyCode"));
		// The cancelled first order is still stored when this second one is created.
		pay();
		// The user pays, and the app ends while the pay page is open; an older order the platform
		// never issued is left too.
		run.server.myCardPaid(run.screen().intent.getStringExtra("authCode"));
		// An order with auth code A9 that the server never created, added straight to the store.
		MyCardInf lost = new MyCardInf();
		lost.order = "MC9";
		lost.productid = "mc_150";
		lost.mycardauth = "A9";
		TransDbHelper.getInstance(run.activity).insert(lost);
		// The session ends too: the first check is refused for its token and keeps every order.
		NetHandler.getInstance().loginOut(SPUtils.getUserString(run.activity, "token"), 1, data -> {});
		// Polls until the server has seen the logout, so the check below runs with the ended
		// session.
		GameRun.waitFor("logout", () -> !run.server.reports("/api/v1/Logout.ashx").isEmpty());
		// Starts the SDK again as after a restart of the app.
		JoySdk.getInstance().init(run.activity, run);
		JoySdk.getInstance().myCardPaySingleLeak();
		for (int i = 0; i < 3; i++) {
			// One result per stored order, each with code 4, and none of the three orders is
			// dropped.
			assertEquals(4, new JSONObject(run.take("pay239")).getInt("code"));
		}
		assertEquals(3, rows().size());
		run.login();

		JoySdk.getInstance().myCardPaySingleLeak();
		List<String> codes = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			JSONObject r = new JSONObject(run.take("pay239"));
			codes.add(r.optString("code") + "/" + r.getInt("joyCode"));
		}
		// Sorting makes the check independent of the order in which the three results arrive.
		Collections.sort(codes);
		// paid; never issued; backed out, so not paid
		assertEquals(Arrays.asList("1/1", "6/3", "7/3"), codes);
		assertTrue(rows().isEmpty());
		// Only one verify report is recorded over the whole test, although the three orders were
		// checked in two rounds.
		assertEquals(1, run.server.reports("/api/v1/MyCardVerifyReceipt.ashx").size());
	}
}
