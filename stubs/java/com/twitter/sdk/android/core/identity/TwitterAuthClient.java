// Stand-in for TwitterAuthClient: authorize starts the sign-in screen (OAuthActivity) for result
// with request code 140 and keeps the callback; onActivityResult turns the screen's result into
// a TwitterSession (made the active session) or a TwitterException.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import io.fabric.sdk.android.Fabric;

public class TwitterAuthClient {

    private static final int REQUEST_CODE = 140;

    private Callback<TwitterSession> pending;

    public TwitterAuthClient() {
    }

    public int getRequestCode() {
        return REQUEST_CODE;
    }

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity must not be null.");
        }
        if (callback == null) {
            throw new IllegalArgumentException("Callback must not be null.");
        }
        Twitter kit = Fabric.getKit(Twitter.class);
        if (kit == null) {
            throw new IllegalStateException("Must start Fabric with the Twitter kit before authorizing.");
        }
        synchronized (this) {
            pending = callback;
        }
        Intent intent = new Intent(activity, OAuthActivity.class);
        intent.putExtra("consumer_key", kit.getAuthConfig().getConsumerKey());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        Callback<TwitterSession> callback;
        synchronized (this) {
            callback = pending;
            pending = null;
        }
        if (callback == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null
                && data.hasExtra("user_id") && data.getStringExtra("token") != null
                && data.getStringExtra("secret") != null) {
            TwitterAuthToken token = new TwitterAuthToken(data.getStringExtra("token"), data.getStringExtra("secret"));
            TwitterSession session = new TwitterSession(token, data.getLongExtra("user_id", 0L),
                    data.getStringExtra("screen_name"));
            Twitter.getSessionManager().setActiveSession(session);
            callback.success(new Result<TwitterSession>(session, null));
        } else {
            String message = data != null ? data.getStringExtra("error") : null;
            callback.failure(new TwitterException(message != null ? message : "Authorize failed"));
        }
    }
}
