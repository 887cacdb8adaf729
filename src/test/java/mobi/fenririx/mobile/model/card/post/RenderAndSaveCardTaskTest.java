/*
 * Tests rendering a card to a file. card() builds a 900×600 single-colour JPEG in the cache dir
 * and wraps it in a CardData, and PostCardServiceTest uses it too. The first test runs
 * RenderAndSaveCardTask, waits for its callback, and reads the saved image back through the media
 * store to check its tags, message, folder and 640×640 size. The second test renders directly with
 * a frame id that is not in the decoration catalog.
 */
package mobi.fenririx.mobile.model.card.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.android.providers.media.MediaProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import mobi.fenririx.common.async.CallbackAsyncTask;
import mobi.fenririx.editor.common.App;
import mobi.fenririx.mobile.gl.PreviewRenderer;
import mobi.fenririx.mobile.model.auth.AuthTest;
import mobi.fenririx.mobile.model.card.CardData;
import mobi.fenririx.mobile.model.card.CardsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The card's crop needs Matrix.invert, which Robolectric's legacy graphics get wrong.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RenderAndSaveCardTaskTest {

    @Before
    public void registerMediaStore() {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        PreviewRenderer.disableCapturing();
    }

    /**
     * A 900×600 picture with the given tags, message and caption in a frame.
     */
    public static CardData card(String tags, String message) throws Exception {
        // The 900×600 source has a 3:2 shape, so a 640×640 result shows the render does not keep
        // the source's proportions.
        Bitmap bitmap = Bitmap.createBitmap(900, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        // The JPEG is written at quality 90 to a temporary file in the cache dir, and its path
        // becomes the card's source.
        File file = File.createTempFile("source", ".jpg", App.context().getCacheDir());
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        CardData card = new CardData();
        card.source = file.getPath();
        card.sourceType = 1;
        card.tags = tags;
        card.message = message;
        card.caption = "Hello";
        card.withCaption = true;
        card.effect = 9;
        card.bounding = 3;
        return card;
    }

    @Test
    public void rendersA640PictureAndRecordsItInTheMediaStore() throws Exception {
        CardData card = card("sea,sun", "Holiday");
        // Slot 0 holds the Uri and slot 1 the error. The wait ends when either one is set, and a
        // null error is asserted afterwards.
        final Object[] result = new Object[2];
        CallbackAsyncTask.Callback<Uri> callback = new CallbackAsyncTask.Callback<Uri>() {
            public void onFinish(CallbackAsyncTask<Uri> task, Uri uri, Throwable error) {
                result[0] = uri;
                result[1] = error;
            }
        };
        new RenderAndSaveCardTask(App.context(), App.getDecorations(), card, null).execute(callback);
        AuthTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return result[0] != null || result[1] != null;
            }
        });
        assertNull(result[1]);

        // The card is rebuilt from the saved gallery Uri, so its tags and message must have been
        // stored with the image.
        CardData saved = CardsUtils.createCardFromGalleryImage(App.context(), (Uri) result[0]);
        assertEquals("sea,sun", saved.tags);
        assertEquals("Holiday", saved.message);
        // The saved file's parent directory must be CARDS_FOLDER.
        assertEquals(new File(CardsUtils.CARDS_FOLDER), new File(saved.source).getParentFile());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the image size, without decoding the pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.source, bounds);
        assertEquals(640, bounds.outWidth);
        assertEquals(640, bounds.outHeight);
    }

    @Test
    public void aCaptionWhoseFrameIsNotInTheDecorationsIsSavedToo() throws Exception {
        CardData card = card(null, null);
        // 999 is assumed absent from the frame catalog. Rendering must still write a 640-wide file
        // instead of failing.
        card.frame = 999;
        String file = CardsUtils.generateCardFileName(App.context().getCacheDir());
        // renderCard is called directly, not through RenderAndSaveCardTask, and the file it writes
        // in the cache dir is read back straight away.
        CardsUtils.renderCard(card, file, App.context(), App.getDecorations());
        assertEquals(640, BitmapFactory.decodeFile(file).getWidth());
    }
}
