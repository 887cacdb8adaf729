/*
 * Shows gallery images from the external media store in a swipeable pager, one page per image,
 * opening at the image whose id came in the launch intent and optionally limited to images whose
 * tags contain a filter string. The buttons on the bottom panel act on the page shown at the
 * moment of the tap. Edit opens the app's picture editor with a card built from the image, and
 * trash deletes the media store row after a confirmation. Share is left to subclasses, and tapping
 * the tags opens a dialog whose result is written back into the image's description column. A
 * content observer reloads the PagerSimpleAdapter whenever external images change and closes the
 * screen once none remain. That adapter is the single per-position source of id, tags and message
 * that every action reads.
 */
package mobi.fenririx.mobile.ui.gallery.detail;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import mobi.fenririx.common.AssertDebug;
import mobi.fenririx.common.Utils;
import mobi.fenririx.mobile.common.CommonApp;
import mobi.fenririx.mobile.common.R;
import mobi.fenririx.mobile.model.card.CardData;
import mobi.fenririx.mobile.model.card.CardsUtils;
import mobi.fenririx.mobile.model.card.Tags;
import mobi.fenririx.mobile.ui.common.PagerGenericAdapter;
import mobi.fenririx.mobile.ui.common.ViewPagerWithHidingPanelsActivity;
import mobi.fenririx.mobile.ui.common.widget.ThreeTagsView;
import mobi.fenririx.mobile.ui.dialogs.AlertDialog;
import mobi.fenririx.mobile.ui.dialogs.edittags.EditTagsDialog;

/**
 * Subclasses supply only showShareDialog. The layout must contain the edit, trash, share, tagIcons
 * and imageDescriptionText views, because onCreate looks each one up and casts it.
 */
public abstract class GalleryDetailViewActivityAbstract extends ViewPagerWithHidingPanelsActivity {

	/**
	 * Intent extra holding a substring. When it is set, only images whose raw tag string contains
	 * it are paged through.
	 */
	public static final String EXTRA_TAG_FILTER = "tag_filter";
	/**
	 * Intent extra with the media store _ID of the image to open first. When it is absent, -1 is
	 * used, which matches no page, so the activity finishes.
	 */
	public static final String EXTRA_IMAGE_ID = "image_id";

	/**
	 * Preference file and key holding the tags tutorial flag. The flag is set to false whenever
	 * the tags view is tapped.
	 */
	private final static String PREFERENCES_FILE_NAME = "mobi_fenririx_mobile_gallery_fullscreen.prefs";
	private final static String SHOW_TAGS_TUTORIAL = "show_tags_tutorial";

	private PagerSimpleAdapter adapter;

	/**
	 * Id passed to showDialog. onCreateDialog maps only this value to a dialog.
	 */
	private static final int EDIT_TAGS_DIALOG = 12;
	private EditTagsDialog editTagsDialog;

	/**
	 * Stays null when onCreate finishes early, which is why onDestroy checks it before
	 * unregistering.
	 */
	private GalleryContentObserver galleryContentObserver;

	protected ThreeTagsView tagsGroup;
	protected TextView imageDescriptionText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gallery_detail_view_activity);

		findViewById(R.id.edit).setOnClickListener(onEditClickListener);
		findViewById(R.id.trash).setOnClickListener(onTrashClickListener);
		findViewById(R.id.share).setOnClickListener(onShareClickListener);

		tagsGroup = (ThreeTagsView) findViewById(R.id.tagIcons);
		imageDescriptionText = (TextView) findViewById(R.id.imageDescriptionText);

		tagsGroup.setOnClickListener(onTagsClickListener);

		// The adapter loads its list in its constructor, so getImageIndex below can already find
		// the requested id.
		String tagFilter = getIntent().getStringExtra(EXTRA_TAG_FILTER);
		adapter = new PagerSimpleAdapter(this, onItemClickListener, tagFilter);

		PagerAdapter pagerAdapter = new PagerGenericAdapter(adapter);
		getViewPager().setAdapter(pagerAdapter);

		long imageId = getIntent().getLongExtra(EXTRA_IMAGE_ID, -1);
		// A linear lookup over the filtered list. It returns -1 when the id is not there, for
		// example an untagged image opened with the filter "beach".
		int imageIndex = adapter.getImageIndex(imageId);

		if (imageIndex == -1) {
			finish();
		} else {
			getViewPager().setCurrentItem(imageIndex);

			galleryContentObserver = new GalleryContentObserver(this);
			// Passing true also reports changes to descendant URIs, so an update or delete of a
			// single image row triggers a reload too.
			getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, galleryContentObserver);

			// Only on a fresh start, not when the activity is recreated from saved state.
			if (savedInstanceState == null) {
				showTagsTutorialDialogIfNeeded();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (galleryContentObserver != null) {
			getContentResolver().unregisterContentObserver(galleryContentObserver);
		}
	}

	/**
	 * For id 42 this gives EXTERNAL_CONTENT_URI with "/42" appended. An id of -1 gives null, which
	 * showShareDialog may receive.
	 */
	protected Uri getCurrentImageUri() {
		int currentImageIndex = getViewPager().getCurrentItem();
		long currentImageId = adapter.getItemId(currentImageIndex);

		return currentImageId != -1 ? Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI, Long.toString(currentImageId)) : null;
	}

	protected String[] getCurrentTags() {
		int currentImageIndex = getViewPager().getCurrentItem();
		return adapter.getTags(currentImageIndex);
	}

	protected String getCurrentText() {
		int currentImageIndex = getViewPager().getCurrentItem();
		return adapter.getMessage(currentImageIndex);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlg = null;
		// The same cached EditTagsDialog instance is returned every time, so its dismiss listener
		// is attached only once.
		if (id == EDIT_TAGS_DIALOG) {
			dlg = getEditTagsDialog();
		} else {
			AssertDebug.fail("Unknown dialog id");
		}
		return dlg;
	}

	/**
	 * Keeps the tags row and the description in step with the newly selected page.
	 */
	@Override
	protected void onPageSelected(int position) {
		updateBottomPanel();
	}

	private EditTagsDialog getEditTagsDialog() {
		if (editTagsDialog == null) {
			editTagsDialog = new EditTagsDialog(this);
			editTagsDialog.setOnDismissListener(onEditTagsDialogDismissListener);
		}
		return editTagsDialog;
	}

	/**
	 * A non-empty tag array is drawn as tags; null or empty switches the view to its button mode.
	 * The description is hidden with GONE when it is empty, so it takes no space.
	 */
	private void updateBottomPanel() {
		if (tagsGroup != null) {
			String[] tags = getCurrentTags();
			if (tags != null && tags.length > 0) {
				tagsGroup.setTags(tags);
			} else {
				tagsGroup.setTagsButtonMode(true);
			}
		}

		if (imageDescriptionText != null) {
			String text = getCurrentText();
			if (Utils.isNotEmpty(text)) {
				imageDescriptionText.setVisibility(View.VISIBLE);
				imageDescriptionText.setText(text);
			} else {
				imageDescriptionText.setVisibility(View.GONE);
			}
		}
	}

	private final OnClickListener onEditClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Builds a content URI for the current image and a card from it, then opens the editor
			// without a preview bitmap.
			int currentImageIndex = getViewPager().getCurrentItem();
			long currentImageId = adapter.getItemId(currentImageIndex);
			if (currentImageId != -1) {
				Uri pictureUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.toString(currentImageId));
				CardData card = CardsUtils.createCardFromGalleryImage(GalleryDetailViewActivityAbstract.this, pictureUri);
				launchEditActivity(card, null);
			}
		}
	};

	/**
	 * Id of the image waiting for delete confirmation. It is captured when trash is tapped, so the
	 * delete targets the page shown at that moment.
	 */
	private long itemToDelete;

	private final OnClickListener onTrashClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			resetHideTimer();

			int currentImageIndex = getViewPager().getCurrentItem();
			itemToDelete = adapter.getItemId(currentImageIndex);
			if (itemToDelete != -1) {
				AlertDialog dialog = new AlertDialog(GalleryDetailViewActivityAbstract.this);
				dialog.setMessage(R.string.galleryDetails_confirmDelete_dialogMessage);
				dialog.setPositiveButton(R.string.dialog_deleteButton, onConfirmDeleteDialogConfirmPressedListener);
				dialog.setNegativeButton(R.string.dialog_cancelButton, null);
				dialog.show();
			}
		}
	};

	private OnClickListener onTagsClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Tags are joined with commas, the separator ItemAdapter.getTags splits on, so
			// ["a","b"] becomes "a,b". The string stays null when there are no tags.
			String tagsString = null;
			String[] tags = getCurrentTags();
			if (tags != null && tags.length > 0) {
				tagsString = Utils.join(tags, ",");
			}

			int currentImageIndex = getViewPager().getCurrentItem();
			long currentImageId = adapter.getItemId(currentImageIndex);
			String message = adapter.getMessage(currentImageIndex);

			EditTagsDialog editTagsDialog = getEditTagsDialog();
			editTagsDialog.setTags(tagsString);
			editTagsDialog.setMessage(message);
			// The dialog carries the image id, so the dismiss listener updates the image that was
			// current when it opened, even if the page changed since.
			editTagsDialog.setImageId(currentImageId);
			showDialog(EDIT_TAGS_DIALOG);

			// After the user has reached the tags control, the tutorial flag is stored as false.
			doNotShowTagsTutorialDialogAgain();
		}
	};

	private final OnClickListener onShareClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			resetHideTimer();

			showShareDialog(getCurrentImageUri(), getCurrentTags());
		}
	};

	/**
	 * Receives the current image URI (null when the id is -1) and its tags (null when there are
	 * none).
	 */
	protected abstract void showShareDialog(Uri currentImageUri, String[] currentTags);

	private final DialogInterface.OnClickListener onConfirmDeleteDialogConfirmPressedListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			String[] selectionArgs = new String[] { Long.toString(itemToDelete) };
			// Deletes by _id. The resulting media store change reaches GalleryContentObserver,
			// which reloads the pages and finishes if none remain.
			getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?", selectionArgs);
		}
	};

	private final OnClickListener onItemClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Tapping an image page toggles the panels rather than acting on the image.
			togglePannelsVisibility();
		}
	};

	private void showTagsTutorialDialogIfNeeded() {
	}

	private void doNotShowTagsTutorialDialogAgain() {
		SharedPreferences preferences = getSharedPreferences(PREFERENCES_FILE_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(SHOW_TAGS_TUTORIAL, false);
		// commit writes the preference synchronously before returning.
		editor.commit();
	}

	private DialogInterface.OnDismissListener onEditTagsDialogDismissListener = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			String tags = editTagsDialog.getTagsString();
			String message = editTagsDialog.getMessage();
			long imageId = editTagsDialog.getImageId();

			// A description is written only for a positive id. Tags and message are combined by
			// Tags.serializeDescription into the format that PagerSimpleAdapter later reads back
			// with Tags.parseDescription.
			if (imageId > 0) {
				ContentValues values = new ContentValues();
				String description = Tags.serializeDescription(tags, message);
				values.put(MediaStore.Images.Media.DESCRIPTION, description);
				String select = "_id=?";
				String[] selectArgs = { Long.toString(imageId) };
				getContentResolver().update(Media.EXTERNAL_CONTENT_URI, values, select, selectArgs);
			}

			// Reloads right away so the bottom panel shows the edited tags without waiting for the
			// content observer.
			adapter.updateAdapters();
			updateBottomPanel();
		}
	};

	private void launchEditActivity(CardData card, Bitmap preview) {
		// The editor class comes from the app-wide project classes rather than from this activity.
		// The optional preview is added only when non-null.
		CommonApp commonApp = CommonApp.Util.getCommonApp(this);
		Class<?> editActivityClass = commonApp.projectClasses().getEditPictureActivityClass();

		Intent intent = new Intent(this, editActivityClass);
		intent.putExtra("card_data", card);
		intent.putExtra("internal_launch", true);
		if (preview != null) {
			intent.putExtra("preview", preview);
		}
		intent.putExtra("origin", Integer.valueOf(9));

		startActivity(intent);
		overridePendingTransition(R.anim.pull_in_from_right, R.anim.fade_out);
	}

	/**
	 * Static with a weak reference, so the registered observer holds no strong link to the
	 * activity. The Handler is created in onCreate, on the thread that runs it, and onChange is
	 * delivered there.
	 */
	private static class GalleryContentObserver extends ContentObserver {

		private final WeakReference<GalleryDetailViewActivityAbstract> activityReference;

		public GalleryContentObserver(GalleryDetailViewActivityAbstract activity) {
			super(new Handler());
			activityReference = new WeakReference<GalleryDetailViewActivityAbstract>(activity);
		}

		@Override
		public void onChange(boolean selfChange) {
			GalleryDetailViewActivityAbstract activity = activityReference.get();
			if (activity != null) {
				activity.adapter.updateAdapters();
				// Once the last matching image is gone there is nothing left to page through, so
				// the screen closes.
				if (activity.adapter.getCount() == 0) {
					activity.finish();
				} else {
					activity.updateBottomPanel();
				}
			}
		}
	}
}
