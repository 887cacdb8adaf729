/*
 * Shows one card's photo in a reused gallery page, fetching it through a PictureLoader shared by
 * all items and keyed by the card's cache file path. The constructor registers a load listener;
 * onViewUpdate either shows the loaded bitmap or clears the view and asks the loader for it. When
 * the loader reports this path, the listener flags a fade and calls updateViews, so the next bind
 * fades the image in once.
 */
package mobi.fenririx.editor.ui.conversation.gallery;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import mobi.fenririx.common.CacheDir;
import mobi.fenririx.common.ui.ViewTags;
import mobi.fenririx.editor.R;
import mobi.fenririx.editor.common.App;
import mobi.fenririx.mobile.model.social.bcam.BCCard;
import mobi.fenririx.mobile.ui.common.PictureLoader;
import mobi.fenririx.mobile.ui.common.list.ListItemAdapter;

final class ItemAdapter extends ListItemAdapter {
	private final PictureLoader pictureLoader;
	private final BCCard card;
	private final String imageFileName;
	private final LoadPictureCallable loadPictureCallable;
	/**
	 * Set only by the load callback and cleared after one fade, so a picture fades in when it
	 * first arrives but appears at once on later rebinds.
	 */
	private boolean animationNeeded;

	public ItemAdapter(PictureLoader pictureLoader, BCCard card, int suggestedMaxWidth, int suggestedMaxHeight) {
		this.pictureLoader = pictureLoader;
		this.card = card;
		// The path depends only on card.id, so adapters for the same card share one cached file;
		// it is also the key for getPicture, requestPhoto and cancelRequest.
		this.imageFileName = CacheDir.get(App.context()) + "/conversation/gallery/" + card.id + ".jpg";
		this.loadPictureCallable = new LoadPictureCallable(card.photo, imageFileName, suggestedMaxWidth, suggestedMaxHeight);

		// Every ItemAdapter on this loader hears every load, so the listener below must filter by
		// path.
		pictureLoader.addOnPictureLoadedListener(onPictureLoadedListener);
	}

	public BCCard getCard() {
		return card;
	}
	
	public String getPhotoFileName() {
		return imageFileName;
	}

	@Override
	protected void onLastViewDeattached() {
		// Drops the pending load once no view shows this item.
		pictureLoader.cancelRequest(imageFileName);
	}

	@Override
	protected void onViewUpdate(View view) {
		// The holder is stored in the view's tag so findViewById runs once per inflated view, not
		// on every rebind.
		ViewHolder viewHolder = (ViewHolder)ViewTags.getTag(view, R.id.viewHolder);
		if (viewHolder == null) {
			viewHolder = new ViewHolder(view);
			ViewTags.setTag(view, R.id.viewHolder, viewHolder);
		}
		ImageView imageView = viewHolder.imageView;

		Bitmap image = pictureLoader.getPicture(imageFileName);
		if (image != null) {
			imageView.setImageBitmap(image);
			
			if (animationNeeded) {
				Animation animation = new AlphaAnimation(0.0f, 1.0f);
				animation.setDuration(250);
				imageView.startAnimation(animation);
				animationNeeded = false;
			} else {
				imageView.clearAnimation();
			}
		} else {
			// A reused view may still hold another card's bitmap; it is cleared before the request
			// so the wrong picture is never shown while loading.
			imageView.setImageBitmap(null);
			imageView.clearAnimation();
			pictureLoader.requestPhoto(imageFileName, loadPictureCallable);
		}
	}

	private class ViewHolder {
		public final ImageView imageView;

		public ViewHolder(View view) {
			imageView = (ImageView)view.findViewById(R.id.zoomable_image);
		}
	}

	private final PictureLoader.OnPictureLoadedListener onPictureLoadedListener =
		new PictureLoader.OnPictureLoadedListener() {
			@Override
			public void onPictureLoaded(String pictureId, Bitmap picture) {
				// Loads for other items on the shared loader are ignored.
				if (pictureId.equals(imageFileName)) {
					animationNeeded = true;
					updateViews();
				}
			}
		};
}
