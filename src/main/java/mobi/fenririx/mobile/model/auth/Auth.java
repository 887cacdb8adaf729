/*
 * Holds the signed-in state of the app's service. The constructor loads userId (-1 when signed
 * out) and loginType from prefs and puts the saved session cookie back into the HttpClient's
 * cookie store. Each public sign-in method builds a LogInTask and hands it to logIn, which
 * abandons any task still running. The shared callback drops results from tasks that are no longer
 * current, and on success onLoggedIn saves id, type, cookie and profile and posts the messages.
 * logout clears this state, the prefs file, the tokens and the cookies.
 */
package mobi.fenririx.mobile.model.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.Date;
import java.util.Locale;

import mobi.fenririx.common.Log;
import mobi.fenririx.common.async.CallbackAsyncTask;
import mobi.fenririx.common.http.HttpClient;
import mobi.fenririx.common.message.Handler;
import mobi.fenririx.mobile.model.social.bcam.BCUser;
import mobi.fenririx.mobile.model.social.bcam.Profile;
import mobi.fenririx.mobile.model.social.facebook.FacebookUtils;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * The signed-in user of the app's service. A sign-in through Facebook, Odnoklassniki, Instagram or
 * the device ("phantom") runs a LogInTask; its user id, login type, session cookie, name and
 * avatar are kept in the prefs file model.auth_prefs. Each change posts LoggingInChanged or
 * LoggedInChanged, both of them StateChanged.
 */
public class Auth {
	// ===========================================================
	// Constants
	// ===========================================================

	private static final String PREFERENCES_FILE_NAME = "model.auth_prefs";
	/**
	 * The keys all live in one prefs file. FacebookAuthData also writes its token there, so
	 * clearing the file in logout drops that token too.
	 */
	private static final String USER_ID_KEY = "user_id";
	private static final String USER_NAME_KEY = "user_name";
	private static final String USER_PIC_KEY = "user_pic";
	private static final String LOGIN_TYPE_KEY = "login_type";
	private static final String COOKIE_NAME_KEY = "cookie_name";
	private static final String COOKIE_VALUE_KEY = "cookie_value";
	private static final String COOKIE_DOMAIN_KEY = "cookie_domain";
	private static final String COOKIE_PATH_KEY = "cookie_path";
	private static final String COOKIE_EXPIRY_KEY = "cookie_expiry";

	public enum LoginType {
		FACEBOOK, ODNOKLASNIKI, INSTAGRAM, PHANTOM
	}

	/**
	 * Name and avatar that a device sign-in sends with its request.
	 */
	public static class ProfileValues {
		public String userName;
		public Uri avatarUri;
	}

	// ===========================================================
	// Fields
	// ===========================================================

	private final Context context;
	private final HttpClient httpClient;
	private final OdnoklasnikiAuthData odnoklasnikiAuthData;

	/**
	 * -1 marks signed out, and isLoggedIn tests only this field.
	 */
	private long userId;
	private LoginType loginType;
	/**
	 * The sign-in being awaited, or null. The callback compares against it to tell a current task
	 * from a replaced one.
	 */
	private LogInTask logInTask;

	/**
	 * Keeps the saved name and avatar in step with profile updates, but only while signed in and
	 * only for a non-null profile.
	 */
	private final Handler<Profile.Updated> profileUpdatedHandler = new Handler<Profile.Updated>(Profile.Updated.class) {
		@Override
		protected void handle(Profile.Updated message) {
			if (isLoggedIn() && message.newProfile != null) {
				saveUser(message.newProfile);
			}
		}
	};

	// ===========================================================
	// Constructors
	// ===========================================================

	/**
	 * Loads the saved state and puts the saved session cookie back into the client.
	 */
	public Auth(Context context, HttpClient httpClient) {
		// The application context is kept so a long-lived Auth holds no Activity.
		this.context = context.getApplicationContext();
		this.httpClient = httpClient;
		odnoklasnikiAuthData = new OdnoklasnikiAuthData(context);

		SharedPreferences prefs = prefs();
		userId = prefs.getLong(USER_ID_KEY, -1L);
		String type = prefs.getString(LOGIN_TYPE_KEY, null);
		// Enum.valueOf throws if the saved text is not a LoginType name.
		loginType = type != null ? LoginType.valueOf(type) : null;

		String cookieValue = prefs.getString(COOKIE_VALUE_KEY, null);
		if (cookieValue != null) {
			// A cookie is rebuilt only when a value was saved. The path defaults to "/", and an
			// expiry of 0 leaves the cookie without an expiry date, matching how onLoggedIn stores
			// a missing date.
			BasicClientCookie cookie = new BasicClientCookie(prefs.getString(COOKIE_NAME_KEY, null), cookieValue);
			cookie.setDomain(prefs.getString(COOKIE_DOMAIN_KEY, null));
			cookie.setPath(prefs.getString(COOKIE_PATH_KEY, "/"));
			long expiry = prefs.getLong(COOKIE_EXPIRY_KEY, 0);
			if (expiry != 0) {
				cookie.setExpiryDate(new Date(expiry));
			}
			httpClient.client().getCookieStore().addCookie(cookie);
		}
	}

	/**
	 * Odnoklassniki is offered to Russian-speaking users only.
	 */
	public static boolean shouldDisplayOdnoklasniki() {
		// Only the language part of the locale is compared, so ru_RU and ru_UA both give true.
		return "ru".equals(Locale.getDefault().getLanguage());
	}

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	public boolean isLoggedIn() {
		return userId != -1L;
	}

	public boolean isPhantomLoggedIn() {
		return isLoggedIn() && loginType == LoginType.PHANTOM;
	}

	public boolean isLoggedInNotPhantom() {
		return isLoggedIn() && loginType != LoginType.PHANTOM;
	}

	public boolean isLoggingIn() {
		return logInTask != null;
	}

	/**
	 * Null when signed out.
	 */
	public LoginType getLoginType() {
		return isLoggedIn() ? loginType : null;
	}

	/**
	 * -1 when signed out.
	 */
	public long getUserId() {
		return userId;
	}

	/**
	 * Whether the service's own tokens are kept: Facebook's in this prefs file, Odnoklassniki's in
	 * OdnoklasnikiAuthData.
	 */
	public boolean hasAuthData(LoginType type) {
		switch (type) {
			case FACEBOOK:
				return new FacebookAuthData(prefs()).accessToken != null;
			case ODNOKLASNIKI:
				return odnoklasnikiAuthData.isLoggedIn();
			default:
				// No token of their own is kept for Instagram or phantom sign-ins, so only a
				// current sign-in of that type counts.
				return isLoggedIn() && loginType == type;
		}
	}

	// ===========================================================
	// Methods
	// ===========================================================

	public void facebookLogIn(String accessToken, long accessExpires, String eventOrigin) {
		// The token is saved before the request starts, so it stays after a failed sign-in until
		// logout clears the file.
		new FacebookAuthData(accessToken, accessExpires).persist(context, PREFERENCES_FILE_NAME);
		logIn(new LogInTask(httpClient, context, accessToken, eventOrigin, LoginType.FACEBOOK));
	}

	public void odnoklasnikiLogIn(String accessToken, String tokenType, String refreshToken, String eventOrigin) {
		odnoklasnikiAuthData.setAuthData(accessToken, tokenType, refreshToken);
		logIn(new LogInTask(httpClient, context, accessToken, refreshToken, eventOrigin, LoginType.ODNOKLASNIKI));
	}

	public void instagramLogIn(String accessToken, String eventOrigin) {
		logIn(new LogInTask(httpClient, context, accessToken, eventOrigin, LoginType.INSTAGRAM));
	}

	public void phantomLogIn(ProfileValues profile, String eventOrigin) {
		logIn(new LogInTask(httpClient, context, eventOrigin, LoginType.PHANTOM, profile));
	}

	/**
	 * A device sign-in on the calling thread, for code that already runs in the background. The
	 * new state is saved at once; the messages follow on the main thread.
	 */
	public void doPhantomLogIn() throws Exception {
		LogInTask task = new LogInTask(httpClient, context, "background", LoginType.PHANTOM, null);
		// doTask runs here on the calling thread. An exception leaves the saved state unchanged,
		// and logInTask is not touched.
		onLoggedIn(task.getLoginType(), task.doTask());
	}

	public void logout() {
		boolean wasLoggedIn = isLoggedIn();
		// Once logInTask is set to null, the callback also ignores whatever the abandoned task
		// reports.
		if (logInTask != null) {
			logInTask.abandon();
			logInTask = null;
		}
		userId = -1L;
		loginType = null;
		// Clears the whole file: user id, type, cookie, name, avatar and the Facebook token.
		prefs().edit().clear().commit();
		odnoklasnikiAuthData.clear(context);
		FacebookUtils.getSession(context).closeAndClearTokenInformation();
		// Clearing the cookies means later requests carry no session.
		httpClient.client().getCookieStore().clear();
		Profile.getInstance(context).setProfile(null, true);
		// Nothing is posted when there was no sign-in to end, even if a sign-in attempt was
		// aborted.
		if (wasLoggedIn) {
			new LoggedInChanged(false).post();
		}
	}

	/**
	 * The server no longer knows the session: the user is signed out.
	 */
	public void handleAuthorizationRequiredError() {
		// The guard keeps repeated 401 or 403 replies from running logout again once signed out.
		if (isLoggedIn()) {
			Log.d("Authorization required: logging out");
			logout();
		}
	}

	private void logIn(LogInTask task) {
		// The old task is abandoned, and the callback's identity check drops any result it still
		// delivers.
		if (logInTask != null) {
			logInTask.abandon();
		}
		logInTask = task;
		task.execute(logInCallback);
		// The message carries the current signed-in state. For example, it is true when a phantom
		// user starts a Facebook sign-in.
		new LoggingInChanged(true, isLoggedIn()).post();
	}

	private final CallbackAsyncTask.Callback<LogInTask.Result> logInCallback = new CallbackAsyncTask.Callback<LogInTask.Result>() {
		@Override
		public void onFinish(CallbackAsyncTask<LogInTask.Result> task, LogInTask.Result result, Throwable error) {
			// Results of replaced tasks, or of one cancelled by logout, are ignored.
			if (task != logInTask) {
				return;
			}
			logInTask = null;
			if (error == null) {
				onLoggedIn(((LogInTask) task).getLoginType(), result);
			} else {
				Log.e("Log in failed: " + error);
				// A failure keeps any earlier sign-in as it was.
				new LoggingInChanged(false, isLoggedIn()).post();
			}
		}
	};

	/**
	 * Synchronized because doPhantomLogIn can call this from a background thread while the task
	 * callback may call it too.
	 */
	private synchronized void onLoggedIn(LoginType type, LogInTask.Result result) {
		userId = result.userId;
		loginType = type;
		SharedPreferences.Editor editor = prefs().edit();
		editor.putLong(USER_ID_KEY, userId);
		editor.putString(LOGIN_TYPE_KEY, type.name());
		Cookie cookie = result.cookie;
		// Without a cookie in the result, the cookie entries saved earlier stay in prefs.
		if (cookie != null) {
			editor.putString(COOKIE_NAME_KEY, cookie.getName());
			editor.putString(COOKIE_VALUE_KEY, cookie.getValue());
			editor.putString(COOKIE_DOMAIN_KEY, cookie.getDomain());
			editor.putString(COOKIE_PATH_KEY, cookie.getPath());
			// 0 stands for no expiry date, and the constructor reads it back that way.
			editor.putLong(COOKIE_EXPIRY_KEY, cookie.getExpiryDate() != null ? cookie.getExpiryDate().getTime() : 0);
		}
		editor.commit();
		// With no profile in the result, the previously saved name and avatar remain.
		if (result.userProfile != null) {
			saveUser(result.userProfile);
			Profile.getInstance(context).setProfile(result.userProfile, false);
		}
		// LoggingInChanged(false, true) goes out first, then LoggedInChanged(true). From
		// doPhantomLogIn this happens with no LoggingInChanged(true) before it.
		new LoggingInChanged(false, isLoggedIn()).post();
		new LoggedInChanged(true).post();
	}

	private void saveUser(BCUser user) {
		prefs().edit().putString(USER_NAME_KEY, user.name).putString(USER_PIC_KEY, user.pic).commit();
	}

	/**
	 * The prefs are looked up on each call rather than kept in a field.
	 */
	private SharedPreferences prefs() {
		return context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
	}
}
