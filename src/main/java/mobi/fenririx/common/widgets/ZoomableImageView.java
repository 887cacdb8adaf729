/*
 * The drawn picture is baseMatrix, which fits the drawable into the padded area, followed by
 * zoomMatrix, which holds only uniform scaling and translation. updateMatrix combines the two into
 * drawMatrix and sets it as the image matrix. The gesture listeners change zoomMatrix through
 * zoomBy or postTranslate, and keepInside corrects it before every update. A new drawable or size
 * resets zoomMatrix to the identity.
 */
package mobi.fenririx.common.widgets;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * An ImageView that shows its picture fitted and centred, zooms it with two fingers (up to
 * MAX_ZOOM times) and moves it with one finger while zoomed, never past its edges. A new picture
 * or a new size starts unzoomed. With setZoomInOnDoubleTap(true) a double tap zooms in on the
 * tapped point, or back out when already zoomed. A single tap is a click.
 */
public class ZoomableImageView extends ImageView {

    public interface OnDoubleTapListener {
        void onDoubleTap();
    }

    /**
     * Zoom is relative to the fitted picture: 1 is fitted, 4 is four times that.
     */
    private static final float MAX_ZOOM = 4f;
    private static final float DOUBLE_TAP_ZOOM = 2f;

    /**
     * The picture fitted into the view; zoomMatrix is the user's zoom and move on top of it.
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * Its scale entry is the zoom, because every change scales both axes by the same factor.
     */
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    /**
     * Reused for every computation, so gestures allocate nothing per touch event.
     */
    private final RectF rect = new RectF();
    private final RectF viewRect = new RectF();
    private final float[] values = new float[9];

    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleGestureDetector;

    private boolean zoomInOnDoubleTap;

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the MATRIX scale type makes ImageView draw with setImageMatrix's matrix.
        setScaleType(ScaleType.MATRIX);
        gestureDetector = new GestureDetector(context, gestureListener);
        scaleGestureDetector = new ScaleGestureDetector(context, scaleListener);
        // The view has no size yet, so the base stays the identity until onSizeChanged recomputes
        // it.
        updateMatrix();
    }

    /**
     * Off by default; then a tap is a click at once, without waiting for a second tap.
     */
    public void setZoomInOnDoubleTap(boolean zoomInOnDoubleTap) {
        this.zoomInOnDoubleTap = zoomInOnDoubleTap;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor can set a picture before the fields here exist.
        if (zoomMatrix != null) {
            zoomMatrix.reset();
            updateMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        zoomMatrix.reset();
        updateMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector runs first, so isInProgress is current when the gesture listener's
        // onScroll checks it.
        scaleGestureDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed or pinched, a drag belongs to the picture, not to a scrolling parent.
        ViewParent parent = getParent();
        if (parent != null && (getZoom() > 1f || scaleGestureDetector.isInProgress())) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        // Always consumes the event, so the detectors see every gesture. Clicks come only from
        // performClick in the tap callbacks.
        return true;
    }

    private float getZoom() {
        zoomMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Scales the zoom by factor around the point x, y (view coordinates), keeping it within 1 and
     * MAX_ZOOM.
     */
    private void zoomBy(float factor, float x, float y) {
        float zoom = getZoom();
        // Example: at zoom 3 a pinch factor of 2 gives 6, which is clamped to 4. The factor
        // becomes 4 / 3, so the zoom lands exactly on 4.
        float newZoom = Math.max(1f, Math.min(zoom * factor, MAX_ZOOM));
        factor = newZoom / zoom;
        // The image matrix applies inside the padding, so the focus point is moved from view to
        // content coordinates.
        zoomMatrix.postScale(factor, factor, x - getPaddingLeft(), y - getPaddingTop());
        keepInside();
        updateMatrix();
    }

    /**
     * Moves the picture back so that it covers the view along each side where it is larger than
     * the view, and centres it along each side where it is smaller.
     */
    private void keepInside() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        // Maps the drawable's bounds through base and zoom to see where the picture lands in the
        // content area.
        rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        drawMatrix.mapRect(rect);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        zoomMatrix.postTranslate(shift(rect.left, rect.right, width), shift(rect.top, rect.bottom, height));
    }

    /**
     * Example in a 600-wide area: a 400-wide picture at 0 moves by 100 to be centred. An 800-wide
     * picture at 50 moves by -50, and one at -300 to 500 moves by 100, so both fill the area.
     */
    private static float shift(float start, float end, float size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        } else if (start > 0) {
            return -start;
        } else if (end < size) {
            return size - end;
        }
        return 0;
    }

    /**
     * Recomputed from the current drawable and size each time, then combined with the zoom.
     */
    private void updateMatrix() {
        baseMatrix.reset();
        Drawable drawable = getDrawable();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // A drawable with no intrinsic size, such as one returning -1, or a view not yet laid out
        // keeps the base at the identity.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && width > 0 && height > 0) {
            rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            viewRect.set(0, 0, width, height);
            // Example: a 1000x500 picture in a 500x500 area is scaled by 0.5 to 500x250 and moved
            // down 125.
            baseMatrix.setRectToRect(rect, viewRect, Matrix.ScaleToFit.CENTER);
        }
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        setImageMatrix(drawMatrix);
    }

    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down is what makes GestureDetector go on to report taps, double
            // taps and scrolls.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Without double-tap zoom, the click fires on the first tap's release.
            return !zoomInOnDoubleTap && performClick();
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // With double-tap zoom, a click waits until no second tap follows, so it arrives after
            // the double-tap timeout.
            return zoomInOnDoubleTap && performClick();
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (!zoomInOnDoubleTap) {
                return false;
            }
            // A double tap toggles: any zoom above 1 returns fully to the fitted picture.
            if (getZoom() > 1f) {
                zoomMatrix.reset();
                updateMatrix();
            } else {
                zoomBy(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // One finger moves the picture only while it is zoomed and no pinch is running.
            if (getZoom() <= 1f || scaleGestureDetector.isInProgress()) {
                return false;
            }
            // The distances are the last position minus the current one, hence the negation.
            zoomMatrix.postTranslate(-distanceX, -distanceY);
            keepInside();
            updateMatrix();
            return true;
        }
    };

    private final ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The factor is relative to the previous scale event, so zoomBy multiplies it into the
            // current zoom.
            zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
            return true;
        }
    };
}
