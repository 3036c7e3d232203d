// Stand-in for the Facebook SDK's ShareDialog: show(content) starts FacebookActivity for result
// (request code 64207, extra action=share, content_type=link|photo|feed|open_graph and the
// content's values); an OK result with optional extra post_id becomes Sharer.Result.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.internal.ShareFeedContent;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;

public class ShareDialog {
    public static final String EXTRA_POST_ID = "post_id";

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    // The stand-in share screen takes every kind of content.
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        // contentType is ignored here. The SDK's ShareDialog can answer false for a content type
        // that neither the installed Facebook app nor its web fallback can show.
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        CallbackManagerImpl.register(callbackManager, CallbackManagerImpl.REQUEST_SHARE, callback,
                new CallbackManagerImpl.ResultMaker<Sharer.Result>() {
                    @Override
                    public Sharer.Result make(Intent data) {
                        return new Sharer.Result(data != null ? data.getStringExtra(EXTRA_POST_ID) : null);
                    }
                });
    }

    public void show(ShareContent content) {
        Intent intent = CallbackManagerImpl.newScreenIntent(activity, CallbackManagerImpl.ACTION_SHARE);
        if (content != null) {
            putExtras(intent, content);
        }
        activity.startActivityForResult(intent, CallbackManagerImpl.REQUEST_SHARE);
    }

    private static void putExtras(Intent intent, ShareContent content) {
        putUri(intent, "content_url", content.getContentUrl());
        intent.putExtra("people_ids", CallbackManagerImpl.join(content.getPeopleIds()));
        intent.putExtra("ref", content.getRef());
        if (content instanceof ShareLinkContent) {
            ShareLinkContent link = (ShareLinkContent) content;
            intent.putExtra("content_type", "link");
            intent.putExtra("content_title", link.getContentTitle());
            intent.putExtra("content_description", link.getContentDescription());
            putUri(intent, "image_url", link.getImageUrl());
        } else if (content instanceof SharePhotoContent) {
            SharePhotoContent photos = (SharePhotoContent) content;
            ArrayList<String> imageUrls = new ArrayList<>();
            ArrayList<String> captions = new ArrayList<>();
            ArrayList<Bitmap> bitmaps = new ArrayList<>();
            for (SharePhoto photo : photos.getPhotos()) {
                imageUrls.add(photo.getImageUrl() != null ? photo.getImageUrl().toString() : null);
                captions.add(photo.getCaption());
                bitmaps.add(photo.getBitmap());
            }
            intent.putExtra("content_type", "photo");
            intent.putExtra("photo_count", photos.getPhotos().size());
            intent.putStringArrayListExtra("image_urls", imageUrls);
            intent.putStringArrayListExtra("captions", captions);
            intent.putParcelableArrayListExtra("bitmaps", bitmaps);
        } else if (content instanceof ShareFeedContent) {
            ShareFeedContent feed = (ShareFeedContent) content;
            intent.putExtra("content_type", "feed");
            intent.putExtra("to", feed.getToId());
            intent.putExtra("link", feed.getLink());
            intent.putExtra("link_name", feed.getLinkName());
            intent.putExtra("link_caption", feed.getLinkCaption());
            intent.putExtra("link_description", feed.getLinkDescription());
            intent.putExtra("picture", feed.getPicture());
        } else if (content instanceof ShareOpenGraphContent) {
            ShareOpenGraphContent og = (ShareOpenGraphContent) content;
            intent.putExtra("content_type", "open_graph");
            intent.putExtra("preview_property_name", og.getPreviewPropertyName());
            if (og.getAction() != null) {
                intent.putExtra("action_type", og.getAction().getActionType());
                intent.putExtra("og_action", og.getAction().getBundle());
            }
        }
    }

    private static void putUri(Intent intent, String key, Uri uri) {
        intent.putExtra(key, uri != null ? uri.toString() : null);
    }
}
