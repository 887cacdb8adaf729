/*
 * Returns the thumbnail bitmap for one photo and keeps a JPEG per photo id in the app cache
 * directory. It downloads from the URL only when that file is missing.
 */
package mobi.fenririx.mobile.ui.social.facebook.gridview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

import mobi.fenririx.common.CacheDir;
import mobi.fenririx.common.async.CallbackAsyncTask;
import mobi.fenririx.common.http.HttpClient;
import mobi.fenririx.common.http.results.FileResult;

class GetThumbnailTask extends CallbackAsyncTask<Bitmap> {

    private final Context context;
    private final HttpClient httpClient;
    private final String url;
    private final String id;

    public GetThumbnailTask(Context context, HttpClient httpClient, String url, String id) {
        this.context = context;
        this.httpClient = httpClient;
        this.url = url;
        this.id = id;
    }

    @Override
    protected Bitmap doTask() throws Exception {
        String path = CacheDir.get(context) + "/facebook/pictures/picture/" + id + ".jpg";
        File file = new File(path);

        if (!file.exists()) {
            httpClient.execute(url, new FileResult(file));
        }

        // Null when the thread was interrupted; Thread.interrupted also clears the flag.
        // decodeFile also yields null for a file it cannot decode.
        return Thread.interrupted() ? null : BitmapFactory.decodeFile(path);
    }

}
