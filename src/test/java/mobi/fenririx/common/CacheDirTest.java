/*
 * Checks that CacheDirImpl.get returns the external cache directory while external storage is
 * mounted, and the internal cache directory once storage is reported removed, with the same
 * instance asked both times.
 */
package mobi.fenririx.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheDirTest {

    @Test
    public void theCacheMovesInsideWhenTheCardIsRemoved() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CacheDirImpl cacheDir = new CacheDirImpl();
        assertEquals(context.getExternalCacheDir().toString(), cacheDir.get(context));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // Besides setting the new shadow state, the test sends the removal broadcast and idles the
        // main looper, so any receiver runs before get is asked again.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.fromFile(Environment.getExternalStorageDirectory())));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getCacheDir().toString(), cacheDir.get(context));
    }
}
