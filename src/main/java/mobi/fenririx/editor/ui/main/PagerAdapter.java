/*
 * Serves a fixed array of segments to a segment pager by position. When a StateChanged auth
 * message reaches its handler, it asks the pager to rebuild every page.
 */
package mobi.fenririx.editor.ui.main;

import android.content.Context;

import mobi.fenririx.common.message.Handler;
import mobi.fenririx.common.segment.SegmentPagerAdapter;
import mobi.fenririx.common.segment.UiSegment;
import mobi.fenririx.mobile.model.auth.StateChanged;

class PagerAdapter extends SegmentPagerAdapter {

	private final UiSegment segments[];
	
	/**
	 * Any StateChanged message triggers a full data-set refresh, so pages can redraw for the new
	 * auth state.
	 */
	private final Handler<StateChanged> authStateChangedhandler = new Handler<StateChanged>(StateChanged.class) {
		@Override
		protected void handle(StateChanged message) {
			PagerAdapter.this.notifyDataSetChanged();
		}
	};
	
	public PagerAdapter(Context context, UiSegment[] segments) {
		super(context);
		this.segments = segments;
	}

	public int getCount() {
		return segments.length;
	}

    /**
     * Returning POSITION_NONE for every object makes notifyDataSetChanged treat each page as
     * removed. The pager then recreates all pages instead of keeping the ones it already has.
     */
    @Override
	public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
    
    /**
     * The position must fall within the segments array, whose length getCount reports.
     */
    protected UiSegment getItem(int position) {
    	return segments[position];
    }

}
