/*
 * A plain holder for one group, plus the spec of groups_table, which DbSpec creates and the sync
 * fills. The sync records no size for group icons, so the table has no size column, and a group's
 * icon is fetched again only when the group is new, the file is missing or icon_version changed.
 */
package mobi.fenririx.mobile.decorations;

import mobi.fenririx.common.db.DbSpecAbstract;

/**
 * A group of decorations. A group under parent 3 that is purchasable is a pack for sale; pack
 * names the pack a group belongs to. previewIcon, storeIcon and the ";"-separated previewCards
 * are URLs; price comes from the store.
 */
public class Group {
	public long id;
	public long parent;
	public int sortOrder;
	public String name;
	public String title;
	public int version;
	public boolean expanded;
	public int previewIconId;
	public String previewIcon;
	public String previewIconIdString;
	public int previewIconVersion;
	public long pack;
	public boolean isPurchasable;
	public String previewCards;
	public String storeIcon;
	/**
	 * No column holds the price, so it lives only in the object.
	 */
	public String price;

	public static DbSpecAbstract.Table tableSpec() {
		// The sync copies catalog fields into these columns by name, with the catalog's id going
		// to _id; booleans arrive as 1 and 0 in the INTEGER columns.
		return new DbSpecAbstract.Table("groups_table", new DbSpecAbstract.Col[] {
				new DbSpecAbstract.Col("_id", "INTEGER PRIMARY KEY"),
				new DbSpecAbstract.Col("parent", "INTEGER"),
				new DbSpecAbstract.Col("sort", "INTEGER"),
				new DbSpecAbstract.Col("name", "TEXT"),
				new DbSpecAbstract.Col("title", "TEXT"),
				new DbSpecAbstract.Col("version", "INTEGER"),
				new DbSpecAbstract.Col("expanded", "INTEGER"),
				new DbSpecAbstract.Col("preview_icon", "TEXT"),
				new DbSpecAbstract.Col("icon_res_id", "TEXT"),
				new DbSpecAbstract.Col("icon_version", "INTEGER"),
				new DbSpecAbstract.Col("pack", "INTEGER"),
				new DbSpecAbstract.Col("is_purchasable", "INTEGER"),
				new DbSpecAbstract.Col("preview_cards", "TEXT"),
				new DbSpecAbstract.Col("store_icon", "TEXT"),
		});
	}
}
