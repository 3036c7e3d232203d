// Stand-in for the MyCard pay page: MyCardSDK.StartPayActivityForResult starts it for result
// (request code 9999) with extras "authCode" (String) and "isTest" (boolean). It shows nothing
// and pays nothing; the run answers through the caller's onActivityResult with the result JSON
// in the extra Config.PaySDK_Result.
package tw.com.mycard.paymentsdk;

import android.app.Activity;

public class PSDKActivity extends Activity {
}
