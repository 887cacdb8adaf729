/*
 * Supplies the gallery tabs with this app's FacebookSegment and InstagramPicturesSegment, and
 * decides what a double-tap on a device picture does based on the inherited mode field. In normal
 * mode the tap opens the picture in EditPictureActivity. In select mode it hands the picture back
 * to whoever started the activity and closes it.
 */
package mobi.fenririx.editor.ui.gallery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import mobi.fenririx.common.AssertDebug;
import mobi.fenririx.editor.R;
import mobi.fenririx.editor.ui.edit.EditPictureActivity;
import mobi.fenririx.mobile.model.card.CardData;
import mobi.fenririx.mobile.model.card.CardsUtils;
import mobi.fenririx.mobile.ui.gallery.GalleryTabsSegmentAbstract;
import mobi.fenririx.mobile.ui.social.facebook.FacebookAlbumsSegmentAbstract;
import mobi.fenririx.mobile.ui.social.instagram.InstagramPicturesSegmentAbstract;

public class GallerySegment extends GalleryTabsSegmentAbstract {

	@Override
	protected InstagramPicturesSegmentAbstract createInstagramPicturesSegment() {
		return new InstagramPicturesSegment();
	}

	@Override
	protected FacebookAlbumsSegmentAbstract createFacebookSegment() {
		return new FacebookSegment();
	}

	@Override
	protected void onGalleryItemLongClick(long imageId) {
	}

	@Override
	protected void onGalleryItemDoubleClick(long imageId, Bitmap preview) {
		Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.toString(imageId));
		Activity activity = getActivity();
		
		switch (mode) {
		case MODE_NORMAL:
			// Open the picture in the editor
			CardData card = CardsUtils.createCardFromGalleryImage(getActivity(), uri);
			Intent intent = new Intent(getActivity(), EditPictureActivity.class);
			intent.putExtra("card_data", card);
			intent.putExtra("internal_launch", true);
			// The preview extra is added only when the caller supplied a bitmap.
			if (preview != null) {
				intent.putExtra("preview", preview);
			}
			intent.putExtra("origin", Integer.valueOf(2));
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.pull_in_from_right, R.anim.fade_out);
			break;
		case MODE_SELECT:
			// Return the picked picture to the caller
			Intent resultIntent = activity.getIntent();
			resultIntent.setData(uri);
			activity.setResult(Activity.RESULT_OK, resultIntent);
			activity.finish();
			break;
		default:
			AssertDebug.fail();
		}
	}
	
	public void enterMultiselectMode() {
		setMultiselectMode(true);
	}
}
