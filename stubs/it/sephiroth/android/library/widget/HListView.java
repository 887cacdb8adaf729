// Stands in for it.sephiroth.android.library.widget.HListView (not served by any registry); all
// its work is in AbsHListView.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HListView extends AbsHListView {
	/**
	 * The library's HListView has three constructors, taking a Context alone, with an
	 * AttributeSet, and with a default style as well; only this two-argument one is here.
	 */
	public HListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
