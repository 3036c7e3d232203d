// Stand-in for the Facebook SDK's ShareApi: shares without a screen by a Graph POST with the current
// access token — photos: POST /me/photos per photo (caption, url, tags, ref); link: POST /me/feed
// (link, name, description, picture, tags, ref); feed: POST /<to or me>/feed (link, name, caption,
// description, picture, tags, ref). onSuccess carries the "id" of the (last) reply, onError any
// failure; the callback arrives on the main looper.
package com.facebook.share;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.internal.ShareFeedContent;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;
import java.util.List;

public final class ShareApi {
    private ShareApi() {
    }

    public static void share(ShareContent content, final FacebookCallback<Sharer.Result> callback) {
        final List<GraphRequest> requests = new ArrayList<>();
        AccessToken token = AccessToken.getCurrentAccessToken();
        String error = null;
        // Only a missing token fails here; the SDK's ShareApi also refuses to share, reporting
        // insufficient permissions, when the token lacks the publish_actions permission.
        if (token == null) {
            error = "Not signed in";
        } else if (content instanceof SharePhotoContent) {
            for (SharePhoto photo : ((SharePhotoContent) content).getPhotos()) {
                Bundle params = common(content);
                put(params, "caption", photo.getCaption());
                put(params, "url", photo.getImageUrl() != null ? photo.getImageUrl().toString() : null);
                requests.add(new GraphRequest(token, "me/photos", params, HttpMethod.POST, null));
            }
        } else if (content instanceof ShareLinkContent) {
            ShareLinkContent link = (ShareLinkContent) content;
            Bundle params = common(content);
            put(params, "link", link.getContentUrl() != null ? link.getContentUrl().toString() : null);
            put(params, "name", link.getContentTitle());
            put(params, "description", link.getContentDescription());
            put(params, "picture", link.getImageUrl() != null ? link.getImageUrl().toString() : null);
            requests.add(new GraphRequest(token, "me/feed", params, HttpMethod.POST, null));
        } else if (content instanceof ShareFeedContent) {
            ShareFeedContent feed = (ShareFeedContent) content;
            Bundle params = common(content);
            put(params, "link", feed.getLink());
            put(params, "name", feed.getLinkName());
            put(params, "caption", feed.getLinkCaption());
            put(params, "description", feed.getLinkDescription());
            put(params, "picture", feed.getPicture());
            String to = feed.getToId() != null ? feed.getToId() : "me";
            requests.add(new GraphRequest(token, to + "/feed", params, HttpMethod.POST, null));
        }
        // A ShareOpenGraphContent, which the SDK's ShareApi posts as an Open Graph action, matches
        // no branch above and so fails here as "Nothing to share".
        if (error == null && requests.isEmpty()) {
            error = "Nothing to share";
        }

        final Handler mainHandler = new Handler(Looper.getMainLooper());
        final String startError = error;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String failure = startError;
                String postId = null;
                for (GraphRequest request : requests) {
                    if (failure != null) {
                        break;
                    }
                    GraphResponse response = request.executeAndWait();
                    if (response.getError() != null) {
                        failure = response.getError().getErrorMessage();
                    } else if (response.getJSONObject() == null || response.getJSONObject().optString("id", "").length() == 0) {
                        failure = "No id in reply: " + response.getRawResponse();
                    } else {
                        postId = response.getJSONObject().optString("id");
                    }
                }
                final String finalFailure = failure;
                final String finalPostId = postId;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        if (finalFailure != null) {
                            callback.onError(new FacebookException(finalFailure));
                        } else {
                            callback.onSuccess(new Sharer.Result(finalPostId));
                        }
                    }
                });
            }
        }, "ShareApi").start();
    }

    private static Bundle common(ShareContent content) {
        Bundle params = new Bundle();
        put(params, "tags", CallbackManagerImpl.join(content.getPeopleIds()));
        put(params, "ref", content.getRef());
        return params;
    }

    private static void put(Bundle params, String key, String value) {
        if (value != null) {
            params.putString(key, value);
        }
    }
}
