package com.zenranex.joy;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.android.third.DeviceInfo;
import com.android.third.SysUtils;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.utils.JoySdkLogger;
import com.utils.Native2AsciiUtils;
import com.utils.SPUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is shared through getInstance, and every login, bind and payment call reads and
 * writes the same token, user id, session and bind-flag fields, so the result of one call feeds
 * the next; calls made before initialize find mQueue still null.
 */
@SuppressWarnings("ALL") public class NetHandler {
    private static final String TAG = "JoySdk";
    /**
     * Fixed channel value sent to the middleware by loginMiddle and requestMiddleOrder and placed
     * first in both MD5 signs; it is never overwritten, unlike mChannel, which comes from
     * meta-data and is only returned by getChannel.
     */
    private String CHANNEL_NAME = "haiwai";
    /**
     * Sent as "version" in the body of every platform request; the response handlers log code 4
     * from the init and login endpoints as a message-version mismatch.
     */
    private String APP_VER = "1000";
    /**
     * Replaced in initialize by the SERVER_URL meta-data value; every platform endpoint is built
     * by appending an /api/v1/... path to it, so it must not end with a slash for the joined URL
     * to stay as written.
     */
    private String BASE_URL = "http://sdk-test.example";

    // 中间件所需参数
    private String mGameId = "";
    /**
     * Only ever used as the last piece of the MD5 input in the middleware signs of loginMiddle and
     * requestMiddleOrder; it is never sent as a parameter itself.
     */
    private String mGamekey = "";
    /**
     * Sent as the appid query parameter by GetUrl and by both middleware requests, and also part
     * of every signature.
     */
    private String mAppId;
    /**
     * Used only inside GetUrl as the leading part of the MD5 sign input; it never appears in a URL
     * on its own.
     */
    private String mAppKey;
    /**
     * Full middleware URLs from meta-data, used as the request base by loginMiddle and
     * requestMiddleOrder instead of BASE_URL.
     */
    private String mLoginUrl = "";
    private String mOrderUrl = "";
    // 渠道号
    private String mChannel = "";
    // 平台token
    private String mToken = "";
    // 平台用户id
    private String mUserId = "";
    // 去中间件登录验证后产生的session
    private String mSession = "";
    // 是否有绑定账号的标志
    private String mIsBind = "";

    /**
     * Created in initialize and used by every request method; all of them call mQueue.add, so it
     * must exist before any of them runs.
     */
    private RequestQueue mQueue;

    private static NetHandler mNetHandler = null;
    /**
     * The Activity passed to initialize, kept for the lifetime of the singleton; loginOut uses it
     * for the package name because that method takes no Activity parameter.
     */
    private Context activity;
    /**
     * Created in initialize and used by insertDeviceId and verifyLeakGooglePay; the card-payment
     * methods instead go through TransDbHelper.getInstance(activity).
     */
    private TransDbHelper mDbHelper = null;
    /**
     * Synchronized so two threads calling it at once cannot each create an instance and split the
     * shared login state between them.
     */
    public static synchronized NetHandler getInstance() {
        if (mNetHandler == null) {
            mNetHandler = new NetHandler();
        }
        return mNetHandler;
    }

    public String getUserId(){
        return mUserId;
    }

    /**
     * Empty until loginMiddle succeeds; bind clears it again, so after a bind it stays empty until
     * the next login chain completes.
     */
    public String getSession(){
        return mSession;
    }

    public String getChannel(){
        return mChannel;
    }

    /**
     * Holds the server's isbind string after a device or token login, is forced to "1" after a
     * third-party login or bind, and is empty before any login.
     */
    public String getBind(){
        return mIsBind;
    }

    /**
     * success is true only when the init response has code 1; data is the raw server response, or
     * the error or exception text when no parsable answer arrived.
     */
    public interface OnInit {
        public void onInit(boolean success, String data);
    }

    /**
     * Loads configuration, prepares the queue and database, then sends the platform init request
     * (method "1"); the listener is called once, from the Volley response or error callback or
     * from the catch below if setup throws.
     */
    public void initialize(final Activity activity, final OnInit listener) {
        try {
            mGameId = Native2AsciiUtils.getMetaData(activity, "ldGameId");
            mGamekey = Native2AsciiUtils.getMetaData(activity, "ldGameKey");
            mAppId = Native2AsciiUtils.getMetaData(activity, "appId");
            mAppKey = Native2AsciiUtils.getMetaData(activity, "appKey");
            mChannel = Native2AsciiUtils.getMetaData(activity, "channel");
            mLoginUrl = Native2AsciiUtils.getMetaData(activity, "loginVerifyUrl");
            mOrderUrl = Native2AsciiUtils.getMetaData(activity, "payRequestUrl");
            // SERVER_URL replaces the default base here, so the init request below and every later
            // platform request go to the configured server.
            BASE_URL = Native2AsciiUtils.getMetaData(activity, "SERVER_URL");
            this.activity = activity;

            // The helper must exist before insertDeviceId runs, because its background task uses
            // mDbHelper both to delete the database and to look up the device id.
            mDbHelper = new TransDbHelper(activity);
            insertDeviceId(activity);
            // The queue is created only after the meta-data reads succeed; if any earlier step
            // throws, mQueue stays null and the catch reports the failure through the listener.
            mQueue = Volley.newRequestQueue(activity);
            JSONObject obj = new JSONObject();
            obj.put("version", APP_VER);
            obj.put("method", "1");
            // getPhoneInfo adds a device summary of at most 300 characters, which includes the
            // device id again among its fields.
            obj.put("app", getPhoneInfo(activity));
            obj.put("ip", DeviceInfo.getIP());
            obj.put("mac", Native2AsciiUtils.getLocalMacAddressFromIp(activity));
            String url = BASE_URL + "/api/v1/Initialize.ashx";
            // GetUrl puts appid, the URL-encoded JSON and the MD5 sign into the query string, so
            // all parameters travel in the URL of a GET.
            String req = GetUrl(url, obj.toString());
            Log.d(TAG, "平台初始化请求:" + req);
            StringRequest sr = new StringRequest(
                    com.android.volley.Request.Method.GET,
                    req,
                    new Response.Listener<String>() {
                        @SuppressWarnings("ALL") @Override
                        public void onResponse(String response) {
                            Log.d(TAG, response);
                            try {
                                JSONObject json = new JSONObject(response);
                                // Codes 1 to 4 get specific log lines and every other code is
                                // logged as the generic failure; the check below then maps only
                                // code 1 to success.
                                if (json.getInt("code") == 1) {
                                    Log.d(TAG, "code=1, 平台初始化成功");
                                } else if (json.getInt("code") == 2) {
                                    Log.d(TAG, "code=2, 平台初始化失败，appid不存在");
                                } else if (json.getInt("code") == 3) {
                                    Log.d(TAG, "code=3, 平台初始化失败，签名错误");
                                } else if (json.getInt("code") == 4) {
                                    Log.d(TAG, "code=4, 平台初始化失败，消息版本不匹配");
                                } else {
                                    Log.d(TAG, "code=5, 平台初始化失败，其他情况");
                                }
                                if (json.getInt("code") == 1) {
                                    if (listener != null) {
                                        listener.onInit(true, response);
                                    }
                                } else {
                                    if (listener != null) {
                                        listener.onInit(false, response);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (listener != null) {
                                    listener.onInit(false, response);
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            JoySdkLogger.d("平台初始化失败，连接服务器失败，" + error.toString());
                            if (listener != null) {
                                listener.onInit(false, error.toString());
                            }
                        }
                    });
            sr.setTag("init");
            // Volley timeout policy shared by every request: 30000 ms for the first attempt and
            // one retry whose timeout grows by 30000 × 1.0, giving 60000 ms, so a dead server
            // takes about 90 s to report an error.
            sr.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));
            mQueue.add(sr);
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onInit(false, e.toString());
            }
        }
    }

    /**
     * Computes the device id off the main thread, lets the database helper decide which id to
     * keep, and saves that result under "deviceId" in SPUtils, where the single-argument login
     * reads it.
     */
    private void insertDeviceId(final Activity activity) {
        new AsyncTask<Object, Integer, Object>() {
            @Override protected Object doInBackground(Object... params) {
                String deviceId = getDeviceId(activity);
                // When getDeviceId yields exactly 02:00:00:00:00:00, the helper's whole database
                // is deleted before the lookup, so the lookup starts from an empty store.
                if ("02:00:00:00:00:00".equals(deviceId)) {
                    activity.deleteDatabase(mDbHelper.getDatabaseName());
                }
                return mDbHelper.isInsertDeviceId(deviceId);
            }

            @Override protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                JoySdkLogger.d("deviceId:" + o);
                // Runs on the main thread after the background work; o + "" stores the string form
                // of the helper's result, and a null result becomes the text "null".
                SPUtils.saveUserString(activity, "deviceId", o + "");
            }
        }.execute();
    }

    public interface OnLogin {
        public void onLogin(boolean success, String data);
    }

    /**
     * Device login (method "30") using the device id saved by insertDeviceId; if that background
     * task has not finished yet the stored value is empty and getDeviceId computes the id
     * directly.
     */
    public void login(final Activity activity, final OnLogin listener) {
        try {
            String deviceId = SPUtils.getUserString(activity, "deviceId");
            JSONObject obj = new JSONObject();
            obj.put("version", APP_VER);
            obj.put("method", "30");
            if (deviceId == null || "".equals(deviceId)) {
                deviceId = getDeviceId(activity);
            }
            obj.put("deviceid", deviceId);
            obj.put("mobile", getPhoneInfo(activity));
            obj.put("ip", DeviceInfo.getIP());
            obj.put("mac", Native2AsciiUtils.getLocalMacAddressFromIp(activity));
            obj.put("package", activity.getPackageName());
            String url = BASE_URL + "/api/v1/QuickLogin.ashx";
            String req = GetUrl(url, obj.toString());
            JoySdkLogger.d("login url:" + req);
            // Passing null for the remedy flag makes loginMiddle answer with the middleware
            // response, an empty session field and isRemedy "false".
            loginRequest(activity, req, null, listener);
        } catch (JSONException e) {
            e.printStackTrace();
            // JSON errors become onLogin(false, ...) with joyCode 2; the listener is not
            // null-checked here, unlike in initialize.
            listener.onLogin(false, jsonFromResult(2, e.getLocalizedMessage()).toString());
        }
    }

    /**
     * Same device login but with a caller-supplied device id; it passes the non-null isRemedy
     * constant, so loginMiddle answers with the platform response plus the new session and
     * isRemedy "true".
     */
    public void login(final Activity activity, final String deviceId, final OnLogin listener) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("version", APP_VER);
            obj.put("method", "30");
            obj.put("deviceid", deviceId);
            obj.put("mobile", getPhoneInfo(activity));
            obj.put("ip", DeviceInfo.getIP());
            obj.put("mac", Native2AsciiUtils.getLocalMacAddressFromIp(activity));
            obj.put("package", activity.getPackageName());
            String url = BASE_URL + "/api/v1/QuickLogin.ashx";
            String req = GetUrl(url, obj.toString());
            JoySdkLogger.d("login url:" + req);
            loginRequest(activity, req, isRemedy, listener);
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onLogin(false, jsonFromResult(2, e.getLocalizedMessage()).toString());
        }
    }

    /**
     * Used both as the non-null flag value passed by the second login overload and as the JSON key
     * that loginMiddle writes into the login result.
     */
    public static final String isRemedy = "isRemedy";

    /**
     * The isRemedy parameter shadows the static constant; only whether it is null matters. On code
     * 1 the token, account id and bind flag are stored before loginMiddle runs, because
     * loginMiddle reads mUserId.
     */
    public void loginRequest(final Activity activity, String req, final String isRemedy, final OnLogin listener) {
        StringRequest sr = new StringRequest(
                com.android.volley.Request.Method.GET,
                req,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JoySdkLogger.d(response);
                        try {
                            JSONObject json = new JSONObject(response);
                            int code = json.getInt("code");
                            // Each code from 1 to 6 gets its own log line and everything else is
                            // logged as code 7; only code 1 continues the login.
                            if (code == 1) {
                                Log.d(TAG, "code=1 游客登录成功");
                            } else if (code == 2) {
                                Log.d(TAG, "code=2 appid不存在");
                            } else if (code == 3) {
                                Log.d(TAG, "code=3 签名错误，检查appkey");
                            } else if (code == 4) {
                                Log.d(TAG, "code=4 消息版本不一致");
                            } else if (code == 5) {
                                Log.d(TAG, "code=5 账号不存在");
                            } else if (code == 6) {
                                Log.d(TAG, "code=6 密码错误");
                            } else {
                                Log.d(TAG, "code=7 其他错误");
                            }
                            // Stores the whole response as bindResult; getString throws if token,
                            // accountid or isbind is missing, and the catch below then reports
                            // joyCode 2 with the raw response.
                            if (json.getInt("code") == 1) {
                                SPUtils.saveUserString(activity, "bindResult", response);
                                // 分别获取并保存token,accountid,isbind
                                mToken = json.getString("token");
                                mUserId = json.getString("accountid");
                                mIsBind = json.getString("isbind");
                                SPUtils.saveUserString(activity, "token", mToken);
                                SPUtils.saveUserString(activity, "accountid", mUserId);
                                if (isRemedy != null) {
                                    loginMiddle(response, listener);
                                } else {
                                    loginMiddle(null, listener);
                                }
                            } else {
                                // Any non-1 code ends the chain here with joyCode 2 and the server
                                // response merged into the result object.
                                listener.onLogin(false, jsonFromResult(2, response).toString());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onLogin(false, jsonFromResult(2, response).toString());
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        JoySdkLogger.d("游客登陆失败，网络连接超时，" + error.toString());
                        // Network errors and timeouts after the retry also use joyCode 2, with the
                        // error text under "data".
                        listener.onLogin(false,
                                jsonFromResult(2, error.toString()).toString());
                    }
                });
        // All three login requests share the "login" tag, so a cancel by that tag on the queue
        // would stop whichever of them is pending.
        sr.setTag("login");
        sr.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));
        mQueue.add(sr);
    }

    //三方账号登录
    public void loginThird(final Activity activity, final int accountType, String openid, final OnLogin listener) {
        // Third-party login through ThirdVerify (method "29") with action "1" and an empty
        // platformid; bind uses the same endpoint with action "2" and the current mUserId.
        try {
            JSONObject obj = new JSONObject();
            obj.put("version", APP_VER);
            obj.put("method", "29");
            obj.put("type", accountType + "");
            obj.put("code", "1");
            obj.put("other", openid);
            obj.put("action", "1");
            obj.put("platformid", "");
            obj.put("mobile", getPhoneInfo(activity));
            obj.put("ip", DeviceInfo.getIP());
            obj.put("mac", Native2AsciiUtils.getLocalMacAddressFromIp(activity));
            obj.put("package", activity.getPackageName());
            JoySdkLogger.d("请求参数：" + obj.toString());
            String url = BASE_URL + "/api/v1/ThirdVerify.ashx";
            String req = GetUrl(url, obj.toString());
            JoySdkLogger.d("URL:" + req);
            StringRequest sr = new StringRequest(com.android.volley.Request.Method.GET,
                    req,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            JoySdkLogger.d("response:" + response);
                            try {
                                JSONObject json = new JSONObject(response);
                                int code = json.getInt("code");
                                if (code == 1) {
                                    Log.d(TAG, "code=1 第三方账号登录成功");
                                } else if (code == 2) {
                                    Log.d(TAG, "code=2 appid不存在");
                                } else if (code == 3) {
                                    Log.d(TAG, "code=3 签名错误");
                                } else if (code == 4) {
                                    Log.d(TAG, "code=4 消息版本不匹配");
                                } else if (code == 5) {
                                    Log.d(TAG, "code=5 code码无效");
                                } else if (code == 6) {
                                    Log.d(TAG, "code=6 获取第三方账号信息失败");
                                } else if (code == 7) {
                                    Log.d(TAG, "code=7 注册系统账号失败");
                                } else if (code == 8) {
                                    Log.d(TAG, "code=8 绑定的用户id不存在");
                                } else if (code == 9) {
                                    Log.d(TAG, "code=9 第三方账号已绑定其他星游账号");
                                } else if (code == 10) {
                                    Log.d(TAG, "code=10 已经绑定，不需要重新绑定");
                                } else {
                                    Log.d(TAG, "code=11 其他错误");
                                }
                                if (json.getInt("code") == 1) {
                                    SPUtils.saveUserString(activity, "bindResult", response);
                                    // 获取并保存token,accountid,标记已绑定
                                    mToken = json.getString("token");
                                    mUserId = json.getString("accountid");
                                    // The bind flag is set to "1" locally rather than read from
                                    // the response, since an account reached through a third-party
                                    // login is treated as bound.
                                    mIsBind = "1";
                                    SPUtils.saveUserString(activity, "token", mToken);
                                    SPUtils.saveUserString(activity, "accountid", mUserId);
                                    // Third-party logins always take the non-remedy path, so the
                                    // result carries an empty session field and isRemedy "false".
                                    loginMiddle(null, listener);
                                } else {
                                    listener.onLogin(false, jsonFromResult(2, response).toString());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                listener.onLogin(false, jsonFromResult(2, response).toString());
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d(TAG, "第三方登录失败，网络连接不可用，错误原因:" + error.toString());
                            listener.onLogin(false, jsonFromResult(2, error.toString()).toString());
                        }
                    });
            sr.setTag("login");
            sr.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));
            mQueue.add(sr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public interface OnRequestGooglePayOrder {
        public void onRequestGooglePayOrder(boolean b, String data);
    }

    //游客token登录
    public void tokenLogin(final Activity activity, final String token, final OnLogin listener) {
        // Token login (method "31") sends only the token and device summary, without ip, mac or
        // package; on code 1 it stores the same values as the device login and continues to
        // loginMiddle.
        try {
            JSONObject obj = new JSONObject();
            obj.put("version", APP_VER);
            obj.put("method", "31");
            obj.put("token", token);
            obj.put("mobile", getPhoneInfo(activity));
            JoySdkLogger.d("请求参数：" + obj.toString());
            String url = BASE_URL + "/api/v1/VerifyToken.ashx";
            String req = GetUrl(url, obj.toString());
            JoySdkLogger.d("URL:" + req);
            StringRequest sr = new StringRequest(
                    com.android.volley.Request.Method.GET,
                    req,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject json = new JSONObject(response);
                                if (json.getInt("code") == 1) {
                                    SPUtils.saveUserString(activity, "bindResult", response);
                                    // 分别获取并保存token,accountid,isbind
                                    mToken = json.getString("token");
                                    mUserId = json.getString("accountid");
                                    mIsBind = json.getString("isbind");
                                    SPUtils.saveUserString(activity, "token", mToken);
                                    SPUtils.saveUserString(activity, "accountid", mUserId);
                                    loginMiddle(null, listener);
                                } else {
                                    listener.onLogin(false, jsonFromResult(2, response).toString());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A parse failure here reports the exception text rather than the
                                // response, so the caller does not see the raw body.
                                if (listener != null) {
                                    listener.onLogin(false, jsonFromResult(2, e.toString()).toString());
                                }
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d(TAG, "第三方登录失败，网络连接不可用，错误原因:" + error.toString());
                            listener.onLogin(false, jsonFromResult(2, error.toString()).toString());
                        }
                    });
            sr.setTag("login");
            sr.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));
            mQueue.add(sr);
        } catch (JSONException e) {
            listener.onLogin(false, jsonFromResult(2, e.toString()).toString());
            e.printStackTrace();
        }
    }

    public interface OnBind {
        public void onBind(boolean success, String data);
    }

    //绑定账号
    public void bind(final Activity activity, final int accountType, String openid, final OnBind listener) {
        // Binding needs a prior login, because platformid is taken from mUserId; with no login it
        // is sent as an empty string.
        try {
            JSONObject obj = new JSONObject();
            obj.put("version", APP_VER);
            obj.put("method", "29");
            obj.put("type", accountType + "");
            obj.put("code", "1");
            obj.put("other", openid);
            obj.put("action", "2");
            obj.put("platformid", mUserId);
            obj.put("mobile", getPhoneInfo(activity));
            obj.put("ip", DeviceInfo.getIP());
            obj.put("mac", Native2AsciiUtils.getLocalMacAddressFromIp(activity));
            obj.put("package", activity.getPackageName());
            String url = BASE_URL + "/api/v1/ThirdVerify.ashx";
            String req = GetUrl(url, obj.toString());
            JoySdkLogger.d("bind(Activity activity, final int accountType, String openid) :" + req);
            StringRequest sr = new StringRequest(
                    com.android.volley.Request.Method.GET,
                    req,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            JoySdkLogger.d(response);
                            try {
                                JSONObject json = new JSONObject(response);

                                int code = json.getInt("code");
                                if (code == 1) {
                                    JoySdkLogger.d("code=1 第三方账号绑定成功");
                                } else if (code == 2) {
                                    JoySdkLogger.d("code=2 appid不存在");
                                } else if (code == 3) {
                                    Log.d(TAG, "code=3 签名错误");
                                } else if (code == 4) {
                                    Log.d(TAG, "code=4 消息版本不匹配");
                                } else if (code == 5) {
                                    Log.d(TAG, "code=5 code码无效");
                                } else if (code == 6) {
                                    Log.d(TAG, "code=6 获取第三方账号信息失败");
                                } else if (code == 7) {
                                    Log.d(TAG, "code=7 注册系统账号失败");
                                } else if (code == 8) {
                                    Log.d(TAG, "code=8 绑定的用户id不存在");
                                } else if (code == 9) {
                                    Log.d(TAG, "code=9 第三方账号已绑定其他星游账号");
                                } else if (code == 10) {
                                    Log.d(TAG, "code=10 已经绑定，不需要重新绑定");
                                } else {
                                    Log.d(TAG, "code=11 其他错误");
                                }

                                // On success the token and account id are replaced by the server's
                                // values, and the session is cleared because it was built for the
                                // previous user id; bind does not call loginMiddle.
                                if (json.getInt("code") == 1) {
                                    // 获取并保存token,accountid,标记已绑定
                                    mToken = json.getString("token");
                                    mUserId = json.getString("accountid");
                                    mSession = "";
                                    mIsBind = "1";
                                    SPUtils.saveUserString(activity, "token", mToken);
                                    SPUtils.saveUserString(activity, "accountid", mUserId);
                                    if (listener != null) {
                                        // Unlike the login paths, bind reports success itself with
                                        // joyCode 1 and the response, without a middleware step.
                                        listener.onBind(true, jsonFromResult(1, response).toString());
                                    }
                                } else {
                                    if (listener != null) {
                                        listener.onBind(false, jsonFromResult(2, response).toString());
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (listener != null) {
                                    listener.onBind(false, jsonFromResult(2, e.getLocalizedMessage()).toString());
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d(TAG, "去平台绑定账号失败，网络连接不可用，原因:" + error.toString());
                            if (listener != null) {
                                listener.onBind(false, jsonFromResult(2, error.getLocalizedMessage()).toString());
                            }
                        }
                    });
            sr.setTag("bind");
            sr.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));
            mQueue.add(sr);
        } catch (JSONException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onBind(false, jsonFromResult(2, e.getLocalizedMessage()).toString());
            }
        }
    }

    /**
     * Creates a Google purchase order (method "46") with the current mToken; an empty token is
     * still sent, and the server's codes 5 and 6 are logged as a missing or expired token.
     */
    public void requestGooglePayOrder(final Activity activity, String sku, final String price, String currencyCode, final String cp, final OnRequestGooglePayOrder listener) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("version", APP_VER);
            obj.put("method", "46");
            obj.put("token", mToken);
            obj.put("productid", sku);
            // The caller's custom data travels Base64-encoded in the "self" field so any
            // characters in it survive inside the JSON and the URL.
            obj.put("self", SysUtils.getBase64Encode(cp));
            obj.put("mobile", getPhoneInfo(activity));
            obj.put("ip", DeviceInfo.getIP());
            obj.put("money", price);
            obj.put("currency", currencyCode);
            obj.put("mac", Native2AsciiUtils.getLocalMacAddressFromIp(activity));
            obj.put("package", activity.getPackageName());
            String url = BASE_URL + "/api/v1/GoogleCreateOrder.ashx";
            String req = GetUrl(url, obj.toString());
            // Only the endpoint is logged, not the query string that carries the data and sign.
            Log.d(TAG, "getGooglePayOrder url:" + url);
            StringRequest sr = new StringRequest(
                    com.android.volley.Request.Method.GET,
                    req,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d(TAG, "getGooglePayOrder:" + response);
                            try {
                                JSONObject json = new JSONObject(response);
                                int code = json.getInt("code");
                                if (code == 1) {
                                    Log.d(TAG, "code=1 请求谷歌订单成功");
                                    // The listener gets the raw response, not a joyCode object; it
                                    // is called before the failure codes are logged.
                                    listener.onRequestGooglePayOrder(true, response);
                                } else {
                                    listener.onRequestGooglePayOrder(false, response);
                                    if (code == 2) {
                                        Log.d(TAG, "code=2 appid不存在");
                                    } else if (code == 3) {
                                        Log.d(TAG, "code=3 签名错误");
                                    } else if (code == 4) {
                                        Log.d(TAG, "code=4 消息版本不匹配");
                                    } else if (code == 5) {
                                        Log.d(TAG, "code=5 Token不存在，请登录后再请求谷歌订单");
                                    } else if (code == 6) {
                                        Log.d(TAG, "code=6 Token过期，请重新登录");
                                    } else {
                                        Log.d(TAG, "code=11 其他错误");
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                listener.onRequestGooglePayOrder(false, response);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d(TAG, "请求谷歌订单失败，网络连接不可用，原因：" + error.toString());
                            // Network failures reach the listener as an empty string, with the
                            // error text only in the log.
                            listener.onRequestGooglePayOrder(false, "");
                        }
                    });
            sr.setTag("order");
            sr.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));
            mQueue.add(sr);
        } catch (JSONException e) {
            // A JSON build failure sends nothing and does not call the listener.
            e.printStackTrace();
        }
    }

    public interface OnVerifyGooglePay {
        public void onVerifyGooglePay(String data);
    }

    /**
     * Verifies one finished purchase (method "47") from the fields of a TransInf; unlike the leak
     * check it sends no channelorderid and never removes a database row.
     */
    public void verifyGooglePay(final Activity activity, final TransInf transInf, final OnVerifyGooglePay listener) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("version", APP_VER);
            obj.put("method", "47");
            obj.put("token", mToken);
            obj.put("order", transInf.order);
            obj.put("productid", transInf.sku);
            obj.put("money", transInf.priceAmountMicros);
            obj.put("currency", transInf.priceCurrencyCode);
            obj.put("datasignature", transInf.googleSignature);
            obj.put("purchasedata", transInf.googlePurchaseData);
            obj.put("mobile", getPhoneInfo(activity));
            obj.put("ip", DeviceInfo.getIP());
            obj.put("mac", Native2AsciiUtils.getLocalMacAddressFromIp(activity));
            obj.put("package", activity.getPackageName());
            String reqs = BASE_URL + "/api/v1/GoogleVerifyReceipt.ashx";
            String req = GetUrl(reqs, obj.toString());
            JoySdkLogger.d("verifyGooglePay url:" + req);
            StringRequest sr = new StringRequest(
                    com.android.volley.Request.Method.GET,
                    req,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            JoySdkLogger.d(response);
                            // The raw response goes to the listener before parsing, so the caller
                            // gets it whatever the code; the codes below are only logged.
                            listener.onVerifyGooglePay(response);
                            try {
                                JSONObject json = new JSONObject(response);
                                int code = json.getInt("code");
                                if (code == 1) {
                                    JoySdkLogger.d("code=1 验证谷歌订单成功");
                                } else if (code == 2) {
                                    Log.d(TAG, "code=2 appid不存在");
                                } else if (code == 3) {
                                    Log.d(TAG, "code=3 签名错误");
                                } else if (code == 4) {
                                    Log.d(TAG, "code=4 Token不存在，请登录后再请求谷歌订单");
                                } else if (code == 5) {
                                    Log.d(TAG, "code=5 Token过期，请重新登录");
                                } else if (code == 6) {
                                    Log.d(TAG, "code=6 订单号不存在");
                                } else if (code == 9) {
                                    Log.d(TAG, "code=9 订单号重复");
                                } else if (code == 10) {
                                    Log.d(TAG, "code=10 商品不存在或价格不匹配");
                                } else {
                                    Log.d(TAG, "code=99 其他错误");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            JoySdkLogger.d("验证谷歌订单失败，网络连接不可用，原因：" + error.toString());
                            // On a network error the listener receives only the error message
                            // text, which Volley may leave null.
                            listener.onVerifyGooglePay(error.getLocalizedMessage());
                        }
                    });
            sr.setTag("order");
            sr.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));
            mQueue.add(sr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replays every stored purchase row through the same verify endpoint, one request per row;
     * each row is removed only from inside its own response callback, so rows whose request fails
     * on the network stay for the next call.
     */
    public void verifyLeakGooglePay(final Activity activity) {
        try {
            List<TransInf> select = mDbHelper.select();
            // An empty table returns before any request or JSON work; mToken must already hold a
            // login token for the server to accept the replays.
            if (select.size() == 0) {
                return;
            }
            for (final TransInf tran : select) {
                JSONObject obj = new JSONObject();
                obj.put("version", APP_VER);
                obj.put("method", "47");
                obj.put("token", mToken);
                obj.put("order", tran.order);
                obj.put("productid", tran.sku);
                obj.put("money", tran.priceAmountMicros);
                obj.put("currency", tran.priceCurrencyCode);
                // Leak replays also send the channel order id stored with the purchase, which the
                // direct verifyGooglePay call does not.
                obj.put("channelorderid", tran.googleOrder);
                obj.put("datasignature", tran.googleSignature);
                obj.put("purchasedata", tran.googlePurchaseData);
                obj.put("mobile", getPhoneInfo(activity));
                obj.put("ip", DeviceInfo.getIP());
                obj.put("mac", Native2AsciiUtils.getLocalMacAddressFromIp(activity));
                obj.put("package", activity.getPackageName());
                String reqs = BASE_URL + "/api/v1/GoogleVerifyReceipt.ashx";
                String url = GetUrl(reqs, obj.toString());
                Log.d("TAG", "verifyLeakGooglePay url:" + reqs);
                StringRequest sr = new StringRequest(
                        com.android.volley.Request.Method.GET,
                        url,
                        new Response.Listener<String>() {

                            @Override
                            public void onResponse(String response) {
                                JoySdkLogger.d("googlePay verifyLeak:" + response);
                                try {
                                    JSONObject json = new JSONObject(response);
                                    int code = json.getInt("code");
                                    if (code == 1) {
                                        Log.d(TAG, "code=1 验证谷歌漏单成功");
                                    } else if (code == 2) {
                                        Log.d(TAG, "code=2 appid不存在");
                                    } else if (code == 3) {
                                        Log.d(TAG, "code=3 签名错误");
                                    } else if (code == 4) {
                                        Log.d(TAG, "code=4 Token不存在，请登录后再请求谷歌订单");
                                    } else if (code == 5) {
                                        Log.d(TAG, "code=5 Token过期，请重新登录");
                                    } else if (code == 6) {
                                        Log.d(TAG, "code=6 订单号不存在");
                                    } else if (code == 9) {
                                        Log.d(TAG, "code=9 订单号重复");
                                    } else if (code == 10) {
                                        Log.d(TAG, "code=10 商品不存在或价格不匹配");
                                    } else {
                                        Log.d(TAG, "code=99 其他错误");
                                    }
                                    // 2-5: the request itself was refused (appid, sign, token), not the
                                    // purchase; the row stays for the next check.
                                    if (code >= 2 && code <= 5) {
                                        return;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Reached for code 1, for codes 6 and above, and also after a
                                // parse failure, because the catch does not return; only codes 2
                                // to 5 and network errors keep the row.
                                mDbHelper.remove(tran);
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                JoySdkLogger.d("验证谷歌漏单失败，网络连接不可用，原因：" + error.toString());
                            }
                        });
                // Each request is tagged with its own order id, so one pending replay can be
                // cancelled without touching the others.
                sr.setTag(tran.order);
                sr.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));
                mQueue.add(sr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a semicolon-separated key:value summary of the package, version, screen size and
     * build, plus the device id, for the "mobile" or "app" field of platform requests.
     */
    public String getPhoneInfo(final Activity activity) {
        String phoneInfo;
        DisplayMetrics metrics = new DisplayMetrics();
        // Fills metrics with the default display size; this needs a live Activity with a window
        // manager.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        StringBuffer sb = new StringBuffer();
        try {
            sb.append("packagename:").append(activity.getPackageName())
                    .append(";versionCode:").append(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode)
                    .append(";versionName:").append(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName)
                    .append(";widthPixels:").append(metrics.widthPixels)
                    .append(";heightPixels:").append(metrics.heightPixels)
                    .append(";brand:").append(Build.BRAND)
                    .append(";device:").append(getDeviceId(activity))
                    .append(";time:").append(Build.TIME)
                    .append(";version.release:").append(Build.VERSION.RELEASE)
                    .append(";version.sdk:").append(Build.VERSION.SDK)
                    .append(";version.sdk_int:").append(Build.VERSION.SDK_INT);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        phoneInfo = sb.toString();
        // 设备参数不可以大于300
        if (phoneInfo.length() > 300) {
            phoneInfo = phoneInfo.substring(0, 299);
        }
        return phoneInfo;
    }

    /**
     * Signs platform requests: the result is url?appid=A&data=E&sign=MD5(appKey + A + E), where E
     * is the URL-encoded JSON, so the signature covers the encoded text, not the raw JSON. If
     * encoding or hashing throws, an empty string is returned and used as the request URL.
     */
    public String GetUrl(String url, String data) {
        String req = "";
        try {
            req = new StringBuilder(url).append("?").append("appid=")
                    .append(mAppId).append("&").append("data=").append(SysUtils.getURLEncode(data))
                    .append("&").append("sign=").append(SysUtils.getMD5(mAppKey + mAppId + SysUtils.getURLEncode(data))).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return req;
    }

    /**
     * Picks a device identifier by falling back in order from the device id to the subscriber id,
     * the SIM serial, the MAC address and finally the Android ID, stopping at the first value that
     * is not empty or the text "null".
     */
    public String getDeviceId(Context context) {
        String deviceId = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tm.getDeviceId();
            // These two checks test only for empty text and the word null, not a null reference,
            // so a null from tm.getDeviceId() skips the subscriber and SIM lookups and goes
            // straight to the fallbacks in finally.
            if ("".equals(deviceId) || "null".equalsIgnoreCase(deviceId)) {
                deviceId = tm.getSubscriberId();
            }
            if ("".equals(deviceId) || "null".equalsIgnoreCase(deviceId)) {
                deviceId = tm.getSimSerialNumber();
            }
        } catch (Exception e) {
        } finally {
            // The finally block runs whether or not the telephony calls threw, so the MAC and
            // Android ID fallbacks always apply when no usable value was found.
            if (deviceId == null || "".equals(deviceId) || "null".equalsIgnoreCase(deviceId)) {
                deviceId = Native2AsciiUtils.getLocalMacAddressFromIp(context);
            }
            if (deviceId == null || "".equals(deviceId) || "null".equalsIgnoreCase(deviceId)) {
                deviceId = DeviceInfo.getAndroidID(context);
            }
        }
        return deviceId;
    }

    public interface OnLogout {
        public void onLogout(String data);
    }

    /**
     * Logs out (method "8") with the given token; it reads the package name from the Activity
     * stored by initialize, so it needs initialize to have run.
     */
    public void loginOut(String token, int type, final OnLogout listener) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("version", APP_VER);
            obj.put("method", "8");
            obj.put("token", token);
            obj.put("package", activity.getPackageName());
            String url = BASE_URL + "/api/v1/Logout.ashx";
            String path = GetUrl(url, obj.toString());
            Log.d(TAG, "loginOut(String token):" + url);
            StringRequest sr = new StringRequest(
                    com.android.volley.Request.Method.GET,
                    path,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            JoySdkLogger.d(response);
                            // The raw response is passed to the listener before parsing; the code
                            // only chooses which log line is written.
                            listener.onLogout(response);
                            try {
                                JSONObject json = new JSONObject(response);
                                if (json.getInt("code") == 1) {
                                    JoySdkLogger.d("账号注销成功");
                                } else {
                                    JoySdkLogger.d("" + json.getString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network errors are only logged; the listener is not called in this
                            // case.
                            JoySdkLogger.d(error.toString());
                        }
                    });
            sr.setTag("logout");
            sr.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));
            mQueue.add(sr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Second login step, run after a platform login has set mUserId: it sends the user id to the
     * middleware and, when code is "1", builds the session from the returned logintime and sign.
     * data is the platform response for a remedy login, otherwise null.
     */
    private void loginMiddle(final String data, final OnLogin listener) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("channel", CHANNEL_NAME);
        map.put("appid", mAppId);
        map.put("gameid", mGameId);
        map.put("uid", mUserId);
        map.put("sessionid", "");
        // The middleware sign covers channel, app id, game id and game key but not the uid, which
        // is sent unsigned.
        map.put("sign", SysUtils.getMD5(CHANNEL_NAME + mAppId + mGameId + mGamekey));
        StringBuilder url = new StringBuilder(mLoginUrl);
        url.append("?");
        // Parameters are appended in HashMap iteration order, not in the order they were put, and
        // every value is URL-encoded.
        Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            String key = entry.getKey();
            String value = entry.getValue();
            url.append(key).append("=").append(SysUtils.getURLEncode(value)).append("&");
        }
        // Drops the trailing '&' left by the loop, so for example "...?a=1&b=2&" becomes
        // "...?a=1&b=2"; the map is never empty, so the '?' is never removed.
        url.delete(url.length() - 1, url.length());
        JoySdkLogger.d("req:" + url.toString());
        StringRequest sr = new StringRequest(com.android.volley.Request.Method.GET,
                url.toString(),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        JoySdkLogger.d("rsp: " + response);
                        try {
                            JSONObject js = new JSONObject(response);
                            // getString coerces a numeric code to text, so both 1 and "1" in the
                            // response count as success.
                            if (js.getString("code").equals("1")) {
                                JoySdkLogger.d("去中间件做登录验证成功");
                                JSONObject obj = new JSONObject();
                                obj.put("channel", CHANNEL_NAME);
                                obj.put("appid", mAppId);
                                obj.put("platformid", mUserId);
                                obj.put("name", "");
                                obj.put("avatar", "");
                                obj.put("sex", "");
                                obj.put("area", "");
                                obj.put("nick", "");
                                obj.put("logintime", js.getString("logintime"));
                                obj.put("cpinfo", "");
                                obj.put("sign", js.getString("sign"));
                                // The session is the Base64 of a JSON object holding channel,
                                // appid, platformid, the middleware's logintime and sign, plus
                                // empty profile fields; it is stored in mSession on both branches.
                                String base64 = SysUtils.getBase64Encode(obj.toString());
                                mSession = base64;
                                // Remedy logins return the platform response with the new session
                                // and isRemedy "true"; normal logins return the middleware
                                // response with an empty session field and isRemedy "false", so
                                // callers there must read getSession.
                                if (data != null) {
                                    //账号补偿登录
                                    js = new JSONObject(data);
                                    js.put("session", base64);
                                    js.put(NetHandler.isRemedy, "true");
                                    listener.onLogin(true, jsonFromResult(1, js.toString()).toString());
                                } else {
                                    js = new JSONObject(response);
                                    js.put("session", "");
                                    js.put(NetHandler.isRemedy, "false");
                                    listener.onLogin(true, jsonFromResult(1, js.toString()).toString());
                                }
                            } else {
                                JoySdkLogger.d("去中间件做登录验证失败");
                                // Middleware failures use joyCode 3 so callers can tell them from
                                // platform login failures, which use 2.
                                listener.onLogin(false, jsonFromResult(3, response).toString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onLogin(false, jsonFromResult(3, e.getLocalizedMessage()).toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        JoySdkLogger.d("去中间件做登录验证失败，网络连接不可用，原因： " + error.getMessage());
                        // On a network error the listener gets the raw error message, not a
                        // joyCode object.
                        listener.onLogin(false, error.getLocalizedMessage());
                    }
                });
        sr.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));
        mQueue.add(sr);
    }

    public interface OnRequestMiddleOrder {
        public void onRequestMiddleOrder(boolean b, String data);
    }

    /**
     * Requests an order from the middleware for one unit of sku at price, sending cpinfo
     * Base64-encoded; any HTTP response counts as success and is passed on raw without checking
     * its code.
     */
    public void requestMiddleOrder(String sku, String price, String cpinfo, final OnRequestMiddleOrder listener) {
        try {
            // A null argument is also caught: for sku == null, "".equals(null) is false and the
            // null test then matches, so the listener gets "sku is empty".
            if ("".equals(sku) || sku == null) {
                listener.onRequestMiddleOrder(false, "sku is empty");
                return;
            } else if ("".equals(price) || price == null) {
                listener.onRequestMiddleOrder(false, "price is empty");
                return;
            } else if ("".equals(cpinfo) || cpinfo == null) {
                listener.onRequestMiddleOrder(false, "cpinfo is empty");
                return;
            }
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("channel", CHANNEL_NAME);
            map.put("appid", mAppId);
            map.put("gameid", mGameId);
            map.put("platformid", mUserId);
            map.put("productid", sku);
            map.put("productcount", "1");
            map.put("originalmoney", price);
            map.put("money", price);
            map.put("cpinfo", SysUtils.getBase64Encode(cpinfo));
            // The sign covers channel, app id, game id, user id, sku and game key; price and
            // cpinfo are not part of it. mUserId must already be set by a login.
            map.put("sign", SysUtils.getMD5(CHANNEL_NAME + mAppId + mGameId + mUserId + sku + mGamekey));
            StringBuilder url = new StringBuilder(mOrderUrl);
            url.append("?");
            Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                String key = entry.getKey();
                String value = entry.getValue();
                url.append(key).append("=").append(SysUtils.getURLEncode(value)).append("&");
            }
            url.delete(url.length() - 1, url.length());
            JoySdkLogger.d("req: " + url.toString());
            StringRequest sr = new StringRequest(
                    com.android.volley.Request.Method.GET,
                    url.toString(),
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            JoySdkLogger.d("rsp: " + response);
                            listener.onRequestMiddleOrder(true, response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            JoySdkLogger.d("去中间件请求订单失败，网络连接不可用，原因: " + error.getMessage());
                            listener.onRequestMiddleOrder(false, error.getLocalizedMessage());
                        }
                    });
            sr.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));
            mQueue.add(sr);
        } catch (Exception ex) {
            // Any exception during building, including a null map value reaching URL encoding, is
            // reported as onRequestMiddleOrder(false, message).
            ex.printStackTrace();
            listener.onRequestMiddleOrder(false, ex.getLocalizedMessage());
        }
    }

    public interface OnRequestMyCardPayOrder {
        public void OnRequestMyCardPayOrder(String data);
    }

    /**
     * 请求智冠支付订单
     *
     * @param productid    商品id
     * @param price        价格
     * @param currencyCode 货币代码
     * @param cp           CP自定义预留参数
     * @param productname  商品名称
     * @param facserviceid 服务id
     * @param values       可选参数 [0]:serverid;[1]:paymenttype;[2]:itemcode
     */
    public void requestMyCardPayOrder(Activity activity, final String productid, final String price, String currencyCode, final String cp, final String productname, final String facserviceid, final OnRequestMyCardPayOrder listener, String... values) {
        // Falls back to the token saved in preferences by the login paths, so the order can be
        // created after the in-memory token was lost.
        if (mToken == null || "".equals(mToken)) {
            mToken = SPUtils.getUserString(activity, "token");
        }
        try {
            JSONObject obj = new JSONObject();
            obj.put("version", APP_VER);
            obj.put("method", "48");
            obj.put("token", mToken);
            obj.put("productid", productid);
            obj.put("money", price);
            obj.put("currency", currencyCode);
            obj.put("self", SysUtils.getBase64Encode(cp));
            obj.put("ip", DeviceInfo.getIP());
            obj.put("mac", Native2AsciiUtils.getLocalMacAddressFromIp(activity));
            obj.put("facserviceid", facserviceid);
            // tradetype is always "1" for orders created here.
            obj.put("tradetype", "1");
            obj.put("productname", productname);
            obj.put("package", activity.getPackageName());
            // Optional values are added only when present and non-empty: values {"s1"} adds just
            // serverid, and {"", "card"} adds just paymenttype. Calling without varargs gives an
            // empty array, not null.
            if (values != null) {
                setObj(obj, values, 0, "serverid");
                setObj(obj, values, 1, "paymenttype");
                setObj(obj, values, 2, "itemcode");
            }
            String reqs = BASE_URL + "/api/v1/MyCardCreateOrder.ashx";
            String req = GetUrl(reqs, obj.toString());
            Log.d(TAG, "MyCardCreateOrder url:" + reqs);
            StringRequest sr = new StringRequest(
                    com.android.volley.Request.Method.GET,
                    req,
                    new Response.Listener<String>() {
                        @Override public void onResponse(String response) {
                            Log.d(TAG, "MyCardCreateOrder:" + response);
                            // Both the response and network errors are passed on as raw strings,
                            // without joyCode tagging.
                            listener.OnRequestMyCardPayOrder(response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d(TAG, error.toString());
                            listener.OnRequestMyCardPayOrder(error.toString());
                        }
                    });
            sr.setTag("order");
            sr.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));
            mQueue.add(sr);
        } catch (JSONException e) {
            // A JSON build failure sends nothing and does not call the listener.
            e.printStackTrace();
        }
    }

    /**
     * Puts values[position] under name only when the index is inside the array and the entry is
     * non-null and non-empty; with two values, position 2 is skipped.
     */
    public void setObj(JSONObject obj, String values[], int position, String name) {
        if (position < values.length && values[position] != null && !"".equals(values[position])) {
            String serverid = values[position];
            try {
                obj.put(name, serverid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 验证智冠支付
     */
    public void verifyMyCardPay(Activity activity, MyCardInf myCardInf, final MyCardPay.OnMyCardPay listener) {
        // Verifies a card payment (method "49") using the order, auth code and product id saved in
        // preferences rather than the fields of myCardInf, which is used only to remove the stored
        // record after success.
        JoySdkLogger.d("进行智冠支付验证");
        if (mToken == null || "".equals(mToken)) {
            mToken = SPUtils.getUserString(activity, "token");
        }
        String order = SPUtils.getUserString(activity, "order");
        String authcode = SPUtils.getUserString(activity, "mycardauth");
        String productid = SPUtils.getUserString(activity, "productid");
        // If any of the three saved values is empty, no request is sent and the listener gets
        // joyCode 3 with the three values and an error note.
        if (Native2AsciiUtils.isEnpty(order) || Native2AsciiUtils.isEnpty(productid) || Native2AsciiUtils.isEnpty(authcode)) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("order", order);
                obj.put("authcode", authcode);
                obj.put("productid", productid);
                obj.put("error", "Above one is empty");
                listener.OnMyCardPay(false, jsonFromResult(3, obj.toString()).toString());
            } catch (JSONException e) {
                e.printStackTrace();
                listener.OnMyCardPay(false, jsonFromResult(3, e.getLocalizedMessage()).toString());
            }
            return;
        }
        try {
            JSONObject obj = new JSONObject();
            obj.put("version", APP_VER);
            obj.put("method", "49");
            obj.put("token", mToken);
            obj.put("order", order);
            obj.put("productid", productid);
            obj.put("ip", DeviceInfo.getIP());
            obj.put("mac", Native2AsciiUtils.getLocalMacAddressFromIp(activity));
            obj.put("authcode", authcode);
            String reqs = BASE_URL + "/api/v1/MyCardVerifyReceipt.ashx";
            String req = GetUrl(reqs, obj.toString());
            JoySdkLogger.d("MyCardVerifyReceipt url:" + req);
            StringRequest sr = new StringRequest(
                    com.android.volley.Request.Method.GET,
                    req,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            JoySdkLogger.d(response);
                            try {
                                JSONObject json = new JSONObject(response);
                                String code = json.getString("code");
                                if ("1".equals(code)) {
                                    listener.OnMyCardPay(true, jsonFromResult(1, response).toString());
                                    // The record is removed only on code "1", after the listener
                                    // has been called; every other code or error keeps it for a
                                    // later leak check.
                                    TransDbHelper.getInstance(activity).removeMyCard(myCardInf);
                                } else {
                                    listener.OnMyCardPay(false, jsonFromResult(3, response).toString());
                                }
                            } catch (JSONException e) {
                                listener.OnMyCardPay(false, jsonFromResult(3, response).toString());
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            JoySdkLogger.d(error.toString());
                            listener.OnMyCardPay(false, jsonFromResult(3, error.getLocalizedMessage()).toString());
                        }
                    });
            // Tagged with the order id so a pending verification can be cancelled by order.
            sr.setTag(order);
            sr.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));
            mQueue.add(sr);
        } catch (JSONException e) {
            listener.OnMyCardPay(false, jsonFromResult(3, e.getLocalizedMessage()).toString());
        }
    }

    /**
     * Always returns an object: null or empty data gives {"joyCode":code}, text starting with "{"
     * is parsed and gets joyCode added (replacing any joyCode already there), and other text is
     * wrapped, so (2, "timeout") gives {"data":"timeout","joyCode":2}. Text starting with "{" that
     * is not valid JSON gives an empty object without joyCode.
     */
    private JSONObject jsonFromResult(int code, String data) {
        JSONObject obj;
        try {
            if (data == null || "".equals(data)) {
                obj = new JSONObject();
                obj.put("joyCode", code);
            } else {
                obj = data.trim().startsWith("{") ? new JSONObject(data) : new JSONObject().put("data", data);
                obj.put("joyCode", code);
            }
        } catch (JSONException e) {
            obj = new JSONObject();
        }
        return obj;
    }

    /**
     * 验证智冠漏单
     */
    public void verifyMyCardPaySingleLeak(Activity activity, final MyCardInf myCardInf, final MyCardPay.OnMyCardPay listener) {
        // Replays one stored card payment using the fields of myCardInf; if any of order, auth
        // code or product id is empty it returns without a request or callback.
        if (mToken == null || "".equals(mToken)) {
            mToken = SPUtils.getUserString(activity, "token");
        }
        String order = myCardInf.order;
        String authcode = myCardInf.mycardauth;
        String productid = myCardInf.productid;
        if (Native2AsciiUtils.isEnpty(order) || Native2AsciiUtils.isEnpty(productid) || Native2AsciiUtils.isEnpty(authcode)) {
            return;
        }
        try {
            JSONObject obj = new JSONObject();
            obj.put("version", APP_VER);
            obj.put("method", "49");
            obj.put("token", mToken);
            obj.put("order", order);
            obj.put("productid", productid);
            obj.put("ip", DeviceInfo.getIP());
            obj.put("mac", Native2AsciiUtils.getLocalMacAddressFromIp(activity));
            obj.put("authcode", authcode);
            String reqs = BASE_URL + "/api/v1/MyCardVerifyReceipt.ashx";
            String req = GetUrl(reqs, obj.toString());
            Log.d("TAG", "MyCardVerifyReceipt url:" + reqs);
            StringRequest sr = new StringRequest(
                    com.android.volley.Request.Method.GET,
                    req,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            JoySdkLogger.d(response);
                            try {
                                JSONObject json = new JSONObject(response);
                                String code = json.getString("code");
                                if ("1".equals(code)) {
                                    // Success and failure both go to the listener's single-leak
                                    // callback, tagged joyCode 1 or 3 with the response.
                                    listener.OnMyCardPaySingleLeak(true, jsonFromResult(1, response).toString());
                                } else {
                                    listener.OnMyCardPaySingleLeak(false, jsonFromResult(3, response).toString());
                                }
                                // 2-5: the request itself was refused (appid, sign, token), not the
                                // order; the record stays for the next check.
                                if (!code.matches("[2-5]")) {
                                    // matches("[2-5]") accepts only a single character from 2 to
                                    // 5, so codes "1", "6" and "10" remove the record; a missing
                                    // code or a network error goes to the catch or error callback
                                    // and keeps it.
                                    TransDbHelper.getInstance(activity).removeMyCard(myCardInf);
                                }
                            } catch (JSONException e) {
                                listener.OnMyCardPaySingleLeak(false, jsonFromResult(3, response).toString());
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            JoySdkLogger.d(error.toString());
                            listener.OnMyCardPaySingleLeak(false, jsonFromResult(3, error.getLocalizedMessage()).toString());
                        }
                    });
            sr.setTag(order);
            sr.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));
            mQueue.add(sr);
        } catch (JSONException e1) {
            // A JSON build failure is reported through the single-leak callback with joyCode 3 and
            // the exception message.
            listener.OnMyCardPaySingleLeak(false, jsonFromResult(3, e1.getLocalizedMessage()).toString());
        }
    }
}
