// Stand-in for Google Play services' GoogleApiClient: connect() signs in with the device's
// com.google account (AccountManager). With no such account it fails with SIGN_IN_FAILED (no
// resolution); before the user has signed in it fails with SIGN_IN_REQUIRED, whose resolution is
// the stand-in sign-in screen (SignInActivity); a connect after that screen was started connects
// as the offered account. Results arrive on the main looper, as the real client's do.
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInActivity;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context mContext;
        private final List<ConnectionCallbacks> mCallbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> mFailedListeners = new ArrayList<OnConnectionFailedListener>();
        private final List<Api> mApis = new ArrayList<Api>();
        private final List<Scope> mScopes = new ArrayList<Scope>();

        public Builder(Context context) {
            mContext = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mFailedListeners.add(listener);
            return this;
        }

        public Builder addApi(Api api) {
            mApis.add(api);
            return this;
        }

        public Builder addScope(Scope scope) {
            mScopes.add(scope);
            return this;
        }

        /**
         * Scopes and APIs only have to pass this check. The stub's client never uses them, while
         * the real client requests the builder's scopes when the user signs in.
         */
        public GoogleApiClient build() {
            if (mApis.isEmpty()) {
                throw new IllegalArgumentException("must call addApi() to add at least one API");
            }
            return new GoogleApiClient(this);
        }
    }

    private static final String ACCOUNT_TYPE = "com.google";
    private static final int DISCONNECTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;

    private final Context mContext;
    private final List<ConnectionCallbacks> mCallbacks;
    private final List<OnConnectionFailedListener> mFailedListeners;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mState = DISCONNECTED;

    private GoogleApiClient(Builder builder) {
        mContext = builder.mContext;
        mCallbacks = new ArrayList<ConnectionCallbacks>(builder.mCallbacks);
        mFailedListeners = new ArrayList<OnConnectionFailedListener>(builder.mFailedListeners);
    }

    public synchronized boolean isConnected() {
        return mState == CONNECTED;
    }

    public synchronized boolean isConnecting() {
        return mState == CONNECTING;
    }

    public void connect() {
        synchronized (this) {
            if (mState != DISCONNECTED) {
                return;
            }
            mState = CONNECTING;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                finishConnect();
            }
        });
    }

    // Disconnects and forgets the signed-in account.
    public void disconnect() {
        synchronized (this) {
            mState = DISCONNECTED;
        }
        // The real client's disconnect keeps the chosen default account; this stub also signs out
        // here.
        SignInActivity.signOut();
    }

    // Drops the connection and connects again; the signed-in account is kept.
    public void reconnect() {
        synchronized (this) {
            mState = DISCONNECTED;
        }
        connect();
    }

    public void clearDefaultAccountAndReconnect() {
        SignInActivity.signOut();
        reconnect();
    }

    private void finishConnect() {
        synchronized (this) {
            if (mState != CONNECTING) {
                return;
            }
        }
        Account[] accounts = AccountManager.get(mContext).getAccountsByType(ACCOUNT_TYPE);
        if (accounts == null || accounts.length == 0) {
            fail(new ConnectionResult(ConnectionResult.SIGN_IN_FAILED));
            return;
        }
        String name = SignInActivity.completeSignIn();
        if (name != null && hasAccount(accounts, name)) {
            synchronized (this) {
                mState = CONNECTED;
            }
            for (ConnectionCallbacks cb : mCallbacks) {
                cb.onConnected(null);
            }
            return;
        }
        if (name != null) {
            // The signed-in account was removed from the device.
            SignInActivity.signOut();
        }
        Intent resolution = new Intent(mContext, SignInActivity.class);
        resolution.putExtra(SignInActivity.EXTRA_ACCOUNT_NAME, accounts[0].name);
        fail(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, resolution));
    }

    private void fail(ConnectionResult result) {
        synchronized (this) {
            mState = DISCONNECTED;
        }
        for (OnConnectionFailedListener l : mFailedListeners) {
            l.onConnectionFailed(result);
        }
    }

    private static boolean hasAccount(Account[] accounts, String name) {
        for (Account a : accounts) {
            if (name.equals(a.name)) {
                return true;
            }
        }
        return false;
    }
}
