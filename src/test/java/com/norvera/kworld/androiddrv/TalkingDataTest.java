/*
 * Tests that TalkingData forwards engine analytics to TalkingData and AppsFlyer only after initGA
 * and initCpa have run, and in what form. Both call logs are cleared and the keys and channel id
 * are set as kw.* properties before any call, and the exact, ordered lines are compared at the
 * end.
 */
package com.norvera.kworld.androiddrv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static stubs.CallLog.APPS_FLYER;
import static stubs.CallLog.TALKING_DATA;

import com.zalvarex.yxzy.GameRun;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TalkingDataTest {

	@Test
	public void engineEventsReachTalkingDataAndAppsFlyerOnceStarted() {
		TalkingData td = GameRun.start().getTalkingData();
		TALKING_DATA.clear();
		APPS_FLYER.clear();
		System.setProperty("kw.GAKey", "ga-key");
		System.setProperty("kw.CpaKey", "cpa-key");
		System.setProperty("kw.FlyerKey", "af-key");
		System.setProperty("kw.ID", "oumei");

		// Calls made before init are dropped, not queued: neither o0 nor Early appears in the
		// lines below.
		td.chargeSuccess("o0");
		td.sendUserEvent("Early");
		assertTrue(TALKING_DATA.lines().isEmpty() && APPS_FLYER.lines().isEmpty());

		// Each init is called twice but logs once. initGA also sends a ClickIcon event and sets up
		// AppsFlyer, and TalkingDataGA.onResume follows the Cpa init.
		td.initGA();
		td.initGA();
		td.initCpa();
		td.initCpa();
		// The "guest" type is expected as ANONYMOUS.
		td.accountLogin("acc1", "guest", "S1");
		td.setAccountLevel(12);
		// Integer amounts are logged as doubles, e.g. 60 as 60.0.
		td.chargeRequest("o1", "gem_60", 1.99, "USD", 60, "google");
		td.chargeSuccess("o1");
		td.onDiamondReward(10, "daily");
		td.onPurchaseItem("sword", 1, 50);
		td.onItemUse("potion", 2);
		td.onMissionBegin("m1");
		td.onMissionCompleted("m1");
		td.onMissionFailed("m2", "timeout");
		td.pushUserEventParam("level", "12");
		td.sendUserEvent("LevelUp");
		// The amount 199 is expected in the log as 2.
		td.onCPAPay("acc1", "o1", 199, "google");

		assertEquals(Arrays.asList("TalkingDataGA.init(ga-key,oumei)", "TalkingDataGA.onEvent(ClickIcon,{=})",
				"TalkingDataAppCpa.init(cpa-key,oumei)", "TalkingDataGA.onResume()",
				"TDGAAccount.setAccount(acc1)", "TDGAAccount.setAccountType(ANONYMOUS)",
				"TDGAAccount.setGameServer(S1)", "TDGAAccount.setLevel(12)",
				"TDGAVirtualCurrency.onChargeRequest(o1,gem_60,1.99,USD,60.0,google)",
				"TDGAVirtualCurrency.onChargeSuccess(o1)", "TDGAVirtualCurrency.onReward(10.0,daily)",
				"TDGAItem.onPurchase(sword,1,50.0)", "TDGAItem.onUse(potion,2)", "TDGAMission.onBegin(m1)",
				"TDGAMission.onCompleted(m1)", "TDGAMission.onFailed(m2,timeout)",
				"TalkingDataGA.onEvent(LevelUp,{level=12})", "TalkingDataAppCpa.onPay(acc1,o1,2,google)"),
				TALKING_DATA.lines());
		// AppsFlyer gets a tutorial-completion event for each user event, and a purchase for the
		// charge success carrying the request's currency and price, 1.99 USD.
		assertEquals(Arrays.asList("AppsFlyerLib.setAppsFlyerKey(af-key)", "AppsFlyerLib.sendTracking()",
				"AppsFlyerLib.trackEvent(af_tutorial_completion,{af_content_id=ClickIcon, af_success=true})",
				"AppsFlyerLib.trackEvent(af_tutorial_completion,{af_content_id=LevelUp, af_success=true})",
				"AppsFlyerLib.trackEvent(af_purchase,{af_content_id=o1, af_content_type=charge, af_currency=USD, af_revenue=1.99})"),
				APPS_FLYER.lines());
	}
}
