package mobi.fenririx.mobile.gl;

import android.graphics.Bitmap;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps track of the bitmaps a render makes. Before Android 3.0 bitmap pixels lived outside the
 * Java heap, so they had to be recycled by hand: with recycleOnFree set, free() recycles a tracked
 * bitmap; otherwise it only forgets it and leaves the bitmap to the garbage collector.
 */
public final class BitmapFactory {
	private final boolean recycleOnFree;
	private final Set<Bitmap> tracked = new HashSet<Bitmap>();

	public BitmapFactory(boolean recycleOnFree) {
		this.recycleOnFree = recycleOnFree;
	}

	public synchronized void trackBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			tracked.add(bitmap);
		}
	}

	public synchronized void free(Bitmap bitmap) {
		if (bitmap != null && tracked.remove(bitmap) && recycleOnFree) {
			bitmap.recycle();
		}
	}
}
