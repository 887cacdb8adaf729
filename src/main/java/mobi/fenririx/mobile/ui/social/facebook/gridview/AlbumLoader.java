/*
 * Pages through an album's photos on the Facebook Graph API, running one LoadAlbumPicturesTask at
 * a time. requestNextPage starts a task for nextPageUrl. The task's callback clears the task,
 * advances nextPageUrl and passes the page or the error to the registered listener. A non-null
 * task means a load is in flight, and a null nextPageUrl means there is nothing left to fetch.
 */
package mobi.fenririx.mobile.ui.social.facebook.gridview;

import java.util.List;

import mobi.fenririx.common.Log;
import mobi.fenririx.common.async.CallbackAsyncTask;
import mobi.fenririx.common.http.HttpClient;
import mobi.fenririx.mobile.model.social.facebook.FacebookPhoto;

class AlbumLoader {

    private final HttpClient httpClient;
    /**
     * Starts at the album's photos endpoint with the access token as a query parameter, and
     * becomes null once the album is exhausted.
     */
    private String nextPageUrl;

    public AlbumLoader(HttpClient httpClient, String albumId, String accessToken) {
        this.httpClient = httpClient;
        this.nextPageUrl = "https://graph.facebook.com/" + albumId + "/photos?access_token="
                + accessToken;
    }

    private final CallbackAsyncTask.Callback<LoadAlbumPicturesTask.Result> loadPicturesCallback //
    = new CallbackAsyncTask.Callback<LoadAlbumPicturesTask.Result>() {
        @Override
        public void onFinish(CallbackAsyncTask<LoadAlbumPicturesTask.Result> task, LoadAlbumPicturesTask.Result result,
                Throwable exception) {
            // Cleared before notifying, so isLoading already reads false inside the listener.
            loadPicturesTask = null;
            if (exception == null) {
                // A page with, say, 12 photos moves on to its paging link, which is null when the
                // response had none. An empty page ends paging even if a link was sent. On failure
                // the URL is left unchanged, so the next request retries the same page.
                nextPageUrl = result.photos.size() > 0 ? result.nextPageUrl : null;
                notifyListener(result.photos, exception);
            } else {
                Log.e(exception);
                notifyListener(null, exception);
            }
        }
    };

    private CallbackAsyncTask<LoadAlbumPicturesTask.Result> loadPicturesTask;

    private OnPhotosLoadedListener onPhotosLoadedListener;

    public static interface OnPhotosLoadedListener {
        public void onPageLoaded(List<FacebookPhoto> photos, Throwable exception);
    }

    @SuppressWarnings("hiding")
    public boolean isLoading() {
        return loadPicturesTask != null;
    }

    public void requestNextPage() {
        // Ignored while a page is loading or after the last page, so repeated scroll events start
        // at most one request.
        if (loadPicturesTask == null && nextPageUrl != null) {
            loadPicturesTask = new LoadAlbumPicturesTask(httpClient, nextPageUrl);
            loadPicturesTask.execute(loadPicturesCallback);
        }
    }

    public void setOnPhotosLoadedListener(OnPhotosLoadedListener listener) {
        this.onPhotosLoadedListener = listener;
    }

    private void notifyListener(List<FacebookPhoto> photos, Throwable exception) {
        if (onPhotosLoadedListener != null) {
            onPhotosLoadedListener.onPageLoaded(photos, exception);
        }
    }

}
