// Stand-in for the Facebook SDK's AppInviteDialog: show(content) starts FacebookActivity for result
// (request code 64209, extras action=app_invite, applink_url, preview_image_url); an OK result
// becomes Result whose data are the result's extras.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {
    public static final class Result {
        private final Bundle data;

        private Result(Bundle data) {
            this.data = data;
        }

        public Bundle getData() {
            return data;
        }

        @Override
        public String toString() {
            return "{AppInviteDialog.Result data:" + data + "}";
        }
    }

    private final Activity activity;

    public AppInviteDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        CallbackManagerImpl.register(callbackManager, CallbackManagerImpl.REQUEST_APP_INVITE, callback,
                new CallbackManagerImpl.ResultMaker<Result>() {
                    @Override
                    public Result make(Intent data) {
                        Bundle extras = data != null ? data.getExtras() : null;
                        return new Result(extras != null ? new Bundle(extras) : new Bundle());
                    }
                });
    }

    public void show(AppInviteContent content) {
        Intent intent = CallbackManagerImpl.newScreenIntent(activity, CallbackManagerImpl.ACTION_APP_INVITE);
        if (content != null) {
            intent.putExtra("applink_url", content.getApplinkUrl());
            intent.putExtra("preview_image_url", content.getPreviewImageUrl());
        }
        activity.startActivityForResult(intent, CallbackManagerImpl.REQUEST_APP_INVITE);
    }
}
