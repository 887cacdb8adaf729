/*
 * Binds one photo to a grid cell and loads its thumbnail lazily. Attaching a view sets up its
 * holder and, if no bitmap is cached and none is loading, starts a GetThumbnailTask. That task's
 * callback stores the bitmap and refreshes the views. The bitmap is kept under a soft reference,
 * with a strong reference only while a view is attached. Detaching the last view drops the strong
 * reference and abandons any pending download.
 */
package mobi.fenririx.mobile.ui.social.facebook.gridview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

import mobi.fenririx.common.Log;
import mobi.fenririx.common.async.CallbackAsyncTask;
import mobi.fenririx.common.http.HttpClient;
import mobi.fenririx.common.ui.ViewTags;
import mobi.fenririx.mobile.common.R;
import mobi.fenririx.mobile.model.social.facebook.FacebookPhoto;
import mobi.fenririx.mobile.ui.common.list.ListItemAdapter;

class ItemAdapter extends ListItemAdapter {

    private final Context context;
    private final HttpClient httpClient;
    private final FacebookPhoto photo;
    /**
     * Lets the bitmap be reclaimed under memory pressure. After that, getPhotoBitmap returns null
     * and the next attach reads the file cache or downloads again.
     */
    private SoftReference<Bitmap> cachedPhotoReference;
    private GetThumbnailTask getThumbnailTask;
    /**
     * Strong hold that keeps the soft-referenced bitmap alive while a view shows it.
     */
    private Bitmap photoBitmap;

    @SuppressWarnings("hiding")
    private final CallbackAsyncTask.Callback<Bitmap> getThumbnailTaskController //
    = new CallbackAsyncTask.Callback<Bitmap>() {
        @Override
        public void onFinish(CallbackAsyncTask<Bitmap> task, Bitmap result, Throwable exception) {
            // Cleared first so a later attach can start a new task, whether this one succeeded or
            // failed.
            getThumbnailTask = null;
            if (exception == null) {
                cachedPhotoReference = new SoftReference<Bitmap>(result);
                photoBitmap = result;
                updateViews();
            } else {
                // On failure nothing is cached, so the cell stays hidden until the next attach
                // retries.
                Log.e(exception);
            }
        }
    };

    public ItemAdapter(Context context, HttpClient httpClient, FacebookPhoto photo) {
        this.context = context;
        this.httpClient = httpClient;
        this.photo = photo;
    }

    public String getPhotoId() {
        return photo.id;
    }

    public FacebookPhoto getPhoto() {
        return photo;
    }

    public Bitmap getPhotoBitmap() {
        return cachedPhotoReference != null ? cachedPhotoReference.get() : null;
    }

    private class ViewHolder {
        public final ImageView imageView;

        public ViewHolder(View view) {
            // The image view sits inside the R.id.image container under the id shadow_content.
            imageView = (ImageView) view.findViewById(R.id.image)
                    .findViewById(R.id.shadow_content);
        }
    }

    @Override
    protected void onViewUpdate(View view) {
        // Expects the holder tag that onViewAttached stores.
        ViewHolder viewHolder = (ViewHolder) ViewTags.getTag(view, R.id.viewHolder);
        ImageView imageView = viewHolder.imageView;

        Bitmap photo = getPhotoBitmap();
        if (photo != null) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageBitmap(photo);
            imageView.setBackgroundDrawable(null);
        } else {
            // INVISIBLE rather than GONE, so the empty cell keeps its size in the grid.
            imageView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onViewAttached(View view) {
        ViewHolder viewHolder = (ViewHolder) ViewTags.getTag(view, R.id.viewHolder);
        if (viewHolder == null) {
            viewHolder = new ViewHolder(view);
            ViewTags.setTag(view, R.id.viewHolder, viewHolder);
        }

        // Re-reading the soft reference restores the strong hold for as long as the view is
        // attached.
        photoBitmap = cachedPhotoReference != null ? cachedPhotoReference.get() : null;

        if (photoBitmap == null && getThumbnailTask == null) {
            getThumbnailTask = new GetThumbnailTask(context, httpClient, photo.picture, photo.id);
            getThumbnailTask.execute(getThumbnailTaskController);
        }
    }

    @Override
    protected void onLastViewDeattached() {
        // Dropping the strong reference leaves only the soft one, so the bitmap may be collected
        // while the cell is offscreen.
        photoBitmap = null;
        if (getThumbnailTask != null) {
            getThumbnailTask.abandon();
            getThumbnailTask = null;
        }
    }

}
