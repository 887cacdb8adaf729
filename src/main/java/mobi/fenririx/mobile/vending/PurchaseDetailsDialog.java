/*
 * Builds a dialog for one Group in onCreate: the title, a list of preview card pictures, the store
 * icon and a buy button. Pictures go through a PictureLoader made for this dialog. The icon is
 * shown at once when it is already loaded; otherwise a listener fills it in when the download
 * ends. The buy button is disabled when Decorations says the group is owned; otherwise it
 * dismisses the dialog and passes the group to the BuyClickListener.
 */
package mobi.fenririx.mobile.vending;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import mobi.fenririx.mobile.common.CommonApp;
import mobi.fenririx.mobile.common.R;
import mobi.fenririx.mobile.decorations.Decorations;
import mobi.fenririx.mobile.decorations.Group;
import mobi.fenririx.mobile.ui.common.LoadPictureFromUrlCallable;
import mobi.fenririx.mobile.ui.common.PictureLoader;

/**
 * Details of one pack from the shop list: its store icon, title, preview cards and a buy button
 * with the price. Buying closes the dialog and hands the pack to the BuyClickListener.
 */
public class PurchaseDetailsDialog extends Dialog {
	private final Activity activity;
	private final BuyClickListener buyClickListener;
	private final Decorations decorations;
	private final Group group;
	/**
	 * Created in onCreate, so it exists only once the dialog has been shown.
	 */
	private PictureLoader pictureLoader;

	public PurchaseDetailsDialog(Activity activity, BuyClickListener buyClickListener, Decorations decorations, Group group) {
		super(activity, R.style.DialogTheme);
		this.activity = activity;
		this.buyClickListener = buyClickListener;
		this.decorations = decorations;
		this.group = group;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchase_details_dialog);

		((TextView) findViewById(R.id.pack_title)).setText(group.title);

		pictureLoader = new PictureLoader(activity, 16, 1);
		// previewCards holds ";"-separated URLs, as in PurchaseActivity.
		ListView list = (ListView) findViewById(R.id.list);
		// Each URL from the split becomes one row of CardPreviewAdapter, which shares this
		// dialog's pictureLoader; "a;b" gives two rows.
		list.setAdapter(new CardPreviewAdapter(activity, pictureLoader, 0, Arrays.asList(group.previewCards.split(";"))));

		Bitmap bitmap = pictureLoader.getPicture(group.storeIcon);
		if (bitmap == null) {
			// The listener is registered before the request, so even a load that finishes quickly
			// reaches it.
			pictureLoader.addOnPictureLoadedListener(onPictureLoadedListener);
			pictureLoader.requestPhoto(group.storeIcon, new LoadPictureFromUrlCallable(group.storeIcon, activity, CommonApp.Util.getCommonApp(activity).getDefaultHttpClient()));
		} else {
			((ImageView) findViewById(R.id.pack_image)).setImageBitmap(bitmap);
		}

		Button buyButton = (Button) findViewById(R.id.button_buy);
		if (decorations.isPurchased(activity, group.id)) {
			buyButton.setEnabled(false);
			buyButton.setText(R.string.purchased);
		} else {
			// Only the not-owned case gets a click listener, so the disabled button of an owned
			// pack has none.
			buyButton.setText(group.price);
			buyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismissed before buy, so the purchase flow starts with the dialog already
					// closed.
					dismiss();
					buyClickListener.buy(group);
				}
			});
		}
	}

	private final PictureLoader.OnPictureLoadedListener onPictureLoadedListener = new PictureLoader.OnPictureLoadedListener() {
		@Override
		public void onPictureLoaded(String pictureId, Bitmap picture) {
			// The loader can report other pictures too, such as the preview cards loaded through
			// it, so only the store icon's id updates this image.
			if (pictureId.equals(group.storeIcon)) {
				((ImageView) findViewById(R.id.pack_image)).setImageBitmap(picture);
			}
		}
	};
}
