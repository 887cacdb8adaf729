/*
 * Supplies one still picture to the preview renderer. load starts a PhotoLoader and takes
 * rotation, mirroring and any stored matrix from the card. The loader's callback later stores the
 * size, the pixels and a final matrix, then requests a render. Until then width and height stay -1
 * and the frame is null. Setters change rotation, mirroring, matrix, bounding and touch state,
 * each requesting a render, and every access is synchronized on the provider.
 */
package mobi.fenririx.mobile.ui.edit;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Matrix;
import android.opengl.GLSurfaceView;

import mobi.fenririx.common.Log;
import mobi.fenririx.common.async.CallbackAsyncTask;
import mobi.fenririx.mobile.gl.PreviewRenderer;
import mobi.fenririx.mobile.model.card.CardData;
import mobi.fenririx.mobile.model.card.CardsUtils;

public class PictureRendererFrameProvider implements PreviewRenderer.FrameProvider {

    private final GLSurfaceView glView;

    public PictureRendererFrameProvider(Context context, CardData card, GLSurfaceView glView) {
        this.glView = glView;
        load(context, card);
    }

    /**
     * Each call starts a new loader and replaces card, rotation and mirroring at once, while the
     * pixels and size change only when the loader's callback runs.
     */
    public synchronized void load(Context context, CardData card) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        photoLoader = new PhotoLoader(card, am.getMemoryClass());
        photoLoader.execute(photoLoaderCallback);
        this.card = card;
        this.rotation = card.sourceOrientation;
        this.isMirrored = card.isMirrored;
        // The card's matrix is used only when it has exactly 9 values. Otherwise the matrix stays
        // as it was until the load completes.
        if (card.matrix != null && card.matrix.length == 9) {
            this.matrix = new Matrix();
            this.matrix.setValues(card.matrix);
        }
    }

    private PhotoLoader photoLoader;
    private final CallbackAsyncTask.Callback<PhotoLoader.Result> photoLoaderCallback = new CallbackAsyncTask.Callback<PhotoLoader.Result>() {

        @Override
        public void onFinish(CallbackAsyncTask<PhotoLoader.Result> task, PhotoLoader.Result result, Throwable exception) {
            // On failure the previous size, matrix and frame stay as they were and nothing is
            // rendered.
            if (exception == null) {
                synchronized (PictureRendererFrameProvider.this) {
                    width = result.width;
                    height = result.height;
                    // The card's crop, as the user left it, or else a centred one sized to the
                    // decoded picture.
                    matrix = new Matrix();
                    if (card.matrix != null && card.matrix.length == 9) {
                        matrix.setValues(card.matrix);
                    } else {
                        CardsUtils.setCenterTextureMatrix(matrix, width, height);
                    }
                    frame = result.data;
                }
                glView.requestRender();
            } else {
                Log.e(exception);
            }
            // Cleared after success and failure alike.
            photoLoader = null;
        }
    };

    private CardData card;
    /**
     * -1 until a picture has loaded.
     */
    private int width = -1;
    private int height = -1;
    private Matrix matrix;
    private int rotation;
    private boolean isMirrored;
    private int[] frame;
    private boolean touchInAction;
    /**
     * Holds x, y, size and alpha in that order, as setBounding stores them; all zero until it is
     * first called.
     */
    private final float boundingParam[] = new float[4];


    @Override
    public boolean frameCanChange() {
        // Reports a static picture: the frame changes only when a load completes.
        return false;
    }

    @Override
    public synchronized int getFrameWidth() {
        return width;
    }

    @Override
    public synchronized int getFrameHeight() {
        return height;
    }

    @Override
    public synchronized float getRotation() {
        return rotation;
    }

    @Override
    public synchronized boolean isMirrored() {
        return isMirrored;
    }

    @Override
    public synchronized Matrix getMatrix() {
        // Returns the stored instance itself; setMatrix replaces it rather than changing it in
        // place.
        return matrix;
    }

    @Override
    public synchronized float[] getBoundingParameters() {
        // The live array is returned, so later setBounding calls show through any reference a
        // caller keeps.
        return boundingParam;
    }

    @Override
    public synchronized boolean isTouchInAction() {
        return touchInAction;
    }

    @Override
    public synchronized int[] fetchNextFrame() {
        // Returns the same array on every call, or null before loading finishes.
        return frame;
    }

    public synchronized void setMatrix(Matrix matrix) {
        // A copy, so no matrix need exist yet and the caller may go on changing its own.
        this.matrix = new Matrix(matrix);
        glView.requestRender();
    }

    public synchronized void setRotation(int rotation) {
        this.rotation = rotation;
        glView.requestRender();
    }

    public synchronized void setMirrored(boolean isMirrored) {
        this.isMirrored = isMirrored;
        glView.requestRender();
    }

    /**
     * Argument order differs from storage order: size arrives first but is stored third, after x
     * and y.
     */
    public synchronized void setBounding(float size, float x, float y, float alpha) {
        this.boundingParam[0] = x;
        this.boundingParam[1] = y;
        this.boundingParam[2] = size;
        this.boundingParam[3] = alpha;
        glView.requestRender();
    }

    public synchronized void setTouchInAction(boolean touchInAction) {
        this.touchInAction = touchInAction;
        glView.requestRender();
    }
}
