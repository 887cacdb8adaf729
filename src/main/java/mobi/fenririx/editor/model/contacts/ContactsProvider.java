/*
 * Serves every URI from the one contacts table and uses the URI only for change notification.
 * query registers its cursor on the URI it was given, and insert, update and delete notify that
 * URI, so such cursors reload. The database comes from the application through CommonApp on every
 * call, so the application class must implement CommonApp.
 */
package mobi.fenririx.editor.model.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import mobi.fenririx.mobile.common.CommonApp;

/**
 * The cache of contacts to invite (phone contacts, followed users, Facebook friends), kept in the
 * contacts table of the app's database and served at ContactsModel.CONTENT_URI.
 */
public class ContactsProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // The database is looked up per call instead of here, because a provider's onCreate runs
        // before the application's onCreate.
        return true;
    }

    private SQLiteDatabase db() {
        return CommonApp.Util.getCommonApp(getContext()).getDb();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = db().query(ContactsModel.TABLE, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db().insert(ContactsModel.TABLE, null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        // SQLiteDatabase.insert returns -1 on failure, and null goes back then; the change is
        // notified in either case. The row URI is built on CONTENT_URI, not on the URI passed in.
        return id == -1 ? null : ContentUris.withAppendedId(ContactsModel.CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = db().update(ContactsModel.TABLE, values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = db().delete(ContactsModel.TABLE, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // One directory MIME type for every URI, even one that names a single row.
        return "vnd.android.cursor.dir/vnd.mobi.fenririx.contact";
    }
}
