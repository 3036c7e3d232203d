/*
 * Runs a MyCard purchase in stages. getMyCardPayOrder asks NetHandler for a middle order and then
 * a pay order, saves the reply to the database and preferences, and opens the MyCard SDK page.
 * onActivityResult reads that page's answer and, on success, asks NetHandler to verify. The
 * listener and the MyCardInf built while ordering live in fields, so onActivityResult relies on
 * the same object, and myCardPayInit must run first to set mActivity. myCardPaySingleLeak
 * separately re-verifies every row stored in MycardTable.
 */
package com.zenranex.joy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.utils.JoySdkLogger;
import com.utils.SPUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.mycard.paymentsdk.MyCardSDK;
import tw.com.mycard.paymentsdk.baseLib.Config;

public class MyCardPay {

    /**
     * Rebuilt for each purchase in getMyCardPayOrder and handed to verification by
     * onActivityResult, so starting a second purchase before the first returns replaces it.
     */
    private MyCardInf myCardInf;
    private Context context;
    private OnMyCardPay mOnPay;
    private static MyCardPay sInstance;
    private Activity mActivity;
    private String mProductId;
    private String mOrder;

    /**
     * This class calls only OnMyCardPay itself; the whole listener is also passed to NetHandler
     * for verification.
     */
    public interface OnMyCardPay {
        public void OnMyCardPay(boolean isSuccess, String result);

        void OnMyCardPaySingleLeak(boolean isSuccess, String result);

    }

    /**
     * 初始化MyCard
     *
     * @param activity:上下文对象
     */
    public void myCardPayInit(Activity activity) {
        // mActivity later builds the SDK object and goes to verification, so this must run before
        // myCardPayResult or onActivityResult.
        mActivity = activity;
        sInstance = this;
        context = activity.getApplicationContext();
    }

    public String getProductId() {
        return this.mProductId;
    }

    public String getOrder() {
        return this.mOrder;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A missing result Intent is reported as a failure with joyCode 4 before requestCode is
        // even checked.
        if (data == null || "".equals(data)) {
            if (mOnPay != null) {
                mOnPay.OnMyCardPay(false, jsonFromResult(4, "mycard返回为空"));
            }
            return;
        }
        // Only request code 9999 is handled; any other code returns without calling the listener.
        if (requestCode == 9999) {
            try {
                // The SDK answer is JSON text in the Config.PaySDK_Result extra; text that does
                // not parse lands in the catch and is reported with joyCode 4 and the parser
                // message.
                JSONObject js = new JSONObject(data.getStringExtra(Config.PaySDK_Result));
                /***
                 * 回传值resultCode：-1(success)
                 * **/
                if (Activity.RESULT_OK == resultCode) {
                    JoySdkLogger.d("js:" + js.toString());
                    String returnCode = js.optString("returnCode");
                    String payResult = js.optString("payResult");
                    JoySdkLogger.d("returnCode:" + returnCode + "      payResult:" + payResult);
                    // Verification runs only for returnCode "1" together with payResult "3"; any
                    // other pair, e.g. returnCode "1" with payResult "0", goes to the listener as
                    // a failure carrying the whole reply.
                    if ("1".equals(returnCode) && "3".equals(payResult)) {
                        NetHandler.getInstance().verifyMyCardPay(mActivity, myCardInf, mOnPay);
                    } else {
                        mOnPay.OnMyCardPay(false, jsonFromResult(4, js.toString()));
                    }
                } else {
                    // For a resultCode other than RESULT_OK, the parsed reply is still forwarded,
                    // under joyCode 4.
                    mOnPay.OnMyCardPay(false, jsonFromResult(4, js.toString()));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                mOnPay.OnMyCardPay(false, jsonFromResult(4, e.getLocalizedMessage()));
            }
        }
    }

    /**
     * 启动MyCard支付页面并等待结果
     */
    public void myCardPayResult(boolean isTest, String... args) {
        // A new SDK object is made on each call; args are passed through as given, and
        // getMyCardPayOrder passes only mycardauth.
        MyCardSDK mMyCardSDK = new MyCardSDK(mActivity);
        mMyCardSDK.StartPayActivityForResult(isTest, args);
    }

    /**
     * 请求获取订单号
     *
     * @param isTest(是否为测试环境)
     * @param activity(上下文对象)
     */
    public void getMyCardPayOrder(final Boolean isTest, final Activity activity, final String productid,
                                  final String price, final String currencyCode, final String cp, final String productname, final String facserviceid,
                                  final OnMyCardPay mOnPay, final String... args) {
        // Kept in fields because onActivityResult, called later by the Activity, reports through
        // the listener.
        this.mOnPay = mOnPay;
        this.mProductId = productid;

        // The middle server's JSON reply must contain "order"; that id is kept in mOrder and in
        // myCardInf.ext.
        NetHandler.getInstance().requestMiddleOrder(productid, price, cp, new NetHandler.OnRequestMiddleOrder() {

            @Override
            public void onRequestMiddleOrder(boolean isSuccess, String string) {
                // If parsing fails below, the failure callback fires and no pay order is requested.
                String order = null;
                if (isSuccess) {
                    try {
                        JSONObject jsonObject = new JSONObject(string);
                        order = jsonObject.getString("order");
                        JoySdkLogger.d("mycard中间键请求order结果：" + order);
                        mOrder = order;
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        mOnPay.OnMyCardPay(false, jsonFromResult(3, e1.getLocalizedMessage()));
                        return;
                    }
                    // 请求訂單結果
                    myCardInf = new MyCardInf();
                    // ext keeps the middle order; the pay-order reply's own order later fills
                    // myCardInf.order, which becomes the database key.
                    myCardInf.ext = order;
                    myCardInf.productid = productid;
                    NetHandler.getInstance().requestMyCardPayOrder(activity, productid, price, currencyCode, order,
                            productname, facserviceid, new NetHandler.OnRequestMyCardPayOrder() {

                                @Override
                                public void OnRequestMyCardPayOrder(String string) {
                                    JoySdkLogger.d("MyCard请求订单结果：" + string);
                                    try {
                                        JSONObject js = new JSONObject(string);
                                        String code = js.getString("code");
                                        String message;
                                        String order;
                                        String mycardauth;
                                        String mycardtradeseq;
                                        // Only code "1" continues. All four fields are read with
                                        // getString, so a missing one throws JSONException and is
                                        // reported with joyCode 3, like a code other than "1".
                                        if ("1".equals(code)) {
                                            message = js.getString("message");
                                            order = js.getString("order");
                                            mycardauth = js.getString("mycardauth");
                                            mycardtradeseq = js.getString("mycardtradeseq");
                                            myCardInf.message = message;
                                            myCardInf.mycardauth = mycardauth;
                                            myCardInf.order = order;
                                            myCardInf.mycardtradeseq = mycardtradeseq;
                                            // Storing the row before the SDK page opens leaves it
                                            // in MycardTable for myCardPaySingleLeak, even if
                                            // onActivityResult never runs.
                                            TransDbHelper.getInstance(activity).insert(myCardInf);
                                            //存储订单至数据库;订单、产品id、mycardtradeseq
                                            SPUtils.saveUserString(activity, "order", order);
                                            SPUtils.saveUserString(activity, "mycardauth", mycardauth);
                                            SPUtils.saveUserString(activity, "mycardtradeseq", mycardtradeseq);
                                            SPUtils.saveUserString(activity, "productid", productid);
                                            // Opens the SDK page with mycardauth; its answer comes
                                            // back through onActivityResult.
                                            myCardPayResult(isTest, mycardauth);
                                        } else {
                                            mOnPay.OnMyCardPay(false, jsonFromResult(3, string));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        mOnPay.OnMyCardPay(false, jsonFromResult(3, string));
                                    }
                                }
                            }, args);
                } else {
                    // A failed middle-order request passes isSuccess false and the raw text
                    // straight through, with no joyCode added.
                    mOnPay.OnMyCardPay(isSuccess, string);
                }
            }
        });
    }

    /**
     * Adds joyCode to message. If message is JSON text, e.g. {"a":1} with code 4, the result is
     * {"a":1,"joyCode":4}. Empty or null gives {"joyCode":4}. Other text goes under "data", e.g.
     * {"data":"mycard返回为空","joyCode":4}.
     */
    private String jsonFromResult(int joyCode, String message) {
        try {
            if (message != null && !"".equals(message)) {
                // The leading "{" decides between JSON and plain text; text that starts with "{"
                // but is not valid JSON throws, and the method then returns an empty string.
                JSONObject s = message.trim().startsWith("{") ? new JSONObject(message) : new JSONObject().put("data", message);
                s.put("joyCode", joyCode);
                return s.toString();
            } else {
                JSONObject s = new JSONObject();
                s.put("joyCode", joyCode);
                return s.toString();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";

    }

    /**
     * MyCard支付漏单补单
     */
    public void myCardPaySingleLeak(Activity activity, OnMyCardPay listener) {

        List<MyCardInf> list = TransDbHelper.getInstance(activity).selectMycardList();
        // One NetHandler verification call is made per stored row; an empty or null list makes no
        // call.
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                NetHandler.getInstance().verifyMyCardPaySingleLeak(activity, list.get(i), listener);
            }
        }
    }

}
