/*
 * Builds the process-wide HTTP client, Auth and database helper when the application starts, and
 * hands them out both through the CommonApp methods and through statics backed by the instance
 * saved in onCreate. Auth is built on the same HTTP client, so both share one connection setup.
 * The database opens lazily in getDb, and its tables come from DbSpec on first open. Every static
 * reads self, which is null until onCreate has run.
 */
package mobi.fenririx.editor.common;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.android.gcm.GCMRegistrar;

import mobi.fenririx.common.Log;
import mobi.fenririx.common.http.HttpClient;
import mobi.fenririx.editor.ui.camera.CameraActivity;
import mobi.fenririx.editor.ui.edit.EditPictureActivity;
import mobi.fenririx.editor.ui.gallery.GalleryDetailViewActivity;
import mobi.fenririx.mobile.BuildConfig;
import mobi.fenririx.mobile.common.AppAbstract;
import mobi.fenririx.mobile.common.CommonApp;
import mobi.fenririx.mobile.decorations.Decorations;
import mobi.fenririx.mobile.model.auth.Auth;

/**
 * The application: one HTTP client, Auth and database for the whole process, reachable through
 * the statics from code that has no context at hand.
 */
public class App extends AppAbstract implements CommonApp {
	private static final String DB_NAME = "app.db";
	private static final int DB_VERSION = 1;
	private static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * Set in onCreate; the static getters dereference it, so they need the application to be
	 * created first.
	 */
	private static App self;

	private HttpClient httpClient;
	private Auth auth;
	private SQLiteOpenHelper dbHelper;

	@Override
	public void onCreate() {
		super.onCreate();
		self = this;
		Log.init("PhotoEditor");
		Log.setDebugMode(BuildConfig.DEBUG);

		httpClient = new HttpClient(this);
		auth = new Auth(this, httpClient);
		// Version 1 with an empty onUpgrade: a fresh database gets the DbSpec schema, and raising
		// DB_VERSION would run onUpgrade, which changes nothing.
		dbHelper = new SQLiteOpenHelper(this, DB_NAME, null, DB_VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				new DbSpec().create(db);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};

		// Registers for push messages only when no registration id is stored yet.
		if (GCMRegistrar.getRegistrationId(this).equals("")) {
			GCMRegistrar.register(this, GCM_SENDER_ID);
		}
	}

	public static App context() {
		return self;
	}

	public static Auth getAuthStatic() {
		return self.auth;
	}

	public static HttpClient getHttpClient() {
		return self.httpClient;
	}

	public static Decorations getDecorations() {
		// A new Decorations on each call, over the writable database.
		return new Decorations(self.getDb());
	}

	@Override
	public Auth getAuth() {
		return auth;
	}

	@Override
	public HttpClient getDefaultHttpClient() {
		return httpClient;
	}

	@Override
	public SQLiteDatabase getDb() {
		// SQLiteOpenHelper creates the database on the first call and keeps it open, returning the
		// same instance afterwards.
		return dbHelper.getWritableDatabase();
	}

	/**
	 * No key is kept in this build, so purchases can't be verified.
	 */
	@Override
	public String getPublicKey() {
		return null;
	}

	@Override
	public ProjectClasses projectClasses() {
		// A new anonymous instance on each call, naming the activities the shared code starts.
		return new ProjectClasses() {
			@Override
			public Class<?> getCameraClass() {
				return CameraActivity.class;
			}

			@Override
			public Class<?> getGalleryDetailViewActivityClass() {
				return GalleryDetailViewActivity.class;
			}

			@Override
			public Class<?> getEditPictureActivityClass() {
				return EditPictureActivity.class;
			}
		};
	}
}
