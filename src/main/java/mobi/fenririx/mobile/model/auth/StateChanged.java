package mobi.fenririx.mobile.model.auth;

import mobi.fenririx.common.message.Message;

/**
 * Posted on every change of Auth's state; LoggedInChanged and LoggingInChanged are its kinds.
 */
public class StateChanged extends Message {
}
