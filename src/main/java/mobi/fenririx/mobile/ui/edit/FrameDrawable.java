/*
 * Draws at most two bitmaps into its current bounds; a null one is skipped. Alpha and color filter
 * changes go to the one paint shared by both bitmaps.
 */
package mobi.fenririx.mobile.ui.edit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A compound frame: its top image laid along the top edge and its bottom image along the bottom
 * edge, each scaled to the full width with its own proportions.
 */
public class FrameDrawable extends Drawable {
	private final Bitmap top;
	private final Bitmap bottom;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public FrameDrawable(Bitmap top, Bitmap bottom) {
		this.top = top;
		this.bottom = bottom;
	}

	@Override
	public void draw(Canvas canvas) {
		final Rect b = getBounds();
		if (top != null) {
			// The strip's height scales with the bounds' width. Bounds 1080 wide and a 540x60
			// bitmap give a 120-pixel strip from b.top; integer math truncates.
			canvas.drawBitmap(top, null, new Rect(b.left, b.top, b.right, b.top + b.width() * top.getHeight() / top.getWidth()), paint);
		}
		if (bottom != null) {
			// Mirrors the top strip, measured upward from b.bottom; the area between the strips is
			// never drawn.
			canvas.drawBitmap(bottom, null, new Rect(b.left, b.bottom - b.width() * bottom.getHeight() / bottom.getWidth(), b.right, b.bottom), paint);
		}
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		// Reported as translucent because the middle of the bounds is left undrawn.
		return PixelFormat.TRANSLUCENT;
	}
}
