/*
 * Produces a decoded Bitmap for a shop picture when a picture loader calls it. It downloads the
 * URL to the file at path only if that file is missing, then decodes the file with BitmapLoader,
 * sized for a center crop to width by height.
 */
package mobi.fenririx.mobile.vending;

import android.graphics.Bitmap;

import java.io.File;
import java.util.concurrent.Callable;

import mobi.fenririx.common.BitmapLoader;
import mobi.fenririx.common.http.HttpClient;
import mobi.fenririx.common.http.results.FileResult;

/**
 * Loads a shop row's picture from a URL, cropped to the row's size. The file at path caches the
 * download, so the URL is fetched only while that file does not exist.
 */
class LoadPictureCallable implements Callable<Bitmap> {
	private final HttpClient httpClient;
	private final String url;
	private final String path;
	private final int width;
	private final int height;

	public LoadPictureCallable(HttpClient httpClient, String url, String path, int width, int height) {
		this.httpClient = httpClient;
		this.url = url;
		this.path = path;
		this.width = width;
		this.height = height;
	}

	@Override
	public Bitmap call() throws Exception {
		File file = new File(path);
		if (!file.exists()) {
			httpClient.execute(url, new FileResult(file));
		}
		Bitmap result = BitmapLoader.loadOptimizedForCenterCrop(path, width, height, true);
		if (result == null) {
			// A file that can't be decoded fails the call with this exception instead of returning
			// null.
			throw new Exception("Failed to decode " + url);
		}
		return result;
	}
}
