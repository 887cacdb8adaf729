/*
 * Carries one Facebook session status change (the session, its new state and any exception) as a
 * Message that listeners receive once it is posted.
 */
package mobi.fenririx.mobile.model.social.facebook;

import com.facebook.Session;
import com.facebook.SessionState;

import mobi.fenririx.common.message.Message;

/**
 * A Facebook session status change, as FacebookSessionStatusCallback received it.
 */
public class FacebookSessionStatusBroadcast extends Message {
	public final Session session;
	public final SessionState state;
	/**
	 * Passed through exactly as the SDK handed it to FacebookSessionStatusCallback, null included.
	 */
	public final Exception exception;

	public FacebookSessionStatusBroadcast(Session session, SessionState state, Exception exception) {
		this.session = session;
		this.state = state;
		this.exception = exception;
	}
}
