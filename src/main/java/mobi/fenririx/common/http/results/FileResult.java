/*
 * handleResponse checks the status, then streams the entity through Utils.copy into a ".part" file
 * and renames it onto the target. The return value is always null; the result is the file on disk.
 */
package mobi.fenririx.common.http.results;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import mobi.fenririx.common.Utils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

/**
 * Saves the body of a 2xx reply to a file. The body goes to a temporary file beside it first and
 * is renamed only when complete, so a failed or interrupted download leaves no file. Any other
 * status is not an error here: no file is written, and callers check whether it exists.
 */
public class FileResult implements ResponseHandler<Void> {
    private final File file;

    public FileResult(File file) {
        this.file = file;
    }

    @Override
    public Void handleResponse(HttpResponse aHttpresponse) throws ClientProtocolException, IOException {
        HttpEntity entity = aHttpresponse.getEntity();
        int status = aHttpresponse.getStatusLine().getStatusCode();
        if (status < 200 || status >= 300 || entity == null) {
            // Consuming the unused body releases the connection so the client can reuse it.
            EntityUtils.consume(entity);
            return null;
        }
        File dir = file.getAbsoluteFile().getParentFile();
        // The result of mkdirs is not checked. If the directory is still missing, opening the
        // temporary file throws FileNotFoundException, which is an IOException.
        if (dir != null && !dir.exists()) dir.mkdirs();
        // For example "cache/photo.jpg" is downloaded as "cache/photo.jpg.part".
        File tmp = new File(file.getPath() + ".part");
        InputStream in = entity.getContent();
        OutputStream out = new FileOutputStream(tmp);
        try {
            Utils.copy(in, out);
        } catch (IOException e) {
            // On a failed copy the output is closed before the partial file is deleted, and then
            // the error propagates. The finally block closes the input either way.
            out.close();
            tmp.delete();
            throw e;
        } finally {
            in.close();
        }
        // Closed before the rename so that every byte is written when the file appears under its
        // final name.
        out.close();
        if (!tmp.renameTo(file)) {
            tmp.delete();
            throw new IOException("Can't write " + file);
        }
        return null;
    }
}
