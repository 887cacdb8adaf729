/*
 * Builds square card pictures from photo files and registers the results with the device's media
 * store. Each decoding helper first reads only the image bounds, then picks a sample size so the
 * decoded bitmap fits a target edge or a byte budget. For a finished card, renderCard uses the
 * preview renderer's saved bitmap if there is one. Otherwise it crops the decoded photo through
 * the card's texture matrix and renders it offscreen through applyEffect. It then draws the
 * filter, frame and caption overlays and writes a JPEG. The two save methods insert media-store
 * rows, createCardFromGalleryImage reads a row back into a CardData, and the synchronized static
 * methods share the class lock.
 */
package mobi.fenririx.mobile.model.card;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Environment;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Images.Media;
import android.util.DisplayMetrics;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.URL;
import java.nio.IntBuffer;
import java.util.Date;

import mobi.fenririx.common.AssertDebug;
import mobi.fenririx.mobile.decorations.Decorations;
import mobi.fenririx.mobile.decorations.Filter;
import mobi.fenririx.mobile.decorations.Frame;
import mobi.fenririx.mobile.gl.AlgebraRect;
import mobi.fenririx.mobile.gl.BitmapFactory;
import mobi.fenririx.mobile.gl.OffscreenGlRenderer;
import mobi.fenririx.mobile.gl.PreviewRenderer;
import mobi.fenririx.mobile.ui.common.widget.AutoFitEditText;
import mobi.fenririx.mobile.ui.edit.FrameDrawable;

public final class CardsUtils {
    /**
     * Directory for saved cards: a fixed subfolder of the shared Pictures directory. It is
     * resolved once, when the class loads.
     */
    public static final String CARDS_FOLDER = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + "/Bright Camera";

    public static final int CARD_SIZE = 640;
    
    /**
     * Shared bitmap tracker used by renderCard to track and free the bitmaps it draws. It is
     * constructed with true only on API levels below Honeycomb.
     */
    public static BitmapFactory hackFactory = new BitmapFactory((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) ? false : true);
    
    /**
     * Guards only generateCardFileName, separately from the class lock that the synchronized
     * static methods take.
     */
    private static final Object generateCardFileNameLock = new Object();

    /**
     * Convenience overload that wraps the directory path in a File. The directory does not have to
     * exist yet.
     */
    public static String generateCardFileName(String pathString) {
    	File path = new File(pathString);
    	return generateCardFileName(path);
    }
    
    /**
     * Names the file after the current time in milliseconds and probes upward until no such file
     * exists. If T.jpg and T+1.jpg are present, it returns T+2.jpg. The name is only chosen, not
     * created, so the file stays free only until some other code writes it. A missing directory is
     * created after probing; no candidate can exist there, so the first name wins.
     */
    public static String generateCardFileName(File path) {
    	synchronized (generateCardFileNameLock) {
			File file;
			long dateTaken = new Date().getTime();
			long fileNameNumberCandidat = dateTaken;
			while (true) {
				String fileName = Long.toString(fileNameNumberCandidat) + ".jpg";
				file = new File(path, fileName);
				if (file.exists()) {
					fileNameNumberCandidat++;
				} else {
					break;
				}
			}
			if (!path.exists()) {
				path.mkdirs();
			}
			return file.toString();
		}
	}
	
    /**
     * Thumbnail of the card's source photo, rotated by the card's stored source orientation.
     */
    public static Bitmap createCardThumbnail(CardData card, int size, boolean rough) throws IOException {
    	return createCardThumbnail(card.source, size, rough, card.sourceOrientation);
    }

    /**
     * Produces a size x size center crop, rotated by the given degrees and drawn onto a new
     * ARGB_8888 bitmap. Thread.interrupted is checked between the slow steps. It clears the
     * interrupt flag and turns it into an InterruptedIOException, after recycling any bitmap
     * already made. Because the method holds the class lock, it also serializes with the other
     * synchronized decoders.
     */
    public static synchronized Bitmap createCardThumbnail(String fileName, int size, boolean rough, int rotation) throws IOException {
        if (Thread.interrupted()) {
            throw new InterruptedIOException();
        }
        final android.graphics.BitmapFactory.Options checkSizeOptions = new android.graphics.BitmapFactory.Options();
        checkSizeOptions.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(fileName, checkSizeOptions);

        if (Thread.interrupted()) {
            throw new InterruptedIOException();
        }

        // The ratio is taken against the shorter side, so the decoded image still covers the
        // square. For a 3264x2448 photo at size 640, the ratios are 5.1 and 3.825, so the method
        // uses 3.825.
        float resizeRatio = Math.min( (float)checkSizeOptions.outWidth / (float)size, (float)checkSizeOptions.outHeight / (float)size);
        final int sampleSize;
        // In rough mode, a fraction of 0.8 or more rounds up, so 3.825 gives 4. Otherwise the
        // ratio is floored to 3. A ratio below 1 keeps the full resolution, and the matrix below
        // enlarges the image instead.
        if (rough && resizeRatio - Math.floor(resizeRatio) >= 0.8f) {
        	sampleSize = Math.round(resizeRatio);
        } else {
        	sampleSize = resizeRatio >= 1 ? (int)Math.floor(resizeRatio) : 1;
        }
        
        final android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        options.inPurgeable = true;
        options.inInputShareable = true;
        Bitmap source = android.graphics.BitmapFactory.decodeFile(fileName, options);
        if (Thread.interrupted()) {
        	if (source != null) {
        		source.recycle();
        	}
            throw new InterruptedIOException();
        }
        if (source == null) {
            throw new IOException("Failed to load photo");
        }
        // The matrix moves the decoded image's center onto the canvas center, rotates it there,
        // then scales it so the shorter side spans size. The overflowing edges are clipped, which
        // gives the center crop.
        final Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(result);
        final Rect canvasRect = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
        final int sourceRectSize = Math.min(source.getWidth(), source.getHeight());
        
        final float offsetX = (canvasRect.width() - source.getWidth()) / 2f;
        final float offsetY = (canvasRect.height() - source.getHeight()) / 2f;
        final float scale = size / ((float) sourceRectSize);
        final Matrix matrix = new Matrix();
        matrix.postTranslate(offsetX, offsetY);
        matrix.postRotate(rotation, canvasRect.exactCenterX(), canvasRect.exactCenterY());
        matrix.postScale(scale, scale, canvasRect.exactCenterX(), canvasRect.exactCenterY());
        if (Thread.interrupted()) {
        	if (source != null) {
        		source.recycle();
        	}
        	if (result != null) {
        		result.recycle();
        	}
            throw new InterruptedIOException();
        }
        canvas.drawBitmap(source, matrix, null);
        source.recycle();
        return result;
    }

    /**
     * Returns a white square whose edge equals the decoded image's longer side, with the photo
     * centered and scaled down only if needed. The uncovered area stays white. Both the sample
     * size and the final scale are measured against a byte budget of 4 bytes per pixel over that
     * square.
     */
    public static synchronized Bitmap createOptimizedPictureWithBorders(String fileName, final int maxPictureMemorySize) throws IOException {
        final android.graphics.BitmapFactory.Options checkSizeOptions = new android.graphics.BitmapFactory.Options();
        checkSizeOptions.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(fileName, checkSizeOptions);
        final int maxSourceSize = Math.max(checkSizeOptions.outWidth, checkSizeOptions.outHeight);
        // Example: a longer side of 4000 against a 16,777,216-byte budget gives 64,000,000 /
        // 16,777,216 ≈ 3.81, so the sample size is 4.
        final float resizeRatio = (maxSourceSize * 4 * maxSourceSize) / (float) maxPictureMemorySize;
        final int sampleSize = (int)Math.ceil(resizeRatio);
        final android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inScaled = false;
        Bitmap source = android.graphics.BitmapFactory.decodeFile(fileName, options);
        if (source == null) {
            throw new IOException("Failed to load photo");
        }
        final int maxSourceBitmapSize = Math.max(source.getWidth(), source.getHeight());
        // A decoded longer side of 1000 needs 4,000,000 bytes, which is under the budget, so the
        // scale stays 1 and the result is 1000x1000. Larger images shrink by the ratio of the
        // budget to their byte count.
        final float scaleCandidat = Math.min(1f, maxPictureMemorySize / (float) (maxSourceBitmapSize * 4 * maxSourceBitmapSize));
        final int resultSize = (int) Math.floor(maxSourceBitmapSize * scaleCandidat);
        final Bitmap result = Bitmap.createBitmap(resultSize, resultSize, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        final Matrix matrix = new Matrix();
        // The translation centers the decoded image in the square. realScale then shrinks it about
        // the center so its longer side matches resultSize.
        matrix.postTranslate((resultSize - source.getWidth()) / 2f, (resultSize - source.getHeight()) / 2f);
        final float realScale = resultSize / ((float) maxSourceBitmapSize);
        matrix.postScale(realScale, realScale, resultSize / 2f, resultSize / 2f);
        canvas.drawBitmap(source, matrix, null);
        return result;
    }

    /**
     * Decodes a local file, or a URL when the name starts with "http", keeping the decoded byte
     * count near maxPictureMemorySize without squaring the bitmap.
     */
    public static synchronized Bitmap createOptimizedPicture(String fileName, final int maxPictureMemorySize) throws IOException {
        boolean isWeb = false;
        if (fileName != null && fileName.startsWith("http")) {
            isWeb = true;
        }
        final android.graphics.BitmapFactory.Options checkSizeOptions = new android.graphics.BitmapFactory.Options();
        checkSizeOptions.inJustDecodeBounds = true;
        if (!isWeb) {
            android.graphics.BitmapFactory.decodeFile(fileName, checkSizeOptions);
        } else {
            // A URL stream is consumed by the bounds pass, so the full decode below opens a second
            // stream.
            java.io.InputStream is = new URL(fileName).openStream();
            android.graphics.BitmapFactory.decodeStream(is, null, checkSizeOptions);
            is.close();
        }
        // The sample size is the ceiling of the 4-bytes-per-pixel size over the budget, measured
        // at full resolution. A ratio of 0 or below 1 yields a sample size of at most 1, which
        // decodes at full size.
        final float resizeRatio = (checkSizeOptions.outWidth * 4 * checkSizeOptions.outHeight) / (float) maxPictureMemorySize;
        final int sampleSize = (int)Math.ceil(resizeRatio);
        final android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inScaled = false;
        Bitmap source = null;
        if (!isWeb) {
            source = android.graphics.BitmapFactory.decodeFile(fileName, options);
            if (source == null) {
                throw new IOException("Failed to load photo");
            }
        }
        else {
            java.io.InputStream is = new URL(fileName).openStream();
            source = android.graphics.BitmapFactory.decodeStream(is, null, options);
            is.close();
            if (source == null) {
                throw new IOException("Failed to load photo");
            }
        }
        // rowBytes times height is the decoded bitmap's byte count. When it is twice the budget,
        // scale is 0.5 and each side is halved; the original is recycled after the filtered copy
        // is made.
        final float scale = Math.min(1f, maxPictureMemorySize / (float) (source.getRowBytes() * source.getHeight()));
        Bitmap bitmap = source;
        if (scale < 1f) {
        	Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
        	bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        	source.recycle();
        }
        return bitmap;
    }

    /**
     * Renders a finished card into a CARD_SIZE JPEG at fileName. The base image is either the
     * preview renderer's saved bitmap or a fresh crop of the source run through applyEffect. The
     * crop uses the bordered variant when sourceType is 0. After this, capture is stopped and the
     * overlays are drawn in order: filter, frame, caption. A filter or frame id not found in
     * decorations skips that overlay.
     */
    public static void renderCard(CardData card, final String fileName, final Context context, final Decorations decorations) throws IOException {
        final Bitmap resultBitmap = PreviewRenderer.SAVED_BITMAP;
        final Bitmap result;
        if (resultBitmap != null) {
            result = resultBitmap;
        } else {
            result = applyEffect(card.sourceType == 0 ? createRendererFrameWithBorders(card, CARD_SIZE) : createRendererFrame(card, CARD_SIZE), CARD_SIZE, CARD_SIZE, card.effect, card.beautifier, card.sharpness, card.bounding, card.boundingRadius, card.boundingX, card.boundingY, card.sourceOrientation, card.isMirrored, decorations, context);
        }
        PreviewRenderer.stopCapturing();
        hackFactory.trackBitmap(result);
        // The bitmap and canvas are set to the default density so the overlays below draw at their
        // given pixel bounds, without density scaling.
        result.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        Canvas canvas = new Canvas(result);
        canvas.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        android.graphics.BitmapFactory.Options resourcesOptions = new android.graphics.BitmapFactory.Options();
        resourcesOptions.inDensity = DisplayMetrics.DENSITY_DEFAULT;
        resourcesOptions.inScaled = false;
        
        // Filter id 0 means no filter. A found filter image is stretched over the whole card and
        // then freed.
        if (card.filter != 0) {
            Filter filter = decorations.getFilters().get(card.filter);
            if (filter != null) {
                Bitmap image = filter.getImage(context);
                hackFactory.trackBitmap(image);
                Drawable filterDrawable = new BitmapDrawable(image);
                filterDrawable.setBounds(0, 0, CARD_SIZE, CARD_SIZE);
                filterDrawable.draw(canvas);
                hackFactory.free(image);
            }
        }

        Frame frame = decorations.getFrames().get(card.frame);
        if (frame != null) {
            final Bitmap image = frame.getImage(context);
            hackFactory.trackBitmap(image);
            Bitmap bottomImage = null;
            Drawable frameDrawable = null;
            // A compound frame combines its main image and its bottom image in one FrameDrawable.
            // Plain frames draw just the main image.
            if (frame.isCompound()) {
                bottomImage = frame.getBottomImage(context);
                hackFactory.trackBitmap(bottomImage);
                frameDrawable = new FrameDrawable(image, bottomImage);
            } else {
                frameDrawable = new BitmapDrawable(image);
            }
            frameDrawable.setBounds(0, 0, CARD_SIZE, CARD_SIZE);
            frameDrawable.draw(canvas);
            hackFactory.free(image);
            hackFactory.free(bottomImage);
            
        }

        if (card.caption != null && card.caption.length() > 0 && card.withCaption) {
            if (frame == null) {
                // A frame id missing from the decorations takes the built-in frame's caption
                // style, as the editor shows it.
                frame = decorations.getFrames().get(0);
            }
            Paint textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setColor(frame.textColor);
            // OUTER shadows use the frame's shadow radius and offsets, each doubled.
            if (frame.shadowType == Frame.Shadow.OUTER) {
                textPaint.setShadowLayer(2.0f * frame.textShadowRadius, 2.0f * frame.textShadowOffsetX, 2.0f * frame.textShadowOffsetY, frame.textShadowColor);
            }
            final Typeface gottenTypeface;
            // The frame's typeface string selects one bundled asset font or one of three system
            // families with the frame's style. Any other value fails the debug assertion and
            // leaves the typeface null.
            if (frame.typeface.equals("fonts/segoeprb.ttf")) {
                gottenTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/segoeprb.ttf");
            }
            else if (frame.typeface.equals("SANS")) {
                gottenTypeface = Typeface.create(Typeface.DEFAULT, frame.textStyle);
            }
            else if (frame.typeface.equals("SERIF")) {
                gottenTypeface = Typeface.create(Typeface.SERIF, frame.textStyle);
            }
            else if (frame.typeface.equals("MONO")) {
                gottenTypeface = Typeface.create(Typeface.MONOSPACE, frame.textStyle);
            }
            else {
                gottenTypeface = null;
                AssertDebug.fail();
            }
            textPaint.setTypeface(gottenTypeface);
            // The text size comes from AutoFitEditText.resolveTextSize for this caption and paint,
            // given 600 and 42.
            final float textSize = AutoFitEditText.resolveTextSize(card.caption, textPaint, 600, 42f); 
            textPaint.setTextSize(textSize);
            // For STROKE shadows, an outlined copy in the shadow color is drawn first so the
            // filled text lands on top. Both passes are center-aligned at x 320, the middle of the
            // 640 card, with the baseline at y 560.
            if (frame.shadowType == Frame.Shadow.STROKE) {
                Paint strokePaint = new Paint(textPaint);
                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setAntiAlias(true);
                strokePaint.setStrokeWidth(2.0f * frame.textShadowRadius);
                strokePaint.setColor(frame.textShadowColor);
                canvas.drawText(card.caption, 320, 560, strokePaint);
            }
            canvas.drawText(card.caption, 320, 560, textPaint);
        }
        OutputStream out = new FileOutputStream(fileName);
        BufferedOutputStream bufferredOut = new BufferedOutputStream(out, 64 * 1024);
        // Compression writes into the buffered stream, which is flushed only after the result
        // bitmap is released, and closed also when writing fails.
        try {
            result.compress(Bitmap.CompressFormat.JPEG, 90, bufferredOut);
            hackFactory.free(result);
            bufferredOut.flush();
        } finally {
            bufferredOut.close();
        }
    }
    
    /**
     * Pads the sampled photo to a white square and cuts out the region selected by the card's
     * matrix, returning its ARGB pixels as a BgrBitmap. The sample size is the floor of the longer
     * side over imageSize, with a minimum of 1. Padding makes the square the whole visible area,
     * and the default centering matrix for a square is the identity.
     */
    public synchronized static BgrBitmap createRendererFrameWithBorders(final CardData card, final int imageSize) throws IOException {
        final android.graphics.BitmapFactory.Options checkSizeOptions = new android.graphics.BitmapFactory.Options();
        checkSizeOptions.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(card.source, checkSizeOptions);

        final int maxCheckedSize = Math.max(checkSizeOptions.outWidth, checkSizeOptions.outHeight);
        float resizeRatio = Math.min( maxCheckedSize / (float)imageSize, maxCheckedSize / (float)imageSize);
        final int sampleSize = resizeRatio >= 1 ? (int)Math.floor(resizeRatio) : 1;
        
        final android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        options.inPurgeable = true;
        options.inInputShareable = true;
        Bitmap source = android.graphics.BitmapFactory.decodeFile(card.source, options);
        if (source == null) {
            throw new IOException("Failed to load photo");
        }
        final int maxSourceBitmapSize = Math.max(source.getWidth(), source.getHeight());
        final Bitmap sourceWithBorders = Bitmap.createBitmap(maxSourceBitmapSize, maxSourceBitmapSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(sourceWithBorders);
        canvas.drawColor(Color.WHITE);
        final Matrix matrix = new Matrix();
        matrix.postTranslate((maxSourceBitmapSize - source.getWidth()) / 2f, (maxSourceBitmapSize - source.getHeight()) / 2f);
        canvas.drawBitmap(source, matrix, null);
        source.recycle();
        final float sourceWidth = sourceWithBorders.getWidth();
        final float sourceHeight = sourceWithBorders.getHeight();
        // The card matrix works in texture units from 0 to 1. It is wrapped as textureToImage *
        // card * imageToTexture, so pixel rectangles map to pixel rectangles.
        final Matrix imageToTextureTransition = new Matrix();
        imageToTextureTransition.postScale(1f / sourceWidth, 1f / sourceHeight);
        final Matrix textureToImageTransition = new Matrix();
        imageToTextureTransition.invert(textureToImageTransition);
        final AlgebraRect visibleImageRect = new AlgebraRect();
        visibleImageRect.set(0f, 0f, Math.min(sourceWidth, sourceHeight), Math.min(sourceWidth, sourceHeight));
        final Matrix cardMatrix = new Matrix();
        if (card.matrix != null) {
            cardMatrix.setValues(card.matrix);
        } else {
            setCenterTextureMatrix(cardMatrix, sourceWithBorders.getWidth(), sourceWithBorders.getHeight());
        }
        cardMatrix.postConcat(textureToImageTransition);
        cardMatrix.preConcat(imageToTextureTransition);
        cardMatrix.mapRect(visibleImageRect.getRect());
        
        // Floor rounding can push the window one pixel past the bitmap edge. In that case the
        // origin steps back by one, and it is then clamped to zero so getPixels stays within the
        // bitmap.
        final int resultWidth = (int) Math.floor(visibleImageRect.getRect().width());
        final int resultHeight = (int) Math.floor(visibleImageRect.getRect().height());
        int resultX = (int) Math.floor(visibleImageRect.getRect().left);
        int resultY = (int) Math.floor(visibleImageRect.getRect().top);
        if (resultY + resultHeight > sourceWithBorders.getHeight()) {
            resultY--;
        }
        if (resultY < 0) {
            resultY = 0;
        }
        if (resultX + resultWidth > sourceWithBorders.getWidth()) {
            resultX--;
        }
        if (resultX < 0) {
            resultX = 0;
        }
        final int[] pixels = new int[resultWidth * resultHeight];
        sourceWithBorders.getPixels(pixels, 0, resultWidth, resultX, resultY, resultWidth, resultHeight);
        sourceWithBorders.recycle();
        return new BgrBitmap(resultWidth, resultHeight, pixels);
    }
    
    /**
     * Reads a w x h block from the current GL framebuffer starting at its origin, so it needs a
     * current GL context on the calling thread. The bytes arrive in RGBA order and are packed into
     * ints that Bitmap reads as ARGB, so the color matrix swaps red and blue. GL rows start at the
     * bottom, so the canvas is flipped vertically by scale(1, -1) and drawing at -height.
     */
    public static Bitmap savePixels(int w, int h) {
            int[] pixels = new int[w*h];
            IntBuffer ib = IntBuffer.wrap(pixels);
            ib.position(0);
            GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ib);

            Bitmap glbitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint();
            // Swaps the red and blue channels of the pixels read from GL
            paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[] {
                    0, 0, 1, 0, 0,
                    0, 1, 0, 0, 0,
                    1, 0, 0, 0, 0,
                    0, 0, 0, 1, 0})));

            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);

            canvas.scale(1, -1);
            canvas.drawBitmap(glbitmap, 0, -glbitmap.getHeight(), paint);
            return bitmap;
    }

    /**
     * Same crop as createRendererFrameWithBorders, but taken directly from the sampled photo
     * without padding. The sample size follows the shorter side, as in the thumbnail.
     */
    public synchronized static BgrBitmap createRendererFrame(final CardData card, final int imageSize) throws IOException {
        final android.graphics.BitmapFactory.Options checkSizeOptions = new android.graphics.BitmapFactory.Options();
        checkSizeOptions.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(card.source, checkSizeOptions);

        float resizeRatio = Math.min( (float)checkSizeOptions.outWidth / (float)imageSize, (float)checkSizeOptions.outHeight / (float)imageSize);
        final int sampleSize = resizeRatio >= 1 ? (int)Math.floor(resizeRatio) : 1;
        
        final android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        options.inPurgeable = true;
        options.inInputShareable = true;
        Bitmap source = android.graphics.BitmapFactory.decodeFile(card.source, options);
        if (source == null) {
            throw new IOException("Failed to load photo");
        }
        final float sourceWidth = source.getWidth();
        final float sourceHeight = source.getHeight();
        final Matrix imageToTextureTransition = new Matrix();
        imageToTextureTransition.postScale(1f / sourceWidth, 1f / sourceHeight);
        final Matrix textureToImageTransition = new Matrix();
        imageToTextureTransition.invert(textureToImageTransition);
        final AlgebraRect visibleImageRect = new AlgebraRect();
        // The visible square is the shorter side. For a decoded 1600x1200 photo with the default
        // matrix, the x translation is 0.125 texture units. Pixel (0,0) maps to (200,0), so the
        // window is 200..1400 by 0..1200, a centered square.
        visibleImageRect.set(0f, 0f, Math.min(sourceWidth, sourceHeight), Math.min(sourceWidth, sourceHeight));
        final Matrix cardMatrix = new Matrix();
        if (card.matrix != null) {
            cardMatrix.setValues(card.matrix);
        } else {
            setCenterTextureMatrix(cardMatrix, source.getWidth(), source.getHeight());
        }
        cardMatrix.postConcat(textureToImageTransition);
        cardMatrix.preConcat(imageToTextureTransition);
        cardMatrix.mapRect(visibleImageRect.getRect());
        
        final int resultWidth = (int) Math.floor(visibleImageRect.getRect().width());
        final int resultHeight = (int) Math.floor(visibleImageRect.getRect().height());
        int resultX = (int) Math.floor(visibleImageRect.getRect().left);
        int resultY = (int) Math.floor(visibleImageRect.getRect().top);
        if (resultY + resultHeight > source.getHeight()) {
            resultY--;
        }
        if (resultY < 0) {
            resultY = 0;
        }
        if (resultX + resultWidth > source.getWidth()) {
            resultX--;
        }
        if (resultX < 0) {
            resultX = 0;
        }
        final int[] pixels = new int[resultWidth * resultHeight];
        source.getPixels(pixels, 0, resultWidth, resultX, resultY, resultWidth, resultHeight);
        source.recycle();
        return new BgrBitmap(resultWidth, resultHeight, pixels);
    }


    /**
     * Inserts a media-store row for a card JPEG already written at fileName, and returns the
     * resulting content Uri. The file must exist first: its EXIF is edited and its length is
     * recorded. The orientation is stored as 0 unless useCardOrientation is set.
     */
    @SuppressLint("DefaultLocale")
    public static Uri saveInCameraRoll(final CardData card, final boolean keepLocation, final String fileName, final boolean useCardOrientation,
            final Context context) {
        final ContentValues values = new ContentValues();
        values.put(Media.DATE_ADDED, new Date().getTime());
        values.put(Media.DATE_TAKEN, card.createTime);
        values.put(Media.DATE_MODIFIED, card.createTime);
        values.put(Media.MIME_TYPE, "image/jpeg");
        values.put(Media.ORIENTATION, useCardOrientation ? card.sourceOrientation : 0);
        values.put(ImageColumns.DATA, fileName);
        // The tags and message are serialized once. They go into the DESCRIPTION column and into
        // EXIF UserComment, and createCardFromGalleryImage parses them back from DESCRIPTION.
        String description = Tags.serializeDescription(card.tags, card.message);
        values.put(Images.ImageColumns.DESCRIPTION, description);
        try {
            ExifInterface exif = new ExifInterface(fileName);
            exif.setAttribute("UserComment", description);
            exif.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }
        File file = new File(fileName);
        final File parent = file.getParentFile();
        String path = parent.toString().toLowerCase();
        String name = parent.getName().toLowerCase();
        // The bucket id is the hash code of the lowercased parent path, and the display name is
        // the lowercased folder name.
        values.put(ImageColumns.BUCKET_ID, path.hashCode());
        values.put(ImageColumns.BUCKET_DISPLAY_NAME, name);
        values.put(ImageColumns.SIZE, file.length());
        if (keepLocation) {
            values.put(Images.ImageColumns.LATITUDE, card.latitude);
            values.put(Images.ImageColumns.LONGITUDE, card.longitude);
        }
        return context.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
    }
    
    /**
     * Registers the card's original source file with the source orientation and the same
     * description. Unlike saveInCameraRoll, it sets no bucket columns, edits no EXIF and discards
     * the returned Uri.
     */
    public static void saveSourceInCameraRoll(final CardData card, final boolean keepLocation, final Context context) {
        final ContentValues values = new ContentValues();
        values.put(Media.DATE_ADDED, new Date().getTime());
        values.put(Media.DATE_TAKEN, card.createTime);
        values.put(Media.DATE_MODIFIED, card.createTime);
        values.put(Media.MIME_TYPE, "image/jpeg");
        values.put(Media.ORIENTATION, card.sourceOrientation);
        values.put(ImageColumns.DATA, card.source);
        String description = Tags.serializeDescription(card.tags, card.message);
        values.put(Images.ImageColumns.DESCRIPTION, description);

        File file = new File(card.source);
        values.put(ImageColumns.SIZE, file.length());
        if (keepLocation) {
            values.put(Images.ImageColumns.LATITUDE, card.latitude);
            values.put(Images.ImageColumns.LONGITUDE, card.longitude);
        }
        context.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Builds a CardData from the first row returned for the uri. Only the source path,
     * orientation, location, tags and message are filled in. A null uri, a null cursor or an empty
     * result gives null. Missing orientation or coordinates become 0, and the cursor is closed on
     * every path.
     */
    public static CardData createCardFromGalleryImage(final Context context, final Uri uri) {
        if (uri == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                ContentValues values = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, values);
                final CardData card = new CardData();
                card.source = values.getAsString(Media.DATA);
                final Integer orientationInteger = values.getAsInteger(Media.ORIENTATION);
                card.sourceOrientation = orientationInteger != null ? orientationInteger : 0;

                final Double latitude = values.getAsDouble(Media.LATITUDE);
                card.latitude = latitude != null ? latitude : 0;
                final Double longitude = values.getAsDouble(Media.LONGITUDE);
                card.longitude = longitude != null ? longitude : 0;
                final String descriptionString = values.getAsString(Images.ImageColumns.DESCRIPTION);
                final Tags.Description description = Tags.parseDescription(descriptionString);
                card.tags = description.tagsString;
                card.message = description.message;
                return card;
            } else {
                return null;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    /**
     * Resets the matrix and shifts it in texture units so a square of the shorter side is centered
     * along the longer axis. A 1600x1200 image gets an x shift of (1 - 0.75) / 2 = 0.125, and a
     * square image gets no shift.
     */
    public static void setCenterTextureMatrix(final Matrix matrix, final float width, final float height) {
        matrix.reset();
        if (width > height) {
            matrix.postTranslate((1f - height / width) / 2f, 0f);
        } else {
            matrix.postTranslate(0f, (1f - width / height) / 2f);
        }
    }
    
    /**
     * Only static helpers; the private constructor keeps the class from being instantiated.
     */
    private CardsUtils() {
       /* Do nothing*/
    }
    
    /**
     * Creates a PreviewRenderer for the decorations and selects the effect, beautifier, bounding
     * and sharpness ids. It feeds the renderer the cropped pixels through a BitmapFrameProvider
     * that carries the rotation, bounding radius and center, and mirroring. The frame provider is
     * set before the offscreen renderer is built, and doRender returns the resultWidth x
     * resultHeight bitmap.
     */
    public static Bitmap applyEffect(final BgrBitmap bgrBitmap, final int resultWidth, final int resultHeight, final int effectId, final int beautifierId,
            final int sharpId, final int boundingId, final float boundingRadius, final float boundingX, final float boundingY, final int rotation, final boolean isMirrored, final Decorations decorations, final Context context) {
        PreviewRenderer renderer = PreviewRenderer.create(decorations, context);
        renderer.useEffect(effectId);
        renderer.useBeautifier(beautifierId);
        renderer.useBounding(boundingId);
        renderer.useSharpness(sharpId);
        PreviewRenderer.FrameProvider frameProvider = new BitmapFrameProvider(bgrBitmap, rotation, boundingRadius, boundingX, boundingY, isMirrored);
        renderer.setFrameProvider(frameProvider);
        OffscreenGlRenderer offscreenGlRenderer = new OffscreenGlRenderer(renderer, resultWidth, resultHeight);
        return offscreenGlRenderer.doRender();

    }
    
}
