/*
 * Runs on IntentService's single worker thread, so intents are handled one at a time. queue turns
 * a post request into a Pending record, a serialized file named after the request id in the
 * pending_cards folder of the app's files; postPending then walks every record in that folder,
 * posts it, and deletes it on success. A record is rewritten once the app's service accepts it, so
 * a retry after a Facebook failure skips the service upload. Results are shown as toasts posted to
 * the main thread.
 */
package mobi.fenririx.mobile.model.card.post;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.Charset;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicResponseHandler;

import mobi.fenririx.common.Log;
import mobi.fenririx.common.http.HttpClient;
import mobi.fenririx.mobile.common.CommonApp;
import mobi.fenririx.mobile.common.R;
import mobi.fenririx.mobile.decorations.Decorations;
import mobi.fenririx.mobile.model.api.ApiResponseHandler;
import mobi.fenririx.mobile.model.auth.Auth;
import mobi.fenririx.mobile.model.card.CardData;
import mobi.fenririx.mobile.model.card.CardsUtils;
import mobi.fenririx.mobile.model.social.facebook.FacebookUtils;
import mobi.fenririx.mobile.ui.common.CustomToast;

/**
 * Posts cards. Action 0 takes the extras card, params and request_id: the card is rendered (or its
 * source taken as it is, for postOriginal), saved into the camera roll when asked, and kept as
 * pending under the request id until it is posted to the app's service and, with
 * sendToSocialNetwork and a Facebook log-in, to the user's Facebook photos. Action 3 posts what is
 * still pending, such as posts that failed for want of a network.
 */
public class PostCardService extends IntentService {
	public static final int ACTION_POST = 0;
	public static final int ACTION_RESUME = 3;

	private static final String CARDS_URL = "https://photoapp.example/api/v3/cards";
	private static final String FACEBOOK_PHOTOS_URL = "https://graph.facebook.com/me/photos";
	private static final Charset UTF_8 = Charset.forName("UTF-8");

	/**
	 * A card waiting to be posted, with what is already done.
	 */
	private static class Pending implements Serializable {
		private static final long serialVersionUID = 1L;
		String file;
		boolean deleteFile;
		CardData card;
		PostCardParams params;
		boolean postedToService;
	}

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public PostCardService() {
		super("PostCardService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// -1 when the extra is missing, so such intents match neither action and do nothing.
		final int action = intent.getIntExtra("action", -1);
		if (action == ACTION_POST) {
			try {
				queue((CardData) intent.getSerializableExtra("card"), (PostCardParams) intent.getSerializableExtra("params"),
						intent.getStringExtra("request_id"));
			} catch (IOException e) {
				// When rendering or saving fails, nothing is queued for this request and older
				// pending posts wait for the next post or resume.
				Log.e("Card not rendered", e);
				toast(R.string.post_card_fail);
				return;
			}
		}
		// A new post also sends any older records left in the folder.
		if (action == ACTION_POST || action == ACTION_RESUME) {
			postPending();
		}
	}

	private File pendingDir() {
		final File dir = new File(getFilesDir(), "pending_cards");
		// The result of mkdirs is not checked; it is false also when the folder already exists.
		dir.mkdirs();
		return dir;
	}

	private void queue(CardData card, PostCardParams params, String requestId) throws IOException {
		final Pending pending = new Pending();
		pending.card = card;
		pending.params = params;
		if (params.postOriginal) {
			// The source file is posted as it is and never deleted, since deleteFile stays false.
			pending.file = card.source;
		} else {
			// A rendered file kept only for posting is deleted after posting; one saved into the
			// camera roll is kept.
			pending.deleteFile = !params.saveInCameraRoll;
			pending.file = params.saveInCameraRoll ? CardsUtils.generateCardFileName(CardsUtils.CARDS_FOLDER)
					: new File(pendingDir(), requestId + ".jpg").getPath();
			CardsUtils.renderCard(card, pending.file, this, new Decorations(CommonApp.Util.getCommonApp(this).getDb()));
			if (params.saveInCameraRoll) {
				CardsUtils.saveInCameraRoll(card, params.keepLocation, pending.file, false, this);
			}
		}
		// The record is written last, so a card only becomes pending once its picture file exists.
		save(pending, new File(pendingDir(), requestId));
	}

	private void postPending() {
		final File[] records = pendingDir().listFiles();
		for (File record : records) {
			// Only records are loaded; rendered pictures share the folder.
			if (record.getName().endsWith(".jpg")) {
				continue;
			}
			try {
				final Pending pending = load(record);
				post(pending, record);
				// Reached only after both posts succeed; any exception leaves the record to be
				// tried again on the next post or resume.
				record.delete();
				if (pending.deleteFile) {
					new File(pending.file).delete();
				}
				toast(R.string.post_card_ok);
			} catch (Exception e) {
				Log.e("Card not posted, kept for later", e);
				toast(R.string.post_card_fail);
			}
		}
	}

	private void post(Pending pending, File record) throws Exception {
		final CommonApp app = CommonApp.Util.getCommonApp(this);
		final Auth auth = app.getAuth();
		final HttpClient httpClient = app.getDefaultHttpClient();
		// Skipped when an earlier attempt already reached the service, so a retry does not upload
		// the card twice.
		if (!pending.postedToService) {
			if (!auth.isLoggedIn()) {
				auth.doPhantomLogIn();
			}
			final HttpPost request = new HttpPost(CARDS_URL);
			final MultipartEntity entity = new MultipartEntity();
			entity.addPart("card[file]", new FileBody(new File(pending.file), "image/jpeg"));
			// Optional parts are added only when set, as UTF-8 text so non-ASCII tags and messages
			// arrive intact.
			if (pending.card.message != null) {
				entity.addPart("card[message]", new StringBody(pending.card.message, UTF_8));
			}
			if (pending.card.tags != null) {
				entity.addPart("card[tags]", new StringBody(pending.card.tags, UTF_8));
			}
			request.setEntity(entity);
			httpClient.execute(request, new ApiResponseHandler<Void>());
			// Marked and saved right after the service accepts, before the Facebook step, so a
			// failure there keeps this progress.
			pending.postedToService = true;
			save(pending, record);
		}
		final String token = FacebookUtils.getAccessToken(this);
		// All three must hold: the user asked for it, is signed in through Facebook, and a token
		// is stored; otherwise the card counts as posted after the service step alone.
		if (pending.params.sendToSocialNetwork && auth.getLoginType() == Auth.LoginType.FACEBOOK && token != null) {
			final HttpPost request = new HttpPost(FACEBOOK_PHOTOS_URL + "?access_token=" + token);
			final MultipartEntity entity = new MultipartEntity();
			entity.addPart("source", new FileBody(new File(pending.file), "image/jpeg"));
			if (pending.card.message != null) {
				entity.addPart("message", new StringBody(pending.card.message, UTF_8));
			}
			request.setEntity(entity);
			// BasicResponseHandler throws for a status of 300 or above, which leaves the record
			// pending.
			httpClient.execute(request, new BasicResponseHandler());
		}
	}

	private static void save(Pending pending, File record) throws IOException {
		final ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(record));
		try {
			out.writeObject(pending);
		} finally {
			out.close();
		}
	}

	private static Pending load(File record) throws IOException, ClassNotFoundException {
		final ObjectInputStream in = new ObjectInputStream(new FileInputStream(record));
		try {
			return (Pending) in.readObject();
		} finally {
			in.close();
		}
	}

	private void toast(final int textId) {
		// Toasts need the main thread, so this worker thread hands them over through a handler on
		// the main looper.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				CustomToast.create(PostCardService.this, textId).show();
			}
		});
	}
}
