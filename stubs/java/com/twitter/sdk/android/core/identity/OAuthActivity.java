// Stand-in for Twitter's sign-in screen: TwitterAuthClient.authorize starts it for result
// (request code 140). It shows nothing; the run answers as the user would through the caller's
// onActivityResult: RESULT_OK with extras "user_id" (long), "screen_name", "token", "secret",
// or any other result (optional extra "error" = the message).
package com.twitter.sdk.android.core.identity;

import android.app.Activity;

public class OAuthActivity extends Activity {
}
