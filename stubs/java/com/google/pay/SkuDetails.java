// Stand-in for the Play billing helper's SkuDetails: one product of the store stand-in, held as
// JSON in the shape the billing service gives (productId, type, price, price_amount_micros,
// price_currency_code, title, description).
package com.google.pay;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String mJson;
    private final String mSku;
    private final String mType;
    private final String mPrice;
    private final long mPriceAmountMicros;
    private final String mPriceCurrencyCode;
    private final String mTitle;
    private final String mDescription;

    public SkuDetails(String json) throws JSONException {
        mJson = json;
        JSONObject o = new JSONObject(json);
        mSku = o.optString("productId");
        mType = o.optString("type");
        mPrice = o.optString("price");
        mPriceAmountMicros = o.optLong("price_amount_micros");
        mPriceCurrencyCode = o.optString("price_currency_code");
        mTitle = o.optString("title");
        mDescription = o.optString("description");
    }

    public String getSku() {
        return mSku;
    }

    public String getType() {
        return mType;
    }

    public String getPrice() {
        return mPrice;
    }

    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    // The product JSON.
    @Override
    public String toString() {
        // The real class prefixes "SkuDetails:"; Inventory.toString parses the bare JSON given
        // here.
        return mJson;
    }
}
