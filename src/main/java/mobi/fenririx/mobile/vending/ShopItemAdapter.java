/*
 * Binds one pack (a Group) to a shop list row with title, price, preview image and buy button, and
 * forwards taps on the image and buy button to a ShoppingListAdapter.OnItemClickListener. Preview
 * images come from a shared PictureLoader; on a miss it queues a LoadPictureCallable that has a
 * cache file path and the w and h sizes, and it shows a progress view. The picture listener calls
 * updateViews when this item's icon arrives. onViewAttached wires the image click, and
 * onLastViewDeattached cancels a pending load.
 */
package mobi.fenririx.mobile.vending;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import mobi.fenririx.common.CacheDir;
import mobi.fenririx.common.ui.ViewTags;
import mobi.fenririx.mobile.common.CommonApp;
import mobi.fenririx.mobile.common.R;
import mobi.fenririx.mobile.decorations.Decorations;
import mobi.fenririx.mobile.decorations.Group;
import mobi.fenririx.mobile.ui.common.PictureLoader;
import mobi.fenririx.mobile.ui.common.list.ListItemAdapter;

class ShopItemAdapter extends ListItemAdapter {
	private final Decorations decorations;
	private final Group item;
	private final Context context;
	private final PictureLoader pictureLoader;
	private final ShoppingListAdapter.OnItemClickListener onItemClickListener;
	private final int w;
	private final int h;
	
	
	public ShopItemAdapter(Context context, Decorations decorations, Group item, PictureLoader pictureLoader, ShoppingListAdapter.OnItemClickListener onItemClickListener, int w, int h) {
		this.context = context;
		this.decorations = decorations;
		this.item = item;
		this.pictureLoader = pictureLoader;
		this.onItemClickListener = onItemClickListener;
		this.h = h;
		this.w = w;
		
		// Registered once for the adapter's lifetime; the listener filters on this item's icon.
		pictureLoader.addOnPictureLoadedListener(pictureListener);
	}
	
	public Group getItem() {
		return item;
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (onItemClickListener != null) {
				onItemClickListener.onItemClick(item);
			}
		}
	};
	private View.OnClickListener onBuyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (onItemClickListener != null) {
				onItemClickListener.onItemBuy(item);
			}
		}
	};
	
	@Override
	protected void onViewUpdate(View view) {
		// The holder is cached in a view tag; onViewUpdate and onViewAttached both create it on a
		// miss, so either may run first.
		ViewHolder holder = (ViewHolder) ViewTags.getTag(view, R.id.viewHolder);
		if (holder == null) {
			holder = new ViewHolder(view);
			ViewTags.setTag(view, R.id.viewHolder, holder);
		}
		
		holder.title.setText(item.title);
		
		Bitmap bitmap = null;
		if (item.previewIcon != null) {
			bitmap = pictureLoader.getPicture(item.previewIcon);
			if (bitmap == null) {
				// The cache file is named from the URL's hash code, so a hash of -5 gives
				// ".../brightcam/pictures/-5.jpg"; hash codes can be negative.
				String path = CacheDir.get(view.getContext()) + "/brightcam/pictures/" + item.previewIcon.hashCode() + ".jpg";
				LoadPictureCallable loadPhotoCallable = new LoadPictureCallable(CommonApp.Util.getCommonApp(view.getContext()).getDefaultHttpClient(), item.previewIcon, path, w, h);

				pictureLoader.requestPhoto(item.previewIcon, loadPhotoCallable);
			}
		}
		// A null bitmap gives a drawable with no image while the load is pending.
		holder.coverPhoto.setImageDrawable(new BitmapDrawable(bitmap));
		holder.price.setText(item.price);
		holder.buy.setOnClickListener(onBuyClickListener);
		// Only the purchased case changes the button here.
		if (decorations.isPurchased(context,item.id)) {
			holder.buy.setEnabled(false);
			holder.buy.setText(R.string.purchased);
		}
		
		// Progress shows only when the item has an icon that is not loaded yet.
		holder.progress.setVisibility((item.previewIcon == null || (item.previewIcon != null && bitmap != null)) ? View.GONE : View.VISIBLE);
	}
	
	private PictureLoader.OnPictureLoadedListener pictureListener = new PictureLoader.OnPictureLoadedListener() {
		@Override
		public void onPictureLoaded(String pictureId, Bitmap picture) {
			// Other items share the loader, so only this item's icon triggers a refresh.
			if (pictureId.equals(item.previewIcon)) {
				updateViews();
			}
		}
	};
	
	@Override
	protected void onViewAttached(View view) {
		ViewHolder holder = (ViewHolder) ViewTags.getTag(view, R.id.viewHolder);
		if (holder == null) {
			holder = new ViewHolder(view);
			ViewTags.setTag(view, R.id.viewHolder, holder);
		}
		
		holder.coverPhoto.setOnClickListener(onClickListener);
	}
	
	/**
	 * Runs once no view shows this item, so a load nobody will see is cancelled.
	 */
	@Override
	protected void onLastViewDeattached() {
		if (item.previewIcon != null) {
			pictureLoader.cancelRequest(item.previewIcon);
		}
	}
	
	private static class ViewHolder {
		public final ImageView coverPhoto;
		public final TextView title;
		public final View progress;
		public final TextView price;
		public final TextView buy;
		
		public ViewHolder(View view) {
			// The image is the shadow_content child inside the coverPhoto container.
			coverPhoto = (ImageView) view.findViewById(R.id.coverPhoto).findViewById(R.id.shadow_content);
			title = (TextView) view.findViewById(R.id.title);
			progress = view.findViewById(R.id.progress);
			price =  (TextView) view.findViewById(R.id.price);
			buy =  (TextView) view.findViewById(R.id.buy);
		}
	}
}
