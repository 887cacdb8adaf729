/*
 * Reads an entire response body into a byte array, stopping with InterruptedIOException if the
 * thread is interrupted between chunks.
 */
package mobi.fenririx.common.http.results;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

import mobi.fenririx.common.Utils;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.ByteArrayBuffer;

public class BytesResult implements ResponseHandler<byte[]> {

    @Override
    public byte[] handleResponse(HttpResponse aHttpresponse) throws ClientProtocolException, IOException {
        InputStream contentStream = aHttpresponse.getEntity().getContent();
        InputStream in = new BufferedInputStream(contentStream, Utils.IO_BUFFER_SIZE);
        // Starts at 200 bytes and grows as chunks are appended.
        ByteArrayBuffer buffer = new ByteArrayBuffer(200);
        byte[] current = new byte[Utils.IO_BUFFER_SIZE];
        int lengthRead;
        while ((lengthRead = in.read(current)) != -1) {
            if (Thread.interrupted()) {
                // Both streams are closed before throwing, so an interrupted read does not leave
                // the connection's content open.
                contentStream.close();
                in.close();
                throw new InterruptedIOException();
            }
            buffer.append(current, 0, lengthRead);
        }
        // Closing the buffered wrapper also closes the underlying content stream.
        in.close();
        return buffer.toByteArray();
    }

}
