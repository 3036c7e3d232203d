// Stand-in for Google Play services' ConnectionResult: a status code and, for a sign-in that the
// user must confirm, the intent of the stand-in sign-in screen (SignInActivity).
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SERVICE_DISABLED = 3;
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int SERVICE_INVALID = 9;
    public static final int SIGN_IN_FAILED = 17;

    private final int mStatusCode;
    private final Intent mResolution;

    public ConnectionResult(int statusCode) {
        this(statusCode, null);
    }

    // resolution: the screen that resolves the problem, or null when nothing can.
    public ConnectionResult(int statusCode, Intent resolution) {
        mStatusCode = statusCode;
        mResolution = resolution;
    }

    public int getErrorCode() {
        return mStatusCode;
    }

    public boolean isSuccess() {
        return mStatusCode == SUCCESS;
    }

    public boolean hasResolution() {
        return mResolution != null;
    }

    // Starts the resolution screen for result; the caller's onActivityResult gets the user's answer.
    public void startResolutionForResult(Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        if (mResolution == null) {
            return;
        }
        // The real class holds a PendingIntent and sends it through startIntentSenderForResult
        // instead of starting an Intent.
        activity.startActivityForResult(new Intent(mResolution), requestCode);
        SignInActivity.started(mResolution.getStringExtra(SignInActivity.EXTRA_ACCOUNT_NAME));
    }

    static String statusName(int code) {
        switch (code) {
            case SUCCESS: return "SUCCESS";
            case SERVICE_MISSING: return "SERVICE_MISSING";
            case SERVICE_VERSION_UPDATE_REQUIRED: return "SERVICE_VERSION_UPDATE_REQUIRED";
            case SERVICE_DISABLED: return "SERVICE_DISABLED";
            case SIGN_IN_REQUIRED: return "SIGN_IN_REQUIRED";
            case SERVICE_INVALID: return "SERVICE_INVALID";
            case SIGN_IN_FAILED: return "SIGN_IN_FAILED";
            default: return "UNKNOWN_ERROR_CODE(" + code + ")";
        }
    }

    // JSON, since callers put this text into their JSON replies:
    // {"statusCode":17,"status":"SIGN_IN_FAILED","hasResolution":false}
    @Override
    public String toString() {
        // The real ConnectionResult does not give JSON here.
        JSONObject obj = new JSONObject();
        try {
            obj.put("statusCode", mStatusCode);
            obj.put("status", statusName(mStatusCode));
            obj.put("hasResolution", hasResolution());
        } catch (JSONException e) {
            // put with a non-null key cannot fail
        }
        return obj.toString();
    }
}
