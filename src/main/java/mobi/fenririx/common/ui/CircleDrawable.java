/*
 * The constructor wraps the bitmap in a BitmapShader. onBoundsChange fits the shader's matrix to
 * the new bounds, and draw paints a circle filled through that shader. The matrix must therefore
 * be set by a bounds change before the first draw.
 */
package mobi.fenririx.common.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap clipped to the circle that fits the bounds. The bitmap is scaled to cover the
 * circle and centred, like centre crop, so a non-square picture loses its edges. A null bitmap
 * draws nothing.
 */
public class CircleDrawable extends Drawable {
    private final Bitmap bitmap;
    /**
     * Anti-aliasing smooths the circle's edge, and bitmap filtering smooths the scaled pixels.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Matrix shaderMatrix = new Matrix();

    public CircleDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap != null) {
            // Clamping repeats the edge pixels outside the bitmap, but the scale below always
            // covers the circle, so none of them show.
            paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        if (bitmap == null) {
            return;
        }
        // Example: bounds 0,0 to 100x80 and a 200x100 bitmap. The diameter is 80 and the scale is
        // 80 / 100 = 0.8, giving a 160x80 picture. The translation is 50 - 80 = -30 and 40 - 40 =
        // 0, so the circle, x 10 to 90, lies inside the picture, x -30 to 130.
        float diameter = Math.min(bounds.width(), bounds.height());
        float scale = diameter / Math.min(bitmap.getWidth(), bitmap.getHeight());
        shaderMatrix.setScale(scale, scale);
        shaderMatrix.postTranslate(
                bounds.exactCenterX() - bitmap.getWidth() * scale / 2,
                bounds.exactCenterY() - bitmap.getHeight() * scale / 2);
        // getShader is not null here, since the constructor set one whenever the bitmap is not
        // null.
        paint.getShader().setLocalMatrix(shaderMatrix);
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        Rect bounds = getBounds();
        // Half the shorter side of the bounds, the same diameter the shader matrix was scaled to.
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, paint);
    }

    /**
     * A square of the bitmap's shorter side, the circle's own size; none (-1) without a bitmap.
     */
    @Override
    public int getIntrinsicWidth() {
        return bitmap != null ? Math.min(bitmap.getWidth(), bitmap.getHeight()) : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        // Always equal to the width, so the intrinsic size is a square.
        return getIntrinsicWidth();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // The area outside the circle is transparent, so the drawable is never opaque.
        return PixelFormat.TRANSLUCENT;
    }
}
