/*
 * Produces the bitmap for one gallery item. If the cache file is missing it downloads the card's
 * photo into it, then decodes a thumbnail bounded by the suggested size. The PictureLoader runs
 * it, with the cache path doubling as the request key.
 */
package mobi.fenririx.editor.ui.conversation.gallery;

import android.graphics.Bitmap;

import java.io.File;
import java.util.concurrent.Callable;

import mobi.fenririx.common.BitmapLoader;
import mobi.fenririx.common.http.results.FileResult;
import mobi.fenririx.editor.common.App;

class LoadPictureCallable implements Callable<Bitmap> {
	private final String imageUrl;
	private final String imageFileName;
	private final int suggestedWidth;
	private final int suggestedHeight;

	public LoadPictureCallable(String imageUrl, String imageFileName, int suggestedWidth, int suggestedMaxHeight) {
		this.imageUrl = imageUrl;
		this.imageFileName = imageFileName;
		this.suggestedWidth = suggestedWidth;
		this.suggestedHeight = suggestedMaxHeight;
	}

	@Override
	public Bitmap call() throws Exception {
		File file = new File(imageFileName);
		// An existing file is reused, so only the first load of a card touches the network.
		if (!file.exists()) {
			App.getHttpClient().execute(imageUrl, new FileResult(file));
		}

		return BitmapLoader.createBitmapThumbnail(imageFileName, suggestedWidth, suggestedHeight, 0, true);
	}
}
