// Stand-in for TalkingData's ad-tracking (CPA) entry: each call is recorded in
// com.tendcloud.tenddata.CallLog (the context argument left out).
package com.tendcloud.appcpa;

import android.content.Context;

import com.tendcloud.tenddata.CallLog;

public class TalkingDataAppCpa {

    public static void init(Context context, String appId, String channelId) {
        CallLog.record("TalkingDataAppCpa.init", appId, channelId);
    }

    public static void onRegister(String accountId) {
        CallLog.record("TalkingDataAppCpa.onRegister", accountId);
    }

    public static void onLogin(String accountId) {
        CallLog.record("TalkingDataAppCpa.onLogin", accountId);
    }

    public static void onPay(String accountId, String orderId, int amount, String currencyType) {
        CallLog.record("TalkingDataAppCpa.onPay", accountId, orderId, amount, currencyType);
    }

    public static void onCustEvent1() {
        CallLog.record("TalkingDataAppCpa.onCustEvent1");
    }

    public static void onCustEvent2() {
        CallLog.record("TalkingDataAppCpa.onCustEvent2");
    }

    public static void onCustEvent3() {
        CallLog.record("TalkingDataAppCpa.onCustEvent3");
    }

    public static void onCustEvent4() {
        CallLog.record("TalkingDataAppCpa.onCustEvent4");
    }

    public static void onCustEvent5() {
        CallLog.record("TalkingDataAppCpa.onCustEvent5");
    }

    public static void onCustEvent6() {
        CallLog.record("TalkingDataAppCpa.onCustEvent6");
    }

    public static void onCustEvent7() {
        CallLog.record("TalkingDataAppCpa.onCustEvent7");
    }

    public static void onCustEvent8() {
        CallLog.record("TalkingDataAppCpa.onCustEvent8");
    }

    public static void onCustEvent9() {
        CallLog.record("TalkingDataAppCpa.onCustEvent9");
    }

    public static void onCustEvent10() {
        CallLog.record("TalkingDataAppCpa.onCustEvent10");
    }
}
