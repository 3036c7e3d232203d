// Stand-in for Google Play services' GoogleApiAvailability: reports whether Play services are
// usable (SUCCESS unless a test sets another status with setAvailability) and shows plain error
// dialogs.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();
    private static volatile int sAvailability = ConnectionResult.SUCCESS;

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    // Test hook: the status that isGooglePlayServicesAvailable answers from now on, e.g.
    // ConnectionResult.SERVICE_MISSING; ConnectionResult.SUCCESS restores the default.
    public static void setAvailability(int status) {
        sAvailability = status;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return sAvailability;
    }

    public boolean isUserResolvableError(int errorCode) {
        switch (errorCode) {
            case ConnectionResult.SERVICE_MISSING:
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
            case ConnectionResult.SERVICE_DISABLED:
            case ConnectionResult.SERVICE_INVALID:
                return true;
            default:
                return false;
        }
    }

    // A dialog naming the problem, with one button that closes it; null for SUCCESS.
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        if (errorCode == ConnectionResult.SUCCESS || activity == null) {
            return null;
        }
        // requestCode is ignored; the real dialog's button leads to installing, updating or
        // enabling Play services, here it only closes.
        return new AlertDialog.Builder(activity)
                .setTitle("Google Play services")
                .setMessage("Google Play services error: " + ConnectionResult.statusName(errorCode))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    public boolean showErrorDialogFragment(Activity activity, int errorCode, int requestCode) {
        Dialog dialog = getErrorDialog(activity, errorCode, requestCode);
        if (dialog == null) {
            return false;
        }
        dialog.show();
        return true;
    }
}
