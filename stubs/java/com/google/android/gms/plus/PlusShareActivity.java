// Stand-in for the Google+ share screen: an activity that does nothing; the run answers it through
// the caller's onActivityResult (RESULT_OK = shared).
package com.google.android.gms.plus;

import android.app.Activity;

public class PlusShareActivity extends Activity {
}
