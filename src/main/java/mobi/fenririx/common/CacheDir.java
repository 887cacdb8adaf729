/*
 * Returns the process-wide cache directory path, resolved with the application context.
 */
package mobi.fenririx.common;

import android.content.Context;

public class CacheDir {
    private static final CacheDirImpl impl = new CacheDirImpl();

    public static String get(Context context) {
        return impl.get(context.getApplicationContext());
    }
}
