// Stand-in for the Facebook SDK's LoginManager: login starts FacebookActivity for result
// (request code 64206, extras action=login, login_type=read|publish, permissions=a,b,...,
// application_id); the OK result's extras access_token and user_id (and optional permissions=a,b,...,
// the granted ones, else all requested) become the current AccessToken.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class LoginManager {
    public static final String EXTRA_LOGIN_TYPE = "login_type";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_APPLICATION_ID = "application_id";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_USER_NAME = "user_name";

    private static LoginManager instance;

    private Set<String> pendingPermissions = new LinkedHashSet<>();

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        CallbackManagerImpl.register(callbackManager, CallbackManagerImpl.REQUEST_LOGIN, callback,
                new CallbackManagerImpl.ResultMaker<LoginResult>() {
                    @Override
                    public LoginResult make(Intent data) {
                        return finishLogin(data);
                    }
                });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        startLogin(activity, permissions, "read");
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        startLogin(activity, permissions, "publish");
    }

    /**
     * Only the current access token is cleared here; the SDK's logOut also clears the current
     * Profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * The permissions go out unchecked; the SDK's logInWithReadPermissions throws
     * FacebookException when a publish permission is passed, and logInWithPublishPermissions does
     * the reverse.
     */
    private void startLogin(Activity activity, Collection<String> permissions, String loginType) {
        synchronized (this) {
            pendingPermissions = new LinkedHashSet<>();
            if (permissions != null) {
                pendingPermissions.addAll(permissions);
            }
        }
        Intent intent = CallbackManagerImpl.newScreenIntent(activity, CallbackManagerImpl.ACTION_LOGIN);
        intent.putExtra(EXTRA_LOGIN_TYPE, loginType);
        intent.putExtra(EXTRA_PERMISSIONS, CallbackManagerImpl.join(new ArrayList<>(pendingPermissions)));
        intent.putExtra(EXTRA_APPLICATION_ID, FacebookSdk.getApplicationId());
        activity.startActivityForResult(intent, CallbackManagerImpl.REQUEST_LOGIN);
    }

    private LoginResult finishLogin(Intent data) {
        String token = data != null ? data.getStringExtra(EXTRA_ACCESS_TOKEN) : null;
        String userId = data != null ? data.getStringExtra(EXTRA_USER_ID) : null;
        if (token == null || token.length() == 0 || userId == null || userId.length() == 0) {
            throw new FacebookException("Login result without access_token or user_id");
        }
        Set<String> requested;
        synchronized (this) {
            requested = new LinkedHashSet<>(pendingPermissions);
        }
        Set<String> granted = new LinkedHashSet<>();
        String grantedExtra = data.getStringExtra(EXTRA_PERMISSIONS);
        if (grantedExtra != null) {
            for (String p : grantedExtra.split(",")) {
                if (p.trim().length() > 0) {
                    granted.add(p.trim());
                }
            }
        } else {
            granted.addAll(requested);
        }
        Set<String> denied = new LinkedHashSet<>(requested);
        denied.removeAll(granted);

        // The same user keeps what was granted before (a publish login after a read login).
        List<String> all = new ArrayList<>();
        AccessToken previous = AccessToken.getCurrentAccessToken();
        if (previous != null && userId.equals(previous.getUserId())) {
            all.addAll(previous.getPermissions());
        }
        all.addAll(granted);

        AccessToken accessToken = new AccessToken(token, FacebookSdk.getApplicationId(), userId, all);
        AccessToken.setCurrentAccessToken(accessToken);
        return new LoginResult(accessToken, granted, denied);
    }
}
