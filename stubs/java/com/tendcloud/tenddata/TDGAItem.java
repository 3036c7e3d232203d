// Stand-in for TalkingData's TDGAItem: each call is recorded in CallLog.
package com.tendcloud.tenddata;

public class TDGAItem {

    public static void onPurchase(String item, int itemNumber, double priceInVirtualCurrency) {
        CallLog.record("TDGAItem.onPurchase", item, itemNumber, priceInVirtualCurrency);
    }

    public static void onUse(String item, int itemNumber) {
        CallLog.record("TDGAItem.onUse", item, itemNumber);
    }
}
