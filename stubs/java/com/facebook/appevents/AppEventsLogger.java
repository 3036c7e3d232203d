// Stand-in for the Facebook SDK's AppEventsLogger: records each call in CALLS, as
// "activateApp(<applicationId>)", where a test can read (and clear) it; sends nothing.
package com.facebook.appevents;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppEventsLogger {
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

    public static void activateApp(Context context, String applicationId) {
        CALLS.add("activateApp(" + applicationId + ")");
    }
}
