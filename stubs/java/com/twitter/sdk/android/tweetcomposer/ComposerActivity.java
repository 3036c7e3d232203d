// Stand-in for Twitter's tweet composer screen: TweetComposer.Builder.show() starts it with
// extras "text" (String), "image" (Uri), "url" (String). It shows nothing and posts nothing.
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;

public class ComposerActivity extends Activity {
}
