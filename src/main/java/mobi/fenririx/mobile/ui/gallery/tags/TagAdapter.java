/*
 * Builds all tag rows in the constructor. The known tags are registered empty. Then every
 * MediaStore picture is parsed for its tags and appended to each tag's list, and tags not seen
 * before get new rows. After that, rows only read the tag order list and the tag-to-pictures map.
 * Thumbnails come from the adapter's own PictureLoader, and each finished load refreshes all rows.
 */
package mobi.fenririx.mobile.ui.gallery.tags;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import mobi.fenririx.mobile.common.R;
import mobi.fenririx.mobile.model.card.Tags;
import mobi.fenririx.mobile.ui.common.PictureLoader;
import mobi.fenririx.mobile.ui.common.TagUiUtils;
import mobi.fenririx.mobile.ui.common.ThreeColumnsAdapter;
import mobi.fenririx.mobile.ui.gallery.ListAdapter;
import mobi.fenririx.mobile.ui.gallery.ListAdapter.Picture;
import mobi.fenririx.mobile.ui.gallery.OnItemClickListener;

/**
 * The phone's pictures grouped by the tags kept in their MediaStore description, one row a tag:
 * the known tags first, in TagUiUtils' order and also when no picture has them, then the other
 * tags in the order of their newest picture. A row shows the tag, its count and its three newest
 * pictures; a tap on one reports that picture.
 */
public class TagAdapter extends BaseAdapter {

	/**
	 * The three thumbnail slots of a row, filled from a tag's pictures in order.
	 */
	private static final int[] PHOTO_VIEW_IDS = { R.id.photo1, R.id.photo2, R.id.photo3 };

	private final Context context;
	private final LayoutInflater layoutInflater;
	private final OnItemClickListener onItemClickListener;
	private final TagUiUtils tagUiUtils = new TagUiUtils();
	private final PictureLoader pictureLoader;
	private final int thumbnailSize;
	/**
	 * Row order. Each entry is also a key of picturesByTag; getPictures adds both together.
	 */
	private final ArrayList<String> tags = new ArrayList<String>();
	private final HashMap<String, ArrayList<Picture>> picturesByTag = new HashMap<String, ArrayList<Picture>>();

	/**
	 * Held in a field so the listener lives as long as the adapter.
	 */
	private final PictureLoader.OnPictureLoadedListener onPictureLoadedListener = new PictureLoader.OnPictureLoadedListener() {
		@Override
		public void onPictureLoaded(String pictureId, Bitmap picture) {
			notifyDataSetChanged();
		}
	};

	public TagAdapter(Context context, OnItemClickListener onItemClickListener) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		this.onItemClickListener = onItemClickListener;
		thumbnailSize = ThreeColumnsAdapter.estimateCellSize(context.getResources().getDisplayMetrics());
		pictureLoader = new PictureLoader(context, 8, 2);
		pictureLoader.addOnPictureLoadedListener(onPictureLoadedListener);

		for (String tag : tagUiUtils.getTags()) {
			// Called only for its side effect of creating the row.
			getPictures(tag);
		}
		// Pictures arrive newest first, so each tag's list is newest first and its first three are
		// the newest.
		for (Picture picture : ListAdapter.loadPictures(context)) {
			String tagsString = Tags.parseDescription(picture.description).tagsString;
			if (tagsString != null) {
				// The tags form a comma-separated list: "a,b" adds the picture to both rows, so
				// one picture can show in several rows.
				for (String tag : tagsString.split(",")) {
					getPictures(tag).add(picture);
				}
			}
		}
	}

	/**
	 * A tag seen for the first time gets its row at the end.
	 */
	private ArrayList<Picture> getPictures(String tag) {
		ArrayList<Picture> pictures = picturesByTag.get(tag);
		if (pictures == null) {
			pictures = new ArrayList<Picture>();
			picturesByTag.put(tag, pictures);
			tags.add(tag);
		}
		return pictures;
	}

	@Override
	public int getCount() {
		return tags.size();
	}

	@Override
	public Object getItem(int position) {
		return tags.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is refilled field by field, so every view in it is set below.
		View view = convertView != null ? convertView : layoutInflater.inflate(R.layout.gallery_tags_list_item, parent, false);
		String tag = tags.get(position);
		ArrayList<Picture> pictures = picturesByTag.get(tag);

		// An unknown tag has no icon (0), which clears the view.
		((ImageView) view.findViewById(R.id.tagIcon)).setImageResource(tagUiUtils.getSmallIcon(tag));
		((TextView) view.findViewById(R.id.tagName)).setText(tag);
		((TextView) view.findViewById(R.id.count)).setText(getCountText(pictures.size()));

		for (int i = 0; i < PHOTO_VIEW_IDS.length; i++) {
			ImageView photoView = (ImageView) view.findViewById(PHOTO_VIEW_IDS[i]);
			if (i < pictures.size()) {
				final Picture picture = pictures.get(i);
				photoView.setVisibility(View.VISIBLE);
				picture.showThumbnail(pictureLoader, photoView, thumbnailSize);
				// A new listener on each bind captures this slot's current picture, so a recycled
				// row reports the right one.
				photoView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onItemClickListener.onItemClick(picture.id, pictureLoader.getPicture(picture.fileName));
					}
				});
			} else {
				// INVISIBLE keeps the empty slot's space in the layout.
				photoView.setVisibility(View.INVISIBLE);
			}
		}
		return view;
	}

	private String getCountText(int count) {
		// Zero and one have their own strings; any other count, e.g. 7, is formatted into
		// tagsList_count.
		switch (count) {
		case 0:
			return context.getString(R.string.tagsList_count_no_photos);
		case 1:
			return context.getString(R.string.tagsList_count_one_photo);
		default:
			return context.getString(R.string.tagsList_count, count);
		}
	}
}
