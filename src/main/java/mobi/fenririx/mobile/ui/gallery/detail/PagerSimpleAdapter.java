/*
 * Loads the list of external media store images newest first and keeps one ItemAdapter for each
 * image that passes the tag filter and still exists on disk. The pager reads these pages by
 * position. The position-based getters for id, tags and message are what the activity reads for
 * its current page. updateAdapters rebuilds the whole list and notifies observers; it runs at
 * construction, after tag edits and on media store changes. getView reuses page views and plugs
 * the position's ItemAdapter into each view's AdapterSocket.
 */
package mobi.fenririx.mobile.ui.gallery.detail;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Images.Media;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.io.File;
import java.util.ArrayList;

import mobi.fenririx.common.ui.ViewTags;
import mobi.fenririx.common.widgets.ZoomableImageView;
import mobi.fenririx.mobile.common.R;
import mobi.fenririx.mobile.model.card.Tags;
import mobi.fenririx.mobile.ui.common.PictureLoader;
import mobi.fenririx.mobile.ui.common.list.AdapterSocket;

public final class PagerSimpleAdapter extends BaseAdapter {

	final private ArrayList<ItemAdapter> itemAdapters;

	final private Context context;
	final private LayoutInflater layoutInflater;
	private final View.OnClickListener onItemClickListener;
	private final PictureLoader pictureLoader;
	private final String tagFilter;
	private final int suggestedMaxWidth;
	private final int suggestedMaxHeight;

	public PagerSimpleAdapter(Context context, View.OnClickListener onItemClickListener, String tagFilter) {
		super();

		itemAdapters = new ArrayList<ItemAdapter>();

		// The application context is used for the content queries, while the picture loader and
		// inflater get the context passed in.
		this.context = context.getApplicationContext();
		this.onItemClickListener = onItemClickListener;
		this.tagFilter = tagFilter;

		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// The screen size in pixels becomes the load size hint for every page, for example 1080 by
		// 1920.
		suggestedMaxWidth = displayMetrics.widthPixels;
		suggestedMaxHeight = displayMetrics.heightPixels;

		pictureLoader = new PictureLoader(context, 8, 1);
		layoutInflater = LayoutInflater.from(context);

		updateAdapters();
	}

	public void updateAdapters() {
		// Cleared first, so images removed from the store drop out of the rebuilt list.
		itemAdapters.clear();

		String[] projection = { Media.DATA, Media._ID, Media.ORIENTATION, Media.DESCRIPTION };

		// Sorted by DATE_ADDED descending, so position 0 is the most recently added image.
		Cursor cursor = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, projection, null, null, Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			int dataColumnIndex = cursor.getColumnIndex(Media.DATA);
			int idColumnIndex = cursor.getColumnIndex(Media._ID);
			int orientationColumnIndex = cursor.getColumnIndex(Media.ORIENTATION);
			int descrColumnIndex = cursor.getColumnIndex(Media.DESCRIPTION);

			if (cursor.moveToFirst()) {
				ItemAdapter itemAdapter;
				do {
					String imageFileName = cursor.getString(dataColumnIndex);
					String descriptionString = cursor.getString(descrColumnIndex);
					Tags.Description description = Tags.parseDescription(descriptionString);
					long id = cursor.getLong(idColumnIndex);
					// A null orientation is treated as 0.
					int orientation = cursor.isNull(orientationColumnIndex) ? 0 : cursor.getInt(orientationColumnIndex);

					// The filter is a plain substring match on the raw tag string, so "cat" also
					// matches "category". When a filter is set, images without tags are excluded.
					if (tagFilter == null || (description.tagsString != null && description.tagsString.contains(tagFilter))) {
						// Rows whose file no longer exists are skipped, so positions need not
						// match cursor rows.
						if (new File(imageFileName).exists()) {
							itemAdapter = new ItemAdapter(pictureLoader, imageFileName, id, orientation, suggestedMaxWidth, suggestedMaxHeight,
									description.tagsString, description.message, onItemClickListener);
							itemAdapters.add(itemAdapter);
						}
					}
				} while (cursor.moveToNext());
			}

			cursor.close();
		}
		// The list is rebuilt only here, so its spare capacity is trimmed.
		itemAdapters.trimToSize();
		notifyDataSetChanged();
	}

	/**
	 * Returns the first position holding the id, or -1 when none does.
	 */
	public int getImageIndex(long imageId) {
		int result = -1;
		ItemAdapter adapter;
		for (int i = 0; i < itemAdapters.size(); i++) {
			adapter = itemAdapters.get(i);
			if (adapter.getImageId() == imageId) {
				result = i;
				break;
			}
		}

		return result;
	}

	@Override
	public int getCount() {
		return itemAdapters.size();
	}

	@Override
	public Object getItem(int position) {
		// The item for a position is its image file path.
		return itemAdapters.get(position).getPhotoFileName();
	}

	@Override
	public long getItemId(int position) {
		return itemAdapters.get(position).getImageId();
	}

	/**
	 * The position must be in range, since ArrayList.get throws otherwise.
	 */
	public String[] getTags(int position) {
		return itemAdapters.get(position).getTags();
	}

	public String getMessage(int position) {
		return itemAdapters.get(position).getMessage();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewGroup view;

		AdapterSocket adapterSocket;
		if (convertView == null) {
			// A new page is inflated with double-tap zoom enabled once. Its AdapterSocket is
			// stored on the view so a reused view can find it again.
			view = (ViewGroup) layoutInflater.inflate(R.layout.gallery_detail_photo_item, null);

			ZoomableImageView imageView = (ZoomableImageView) view.findViewById(R.id.zoomable_image);
			imageView.setZoomInOnDoubleTap(true);

			adapterSocket = new AdapterSocket(view);
			ViewTags.setTag(view, R.id.adapterSocket, adapterSocket);
		} else {
			view = (ViewGroup) convertView;
			adapterSocket = (AdapterSocket) ViewTags.getTag(view, R.id.adapterSocket);
		}

		ItemAdapter adapter = itemAdapters.get(position);
		// Plugging the position's ItemAdapter into the socket makes that adapter fill this view.
		adapterSocket.plugAdapter(adapter);

		return view;
	}
}
