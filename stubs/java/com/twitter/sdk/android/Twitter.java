// Stand-in for the Twitter kit: holds the app's auth config for Fabric.with, and the session
// manager whose active session TwitterAuthClient sets after a successful sign-in.
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterSession;

import io.fabric.sdk.android.Kit;

public class Twitter extends Kit {

    private static final SessionManager<TwitterSession> sSessionManager = new SessionManager<TwitterSession>();

    private final TwitterAuthConfig authConfig;

    public Twitter(TwitterAuthConfig authConfig) {
        if (authConfig == null) {
            throw new IllegalArgumentException("TwitterAuthConfig must not be null.");
        }
        this.authConfig = authConfig;
    }

    public TwitterAuthConfig getAuthConfig() {
        return authConfig;
    }

    public static SessionManager<TwitterSession> getSessionManager() {
        return sSessionManager;
    }
}
