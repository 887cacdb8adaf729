/*
 * Sizes each entry in bytes, so LruCache drops the least recently used bitmaps once their total
 * passes the limit from maxBytes.
 */
package mobi.fenririx.common;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * Least-recently-used bitmap cache bounded by bytes: the application's memory class divided by
 * memoryFraction. Example: a 64 MB memory class with fraction 8 keeps at most 8 MB of bitmaps.
 */
public class BitmapCache<K> extends LruCache<K, Bitmap> {

    public BitmapCache(Context context, int memoryFraction) {
        super(maxBytes(context, memoryFraction));
    }

    private static int maxBytes(Context context, int memoryFraction) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getMemoryClass is in megabytes, hence the 1024 * 1024. memoryFraction must be positive:
        // 0 throws ArithmeticException.
        return am.getMemoryClass() * 1024 * 1024 / memoryFraction;
    }

    @Override
    protected int sizeOf(K key, Bitmap value) {
        // Bytes of pixel data, row stride times rows. A 100x100 ARGB_8888 bitmap gives 400 * 100 =
        // 40000.
        return value.getRowBytes() * value.getHeight();
    }
}
