/*
 * Pairs a response code with a message. Success means exactly BILLING_RESPONSE_RESULT_OK and every
 * other code is a failure; toString shows both for logs.
 */
package mobi.fenririx.mobile.vending.util;

/**
 * The outcome of a billing call: the billing service's response code (or one of IabHelper's own,
 * which are negative) and a message.
 */
public class IabResult {
	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return mMessage + " (response: " + mResponse + ")";
	}
}
