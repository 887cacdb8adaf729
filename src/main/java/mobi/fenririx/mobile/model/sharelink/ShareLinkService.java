/*
 * Abstract so each app supplies its Auth and HttpClient. Each intent copies the picture behind
 * photo_uri into a temporary JPEG in the cache folder, posts it with the link id as a multipart
 * form, and deletes the copy whatever happens. Failures, including a failed sign-in, are only
 * logged; the caller gets no result.
 */
package mobi.fenririx.mobile.model.sharelink;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import mobi.fenririx.common.CacheDir;
import mobi.fenririx.common.Log;
import mobi.fenririx.common.Utils;
import mobi.fenririx.common.http.HttpClient;
import mobi.fenririx.mobile.model.api.ApiResponseHandler;
import mobi.fenririx.mobile.model.auth.Auth;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * Uploads a picture under a link id chosen by the caller, so that http://share.example/i/<link_id>
 * serves it. Started with the action SHARE_LINK and the extras link_id and photo_uri; a user who
 * is not signed in gets a device sign-in first.
 */
public abstract class ShareLinkService extends IntentService {
	public static final String ACTION_SHARE_LINK = "mobi.fenririx.mobile.SHARE_LINK";
	public static final String EXTRA_LINK_ID = "link_id";
	public static final String EXTRA_PHOTO_URI = "photo_uri";

	private static final String UPLOAD_URL = "https://photoapp.example/api/v3/links";

	public ShareLinkService() {
		super("ShareLinkService");
	}

	protected abstract Auth getAuth();

	protected abstract HttpClient getHttpClient();

	@Override
	protected void onHandleIntent(Intent intent) {
		// Intents with any other action are ignored.
		if (!ACTION_SHARE_LINK.equals(intent.getAction())) {
			return;
		}
		String linkId = intent.getStringExtra(EXTRA_LINK_ID);
		Uri photoUri = intent.getParcelableExtra(EXTRA_PHOTO_URI);
		File file = null;
		try {
			if (!getAuth().isLoggedIn()) {
				getAuth().doPhantomLogIn();
			}
			// Copied to a real file because FileBody needs a File, while the URI may be a content
			// URI that only the ContentResolver can open.
			file = Utils.reserveTempFile(CacheDir.get(this), "jpg");
			InputStream in = getContentResolver().openInputStream(photoUri);
			OutputStream out = new FileOutputStream(file);
			Utils.copy(in, out);
			in.close();
			out.close();

			HttpPost request = new HttpPost(UPLOAD_URL);
			MultipartEntity entity = new MultipartEntity();
			// A missing link_id makes this step throw, which is caught and logged like any other
			// failure.
			entity.addPart("link_id", new StringBody(linkId));
			entity.addPart("photo", new FileBody(file, "image/jpeg"));
			request.setEntity(entity);
			getHttpClient().execute(request, new ApiResponseHandler<Void>());
		} catch (Exception e) {
			Log.e("Share link upload failed", e);
		} finally {
			// file is null only when the failure came before the temporary file was reserved.
			if (file != null) {
				file.delete();
			}
		}
	}
}
