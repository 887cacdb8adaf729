/*
 * Wraps one bitmap load as a Callable that PictureLoader can run when it chooses. It passes the
 * file path, the size hint (the screen size in pixels, from PagerSimpleAdapter) and the media
 * store orientation to BitmapLoader.createBitmapThumbnail.
 */
package mobi.fenririx.mobile.ui.gallery.detail;

import android.graphics.Bitmap;

import java.util.concurrent.Callable;

import mobi.fenririx.common.BitmapLoader;

class LoadPictureCallable implements Callable<Bitmap> {

	private final String imageFileName;
	private final int rotation;
	private final int suggestedWidth;
	private final int suggestedHeight;

	public LoadPictureCallable(String imageFileName, int rotation, int suggestedWidth, int suggestedMaxHeight) {
		super();
		this.imageFileName = imageFileName;
		this.rotation = rotation;
		this.suggestedWidth = suggestedWidth;
		this.suggestedHeight = suggestedMaxHeight;
	}

	@Override
	public Bitmap call() throws Exception {
		return BitmapLoader.createBitmapThumbnail(imageFileName, suggestedWidth, suggestedHeight, rotation,
				true);
	}
}
