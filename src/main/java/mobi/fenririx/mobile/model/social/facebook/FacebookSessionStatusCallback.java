/*
 * Reacts to Facebook session status changes. Every change is posted as a
 * FacebookSessionStatusBroadcast, and an open session without error signs the user in to Auth with
 * the session's token and expiry.
 */
package mobi.fenririx.mobile.model.social.facebook;

import com.facebook.Session;
import com.facebook.SessionState;

import mobi.fenririx.mobile.model.auth.Auth;

/**
 * Broadcasts each status of the Facebook session, and signs in to the app's service with its token
 * once it is open, unless a user is already signed in with a service.
 */
public class FacebookSessionStatusCallback implements Session.StatusCallback {
	private final Auth auth;
	/**
	 * Passed unchanged to Auth.facebookLogIn with every sign-in this callback starts.
	 */
	private final String eventOrigin;

	public FacebookSessionStatusCallback(Auth auth, String eventOrigin) {
		this.auth = auth;
		this.eventOrigin = eventOrigin;
	}

	@Override
	public void call(Session session, SessionState state, Exception exception) {
		new FacebookSessionStatusBroadcast(session, state, exception).post();
		// The isLoggedInNotPhantom check stops a user who is already signed in from being signed
		// in again on each later status change of the same open session.
		if (exception == null && session.isOpened() && !auth.isLoggedInNotPhantom()) {
			// getTime gives the expiry as milliseconds since the epoch.
			auth.facebookLogIn(session.getAccessToken(), session.getExpirationDate().getTime(), eventOrigin);
		}
	}
}
