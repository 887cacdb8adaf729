/*
 * Base message for Auth state changes, holding the signed-in and signing-in flags as final public
 * fields; its package-private constructor means only code in this package can create or subclass
 * it.
 */
package mobi.fenririx.mobile.model.auth;

import mobi.fenririx.common.message.Message;

/**
 * Posted on every change of Auth's state, with the state after it; LoggedInChanged and
 * LoggingInChanged are its kinds.
 */
public class StateChanged extends Message {
	public final boolean isLoggedIn;
	public final boolean isLoggingIn;

	StateChanged(boolean isLoggedIn, boolean isLoggingIn) {
		this.isLoggedIn = isLoggedIn;
		this.isLoggingIn = isLoggingIn;
	}
}
