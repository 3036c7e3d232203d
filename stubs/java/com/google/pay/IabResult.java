// Stand-in for the Play billing helper's IabResult: a response code (0 = success; the billing
// codes, or the helper's own negative codes such as -1005 for a user cancel) and a message.
package com.google.pay;

import org.json.JSONException;
import org.json.JSONObject;

public class IabResult {
    private final int mResponse;
    private final String mMessage;

    /**
     * The message is kept as given; the real class appends the response description.
     */
    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    // JSON, since callers parse this text: {"response":-1005,"message":"User canceled."}
    @Override
    public String toString() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("response", mResponse);
            obj.put("message", mMessage);
        } catch (JSONException e) {
            // put with a non-null key cannot fail
        }
        return obj.toString();
    }
}
