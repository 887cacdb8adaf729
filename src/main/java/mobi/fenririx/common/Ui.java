/*
 * Turns dip sizes into whole pixels through the display metrics.
 */
package mobi.fenririx.common;

import android.content.Context;
import android.util.TypedValue;

public final class Ui {

    /**
     * Converts density-independent pixels to whole pixels for the context's display.
     */
    public static int toPixels(Context context, float dips) {
        // Rounds to the nearest pixel: 10.3 dips at density 1.5 is 15.45, so 15.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips, context.getResources().getDisplayMetrics()));
    }
}
