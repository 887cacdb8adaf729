/*
 * Auth-state message for the start or end of a sign-in, carrying both flags.
 */
package mobi.fenririx.mobile.model.auth;

/**
 * Posted when a sign-in starts or ends.
 */
public class LoggingInChanged extends StateChanged {

	LoggingInChanged(boolean isLoggingIn, boolean isLoggedIn) {
		// The flags come in the opposite order to StateChanged's constructor, so they are swapped
		// here.
		super(isLoggedIn, isLoggingIn);
	}
}
