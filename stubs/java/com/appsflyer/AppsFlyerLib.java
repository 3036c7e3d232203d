// Stand-in for AppsFlyer's AppsFlyerLib: each call is recorded in com.appsflyer.CallLog
// (the context argument left out; the event map as a TreeMap, or null).
package com.appsflyer;

import android.content.Context;

import java.util.Map;

public class AppsFlyerLib {

    public static void setAppsFlyerKey(String key) {
        CallLog.record("AppsFlyerLib.setAppsFlyerKey", key);
    }

    public static void sendTracking(Context context) {
        CallLog.record("AppsFlyerLib.sendTracking");
    }

    public static void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        CallLog.record("AppsFlyerLib.trackEvent", eventName, eventValues);
    }
}
