// Stand-in for Twitter's SessionManager: keeps the active session (thread-safe).
package com.twitter.sdk.android.core;

public class SessionManager<T> {

    private volatile T activeSession;

    public T getActiveSession() {
        return activeSession;
    }

    public void setActiveSession(T session) {
        if (session == null) {
            throw new IllegalArgumentException("Session must not be null.");
        }
        activeSession = session;
    }

    public void clearActiveSession() {
        activeSession = null;
    }
}
