/*
 * Loads the MediaStore picture list once, when the adapter is built. Each row is bound through a
 * ViewHolder kept as a tag on the row view. Thumbnails come from a PictureLoader owned by the
 * adapter, and each finished load refreshes the whole list, so rows that showed nothing pick up
 * their bitmap. Touches reach the ViewHolder's gesture detector, which turns them into click, long
 * click and double tap. In select mode, clicks toggle ids in a set that survives row recycling and
 * is emptied when select mode ends.
 */
package mobi.fenririx.mobile.ui.gallery;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore.Images.Media;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import mobi.fenririx.common.BitmapLoader;
import mobi.fenririx.common.ui.ViewTags;
import mobi.fenririx.mobile.common.R;
import mobi.fenririx.mobile.ui.common.PictureLoader;

/**
 * The phone's pictures from the MediaStore, newest first by DATE_ADDED, one view each with its
 * thumbnail. A tap reports the picture to the listener; in select mode it checks or unchecks the
 * picture instead.
 */
public class ListAdapter extends BaseAdapter implements SelectModeAdapter {

	/**
	 * One MediaStore row.
	 */
	public static final class Picture {
		public final long id;
		public final String fileName;
		public final int orientation;
		public final String description;

		private Picture(long id, String fileName, int orientation, String description) {
			this.id = id;
			this.fileName = fileName;
			this.orientation = orientation;
			this.description = description;
		}

		/**
		 * Shows the thumbnail, or nothing while it loads; the loader's listeners hear when it is
		 * ready.
		 */
		public void showThumbnail(PictureLoader pictureLoader, ImageView view, final int size) {
			// A cache hit shows at once. A miss clears the view, which also removes a recycled
			// row's old bitmap.
			Bitmap thumbnail = pictureLoader.getPicture(fileName);
			view.setImageBitmap(thumbnail);
			if (thumbnail == null) {
				// The callable builds a size-by-size thumbnail from the file, passing its
				// orientation. The result arrives through the loader's listeners, not through this
				// view.
				pictureLoader.requestPhoto(fileName, new Callable<Bitmap>() {
					@Override
					public Bitmap call() throws Exception {
						return BitmapLoader.createBitmapThumbnail(fileName, size, size, orientation, true);
					}
				});
			}
		}
	}

	/**
	 * Reads every picture, newest first. A null cursor gives none.
	 */
	public static ArrayList<Picture> loadPictures(Context context) {
		ArrayList<Picture> pictures = new ArrayList<Picture>();
		// The column order here is the index order read below: 0 id, 1 file path, 2 orientation, 3
		// description.
		String[] projection = { Media._ID, Media.DATA, Media.ORIENTATION, Media.DESCRIPTION };
		Cursor cursor = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, projection, null, null, Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// A null orientation counts as 0 degrees.
				pictures.add(new Picture(cursor.getLong(0), cursor.getString(1), cursor.isNull(2) ? 0 : cursor.getInt(2), cursor.getString(3)));
			}
			cursor.close();
		}
		return pictures;
	}

	private final LayoutInflater layoutInflater;
	private final OnItemClickListener onItemClickListener;
	private final PictureLoader pictureLoader;
	private final int thumbnailSize;
	private final ArrayList<Picture> pictures;
	/**
	 * Holds ids rather than positions, so a checked picture stays checked whichever row shows it.
	 */
	private final HashSet<Long> selectedIds = new HashSet<Long>();
	private boolean selectMode;

	/**
	 * The loader holds its listeners weakly, so this field keeps the listener alive.
	 */
	private final PictureLoader.OnPictureLoadedListener onPictureLoadedListener = new PictureLoader.OnPictureLoadedListener() {
		@Override
		public void onPictureLoaded(String pictureId, Bitmap picture) {
			notifyDataSetChanged();
		}
	};

	public ListAdapter(Context context, OnItemClickListener onItemClickListener) {
		// Rows span the screen, so thumbnails are as wide as the display, e.g. 1080 px on a
		// display 1080 px wide.
		this(context, onItemClickListener, context.getResources().getDisplayMetrics().widthPixels);
	}

	protected ListAdapter(Context context, OnItemClickListener onItemClickListener, int thumbnailSize) {
		layoutInflater = LayoutInflater.from(context);
		this.onItemClickListener = onItemClickListener;
		this.thumbnailSize = thumbnailSize;
		pictureLoader = new PictureLoader(context, 8, 2);
		pictureLoader.addOnPictureLoadedListener(onPictureLoadedListener);
		// Queried once, on the calling thread. The list does not change afterwards.
		pictures = loadPictures(context);
	}

	@Override
	public void setSelectMode(boolean selectMode) {
		this.selectMode = selectMode;
		// Entering select mode keeps earlier checks; leaving it drops them all.
		if (!selectMode) {
			selectedIds.clear();
		}
		notifyDataSetChanged();
	}

	@Override
	public List<Long> getSelectedItemsIds() {
		List<Long> ids = new ArrayList<Long>();
		// Walking the list gives list order, whatever order the set holds.
		for (Picture picture : pictures) {
			if (selectedIds.contains(picture.id)) {
				ids.add(picture.id);
			}
		}
		return ids;
	}

	@Override
	public int getCount() {
		return pictures.size();
	}

	@Override
	public Object getItem(int position) {
		return pictures.get(position);
	}

	@Override
	public long getItemId(int position) {
		return pictures.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder viewHolder;
		if (view == null) {
			view = layoutInflater.inflate(R.layout.gallery_photo_item, parent, false);
			viewHolder = new ViewHolder(view);
			// The holder owns the row's listeners. It is attached once, when the row is inflated,
			// and only rebound afterwards.
			ViewTags.setTag(view, R.id.viewHolder, viewHolder);
		} else {
			viewHolder = (ViewHolder) ViewTags.getTag(view, R.id.viewHolder);
		}
		viewHolder.bind(pictures.get(position));
		return view;
	}

	/**
	 * Touches go through a gesture detector so that a double tap is told apart from a tap; a
	 * confirmed tap and a long press come back as the view's own click and long click.
	 */
	private final class ViewHolder extends GestureDetector.SimpleOnGestureListener implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
		private final View view;
		private final ImageView imageView;
		private final CheckBox checkBox;
		private final GestureDetector gestureDetector;
		private Picture picture;

		ViewHolder(View view) {
			this.view = view;
			imageView = (ImageView) view.findViewById(R.id.image);
			checkBox = (CheckBox) view.findViewById(R.id.checkBox);
			gestureDetector = new GestureDetector(view.getContext(), this);
			view.setOnClickListener(this);
			view.setOnLongClickListener(this);
			view.setOnTouchListener(this);
		}

		void bind(Picture picture) {
			this.picture = picture;
			picture.showThumbnail(pictureLoader, imageView, thumbnailSize);
			checkBox.setVisibility(selectMode ? View.VISIBLE : View.GONE);
			checkBox.setChecked(selectedIds.contains(picture.id));
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Because onDown returns true, the detector consumes every touch, so the view never
			// runs its own click or long-click detection. Clicks come only from the performClick
			// and performLongClick calls below.
			return gestureDetector.onTouchEvent(event);
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// Claiming the down event is what lets the detector receive the rest of the gesture.
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Fires only after the double-tap timeout passes without a second tap, so a double tap
			// never also clicks.
			return view.performClick();
		}

		@Override
		public void onLongPress(MotionEvent e) {
			view.performLongClick();
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// In select mode a double tap is consumed and does nothing.
			if (!selectMode) {
				onItemClickListener.onItemDoubleTap(picture.id, pictureLoader.getPicture(picture.fileName));
			}
			return true;
		}

		@Override
		public void onClick(View v) {
			if (selectMode) {
				// Toggles the pick: remove fails for an unchecked id, which is then added.
				if (!selectedIds.remove(picture.id)) {
					selectedIds.add(picture.id);
				}
				// Only this row's box is updated, so no full refresh is needed.
				checkBox.setChecked(selectedIds.contains(picture.id));
			} else {
				onItemClickListener.onItemClick(picture.id, pictureLoader.getPicture(picture.fileName));
			}
		}

		@Override
		public boolean onLongClick(View v) {
			// Reported in select mode too, unlike tap and double tap.
			onItemClickListener.onItemLongClick(picture.id);
			return true;
		}
	}
}
