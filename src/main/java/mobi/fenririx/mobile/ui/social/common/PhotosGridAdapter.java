/*
 * Supplies only the cell view of a photo grid; binding and counting stay with the ListAdapter base
 * and the subclasses.
 */
package mobi.fenririx.mobile.ui.social.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mobi.fenririx.mobile.common.R;
import mobi.fenririx.mobile.ui.common.list.ListAdapter;

/**
 * A grid of a social service's photos: each cell is a social_photo_item, bound by the item adapter
 * of its position.
 */
public abstract class PhotosGridAdapter extends ListAdapter {

    public PhotosGridAdapter(Context context) {
        super(context);
    }

    @Override
    protected View createView(LayoutInflater layoutInflater, int position, ViewGroup parent) {
        return layoutInflater.inflate(R.layout.social_photo_item, parent, false);
    }

}
