/*
 * Callback through which the gallery adapters hand a picture's tap, long press or double tap to
 * the screen that hosts them.
 */
package mobi.fenririx.mobile.ui.gallery;

import android.graphics.Bitmap;

/**
 * Told which of the phone's pictures was tapped, by its MediaStore id. The bitmap is the
 * thumbnail shown for it, or null while it is still loading.
 */
public interface OnItemClickListener {

	void onItemClick(long id, Bitmap returnedThumbnail);

	void onItemLongClick(long id);

	void onItemDoubleTap(long id, Bitmap bitmap);
}
