/*
 * Stand-in for PullToRefreshViewPager from the PullToRefresh library's extras, which the served
 * library 2.1.1 does not hold. A horizontal PullToRefreshBase around a support-v4 ViewPager: a pull
 * can start at the first page and end at the last one.
 */
package com.handmark.pulltorefresh.extras.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.R;

public class PullToRefreshViewPager extends PullToRefreshBase<ViewPager> {

    public PullToRefreshViewPager(Context context) {
        super(context);
    }

    public PullToRefreshViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.HORIZONTAL;
    }

    @Override
    protected ViewPager createRefreshableView(Context context, AttributeSet attrs) {
        ViewPager viewPager = new ViewPager(context, attrs);
        // A pager of fragments needs an id of its own for its container.
        viewPager.setId(R.id.viewpager);
        return viewPager;
    }

    @Override
    protected boolean isReadyForPullStart() {
        ViewPager viewPager = getRefreshableView();
        return viewPager.getAdapter() != null && viewPager.getCurrentItem() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ViewPager viewPager = getRefreshableView();
        PagerAdapter adapter = viewPager.getAdapter();
        return adapter != null && viewPager.getCurrentItem() == adapter.getCount() - 1;
    }
}
