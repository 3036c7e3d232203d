// Stand-in for the Facebook SDK's GameRequestDialog: show(content) starts FacebookActivity for
// result (request code 64208, extras action=game_request, message, title, to, object_id,
// action_type); an OK result with extras request_id and optional to=id1,id2 becomes Result.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GameRequestDialog {
    public static final String EXTRA_REQUEST_ID = "request_id";
    public static final String EXTRA_TO = "to";

    public static final class Result {
        private final String requestId;
        private final List<String> to;

        private Result(String requestId, List<String> to) {
            this.requestId = requestId;
            this.to = Collections.unmodifiableList(to);
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return to;
        }

        @Override
        public String toString() {
            return "{GameRequestDialog.Result requestId:" + requestId + " to:" + to + "}";
        }
    }

    private final Activity activity;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        CallbackManagerImpl.register(callbackManager, CallbackManagerImpl.REQUEST_GAME_REQUEST, callback,
                new CallbackManagerImpl.ResultMaker<Result>() {
                    @Override
                    public Result make(Intent data) {
                        List<String> to = new ArrayList<>();
                        String toExtra = data != null ? data.getStringExtra(EXTRA_TO) : null;
                        if (toExtra != null) {
                            for (String id : toExtra.split(",")) {
                                if (id.trim().length() > 0) {
                                    to.add(id.trim());
                                }
                            }
                        }
                        return new Result(data != null ? data.getStringExtra(EXTRA_REQUEST_ID) : null, to);
                    }
                });
    }

    public void show(GameRequestContent content) {
        Intent intent = CallbackManagerImpl.newScreenIntent(activity, CallbackManagerImpl.ACTION_GAME_REQUEST);
        if (content != null) {
            intent.putExtra("message", content.getMessage());
            intent.putExtra("title", content.getTitle());
            intent.putExtra("to", content.getTo());
            intent.putExtra("object_id", content.getObjectId());
            intent.putExtra("action_type", content.getActionType() != null ? content.getActionType().name() : null);
        }
        activity.startActivityForResult(intent, CallbackManagerImpl.REQUEST_GAME_REQUEST);
    }
}
