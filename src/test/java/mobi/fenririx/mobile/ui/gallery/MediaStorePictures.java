/*
 * Test helper that registers a MediaProvider under the "media" authority and adds pictures to it.
 * add writes a 16×12 JPEG named after dateAdded into the public pictures folder. It then inserts a
 * row with that path, both date columns set to dateAdded, and a description built by
 * Tags.serializeDescription from the tags and message. It returns the new row's id.
 */
package mobi.fenririx.mobile.ui.gallery;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore.Images.Media;

import com.android.providers.media.MediaProvider;

import java.io.File;
import java.io.FileOutputStream;

import mobi.fenririx.mobile.model.card.Tags;

import org.robolectric.Robolectric;

/**
 * Puts pictures into the media-store stand-in the way the camera does: a JPEG file in the pictures
 * folder and a row for it.
 */
public final class MediaStorePictures {

    public static void register() {
        // Has to run before add or any query on Media URIs, because until then the resolver has no
        // provider for them.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    public static long add(Context context, long dateAdded, String tags, String message) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // The same dateAdded gives the same file name, so a second add with that value overwrites
        // the earlier file.
        File file = new File(dir, "IMG_" + dateAdded + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();

        ContentValues values = new ContentValues();
        values.put(Media.DATE_ADDED, dateAdded);
        values.put(Media.DATE_TAKEN, dateAdded);
        values.put(Media.MIME_TYPE, "image/jpeg");
        values.put(Media.ORIENTATION, 0);
        values.put(Media.DATA, file.getPath());
        // Tags and message share the DESCRIPTION column; the tests pass null for either one or
        // both.
        values.put(Media.DESCRIPTION, Tags.serializeDescription(tags, message));
        // parseId takes the new row's id from the URI that insert returns.
        return ContentUris.parseId(context.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values));
    }

    private MediaStorePictures() {
    }
}
