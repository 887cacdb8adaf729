/*
 * A FrameLayout that lets one OnTouchListener watch every touch event on top of the normal
 * dispatch to its children.
 */
package mobi.fenririx.mobile.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A frame that shows every touch to the listener set with setTouchListener before handing it on to
 * its children as usual. Children get every touch; the listener's answer only keeps the rest of a
 * gesture coming to this layout when no child takes it.
 */
public class GestureDetectorLayout extends FrameLayout {

    /**
     * Null until set; until then, touches go only to the children.
     */
    private View.OnTouchListener touchListener;

    public GestureDetectorLayout(Context context) {
        super(context);
    }

    public GestureDetectorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GestureDetectorLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The listener runs first but cannot stop the event; its result is only combined with the
        // children's.
        boolean seen = touchListener != null && touchListener.onTouch(this, ev);
        // super is always called so that children see the event. Returning true when only the
        // listener claimed the DOWN makes the framework send that gesture's later events here as
        // well.
        return super.dispatchTouchEvent(ev) || seen;
    }
}
