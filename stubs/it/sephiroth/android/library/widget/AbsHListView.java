// Stands in for the horizontal list of it.sephiroth.android.library.widget (not served by any
// registry): an AdapterView that lays out its adapter's views from left to right, keeps only the
// visible ones as children, scrolls with a horizontal drag, and scrolls to an item on request.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public abstract class AbsHListView extends AdapterView<ListAdapter> {

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}

	private ListAdapter adapter;
	private int firstPosition;
	private int scroll;
	private int[] lefts = new int[1];
	private float lastX;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
		}
	};

	public AbsHListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		adapter.registerDataSetObserver(observer);
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		// The library's list returns the selected item's view. Nothing is ever selected here, so
		// this is always null.
		return null;
	}

	@Override
	public void setSelection(int position) {
		// The library's setSelection selects the item. Here nothing is selected; the item is only
		// scrolled to the left edge.
		scrollItemToLeft(position);
	}

	@Override
	public int getFirstVisiblePosition() {
		return firstPosition;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		removeAllViewsInLayout();
		final int count = adapter == null ? 0 : adapter.getCount();
		lefts = new int[count + 1];
		final int heightSpec = MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.AT_MOST);
		final View[] views = new View[count];
		for (int i = 0; i < count; i++) {
			// The library recycles item views through convertView. Here every layout asks the
			// adapter for every item with null, and views that scroll out of sight are not kept.
			views[i] = adapter.getView(i, null, this);
			views[i].measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightSpec);
			lefts[i + 1] = lefts[i] + views[i].getMeasuredWidth();
		}
		scroll = Math.max(0, Math.min(scroll, lefts[count] - (r - l)));
		firstPosition = 0;
		for (int i = 0; i < count; i++) {
			final int left = lefts[i] - scroll;
			if (left + views[i].getMeasuredWidth() <= 0) {
				firstPosition = i + 1;
			} else if (left < r - l) {
				addViewInLayout(views[i], -1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT), true);
				views[i].layout(left, 0, left + views[i].getMeasuredWidth(), views[i].getMeasuredHeight());
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			lastX = event.getX();
		}
		return event.getAction() == MotionEvent.ACTION_MOVE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			scroll += Math.round(lastX - event.getX());
			requestLayout();
		}
		lastX = event.getX();
		return true;
	}

	/**
	 * Scrolls so that the item's left edge is at the list's left edge.
	 */
	public void scrollItemToLeft(int position) {
		setScrollTo((long) position << 32);
	}

	/**
	 * Scrolls to a position packed as the item in the high 32 bits and the offset of its left edge
	 * in the low 32 bits.
	 */
	public void setScrollTo(long position) {
		final int index = (int) (position >> 32);
		scroll = (index < lefts.length ? lefts[index] : 0) - (int) position;
		requestLayout();
	}
}
