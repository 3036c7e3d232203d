// Stand-in for the MyCard payment SDK's entry: StartPayActivityForResult opens the pay page
// (PSDKActivity) for result with request code 9999 and the auth code (first argument) as extra
// "authCode"; the page's result JSON comes back in extra Config.PaySDK_Result.
package tw.com.mycard.paymentsdk;

import android.app.Activity;
import android.content.Intent;

public class MyCardSDK {

    private static final int REQUEST_CODE = 9999;

    private final Activity activity;

    public MyCardSDK(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity must not be null.");
        }
        this.activity = activity;
    }

    public void StartPayActivityForResult(boolean isTest, String... args) {
        Intent intent = new Intent(activity, PSDKActivity.class);
        intent.putExtra("isTest", isTest);
        if (args != null && args.length > 0) {
            intent.putExtra("authCode", args[0]);
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
