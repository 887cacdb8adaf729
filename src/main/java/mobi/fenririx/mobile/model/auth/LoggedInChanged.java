/*
 * Auth-state message for a sign-in or sign-out; it always reports no sign-in running.
 */
package mobi.fenririx.mobile.model.auth;

/**
 * Posted when the user signs in or out; no sign-in is running then.
 */
public class LoggedInChanged extends StateChanged {

	LoggedInChanged(boolean isLoggedIn) {
		super(isLoggedIn, false);
	}
}
