/*
 * Keeps only the context it was given; nothing here loads or returns a font.
 */
package mobi.fenririx.common.widgets.customfonttext;

import android.content.Context;

/**
 * The fonts of one screen, kept by its FontsProvider. It is made while the screen itself is
 * constructed, so the constructor only keeps the context and must not use it yet.
 */
public class Fonts {
    private final Context context;

    public Fonts(Context context) {
        this.context = context;
    }
}
