/*
 * Checks how TransformController turns drags on an overlay into the card's crop matrix and
 * bounding circle. Setup loads the card's 900×600 picture into a PictureRendererFrameProvider and
 * waits until its frame width is known. It then lays a 300×300 overlay over it. drag() sends one
 * down-move-up gesture starting at the overlay's centre. Results are read from card.matrix and
 * card.boundingX/Y, which stay on the card when the editor is rebuilt.
 */
package mobi.fenririx.mobile.ui.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.Matrix;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.Callable;

import mobi.fenririx.mobile.model.auth.AuthTest;
import mobi.fenririx.mobile.model.card.CardData;
import mobi.fenririx.mobile.model.card.post.RenderAndSaveCardTaskTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Robolectric's legacy graphics get Matrix.invert wrong, so these run on its native graphics.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TransformControllerTest {
    private CardData card;
    private View overlay;
    private TransformController controller;
    private PictureRendererFrameProvider frameProvider;

    /**
     * A 900×600 picture loaded into the editor's frame provider, under a 300×300 overlay.
     */
    @Before
    public void loadPicture() throws Exception {
        card = RenderAndSaveCardTaskTest.card(null, null);
        // Kept apart from open() so the last test can rebuild the editor over the same card.
        open();
    }

    /**
     * The frame provider and the transform over the card, as the editor joins them when it opens.
     */
    private void open() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Overriding requestRender with an empty body keeps redraw requests from reaching a GL
        // thread.
        GLSurfaceView view = new GLSurfaceView(activity) {
            @Override
            public void requestRender() {
            }
        };
        frameProvider = new PictureRendererFrameProvider(activity, card, view);
        // The picture loads in the background. Until the frame width is positive, the transform
        // has no frame size to map drags against.
        AuthTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return frameProvider.getFrameWidth() > 0;
            }
        });
        overlay = new View(activity);
        // Laying the view out gives it its 300×300 size without a window, so (150, 150) below is
        // its centre.
        overlay.layout(0, 0, 300, 300);
        controller = new TransformController(activity, card, frameProvider);
        controller.setOverlay(overlay);
    }

    private void drag(float dx, float dy) {
        long now = SystemClock.uptimeMillis();
        // All three events share one downTime, so the view treats them as a single gesture.
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 150, 150, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 150 + dx, 150 + dy, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 150 + dx, 150 + dy, 0));
    }

    private float translateX() {
        float[] values = card.matrix;
        // Reads MTRANS_X from the card's matrix values; this throws if the matrix is still null.
        return values[Matrix.MTRANS_X];
    }

    @Test
    public void draggingPansTheCropButNeverPastThePicturesEdges() {
        drag(30, 0);
        // 30 of the 450 view pixels that the 900 px wide picture spans, from the centre at 1/6
        assertEquals(1f / 6f - 30f / 450f, translateX(), 1e-4f);

        drag(-1000, 0);
        // A long drag left stops at 1/3 and a long drag right stops at 0, so the pan stays between
        // 0 and 1/3. Y stays at 0 because the picture is wider than it is tall.
        assertEquals(1f / 3f, translateX(), 1e-4f);
        drag(1000, 300);
        assertEquals(0f, translateX(), 1e-4f);
        assertEquals(0f, card.matrix[Matrix.MTRANS_Y], 1e-4f);
    }

    @Test
    public void withScaleModeOffDraggingLeavesTheCropAlone() {
        controller.setScaleMode(false);
        drag(30, 0);
        // With scale mode off, no matrix is ever created on the card.
        assertNull(card.matrix);
    }

    @Test
    public void inBoundingModeDraggingMovesTheCircleWithinThePicture() {
        controller.setBoundingMode(true);
        drag(90, 60);
        // moved by the finger's distance in the frame's pixels, from the centre; its y runs upwards
        assertEquals(0.5f + 90f / frameProvider.getFrameWidth(), card.boundingX, 1e-4f);
        assertEquals(0.5f - 60f / frameProvider.getFrameHeight(), card.boundingY, 1e-4f);
        assertNull(card.matrix);

        drag(5000, 5000);
        assertEquals(1f, card.boundingX, 1e-4f);
        // The circle is clamped to the picture: x stops at 1. Because y runs upwards, a large
        // downward drag stops it at 0.
        assertEquals(0f, card.boundingY, 1e-4f);
    }

    @Test
    public void aReopenedEditorGoesOnFromTheCardsCropAndCircle() throws Exception {
        drag(30, 0);
        controller.setBoundingMode(true);
        drag(90, 60);
        // open() builds a new provider and controller over the same card. The circle keeps its
        // value, and the next 30 px pan adds to the earlier one: 1/6 − 60/450.
        open();
        assertEquals(0.5f + 90f / frameProvider.getFrameWidth(), card.boundingX, 1e-4f);
        drag(30, 0);
        assertEquals(1f / 6f - 60f / 450f, translateX(), 1e-4f);
    }
}
