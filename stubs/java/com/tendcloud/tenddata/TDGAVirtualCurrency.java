// Stand-in for TalkingData's TDGAVirtualCurrency: each call is recorded in CallLog.
package com.tendcloud.tenddata;

public class TDGAVirtualCurrency {

    public static void onChargeRequest(String orderId, String iapId, double currencyAmount,
            String currencyType, double virtualCurrencyAmount, String paymentType) {
        CallLog.record("TDGAVirtualCurrency.onChargeRequest", orderId, iapId, currencyAmount,
                currencyType, virtualCurrencyAmount, paymentType);
    }

    public static void onChargeSuccess(String orderId) {
        CallLog.record("TDGAVirtualCurrency.onChargeSuccess", orderId);
    }

    public static void onReward(double virtualCurrencyAmount, String reason) {
        CallLog.record("TDGAVirtualCurrency.onReward", virtualCurrencyAmount, reason);
    }
}
