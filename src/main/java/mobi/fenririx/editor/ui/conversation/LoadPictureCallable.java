/*
 * Downloads a picture to a local file if it is not already there, then decodes it into a Bitmap,
 * either scaled for a center-crop target size or at full size. MessagesListItemAdapter hands
 * instances to PictureLoader.requestPhoto, keyed by the picture URL, with a file path derived from
 * the URL's hash code.
 */
package mobi.fenririx.editor.ui.conversation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.concurrent.Callable;

import mobi.fenririx.common.BitmapLoader;
import mobi.fenririx.common.http.results.FileResult;
import mobi.fenririx.editor.common.App;

class LoadPictureCallable implements Callable<Bitmap> {
    private final String photoURL;
    private final String photoFilePath;
    private final int width;
    private final int height;

    public LoadPictureCallable(String photoURL, String photoFilePath, int width, int height) {
        this.photoURL = photoURL;
        this.photoFilePath = photoFilePath;
        this.width = width;
        this.height = height;
    }

    @Override
    public Bitmap call() throws Exception {
        Bitmap result = null;

        String url = photoURL;
        File file = new File(photoFilePath);

        // Checking the interrupt status first lets a cancelled request skip the download.
        // Thread.interrupted also clears the flag, and in that case null is returned without an
        // exception.
        if (!Thread.interrupted()) {
            if (!file.exists()) {
                App.getHttpClient().execute(url, new FileResult(file));
                // If the first download left no file, one retry is made with every "_n." in the
                // URL replaced by "_s.".
                if (!file.exists()) {
                    String retryUrl = url.replace("_n.", "_s.");
                    App.getHttpClient().execute(retryUrl, new FileResult(file));
                }
            }

            if (!Thread.interrupted()) {
                // A zero width or height means there is no target size, so the file is decoded at
                // full size; avatars pass 0, 0.
                if (width != 0 && height != 0) {
                    result = BitmapLoader.loadOptimizedForCenterCrop(photoFilePath, width, height, true);
                } else {
                    result = BitmapFactory.decodeFile(photoFilePath);
                }

                // Throwing here, instead of returning null, keeps a decode failure distinct from
                // the interrupted case, which returns null.
                if (result == null)
                    throw new Exception("Failed to decode bitmap");
            }
        }

        return result;
    }
}
