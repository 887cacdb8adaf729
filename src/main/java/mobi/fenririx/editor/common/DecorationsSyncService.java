/*
 * Gives the shared sync service App's process-wide HTTP client and database; both need
 * App.onCreate to have run, which Android does before starting a service.
 */
package mobi.fenririx.editor.common;

import android.database.sqlite.SQLiteDatabase;

import mobi.fenririx.common.http.HttpClient;
import mobi.fenririx.mobile.decorations.DecorationsSyncServiceAbstract;

/**
 * Binds the shared decorations sync to this app's HTTP client and database.
 */
public class DecorationsSyncService extends DecorationsSyncServiceAbstract {

	@Override
	protected HttpClient getHttpClient() {
		return App.getHttpClient();
	}

	@Override
	protected SQLiteDatabase getDb() {
		return App.context().getDb();
	}
}
