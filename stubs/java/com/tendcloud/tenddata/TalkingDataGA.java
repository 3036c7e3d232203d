// Stand-in for TalkingData's game analytics entry: each call is recorded in CallLog
// (the context/activity argument left out).
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public class TalkingDataGA {

    public static void init(Context context, String appId, String channelId) {
        CallLog.record("TalkingDataGA.init", appId, channelId);
    }

    public static void onResume(Activity activity) {
        CallLog.record("TalkingDataGA.onResume");
    }

    public static void onPause(Activity activity) {
        CallLog.record("TalkingDataGA.onPause");
    }

    public static void onEvent(String eventId, Map<String, Object> eventData) {
        CallLog.record("TalkingDataGA.onEvent", eventId, eventData);
    }
}
