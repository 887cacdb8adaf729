/*
 * Shows an Instagram tab that either offers sign-in or lists the user's recent picture thumbnails.
 * The log-in button starts InstagramAuthActivity through the host activity, which must pass its
 * results on to processInstagramCallback; that stores the token in prefs and calls update. update
 * decides what is visible from the stored token and starts LoadPicturesTask at most once per
 * sign-in. The task's callback fills items, which the grid adapter reads directly, then calls
 * update again to hide the progress. Subclasses supply the HttpClient used for both the media
 * request and the thumbnails.
 */
package mobi.fenririx.mobile.ui.social.instagram;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.fenririx.common.Log;
import mobi.fenririx.common.Ui;
import mobi.fenririx.common.async.CallbackAsyncTask;
import mobi.fenririx.common.http.HttpClient;
import mobi.fenririx.common.http.results.StringResult;
import mobi.fenririx.common.segment.UiSegment;
import mobi.fenririx.mobile.common.CommonApp;
import mobi.fenririx.mobile.common.R;
import mobi.fenririx.mobile.model.auth.Auth;
import mobi.fenririx.mobile.ui.common.LoadPictureFromUrlCallable;
import mobi.fenririx.mobile.ui.common.PictureLoader;
import mobi.fenririx.mobile.ui.common.list.ListItemAdapter;
import mobi.fenririx.mobile.ui.gallery.TabCompatiblePage;
import mobi.fenririx.mobile.ui.social.common.PhotosGridAdapter;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * The Instagram tab: a log-in button until the user has signed in through InstagramAuthActivity,
 * then the user's recent pictures in a grid. The access token is kept in prefs.
 */
public abstract class InstagramPicturesSegmentAbstract extends UiSegment implements TabCompatiblePage {
	private static final String PREFERENCES_FILE_NAME = "model.instagram_prefs";
	private static final String MEDIA_URL = "https://api.instagram.com/v1/users/self/media/recent/?access_token=";

	/**
	 * Must match the code the host activity passes to processInstagramCallback, so setRequestCode
	 * has to be called before the log-in button is clicked if 202 is not wanted.
	 */
	private int requestCode = 202;
	/**
	 * This listener and contentTopPadding are applied to the grid only in onViewCreated, so
	 * setting them afterwards does not change a view already built.
	 */
	private AbsListView.OnScrollListener onListScrollListener;
	private float contentTopPadding;

	private GridView gridView;
	private View loginButton;
	private TextView listEmptyText;
	private View progress;
	private PictureLoader pictureLoader;
	private PhotosGridAdapter gridAdapter;
	/**
	 * The grid adapter reads this list directly; it is changed only in loadPicturesCallback, which
	 * then calls notifyDataSetChanged.
	 */
	private final List<PictureItem> items = new ArrayList<PictureItem>();
	/**
	 * Non-null while a load runs; together with loaded it lets update start a load only when none
	 * is running and none has finished since the last sign-in.
	 */
	private LoadPicturesTask loadPicturesTask;
	private boolean loaded;

	protected abstract HttpClient getHttpClient();

	/**
	 * The request code that the sign-in activity is started with, and that
	 * processInstagramCallback answers to.
	 */
	public void setRequestCode(int requestCode) {
		this.requestCode = requestCode;
	}

	@Override
	public void setOnListScrollListener(AbsListView.OnScrollListener onListScrollListener) {
		this.onListScrollListener = onListScrollListener;
	}

	@Override
	public void setContentTopPadding(float dp) {
		contentTopPadding = dp;
	}

	@Override
	protected View onCreateView(Context context, LayoutInflater inflater) {
		return inflater.inflate(R.layout.instagram_pictures_segment, null);
	}

	@Override
	protected void onViewCreated(Context context, View view) {
		gridView = (GridView) view.findViewById(R.id.gridview);
		loginButton = view.findViewById(R.id.login_button);
		listEmptyText = (TextView) view.findViewById(R.id.listEmptyText);
		progress = view.findViewById(R.id.progress);

		pictureLoader = new PictureLoader(context, 16, 2);
		// The adapter holds no data of its own: counts and rows come straight from items, and each
		// PictureItem draws its own cell.
		gridAdapter = new PhotosGridAdapter(context) {
			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public Object getItem(int position) {
				return items.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			protected ListItemAdapter getAdapter(int position) {
				return items.get(position);
			}
		};
		// contentTopPadding is in dp and converted to pixels here.
		gridView.setPadding(0, Ui.toPixels(context, contentTopPadding), 0, 0);
		gridView.setOnScrollListener(onListScrollListener);
		gridView.setAdapter(gridAdapter);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Started from the host activity, so the result arrives in that activity's
				// onActivityResult and reaches this class only through processInstagramCallback.
				getActivity().startActivityForResult(new Intent(getActivity(), InstagramAuthActivity.class), requestCode);
			}
		});
		// Shows the pictures at once when a token is already saved from an earlier sign-in.
		update();
	}

	/**
	 * Takes the sign-in activity's result: keeps the token, signs in to the app's service with it
	 * unless a user is already signed in with a service, and loads the pictures. Results of other
	 * requests are ignored.
	 */
	public void processInstagramCallback(int requestCode, int resultCode, Intent data) {
		if (requestCode != this.requestCode || resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		String accessToken = data.getStringExtra(InstagramAuthActivity.EXTRA_ACCESS_TOKEN);
		if (accessToken == null) {
			Log.d("Instagram sign-in failed: " + data.getStringExtra("error"));
			return;
		}
		// Stored under the same key update reads, so the update call below already sees a token.
		prefs().edit().putString(InstagramAuthActivity.EXTRA_ACCESS_TOKEN, accessToken).commit();
		Auth auth = CommonApp.Util.getCommonApp(getActivity()).getAuth();
		if (!auth.isLoggedInNotPhantom()) {
			auth.instagramLogIn(accessToken, "instagram");
		}
		// Clearing loaded lets update start a fresh load with the new token, even when an earlier
		// load has finished.
		loaded = false;
		update();
	}

	private SharedPreferences prefs() {
		return getActivity().getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Shows the log-in button until there is a token, else the pictures, loading them once.
	 */
	private void update() {
		// Does nothing before the view exists; a sign-in result arriving then is still saved and
		// is picked up by the update in onViewCreated.
		if (getView() == null) {
			return;
		}
		String accessToken = prefs().getString(InstagramAuthActivity.EXTRA_ACCESS_TOKEN, null);
		loginButton.setVisibility(accessToken == null ? View.VISIBLE : View.GONE);
		gridView.setVisibility(accessToken == null ? View.GONE : View.VISIBLE);
		// Example: token saved, loaded false, no task running starts a load; a second update while
		// it runs starts nothing, because loadPicturesTask is set.
		if (accessToken != null && !loaded && loadPicturesTask == null) {
			loadPicturesTask = new LoadPicturesTask(getHttpClient(), accessToken);
			loadPicturesTask.execute(loadPicturesCallback);
			listEmptyText.setVisibility(View.GONE);
		}
		// The progress shows exactly while a task is in flight, since the callback clears
		// loadPicturesTask before calling update.
		progress.setVisibility(loadPicturesTask != null ? View.VISIBLE : View.GONE);
	}

	private final CallbackAsyncTask.Callback<List<String>> loadPicturesCallback = new CallbackAsyncTask.Callback<List<String>>() {
		@Override
		public void onFinish(CallbackAsyncTask<List<String>> task, List<String> result, Throwable error) {
			// Cleared first, so the update at the end hides the progress and does not see a
			// running load.
			loadPicturesTask = null;
			// A failed load is not retried at once; it stays until the next sign-in.
			loaded = true;
			if (error == null) {
				// A successful load replaces the whole list; on error the old items stay.
				items.clear();
				for (String thumbnailUrl : result) {
					items.add(new PictureItem(thumbnailUrl));
				}
				gridAdapter.notifyDataSetChanged();
			} else {
				Log.e(error);
			}
			// The empty text appears only when nothing is shown, so an error after an earlier
			// successful load leaves the old pictures in place.
			if (items.isEmpty()) {
				listEmptyText.setVisibility(View.VISIBLE);
				listEmptyText.setText(error == null ? R.string.socialPictures_noPhotosFound : R.string.socialPictures_couldntLoadPhotos);
			}
			update();
		}
	};

	/**
	 * One cell: the thumbnail, loaded once it is shown.
	 */
	private class PictureItem extends ListItemAdapter implements PictureLoader.OnPictureLoadedListener {
		private final String thumbnailUrl;

		PictureItem(String thumbnailUrl) {
			this.thumbnailUrl = thumbnailUrl;
			// Every item listens on the shared pictureLoader, so each arriving thumbnail notifies
			// all items and each one checks whether it is its own.
			pictureLoader.addOnPictureLoadedListener(this);
		}

		@Override
		protected void onViewUpdate(View view) {
			// A cached bitmap is shown at once. On a miss the image is cleared with null and the
			// download is requested, and onPictureLoaded redraws this cell when it arrives.
			Bitmap picture = pictureLoader.getPicture(thumbnailUrl);
			((ImageView) view.findViewById(R.id.shadow_content)).setImageBitmap(picture);
			if (picture == null) {
				pictureLoader.requestPhoto(thumbnailUrl, new LoadPictureFromUrlCallable(thumbnailUrl, getActivity(), getHttpClient()));
			}
		}

		@Override
		public void onPictureLoaded(String pictureId, Bitmap picture) {
			if (thumbnailUrl.equals(pictureId)) {
				updateViews();
			}
		}
	}

	/**
	 * Reads the thumbnail URLs of the user's recent media; an error reply fails with its message.
	 */
	private static class LoadPicturesTask extends CallbackAsyncTask<List<String>> {
		private final HttpClient httpClient;
		private final String accessToken;

		LoadPicturesTask(HttpClient httpClient, String accessToken) {
			this.httpClient = httpClient;
			this.accessToken = accessToken;
		}

		@Override
		protected List<String> doTask() throws Exception {
			// The reply is read as one JSON object whose top-level fields come one by one; only
			// data and meta are examined.
			JsonParser parser = new JsonFactory().createJsonParser(httpClient.execute(MEDIA_URL + accessToken, new StringResult()));
			// Steps onto the opening START_OBJECT, so the loop below walks the top object's
			// fields.
			parser.nextToken();
			List<String> thumbnailUrls = new ArrayList<String>();
			while (parser.nextValue() != JsonToken.END_OBJECT) {
				String name = parser.getCurrentName();
				if ("data".equals(name)) {
					// Each nextToken inside data lands on one media object's START_OBJECT, and
					// text consumes that whole object; a media item with no thumbnail URL adds
					// null.
					while (parser.nextToken() != JsonToken.END_ARRAY) {
						thumbnailUrls.add(text(parser, "images", "thumbnail", "url"));
					}
				} else if ("meta".equals(name)) {
					// meta is read to its end, and only an error_message inside it fails the task.
					String error = text(parser, "error_message");
					if (error != null) {
						throw new IOException("Instagram: " + error);
					}
				} else {
					// Skips any other value, nested or not, so the next nextValue lands on the
					// following field.
					parser.skipChildren();
				}
			}
			return thumbnailUrls;
		}

		/**
		 * The text at the path of names inside the object the parser is on, or null; consumes
		 * the object.
		 */
		private static String text(JsonParser parser, String... path) throws IOException {
			// When a name appears more than once, the last match wins.
			String result = null;
			while (parser.nextValue() != JsonToken.END_OBJECT) {
				// nextValue stops on each field's value, so getCurrentName is that field's name;
				// skipChildren passes over an object or array value and does nothing on a scalar.
				if (!path[0].equals(parser.getCurrentName())) {
					parser.skipChildren();
				} else if (path.length == 1) {
					result = parser.getText();
				} else if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
					result = text(parser, Arrays.copyOfRange(path, 1, path.length));
				} else {
					// A matching name whose value is not an object cannot hold the rest of the
					// path, so it is skipped and yields null.
					parser.skipChildren();
				}
			}
			return result;
		}
	}
}
