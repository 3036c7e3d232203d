// Stand-in for the MyCard payment SDK's Config: the key of the pay page's result JSON extra.
package tw.com.mycard.paymentsdk.baseLib;

public class Config {

    /** Extra of the pay page's result Intent that holds the result JSON (String). */
    public static final String PaySDK_Result = "PaySDK_Result";
}
