// Stand-in for Google Play's purchase screen: an activity that does nothing and never buys by
// itself; the run answers it through the caller's onActivityResult with the purchase result.
package com.google.pay;

import android.app.Activity;

public class PurchaseActivity extends Activity {
}
