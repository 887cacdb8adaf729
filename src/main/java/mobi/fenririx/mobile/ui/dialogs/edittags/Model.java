/*
 * Holds the ordered ParsedTextItem list that the tag dialog edits in two ways. Parsed text
 * replaces the whole list through setItems or setItemsForceUpdate, and single tags are edited
 * through setTags, addTag, removeTag and clear. Every mutating path ends in notifyChanged, so one
 * listener sees all changes. Tags that TagUiUtils knows become image items on append, and image
 * items it does not know are turned back into text items on replacement. The getters return fresh
 * lists, so callers cannot reorder the stored items.
 */
package mobi.fenririx.mobile.ui.dialogs.edittags;

import java.util.ArrayList;
import java.util.List;

import mobi.fenririx.mobile.ui.common.TagUiUtils;

/**
 * The parsed items of the tags text: tags and the separators between them. Known tags are image
 * tags, other words text tags. The listener hears every change.
 */
public class Model {

	public interface OnChangedListener {
		void onChanged();
	}

	private static final String SEPARATOR = " ";

	private final TagUiUtils tagUiUtils;

	/**
	 * Tags and separators in text order. After setTags each tag is followed by one separator, but
	 * setItems stores the parser's runs as given, so runs such as ", " or a leading separator can
	 * appear.
	 */
	private final List<ParsedTextItem> items = new ArrayList<ParsedTextItem>();

	/**
	 * Optional; notifyChanged skips the call while this is null.
	 */
	private OnChangedListener onChangedListener;

	public Model(TagUiUtils tagUiUtils) {
		this.tagUiUtils = tagUiUtils;
	}

	public void setOnChangedListener(OnChangedListener onChangedListener) {
		this.onChangedListener = onChangedListener;
	}

	public List<ParsedTextItem> getItems() {
		return new ArrayList<ParsedTextItem>(items);
	}

	public List<ParsedTextItem> getNonSeparatorItems() {
		List<ParsedTextItem> result = new ArrayList<ParsedTextItem>();
		for (ParsedTextItem item : items) {
			if (!item.isSeparator()) {
				result.add(item);
			}
		}
		return result;
	}

	/**
	 * Each tag is followed by a separator, so "cat" and "dog" read "cat dog ".
	 */
	public void setTags(String[] tags) {
		items.clear();
		for (String tag : tags) {
			// Empty strings are skipped and add neither a tag nor a separator; a null element
			// would throw.
			if (tag.length() > 0) {
				appendTag(tag);
			}
		}
		notifyChanged();
	}

	public void clear() {
		items.clear();
		notifyChanged();
	}

	public boolean hasTag(String tag) {
		return indexOfTag(tag) != -1;
	}

	public void addTag(String tag) {
		// A separator is inserted only when the list ends with a tag, which setItems can leave.
		// With "cat dog " already ending in a separator, adding "fox" gives "cat dog fox ". A tag
		// already present is appended again; hasTag answers that question separately.
		if (!items.isEmpty() && !items.get(items.size() - 1).isSeparator()) {
			items.add(new ParsedTextItem(ParsedTextItem.Type.SEPARATOR, SEPARATOR));
		}
		appendTag(tag);
		notifyChanged();
	}

	/**
	 * Removes the tag together with the separator that follows it.
	 */
	public void removeTag(String tag) {
		// Only the first match is removed. For "cat dog " and "cat", index 0 goes, then the
		// separator that moved to index 0 goes, leaving "dog ". A last tag with no separator after
		// it is removed alone. A missing tag leaves both the list and the listener untouched.
		int index = indexOfTag(tag);
		if (index != -1) {
			items.remove(index);
			if (index < items.size() && items.get(index).isSeparator()) {
				items.remove(index);
			}
			notifyChanged();
		}
	}

	/**
	 * Tells the listener only when the items differ from the current ones in text or type.
	 */
	public void setItems(List<ParsedTextItem> newItems) {
		// Checking comes first, so an icon whose tag became unknown counts as a change of type
		// even when its text is unchanged.
		List<ParsedTextItem> checked = checkImageTags(newItems);
		if (!sameItems(checked)) {
			replaceItems(checked);
		}
	}

	/**
	 * Unlike setItems, this skips the comparison, so the listener hears a change even for
	 * identical items.
	 */
	public void setItemsForceUpdate(List<ParsedTextItem> newItems) {
		replaceItems(checkImageTags(newItems));
	}

	/**
	 * Item references are stored as given, so a later change to an item's type field shows in the
	 * model.
	 */
	private void replaceItems(List<ParsedTextItem> newItems) {
		items.clear();
		items.addAll(newItems);
		notifyChanged();
	}

	/**
	 * An icon left over a word that is no longer a known tag (for example "ca" after deleting
	 * from "cat") makes it a text tag.
	 */
	private List<ParsedTextItem> checkImageTags(List<ParsedTextItem> newItems) {
		List<ParsedTextItem> result = new ArrayList<ParsedTextItem>();
		for (ParsedTextItem item : newItems) {
			// Only image tags are checked; a text tag that matches a known tag is never promoted
			// here.
			if (item.type == ParsedTextItem.Type.IMAGE_TAG && !tagUiUtils.hasTag(item.text)) {
				item = new ParsedTextItem(ParsedTextItem.Type.TEXT_TAG, item.text);
			}
			result.add(item);
		}
		return result;
	}

	private boolean sameItems(List<ParsedTextItem> newItems) {
		if (newItems.size() != items.size()) {
			return false;
		}
		for (int i = 0; i < newItems.size(); i++) {
			ParsedTextItem newItem = newItems.get(i);
			ParsedTextItem item = items.get(i);
			// Items are compared by type and text at each position, not by identity, so fresh
			// parser output equal to the current list causes no notification.
			if (newItem.type != item.type || !newItem.text.equals(item.text)) {
				return false;
			}
		}
		return true;
	}

	private void appendTag(String tag) {
		ParsedTextItem.Type type = tagUiUtils.hasTag(tag) ? ParsedTextItem.Type.IMAGE_TAG : ParsedTextItem.Type.TEXT_TAG;
		items.add(new ParsedTextItem(type, tag));
		items.add(new ParsedTextItem(ParsedTextItem.Type.SEPARATOR, SEPARATOR));
	}

	private int indexOfTag(String tag) {
		for (int i = 0; i < items.size(); i++) {
			ParsedTextItem item = items.get(i);
			// Matching uses String.equals, so it is exact and case-sensitive, and separators never
			// match.
			if (!item.isSeparator() && item.text.equals(tag)) {
				return i;
			}
		}
		return -1;
	}

	private void notifyChanged() {
		if (onChangedListener != null) {
			onChangedListener.onChanged();
		}
	}
}
