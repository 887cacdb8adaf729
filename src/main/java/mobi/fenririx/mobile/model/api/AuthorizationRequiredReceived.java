package mobi.fenririx.mobile.model.api;

import mobi.fenririx.common.message.Message;

/**
 * Posted when the server answers 401 or 403: the session is no longer valid.
 */
public class AuthorizationRequiredReceived extends Message {
}
