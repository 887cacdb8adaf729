/*
 * instantiateItem gets the segment from getItem, builds its view only if it has none, adds it to
 * the pager and returns the segment as the page key. destroyItem and isViewFromObject find the
 * view again through getView.
 */
package mobi.fenririx.common.segment;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager adapter whose pages are segments; the page object is the segment itself. A segment's view
 * is built on its first page and kept after that, so a page the pager drops and takes again, or a
 * new adapter over the same segments, shows the same view without building it again.
 */
public abstract class SegmentPagerAdapter extends PagerAdapter {
    private final Context context;

    public SegmentPagerAdapter(Context context) {
        this.context = context;
    }

    protected abstract UiSegment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        UiSegment segment = getItem(position);
        View view = segment.getView();
        if (view == null) {
            view = segment.createView(context, LayoutInflater.from(context));
        }
        // The view must not already have a parent, or addView throws IllegalStateException. This
        // is why destroyItem must remove it before the page is taken again.
        container.addView(view);
        return segment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; the segment keeps it for the next instantiateItem.
        container.removeView(((UiSegment) object).getView());
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Compared by identity, matching the view that instantiateItem added for this segment.
        return ((UiSegment) object).getView() == view;
    }
}
