/*
 * Gives a frame's top and bottom images through Decorations.getImage, each from a drawable or the
 * local file of its URL, and counts up to three corrupt files: preview icon, top image and bottom
 * image. The frames table holds the bottom image and text style of catalog frames; the sync fills
 * it from the same catalog item as the decorations row, converting colours and shadow names first.
 * A built-in frame gets only a top drawable and a text style, so it is never compound.
 */
package mobi.fenririx.mobile.decorations;

import android.content.Context;
import android.graphics.Bitmap;

import mobi.fenririx.common.db.DbSpecAbstract;

/**
 * An image drawn around the picture, with the caption's text style. A compound frame has a top
 * and a bottom image; each is a drawable (by id or name) or the downloaded file of its URL.
 */
public class Frame extends CardDecoration {
	/**
	 * How the caption's shadow is drawn. Rows keep the ordinal, so constants are only added at
	 * the end.
	 */
	public enum Shadow {
		/**
		 * Stored ordinals: NONE 0, OUTER 1, STROKE 2; the sync upper-cases the catalog's name
		 * before looking it up.
		 */
		NONE,
		OUTER,
		STROKE,
	}

	public int topResourceId;
	public String topImageUrl;
	public String topResourceIdString;
	public int topImageVersion;
	/**
	 * topImageSize and bottomImageSize are the byte sizes the files should have; any other length
	 * counts as corrupt.
	 */
	public int topImageSize;
	public String bottomImageUrl;
	public String botResourceIdString;
	public int bottomImageVersion;
	public int bottomImageSize;

	/**
	 * textColor and textShadowColor are ARGB ints; the sync converts the catalog's colour strings
	 * with Color.parseColor.
	 */
	public int textColor;
	public int textShadowColor;
	public float textShadowOffsetX;
	public float textShadowOffsetY;
	public float textShadowRadius;
	public Shadow shadowType;
	public String typeface;
	public int textStyle;

	public Frame() {
	}

	Frame(int id, String name, int previewIconId, int titleId, int topResourceId, int textColor, int textShadowColor,
			float textShadowOffsetX, float textShadowOffsetY, float textShadowRadius, Shadow shadowType, String typeface, int textStyle) {
		super(id, name, previewIconId, titleId);
		this.topResourceId = topResourceId;
		this.textColor = textColor;
		this.textShadowColor = textShadowColor;
		this.textShadowOffsetX = textShadowOffsetX;
		this.textShadowOffsetY = textShadowOffsetY;
		this.textShadowRadius = textShadowRadius;
		this.shadowType = shadowType;
		this.typeface = typeface;
		this.textStyle = textStyle;
	}

	public boolean isCompound() {
		// Either a URL or a drawable name for the bottom makes a frame compound; there is no
		// bottom drawable id, so the built-in constructor never makes one.
		return bottomImageUrl != null || botResourceIdString != null;
	}

	public Bitmap getImage(Context context) {
		return Decorations.getImage(context, topResourceId, topResourceIdString, getPath(context, topImageUrl));
	}

	public Bitmap getImage(Context context, int width, int height) {
		return Decorations.getImage(context, topResourceId, topResourceIdString, getPath(context, topImageUrl), width, height);
	}

	public Bitmap getBottomImage(Context context) {
		// Passes 0 as the drawable id, since a bottom image has only a drawable name or a URL.
		return Decorations.getImage(context, 0, botResourceIdString, getPath(context, bottomImageUrl));
	}

	public Bitmap getBottomImage(Context context, int width, int height) {
		return Decorations.getImage(context, 0, botResourceIdString, getPath(context, bottomImageUrl), width, height);
	}

	@Override
	public int countCorruptFiles(Context context) {
		// Each term is 0 or 1, so the total runs from 0 to 3; an absent URL adds nothing.
		return super.countCorruptFiles(context)
				+ corrupt(context, topImageUrl, topResourceIdString, topImageSize)
				+ corrupt(context, bottomImageUrl, botResourceIdString, bottomImageSize);
	}

	/**
	 * The frames table: the columns of a frame beyond its decorations row, joined on _id.
	 */
	public static DbSpecAbstract.Table tableSpec() {
		// The column names double as catalog field names, since the sync copies fields into
		// columns by name. Colours and shadow type are stored as INTEGER after conversion, offsets
		// and radius as REAL.
		return new DbSpecAbstract.Table("frames", new DbSpecAbstract.Col[] {
				new DbSpecAbstract.Col("_id", "INTEGER PRIMARY KEY"),
				new DbSpecAbstract.Col("bottom_image", "TEXT"),
				new DbSpecAbstract.Col("bottom_image_res_id", "TEXT"),
				new DbSpecAbstract.Col("bottom_image_version", "INTEGER"),
				new DbSpecAbstract.Col("bottom_image_size", "INTEGER"),
				new DbSpecAbstract.Col("text_color", "INTEGER"),
				new DbSpecAbstract.Col("text_shadow_color", "INTEGER"),
				new DbSpecAbstract.Col("text_shadow_offset_x", "REAL"),
				new DbSpecAbstract.Col("text_shadow_offset_y", "REAL"),
				new DbSpecAbstract.Col("text_shadow_radius", "REAL"),
				new DbSpecAbstract.Col("text_shadow_type", "INTEGER"),
				new DbSpecAbstract.Col("typeface", "TEXT"),
				new DbSpecAbstract.Col("text_style", "INTEGER"),
		});
	}
}
