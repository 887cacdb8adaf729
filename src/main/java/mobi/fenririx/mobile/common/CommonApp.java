/*
 * Lets shared code reach the application's Auth, HTTP client, database, billing key and screen
 * classes. Util gets it from any context by casting the application context, which throws
 * ClassCastException when the application class does not implement this interface.
 */
package mobi.fenririx.mobile.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import mobi.fenririx.common.http.HttpClient;
import mobi.fenririx.mobile.model.auth.Auth;

/**
 * What the shared mobile code asks of the application it runs in.
 */
public interface CommonApp {

	Auth getAuth();

	HttpClient getDefaultHttpClient();

	SQLiteDatabase getDb();

	/**
	 * The key that in-app billing checks purchases with.
	 */
	String getPublicKey();

	/**
	 * The application's own screens that the shared code starts.
	 */
	ProjectClasses projectClasses();

	interface ProjectClasses {
		Class<?> getCameraClass();

		Class<?> getGalleryDetailViewActivityClass();

		Class<?> getEditPictureActivityClass();
	}

	class Util {
		public static CommonApp getCommonApp(Context context) {
			return (CommonApp) context.getApplicationContext();
		}
	}
}
