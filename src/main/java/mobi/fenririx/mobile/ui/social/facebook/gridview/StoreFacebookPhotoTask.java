/*
 * Downloads a photo's full-size source image into the app cache and wraps the saved file in a new
 * CardData. Files are named by photo id under a "source" folder, separate from the thumbnails'
 * "picture" folder. Unlike the thumbnail task, this one downloads even when the file already
 * exists.
 */
package mobi.fenririx.mobile.ui.social.facebook.gridview;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import mobi.fenririx.common.CacheDir;
import mobi.fenririx.common.async.CallbackAsyncTask;
import mobi.fenririx.common.http.HttpClient;
import mobi.fenririx.common.http.results.FileResult;
import mobi.fenririx.mobile.model.card.CardData;
import mobi.fenririx.mobile.model.social.facebook.FacebookPhoto;

class StoreFacebookPhotoTask extends CallbackAsyncTask<CardData> {

    private final Context context;
    private final HttpClient httpClient;
    private final FacebookPhoto photo;

    public StoreFacebookPhotoTask(Context context, HttpClient httpClient, FacebookPhoto photo) {
        this.context = context.getApplicationContext();
        this.httpClient = httpClient;
        this.photo = photo;
    }

    @Override
    protected CardData doTask() throws Exception {
        String path = CacheDir.get(context) + "/facebook/pictures/source/";
        String fileName = path + photo.id + ".jpg";
        File file = new File(fileName);

        httpClient.execute(photo.source, new FileResult(file));

        return createCard(fileName);
    }

    private CardData createCard(String fileName) throws IOException {
        // Current time in milliseconds since the epoch, used as the card's creation time.
        long dateTaken = new Date().getTime();

        CardData card = new CardData();
        card.createTime = dateTaken;
        // The card points at the local file path, not the remote URL.
        card.source = fileName;
        card.createTime = dateTaken;

        return card;
    }

}
