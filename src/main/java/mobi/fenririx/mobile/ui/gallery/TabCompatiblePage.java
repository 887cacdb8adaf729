/*
 * Contract a tab host uses to pass a scroll listener and a top inset, in dp, to the pages under
 * its tab bar.
 */
package mobi.fenririx.mobile.ui.gallery;

import android.widget.AbsListView;

/**
 * A page that the tab hosts place under their tab bar: it passes its list's scrolling on, so that
 * the bar can hide, and leaves room for the bar above its content.
 */
public interface TabCompatiblePage {

	void setOnListScrollListener(AbsListView.OnScrollListener onListScrollListener);

	void setContentTopPadding(float dp);
}
