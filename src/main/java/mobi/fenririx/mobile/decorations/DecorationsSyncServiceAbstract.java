/*
 * Runs one sync per start intent on the IntentService worker thread. sync downloads and parses the
 * catalog JSON, compares each item with the row stored before to decide which files to fetch, and
 * only after every fetch has succeeded rewrites the four tables in one transaction. An exception
 * leaves the tables as they were, though files fetched before it stay on disk. Bound clients read
 * the running flag, set around each intent, through Binder.
 */
package mobi.fenririx.mobile.decorations;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import mobi.fenririx.common.Log;
import mobi.fenririx.common.Utils;
import mobi.fenririx.common.db.DbSpecAbstract;
import mobi.fenririx.common.http.HttpClient;
import mobi.fenririx.common.http.results.FileResult;
import mobi.fenririx.common.message.Message;
import mobi.fenririx.mobile.model.api.ApiResponseHandler;
import mobi.fenririx.mobile.model.api.DataParser;
import mobi.fenririx.mobile.model.api.ResponseParserDefault;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Downloads the decorations catalog: the groups, filters, frames and hearts rows, and the files
 * they name (icons, images, bottom images, group preview icons) into the files dir, where
 * CardDecoration.getFile finds them. A file is fetched when its row is new, its version changed
 * or it is missing; with MODE "restore" in the start intent also when its size differs from the
 * size recorded at its download. The catalog replaces the stored one only when every file came.
 * DecorationsUpdated is posted after each run, whether it succeeded or not.
 */
public abstract class DecorationsSyncServiceAbstract extends IntentService {
	public static final String EXTRA_MODE = "MODE";
	public static final String MODE_RESTORE = "restore";

	private static final String CATALOG_URL = "https://photoapp.example/api/v3/decorations";

	private final Binder binder = new Binder();
	/**
	 * Volatile because the worker thread writes it while the Binder reads it from other threads.
	 */
	private volatile boolean running;

	public DecorationsSyncServiceAbstract() {
		super("DecorationsSyncService");
	}

	protected abstract HttpClient getHttpClient();

	protected abstract SQLiteDatabase getDb();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Set per intent; with several intents queued it drops to false briefly between them.
		running = true;
		try {
			// A missing extra gives null, and MODE_RESTORE.equals(null) is false, so that is an
			// ordinary sync.
			sync(MODE_RESTORE.equals(intent.getStringExtra(EXTRA_MODE)));
		} catch (Exception e) {
			Log.e("Decorations sync failed", e);
		} finally {
			running = false;
			// Posted in finally, so listeners hear of failed runs too and have to re-read the
			// database rather than assume it changed.
			new DecorationsUpdated().post();
		}
	}

	private void sync(boolean restore) throws IOException {
		// The request blocks, which is acceptable because IntentService runs this off the main
		// thread; a failed request throws and skips everything below.
		Map<String, List<Map<String, Object>>> catalog = getHttpClient().execute(CATALOG_URL,
				new ApiResponseHandler<Map<String, List<Map<String, Object>>>>(
						new ResponseParserDefault<Map<String, List<Map<String, Object>>>>(catalogParser)));
		SQLiteDatabase db = getDb();
		DbSpecAbstract.Table decorations = Decorations.Db.tableSpec();
		DbSpecAbstract.Table frames = Frame.tableSpec();
		DbSpecAbstract.Table hearts = Heart.tableSpec();
		DbSpecAbstract.Table groups = Group.tableSpec();
		// Rows from the last sync, keyed by _id, to compare versions and sizes against; hearts are
		// not read because no heart file is fetched.
		Map<Long, ContentValues> stored = read(db, decorations.name);
		Map<Long, ContentValues> storedFrames = read(db, frames.name);
		Map<Long, ContentValues> storedGroups = read(db, groups.name);
		// The insertion order here is the order of the deletes and inserts below. Every table gets
		// an entry, even an empty list, so a table the catalog leaves out is still cleared.
		Map<String, List<ContentValues>> rows = new LinkedHashMap<String, List<ContentValues>>();
		for (DbSpecAbstract.Table table : new DbSpecAbstract.Table[] {decorations, frames, hearts, groups}) {
			rows.put(table.name, new ArrayList<ContentValues>());
		}

		for (Map<String, Object> item : items(catalog, "groups")) {
			ContentValues group = values(item, groups);
			// Groups pass no size column and restore false, so a group icon is fetched only when
			// the group is new, the file is missing or icon_version changed.
			fetch(group, storedGroups.get(group.getAsLong("_id")), "preview_icon", "icon_res_id", "icon_version", null, false);
			rows.get(groups.name).add(group);
		}
		// types and lists are parallel: items of the "filters" list become TYPE_FILTER rows, and
		// so on.
		int[] types = {Decorations.Db.TYPE_FILTER, Decorations.Db.TYPE_FRAME, Decorations.Db.TYPE_HEART};
		String[] lists = {"filters", "frames", "hearts"};
		for (int i = 0; i < types.length; i++) {
			for (Map<String, Object> item : items(catalog, lists[i])) {
				ContentValues row = values(item, decorations);
				// Put after values, so the list an item came from decides the type even if the
				// item has a field of that name.
				row.put(Decorations.Db.TYPE, types[i]);
				Long id = row.getAsLong(Decorations.Db.ID);
				// was is null for a decoration new to the catalog, which forces every fetch for
				// it.
				ContentValues was = stored.get(id);
				// A column without a URL skips its fetch.
				fetch(row, was, Decorations.Db.ICON, Decorations.Db.ICON_RES_ID, Decorations.Db.ICON_VERSION, Decorations.Db.ICON_SIZE, restore);
				fetch(row, was, Decorations.Db.IMAGE, Decorations.Db.IMAGE_RES_ID, Decorations.Db.IMAGE_VERSION, Decorations.Db.IMAGE_SIZE, restore);
				rows.get(decorations.name).add(row);
				// A frame also gets a frames row under the same _id, built from a converted copy
				// of the item and with its own bottom image fetched.
				if (types[i] == Decorations.Db.TYPE_FRAME) {
					ContentValues frame = values(frameItem(item), frames);
					fetch(frame, storedFrames.get(id), "bottom_image", "bottom_image_res_id", "bottom_image_version", "bottom_image_size", restore);
					rows.get(frames.name).add(frame);
				} else if (types[i] == Decorations.Db.TYPE_HEART) {
					// A heart's extra row takes only the id and shader fields of the item and has
					// no file to fetch.
					rows.get(hearts.name).add(values(item, hearts));
				}
			}
		}

		// Reached only when every download above succeeded, so a failed fetch never leaves a
		// half-written catalog.
		db.beginTransaction();
		try {
			for (Map.Entry<String, List<ContentValues>> table : rows.entrySet()) {
				// Each table is emptied and refilled, so rows dropped from the catalog disappear.
				// insertOrThrow makes a bad row, such as a duplicate _id, throw out of the loop,
				// and the whole transaction is rolled back.
				db.delete(table.getKey(), null, null);
				for (ContentValues row : table.getValue()) {
					db.insertOrThrow(table.getKey(), null, row);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			// Without setTransactionSuccessful, endTransaction rolls every change back.
			db.endTransaction();
		}
	}

	/**
	 * Fetches the file that urlCol names unless a drawable (resIdCol) stands in for it, and puts
	 * the size to record into sizeCol: the downloaded size, or the one recorded before.
	 */
	private void fetch(ContentValues row, ContentValues was, String urlCol, String resIdCol, String versionCol, String sizeCol, boolean restore) throws IOException {
		String url = row.getAsString(urlCol);
		// With a drawable of that name no file is needed, and sizeCol is left as values set it.
		if (url == null || CardDecoration.isResource(this, row.getAsString(resIdCol))) {
			return;
		}
		File file = CardDecoration.getFile(this, url);
		// The size recorded by the last sync, or null for a new row or a file column that has no
		// size column.
		Long size = was == null || sizeCol == null ? null : was.getAsLong(sizeCol);
		// Examples: stored version 3, catalog version 4, so download. Same version, file present,
		// restore on, recorded size 1000 but file 900 bytes, so download. The same case without
		// restore downloads nothing and keeps 1000.
		boolean download = was == null || !file.isFile()
				|| !Utils.equals(row.getAsInteger(versionCol), was.getAsInteger(versionCol))
				|| restore && size != null && file.length() != size;
		if (download) {
			getHttpClient().execute(url, new FileResult(file));
			// A failed download shows here only as a missing file; the exception aborts the whole
			// sync before the transaction.
			if (!file.isFile()) {
				throw new IOException("Can't download " + url);
			}
			// The new length becomes the recorded size, which later restore runs and
			// countCorruptFiles compare with.
			size = file.length();
		}
		if (sizeCol != null) {
			// A row stored without a size and not downloaded again gets null here.
			row.put(sizeCol, size);
		}
	}

	/**
	 * The catalog gives a frame's colours as "#AARRGGBB" or "#RRGGBB" and its shadow type by
	 * name; the frames table keeps colour ints and the ordinal of Frame.Shadow.
	 */
	private static Map<String, Object> frameItem(Map<String, Object> item) {
		// Works on a copy, so the item passed in is left unchanged.
		Map<String, Object> frame = new HashMap<String, Object>(item);
		for (String col : new String[] {"text_color", "text_shadow_color"}) {
			if (frame.get(col) instanceof String) {
				// Color.parseColor gives a signed int, for example "#FFFF0000" gives -65536. It is
				// widened to long because values stores every number that is not a double as Long.
				// An unparsable colour throws and fails the sync.
				frame.put(col, (long) Color.parseColor((String) frame.get(col)));
			}
		}
		if (frame.get("text_shadow_type") instanceof String) {
			// Locale.US makes the upper-casing independent of the device locale, so "outer"
			// becomes OUTER, ordinal 1. An unknown name makes valueOf throw and fails the sync.
			String shadow = ((String) frame.get("text_shadow_type")).toUpperCase(Locale.US);
			frame.put("text_shadow_type", (long) Frame.Shadow.valueOf(shadow).ordinal());
		}
		return frame;
	}

	/**
	 * The catalog fields that are columns of the table; the field "id" goes to _id.
	 */
	private static ContentValues values(Map<String, Object> item, DbSpecAbstract.Table table) {
		ContentValues values = new ContentValues();
		for (DbSpecAbstract.Col col : table.cols) {
			// Every other column takes the field of the same name.
			String field = col.name.equals("_id") ? "id" : col.name;
			// An absent field leaves the column out, so the insert uses the column default; a
			// field present as null is stored as NULL.
			if (!item.containsKey(field)) {
				continue;
			}
			Object value = item.get(field);
			if (value == null) {
				values.putNull(col.name);
			} else if (value instanceof String) {
				values.put(col.name, (String) value);
			} else if (value instanceof Double) {
				values.put(col.name, (Double) value);
			} else {
				// Any other value is taken as Long; value() yields Long for integers and booleans,
				// and frameItem yields Long for its conversions.
				values.put(col.name, (Long) value);
			}
		}
		return values;
	}

	private static Map<Long, ContentValues> read(SQLiteDatabase db, String table) {
		Map<Long, ContentValues> rows = new HashMap<Long, ContentValues>();
		Cursor c = db.query(table, null, null, null, null, null, null);
		try {
			while (c.moveToNext()) {
				ContentValues row = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(c, row);
				// Keyed by the Long _id, which every table read here has.
				rows.put(row.getAsLong("_id"), row);
			}
		} finally {
			c.close();
		}
		return rows;
	}

	private static List<Map<String, Object>> items(Map<String, List<Map<String, Object>>> catalog, String list) {
		List<Map<String, Object>> items = catalog.get(list);
		// A list missing from the reply counts as empty, so its table ends up emptied.
		return items != null ? items : Collections.<Map<String, Object>>emptyList();
	}

	/**
	 * Reads the data of the reply, {"groups": [...], "filters": [...], "frames": [...],
	 * "hearts": [...]}, into lists of items; an item maps its field names to strings, longs
	 * (booleans as 1 and 0), doubles or null.
	 */
	private static final DataParser<Map<String, List<Map<String, Object>>>> catalogParser = new DataParser<Map<String, List<Map<String, Object>>>>() {
		@Override
		public Map<String, List<Map<String, Object>>> parse(JsonParser jp) throws JsonParseException, IOException {
			Map<String, List<Map<String, Object>>> catalog = new HashMap<String, List<Map<String, Object>>>();
			// The first token must open an object, or parsing fails and the sync stops with no
			// changes.
			if (jp.nextToken() != JsonToken.START_OBJECT) {
				throw new JsonParseException("Catalog expected", jp.getCurrentLocation());
			}
			// Each field of the top object names a list, and its value must be an array; the loop
			// ends at the object's closing brace.
			while (jp.nextToken() == JsonToken.FIELD_NAME) {
				String list = jp.getCurrentName();
				List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
				if (jp.nextToken() != JsonToken.START_ARRAY) {
					throw new JsonParseException("List expected", jp.getCurrentLocation());
				}
				// Reads objects until the array's closing bracket.
				while (jp.nextToken() == JsonToken.START_OBJECT) {
					Map<String, Object> item = new HashMap<String, Object>();
					while (jp.nextToken() == JsonToken.FIELD_NAME) {
						String field = jp.getCurrentName();
						// A repeated field keeps its last value.
						item.put(field, value(jp, jp.nextToken()));
					}
					items.add(item);
				}
				// A repeated list name replaces the earlier list.
				catalog.put(list, items);
			}
			return catalog;
		}
	};

	private static Object value(JsonParser jp, JsonToken token) throws IOException {
		switch (token) {
			case VALUE_STRING:
				return jp.getText();
			case VALUE_NUMBER_INT:
				return jp.getLongValue();
			case VALUE_NUMBER_FLOAT:
				return jp.getDoubleValue();
			case VALUE_TRUE:
				return 1L;
			case VALUE_FALSE:
				return 0L;
			default:
				// Nested objects and arrays are skipped whole and read as null; a JSON null also
				// ends up here as null.
				jp.skipChildren();
				return null;
		}
	}

	public class Binder extends android.os.Binder {
		/**
		 * True while a sync runs.
		 */
		public boolean isRunning() {
			// A queued intent that has not started yet reads as false.
			return running;
		}
	}

	/**
	 * Posted when a sync has ended; the catalog in the database may have changed.
	 */
	public static class DecorationsUpdated extends Message {
	}
}
