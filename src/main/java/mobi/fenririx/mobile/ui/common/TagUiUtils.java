/*
 * TAGS, ICONS and SELECTED_ICONS run in parallel: a tag's index in TAGS picks its entry in both
 * icon arrays, so all three must keep the same length and order. Lookups are a linear scan with
 * equals, which is case-sensitive. An unknown or null tag yields index -1, and the icon getters
 * then return 0.
 */
package mobi.fenririx.mobile.ui.common;

import java.util.ArrayList;
import java.util.List;

import mobi.fenririx.mobile.common.R;

/**
 * The known tags, in the order the tags list shows them, with their icons. A known tag is shown
 * as its icon; any other word stays a text tag.
 */
public class TagUiUtils {

	private static final String[] TAGS = {
		"friends", "family", "love", "food", "travel", "nature",
		"party", "pets", "selfie", "sport", "city", "sea"
	};

	private static final int[] ICONS = {
		R.drawable.t_1, R.drawable.t_2, R.drawable.t_3, R.drawable.t_4, R.drawable.t_5, R.drawable.t_6,
		R.drawable.t_7, R.drawable.t_8, R.drawable.t_9, R.drawable.t_10, R.drawable.t_11, R.drawable.t_12
	};

	/**
	 * The same icons marked as chosen, for the tags already picked.
	 */
	private static final int[] SELECTED_ICONS = {
		R.drawable.t_1_p, R.drawable.t_2_p, R.drawable.t_3_p, R.drawable.t_4_p, R.drawable.t_5_p, R.drawable.t_6_p,
		R.drawable.t_7_p, R.drawable.t_8_p, R.drawable.t_9_p, R.drawable.t_10_p, R.drawable.t_11_p, R.drawable.t_12_p
	};

	public List<String> getTags() {
		// A fresh list each call, so callers may change it without touching TAGS.
		List<String> tags = new ArrayList<String>();
		for (String tag : TAGS) {
			tags.add(tag);
		}
		return tags;
	}

	public boolean hasTag(String tag) {
		return indexOf(tag) != -1;
	}

	/**
	 * Returns 0 for a tag that is not known.
	 */
	public int getSmallIcon(String tag) {
		int index = indexOf(tag);
		// Example: "food" sits at index 3 and gives ICONS[3], R.drawable.t_4; "Food" differs in
		// case, so it gives -1 and then 0.
		return index != -1 ? ICONS[index] : 0;
	}

	public int getSelectedIcon(String tag) {
		int index = indexOf(tag);
		// Same lookup as getSmallIcon, but read from SELECTED_ICONS, again 0 for an unknown tag.
		return index != -1 ? SELECTED_ICONS[index] : 0;
	}

	private static int indexOf(String tag) {
		for (int i = 0; i < TAGS.length; i++) {
			// The array entry is the receiver of equals, so a null tag compares false instead of
			// throwing.
			if (TAGS[i].equals(tag)) {
				return i;
			}
		}
		return -1;
	}
}
