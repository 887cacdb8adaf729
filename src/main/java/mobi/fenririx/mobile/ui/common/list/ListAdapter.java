/*
 * getView builds a row with createView only once, pins an AdapterSocket to it under
 * R.id.adapterSocket, and on every call plugs the position's ListItemAdapter into that socket.
 * Subclasses supply getAdapter and createView plus BaseAdapter's count and item methods.
 */
package mobi.fenririx.mobile.ui.common.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import mobi.fenririx.common.ui.ViewTags;
import mobi.fenririx.mobile.common.R;

/**
 * A list whose rows are driven by one ListItemAdapter per position. A new row view comes from
 * createView; a recycled one leaves the item adapter it showed and takes the one of its new
 * position.
 */
public abstract class ListAdapter extends BaseAdapter {
    private final LayoutInflater layoutInflater;

    public ListAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Returning the same instance as before for a position lets the socket skip detach and attach
     * and only update the view.
     */
    protected abstract ListItemAdapter getAdapter(int position);

    /**
     * Called only when no view is recycled; the new view gets its socket right after.
     */
    protected abstract View createView(LayoutInflater layoutInflater, int position, ViewGroup parent);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        AdapterSocket adapterSocket;
        if (view == null) {
            view = createView(layoutInflater, position, parent);
            adapterSocket = new AdapterSocket(view);
            ViewTags.setTag(view, R.id.adapterSocket, adapterSocket);
        } else {
            // convertView must come from this adapter's own getView, since only those views carry
            // a socket under this tag.
            adapterSocket = (AdapterSocket) ViewTags.getTag(view, R.id.adapterSocket);
        }
        adapterSocket.plugAdapter(getAdapter(position));
        return view;
    }
}
