/*
 * Wraps the output stream given to writeTo in a counting filter, so each chunk the multipart body
 * writes also updates a running total passed to the listener. The listener is read once at the
 * start of each writeTo, so setting it later affects only later writes of the entity. Each writeTo
 * makes a new counting stream and so counts from zero.
 */
package mobi.fenririx.mobile.model.card.post;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * A multipart entity that reports how many bytes of it have been written so far, as they are
 * written. Without a listener it behaves as a plain multipart entity.
 */
public class CountingMultipartEntity extends MultipartEntity {

    public interface ProgressListener {
        /**
         * Called on the writing thread after each write, with the total number of bytes written
         * since writeTo began.
         */
        void transferred(long num);
    }

    private ProgressListener listener;

    public CountingMultipartEntity() {
        super();
    }

    public void setListener(final ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        // The counting stream is not closed here; the caller keeps ownership of outstream.
        super.writeTo(new CountingOutputStream(outstream, listener));
    }

    private static class CountingOutputStream extends FilterOutputStream {

        private final ProgressListener listener;
        /**
         * Running total for this one writeTo; a long so very large bodies cannot overflow it.
         */
        private long transferred;

        CountingOutputStream(final OutputStream out, final ProgressListener listener) {
            super(out);
            this.listener = listener;
            this.transferred = 0;
        }

        @Override
        public void write(final byte[] b, final int off, final int len) throws IOException {
            // FilterOutputStream would write the array one byte at a time.
            out.write(b, off, len);
            // Counted after the write returns, so a failed write adds nothing and the listener
            // never sees bytes that were not handed on.
            transferred += len;
            notifyListener();
        }

        @Override
        public void write(final int b) throws IOException {
            out.write(b);
            transferred++;
            notifyListener();
        }

        private void notifyListener() {
            if (listener != null) {
                listener.transferred(transferred);
            }
        }
    }
}
