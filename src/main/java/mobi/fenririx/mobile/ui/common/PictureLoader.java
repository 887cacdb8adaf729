/*
 * Loads bitmaps by string id while capping how many loads run at once, and caches the results in
 * two tiers. requestPhoto queues a task backed by a Callable unless the same id is already running
 * or queued. onQueueUpdated starts queued tasks in FIFO order up to maxTasksCount, and each
 * finished task removes itself and calls onQueueUpdated again. Successful results go into a
 * memory-bounded BitmapCache and a map of weak references, and every listener still alive is told
 * about them. getPicture reads the bounded cache first and falls back to the weak map.
 */
package mobi.fenririx.mobile.ui.common;

import android.content.Context;
import android.graphics.Bitmap;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

import mobi.fenririx.common.AssertDebug;
import mobi.fenririx.common.BitmapCache;
import mobi.fenririx.common.CacheDir;
import mobi.fenririx.common.Log;
import mobi.fenririx.common.async.CallbackAsyncTask;

public final class PictureLoader {

    /**
     * Instance initializer for the shared completion callback. When there is no throwable,
     * listeners are notified even if the result is null; when there is an error, no listener hears
     * of it.
     */
    private final CallbackAsyncTask.Callback<Bitmap> requestPictureProgressListener; {
        requestPictureProgressListener = new CallbackAsyncTask.Callback<Bitmap>() {
            @Override
            public void onFinish(CallbackAsyncTask<Bitmap> task, Bitmap result, Throwable throwable) {
                LoadPictureTask castedTask = ((LoadPictureTask)task);
                if (throwable == null) {
                    if (result != null) {
                        // The bounded cache may evict the bitmap later. The weak entry still finds
                        // it as long as something else keeps the bitmap reachable.
                        limitedMemoryCache.put(castedTask.getPictureId(), result);
                        weakReferenceCache.put(castedTask.getPictureId(), new WeakReference<Bitmap>(result));
                    }

                    notifyListeners(castedTask.getPictureId(), result);
                } else {
                    Log.d(throwable);
                }
                // the task has finished, so drop it from the running tasks
                // and launch the next queued ones
                runningTasks.remove(castedTask.getPictureId());
                onQueueUpdated();
            }
        };
    }

    private final BitmapCache<String> limitedMemoryCache;
    private final HashMap<String, WeakReference<Bitmap>> weakReferenceCache = new HashMap<String, WeakReference<Bitmap>>();

    /**
     * Waiting tasks in request order. runningTasks is keyed by picture id, and its size counts
     * against maxTasksCount.
     */
    private final LinkedList<LoadPictureTask> queuedTasks = new LinkedList<LoadPictureTask>();
    private final HashMap<String, LoadPictureTask> runningTasks = new HashMap<String, LoadPictureTask>();
    private final int maxTasksCount;

    /**
     * Listeners are held weakly, so registering one does not keep it alive. Cleared entries are
     * removed the next time notifyListeners walks the queue.
     */
    private final LinkedBlockingQueue<WeakReference<OnPictureLoadedListener>> pictureLoadedListeners = new LinkedBlockingQueue<WeakReference<OnPictureLoadedListener>>();

    /**
     * If maxTasksCount is zero or less, onQueueUpdated never starts a task, and requests stay
     * queued forever.
     */
    public PictureLoader(Context context, int memoryFractionForCache, int maxTasksCount) {
        this.maxTasksCount = maxTasksCount;
        limitedMemoryCache = new BitmapCache<String>(context, memoryFractionForCache);
    }

    public void addOnPictureLoadedListener(OnPictureLoadedListener listener) {
        pictureLoadedListeners.add(new WeakReference<OnPictureLoadedListener>(listener));
    }

    /**
     * Returns null for a null id or a picture held by neither cache. A weak entry whose bitmap was
     * collected is removed on the way.
     */
    public Bitmap getPicture(String pictureId) {
        Bitmap result = null;
        if (pictureId != null) {
            result = limitedMemoryCache.get(pictureId);
            if (result == null) {
                WeakReference<Bitmap> weakReference = weakReferenceCache.get(pictureId);
                if (weakReference != null) {
                    result = weakReference.get();
                    if (result == null) {
                        weakReferenceCache.remove(pictureId);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Does not consult the caches, so an id that is already cached is loaded again. For an id
     * already running or queued, the new callable is dropped and the first request wins.
     */
    public void requestPhoto(String pictureId, Callable<Bitmap> loadPhotoCallable) {
        AssertDebug.notNull(pictureId);

        if (runningTasks.get(pictureId) == null) {
            boolean isAlreadyRequested = false;
            ListIterator<LoadPictureTask> iterator = queuedTasks.listIterator();
            while (iterator.hasNext()) {
                LoadPictureTask queuedTask = iterator.next();
                if (queuedTask.getPictureId().equals(pictureId)) {
                    isAlreadyRequested = true;
                    break;
                }
            }

            if (!isAlreadyRequested) {
                LoadPictureTask task = new LoadPictureTask(pictureId, loadPhotoCallable);
                queuedTasks.add(task);
                onQueueUpdated();
            }
        }
    }

    /**
     * Removes only a queued request. A running task is left alone, and it still caches its result
     * and notifies listeners.
     */
    public void cancelRequest(String pictureId) {
        LoadPictureTask runningTask = runningTasks.get(pictureId);
        if (runningTask == null) {
            ListIterator<LoadPictureTask> iterator = queuedTasks.listIterator();
            while (iterator.hasNext()) {
                LoadPictureTask queuedTask = iterator.next();
                if (queuedTask.getPictureId().equals(pictureId)) {
                    iterator.remove();
                    break;
                }
            }
        }
    }

    /**
     * The file name depends only on the id's hashCode, so two ids with the same hash share one
     * file. A hash of -7 gives "img-7.jpg".
     */
    public static String generateCacheFileName(Context context, String pictureId) {
        String name = "img" + pictureId.hashCode();
        return CacheDir.get(context) + "/default-pic-cache/" + name + ".jpg";
    }

    public static String generateCacheFileName(Context context, String pictureId, String subCacheDir) {
        String name = "img" + pictureId.hashCode();
        return CacheDir.get(context) + "/default-pic-cache/" + subCacheDir + "/" + name + ".jpg";
    }

    /**
     * With maxTasksCount 3, one task running and five queued, the first two queued tasks start and
     * three stay queued.
     */
    private void onQueueUpdated() {
        int runningCount = runningTasks.size();
        int tasksCountToLaunch = maxTasksCount - runningCount; 
        ListIterator<LoadPictureTask> iterator = queuedTasks.listIterator();
        while (iterator.hasNext()) {
            if(tasksCountToLaunch > 0) {
                LoadPictureTask task = iterator.next();
                iterator.remove();
                runningTasks.put(task.getPictureId(), task);
                task.execute(requestPictureProgressListener);
                --tasksCountToLaunch;
            }
            else {
                break;
            }
        }
    }

    public interface OnPictureLoadedListener {
        public void onPictureLoaded(String pictureId, Bitmap picture);
    }

    private void notifyListeners(String pictureId, Bitmap picture) {
        Iterator<WeakReference<OnPictureLoadedListener>> iterator = pictureLoadedListeners.iterator();
        while (iterator.hasNext()) {
            WeakReference<OnPictureLoadedListener> listenerWeakReference = iterator.next();
            OnPictureLoadedListener listener = listenerWeakReference.get();
            if (listener != null) {
                listener.onPictureLoaded(pictureId, picture);
            } else {
                iterator.remove();
            }
        }
    }
}
