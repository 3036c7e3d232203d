// Stand-in for the Facebook SDK's FacebookException: an error with a message.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }

    // The message alone, so that callers that print the exception show what the run supplied.
    @Override
    public String toString() {
        return getMessage();
    }
}
