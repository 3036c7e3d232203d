// Stand-in for Google+'s PlusShare: Builder collects the post and getIntent() returns an intent for
// the stand-in share screen (PlusShareActivity) that carries it as extras.
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

public class PlusShare {
    public static final String EXTRA_CONTENT_URL = "contentUrl";
    public static final String EXTRA_DEEP_LINK_ID = "deepLinkId";
    public static final String EXTRA_DEEP_LINK_TITLE = "deepLinkTitle";
    public static final String EXTRA_DEEP_LINK_DESCRIPTION = "deepLinkDescription";
    public static final String EXTRA_DEEP_LINK_THUMBNAIL = "deepLinkThumbnail";

    public static class Builder {
        private final Context mContext;
        private CharSequence mText;
        private String mType;
        private Uri mContentUrl;
        private String mDeepLinkId;
        private String mDeepLinkTitle;
        private String mDeepLinkDescription;
        private Uri mDeepLinkThumbnail;
        private final ArrayList<Uri> mStreams = new ArrayList<Uri>();

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setText(CharSequence text) {
            mText = text;
            return this;
        }

        public Builder setType(String mimeType) {
            mType = mimeType;
            return this;
        }

        public Builder setContentUrl(Uri uri) {
            mContentUrl = uri;
            return this;
        }

        public Builder setContentDeepLinkId(String deepLinkId, String title, String description,
                Uri thumbnailUri) {
            mDeepLinkId = deepLinkId;
            mDeepLinkTitle = title;
            mDeepLinkDescription = description;
            mDeepLinkThumbnail = thumbnailUri;
            return this;
        }

        public Builder addStream(Uri streamUri) {
            mStreams.add(streamUri);
            return this;
        }

        // Action SEND (SEND_MULTIPLE for several streams); text in Intent.EXTRA_TEXT, the MIME
        // type as the intent's type, one stream as a Uri in Intent.EXTRA_STREAM (several as an
        // ArrayList<Uri>), the content URL as a string in EXTRA_CONTENT_URL, the deep link in
        // the EXTRA_DEEP_LINK_* extras. Unset values are left out.
        public Intent getIntent() {
            Intent intent = new Intent(mContext, PlusShareActivity.class);
            intent.setAction(mStreams.size() > 1 ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
            if (mType != null) {
                intent.setType(mType);
            }
            if (mText != null) {
                intent.putExtra(Intent.EXTRA_TEXT, mText);
            }
            if (mContentUrl != null) {
                intent.putExtra(EXTRA_CONTENT_URL, mContentUrl.toString());
            }
            if (mDeepLinkId != null) {
                intent.putExtra(EXTRA_DEEP_LINK_ID, mDeepLinkId);
            }
            if (mDeepLinkTitle != null) {
                intent.putExtra(EXTRA_DEEP_LINK_TITLE, mDeepLinkTitle);
            }
            if (mDeepLinkDescription != null) {
                intent.putExtra(EXTRA_DEEP_LINK_DESCRIPTION, mDeepLinkDescription);
            }
            if (mDeepLinkThumbnail != null) {
                intent.putExtra(EXTRA_DEEP_LINK_THUMBNAIL, mDeepLinkThumbnail);
            }
            if (mStreams.size() == 1) {
                intent.putExtra(Intent.EXTRA_STREAM, mStreams.get(0));
            } else if (mStreams.size() > 1) {
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, mStreams);
            }
            return intent;
        }
    }
}
