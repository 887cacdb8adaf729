/*
 * Turns a URL into a Bitmap through a local file whose name is fixed once in the constructor.
 * call() downloads into that file only when it is missing, then decodes it. Because the path is
 * known from the start, getImageFileName can be read before or after call() and always names the
 * same file.
 */
package mobi.fenririx.mobile.ui.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import mobi.fenririx.common.http.HttpClient;
import mobi.fenririx.common.http.results.FileResult;

/**
 * Loads the picture at a URL. The file named by PictureLoader.generateCacheFileName serves as a
 * download cache, so the URL is fetched only while that file does not exist.
 */
public class LoadPictureFromUrlCallable implements Callable<Bitmap> {
    private final String url;
    private final String imageFileName;
    private final HttpClient httpClient;

    public LoadPictureFromUrlCallable(String url, Context context, HttpClient httpClient) {
        this.url = url;
        this.httpClient = httpClient;
        // Computed once here, so call() and getImageFileName always agree on the path.
        imageFileName = PictureLoader.generateCacheFileName(context, url);
    }

    /**
     * The local copy of the picture; it exists once call() has succeeded.
     */
    public String getImageFileName() {
        return imageFileName;
    }

    /**
     * Throws when the picture can't be had or decoded, so a failed load is not reported as a
     * picture.
     */
    @Override
    public Bitmap call() throws Exception {
        File file = new File(imageFileName);
        // An existing file counts as the cached copy and is decoded without a new download.
        if (!file.exists()) {
            httpClient.execute(url, new FileResult(file));
        }
        // decodeFile returns null instead of throwing when the file is missing or not an image,
        // which the check below turns into an exception.
        Bitmap result = BitmapFactory.decodeFile(imageFileName);
        if (result == null) {
            throw new IOException("Can't load picture " + url);
        }
        return result;
    }
}
