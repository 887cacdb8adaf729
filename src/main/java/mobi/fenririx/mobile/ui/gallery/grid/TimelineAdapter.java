/*
 * Adds nothing to ThreeColumnsAdapter but a constructor that takes the context.
 */
package mobi.fenririx.mobile.ui.gallery.grid;

import android.content.Context;

import mobi.fenririx.mobile.ui.common.ThreeColumnsAdapter;

/**
 * Lays the gallery's pictures out in rows of three, in the source adapter's order, newest first.
 */
public class TimelineAdapter extends ThreeColumnsAdapter {

	public TimelineAdapter(Context context) {
		super(context);
	}
}
