/*
 * Seeds the shop tests' catalog straight into the app's SQLite database and supplies the RSA key
 * pair that test purchases are signed with. insertPack writes a purchasable pack row.
 * insertGroupOfPack writes a group pointing at a pack, plus one available filter in that group.
 * Both build their common columns through group. KeyedApp reports KEY's public half as the app's
 * public key, so purchases signed with KEY's private half match it.
 */
package mobi.fenririx.mobile.vending;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;

import mobi.fenririx.editor.common.App;
import mobi.fenririx.mobile.decorations.Decorations;

/**
 * Catalog rows for the shop tests, put straight into the app's database.
 */
final class Shop {
	/**
	 * The test's own store key: only a test signs purchases with it.
	 */
	static final KeyPair KEY = newKey();

	private Shop() {
	}

	private static KeyPair newKey() {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			return generator.generateKeyPair();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide RSA key generation, so this only turns the checked
			// exception into an unchecked one.
			throw new AssertionError(e);
		}
	}

	/**
	 * The app as a test configures it, with the test's key as the store's public key.
	 */
	public static class KeyedApp extends App {
		@Override
		public String getPublicKey() {
			// NO_WRAP keeps the Base64 text on one line with no line breaks inside the key string.
			return Base64.encodeToString(KEY.getPublic().getEncoded(), Base64.NO_WRAP);
		}
	}

	/**
	 * A paid pack (a group under parent 3 that is purchasable and is its own pack).
	 */
	static void insertPack(long id, String title, int sortOrder) {
		ContentValues values = group(id, title, sortOrder);
		values.put("parent", 3);
		values.put("pack", id);
		values.put("is_purchasable", 1);
		values.put("preview_cards", "https://photoapp.example/decorations/pack_31_card_1.png;https://photoapp.example/decorations/pack_31_card_2.png;");
		values.put("store_icon", "https://photoapp.example/decorations/pack_31_store.png");
		// insertOrThrow turns a failed insert, such as a repeated _id, into an exception rather
		// than a -1 return.
		App.context().getDb().insertOrThrow("groups_table", null, values);
	}

	/**
	 * A group of frames that belongs to the pack, holding one filter.
	 */
	static void insertGroupOfPack(long id, long pack, String title, int filterId) {
		ContentValues values = group(id, title, 0);
		values.put("parent", 1);
		values.put("pack", pack);
		SQLiteDatabase db = App.context().getDb();
		db.insertOrThrow("groups_table", null, values);
		ContentValues filter = new ContentValues();
		filter.put(Decorations.Db.ID, filterId);
		filter.put(Decorations.Db.GROUP, id);
		filter.put(Decorations.Db.TYPE, Decorations.Db.TYPE_FILTER);
		filter.put(Decorations.Db.NAME, "filter" + filterId);
		filter.put(Decorations.Db.TITLE, "Filter " + filterId);
		filter.put(Decorations.Db.AVAILABLE, 1);
		db.insertOrThrow(Decorations.Db.TABLE, null, filter);
	}

	private static ContentValues group(long id, String title, int sortOrder) {
		ContentValues values = new ContentValues();
		values.put("_id", id);
		// The name comes from the title: "Winter frames" becomes "winter_frames".
		values.put("name", title.toLowerCase().replace(' ', '_'));
		values.put("title", title);
		values.put("sort", sortOrder);
		values.put("version", 1);
		return values;
	}
}
