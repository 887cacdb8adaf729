/*
 * Each row view owns one socket, made and tagged by ListAdapter. Every plug moves the view between
 * ListItemAdapters in a fixed order: detach from the old, attach to the new, then update.
 */
package mobi.fenririx.mobile.ui.common.list;

import android.view.View;

/**
 * Kept on a recycled item view: remembers which ListItemAdapter the view shows, so that the view
 * leaves the old one when an adapter plugs in another.
 */
public final class AdapterSocket {
    private final View view;
    /**
     * Null until the first plugAdapter.
     */
    private ListItemAdapter adapter;

    public AdapterSocket(View view) {
        this.view = view;
    }

    /**
     * Plugging the adapter the view already shows only binds the view again.
     */
    public void plugAdapter(ListItemAdapter newAdapter) {
        // newAdapter must not be null: on a switch it is attached at once, and otherwise
        // updateView is called on it.
        if (adapter != newAdapter) {
            if (adapter != null) {
                // The old item lets go of the view before the new one attaches and binds it.
                adapter.detachView(view);
            }
            adapter = newAdapter;
            adapter.attachView(view);
        }
        adapter.updateView(view);
    }
}
