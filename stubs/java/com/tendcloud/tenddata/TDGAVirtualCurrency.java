// Stand-in for TalkingData's TDGAVirtualCurrency: each call is recorded in stubs.CallLog.TALKING_DATA.
package com.tendcloud.tenddata;

import static stubs.CallLog.TALKING_DATA;

public class TDGAVirtualCurrency {

    /**
     * Only records its arguments; unlike the SDK, nothing is sent to TalkingData.
     */
    public static void onChargeRequest(String orderId, String iapId, double currencyAmount,
            String currencyType, double virtualCurrencyAmount, String paymentType) {
        TALKING_DATA.record("TDGAVirtualCurrency.onChargeRequest", orderId, iapId, currencyAmount,
                currencyType, virtualCurrencyAmount, paymentType);
    }

    public static void onChargeSuccess(String orderId) {
        TALKING_DATA.record("TDGAVirtualCurrency.onChargeSuccess", orderId);
    }

    public static void onReward(double virtualCurrencyAmount, String reason) {
        TALKING_DATA.record("TDGAVirtualCurrency.onReward", virtualCurrencyAmount, reason);
    }
}
