package mobi.fenririx.mobile.model.auth;

/**
 * Posted when a sign-in starts or ends.
 */
public class LoggingInChanged extends StateChanged {
	public final boolean isLoggingIn;

	public LoggingInChanged(boolean isLoggingIn) {
		this.isLoggingIn = isLoggingIn;
	}
}
