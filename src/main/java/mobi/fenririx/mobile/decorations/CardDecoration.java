/*
 * Checks a decoration's downloaded files: each file lives under files/decorations, named from its
 * URL's hash. A file is sound when a drawable named by its resource-id string replaces it, or when
 * it exists with the size the sync recorded. Subclasses add their own files to countCorruptFiles
 * through corrupt. The sync service calls getFile and isResource too, so both sides agree on where
 * a file lives.
 */
package mobi.fenririx.mobile.decorations;

import android.content.Context;

import java.io.File;

/**
 * What every decoration has: its id, group, titles, preview icon and the catalog's flags. A
 * built-in decoration names its icon and title by resource id; a downloaded one has a title and
 * the URL of its icon, whose file the sync keeps under the files dir (see getFile).
 */
public abstract class CardDecoration {
	public int id;
	public long group;
	public String name;
	public String title;
	public int titleId;
	public int previewIconId;
	public String previewIconUrl;
	public String previewIconIdString;
	public int previewIconVersion;
	/**
	 * Byte size recorded by the sync; a file of any other length counts as corrupt.
	 */
	public int previewIconSize;
	public int sortOrder;
	public boolean available;
	public boolean logInToUnlock;
	public int version;
	public boolean isFree;
	public long createdOn;
	public long updatedOn;

	protected CardDecoration() {
	}

	/**
	 * A built-in decoration, available and free.
	 */
	protected CardDecoration(int id, String name, int previewIconId, int titleId) {
		this.id = id;
		this.name = name;
		this.previewIconId = previewIconId;
		this.titleId = titleId;
		this.available = true;
		this.isFree = true;
	}

	public boolean hasCorruption(Context context) {
		return countCorruptFiles(context) > 0;
	}

	/**
	 * The downloaded files of this decoration that are missing or whose size differs from the
	 * size the sync recorded.
	 */
	public int countCorruptFiles(Context context) {
		return corrupt(context, previewIconUrl, previewIconIdString, previewIconSize);
	}

	/**
	 * The local copy of a catalog file, named after its URL. Null for a null URL.
	 */
	public static File getFile(Context context, String url) {
		// The name is the unsigned hex of String.hashCode; for example a hash of -1 gives
		// "ffffffff".
		return url == null ? null : new File(new File(context.getFilesDir(), "decorations"), Integer.toHexString(url.hashCode()));
	}

	static String getPath(Context context, String url) {
		return url == null ? null : getFile(context, url).getPath();
	}

	/**
	 * True when the name is a drawable of the app, which then stands in for the file.
	 */
	static boolean isResource(Context context, String resIdString) {
		// getIdentifier returns 0 when no drawable has that name.
		return resIdString != null && context.getResources().getIdentifier(resIdString, "drawable", context.getPackageName()) != 0;
	}

	/**
	 * Returns 0 or 1 so that callers can add up the results; with no URL there is no file to
	 * check.
	 */
	static int corrupt(Context context, String url, String resIdString, int size) {
		if (url == null || isResource(context, resIdString)) {
			return 0;
		}
		File file = getFile(context, url);
		// A missing file, a directory or a length other than size each count as corrupt.
		return file.isFile() && file.length() == size ? 0 : 1;
	}
}
