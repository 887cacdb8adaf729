/*
 * createView is the one entry point. It stores the result of onCreateView, so getView returns it,
 * and then runs onViewCreated.
 */
package mobi.fenririx.common.segment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * A segment with a view. createView builds it through onCreateView, keeps it for getView and then
 * calls onViewCreated, where subclasses look up and bind their views.
 */
public abstract class UiSegment extends Segment {
    private View view;

    /**
     * Returns the view that getView() gives from then on. Each call builds a new view.
     */
    public View createView(Context context, LayoutInflater layoutInflater) {
        // The field is assigned before onViewCreated runs, which is why getView already works
        // inside that hook.
        view = onCreateView(context, layoutInflater);
        // A second call replaces the stored view, and the earlier one is no longer returned by
        // getView.
        onViewCreated(context, view);
        return view;
    }

    /**
     * Null until createView.
     */
    public View getView() {
        return view;
    }

    protected abstract View onCreateView(Context context, LayoutInflater layoutInflater);

    /**
     * getView() already returns view here.
     */
    protected void onViewCreated(Context context, View view) {
    }
}
