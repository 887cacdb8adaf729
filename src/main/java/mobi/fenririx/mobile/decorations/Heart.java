/*
 * Holds a shader decoration and its texture, and counts at most two corrupt files: the preview
 * icon and the texture. The hearts table keeps only the shader beside the shared decorations row,
 * joined on _id.
 */
package mobi.fenririx.mobile.decorations;

import android.content.Context;

import mobi.fenririx.common.db.DbSpecAbstract;

/**
 * A shader decoration from the catalog, with one texture: a drawable named by resIdString or the
 * downloaded file of textureUrl.
 */
public class Heart extends CardDecoration {
	public String shaderSrc;
	public String textureUrl;
	public String resIdString;
	public int textureVersion;
	public int textureSize;
	public int type;

	public Heart() {
	}

	/**
	 * A built-in heart gets only its shader; with no textureUrl, corrupt adds nothing for the
	 * texture.
	 */
	Heart(int id, String name, int previewIconId, int titleId, String shaderSrc) {
		super(id, name, previewIconId, titleId);
		this.shaderSrc = shaderSrc;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public int countCorruptFiles(Context context) {
		return super.countCorruptFiles(context) + corrupt(context, textureUrl, resIdString, textureSize);
	}

	/**
	 * The hearts table: the columns of a heart beyond its decorations row, joined on _id.
	 */
	public static DbSpecAbstract.Table tableSpec() {
		// The sync builds a heart's row from the catalog item's id and shader fields alone.
		return new DbSpecAbstract.Table("hearts", new DbSpecAbstract.Col[] {
				new DbSpecAbstract.Col("_id", "INTEGER PRIMARY KEY"),
				new DbSpecAbstract.Col("shader", "TEXT"),
		});
	}
}
