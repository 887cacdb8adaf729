// Stands in for the device's media store (authority "media"), which Robolectric does not have: the
// images table with the columns the app reads and writes, kept in an in-memory SQLite database, and
// the picture files behind its rows. Tests and the start register it for the authority "media"
// (Robolectric.setupContentProvider(MediaProvider.class, "media")).
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.Images.Media;

import java.io.File;
import java.io.FileNotFoundException;

public class MediaProvider extends ContentProvider {
	/**
	 * Every URI is served from this one table, whatever collection it names.
	 */
	private static final String TABLE = "images";
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
				+ " title TEXT, description TEXT, mime_type TEXT, date_added INTEGER, datetaken INTEGER,"
				+ " date_modified INTEGER, orientation INTEGER, bucket_id INTEGER, bucket_display_name TEXT, _size INTEGER,"
				+ " latitude REAL, longitude REAL, is_pending INTEGER)");
		return true;
	}

	/** The selection, narrowed to the row of a URI that ends with an id. */
	private static String where(Uri uri, String selection) {
		if (!isRow(uri)) {
			return selection;
		}
		return "_id=?" + (selection == null ? "" : " AND (" + selection + ")");
	}

	/** The selection's arguments, after the id of a row URI. */
	private static String[] args(Uri uri, String[] selectionArgs) {
		if (!isRow(uri)) {
			return selectionArgs;
		}
		final String[] args = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
		args[0] = uri.getLastPathSegment();
		if (selectionArgs != null) {
			System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
		}
		return args;
	}

	private static boolean isRow(Uri uri) {
		final String id = uri.getLastPathSegment();
		return id != null && id.matches("\\d+");
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		final Cursor cursor = db.query(TABLE, projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	/**
	 * A row without a file (as MediaStore.Images.Media.insertImage makes) gets one in the
	 * pictures folder, to be written through openFile.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		final long id = db.insert(TABLE, null, values);
		if (values.getAsString(Media.DATA) == null) {
			final File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			dir.mkdirs();
			final ContentValues data = new ContentValues();
			data.put(Media.DATA, new File(dir, id + ".jpg").getPath());
			db.update(TABLE, data, "_id=?", new String[] {Long.toString(id)});
		}
		// The returned URI is always under the external images collection, whatever URI was passed
		// in.
		final Uri row = ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, id);
		getContext().getContentResolver().notifyChange(row, null);
		return row;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		final int count = db.update(TABLE, values, where(uri, selection), args(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		final int count = db.delete(TABLE, where(uri, selection), args(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// Always image/jpeg, unlike the platform provider, which gives a directory type for a
		// collection URI and the row's own type for an item.
		return "image/jpeg";
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		final Cursor cursor = query(uri, new String[] {Media.DATA}, null, null, null);
		try {
			if (!cursor.moveToFirst()) {
				throw new FileNotFoundException(uri.toString());
			}
			return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.parseMode(mode));
		} finally {
			cursor.close();
		}
	}
}
