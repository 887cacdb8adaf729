/*
 * Stand-in for the Facebook SDK's SessionState: the states the Session stand-in goes through.
 */
package com.facebook;

/**
 * The SDK's enum also has OPENING, CREATED_TOKEN_LOADED, OPENED_TOKEN_UPDATED and
 * CLOSED_LOGIN_FAILED, which this one lacks.
 */
public enum SessionState {
    /** Made, not opened yet. */
    CREATED,
    /** Open, with an access token. */
    OPENED,
    /** Closed; the token is gone. */
    CLOSED
}
