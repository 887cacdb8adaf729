/*
 * Pages come from adapter.getView, fed a view from recycledViews as convertView, and destroyItem
 * puts removed views back on that queue. The observer registered on the wrapped adapter forwards
 * both change and invalidation to notifyDataSetChanged. Together with getItemPosition this makes
 * the pager drop and rebuild all pages on any change.
 */
package mobi.fenririx.mobile.ui.common;

import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.LinkedList;

/**
 * Shows the views of a list adapter as pages. A page that leaves the pager gives its view back
 * for the next page the adapter binds, as a list recycles its rows; the wrapped adapter has one
 * view type. A change of the wrapped adapter's data rebuilds every page, as positions may have
 * shifted.
 */
public class PagerGenericAdapter extends PagerAdapter {
    private final BaseAdapter adapter;
    /**
     * Views that left the pager wait here in arrival order, and each instantiateItem takes at most
     * one. It holds only views destroyed and not yet reused.
     */
    private final LinkedList<View> recycledViews = new LinkedList<View>();

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetChanged();
        }
    };

    public PagerGenericAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        // Registered once here, so every later change of the wrapped adapter reaches the pager.
        adapter.registerDataSetObserver(dataSetObserver);
    }

    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // poll returns null on an empty queue, which asks the adapter for a fresh view, as a list
        // does for its first rows.
        View view = adapter.getView(position, recycledViews.poll(), container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        recycledViews.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so identity is the whole match.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE for every page makes notifyDataSetChanged destroy and recreate all pages,
        // whose views then pass through recycledViews.
        return POSITION_NONE;
    }
}
