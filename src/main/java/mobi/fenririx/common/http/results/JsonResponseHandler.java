/*
 * Turns a response into a value of type T: a subclass hook sees the response first, then the body
 * is ungzipped if needed and read with a Jackson parser by a Parser supplied by the caller.
 */
package mobi.fenririx.common.http.results;

import android.net.http.AndroidHttpClient;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import mobi.fenririx.common.Utils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;

public class JsonResponseHandler<T> implements ResponseHandler<T> {
    private final Parser<T> responseParser;

    public static <T> JsonResponseHandler<T> create(Parser<T> responseParser) {
        return new JsonResponseHandler<T>(responseParser);
    }

    public JsonResponseHandler(Parser<T> responseParser) {
        this.responseParser = responseParser;
    }

    @Override
    public T handleResponse(HttpResponse aResponse) throws ClientProtocolException, IOException {
        // Runs before any body is read; an exception thrown here stops the handling and no parsing
        // takes place.
        onResponseRecieved(aResponse);
        HttpEntity entity = aResponse.getEntity();
        // Wraps the entity's stream in a gzip decoder only when the response declares gzip content
        // encoding; otherwise the raw stream is returned.
        InputStream contentStream = AndroidHttpClient.getUngzippedContent(entity);
        InputStream in = new BufferedInputStream(contentStream, Utils.IO_BUFFER_SIZE);
        T parsedResponse = parseResponse(in);
        in.close();
        return parsedResponse;
    }

    protected void onResponseRecieved(HttpResponse aResponse) throws ClientProtocolException,
            IOException {
    	
    }

    /**
     * Final, so every subclass parses the same way; the parser is closed in finally even when the
     * Parser throws, and with Jackson's default settings this also closes the input stream.
     */
    protected final T parseResponse(InputStream aInputStream) throws JsonParseException,
            IOException {
        JsonParser jp = null;
        try {
            jp = new JsonFactory().createJsonParser(aInputStream);
            return responseParser.parse(jp);
        } finally {
            if (jp != null) {
                jp.close();
            }
        }
    }

    /**
     * Receives a parser that has not yet advanced, so the implementation must call nextToken
     * itself.
     */
    public interface Parser<T> {
        T parse(JsonParser jp) throws JsonParseException, IOException;
    }

}
