/*
 * Returns the body as UTF-8 text through Utils.inputStreamToString, whatever charset the response
 * declares, then closes the content stream because that helper leaves it open.
 */
package mobi.fenririx.common.http.results;

import java.io.IOException;
import java.io.InputStream;

import mobi.fenririx.common.Utils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;

public class StringResult implements ResponseHandler<String> {

	@Override
	public String handleResponse(HttpResponse aHttpresponse)
			throws ClientProtocolException, IOException {
		HttpEntity entity = aHttpresponse.getEntity();
		InputStream contentStream = entity.getContent();
		String result = Utils.inputStreamToString(contentStream);
		contentStream.close();
		return result;
	}
}
