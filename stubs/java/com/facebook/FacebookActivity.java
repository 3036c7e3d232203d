// Stand-in for the Facebook SDK's FacebookActivity: the one screen that every Facebook step
// (login, share, game request, app invite) starts for result. It does nothing; the run answers
// it through the starting activity's onActivityResult.
package com.facebook;

import android.app.Activity;

public class FacebookActivity extends Activity {
}
