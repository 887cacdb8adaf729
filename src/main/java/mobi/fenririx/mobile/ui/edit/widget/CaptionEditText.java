/*
 * Styles the caption text field from a Frame: its text colour, an outer shadow or no shadow, and a
 * typeface picked from the frame's typeface string, combined with the frame's text style.
 */
package mobi.fenririx.mobile.ui.edit.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import mobi.fenririx.mobile.decorations.Frame;
import mobi.fenririx.mobile.ui.common.widget.AutoFitEditText;

/**
 * The caption field over the picture, drawn in the text style of the chosen frame.
 */
public class CaptionEditText extends AutoFitEditText {

	public CaptionEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The frame's colour and typeface; its shadow for an OUTER shadow, none otherwise.
	 */
	public void setTextStyleFromFrame(Frame frame) {
		setTextColor(frame.textColor);
		if (frame.shadowType == Frame.Shadow.OUTER) {
			setShadowLayer(frame.textShadowRadius, frame.textShadowOffsetX, frame.textShadowOffsetY, frame.textShadowColor);
		} else {
			// A zero radius removes any shadow left by a frame applied earlier.
			setShadowLayer(0f, 0f, 0f, 0);
		}
		final Typeface typeface;
		// A path under fonts/ is loaded from the app's assets. SERIF and MONO map to the system
		// faces, and any other string falls back to the default face.
		if (frame.typeface.startsWith("fonts/")) {
			typeface = Typeface.createFromAsset(getContext().getAssets(), frame.typeface);
		} else if (frame.typeface.equals("SERIF")) {
			typeface = Typeface.SERIF;
		} else if (frame.typeface.equals("MONO")) {
			typeface = Typeface.MONOSPACE;
		} else {
			typeface = Typeface.DEFAULT;
		}
		setTypeface(typeface, frame.textStyle);
	}
}
