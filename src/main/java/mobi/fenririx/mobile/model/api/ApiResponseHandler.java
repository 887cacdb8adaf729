package mobi.fenririx.mobile.model.api;

import java.io.IOException;

import mobi.fenririx.common.http.results.JsonResponseHandler;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.util.EntityUtils;

/**
 * Handles a reply of the app's API. A status outside 2xx throws HttpResponseException after the
 * body is consumed, and 401 or 403 also posts AuthorizationRequiredReceived. Without a parser the
 * body is only consumed and the result is null.
 */
public class ApiResponseHandler<T> extends JsonResponseHandler<T> {
	private final boolean hasParser;

	public ApiResponseHandler() {
		super(null);
		hasParser = false;
	}

	public ApiResponseHandler(JsonResponseHandler.Parser<T> parser) {
		super(parser);
		hasParser = true;
	}

	@Override
	public T handleResponse(HttpResponse aResponse) throws ClientProtocolException, IOException {
		if (hasParser) {
			return super.handleResponse(aResponse);
		}
		onResponseRecieved(aResponse);
		EntityUtils.consume(aResponse.getEntity());
		return null;
	}

	@Override
	protected void onResponseRecieved(HttpResponse aResponse) throws ClientProtocolException, IOException {
		int status = aResponse.getStatusLine().getStatusCode();
		if (status < 200 || status >= 300) {
			EntityUtils.consume(aResponse.getEntity());
			if (status == 401 || status == 403) {
				new AuthorizationRequiredReceived().post();
			}
			throw new HttpResponseException(status, aResponse.getStatusLine().getReasonPhrase());
		}
	}
}
