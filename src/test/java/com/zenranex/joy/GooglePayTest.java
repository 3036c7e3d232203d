/*
 * Tests in-app billing (pay, querySkus and checkOngoingPurchases) against the IabHelper store,
 * with two products registered in setUp. A pay stores a row in the transaction database keyed by
 * the developer payload and opens the purchase screen with request code 10001. Once the answer
 * arrives, the purchase is consumed, verified on the server and its row deleted. rows() reads that
 * table and owned() asks the store whether a sku is still unconsumed, so the tests can check each
 * step of the path.
 */
package com.zenranex.joy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.pay.IabHelper;
import com.google.pay.Inventory;
import com.utils.SPUtils;
import com.zalvarex.yxzy.GameRun;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {
	private JoyRun run;

	@Before
	public void setUp() {
		run = new JoyRun();
		// Prices are given in micros, so 990000 stands for 0.99 and 4990000 for 4.99.
		IabHelper.registerProduct("gem_60", "inapp", "$0.99", "60 Gems", 990000, "USD");
		IabHelper.registerProduct("gem_300", "inapp", "$4.99", "300 Gems", 4990000, "USD");
	}

	@After
	public void tearDown() {
		run.stop();
	}

	private List<TransInf> rows() {
		return new TransDbHelper(run.activity).select();
	}

	/** The purchase the store returns when the user buys on the purchase screen. */
	private Intent bought(Intent screen) throws Exception {
		JSONObject p = new JSONObject().put("orderId", "GPA.1-" + screen.getStringExtra("sku"))
				.put("productId", screen.getStringExtra("sku")).put("purchaseState", 0)
				.put("developerPayload", screen.getStringExtra("developerPayload"))
				.put("purchaseToken", "tok-" + screen.getStringExtra("sku"));
		return new Intent().putExtra(IabHelper.RESPONSE_INAPP_PURCHASE_DATA, p.toString())
				.putExtra(IabHelper.RESPONSE_INAPP_SIGNATURE, "sig");
	}

	/**
	 * Uses a new helper to query the inventory; its listener runs on the main looper, hence the
	 * idle before inv[0] is read.
	 */
	private boolean owned(String sku) {
		IabHelper h = new IabHelper(run.activity, "");
		h.startSetup(null);
		Inventory[] inv = new Inventory[1];
		h.queryInventoryAsync((r, i) -> inv[0] = i);
		ShadowLooper.idleMainLooper();
		return inv[0].hasPurchase(sku);
	}

	@Test
	public void payIsBoughtConsumedVerifiedAndReported() throws Exception {
		run.login();
		JoySdk.getInstance().pay("gem_60", "role=7", 234);
		IntentForResult screen = run.screen();
		assertEquals(10001, screen.requestCode);
		// The row is written before the screen is answered, with the payload as its order and a
		// non-empty ext.
		String order = screen.intent.getStringExtra(IabHelper.EXTRA_DEVELOPER_PAYLOAD);
		TransInf row = rows().get(0);
		assertEquals(order, row.order);
		assertFalse(row.ext.isEmpty());

		run.answer(Activity.RESULT_OK, bought(screen.intent));
		JSONObject r = new JSONObject(run.take("pay234"));
		assertEquals(1, r.getInt("joyCode"));
		// The game is given the row's ext as the order, while the server verification receives the
		// payload.
		assertEquals(row.ext, r.getString("order"));
		assertEquals("gem_60", r.getString("sku"));
		assertEquals(order, run.server.reports("/api/v1/GoogleVerifyReceipt.ashx").get(0).get("order"));
		assertTrue(rows().isEmpty());
		assertFalse(owned("gem_60"));
	}

	@Test
	public void payFailuresReportTheirJoyCodes() throws Exception {
		// Without a login, pay reports joyCode 3 and no order request reaches the server.
		JoySdk.getInstance().pay("gem_60", "role=7", 234); // before a login
		assertEquals(3, new JSONObject(run.take("pay234")).getInt("joyCode"));
		assertTrue(run.server.reports("/api/v1/GoogleCreateOrder.ashx").isEmpty());

		run.login();
		JoySdk.getInstance().pay("gem_60", "role=7", 234);
		// A cancel gives joyCode 4 but keeps the stored row.
		run.answer(Activity.RESULT_CANCELED, null);
		assertEquals(4, new JSONObject(run.take("pay234")).getInt("joyCode"));
		assertEquals(1, rows().size());

		// An unknown sku fails with 4, empty cp info fails with 2, and missing Play services gives
		// 5.
		JoySdk.getInstance().pay("gem_999", "role=7", 234);
		assertEquals(4, new JSONObject(run.take("pay234")).getInt("joyCode"));
		JoySdk.getInstance().pay("gem_60", "", 234);
		JSONObject r = new JSONObject(run.take("pay234"));
		assertEquals(2, r.getInt("joyCode"));
		assertEquals("cpinfo is empty", r.getString("data"));
		GoogleApiAvailability.setAvailability(ConnectionResult.SERVICE_MISSING);
		JoySdk.getInstance().pay("gem_60", "role=7", 234);
		assertEquals(5, new JSONObject(run.take("pay234")).getInt("joyCode"));
	}

	@Test
	public void querySkusListsTheStoreProducts() throws Exception {
		// The unknown gem_999 is dropped and the rest come back in request order;
		// priceAmountMicros is reported as a decimal amount, so 4990000 becomes 4.99.
		JoySdk.getInstance().querySkus(new ArrayList<String>(Arrays.asList("gem_300", "gem_999", "gem_60")), 234);
		JSONArray skus = new JSONObject(run.take("pay238")).getJSONArray("skus");
		assertEquals(2, skus.length());
		JSONObject s = skus.getJSONObject(0);
		assertEquals("gem_300", s.getString("sku"));
		assertEquals("$4.99", s.getString("price"));
		assertEquals("300 Gems", s.getString("title"));
		assertEquals("inapp", s.getString("type"));
		assertEquals("4.99", s.getString("priceAmountMicros"));
		assertEquals("USD", s.getString("priceCurrencyCode"));
		assertEquals("gem_60", skus.getJSONObject(1).getString("sku"));

		// Without Play services, the reply is a plain string rather than JSON.
		GoogleApiAvailability.setAvailability(ConnectionResult.SERVICE_MISSING);
		JoySdk.getInstance().querySkus(new ArrayList<String>(Arrays.asList("gem_60")), 234);
		assertEquals("No Google framework", run.take("pay238"));
	}

	@Test
	public void ongoingPurchasesAreConsumedAndEveryStoredOneVerified() throws Exception {
		run.login();
		// The cancelled purchase leaves one stored row for gem_300.
		JoySdk.getInstance().pay("gem_300", "role=7", 234);
		run.answer(Activity.RESULT_CANCELED, null);
		run.take("pay234");
		JoySdk.getInstance().pay("gem_60", "role=7", 234);
		IntentForResult screen = run.screen();
		String order = screen.intent.getStringExtra(IabHelper.EXTRA_DEVELOPER_PAYLOAD);
		// Bought, and the app ends before the purchase is consumed.
		run.answer(Activity.RESULT_OK, bought(screen.intent));
		// Ending before consumption leaves both rows stored and gem_60 still owned.
		JoySdk.getInstance().onDestroy(run.activity);
		assertEquals(2, rows().size());
		assertTrue(owned("gem_60"));
		// The session ends too: the check after the restart is refused for its token and keeps both rows.
		NetHandler.getInstance().loginOut(SPUtils.getUserString(run.activity, "token"), 1, data -> {});
		GameRun.waitFor("logout", () -> !run.server.reports("/api/v1/Logout.ashx").isEmpty());

		// After a re-init, the check lists gem_60 then gem_300, and both verifications are refused
		// while the old token is logged out.
		JoySdk.getInstance().init(run.activity, run);
		JoySdk.getInstance().checkOngoingPurchases(Arrays.asList("gem_60", "gem_300"));
		JSONObject r = new JSONObject(run.take("pay236"));
		assertEquals("success", r.getString("msg"));
		assertEquals("gem_60", r.getJSONArray("trans").getJSONObject(0).getString("sku"));
		assertEquals("gem_300", r.getJSONArray("trans").getJSONObject(1).getString("sku"));
		GameRun.waitFor("token refused", () -> run.server.refused("/api/v1/GoogleVerifyReceipt.ashx").size() == 2);
		// After a new login, the check verifies and deletes both rows, the refused count ends at
		// 3, and gem_60 is consumed.
		run.login();
		JoySdk.getInstance().checkOngoingPurchases(Arrays.asList("gem_60", "gem_300"));
		run.take("pay236");
		GameRun.waitFor("rows verified", () -> rows().isEmpty());
		assertEquals(order, run.server.reports("/api/v1/GoogleVerifyReceipt.ashx").get(0).get("order"));
		assertEquals(3, run.server.refused("/api/v1/GoogleVerifyReceipt.ashx").size());
		assertFalse(owned("gem_60"));
	}
}
