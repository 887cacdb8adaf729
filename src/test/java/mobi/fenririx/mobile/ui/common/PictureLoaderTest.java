/*
 * Checks that PictureLoader loads a picture id once, caches it and tells its listeners. Two
 * requests for the same id must run the loading callable only once. The listener must hear about
 * the id exactly once, and getPicture must then return the same bitmap. Loading does not finish
 * within requestPhoto itself, so the test polls, idling the main looper for the listener callback.
 */
package mobi.fenririx.mobile.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PictureLoaderTest {

    @Test
    public void aPictureIdIsLoadedOnceCachedAndListenersAreTold() throws Exception {
        PictureLoader loader = new PictureLoader(RuntimeEnvironment.getApplication(), 8, 1);
        final List<String> loaded = new ArrayList<String>();
        PictureLoader.OnPictureLoadedListener listener = new PictureLoader.OnPictureLoadedListener() {
            @Override
            public void onPictureLoaded(String pictureId, Bitmap picture) {
                loaded.add(pictureId);
            }
        };
        loader.addOnPictureLoadedListener(listener);

        final Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // Counts how many times the loader actually runs the callable.
        final AtomicInteger calls = new AtomicInteger();
        Callable<Bitmap> callable = new Callable<Bitmap>() {
            @Override
            public Bitmap call() {
                calls.incrementAndGet();
                return bitmap;
            }
        };

        // Nothing is cached before the first request.
        assertNull(loader.getPicture("p"));
        loader.requestPhoto("p", callable);
        // A second request for an id that is already loading must not start another load.
        loader.requestPhoto("p", callable);
        // Polls at most 500 times at 10 ms each, about 5 seconds. The sleep gives the load time to
        // finish, and idle runs any callback posted to the main looper.
        for (int i = 0; i < 500 && loaded.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(List.of("p"), loaded);
        assertEquals(1, calls.get());
        assertSame(bitmap, loader.getPicture("p"));
    }
}
