// Stand-in for the Facebook SDK's callback routing: keeps one callback per request code, knows the
// request codes and intent extras of the FacebookActivity screens, and turns a result into
// onSuccess / onError / onCancel.
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CallbackManagerImpl implements CallbackManager {
    public static final int REQUEST_LOGIN = 64206;
    public static final int REQUEST_SHARE = 64207;
    public static final int REQUEST_GAME_REQUEST = 64208;
    public static final int REQUEST_APP_INVITE = 64209;

    public static final String EXTRA_ACTION = "action";
    public static final String EXTRA_ERROR = "error";

    public static final String ACTION_LOGIN = "login";
    public static final String ACTION_SHARE = "share";
    public static final String ACTION_GAME_REQUEST = "game_request";
    public static final String ACTION_APP_INVITE = "app_invite";

    public interface Callback {
        void onActivityResult(int resultCode, Intent data);
    }

    // Builds the success value from an OK result; throws FacebookException when the data is unusable.
    public interface ResultMaker<R> {
        R make(Intent data);
    }

    private final Map<Integer, Callback> callbacks = new HashMap<>();

    public synchronized void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback;
        synchronized (this) {
            callback = callbacks.get(requestCode);
        }
        // Only callbacks registered on this instance are looked up; the SDK's CallbackManagerImpl
        // then falls back to static callbacks registered for the request code before returning
        // false.
        if (callback == null) {
            return false;
        }
        // Here the callback returns nothing, so any matched request code counts as handled; in the
        // SDK the callback's own boolean is returned.
        callback.onActivityResult(resultCode, data);
        return true;
    }

    public static CallbackManagerImpl of(CallbackManager callbackManager) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager, use CallbackManager.Factory.create()");
        }
        return (CallbackManagerImpl) callbackManager;
    }

    public static Intent newScreenIntent(Activity activity, String action) {
        Intent intent = new Intent(activity, FacebookActivity.class);
        intent.putExtra(EXTRA_ACTION, action);
        return intent;
    }

    // Registers callback for requestCode's results; an OK result becomes maker's success value.
    public static <R> void register(CallbackManager callbackManager, int requestCode,
            final FacebookCallback<R> callback, final ResultMaker<R> maker) {
        of(callbackManager).registerCallback(requestCode, new Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                deliver(resultCode, data, callback, maker);
            }
        });
    }

    private static <R> void deliver(int resultCode, Intent data, FacebookCallback<R> callback, ResultMaker<R> maker) {
        if (callback == null) {
            return;
        }
        String error = data != null ? data.getStringExtra(EXTRA_ERROR) : null;
        if (error != null) {
            callback.onError(new FacebookException(error));
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            callback.onCancel();
            return;
        }
        R result;
        try {
            result = maker.make(data);
        } catch (FacebookException e) {
            callback.onError(e);
            return;
        }
        callback.onSuccess(result);
    }

    public static String join(List<String> values) {
        if (values == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String v : values) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(v);
        }
        return sb.toString();
    }
}
