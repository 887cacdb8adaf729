/*
 * Shows a list of preview images, one for each URL in the given list, and fetches missing bitmaps
 * through a shared PictureLoader. getView asks the loader for a cached bitmap; on a miss it queues
 * a LoadPictureFromUrlCallable and shows no image for now. The listener registered in the
 * constructor calls notifyDataSetChanged when a loaded picture id is one of this adapter's URLs,
 * so getView runs again and finds the bitmap in the loader.
 */
package mobi.fenririx.mobile.vending;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;
import java.util.concurrent.Callable;

import mobi.fenririx.mobile.common.CommonApp;
import mobi.fenririx.mobile.common.R;
import mobi.fenririx.mobile.ui.common.LoadPictureFromUrlCallable;
import mobi.fenririx.mobile.ui.common.PictureLoader;

class CardPreviewAdapter extends ArrayAdapter<Integer> {
	private Callable<Bitmap> loadPhotoCallable;
	private final PictureLoader pictureLoader;
	private final LayoutInflater layoutInflater;
	private final List<String> data;
	
	public CardPreviewAdapter(Context context,PictureLoader pictureLoader, int textViewResourceId, List<String> data) {
		super(context, textViewResourceId);
		this.data = data;
		this.pictureLoader = pictureLoader;
		layoutInflater = LayoutInflater.from(context);
		// Field initializers run before the constructor body, so the listener field is already set
		// when it is registered here.
		pictureLoader.addOnPictureLoadedListener(onPictureLoadedListener);
	}
	
	@Override
	public int getCount() {
		// The count comes from the URL list, because no items are ever added to the ArrayAdapter
		// itself.
		return data.size();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.purchase_details_list_item, parent, false);
		}
		
		ImageView imageView = (ImageView) convertView.findViewById(R.id.img);
		
		String url = data.get(position);
		Bitmap bitmap = pictureLoader.getPicture(url);
		// On a miss the null bitmap is still set below, which clears any image left in a recycled
		// row.
		if (bitmap == null) {
			loadPhotoCallable = new LoadPictureFromUrlCallable(url, convertView.getContext(), CommonApp.Util.getCommonApp(convertView.getContext()).getDefaultHttpClient());
			pictureLoader.requestPhoto(url, loadPhotoCallable);
		}
		imageView.setImageBitmap(bitmap);
		
		return convertView;
	}
	
	private final PictureLoader.OnPictureLoadedListener onPictureLoadedListener = new PictureLoader.OnPictureLoadedListener() {
		@Override
		public void onPictureLoaded(String pictureId, Bitmap picture) {
			// Other users of the same loader also fire this listener, so only this adapter's URLs
			// cause a redraw.
			if (data.contains(pictureId)) {
				notifyDataSetChanged();
			}
		}
	};
}
