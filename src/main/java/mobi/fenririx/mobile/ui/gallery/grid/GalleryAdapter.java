/*
 * Reuses the gallery list adapter with a smaller thumbnail size.
 */
package mobi.fenririx.mobile.ui.gallery.grid;

import android.content.Context;

import mobi.fenririx.mobile.ui.common.ThreeColumnsAdapter;
import mobi.fenririx.mobile.ui.gallery.ListAdapter;
import mobi.fenririx.mobile.ui.gallery.OnItemClickListener;

/**
 * The phone's pictures as the cells of the grid, with thumbnails the size of a cell.
 */
public class GalleryAdapter extends ListAdapter {

	public GalleryAdapter(Context context, OnItemClickListener onItemClickListener) {
		// Thumbnails take the estimated cell size of a three-column grid instead of the full
		// screen width.
		super(context, onItemClickListener, ThreeColumnsAdapter.estimateCellSize(context.getResources().getDisplayMetrics()));
	}
}
