/*
 * Each entry is a white TextView with its icon to the left. setTags and setTagsButtonMode both
 * begin by clearing all children, so whichever ran last decides the content. An unknown tag gets
 * icon 0 from TagUiUtils, which sets no drawable, and shows its text alone.
 */
package mobi.fenririx.mobile.ui.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobi.fenririx.common.Ui;
import mobi.fenririx.mobile.common.R;
import mobi.fenririx.mobile.ui.common.TagUiUtils;

/**
 * Shows a picture's first three tags in a row, known tags with their icon. In button mode it shows
 * a single prompt to add tags instead. Taps go to the view's own click listener.
 */
public class ThreeTagsView extends LinearLayout {

	private static final int MAX_TAGS = 3;

	private final TagUiUtils tagUiUtils = new TagUiUtils();

	public ThreeTagsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
	}

	/**
	 * tags must not be null; an empty array leaves the row empty.
	 */
	public void setTags(String[] tags) {
		removeAllViews();
		// Stops at the shorter of the array and MAX_TAGS; five tags show the first three.
		for (int i = 0; i < tags.length && i < MAX_TAGS; i++) {
			addTagView(tagUiUtils.getSmallIcon(tags[i]), tags[i]);
		}
	}

	/**
	 * Button mode replaces the tags with the prompt; leaving it shows nothing until setTags.
	 */
	public void setTagsButtonMode(boolean buttonMode) {
		removeAllViews();
		if (buttonMode) {
			addTagView(R.drawable.edit_tags, getContext().getString(R.string.tap_3_tags_text));
		}
	}

	private void addTagView(int iconResId, String text) {
		TextView view = new TextView(getContext());
		view.setText(text);
		view.setTextColor(Color.WHITE);
		view.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
		// One value serves as both the gap between icon and text and the padding on all four
		// sides.
		int padding = Ui.toPixels(getContext(), 4);
		view.setCompoundDrawablePadding(padding);
		view.setPadding(padding, padding, padding, padding);
		view.setGravity(Gravity.CENTER_VERTICAL);
		addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}
}
