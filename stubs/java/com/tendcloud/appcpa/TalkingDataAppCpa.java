// Stand-in for TalkingData's ad-tracking (CPA) entry: each call is recorded in
// stubs.CallLog.TALKING_DATA (the context argument left out).
package com.tendcloud.appcpa;

import static stubs.CallLog.TALKING_DATA;

import android.content.Context;

/**
 * No call sends anything to TalkingData as the real SDK does; each only appends its name and
 * arguments to the shared log.
 */
public class TalkingDataAppCpa {

    public static void init(Context context, String appId, String channelId) {
        TALKING_DATA.record("TalkingDataAppCpa.init", appId, channelId);
    }

    public static void onRegister(String accountId) {
        TALKING_DATA.record("TalkingDataAppCpa.onRegister", accountId);
    }

    public static void onLogin(String accountId) {
        TALKING_DATA.record("TalkingDataAppCpa.onLogin", accountId);
    }

    public static void onPay(String accountId, String orderId, int amount, String currencyType) {
        TALKING_DATA.record("TalkingDataAppCpa.onPay", accountId, orderId, amount, currencyType);
    }

    public static void onCustEvent1() {
        TALKING_DATA.record("TalkingDataAppCpa.onCustEvent1");
    }

    public static void onCustEvent2() {
        TALKING_DATA.record("TalkingDataAppCpa.onCustEvent2");
    }

    public static void onCustEvent3() {
        TALKING_DATA.record("TalkingDataAppCpa.onCustEvent3");
    }

    public static void onCustEvent4() {
        TALKING_DATA.record("TalkingDataAppCpa.onCustEvent4");
    }

    public static void onCustEvent5() {
        TALKING_DATA.record("TalkingDataAppCpa.onCustEvent5");
    }

    public static void onCustEvent6() {
        TALKING_DATA.record("TalkingDataAppCpa.onCustEvent6");
    }

    public static void onCustEvent7() {
        TALKING_DATA.record("TalkingDataAppCpa.onCustEvent7");
    }

    public static void onCustEvent8() {
        TALKING_DATA.record("TalkingDataAppCpa.onCustEvent8");
    }

    public static void onCustEvent9() {
        TALKING_DATA.record("TalkingDataAppCpa.onCustEvent9");
    }

    public static void onCustEvent10() {
        TALKING_DATA.record("TalkingDataAppCpa.onCustEvent10");
    }
}
