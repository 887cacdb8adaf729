/*
 * Recomputes the text size whenever the text or the view size changes, measured against the width
 * inside the compound paddings. maxTextSize caps the result. Each fit starts again from that cap,
 * so shrunk text grows back when it gets shorter or the view wider.
 */
package mobi.fenririx.mobile.ui.common.widget;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

/**
 * An EditText whose text shrinks below the size it was created with until one line of it fits
 * the view's width.
 */
public class AutoFitEditText extends EditText {

	/**
	 * Taken once, after the super constructor has applied the XML attributes; the later
	 * setTextSize calls never change it.
	 */
	private final float maxTextSize;

	public AutoFitEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxTextSize = getTextSize();
	}

	/**
	 * The largest size, at most maxTextSize, at which the text is no wider than width pixels when
	 * drawn with the paint's other settings. An empty text gets maxTextSize.
	 */
	public static float resolveTextSize(String text, Paint paint, int width, float maxTextSize) {
		if (text == null || text.length() == 0) {
			return maxTextSize;
		}

		// A copy, so the view's own paint keeps its size while sizes are tried.
		TextPaint measurePaint = new TextPaint(paint);
		float textSize = maxTextSize;
		measurePaint.setTextSize(textSize);
		float textWidth = measurePaint.measureText(text);
		// The width of a text grows with its size, so one scaling step lands close; the loop
		// takes off what rounding leaves too wide.
		if (textWidth > width) {
			// Example: maxTextSize 40, width 300 and textWidth 400 give 40 * 300 / 400 = 30 as the
			// first guess.
			textSize = maxTextSize * width / textWidth;
			measurePaint.setTextSize(textSize);
			// Ends once the size is 1 or less, so a width that no size fits still ends the loop.
			while (textSize > 1f && measurePaint.measureText(text) > width) {
				textSize -= 0.5f;
				measurePaint.setTextSize(textSize);
			}
		}
		return textSize;
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		fitText();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitText();
	}

	private void fitText() {
		// Compound paddings include any drawables beside the text, so the text gets only the width
		// between them.
		int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
		// maxTextSize is 0 while the super constructor sets the first text, and the width is 0
		// before layout.
		if (maxTextSize > 0 && width > 0) {
			float textSize = resolveTextSize(getText().toString(), getPaint(), width, maxTextSize);
			// Pixels, since maxTextSize came from getTextSize, which reports pixels.
			setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
	}
}
