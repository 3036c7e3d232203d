// Stand-in for TalkingData's game analytics entry: each call is recorded in stubs.CallLog.TALKING_DATA
// (the context/activity argument left out).
package com.tendcloud.tenddata;

import static stubs.CallLog.TALKING_DATA;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public class TalkingDataGA {

    public static void init(Context context, String appId, String channelId) {
        TALKING_DATA.record("TalkingDataGA.init", appId, channelId);
    }

    public static void onResume(Activity activity) {
        TALKING_DATA.record("TalkingDataGA.onResume");
    }

    public static void onPause(Activity activity) {
        TALKING_DATA.record("TalkingDataGA.onPause");
    }

    public static void onEvent(String eventId, Map<String, Object> eventData) {
        TALKING_DATA.record("TalkingDataGA.onEvent", eventId, eventData);
    }
}
