package mobi.fenririx.mobile.model.auth;

/**
 * Posted when the user signs in or out.
 */
public class LoggedInChanged extends StateChanged {
	public final boolean isLoggedIn;

	public LoggedInChanged(boolean isLoggedIn) {
		this.isLoggedIn = isLoggedIn;
	}
}
