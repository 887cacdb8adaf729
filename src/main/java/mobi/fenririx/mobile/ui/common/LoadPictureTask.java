/*
 * Carries a picture id next to the Callable that loads it, and runs that Callable as the
 * CallbackAsyncTask's work. The id is readable through getPictureId.
 */
package mobi.fenririx.mobile.ui.common;

import android.graphics.Bitmap;

import java.util.concurrent.Callable;

import mobi.fenririx.common.async.CallbackAsyncTask;

/**
 * PictureLoader's task: runs the caller's callable for one picture id off the main thread.
 */
final class LoadPictureTask extends CallbackAsyncTask<Bitmap> {
    private final String pictureId;
    private final Callable<Bitmap> loadPictureCallable;

    public LoadPictureTask(String pictureId, Callable<Bitmap> loadPictureCallable) {
        this.pictureId = pictureId;
        this.loadPictureCallable = loadPictureCallable;
    }

    public String getPictureId() {
        return pictureId;
    }

    @Override
    protected Bitmap doTask() throws Exception {
        // Any exception from the callable, such as the IOException for an undecodable picture,
        // propagates out of doTask unchanged.
        return loadPictureCallable.call();
    }
}
