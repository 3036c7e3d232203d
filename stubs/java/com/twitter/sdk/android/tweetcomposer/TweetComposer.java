// Stand-in for the TweetComposer kit: Builder(context).text(..).image(uri).url(url).show() starts
// ComposerActivity with extras "text", "image" (Uri) and "url" (String of the URL).
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.fabric.sdk.android.Kit;

import java.net.URL;

public class TweetComposer extends Kit {

    public TweetComposer() {
    }

    public static class Builder {

        private final Context context;
        private String text;
        private Uri image;
        private URL url;

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
            this.context = context;
        }

        public Builder text(String text) {
            if (text == null) {
                throw new IllegalArgumentException("text must not be null.");
            }
            this.text = text;
            return this;
        }

        public Builder image(Uri image) {
            if (image == null) {
                throw new IllegalArgumentException("imageUri must not be null.");
            }
            this.image = image;
            return this;
        }

        public Builder url(URL url) {
            if (url == null) {
                throw new IllegalArgumentException("url must not be null.");
            }
            this.url = url;
            return this;
        }

        public void show() {
            Intent intent = new Intent(context, ComposerActivity.class);
            if (text != null) {
                intent.putExtra("text", text);
            }
            if (image != null) {
                intent.putExtra("image", image);
            }
            if (url != null) {
                intent.putExtra("url", url.toString());
            }
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
