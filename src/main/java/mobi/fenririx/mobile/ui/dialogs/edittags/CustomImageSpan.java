/*
 * getSize runs before draw in a layout pass. It rescales the cached drawable's bounds to the font
 * height and reports the scaled width. draw then paints those same bounds, shifted up to the
 * ascent line. Loading happens once, and both calls share the one drawable.
 */
package mobi.fenririx.mobile.ui.dialogs.edittags;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

/**
 * Shows a tag icon in place of the tag's text, scaled to the height of the line's font and drawn
 * on the text's baseline.
 */
public class CustomImageSpan extends DynamicDrawableSpan {

	private final Context context;
	private final int resourceId;

	/**
	 * Loaded lazily on first use and then kept; getSize overwrites the intrinsic bounds set here.
	 */
	private Drawable drawable;

	public CustomImageSpan(Context context, int resourceId) {
		super(ALIGN_BASELINE);
		this.context = context;
		this.resourceId = resourceId;
	}

	@Override
	public Drawable getDrawable() {
		if (drawable == null) {
			drawable = context.getResources().getDrawable(resourceId, context.getTheme());
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		}
		return drawable;
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		Drawable d = getDrawable();
		Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
		// With ascent -28 and descent 7 the height is 35, and a 48x64 icon gets width 48*35/64 =
		// 26 (integer division). The max(1, ...) guards keep the size above zero and avoid
		// dividing by a missing intrinsic height (-1).
		int height = Math.max(1, fontMetrics.descent - fontMetrics.ascent);
		int intrinsicHeight = Math.max(1, d.getIntrinsicHeight());
		int width = Math.max(1, d.getIntrinsicWidth() * height / intrinsicHeight);
		d.setBounds(0, 0, width, height);

		// Copying the paint's own metrics tells the layout that the line needs no more room than
		// plain text, so the icon never makes the line taller.
		if (fm != null) {
			fm.ascent = fontMetrics.ascent;
			fm.descent = fontMetrics.descent;
			fm.top = fontMetrics.top;
			fm.bottom = fontMetrics.bottom;
		}
		return width;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
		Drawable d = getDrawable();
		// save and restore keep the translation from carrying over into the drawing of the
		// following text.
		canvas.save();
		// The icon spans the font's ascent and descent around the baseline y.
		canvas.translate(x, y + paint.getFontMetricsInt().ascent);
		d.draw(canvas);
		canvas.restore();
	}
}
