/*
 * Adapts one BgrBitmap to PreviewRenderer.FrameProvider for a single still render. The constructor
 * passes the pixel array to PixelConvertor.bgrToRgb, and fetchNextFrame returns that same array
 * object on every call. frameCanChange and isTouchInAction are always false, and the rotation,
 * mirroring and bounding values are fixed at construction.
 */
package mobi.fenririx.mobile.model.card;

import android.graphics.Matrix;

import mobi.fenririx.mobile.gl.PixelConvertor;
import mobi.fenririx.mobile.gl.PreviewRenderer;

/**
 * Feeds one already cropped picture to the renderer for an offscreen render: no further crop, and
 * the bounding circle drawn without its whitening.
 */
public class BitmapFrameProvider implements PreviewRenderer.FrameProvider {
    private final BgrBitmap bitmap;
    private final int rotation;
    private final boolean isMirrored;
    private final float[] boundingParameters;

    public BitmapFrameProvider(BgrBitmap bitmap, int rotation, float boundingRadius, float boundingX, float boundingY, boolean isMirrored) {
        this.bitmap = bitmap;
        this.rotation = rotation;
        this.isMirrored = isMirrored;
        // Order is x, y, radius, then a fourth value that is always 0; getBoundingParameters
        // returns this same array, not a copy.
        this.boundingParameters = new float[] {boundingX, boundingY, boundingRadius, 0f};
        PixelConvertor.bgrToRgb(bitmap.pixels);
    }

    @Override
    public boolean frameCanChange() {
        return false;
    }

    @Override
    public int getFrameWidth() {
        return bitmap.width;
    }

    @Override
    public int getFrameHeight() {
        return bitmap.height;
    }

    @Override
    public float getRotation() {
        return rotation;
    }

    @Override
    public boolean isMirrored() {
        return isMirrored;
    }

    @Override
    public Matrix getMatrix() {
        // A new identity Matrix on each call, so the picture gets no extra transform and callers
        // may change the returned matrix freely.
        return new Matrix();
    }

    @Override
    public float[] getBoundingParameters() {
        return boundingParameters;
    }

    @Override
    public boolean isTouchInAction() {
        return false;
    }

    @Override
    public int[] fetchNextFrame() {
        return bitmap.pixels;
    }
}
