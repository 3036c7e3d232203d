// Stand-in for TalkingData's TDGAItem: each call is recorded in stubs.CallLog.TALKING_DATA.
package com.tendcloud.tenddata;

import static stubs.CallLog.TALKING_DATA;

public class TDGAItem {

    public static void onPurchase(String item, int itemNumber, double priceInVirtualCurrency) {
        TALKING_DATA.record("TDGAItem.onPurchase", item, itemNumber, priceInVirtualCurrency);
    }

    public static void onUse(String item, int itemNumber) {
        TALKING_DATA.record("TDGAItem.onUse", item, itemNumber);
    }
}
