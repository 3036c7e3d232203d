/*
 * Runs consumable in-app purchases through the billing helper, and restores purchases that were
 * never consumed. Every outcome goes back to the caller as a JSON string with a "joyCode" field. A
 * purchase goes from pay, to a SKU detail query, to two server order requests through NetHandler,
 * to payInGoogle launching the billing flow, to mPurchaseFinishedListener; that listener stores
 * the transaction in TransDbHelper, consumes it and asks the server to verify it.
 * queryInventoryAsync uses the same store for purchases left unconsumed, consumes them together
 * and then calls verifyLeakGooglePay. init must run first because it creates mHelper and
 * mDbHelper, and a purchase's state lives in the single fields mCurTrans and mOnPay.
 */
package com.zenranex.joy;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.pay.IabHelper;
import com.google.pay.IabResult;
import com.google.pay.Inventory;
import com.google.pay.Purchase;
import com.google.pay.SkuDetails;
import com.utils.JoySdkLogger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePay {

    public static final String CHANNEL_NAME = "haiwai";
    /**
     * Passed to OnInit.onInit in place of a billing response code when creating the helper or
     * starting setup throws.
     */
    private static final int PLAY_SERVICES_ERROR = 100;
    /**
     * Request code for the Play services error dialog in checkPlayServices. It is separate from
     * the 10001 request code that purchase flows use.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;
    /**
     * 当前处理的交易信息
     */
    private TransInf mCurTrans = null;
    /**
     * Local store of transactions. payInGoogle writes a row before launching the flow, and the
     * purchase listener rewrites it with the purchase data. The only removal that is not followed
     * by a fresh insert happens after the server answers code 1, so a surviving row marks a
     * purchase not yet confirmed by the server.
     */
    private TransDbHelper mDbHelper = null;
    /**
     * Set in init and passed to the NetHandler verification calls, which may run later than the
     * activity given to pay.
     */
    private Activity mActivity;
    /**
     * 谷歌内购调起和处理结果回调接口对象
     */
    private OnPay mOnPay;

    /**
     * Google Play支付辅助
     */
    private IabHelper mHelper;

    /**
     * 查询已购商品的回调
     */
    private OnQueryInventory mOnQueryInventory;

    /**
     * Filled from the caller's list by queryInventoryAsync. The inventory listener walks only
     * these SKUs, so owned items outside this list are neither stored nor consumed.
     */
    private ArrayList<String> mCurQuerySkus = new ArrayList<String>();

    /**
     * 支付结束后的回调
     */
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // Any failed billing result is reported with joyCode 4 and the result text, and
            // nothing is stored.
            if (result.isFailure()) {
                JoySdkLogger.d("JoySdk, 谷歌支付失败, 原因:" + result.getMessage());
                mOnPay.onPay(false, jsonFromResult(4, result.toString()));
                mOnPay=null;
                return;
            }
            // A finished purchase for a SKU other than the current transaction's is ignored
            // without a callback, so mOnPay is left set.
            if (!purchase.getSku().equals(mCurTrans.sku)) {
                return;
            }
            JoySdkLogger.d("JoySdk, 谷歌支付启动成功, 支付信息：" + purchase.getOriginalJson() + ", "
                    + purchase.getItemType());

            // These purchase fields are copied into the transaction so the stored row and the
            // server verification request both carry the proof of purchase.
            mCurTrans.googleOrder = purchase.getOrderId();
            mCurTrans.googleSignature = purchase.getSignature();
            mCurTrans.googlePurchaseData = purchase.getOriginalJson();
            // The code treats an empty sku from select as "no stored row". The row inserted by
            // payInGoogle is removed and written again so the stored copy now includes the order,
            // signature and purchase JSON.
            if(!mDbHelper.select(mCurTrans).sku.isEmpty()) {
                mDbHelper.remove(mCurTrans);
            }
            mDbHelper.insert(mCurTrans);

            // Consumption comes before server verification. Once consumed, the item no longer
            // shows up in the billing inventory, so the stored row is what still holds the
            // purchase data.
            mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                @Override
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    if (result.isSuccess()) {
                        JoySdkLogger.d(" 商品在谷歌消费成功");
                        NetHandler.getInstance().verifyGooglePay(mActivity, mCurTrans, new NetHandler.OnVerifyGooglePay() {
                            @Override
                            public void onVerifyGooglePay(String result) {
                                try {
                                    JSONObject jobj = new JSONObject(result);
                                    // Server code 1 means verified: the row is deleted, and the
                                    // response gets "order" set to mCurTrans.ext, the middle order
                                    // id from pay, before it is reported with joyCode 1. Any other
                                    // code is reported with joyCode 3 and the raw response.
                                    if (jobj.getInt("code") == 1) {
                                        mDbHelper.remove(mCurTrans);
                                        JSONObject obj = new JSONObject(result);
                                        obj.put("order", mCurTrans.ext);
                                        mOnPay.onPay(true, jsonFromResult(1, obj.toString()));
                                        mOnPay=null;
                                    } else {
                                        mOnPay.onPay(false, jsonFromResult(3, result));
                                        mOnPay=null;
                                    }
                                } catch (JSONException e) {
                                    // A response that is not a JSON object, or that has no integer
                                    // "code", is also reported as joyCode 3, and the row stays
                                    // stored.
                                    e.printStackTrace();
                                    mOnPay.onPay(false, jsonFromResult(3, result));
                                    mOnPay=null;
                                }
                            }
                        });
                    } else {
                        JoySdkLogger.d(" 商品在谷歌消费失败，原因：" + result.getMessage());
                        // If consumption fails, the purchase text is reported with joyCode 4. The
                        // updated row stays in the database and server verification is not
                        // requested.
                        mOnPay.onPay(false, jsonFromResult(4, purchase.toString()));
                        mOnPay=null;
                    }
                }
            });
        }
    };

    /**
     * 查询已经购买但尚未消耗的商品，记录到本地后消耗掉，再去平台验证。
     */
    private IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {

            // On a failed inventory query, only the error message is passed on; nothing is stored
            // or consumed.
            if (result.isFailure()) {
                System.out.println("JoySdk, 查询在谷歌购买的商品失败, 原因:" + result.getMessage());
                mOnQueryInventory.onQueryInventory(false, result.getMessage());
            } else {
                System.out.println("JoySdk, 查询在谷歌购买的商品成功");

                List<Purchase> purchases = new ArrayList<Purchase>();

                for (String sku : mCurQuerySkus) {

                    // Builds one TransInf per requested SKU. It is filled from the SKU details
                    // when the inventory has them and from the purchase when one exists, but it is
                    // stored only in the purchase case.
                    TransInf trans = new TransInf();
                    if (inventory.hasDetails(sku)) {
                        SkuDetails detail = inventory.getSkuDetails(sku);
                        Log.d("JoySdk", detail.toString());

                        trans.description = detail.getDescription();
                        trans.price = detail.getPrice();
                        trans.sku = detail.getSku();
                        trans.title = detail.getTitle();
                        trans.type = detail.getType();
                        // Converts micros to currency units by an exact division by one million;
                        // for example, 1990000 becomes "1.99" and 990000 becomes "0.99".
                        trans.priceAmountMicros = new BigDecimal(detail.getPriceAmountMicros()).divide(new BigDecimal(1000000)).toString();
                        trans.priceCurrencyCode = detail.getPriceCurrencyCode();

                        System.out.println("JoySdk, 在谷歌查询到的已经购买的商品信息：" + detail.toString() );
                    }

                    if (inventory.hasPurchase(sku)) {
                        Purchase purchase = inventory.getPurchase(sku);
                        System.out.println("JoySdk, 在谷歌已经购买的商品，需要去平台验证的信息：" + purchase.getOriginalJson() );

                        trans.googleOrder = purchase.getOrderId();
                        trans.googleSignature = purchase.getSignature();
                        // The developer payload is the value passed as the last argument of
                        // launchPurchaseFlow in payInGoogle (mCurTrans.order), so the server order
                        // id is recovered from the purchase itself.
                        trans.order = purchase.getDeveloperPayload();
                        trans.googlePurchaseData = purchase.getOriginalJson();
                        purchases.add(purchase);

                        // The inventory has no middle order id, so ext is copied from an existing
                        // stored row before that row is replaced. A purchase with no stored row is
                        // inserted with ext left as TransInf gives it.
                        TransInf tran = mDbHelper.select(trans);
                        if(!tran.sku.isEmpty()) {
                            trans.ext = tran.ext;
                            mDbHelper.remove(trans);
                        }
                        mDbHelper.insert(trans);
                    }
                }

                // With nothing to consume, leak verification is started at once and the query is
                // reported as successful with the inventory text.
                if (purchases.size() == 0) {
                    NetHandler.getInstance().verifyLeakGooglePay(mActivity);
                    mOnQueryInventory.onQueryInventory(true, inventory.toString());
                } else {
                    // All owned purchases are consumed in one batch. The callback reports success
                    // with the outer query result text whatever each consume result was, and
                    // starts leak verification only after the batch finishes.
                    mHelper.consumeAsync(purchases, new IabHelper.OnConsumeMultiFinishedListener() {
                        @Override
                        public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
                            NetHandler.getInstance().verifyLeakGooglePay(mActivity);
                            mOnQueryInventory.onQueryInventory(true, result.toString());
                        }
                    });
                }
            }
        }
    };

    /**
     * Returns true only when Play services report success. On a user-recoverable error it shows
     * the system dialog with request code 1000; otherwise it logs that the device is unsupported.
     */
    private boolean checkPlayServices(Activity activity, OnInit listener) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, activity, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                JoySdkLogger.e("This device is not supported");
            }
            return false;
        }
        return true;
    }

    /**
     * 初始化接口
     *
     * @param activity 当前所在的Activity
     * @param listener 监听器
     */
    public void init(Activity activity, final OnInit listener) {
        try {
            mActivity = activity;
            String base64EncodedPublicKey = "";
            mHelper = new IabHelper(activity, base64EncodedPublicKey);
            mHelper.enableDebugLogging(false);

            mDbHelper = new TransDbHelper(activity);

            // Setup is asynchronous, and the listener receives the IabResult response code with
            // the result text. Queries and purchases through mHelper depend on this setup having
            // completed.
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    listener.onInit(result.getResponse(), result.toString());
                }
            });
        } catch (Exception e) {
            JoySdkLogger.d("谷歌支付系统初始化失败，请检查如下情况：");
            JoySdkLogger.d("1. 请检查手机上是否有谷歌框架（可以查看是否有谷歌商店）");
            JoySdkLogger.d("2. 请检查手机上是否有谷歌账号（可以进入谷歌商店看是否有账号）");
            JoySdkLogger.d("3. 请检查谷歌账号是否能够支付（可以进入谷歌商店看是否有能花钱购买的app）");
            JoySdkLogger.d("4. 请检查谷歌账号是否是测试账号（去谷歌后台查看）");
            JoySdkLogger.d("5. 请检查谷歌账号是接收了测试邀请（去谷歌后台获取测试邀请链接打开）");
            JoySdkLogger.d("6. 请检查APK签名是否与提交给谷歌的APK相同");
            JoySdkLogger.d("7. 请检查APK VersionCode是否与提交给谷歌的APK相同");
            e.printStackTrace();
            // A throw while creating the helper, the database helper or starting setup is reported
            // with code 100 and the exception message.
            listener.onInit(PLAY_SERVICES_ERROR, e.getLocalizedMessage());
        }
    }

    /**
     * 查询用户具有的商品信息
     */
    public void queryInventoryAsync(List<String> skuList, OnQueryInventory listener) {
        // Starts the restore path. The listener and SKUs are kept in fields because
        // mReceivedInventoryListener reads them when the query finishes, and a second call before
        // then replaces both.
        JoySdkLogger.d("查询用户具有的商品信息");
        try
        {
            mOnQueryInventory = listener;
            mCurQuerySkus.clear();
            for ( String sku : skuList) {
                mCurQuerySkus.add(sku);
            }

            // The inventory query is asynchronous; its results, including failure, arrive only
            // through mReceivedInventoryListener.
            mHelper.queryInventoryAsync(mReceivedInventoryListener);
        } catch (Exception e) {
            JoySdkLogger.d("查询用户具有的商品信息失败，异常信息："+e.getMessage());
            JoySdkLogger.d("请检查如下情况：");
            JoySdkLogger.d("1. 请检查手机上是否有谷歌框架（可以查看是否有谷歌商店）" );
            JoySdkLogger.d("2. 请检查手机上是否有谷歌账号（可以进入谷歌商店看是否有账号）" );
            JoySdkLogger.d("3. 请检查谷歌账号是否能够支付（可以进入谷歌商店看是否有能花钱购买的app）" );
            JoySdkLogger.d("4. 请检查谷歌账号是否是测试账号（去谷歌后台查看）" );
            JoySdkLogger.d("5. 请检查谷歌账号是接收了测试邀请（去谷歌后台获取测试邀请链接打开）" );
            JoySdkLogger.d("6. 请检查APK签名是否与提交给谷歌的APK相同" );
            JoySdkLogger.d("7. 请检查APK VersionCode是否与提交给谷歌的APK相同" );
            JoySdkLogger.d("8. 请检查是否在谷歌后台正确配置了商品" );
            // An exception thrown while starting the query, for example when mHelper was never
            // created, is reported as failure with its message.
            listener.onQueryInventory(false, e.getLocalizedMessage());
        }
    }

    /**
     * Queries "inapp" details for the given SKUs. It reports {"skus":[...]} with sku, price,
     * title, type, priceAmountMicros in currency units and priceCurrencyCode per item, and a
     * failed query reports {"skus" : ""}. A null listener gets no callback.
     */
    public void querySkus(final Activity activity, ArrayList<String> skus, final OnQuerySkusDetails listener) {
        try {
            mHelper.querySkuDetailsAsync(skus, "inapp", new IabHelper.QuerySkuDetailsFinishedListener() {
                @Override
                public void onQuerySkuDetailsFinished(IabResult result, List<SkuDetails> skuDetails) {
                    if (result.isFailure()) {
                        if (listener != null) {
                            listener.onQuerySkusDetails(false, "{\"skus\" : \"\"}");
                        }
                    } else {
                        try {
                            JSONObject obj = new JSONObject();
                            JSONArray objArr = new JSONArray();
                            obj.put("skus", objArr);
                            for (SkuDetails skudetail : skuDetails) {
                                // Same micros conversion as the inventory path: 4990000 micros
                                // becomes "4.99", which is the value put under priceAmountMicros.
                                BigDecimal mFloat = new BigDecimal(skudetail.getPriceAmountMicros()).divide(new BigDecimal(1000000));

                                System.out.println("JoySdk, 获得谷歌后台配置的商品:" +skudetail.toString() );

                                TransInf inf = new TransInf();
                                inf.description = skudetail.getDescription();
                                inf.price = skudetail.getPrice();
                                inf.sku = skudetail.getSku();
                                inf.title = skudetail.getTitle();
                                inf.type = skudetail.getType();
                                inf.priceAmountMicros = mFloat.toString();
                                inf.priceCurrencyCode = skudetail.getPriceCurrencyCode();

                                JSONObject infObj = new JSONObject();
                                infObj.put("sku", inf.sku);
                                infObj.put("price", inf.price);
                                infObj.put("title", inf.title);
                                infObj.put("type", inf.type);
                                infObj.put("priceAmountMicros", inf.priceAmountMicros);
                                infObj.put("priceCurrencyCode", inf.priceCurrencyCode);

                                objArr.put(infObj);
                            }
                            if (listener != null) {
                                listener.onQuerySkusDetails(true, obj.toString());
                            }
                        } catch (JSONException e) {
                            // If building the JSON throws, the exception is printed and the
                            // listener is not called.
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while starting the query are only logged; the listener is not
            // called on this path.
            e.printStackTrace();
            Log.d("JoySdk", "获取谷歌后台配置的商品列表失败");
            Log.d("JoySdk", "请检查如下情况：");
            Log.d("JoySdk", "1. 请检查手机上是否有谷歌框架（可以查看是否有谷歌商店）" );
            Log.d("JoySdk", "2. 请检查手机上是否有谷歌账号（可以进入谷歌商店看是否有账号）" );
            Log.d("JoySdk", "3. 请检查谷歌账号是否能够支付（可以进入谷歌商店看是否有能花钱购买的app）" );
            Log.d("JoySdk", "4. 请检查谷歌账号是否是测试账号（去谷歌后台查看）" );
            Log.d("JoySdk", "5. 请检查谷歌账号是接收了测试邀请（去谷歌后台获取测试邀请链接打开）" );
            Log.d("JoySdk", "6. 请检查APK签名是否与提交给谷歌的APK相同" );
            Log.d("JoySdk", "7. 请检查APK VersionCode是否与提交给谷歌的APK相同" );
            Log.d("JoySdk", "8. 请检查是否在谷歌后台正确配置了商品" );
        }
    }

    /**
     * Starts one purchase; each outcome ends with a single onPay call, after which mOnPay is
     * cleared. joyCode 5 means Play services are unavailable, 2 means a middle order failure or an
     * exception here, 3 means a server order or response error, and 4 means a billing error.
     */
    public void pay(final Activity activity, final String sku, final String cp, OnPay listener) {
        JoySdkLogger.d("pay: " + sku);

        try {
            mOnPay = listener;
            // Play services are checked on every call. When they are unavailable the call reports
            // joyCode 5 and returns before any query, and mOnPay is left set.
            int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
            if (resultCode != ConnectionResult.SUCCESS) {
                mOnPay.onPay(false, jsonFromResult(5, "No Google framework"));
                return;
            }

            ArrayList<String> skus = new ArrayList<String>();
            skus.add(sku);
            mHelper.querySkuDetailsAsync(skus, "inapp", new IabHelper.QuerySkuDetailsFinishedListener() {
                @Override
                public void onQuerySkuDetailsFinished(IabResult result, List<SkuDetails> skuDetails) {
                    if (result.isFailure()) {
                        JoySdkLogger.d(" 查询商品详细信息失败，原因: " + result.getMessage());
                        mOnPay.onPay(false, jsonFromResult(4, result.toString()));
                        mOnPay=null;
                    } else if (skuDetails.size() == 0) {
                        JoySdkLogger.d(" 查询商品详细信息失败，谷歌后台没有配置商品");
                        mOnPay.onPay(false, jsonFromResult(4, result.toString()));
                        mOnPay=null;
                    } else {

                        // A fresh transaction replaces any previous one, so only the latest pay
                        // call's state is kept.
                        mCurTrans = new TransInf();
                        // 只取第一个商品的详细信息
                        Iterator<SkuDetails> iterator = skuDetails.iterator();
                        if (iterator.hasNext()) {
                            SkuDetails skudetail = iterator.next();
                            BigDecimal mFloat = new BigDecimal(skudetail.getPriceAmountMicros()).divide(new BigDecimal(1000000));

                            JoySdkLogger.d(" 查询到商品详细信息:" +skudetail.toString() );

                            mCurTrans.description = skudetail.getDescription();
                            mCurTrans.price = skudetail.getPrice();
                            mCurTrans.sku = skudetail.getSku();
                            mCurTrans.title = skudetail.getTitle();
                            mCurTrans.type = skudetail.getType();
                            mCurTrans.priceAmountMicros = mFloat.toString();
                            mCurTrans.priceCurrencyCode = skudetail.getPriceCurrencyCode();

                            JoySdkLogger.d("querySkuDetailsAsync(Activity activity, final String sku):"+mFloat.toString());

                        }

                        // The middle order request sends the price in currency units, converted
                        // from micros. The "order" field of its response becomes mCurTrans.ext,
                        // which is later attached to the success result and kept in stored rows.
                        NetHandler.getInstance().requestMiddleOrder(sku, mCurTrans.priceAmountMicros, cp, new NetHandler.OnRequestMiddleOrder() {
                            @Override
                            public void onRequestMiddleOrder(boolean is, String result) {
                                if (is) {
                                    try {
                                        JSONObject obj = new JSONObject(result);
                                        mCurTrans.ext = obj.getString("order");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        mOnPay.onPay(false, jsonFromResult(3, result));
                                        mOnPay=null;
                                        return;
                                    }
                                    // The second request sends SKU, price, currency and the middle
                                    // order id. The "order" it returns becomes mCurTrans.order,
                                    // which is handed to the billing flow as the developer
                                    // payload.
                                    NetHandler.getInstance().requestGooglePayOrder(activity, mCurTrans.sku,
                                            mCurTrans.priceAmountMicros, mCurTrans.priceCurrencyCode, mCurTrans.ext, new NetHandler.OnRequestGooglePayOrder() {
                                                @Override
                                                public void onRequestGooglePayOrder(boolean is, String result) {
                                                    if (is) {
                                                        try {
                                                            JSONObject obj = new JSONObject(result);
                                                            String oder = obj.getString("order");
                                                            mCurTrans.order = oder;
                                                            // The billing flow launches only after both server
                                                            // orders succeed; a missing "order" field or a throw
                                                            // from payInGoogle is reported as joyCode 3.
                                                            payInGoogle(activity);
                                                        } catch (Exception e) {
                                                            mOnPay.onPay(false, jsonFromResult(3, result));
                                                            mOnPay=null;
                                                        }
                                                    } else {
                                                        JoySdkLogger.d("pay: request google order fail");
                                                        mOnPay.onPay(false, jsonFromResult(3, result));
                                                        mOnPay=null;
                                                    }
                                                }
                                            });
                                } else {
                                    Log.d("JoySdk", "pay: request middle order fail");
                                    // A failed middle order request is reported as joyCode 2 with
                                    // the server's result text, and no Google order is requested.
                                    mOnPay.onPay(false, jsonFromResult(2, result));
                                    mOnPay=null;
                                    return;
                                }
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("JoySdk", "获取谷歌后台配置的商品信息失败");
            Log.d("JoySdk", "请检查如下情况：");
            Log.d("JoySdk", "1. 请检查手机上是否有谷歌框架（可以查看是否有谷歌商店）" );
            Log.d("JoySdk", "2. 请检查手机上是否有谷歌账号（可以进入谷歌商店看是否有账号）" );
            Log.d("JoySdk", "3. 请检查谷歌账号是否能够支付（可以进入谷歌商店看是否有能花钱购买的app）" );
            Log.d("JoySdk", "4. 请检查谷歌账号是否是测试账号（去谷歌后台查看）" );
            Log.d("JoySdk", "5. 请检查谷歌账号是接收了测试邀请（去谷歌后台获取测试邀请链接打开）" );
            Log.d("JoySdk", "6. 请检查APK签名是否与提交给谷歌的APK相同" );
            Log.d("JoySdk", "7. 请检查APK VersionCode是否与提交给谷歌的APK相同" );
            Log.d("JoySdk", "8. 请检查是否在谷歌后台正确配置了商品" );
            // An exception while starting the detail query is reported as joyCode 2 with its
            // message.
            mOnPay.onPay(false, jsonFromResult(2, e.getLocalizedMessage()));
            mOnPay=null;
        }
    }

    /**
     * Inserts the current transaction before launching the flow, so a row exists even if the
     * purchase result never comes back. Request code 10001 must match the check in
     * onActivityResult.
     */
    public void payInGoogle(Activity activity) {
        try {
            mDbHelper.insert(mCurTrans);

            mHelper.launchPurchaseFlow(activity, mCurTrans.sku, 10001, mPurchaseFinishedListener, mCurTrans.order);
        } catch (Exception e) {
            e.printStackTrace();
            // A launch failure is reported as joyCode 4. The row inserted just before is not
            // removed here.
            mOnPay.onPay(false, jsonFromResult(4, e.getLocalizedMessage()));
            mOnPay=null;
            Log.d("JoySdk", "启动谷歌支付失败");
            Log.d("JoySdk", "请检查如下情况：");
            Log.d("JoySdk", "1. 请检查手机上是否有谷歌框架（可以查看是否有谷歌商店）" );
            Log.d("JoySdk", "2. 请检查手机上是否有谷歌账号（可以进入谷歌商店看是否有账号）" );
            Log.d("JoySdk", "3. 请检查谷歌账号是否能够支付（可以进入谷歌商店看是否有能花钱购买的app）" );
            Log.d("JoySdk", "4. 请检查谷歌账号是否是测试账号（去谷歌后台查看）" );
            Log.d("JoySdk", "5. 请检查谷歌账号是接收了测试邀请（去谷歌后台获取测试邀请链接打开）" );
            Log.d("JoySdk", "6. 请检查APK签名是否与提交给谷歌的APK相同" );
            Log.d("JoySdk", "7. 请检查APK VersionCode是否与提交给谷歌的APK相同" );
            Log.d("JoySdk", "8. 请检查是否在谷歌后台正确配置了商品" );
        }
    }

    /**
     * The host activity must forward its results here; only request code 10001 goes to the helper,
     * which then calls mPurchaseFinishedListener. Exceptions from the helper are printed and not
     * reported to the pay listener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10001) {
            try {
                mHelper.handleActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 销毁操作
     */
    public void onDestroy() {
        // The null check lets onDestroy run more than once; after it, mHelper is null until init
        // runs again.
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }

    /**
     * Builds the result string for callbacks. Null or empty data gives {"joyCode":n}. Data
     * containing "{" is parsed as an object and gets joyCode added, so '{"code":1}' with 1 gives
     * {"code":1,"joyCode":1}. Other text is wrapped, so "timeout" with 2 gives
     * {"joyCode":2,"data":"timeout"}. Text with "{" that is not a JSON object makes the method
     * return an empty string.
     */
    private String jsonFromResult(int joyCode, String data) {
        String result = "";
        JSONObject obj = null;

        try {
            if (data == null || "".equals(data)) {
                obj = new JSONObject();
                obj.put("joyCode", joyCode);
                result = obj.toString();
                return result;
            }

            if (data.contains("{")) {
                obj = new JSONObject(data);
                obj.put("joyCode", joyCode);
            } else {
                obj = new JSONObject();
                obj.put("joyCode", joyCode);
                obj.put("data", data);
            }
            return obj.toString();

        } catch (JSONException e1) {

            e1.printStackTrace();
        }
        return result;
    }

    /**
     * 初始化的回调接口
     */
    public interface OnInit {
        /**
         * 初始化的回调
         *
         * @param code 谷歌支付初始化返回的结果码
         * @param data 初始化结果或错误信息
         */
        void onInit(int code, String data);
    }

    /**
     * Receives the querySkus result: true with the {"skus":[...]} JSON, or false with "{\"skus\" :
     * \"\"}".
     */
    public interface OnQuerySkusDetails {
        void onQuerySkusDetails(boolean is, String json);
    }

    /**
     * Receives the restore result. On success the data is the inventory text when nothing was
     * consumed, or the query result text after a batch consume; on failure it is the error
     * message.
     */
    public interface OnQueryInventory {
        void onQueryInventory(boolean is, String data);
    }

    /**
     * 支付的回调接口
     */
    public interface OnPay {
        /**
         * @param is   true表示购买成功，false表示购买失败
         * @param json 购买返回的结果,json格式
         */
        void onPay(boolean is, String json);
    }
}
