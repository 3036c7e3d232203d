// Stand-in for TalkingData's TDGAMission: each call is recorded in CallLog.
package com.tendcloud.tenddata;

public class TDGAMission {

    public static void onBegin(String missionId) {
        CallLog.record("TDGAMission.onBegin", missionId);
    }

    public static void onCompleted(String missionId) {
        CallLog.record("TDGAMission.onCompleted", missionId);
    }

    public static void onFailed(String missionId, String cause) {
        CallLog.record("TDGAMission.onFailed", missionId, cause);
    }
}
