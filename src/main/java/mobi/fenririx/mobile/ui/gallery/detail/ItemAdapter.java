/*
 * Holds one gallery page's data: file path, media id, raw comma-separated tags and message. It
 * fills a pager page with that image when plugged into the page's view. Bitmaps come from a
 * PictureLoader shared with the other pages. onViewUpdate shows the loaded picture or requests it
 * through LoadPictureCallable, and the loader's callback flags a fade-in and refreshes the
 * attached views once the matching file arrives. When the last view detaches, the pending request
 * for the file is cancelled.
 */
package mobi.fenririx.mobile.ui.gallery.detail;

import android.graphics.Bitmap;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import mobi.fenririx.common.ui.ViewTags;
import mobi.fenririx.common.widgets.ZoomableImageView;
import mobi.fenririx.mobile.common.R;
import mobi.fenririx.mobile.ui.common.PictureLoader;
import mobi.fenririx.mobile.ui.common.PictureLoader.OnPictureLoadedListener;
import mobi.fenririx.mobile.ui.common.list.ListItemAdapter;

final class ItemAdapter extends ListItemAdapter {

	final private PictureLoader pictureLoader;
	final private String imageFileName;
	final private long imageId;
	final private String tagsString;
	final private String message;
	final private OnClickListener onClickListener;
	final private LoadPictureCallable loadPictureCallable;

	/**
	 * Set only when a picture arrives asynchronously, so the fade plays for fresh loads and not
	 * when a page rebinds to a picture already loaded.
	 */
	private boolean animationNeeded;

	public ItemAdapter(PictureLoader pictureLoader, String imageFileName, long imageId, int rotation, int suggestedMaxWidth, int suggestedMaxHeight,
			String tagsString, String message, OnClickListener onClickListener) {
		super();
		this.pictureLoader = pictureLoader;
		this.imageFileName = imageFileName;
		this.imageId = imageId;
		this.tagsString = tagsString;
		this.message = message;
		this.onClickListener = onClickListener;
		loadPictureCallable = new LoadPictureCallable(imageFileName, rotation, suggestedMaxWidth, suggestedMaxHeight);
		// Every ItemAdapter registers on the shared loader, so each receives every load callback
		// and filters on its own file name.
		pictureLoader.addOnPictureLoadedListener(onPictureLoadedListener);
	}

	public String getPhotoFileName() {
		return imageFileName;
	}

	public long getImageId() {
		return imageId;
	}

	public String[] getTags() {
		// For example "a,b" gives ["a","b"]. Null stays null, while an empty string yields a
		// one-element array holding an empty string.
		return tagsString != null ? tagsString.split(",") : null;
	}

	public String getMessage() {
		return message;
	}

	@Override
	protected void onViewAttached(View view) {
		ZoomableImageView imageView = (ZoomableImageView) view.findViewById(R.id.zoomable_image);
		imageView.setOnClickListener(onClickListener);
	}

	@Override
	protected void onLastViewDeattached() {
		pictureLoader.cancelRequest(imageFileName);
	}

	@Override
	protected void onViewUpdate(View view) {
		// The holder is stored on the view's tag, so the image view is looked up only once per
		// page view.
		ViewHolder viewHolder = (ViewHolder) ViewTags.getTag(view, R.id.viewHolder);
		if (viewHolder == null) {
			viewHolder = new ViewHolder(view);
			ViewTags.setTag(view, R.id.viewHolder, viewHolder);
		}

		ImageView imageView = viewHolder.imageView;

		Bitmap image = pictureLoader.getPicture(imageFileName);
		if (image != null) {
			imageView.setImageBitmap(image);
			if (animationNeeded) {
				// A 250 ms fade from transparent to opaque. The flag is cleared so later updates
				// do not replay it.
				Animation animation = new AlphaAnimation(0, 1);
				animation.setDuration(250);
				imageView.startAnimation(animation);
				animationNeeded = false;
			} else {
				imageView.clearAnimation();
			}
		} else {
			// Pages are reused, so the previous image is cleared before the load is requested.
			imageView.setImageBitmap(null);
			imageView.clearAnimation();
			pictureLoader.requestPhoto(imageFileName, loadPictureCallable);
		}
	}

	private final OnPictureLoadedListener onPictureLoadedListener = new OnPictureLoadedListener() {

		@Override
		public void onPictureLoaded(String photoId, Bitmap bitmap) {
			// The loader keys pictures by file name, so this compares against imageFileName.
			if (photoId.equals(imageFileName)) {
				animationNeeded = true;
				updateViews();
			}
		}
	};

	private class ViewHolder {

		public final ImageView imageView;

		public ViewHolder(View view) {
			super();
			imageView = (ImageView) view.findViewById(R.id.zoomable_image);
		}
	}
}
