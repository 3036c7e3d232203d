// Stand-in for TalkingData's TDGAMission: each call is recorded in stubs.CallLog.TALKING_DATA.
package com.tendcloud.tenddata;

import static stubs.CallLog.TALKING_DATA;

/**
 * Calls only add to the log; nothing reaches TalkingData.
 */
public class TDGAMission {

    public static void onBegin(String missionId) {
        TALKING_DATA.record("TDGAMission.onBegin", missionId);
    }

    public static void onCompleted(String missionId) {
        TALKING_DATA.record("TDGAMission.onCompleted", missionId);
    }

    public static void onFailed(String missionId, String cause) {
        TALKING_DATA.record("TDGAMission.onFailed", missionId, cause);
    }
}
