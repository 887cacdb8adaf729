/*
 * Returns the filter's overlay through Decorations.getImage, passing the drawable id, the drawable
 * name and the local path of imageUrl, and that method decides which one is used.
 * countCorruptFiles adds the image file to the preview icon's, so a filter has at most two corrupt
 * files.
 */
package mobi.fenririx.mobile.decorations;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * An image laid over the whole picture. Its image is a drawable (imageId or imageIdString) or the
 * downloaded file of imageUrl.
 */
public class Filter extends CardDecoration {
	public int imageId;
	public String imageUrl;
	public String imageIdString;
	public int imageVersion;
	/**
	 * Byte size recorded by the sync; a file of any other length counts as corrupt.
	 */
	public int imageSize;

	public Filter() {
	}

	Filter(int id, String name, int previewIconId, int titleId, int imageId) {
		super(id, name, previewIconId, titleId);
		this.imageId = imageId;
	}

	public Bitmap getImage(Context context) {
		return Decorations.getImage(context, imageId, imageIdString, getPath(context, imageUrl));
	}

	public Bitmap getImage(Context context, int width, int height) {
		return Decorations.getImage(context, imageId, imageIdString, getPath(context, imageUrl), width, height);
	}

	@Override
	public int countCorruptFiles(Context context) {
		return super.countCorruptFiles(context) + corrupt(context, imageUrl, imageIdString, imageSize);
	}
}
