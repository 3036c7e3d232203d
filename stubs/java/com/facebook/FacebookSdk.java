// Stand-in for the Facebook SDK's FacebookSdk: initialisation reads the application id from the
// manifest meta-data "com.facebook.sdk.ApplicationId" (a string, a number or a string resource).
// The SDK counts as initialised only when an application id was found.
package com.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;

public final class FacebookSdk {
    public static final String APPLICATION_ID_PROPERTY = "com.facebook.sdk.ApplicationId";

    public interface InitializeCallback {
        void onInitialized();
    }

    private static volatile boolean initialized;
    private static volatile String applicationId;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        sdkInitialize(context, null);
    }

    public static void sdkInitialize(Context context, InitializeCallback callback) {
        synchronized (FacebookSdk.class) {
            applicationId = readApplicationId(context);
            initialized = applicationId != null && applicationId.length() > 0;
        }
        if (callback != null) {
            callback.onInitialized();
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static String getApplicationId() {
        return applicationId;
    }

    private static String readApplicationId(Context context) {
        if (context == null) {
            return null;
        }
        Bundle metaData;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            metaData = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        if (metaData == null) {
            return null;
        }
        Object value = metaData.get(APPLICATION_ID_PROPERTY);
        if (value == null) {
            return null;
        }
        Resources res = context.getResources();
        if (value instanceof String) {
            String s = (String) value;
            if (s.startsWith("@string/")) {
                int id = res.getIdentifier(s.substring("@string/".length()), "string", context.getPackageName());
                return id == 0 ? null : res.getString(id);
            }
            // Returned as is in this stub; the SDK strips a leading "fb" from the string.
            return s;
        }
        // An integer becomes the id (or names a string resource) in this stub, whereas the SDK
        // throws a FacebookException asking for an "fb" prefix or a string resource.
        if (value instanceof Integer) {
            int n = (Integer) value;
            // A resource id (package byte set) names a string resource; otherwise the number is the id.
            if ((n >>> 24) != 0) {
                try {
                    return res.getString(n);
                } catch (Resources.NotFoundException e) {
                    return String.valueOf(n);
                }
            }
            return String.valueOf(n);
        }
        return String.valueOf(value);
    }
}
