/*
 * Backs the photo grid with one ItemAdapter per FacebookPhoto, in the order pages arrive. Items
 * are addressed by position: getItem gives the photo, getAdapter gives its ItemAdapter, and the id
 * is the position itself.
 */
package mobi.fenririx.mobile.ui.social.facebook.gridview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.fenririx.common.http.HttpClient;
import mobi.fenririx.mobile.model.social.facebook.FacebookPhoto;
import mobi.fenririx.mobile.ui.common.list.ListItemAdapter;
import mobi.fenririx.mobile.ui.social.common.PhotosGridAdapter;

class GridViewAdapter extends PhotosGridAdapter {

    private final HttpClient httpClient;
    private final ArrayList<ItemAdapter> adapters = new ArrayList<ItemAdapter>();
    private final Context context;

    public GridViewAdapter(Context context, HttpClient httpClient) {
        super(context);
        // Each ItemAdapter and its thumbnail tasks receive this application context rather than
        // the context passed in.
        this.context = context.getApplicationContext();
        this.httpClient = httpClient;
    }

    public void addData(List<FacebookPhoto> photos) {
        // Only appends, so existing items keep their positions and position-based ids stay stable
        // as pages load.
        for (FacebookPhoto photo : photos) {
            adapters.add(new ItemAdapter(context, httpClient, photo));
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return adapters.size();
    }

    @Override
    public Object getItem(int position) {
        return adapters.get(position).getPhoto();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    protected ListItemAdapter getAdapter(int position) {
        return adapters.get(position);
    }

}
