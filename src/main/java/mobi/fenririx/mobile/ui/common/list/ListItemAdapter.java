/*
 * views holds every view the item is plugged into. AdapterSocket drives the package-private
 * attachView, updateView and detachView. Subclasses react through the on-hooks and call
 * updateViews to bind all current views again.
 */
package mobi.fenririx.mobile.ui.common.list;

import android.view.View;

import java.util.ArrayList;

/**
 * Binds one item to the views that show it. An AdapterSocket plugs it into a view: the item is
 * told when the view is attached, binds it on every update, and is told when the last view showing
 * it has left for another item.
 */
public abstract class ListItemAdapter {
    /**
     * A view is added once per attach, and detach removes one occurrence of it.
     */
    private final ArrayList<View> views = new ArrayList<View>(1);

    /**
     * Binds the item to the view. It runs after onViewAttached and again on each update.
     */
    protected abstract void onViewUpdate(View view);

    /**
     * Runs once per attach, before the first onViewUpdate for that view.
     */
    protected void onViewAttached(View view) {
    }

    /**
     * Runs once no view shows this item any more.
     */
    protected void onLastViewDeattached() {
    }

    /**
     * Runs after each update pass, also when no view is attached.
     */
    protected void onUpdateFinished() {
    }

    /**
     * Binds the item again to every view that shows it now, e.g. after its picture has loaded.
     */
    protected final void updateViews() {
        for (View view : views) {
            // Views are bound in the order they were attached, and onUpdateFinished follows once
            // after all of them.
            onViewUpdate(view);
        }
        onUpdateFinished();
    }

    final void attachView(View view) {
        views.add(view);
        onViewAttached(view);
    }

    final void detachView(View view) {
        // Removing a view not in the list fires nothing; only the removal that empties the list
        // calls the hook.
        if (views.remove(view) && views.isEmpty()) {
            onLastViewDeattached();
        }
    }

    final void updateView(View view) {
        onViewUpdate(view);
        // A single-view update also ends with onUpdateFinished, so that hook follows every bind,
        // however it started.
        onUpdateFinished();
    }
}
