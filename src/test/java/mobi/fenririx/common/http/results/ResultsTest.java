/*
 * Feeds hand-built Apache HttpClient responses to two result handlers. FileResult must write its
 * file only for a 2xx status, and JsonResponseHandler must inflate a gzip-encoded body before its
 * Jackson parser reaches the caller's Parser. The response helper wraps a byte array as the entity
 * of an HTTP/1.1 response with an empty reason phrase.
 */
package mobi.fenririx.common.http.results;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;
import org.codehaus.jackson.JsonParser;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static HttpResponse response(int status, byte[] body) {
        HttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, status, "");
        response.setEntity(new ByteArrayEntity(body));
        return response;
    }

    @Test
    public void fileResultWritesOnlyA2xxBody() throws IOException {
        File file = new File(tmp.getRoot(), "dir/pic.jpg");
        // A 404 must give null and leave no file behind, even though there is a body to write.
        assertNull(new FileResult(file).handleResponse(response(404, "missing".getBytes())));
        assertFalse(file.exists());

        new FileResult(file).handleResponse(response(200, new byte[] {1, 2, 3}));
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(file.toPath()));
        // The dir folder was created for the write and must now hold pic.jpg alone, so nothing
        // partial or temporary is left beside it.
        assertEquals(1, file.getParentFile().list().length);
    }

    @Test
    public void jsonResponseHandlerReadsAGzippedBody() throws IOException {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(zipped);
        gzip.write("{\"name\":\"ann\"}".getBytes("UTF-8"));
        gzip.close();
        HttpResponse response = response(200, zipped.toByteArray());
        ((ByteArrayEntity) response.getEntity()).setContentEncoding("gzip");

        String name = JsonResponseHandler.create(new JsonResponseHandler.Parser<String>() {
            @Override
            public String parse(JsonParser jp) throws IOException {
                // Three steps reach the value: START_OBJECT, the FIELD_NAME for name, then its
                // VALUE_STRING, whose text is returned.
                jp.nextToken();
                jp.nextToken();
                jp.nextToken();
                return jp.getText();
            }
        }).handleResponse(response);
        assertEquals("ann", name);
    }
}
