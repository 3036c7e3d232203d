// Stand-in for AppsFlyer's AppsFlyerLib: each call is recorded in stubs.CallLog.APPS_FLYER
// (the context argument left out; the event map as a TreeMap, or null).
package com.appsflyer;

import static stubs.CallLog.APPS_FLYER;

import android.content.Context;

import java.util.Map;

public class AppsFlyerLib {

    public static void setAppsFlyerKey(String key) {
        APPS_FLYER.record("AppsFlyerLib.setAppsFlyerKey", key);
    }

    /**
     * Sends nothing to AppsFlyer, unlike the library.
     */
    public static void sendTracking(Context context) {
        APPS_FLYER.record("AppsFlyerLib.sendTracking");
    }

    public static void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        APPS_FLYER.record("AppsFlyerLib.trackEvent", eventName, eventValues);
    }
}
