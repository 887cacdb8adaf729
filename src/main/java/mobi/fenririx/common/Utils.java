/*
 * Static helpers for stream copying, reading a stream as text, network checks, string handling,
 * parsing ids from URIs and choosing unused file names. The copy loop is shared by
 * inputStreamToString, and the two name pickers only choose a path: neither creates the file
 * itself.
 */
package mobi.fenririx.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Date;

public class Utils {
    /**
     * Default buffer size used to read/write
     * 
     * @see java.io.BufferedInputStream
     * @see java.io.BufferedOutputStream
     */
    public static final int IO_BUFFER_SIZE = 4 * 1024;
    
    /**
     * Held by generateTempFileName so concurrent callers search one at a time; no file is created,
     * so the same name can be returned again until a caller creates it.
     */
    private static final Object generateTempFileNameLock = new Object();
    
    /**
     * Copy the content of the input stream into the output stream, using a
     * temporary byte array buffer whose size is defined by
     * {@link mobi.fenririx.common.Utils#IO_BUFFER_SIZE}.
     * 
     * @param in
     *            The input stream to copy from.
     * @param out
     *            The output stream to copy to.
     * 
     * @throws IOException
     *             If any error occurs during the copy.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        // One reusable chunk buffer; each pass writes exactly the count read, which may be less
        // than 4096.
        byte[] b = new byte[IO_BUFFER_SIZE];
        int read;
        while ((read = in.read(b)) != -1) {
            // Thread.interrupted() also clears the flag; it is checked between chunks only, so a
            // read that is already blocked is not cut short and bytes already written stay in out.
            if (Thread.interrupted()) {
                throw new InterruptedIOException();
            }
            out.write(b, 0, read);
        }
    }

    /**
     * Loads the whole stream into memory and decodes it as UTF-8; the caller's stream is left
     * open.
     */
    public static String inputStreamToString(InputStream stream) throws IOException {
        BufferedInputStream in = new BufferedInputStream(stream, IO_BUFFER_SIZE);
        ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
        BufferedOutputStream out = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);
        copy(in, out);
        // The last chunk is usually smaller than the 4096-byte buffer and stays inside
        // BufferedOutputStream, so without this flush it would be missing from dataStream.
        out.flush();
        String result = dataStream.toString("UTF-8");
        dataStream.close();
        return result;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Null when there is no active network, which yields false.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A network that is still connecting also counts as available.
        return ((activeNetwork != null) && (activeNetwork.isConnectedOrConnecting()));

    }

    public static boolean isNotEmpty(String string) {
        return string != null && string.length() > 0;
    }

    /**
     * An empty array gives null rather than an empty string; {"a","b","c"} with ", " gives "a, b,
     * c", and a null element is appended as the text "null".
     */
    public static String join(String[] parts, String glue) {
        int count = parts.length;
        String res;
        if (count == 0) {
            res = null;
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(parts[0]);
            for (int i = 1; i < count; i++) {
                sb.append(glue).append(parts[i]);
            }
            res = sb.toString();
        }
        return res;
    }

    /**
     * A URI whose last path segment is "42" gives 42; a null URI, no path segment, or a segment
     * such as "abc" leaves the default -1.
     */
    public static long getIdFromUri(Uri uri) {
        long res = -1;
        if (uri != null) {
            String lastPart = uri.getLastPathSegment();
            if (lastPart != null) {
                try {
                    res = Long.parseLong(lastPart);
                } catch (NumberFormatException e) {

                }
            }
        }
        return res;
    }

    public static String generateTempFileName(String dirPath) {
        return generateTempFileName(new File(dirPath));
    }

    public static String generateTempFileName(File dir) {
        synchronized (generateTempFileNameLock) {
            // Starts from the current time in milliseconds and counts up: if T.jpg exists, T+1.jpg
            // is tried next. The name always ends in .jpg.
            long fileNameNumberCandidate = new Date().getTime();
            for (;; fileNameNumberCandidate++) {
                String fileNameCandidate = Long.toString(fileNameNumberCandidate) + ".jpg";
                File file = new File(dir, fileNameCandidate);
                if (!file.exists()) {
                    // The directory is created only once a free name is found, and the result of
                    // mkdirs is not checked.
                    if (!dir.exists())
                        dir.mkdirs();
                    return file.toString();
                }
            }
        }
    }

    /**
     * Null-safe equality: both null gives true, exactly one null gives false, otherwise
     * o1.equals(o2) decides.
     */
    public static boolean equals(Object o1, Object o2) {
        if ((o1 == null && o2 != null) || (o1 != null && o2 == null)) {
            return false;
        }
        if (o1 == null && o2 == null) {
            return true;
        }
        return o1.equals(o2);
    }

    public static int compareInts(int i1, int i2) {
        // Compares rather than subtracts, so Integer.MIN_VALUE against 1 gives -1 instead of an
        // overflowed positive difference.
        return i1 > i2 ? 1 : (i1 < i2 ? -1 : 0);
    }

    /**
     * Creates the directory if needed, throwing IOException when mkdirs fails, then tries
     * System.nanoTime() names until one is unused; extension "png" gives "<n>.png", and a null or
     * empty extension gives no dot. The file itself is not created.
     */
    public static File reserveTempFile(String dirPath, String fileExtension) throws IOException {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            boolean created = dir.mkdirs();
            if (!created) throw new IOException("Can't create directory");
        }
        while (true) {
            long fileId = System.nanoTime();
            String fileName = Long.toString(fileId);
            if (isNotEmpty(fileExtension)) {
                fileName = fileName + "." + fileExtension;
            }
            File file = new File(dir, fileName);
            if (!file.exists()) return file;
            // otherwise, the file exists, will try another variant
        }
    }
}
