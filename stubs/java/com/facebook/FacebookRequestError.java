// Stand-in for the Facebook SDK's FacebookRequestError: why a Graph request failed
// (an HTTP status outside 2xx, or an I/O failure with status -1).
package com.facebook;

public final class FacebookRequestError {
    private final int requestStatusCode;
    private final String errorMessage;

    public FacebookRequestError(int requestStatusCode, String errorMessage) {
        this.requestStatusCode = requestStatusCode;
        this.errorMessage = errorMessage;
    }

    public int getRequestStatusCode() {
        return requestStatusCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "{FacebookRequestError: httpStatus: " + requestStatusCode + ", errorMessage: " + errorMessage + "}";
    }
}
