/*
 * Stand-in for the Facebook SDK's FacebookOperationCanceledException: a dialog ended without doing
 * anything.
 */
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {

    private static final long serialVersionUID = 1L;

    /**
     * The SDK's class has more constructors; this one, like FacebookException here, takes only a
     * message.
     */
    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
