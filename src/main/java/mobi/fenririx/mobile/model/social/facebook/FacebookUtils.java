/*
 * Wraps the Facebook SDK's active Session for the app: getSession and getAccessToken read it,
 * showLoginDialog opens it through the SDK's login UI, and showPublishPermissionsDialog widens its
 * permissions. When a login succeeds, loadUserName fetches the user's name from the Graph API me
 * endpoint on a background task and stores it in a private preferences file, where
 * getCurrentUserName reads it. Until that first fetch succeeds the name reads as null, and a
 * failed fetch only logs and keeps whatever name was stored before.
 */
package mobi.fenririx.mobile.model.social.facebook;

import android.app.Activity;
import android.content.Context;

import com.facebook.Session;
import com.facebook.SessionState;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import mobi.fenririx.common.Log;
import mobi.fenririx.common.async.AsyncTask;
import mobi.fenririx.common.http.results.JsonResponseHandler;
import mobi.fenririx.mobile.common.CommonApp;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * The Facebook session, its sign-in and the signed-in Facebook user's name, which is read from the
 * Graph API when the session opens and kept in prefs.
 */
public final class FacebookUtils {
	private static final String PREFERENCES_FILE_NAME = "model.facebook_prefs";
	private static final String USER_NAME_KEY = "user_name";
	private static final List<String> PUBLISH_PERMISSIONS = Arrays.asList("publish_stream", "publish_actions");

	/**
	 * The active session, or a new one that is not open.
	 */
	public static Session getSession(Context context) {
		Session session = Session.getActiveSession();
		// The fresh Session is not set as the active one here, so each call made without an active
		// session returns a different closed session.
		return session != null ? session : new Session(context);
	}

	/**
	 * Null unless the session is open.
	 */
	public static String getAccessToken(Context context) {
		Session session = getSession(context);
		return session.isOpened() ? session.getAccessToken() : null;
	}

	public static String getCurrentUserName(Context context) {
		// Null until loadUserName has stored a name in this preferences file.
		return context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE).getString(USER_NAME_KEY, null);
	}

	public static void showLoginDialog(Activity activity, Session.StatusCallback callback) {
		showLoginDialog(activity, callback, null);
	}

	public static void showLoginDialog(Activity activity, final Session.StatusCallback callback, List<String> permissions) {
		// The SDK callback and the background task hold the application context rather than the
		// activity, so neither keeps the activity alive after it closes.
		final Context context = activity.getApplicationContext();
		// Passing true lets the SDK show its login UI. The wrapper callback stays registered on
		// the session and runs on every later status change, not only the first.
		Session.openActiveSession(activity, true, permissions, new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				if (exception == null && session.isOpened()) {
					// The name fetch starts before the caller's callback runs but finishes later
					// on its own, so the caller cannot count on getCurrentUserName right after an
					// open status.
					loadUserName(context, session.getAccessToken());
				}
				// The caller's callback receives every status, failed ones included.
				callback.call(session, state, exception);
			}
		});
	}

	/**
	 * Asks the open session for the permissions to post photos, both of which the share dialog
	 * checks.
	 */
	public static void showPublishPermissionsDialog(Activity activity) {
		// The session must already be open, because the SDK grants new permissions only to an
		// opened session, and getSession returns a new closed one when none is active.
		getSession(activity).requestNewPublishPermissions(
				new Session.NewPermissionsRequest(activity, PUBLISH_PERMISSIONS));
	}

	private static void loadUserName(final Context context, final String accessToken) {
		new AsyncTask<String>() {
			@Override
			protected String doTask() throws Exception {
				// The fields parameter trims the reply to id and name; only name is read.
				String url = "https://graph.facebook.com/me?fields=id,name&access_token=" + accessToken;
				return CommonApp.Util.getCommonApp(context).getDefaultHttpClient().execute(url, JsonResponseHandler.create(new JsonResponseHandler.Parser<String>() {
					@Override
					public String parse(JsonParser jp) throws IOException {
						String name = null;
						// Moves onto the reply's opening START_OBJECT so that the loop below walks
						// its fields.
						jp.nextToken();
						while (jp.nextValue() != JsonToken.END_OBJECT) {
							if ("name".equals(jp.getCurrentName())) {
								name = jp.getText();
							} else {
								// Nested values are skipped whole so that their END_OBJECT cannot
								// end the loop.
								jp.skipChildren();
							}
						}
						// Null when the reply has no name field.
						return name;
					}
				}));
			}

			@Override
			protected void onFinish(String name, Throwable error) {
				// A null name means either the fetch failed (error set) or the reply lacked a name
				// (error null). Both cases leave the stored name as it was.
				if (name != null) {
					context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE).edit().putString(USER_NAME_KEY, name).commit();
				} else {
					Log.d("Facebook user name not loaded: " + error);
				}
			}
		}.execute();
	}
}
