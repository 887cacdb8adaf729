/*
 * ScrollingSelectorAdapter calls these from row taps; a pack-locked decoration's tap goes to the
 * shop and never reaches onDecorationItemClick.
 */
package mobi.fenririx.mobile.ui.edit.adapter;

import mobi.fenririx.mobile.decorations.CardDecoration;

/**
 * Taps on the rows of the selector: a decoration, a group header, the retry row.
 */
public interface OnItemClickListener {
	void onDecorationItemClick(Mode mode, CardDecoration item);

	/**
	 * index is the header's row after the group was opened or closed.
	 */
	void onGroupItemClick(int index, boolean isExpanded);

	void onRetryClick();
}
