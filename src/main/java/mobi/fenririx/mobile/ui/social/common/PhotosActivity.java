/*
 * Sets up the shared layout and routes grid taps to onPictureClick and the grid's end to
 * onScrolledToBottom. Subclasses supply the adapter through setGridAdapter and drive the progress
 * view and empty text through the getters.
 */
package mobi.fenririx.mobile.ui.social.common;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import mobi.fenririx.mobile.common.R;
import mobi.fenririx.mobile.ui.common.BcamDefaultActivity;

/**
 * A screen with a grid of a social service's photos, a progress indicator and a text for an empty
 * grid. Subclasses fill the grid, open a tapped photo and load more once the grid is scrolled to
 * its end.
 */
public abstract class PhotosActivity extends BcamDefaultActivity {

    private GridView gridView;
    private TextView listEmptyText;
    private View progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.social_photos_activity);
        gridView = (GridView) findViewById(R.id.gridview);
        listEmptyText = (TextView) findViewById(R.id.listEmptyText);
        progress = findViewById(R.id.progress);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onPictureClick(parent, view, position, id);
            }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // onScroll runs on every scroll step and layout pass, so onScrolledToBottom is called
            // again and again while the end stays visible. totalItemCount > 0 keeps an empty grid
            // from asking for more. E.g. 30 cells with the first visible at 24 and 6 visible: 24 +
            // 6 = 30 reaches the end.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The last cell is on screen.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    onScrolledToBottom();
                }
            }
        });
    }

    /**
     * Valid only after onCreate, because gridView is null before.
     */
    protected void setGridAdapter(ListAdapter adapter) {
        gridView.setAdapter(adapter);
    }

    protected TextView getListEmptyText() {
        return listEmptyText;
    }

    protected View getProgress() {
        return progress;
    }

    protected abstract void onPictureClick(AdapterView<?> parent, View view, int position, long id);

    protected abstract void onScrolledToBottom();

}
