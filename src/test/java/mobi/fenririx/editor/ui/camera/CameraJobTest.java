/*
 * Drives the photo flow under Robolectric with native graphics. The camera button starts
 * CameraActivity, and a shot starts EditPictureActivity with the render-and-save action. Its
 * action button must add one image to the MediaStore and finish with RESULT_OK. That result is
 * then handed back to CameraActivity, which must finish with RESULT_OK too. Started activities are
 * only recorded by the shadows, so the test builds each next one from the recorded intent.
 */
package mobi.fenririx.editor.ui.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.util.concurrent.Callable;

import mobi.fenririx.editor.R;
import mobi.fenririx.editor.ui.edit.EditPictureActivity;
import mobi.fenririx.editor.ui.main.MainActivity;
import mobi.fenririx.editor.ui.main.Start;
import mobi.fenririx.mobile.model.auth.AuthTest;
import mobi.fenririx.mobile.ui.edit.EditPictureActivityAbstract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The camera button of the main screen, a shot, the editor's render mode and the result back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraJobTest {

    /**
     * Counts the rows of the external images table for a before-and-after comparison; the finally
     * block closes the cursor even if getCount throws.
     */
    static int mediaStoreRows(Activity activity) {
        Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    @Test
    public void aShotIsRenderedIntoTheGalleryAndTheResultComesBack() throws Exception {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        // Camera 0 is registered with the shadow as a back camera mounted at 90 degrees before any
        // screen opens it.
        ShadowCamera.addCameraInfo(0, info);
        MainActivity main = Start.main().get();

        main.findViewById(R.id.camera).performClick();
        Intent cameraIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), cameraIntent.getComponent().getClassName());
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, cameraIntent).setup().get();
        SurfaceView preview = (SurfaceView) ((ViewGroup) camera.findViewById(R.id.preview_layout)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // The fake holder does not report a surface by itself, so every callback the preview
        // registered is told by hand that the surface now exists, before the shot is taken.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        camera.findViewById(R.id.takeShotButton).performClick();

        ShadowActivity.IntentForResult render = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(EditPictureActivity.class.getName(), render.intent.getComponent().getClassName());
        assertEquals(EditPictureActivityAbstract.ACTION_RENDER_AND_SAVE, render.intent.getAction());
        final EditPictureActivity editor = Robolectric.buildActivity(EditPictureActivity.class, render.intent).setup().get();
        // Counted right before the save, so the check after it sees exactly one new image.
        int rows = mediaStoreRows(main);
        editor.findViewById(R.id.action_button).performClick();
        AuthTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return editor.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals(rows + 1, mediaStoreRows(main));

        shadowOf(camera).receiveResult(render.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
    }
}
