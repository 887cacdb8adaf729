/*
 * Reads four custom attributes in its one constructor, converts the three distances from dips to
 * pixels and applies them all with setShadowLayer.
 */
package mobi.fenririx.common.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import mobi.fenririx.common.R;

/**
 * A TextView whose shadow is given in dips: the shadowRadius, shadowDx and shadowDy attributes
 * are multiplied by the display density, so the shadow looks the same on every screen. Each
 * defaults to 0, shadowColor to transparent.
 */
public class TextViewShadowDips extends TextView {

    public TextViewShadowDips(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The TypedArray holds only this styleable's attributes and is recycled as soon as they
        // are read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextViewShadowDips);
        float density = getResources().getDisplayMetrics().density;
        // Example: shadowRadius 2 at density 1.5 becomes a 3-pixel radius.
        float radius = a.getFloat(R.styleable.TextViewShadowDips_shadowRadius, 0) * density;
        float dx = a.getFloat(R.styleable.TextViewShadowDips_shadowDx, 0) * density;
        float dy = a.getFloat(R.styleable.TextViewShadowDips_shadowDy, 0) * density;
        int color = a.getColor(R.styleable.TextViewShadowDips_shadowColor, 0);
        a.recycle();

        // When the radius is 0, which is also the default, setShadowLayer removes the shadow, so
        // no shadow is drawn whatever the color.
        setShadowLayer(radius, dx, dy, color);
    }
}
