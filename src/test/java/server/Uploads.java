/*
 * Creates a blank bitmap of the requested size, compresses it to JPEG at quality 90 and posts it
 * as the one multipart part through the app's HTTP client. The server's reply comes back as a
 * string, from which callers cut the new photo's id.
 */
package server;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

import mobi.fenririx.common.http.results.StringResult;
import mobi.fenririx.editor.common.App;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;

/**
 * Puts a picture on a social service of the server replacement, as the app or a run would: a
 * multipart POST of a JPEG of the given size.
 */
public final class Uploads {
    private Uploads() {
    }

    public static String post(String url, String part, int width, int height) throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        MultipartEntity entity = new MultipartEntity();
        entity.addPart(part, new ByteArrayBody(jpeg.toByteArray(), "image/jpeg", "picture.jpg"));
        HttpPost post = new HttpPost(url);
        post.setEntity(entity);
        return App.getHttpClient().execute(post, new StringResult());
    }
}
