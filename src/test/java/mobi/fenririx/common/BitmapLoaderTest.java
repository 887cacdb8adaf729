/*
 * Robolectric tests for BitmapLoader's sizing. Each test writes a solid red PNG of known size to a
 * temporary file and checks the pixel size BitmapLoader computes or decodes for a target box, with
 * and without rotation. The last test goes through a MediaStore row, so the orientation comes from
 * the content resolver.
 */
package mobi.fenririx.common;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.fenririx.mobile.ui.gallery.MediaStorePictures;

@RunWith(RobolectricTestRunner.class)
public class BitmapLoaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String picture(int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = tmp.newFile();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getPath();
    }

    @Test
    public void thumbnailSizeFitsTheBoxTurnedAndNeverUpscales() throws IOException {
        String picture = picture(400, 300);
        BitmapLoader.Size size = new BitmapLoader.Size();
        // Turned by 90 degrees, the 400x300 picture is 300x400; fitting that into 80x60 scales by
        // min(80/300, 60/400) = 0.15, giving 45x60.
        BitmapLoader.precalculateBitmapThumbnailSize(picture, 80, 60, 90, size);
        assertEquals(45, size.width);
        assertEquals(60, size.height);
        // An 800x600 box would mean scaling up by 2, but the size stays at the picture's own
        // 400x300.
        BitmapLoader.precalculateBitmapThumbnailSize(picture, 800, 600, 0, size);
        assertEquals(400, size.width);
        assertEquals(300, size.height);

        Bitmap thumbnail = BitmapLoader.createBitmapThumbnail(picture, 80, 60, 90, true);
        assertEquals(45, thumbnail.getWidth());
        assertEquals(60, thumbnail.getHeight());
    }

    @Test
    public void centerCropTakesTheRequestedAspectWithinTheBox() throws IOException {
        // The 200x200 box asks for a square; the 100x67 picture's largest centered square is
        // 67x67, and it is not scaled up to 200.
        Bitmap small = BitmapLoader.loadOptimizedForCenterCrop(picture(100, 67), 200, 200, false);
        assertEquals(67, small.getWidth());
        assertEquals(67, small.getHeight());
        // The 300x100 picture's centered square is 100x100, scaled down to fit the 50x50 box.
        Bitmap large = BitmapLoader.loadOptimizedForCenterCrop(picture(300, 100), 50, 50, false);
        assertEquals(50, large.getWidth());
        assertEquals(50, large.getHeight());
    }

    @Test
    public void centerCropOfATurnedPictureFillsTheBoxAsShown() throws IOException {
        MediaStorePictures.register();
        ContentValues values = new ContentValues();
        values.put(Media.DATA, picture(100, 50));
        // The row's orientation of 90 is the only rotation given; loading by URI must still return
        // the box's 40x30 shape.
        values.put(Media.ORIENTATION, 90);
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
        Bitmap turned = BitmapLoader.loadOptimizedForCenterCrop(RuntimeEnvironment.getApplication(), uri, 40, 30, false);
        assertEquals(40, turned.getWidth());
        assertEquals(30, turned.getHeight());
    }
}
