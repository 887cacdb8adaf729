/*
 * Positions a child in a custom layout's onLayout. The child must already be measured, since only
 * its measured size is used.
 */
package mobi.fenririx.common.ui;

import android.view.View;

public final class LayoutUtils {

    /**
     * Lays the child out at its measured size with its top-left corner at left, top (in the
     * parent's coordinates).
     */
    public static void layoutChild(View child, int left, int top) {
        child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
    }
}
