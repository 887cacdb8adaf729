/*
 * A thin wrapper over View's keyed tags, so one view can hold several objects under different
 * keys. A key that is not a resource id makes View.setTag throw IllegalArgumentException.
 */
package mobi.fenririx.common.ui;

import android.view.View;

/**
 * Keyed view tags, for holders that adapters keep on their item views. The key must be a
 * resource id, such as an id declared in the app's resources.
 */
public final class ViewTags {

    /**
     * Null when nothing is kept under key.
     */
    public static Object getTag(View view, int key) {
        return view.getTag(key);
    }

    public static void setTag(View view, int key, Object tag) {
        view.setTag(key, tag);
    }
}
