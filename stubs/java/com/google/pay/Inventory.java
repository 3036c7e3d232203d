// Stand-in for the Play billing helper's Inventory: the owned purchases and the product details
// that a query returned.
package com.google.pay;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, SkuDetails> mSkuMap = new LinkedHashMap<String, SkuDetails>();
    private final Map<String, Purchase> mPurchaseMap = new LinkedHashMap<String, Purchase>();

    Inventory() {
    }

    void addSkuDetails(SkuDetails d) {
        mSkuMap.put(d.getSku(), d);
    }

    void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }

    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }

    public boolean hasDetails(String sku) {
        return mSkuMap.containsKey(sku);
    }

    // JSON, since callers parse this text:
    // {"skuDetails":[<product JSON>...],"purchases":[<purchase JSON>...]}
    @Override
    public String toString() {
        JSONObject obj = new JSONObject();
        try {
            JSONArray details = new JSONArray();
            for (SkuDetails d : mSkuMap.values()) {
                details.put(new JSONObject(d.toString()));
            }
            JSONArray purchases = new JSONArray();
            for (Purchase p : mPurchaseMap.values()) {
                purchases.put(new JSONObject(p.getOriginalJson()));
            }
            obj.put("skuDetails", details);
            obj.put("purchases", purchases);
        } catch (JSONException e) {
            // both were parsed when they were made
        }
        return obj.toString();
    }
}
