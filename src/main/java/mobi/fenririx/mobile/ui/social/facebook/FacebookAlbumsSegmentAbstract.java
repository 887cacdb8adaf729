/*
 * Shows either a log-in button or an album list; update chooses by whether FacebookUtils has an
 * access token. update runs when the view is created, on resume, on a session status broadcast and
 * after each album load. It starts at most one LoadAlbumsTask at a time, and only while nothing
 * has been loaded. The task reads the Graph API reply in the background, and its callback fills
 * the albums list that the adapter and the click handler share.
 */
package mobi.fenririx.mobile.ui.social.facebook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mobi.fenririx.common.Log;
import mobi.fenririx.common.Ui;
import mobi.fenririx.common.async.CallbackAsyncTask;
import mobi.fenririx.common.http.HttpClient;
import mobi.fenririx.common.http.results.StringResult;
import mobi.fenririx.common.message.Handler;
import mobi.fenririx.common.segment.UiSegment;
import mobi.fenririx.mobile.common.R;
import mobi.fenririx.mobile.model.auth.Auth;
import mobi.fenririx.mobile.model.social.facebook.FacebookAlbum;
import mobi.fenririx.mobile.model.social.facebook.FacebookError;
import mobi.fenririx.mobile.model.social.facebook.FacebookSessionStatusBroadcast;
import mobi.fenririx.mobile.model.social.facebook.FacebookSessionStatusCallback;
import mobi.fenririx.mobile.model.social.facebook.FacebookUtils;
import mobi.fenririx.mobile.ui.gallery.TabCompatiblePage;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * The Facebook tab: the signed-in Facebook user's albums from the Graph API, or a log-in button
 * while the Facebook session is not open. A tapped album opens its photos.
 */
public abstract class FacebookAlbumsSegmentAbstract extends UiSegment implements TabCompatiblePage {

	/**
	 * Null means the built-in Facebook log-in dialog is used.
	 */
	private View.OnClickListener onLogInClickListener;
	private AbsListView.OnScrollListener onListScrollListener;
	/**
	 * In dp. It is read only when the view is created, so it must be set before that.
	 */
	private float contentTopPadding;

	private ListView albumsList;
	private View loginButton;
	private TextView listEmptyText;
	private View progress;
	private final List<FacebookAlbum> albums = new ArrayList<FacebookAlbum>();
	/**
	 * Non-null exactly while a load runs. It blocks a second load and drives the progress view.
	 */
	private LoadAlbumsTask loadAlbumsTask;
	/**
	 * True after a load finishes, whether it succeeded or failed. Reset only when the token is
	 * gone.
	 */
	private boolean loaded;

	protected abstract HttpClient getHttpClient();

	protected abstract Auth getAuth();

	protected abstract void launchPhotosActivity(FacebookAlbum album);

	/**
	 * Replaces the segment's own log-in, which opens the Facebook session and signs in with it.
	 */
	public void setOnLogInClickListener(View.OnClickListener onLogInClickListener) {
		this.onLogInClickListener = onLogInClickListener;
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
		return inflater.inflate(R.layout.facebook_albums_segment, null);
	}

	@Override
	protected void onViewCreated(Context context, View view) {
		albumsList = (ListView) view.findViewById(R.id.albums_list);
		loginButton = view.findViewById(R.id.login_button);
		listEmptyText = (TextView) view.findViewById(R.id.listEmptyText);
		progress = view.findViewById(R.id.progress);

		// Top padding leaves room for the tab bar; e.g. 48 dp gives 144 px at a density of 3.
		albumsList.setPadding(0, Ui.toPixels(context, contentTopPadding), 0, 0);
		albumsList.setOnScrollListener(onListScrollListener);
		albumsList.setAdapter(albumsAdapter);
		albumsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// Positions match indexes of albums, since the adapter reads the same list.
				launchPhotosActivity(albums.get(position));
			}
		});
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onLogInClickListener != null) {
					onLogInClickListener.onClick(v);
				} else {
					FacebookUtils.showLoginDialog(getActivity(), new FacebookSessionStatusCallback(getAuth(), "gallery"));
				}
			}
		});
		update();
	}

	@Override
	public void onResume() {
		// Re-checks the token, e.g. after a sign-in on another screen.
		update();
	}

	/**
	 * Shows the log-in button while the session is closed, else the albums, loading them once.
	 */
	private void update() {
		// Also called from the handler and onResume, which can come before the view exists.
		if (getView() == null) {
			return;
		}
		String accessToken = FacebookUtils.getAccessToken(getActivity().getApplicationContext());
		loginButton.setVisibility(accessToken == null ? View.VISIBLE : View.GONE);
		albumsList.setVisibility(accessToken == null ? View.GONE : View.VISIBLE);
		if (accessToken == null) {
			// Clearing loaded and the albums makes the next sign-in load afresh.
			loaded = false;
			albums.clear();
			albumsAdapter.notifyDataSetChanged();
			listEmptyText.setVisibility(View.GONE);
		} else if (!loaded && loadAlbumsTask == null) {
			loadAlbumsTask = new LoadAlbumsTask(getHttpClient(), accessToken);
			loadAlbumsTask.execute(loadAlbumsCallback);
			listEmptyText.setVisibility(View.GONE);
		}
		// Progress shows exactly while the task field is set.
		progress.setVisibility(loadAlbumsTask != null ? View.VISIBLE : View.GONE);
	}

	/**
	 * Any session status broadcast re-runs update, so signing in or out switches the screen.
	 */
	private final Handler<FacebookSessionStatusBroadcast> sessionStatusHandler = new Handler<FacebookSessionStatusBroadcast>(FacebookSessionStatusBroadcast.class) {
		@Override
		protected void handle(FacebookSessionStatusBroadcast message) {
			update();
		}
	};

	private final CallbackAsyncTask.Callback<List<FacebookAlbum>> loadAlbumsCallback = new CallbackAsyncTask.Callback<List<FacebookAlbum>>() {
		@Override
		public void onFinish(CallbackAsyncTask<List<FacebookAlbum>> task, List<FacebookAlbum> result, Throwable error) {
			// Cleared before update runs at the end, so the progress view hides and the guard sees
			// no running task.
			loadAlbumsTask = null;
			// A failed load is not retried at once; it stays until the next sign-in.
			loaded = true;
			if (error == null) {
				// The old list is replaced, not merged.
				albums.clear();
				albums.addAll(result);
				albumsAdapter.notifyDataSetChanged();
			} else {
				Log.e(error);
			}
			// With no albums shown, the text tells a load error apart from an account with no
			// albums.
			if (albums.isEmpty()) {
				listEmptyText.setVisibility(View.VISIBLE);
				listEmptyText.setText(error == null ? R.string.profile_noAlbumsFound : R.string.profile_couldntLoadAlbums);
			}
			update();
		}
	};

	private final BaseAdapter albumsAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return albums.size();
		}

		@Override
		public Object getItem(int position) {
			return albums.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id, since the list has no stable ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are rebound with the title and photo count.
			View view = convertView != null ? convertView
					: LayoutInflater.from(parent.getContext()).inflate(R.layout.facebook_albums_item, parent, false);
			FacebookAlbum album = albums.get(position);
			((TextView) view.findViewById(R.id.title)).setText(album.name);
			((TextView) view.findViewById(R.id.count)).setText(String.valueOf(album.count));
			return view;
		}
	};

	/**
	 * Reads the user's albums; a Graph error reply fails with its FacebookError.
	 */
	private static class LoadAlbumsTask extends CallbackAsyncTask<List<FacebookAlbum>> {
		private final HttpClient httpClient;
		private final String accessToken;

		LoadAlbumsTask(HttpClient httpClient, String accessToken) {
			this.httpClient = httpClient;
			this.accessToken = accessToken;
		}

		@Override
		protected List<FacebookAlbum> doTask() throws Exception {
			// The token goes in the query string, and the whole reply is read as one string before
			// parsing.
			String response = httpClient.execute("https://graph.facebook.com/me/albums?access_token=" + accessToken, new StringResult());
			JsonParser parser = new JsonFactory().createJsonParser(response);
			// Steps onto the top-level object so that nextValue walks its fields.
			parser.nextToken();
			List<FacebookAlbum> result = new ArrayList<FacebookAlbum>();
			while (parser.nextValue() != JsonToken.END_OBJECT) {
				String name = parser.getCurrentName();
				if ("data".equals(name)) {
					// Each nextToken lands on one album's start. The loop relies on FacebookAlbum
					// reading exactly to that album's end.
					while (parser.nextToken() != JsonToken.END_ARRAY) {
						result.add(new FacebookAlbum(parser));
					}
				} else if ("error".equals(name)) {
					// An error field at the top level ends the read, and FacebookError parses the
					// response text again.
					throw FacebookError.parseError(response);
				} else {
					// Other top-level fields are skipped whole.
					parser.skipChildren();
				}
			}
			return result;
		}
	}
}
