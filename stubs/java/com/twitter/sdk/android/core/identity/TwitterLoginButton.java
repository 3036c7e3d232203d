// Stand-in for Twitter's login button (the caller only uses the class as a lock).
package com.twitter.sdk.android.core.identity;

import android.content.Context;
import android.widget.Button;

public class TwitterLoginButton extends Button {

    public TwitterLoginButton(Context context) {
        super(context);
    }
}
