// Stand-in for Google Play services' sign-in screen: an activity that does nothing; the run answers
// it through the caller's onActivityResult. It also keeps the sign-in state of the device's Play
// services, which the stand-in GoogleApiClient and Plus read: the account a started sign-in screen
// offers, and the account the user signed in with.
package com.google.android.gms.common;

import android.app.Activity;

public class SignInActivity extends Activity {
    // The com.google account the screen offers (the device's first one).
    public static final String EXTRA_ACCOUNT_NAME = "accountName";

    private static String sOffered;
    private static String sSignedIn;

    static synchronized void started(String accountName) {
        sOffered = accountName;
    }

    // Called by GoogleApiClient.connect(): a sign-in screen that was started and that the caller
    // follows with a new connect (which GoogleAuthApp does only on RESULT_OK) signs its account in.
    public static synchronized String completeSignIn() {
        if (sOffered != null) {
            sSignedIn = sOffered;
            sOffered = null;
        }
        return sSignedIn;
    }

    public static synchronized String signedInAccount() {
        return sSignedIn;
    }

    // Forgets the signed-in account and any started sign-in (also the reset for tests).
    public static synchronized void signOut() {
        sOffered = null;
        sSignedIn = null;
    }
}
