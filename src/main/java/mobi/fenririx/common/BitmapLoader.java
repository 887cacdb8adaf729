/*
 * Decodes images from a file path or content URI into bitmaps sized to a requested box, either
 * fitted whole (thumbnails) or center-cropped, and optionally turned by a rotation in degrees.
 * Each loader makes two passes: a bounds-only decode to pick an integer inSampleSize, then a real
 * decode, then one Matrix-driven createBitmap that scales and rotates, after which the
 * intermediate bitmap is recycled. At 90 and 270 degrees the box sides are swapped in the fit
 * math, so the turned result lands in the requested box. The loader methods are static
 * synchronized on the class, so their calls never overlap; the size precalculation is not
 * synchronized.
 */
package mobi.fenririx.common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.FloatMath;

import java.io.IOException;
import java.io.InputStream;

public final class BitmapLoader {
	/**
	 * Mutable width and height pair that precalculateBitmapThumbnailSize fills in place.
	 */
	public static class Size {
		public int width;
		public int height;

        public Size(){}

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
	}

	/**
	 * Predicts thumbnail dimensions from the file header alone, using the same fit rules as
	 * createBitmapThumbnail but without decoding pixels. Example: a 4000x3000 file in an 800x600
	 * box at rotation 90 gives multipliers 600/4000=0.15 and 800/3000≈0.27, so 0.15 wins and
	 * output becomes 450x600.
	 */
	public static void precalculateBitmapThumbnailSize(String filePath, int width, int height, int rotation, Size output) {
		final boolean noRotation = rotation % 180 == 0;

		//Decode image size
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, o);
		int originalWidth = o.outWidth;
		int originalHeight = o.outHeight;
		// An unreadable or empty image reports a 0x0 size instead of dividing by a zero dimension.
		if (originalWidth == 0 || originalHeight == 0) {
			output.width = 0;
			output.height = 0;
			return;
		}
		float widthFitMultiplyer = noRotation ? (float)width / originalWidth : (float)height / originalWidth;
		float heightFitMultiplyer = noRotation ? (float)height / originalHeight : (float)width / originalHeight;
		// Capping at 1 means a source smaller than the box keeps its size and is never enlarged.
		float minFitMultiplyer = Math.min(1f, Math.min(widthFitMultiplyer, heightFitMultiplyer));
		// When the image is turned, the output width comes from the source height, because that
		// side becomes horizontal after rotation.
		output.width = noRotation ? Math.round(originalWidth * minFitMultiplyer) : Math.round(originalHeight * minFitMultiplyer);
		output.height = noRotation ? Math.round(originalHeight * minFitMultiplyer) : Math.round(originalWidth * minFitMultiplyer);
	}

	/**
	 * Returns a bitmap no larger than the box (after turning) that keeps the source aspect ratio.
	 * Throws IOException when the pixel decode yields null.
	 */
	public static synchronized Bitmap createBitmapThumbnail(String filePath, int width, int height, int rotation, boolean allowApproximate) throws IOException {
		final boolean noRotation = rotation % 180 == 0;

		//Decode image size
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, o);

		//Calculate sample size
		final float factor = noRotation ? Math.max((float)o.outWidth / width, (float)o.outHeight / height)
				: Math.max((float)o.outHeight / width, (float)o.outWidth / height);
		// Example: a factor of 3.85 becomes 4 with allowApproximate and 3 without, and any factor
		// below 1 becomes 1. Rounding up can leave the decode slightly smaller than the box, and
		// the cap at 1 below keeps it that size.
		final int scale = allowApproximate && factor - FloatMath.floor(factor) >= 0.8f ? Math.round(factor) : factor >= 1f ? (int) FloatMath.floor(factor) : 1;
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		o2.inPurgeable = true;
		o2.inInputShareable = true;

		Bitmap bmp = BitmapFactory.decodeFile(filePath, o2);
		if (bmp == null) {
			throw new IOException("Failed to load bitmap");
		}

		//Calculate best fit multiplier
		float widthFitMultiplyer = noRotation ? (float)width / bmp.getWidth() : (float)height / bmp.getWidth();
		float heightFitMultiplyer = noRotation ? (float)height / bmp.getHeight() : (float)width / bmp.getHeight();
		// The multiplier is recomputed from the decoded size because sub-sampling only gets near
		// the box. For example, a 1000x750 decode into an 800x600 box at 90 degrees gives
		// min(600/1000, 800/750, 1)=0.6 and a 450x600 result.
		float minFitMultiplyer = Math.min(1f, Math.min(widthFitMultiplyer, heightFitMultiplyer));
		int resultWidth = noRotation ? Math.round(bmp.getWidth() * minFitMultiplyer) : Math.round(bmp.getHeight() * minFitMultiplyer);
		int resultHeight = noRotation ? Math.round(bmp.getHeight() * minFitMultiplyer) : Math.round(bmp.getWidth() * minFitMultiplyer);

		//Transform
		Rect resultRect = new Rect(0, 0, resultWidth, resultHeight);
		Matrix rotateOnlyMatrix = new Matrix();
		float srcCenterX = bmp.getWidth() / 2.0f;
		float srcCenterY = bmp.getHeight() / 2.0f;
		float destCenterX = resultRect.exactCenterX();
		float destCenterY = resultRect.exactCenterY();
		// Scaling and rotation both pivot on the destination centre, and createBitmap sizes its
		// output from the transformed source bounds, so at 90 or 270 degrees the output sides come
		// out swapped.
		rotateOnlyMatrix.postTranslate(destCenterX - srcCenterX, destCenterY - srcCenterY);
		rotateOnlyMatrix.postScale(minFitMultiplyer, minFitMultiplyer, destCenterX, destCenterY);
		rotateOnlyMatrix.postRotate(rotation, destCenterX, destCenterY);

		//Create transformed bitmap
		Bitmap result = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), rotateOnlyMatrix, true);
		// createBitmap may hand back the source object itself, so the source is recycled only when
		// a new bitmap was made.
		if (result != bmp) {
			bmp.recycle();
		}

		return result;
	}

	/**
	 * Applies the same fitting as the file overload, reading through a ContentResolver. A URI
	 * whose target cannot be opened surfaces as the IOException from openInputStream.
	 */
	public static synchronized Bitmap createBitmapThumbnail(ContentResolver cr, Uri uri, int width, int height, int rotation, boolean allowApproximate) throws IOException {
		final boolean noRotation = rotation % 180 == 0;

		//Decode image size
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		// The bounds pass consumes this stream, so a second stream is opened for the pixel decode.
		InputStream is = cr.openInputStream(uri);
		BitmapFactory.decodeStream(is, null, o);
		is.close();

		//Calculate sample size
		final float factor = noRotation ? Math.max((float) o.outWidth / width, (float) o.outHeight / height)
				: Math.max((float) o.outHeight / width, (float) o.outWidth / height);
		final int scale = allowApproximate && factor - FloatMath.floor(factor) >= 0.8f ? Math.round(factor) : factor >= 1f ? (int) FloatMath.floor(factor) : 1;
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		o2.inPurgeable = true;
		o2.inInputShareable = true;

		is = cr.openInputStream(uri);
		Bitmap bmp = BitmapFactory.decodeStream(is, null, o2);
		is.close();
		if (bmp == null) {
			throw new IOException("Failed to load bitmap");
		}

		//Calculate best fit multiplier
		float widthFitMultiplyer = noRotation ? (float)width / bmp.getWidth() : (float)height / bmp.getWidth();
		float heightFitMultiplyer = noRotation ? (float)height / bmp.getHeight() : (float)width / bmp.getHeight();
		float minFitMultiplyer = Math.min(1f, Math.min(widthFitMultiplyer, heightFitMultiplyer));
		int resultWidth = noRotation ? Math.round(bmp.getWidth() * minFitMultiplyer) : Math.round(bmp.getHeight() * minFitMultiplyer);
		int resultHeight = noRotation ? Math.round(bmp.getHeight() * minFitMultiplyer) : Math.round(bmp.getWidth() * minFitMultiplyer);

		//Transform
		Rect resultRect = new Rect(0, 0, resultWidth, resultHeight);
		Matrix rotateOnlyMatrix = new Matrix();
		float srcCenterX = bmp.getWidth() / 2.0f;
		float srcCenterY = bmp.getHeight() / 2.0f;
		float destCenterX = resultRect.exactCenterX();
		float destCenterY = resultRect.exactCenterY();
		rotateOnlyMatrix.postTranslate(destCenterX - srcCenterX, destCenterY - srcCenterY);
		rotateOnlyMatrix.postScale(minFitMultiplyer, minFitMultiplyer, destCenterX, destCenterY);
		rotateOnlyMatrix.postRotate(rotation, destCenterX, destCenterY);

		//Create transformed bitmap
		Bitmap result = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), rotateOnlyMatrix, true);
		if (result != bmp) {
			bmp.recycle();
		}

		return result;
	}

	/**
	 * Center-crop loader for a file path, with rotation fixed at 0.
	 */
	public static synchronized Bitmap loadOptimizedForCenterCrop(String fileName, int width, int height, boolean roughFit) throws IOException {
		return loadOptimizedForCenterCrop(new Input(fileName), width, height, roughFit, 0);
	}

	/**
	 * Returns null for a null uri. Rotation is looked up only for content URIs of the MediaStore
	 * authority; a null cursor, an empty result or a null ORIENTATION value all leave it at 0.
	 */
	public static synchronized Bitmap loadOptimizedForCenterCrop(Context context, Uri uri, int width, int height, boolean roughFit) throws IOException {
		if (uri == null) {
			return null;
		}
		Input input = new Input(context, uri);
		final String scheme = uri.getScheme();
		final String authority = uri.getAuthority();
		int rotation = 0;
		// Only the ORIENTATION column is requested, and the first row decides the rotation.
		if (ContentResolver.SCHEME_CONTENT.equals(scheme) && MediaStore.AUTHORITY.equals(authority)) {
			Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
			if (cursor != null) {
				int orientationColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);
				rotation = cursor.moveToFirst() ? (cursor.isNull(orientationColumn) ? 0 : cursor.getInt(orientationColumn)) : 0;
				cursor.close();
			}
		}
		return loadOptimizedForCenterCrop(input, width, height, roughFit, rotation);
	}

	/**
	 * Produces a bitmap with the box's aspect ratio, cut from the centre of the source. The crop
	 * is scaled down to the box when it is larger, and only rotated when it already fits. A null
	 * pixel decode becomes an IOException.
	 */
	private static synchronized Bitmap loadOptimizedForCenterCrop(Input input, int width, int height, boolean roughFit, int rotation) throws IOException {
		// At 90 or 270 degrees the source is cropped and capped to the turned box.
		if (rotation % 180 != 0) {
			int turnedWidth = height;
			height = width;
			width = turnedWidth;
		}

		//Decode image size
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		input.decode(o);

		//Calculate sample size
		float factor = Math.min((float) o.outWidth / width, (float) o.outHeight / height);
		// The smaller ratio keeps the decoded short side at least as large as the box, so the crop
		// can fill it. For example, a 1200x800 source in a 300x300 box gives min(4, 2.67)=2.67,
		// floored to 2, which decodes to 600x400. With roughFit, a fraction of 0.8 or more rounds
		// up: an 855 px short side over 300 is 2.85, which becomes 3 and leaves 285 px, just under
		// the box.
		int scale = roughFit && factor - FloatMath.floor(factor) >= 0.8f ? Math.round(factor) : (factor >= 1 ? (int) FloatMath.floor(factor) : 1);
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		o2.inPurgeable = true;
		o2.inInputShareable = true;
		Bitmap bmp = input.decode(o2);
		if (bmp == null) {
			throw new IOException("Failed to load bitmap");
		}

		//Calculate best fit rect
		float requestedAspect = (float)width / height;
		float actualAspect = (float)bmp.getWidth() / bmp.getHeight();
		Rect srcRect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());

		SmoothRect smoothFittedSrcPictureRect = new SmoothRect();
		// Example: the 600x400 decode into a 1:1 box has actualAspect 1.5, above 1, so a 400x400
		// region starting at left 100 is taken.
		if (requestedAspect < actualAspect) {
			//fit vertical part of source image
			smoothFittedSrcPictureRect.height = srcRect.height();
			smoothFittedSrcPictureRect.width = Math.round(smoothFittedSrcPictureRect.height * requestedAspect);
			smoothFittedSrcPictureRect.left = (srcRect.width() - smoothFittedSrcPictureRect.width) / 2;
			smoothFittedSrcPictureRect.top = 0;
		} else {
			//fit horizontal part of source image
			smoothFittedSrcPictureRect.width = srcRect.width();
			smoothFittedSrcPictureRect.height = Math.round(smoothFittedSrcPictureRect.width / requestedAspect);
			smoothFittedSrcPictureRect.top = (srcRect.height() - smoothFittedSrcPictureRect.height) / 2;
			smoothFittedSrcPictureRect.left = 0;
		}

		//check whether container rectangle is not smaller than smoothFittedSrcPictureRect rectangle
		boolean smoothFittedSrcPictureRectIsComplete = width >= smoothFittedSrcPictureRect.width && height >= smoothFittedSrcPictureRect.height;

		// A crop that already fits inside the box is only rotated, never enlarged. A roughFit
		// round-up can therefore return, for example, 285x285 for a 300x300 box.
		if (smoothFittedSrcPictureRectIsComplete) {
			Matrix rotateOnlyMatrix = new Matrix();
			float srcRectCenterX = smoothFittedSrcPictureRect.left + (float)smoothFittedSrcPictureRect.width / 2.0f;
			float srcRectCenterY = smoothFittedSrcPictureRect.top + (float)smoothFittedSrcPictureRect.height / 2.0f;
			// The crop region and the rotation about its centre are applied in a single
			// createBitmap call.
			rotateOnlyMatrix.postRotate(rotation, srcRectCenterX, srcRectCenterY);
			Bitmap result = Bitmap.createBitmap(bmp, smoothFittedSrcPictureRect.left, smoothFittedSrcPictureRect.top, smoothFittedSrcPictureRect.width, smoothFittedSrcPictureRect.height, rotateOnlyMatrix, true);
			if (result != bmp) {
				bmp.recycle();
			}
			return result;
		} else {
            /*
             * We should calculate rectangle in px where smoothRect rectangle
             * should be put into to stretch it to whole destination rectangle
             */
			int centeredFittedPictureWidth = Math.min(smoothFittedSrcPictureRect.width, width);
			int centeredFittedPictureHeight = Math.min(smoothFittedSrcPictureRect.height, height);
			float widthFitMultiplyer = (float)centeredFittedPictureWidth / smoothFittedSrcPictureRect.width;
			float heightFitMultiplyer = (float)centeredFittedPictureHeight / smoothFittedSrcPictureRect.height;
			Rect centeredFittedPictureRect = new Rect(0, 0, centeredFittedPictureWidth, centeredFittedPictureHeight);

			//Transform
			Matrix rotateOnlyMatrix = new Matrix();
			float srcCenterX = bmp.getWidth() / 2.0f;
			float srcCenterY = bmp.getHeight() / 2.0f;
			float destCenterX = centeredFittedPictureRect.exactCenterX();
			float destCenterY = centeredFittedPictureRect.exactCenterY();
			rotateOnlyMatrix.postTranslate(destCenterX - srcCenterX, destCenterY - srcCenterY);
			rotateOnlyMatrix.postScale(widthFitMultiplyer, heightFitMultiplyer, destCenterX, destCenterY);
			rotateOnlyMatrix.postRotate(rotation, destCenterX, destCenterY);

			//Create transformed bitmap
			Bitmap result = Bitmap.createBitmap(bmp, smoothFittedSrcPictureRect.left, smoothFittedSrcPictureRect.top, smoothFittedSrcPictureRect.width, smoothFittedSrcPictureRect.height, rotateOnlyMatrix, true);
			if (result != bmp) {
				bmp.recycle();
			}
			return result;
		}
	}

	/**
	 * Holds either a file path or a content URI, so the crop loader can run both decode passes
	 * through one call. The URI form keeps only the application context and needs a non-null
	 * context.
	 */
	private static class Input {
		public enum Type {FILE, URI}

		private final Type type;

		private final Context context;
		private final String fileName;
		private final Uri uri;

		public Input(String fileName) {
			type = Type.FILE;
			this.fileName = fileName;
			this.uri = null;
			this.context = null;
		}

		public Input(Context context, Uri uri) {
			type = Type.URI;
			this.fileName = null;
			this.uri = uri;
			this.context = context.getApplicationContext();
		}

		/**
		 * Returns null when decoding fails. For a URI, an IOException while opening is logged and
		 * yields null, which the caller turns into an IOException. An IOException while closing is
		 * logged, but the decoded bitmap is still returned.
		 */
		public Bitmap decode(BitmapFactory.Options options) {
			Bitmap result = null;
			switch (type) {
				case FILE:
					result = BitmapFactory.decodeFile(fileName, options);
					break;
				case URI:
					try {
						InputStream input = context.getContentResolver().openInputStream(uri);
						result = BitmapFactory.decodeStream(input, null, options);
						input.close();
					} catch (IOException e) {
						Log.e(e);
					}
					break;
			}
			return result;
		}
	}
}
