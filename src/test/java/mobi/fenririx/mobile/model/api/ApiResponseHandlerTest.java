/*
 * Checks ApiResponseHandler's handling of the JSON envelope, using hand-built Apache HTTP
 * responses. With status 200, the "data" object goes to the wrapped parser, and a nonzero
 * error_code throws ApiErrorException carrying that code. With status 500, the handler throws
 * HttpResponseException even though the body is not JSON.
 */
package mobi.fenririx.mobile.model.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;

import mobi.fenririx.mobile.model.auth.LogInResponseParser;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiResponseHandlerTest {

    private static HttpResponse response(int status, String body) throws IOException {
        // Builds an HTTP/1.1 response with the given status, an empty reason phrase, and the body
        // as a string entity.
        HttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, status, "");
        response.setEntity(new StringEntity(body));
        return response;
    }

    @Test
    public void theEnvelopeHandsItsDataOnAndAnErrorCodeThrows() throws IOException {
        LogInResponseParser data = new LogInResponseParser();
        ApiResponseHandler<Void> handler = new ApiResponseHandler<Void>(new ResponseParserDefault<Void>(data));
        // The id arrives as the JSON string "17" and must land in userId as the number 17.
        handler.handleResponse(response(200, "{\"data\":{\"id\":\"17\",\"status\":\"signed_in\"},\"error_code\":0}"));
        assertEquals(17, data.userId);
        assertEquals("signed_in", data.status);

        try {
            // error_code 5 comes with null data, and the handler must throw instead of passing the
            // null on.
            handler.handleResponse(response(200, "{\"error_code\":5,\"data\":null}"));
            fail();
        } catch (ResponseParserDefault.ApiErrorException e) {
            assertEquals(5, e.errorCode);
        }
    }

    @Test
    public void aStatusOutside2xxThrowsWithoutParsing() throws IOException {
        try {
            // The body "not json" would fail to parse. Getting HttpResponseException with 500
            // instead shows that the status is checked before the body is parsed.
            new ApiResponseHandler<Void>().handleResponse(response(500, "not json"));
            fail();
        } catch (HttpResponseException e) {
            assertEquals(500, e.getStatusCode());
        }
    }
}
