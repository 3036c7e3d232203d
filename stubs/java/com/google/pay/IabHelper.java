// Stand-in for the Play billing helper (IabHelper) over a store stand-in kept in statics: the
// products a test registers (registerProduct) and the purchases the user owns and has not
// consumed. Setup answers billing available. A purchase comes only from the result of the
// stand-in purchase screen (PurchaseActivity) that the run hands to handleActivityResult.
// Setup, queries and consumes answer on the main looper, as the real helper does.
package com.google.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike the real helper, this one binds no billing service: the store is held in static maps that
 * every instance shares, so purchases and consumes made through one helper show in all others and
 * persist until clearStore.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;
    public static final int IABHELPER_INVALID_CONSUMPTION = -1010;

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    // Extras of the purchase screen's result.
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";

    // Extras of the intent that starts PurchaseActivity.
    public static final String EXTRA_SKU = "sku";
    public static final String EXTRA_ITEM_TYPE = "itemType";
    public static final String EXTRA_DEVELOPER_PAYLOAD = "developerPayload";

    private static final String TAG = "IabHelper";

    // The store stand-in: registered products by sku, and owned (unconsumed) purchases by sku.
    private static final Map<String, SkuDetails> sProducts = new LinkedHashMap<String, SkuDetails>();
    private static final Map<String, Purchase> sOwned = new LinkedHashMap<String, Purchase>();

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface QuerySkuDetailsFinishedListener {
        void onQuerySkuDetailsFinished(IabResult result, List<SkuDetails> skuDetails);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    // Test hook: puts a product into the store (type "inapp" or "subs"; price as shown, e.g.
    // "$0.99"; priceAmountMicros e.g. 990000; currencyCode e.g. "USD").
    public static void registerProduct(String sku, String type, String price, String title,
            long priceAmountMicros, String currencyCode) {
        registerProduct(sku, type, price, title, "", priceAmountMicros, currencyCode);
    }

    public static void registerProduct(String sku, String type, String price, String title,
            String description, long priceAmountMicros, String currencyCode) {
        try {
            JSONObject o = new JSONObject();
            o.put("productId", sku);
            o.put("type", type);
            o.put("price", price);
            o.put("price_amount_micros", priceAmountMicros);
            o.put("price_currency_code", currencyCode);
            o.put("title", title);
            o.put("description", description);
            SkuDetails d = new SkuDetails(o.toString());
            synchronized (IabHelper.class) {
                sProducts.put(sku, d);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    // Test hook: empties the store (products and owned purchases).
    public static synchronized void clearStore() {
        sProducts.clear();
        sOwned.clear();
    }

    private final Context mContext;
    private final String mPublicKey;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;
    private boolean mSetupDone = false;
    private boolean mDisposed = false;

    // The purchase flow waiting for its activity result.
    private int mRequestCode;
    private String mPurchasingItemType;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    // The public key would check purchase signatures; the stand-in does not check them.
    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        mPublicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        if (mSetupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        // mSetupDone is set before the answer is posted, so queries work at once; the real helper
        // sets it only after the service connects and reports billing support.
        mSetupDone = true;
        logDebug("Setup for " + mContext.getPackageName());
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK,
                            "Setup successful."));
                }
            }
        });
    }

    /**
     * There is no service to unbind; only flags change, so later calls throw and callbacks already
     * posted are dropped by post.
     */
    public void dispose() {
        logDebug("Disposing.");
        mSetupDone = false;
        mDisposed = true;
        mPurchaseListener = null;
    }

    // The owned purchases, with the details of their products.
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        checkNotDisposed();
        checkSetupDone("queryInventory");
        post(new Runnable() {
            @Override
            public void run() {
                Inventory inv = new Inventory();
                synchronized (IabHelper.class) {
                    for (Purchase p : sOwned.values()) {
                        inv.addPurchase(p);
                        SkuDetails d = sProducts.get(p.getSku());
                        if (d != null) {
                            inv.addSkuDetails(d);
                        }
                    }
                }
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK,
                        "Inventory refresh successful."), inv);
            }
        });
    }

    // Details of the registered products of the given type among skus, in the order asked;
    // unknown skus are left out.
    public void querySkuDetailsAsync(List<String> skus, final String itemType,
            final QuerySkuDetailsFinishedListener listener) {
        checkNotDisposed();
        checkSetupDone("querySkuDetails");
        final List<String> asked = new ArrayList<String>(skus);
        post(new Runnable() {
            @Override
            public void run() {
                List<SkuDetails> found = new ArrayList<SkuDetails>();
                synchronized (IabHelper.class) {
                    for (String sku : asked) {
                        SkuDetails d = sProducts.get(sku);
                        if (d != null && d.getType().equals(itemType) && !found.contains(d)) {
                            found.add(d);
                        }
                    }
                }
                listener.onQuerySkuDetailsFinished(new IabResult(BILLING_RESPONSE_RESULT_OK,
                        "Sku details query successful."), found);
            }
        });
    }

    // Starts PurchaseActivity for result with the extras sku, itemType and developerPayload. An
    // unknown product (4) or one already owned (7) fails at once without a screen.
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        // Unlike the real helper, no check is made for another async operation still in progress.
        checkNotDisposed();
        checkSetupDone("launchPurchaseFlow");
        int response = BILLING_RESPONSE_RESULT_OK;
        synchronized (IabHelper.class) {
            SkuDetails d = sProducts.get(sku);
            // The real helper takes these answers from the store's buy-intent request; here the
            // static maps decide, and only registered products of type inapp get through.
            if (d == null || !ITEM_TYPE_INAPP.equals(d.getType())) {
                response = BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE;
            } else if (sOwned.containsKey(sku)) {
                response = BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED;
            }
        }
        if (response != BILLING_RESPONSE_RESULT_OK) {
            logDebug("Unable to buy item " + sku + ", response " + response);
            if (listener != null) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
            }
            return;
        }
        Intent intent = new Intent(act, PurchaseActivity.class);
        intent.putExtra(EXTRA_SKU, sku);
        intent.putExtra(EXTRA_ITEM_TYPE, ITEM_TYPE_INAPP);
        intent.putExtra(EXTRA_DEVELOPER_PAYLOAD, extraData);
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        mPurchasingItemType = ITEM_TYPE_INAPP;
        act.startActivityForResult(intent, requestCode);
    }

    // Handles the purchase screen's result for the pending flow's request code (else false).
    // RESULT_OK with RESPONSE_CODE 0 (or none), INAPP_PURCHASE_DATA and INAPP_DATA_SIGNATURE: the
    // purchase becomes owned and the listener gets success. RESULT_OK with another RESPONSE_CODE:
    // failure with that code. RESULT_CANCELED: -1005. No data: -1002.
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (mPurchaseListener == null || requestCode != mRequestCode) {
            return false;
        }
        checkNotDisposed();
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        String itemType = mPurchasingItemType;
        mPurchaseListener = null;

        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE,
                    "Null data in IAB result"), null);
            return true;
        }
        int responseCode = getResponseCodeFromIntent(data);
        // No signature check comes first: any purchase data with a non-null signature is accepted
        // and becomes owned, where the real helper would fail it with a verification error.
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
            String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
            if (purchaseData == null || dataSignature == null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_ERROR,
                        "IAB returned null purchaseData or dataSignature"), null);
                return true;
            }
            Purchase purchase;
            try {
                purchase = new Purchase(itemType, purchaseData, dataSignature);
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE,
                        "Failed to parse purchase data."), null);
                return true;
            }
            synchronized (IabHelper.class) {
                sOwned.put(purchase.getSku(), purchase);
            }
            logDebug("Purchase successful: " + purchaseData);
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"),
                    purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(responseCode,
                    "Problem purchashing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED,
                    "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
                    "Unknown purchase response."), null);
        }
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        checkNotDisposed();
        checkSetupDone("consume");
        post(new Runnable() {
            @Override
            public void run() {
                IabResult result = consume(purchase);
                if (listener != null) {
                    listener.onConsumeFinished(purchase, result);
                }
            }
        });
    }

    public void consumeAsync(List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
        checkNotDisposed();
        checkSetupDone("consume");
        final List<Purchase> list = new ArrayList<Purchase>(purchases);
        post(new Runnable() {
            @Override
            public void run() {
                List<IabResult> results = new ArrayList<IabResult>();
                for (Purchase p : list) {
                    results.add(consume(p));
                }
                if (listener != null) {
                    listener.onConsumeMultiFinished(list, results);
                }
            }
        });
    }

    // Removes an owned in-app purchase, found by its token.
    private IabResult consume(Purchase purchase) {
        if (!ITEM_TYPE_INAPP.equals(purchase.getItemType())) {
            return new IabResult(IABHELPER_INVALID_CONSUMPTION, "Items of type '"
                    + purchase.getItemType() + "' can't be consumed.");
        }
        String token = purchase.getToken();
        if (token == null || token.isEmpty()) {
            return new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: "
                    + purchase.getSku());
        }
        // The token is looked up in the static map rather than sent to the service; a token that
        // no owned purchase holds gives ITEM_NOT_OWNED (8).
        synchronized (IabHelper.class) {
            for (Map.Entry<String, Purchase> e : sOwned.entrySet()) {
                if (token.equals(e.getValue().getToken())) {
                    sOwned.remove(e.getKey());
                    logDebug("Successfully consumed sku: " + purchase.getSku());
                    return new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku "
                            + purchase.getSku());
                }
            }
        }
        return new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Error consuming sku "
                + purchase.getSku());
    }

    private static int getResponseCodeFromIntent(Intent data) {
        Object o = data.getExtras() == null ? null : data.getExtras().get(RESPONSE_CODE);
        if (o == null) {
            return BILLING_RESPONSE_RESULT_OK;
        } else if (o instanceof Integer) {
            return (Integer) o;
        } else if (o instanceof Long) {
            return (int) (long) (Long) o;
        }
        throw new RuntimeException("Unexpected type for intent response code: "
                + o.getClass().getName());
    }

    // Delivers on the main looper unless the helper was disposed of meanwhile.
    private void post(final Runnable r) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mDisposed) {
                    r.run();
                }
            }
        });
    }

    private void checkNotDisposed() {
        if (mDisposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
    }

    private void checkSetupDone(String operation) {
        if (!mSetupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: "
                    + operation);
        }
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d(TAG, msg);
        }
    }
}
