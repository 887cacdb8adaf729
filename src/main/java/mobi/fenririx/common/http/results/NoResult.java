/*
 * Ignores the response and returns null, for requests where only the server-side effect matters.
 */
package mobi.fenririx.common.http.results;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;

public class NoResult implements ResponseHandler<Object> {

    @Override
    public Object handleResponse(HttpResponse aHttpresponse) throws ClientProtocolException, IOException {
        return null;
    }
}
