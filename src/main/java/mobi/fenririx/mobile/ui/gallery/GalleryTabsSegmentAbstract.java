/*
 * Hosts one photo source at a time inside a tabbed screen: the phone gallery in grid or tag view,
 * or a Facebook or Instagram segment supplied by a subclass. onViewCreated wires a radio selector
 * whose choice drives setSourceMode. setSourceMode drops the previous child, builds the new one
 * against the current activity and inflates its view into the container. One shared scroll
 * listener feeds two hide/show controllers for the tab bar and camera button. Item taps either
 * open a detail activity or, in select mode, return the chosen image as the activity result.
 */
package mobi.fenririx.mobile.ui.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import java.util.List;

import mobi.fenririx.common.AssertDebug;
import mobi.fenririx.common.segment.UiSegment;
import mobi.fenririx.common.ui.RadioButtonController;
import mobi.fenririx.mobile.common.CommonApp;
import mobi.fenririx.mobile.common.R;
import mobi.fenririx.mobile.ui.common.Activities;
import mobi.fenririx.mobile.ui.dialogs.AlertDialog;
import mobi.fenririx.mobile.ui.social.facebook.FacebookAlbumsSegmentAbstract;
import mobi.fenririx.mobile.ui.social.instagram.InstagramPicturesSegmentAbstract;

public abstract class GalleryTabsSegmentAbstract extends UiSegment {
	public GalleryTabsSegmentAbstract() {
	}
	
	/**
	 * Read only when the Facebook child is created in setSourceMode, so it must be set before that
	 * tab is chosen to take effect.
	 */
	private View.OnClickListener onLogInClickListener;
	public void setOnLogInClickListener(View.OnClickListener onLogInClickListener) {
		this.onLogInClickListener = onLogInClickListener;
	}
	public static final int MODE_NORMAL = 0;
	public static final int MODE_SELECT = 1;
	/**
	 * Decides what onGalleryItemClick does: MODE_NORMAL opens the detail activity, while
	 * MODE_SELECT hands the image back to the caller and finishes.
	 */
	protected int mode = MODE_NORMAL;
	
	public void setSelectMode() {
		mode = MODE_SELECT;
	}
	
	/**
	 * Shared by every child segment; each scroll event is passed to both hide/show controllers,
	 * which onViewCreated creates before any child list exists.
	 */
	private AbsListView.OnScrollListener onListScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
		@Override
		public void onScroll(
				AbsListView view,
				int firstVisibleItem,
				int visibleItemCount,
				int totalItemCount) {
			tabsHideShowController.interpretListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			cameraButtonHideShowController.interpretListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	};

	/**
	 * Routes child adapter callbacks to this class's handlers; the thumbnail that comes with a
	 * single click is ignored and only the id is used.
	 */
	private final OnItemClickListener onGalleryItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(long id, Bitmap returnedThumbnail) {
			onGalleryItemClick(id);
		}
		@Override
		public void onItemLongClick(long id) {
			onGalleryItemLongClick(id);
		}
		@Override
		public void onItemDoubleTap(long id, Bitmap bitmap) {
			onGalleryItemDoubleClick(id, bitmap);
		}
	};
	
	/**
	 * Needs onViewCreated to have run, because selectPanelController is created there.
	 */
	public void setMultiselectMode(boolean multiselectMode) {
		selectPanelController.setSelectMode(multiselectMode);
	}
	
	protected abstract void onGalleryItemDoubleClick(long id, Bitmap bitmap);
	
	protected abstract void onGalleryItemLongClick(long id);
	
	/**
	 * Holds the ids captured when the delete dialog opens, so the confirm handler deletes exactly
	 * what was selected at that moment.
	 */
	private List<Long> itemsToDelete;

	private ViewGroup container;
	private HideShowPanelController tabsHideShowController;
	private HideShowPanelController cameraButtonHideShowController;
	
	protected SelectPanelController selectPanelController;
	/**
	 * Keeps the adapter's selection state in step with the panel; does nothing when no adapter
	 * supports selection.
	 */
	private final SelectPanelController.Listener selectPanelControllerListener = new SelectPanelController.Listener() {
		@Override
		public void onSelectModeChanged(boolean selectMode) {
			if (selectModeAdapter != null) {
				selectModeAdapter.setSelectMode(selectMode);
			}
		}
	};
	
	/**
	 * The confirmation dialog opens only when selectModeAdapter exists and at least one item is
	 * selected; an empty selection does nothing. Cancel has no listener, so nothing is deleted.
	 */
	private final View.OnClickListener onDeleteButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (selectModeAdapter != null) {
				List<Long> checkedItems = selectModeAdapter.getSelectedItemsIds();
				if (checkedItems.size() > 0) {
					itemsToDelete = checkedItems;

					AlertDialog dialog = new AlertDialog(getActivity());
					dialog.setMessage(R.string.gallery_confirmDelete_dialogMessage);
					dialog.setPositiveButton(R.string.dialog_deleteButton, onConfirmDeleteDialogConfirmPressedListener);
					dialog.setNegativeButton(R.string.dialog_cancelButton, null);
					dialog.show();
				}
			}
		}
	};
	
	private final DialogInterface.OnClickListener onConfirmDeleteDialogConfirmPressedListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Builds one placeholder per id joined by OR, e.g. ids 5 and 9 give "_id=? OR _id=?"
			// with arguments {"5","9"}, so the ids are bound as arguments rather than written into
			// the selection text.
			StringBuilder builder = new StringBuilder();
			String[] ids = new String[itemsToDelete.size()];
			for (int i = 0; i < itemsToDelete.size(); ++i) {
				builder.append("_id=?");
				if (i != itemsToDelete.size() - 1) {
					builder.append(" OR ");
				}
				ids[i] = Long.toString(itemsToDelete.get(i));
			}
			
			getActivity().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, builder.toString(), ids);
			
			// After deleting, select mode is left on both the panel and the adapter.
			selectPanelController.setSelectMode(false);
			if (selectModeAdapter != null) {
				selectModeAdapter.setSelectMode(false);
			}
		}
	};
	
	private View.OnClickListener onCameraClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Context context = getActivity();
			CommonApp commonApp = CommonApp.Util.getCommonApp(context);

			// The camera activity class is looked up through CommonApp's project classes at click
			// time rather than referenced directly.
			Intent intent = new Intent(context, commonApp.projectClasses().getCameraClass());
			Activities.startActivity(getActivity(), intent);
		}
	};
	protected SelectModeAdapter selectModeAdapter;
	
	@Override
	public View onCreateView(Context context, LayoutInflater layoutInflater) {
		// Inflated with a null parent, so the root's XML layout params are not resolved against
		// any parent.
		return layoutInflater.inflate(R.layout.gallery_tabs_segment, null);
	}

	@Override
	public void onViewCreated(Context context, View view) {
		// Receives whichever child segment view setSourceMode adds.
		container = (ViewGroup) view.findViewById(R.id.container);
		
		selectPanelController = new SelectPanelController(view);
		selectPanelController.setListener(selectPanelControllerListener);
		view.findViewById(R.id.delete_button).setOnClickListener(onDeleteButtonClickListener);

		view.findViewById(R.id.camera).setOnClickListener(onCameraClickListener);
		
		// The tab selector and camera button get separate controllers with opposite directions,
		// both driven by the same scroll events.
		tabsHideShowController = new HideShowPanelController(view, R.id.mode_selector, HideShowPanelController.Direction.UP);
		cameraButtonHideShowController = new HideShowPanelController(view, R.id.camera, HideShowPanelController.Direction.DOWN);


		// Maps each source-mode constant to its radio button id, so onItemSelected receives the
		// constant rather than a view id.
		SparseIntArray map = new SparseIntArray();
		map.put(SOURCE_MODE_GALLERY, R.id.grid_mode);
		map.put(SOURCE_MODE_GALLERY_TAGS, R.id.tags_mode);
		map.put(SOURCE_MODE_FACEBOOK, R.id.facebook_mode);
		map.put(SOURCE_MODE_INSTAGRAM, R.id.instagram_mode);
				
		RadioButtonController viewModeController = new RadioButtonController(view, R.id.mode_selector, map);
		viewModeController.setSelection(SOURCE_MODE_GALLERY);
		// The listener is attached after setSelection, so the initial gallery is loaded by the
		// explicit setSourceMode call below.
		viewModeController.setOnItemSelectedListener(new RadioButtonController.OnItemSelectedListener() {
			@Override
			public void onItemSecondClick(int what, View view) {
			}
			@Override
			public void onItemSelected(int what, View view) {
				setSourceMode(what);
			}
		});
		
		setSourceMode(SOURCE_MODE_GALLERY);
	}

	protected abstract FacebookAlbumsSegmentAbstract createFacebookSegment();
	protected abstract InstagramPicturesSegmentAbstract createInstagramPicturesSegment();
	
	private static final int SOURCE_MODE_GALLERY = 0;
	private static final int SOURCE_MODE_GALLERY_TAGS = 1;
	private static final int SOURCE_MODE_FACEBOOK = 2;
	private static final int SOURCE_MODE_INSTAGRAM = 3;

	private FacebookAlbumsSegmentAbstract facebookSegment;
	
	private PhoneGallerySegment phoneGallerySegment;
	private InstagramPicturesSegmentAbstract instagramPicturesSegment;
	/**
	 * Used until setInstagramRequestCode changes it; applied to each newly created Instagram
	 * segment and to the current one if present.
	 */
	private int instagramRequestCode = 202;
	public void processInstagramCallback(int requestCode, int resultCode, Intent data) {
		// Results arrive only while the Instagram tab is active; otherwise they are dropped.
		if (instagramPicturesSegment != null) {
			instagramPicturesSegment.processInstagramCallback(requestCode, resultCode, data);
		}
	}
	public void setInstagramRequestCode(int instagramRequestCode) {
		this.instagramRequestCode = instagramRequestCode;
		if (instagramPicturesSegment != null) {
			instagramPicturesSegment.setRequestCode(instagramRequestCode);
		}
	}
	@Override
	public void onResume() {
	}
	
	@Override
	public void onDestroy() {
		// Only the phone gallery child gets onDestroy, which unregisters its content observer; the
		// social segments are simply released.
		if (phoneGallerySegment != null) {
			phoneGallerySegment.onDestroy();
		}
	}
	
	/**
	 * Each branch clears the container and releases the other children. It calls onDestroy on any
	 * existing phone gallery before replacing it, so its observer is removed. It then attaches the
	 * new child to the activity and sets its listeners before createView, because
	 * PhoneGallerySegment reads its scroll listener in onViewCreated.
	 */
	private void setSourceMode(int mode) {
		switch (mode) {
		case SOURCE_MODE_GALLERY:
			{
				container.removeAllViews();

				instagramPicturesSegment = null;
				facebookSegment = null;
				if (phoneGallerySegment != null) {
					phoneGallerySegment.onDestroy();
				}
				
				// A fixed GRID mode is passed, so the saved view-mode preference in
				// PhoneGallerySegment is not consulted.
				phoneGallerySegment = new PhoneGallerySegment(PhoneGallerySegment.GALLERY_MODE_GRID);
				phoneGallerySegment.onAddedToActivity(getActivity());
				
				phoneGallerySegment.setOnGalleryItemClickListener(onGalleryItemClickListener);
				phoneGallerySegment.setOnListScrollListener(onListScrollListener);
				
				
				View view = phoneGallerySegment.createView(getActivity(), getActivity().getLayoutInflater());
				container.addView(view);
			}
			break;
		case SOURCE_MODE_GALLERY_TAGS:
			{
				container.removeAllViews();

				instagramPicturesSegment = null;
				facebookSegment = null;
				if (phoneGallerySegment != null) {
					phoneGallerySegment.onDestroy();
				}
				
				phoneGallerySegment = new PhoneGallerySegment(PhoneGallerySegment.GALLERY_MODE_TAGS);
				phoneGallerySegment.onAddedToActivity(getActivity());
				
				phoneGallerySegment.setOnGalleryItemClickListener(onGalleryItemClickListener);
				phoneGallerySegment.setOnListScrollListener(onListScrollListener);
				
				
				View view = phoneGallerySegment.createView(getActivity(), getActivity().getLayoutInflater());
				container.addView(view);
			}
			break;
		case SOURCE_MODE_FACEBOOK:
			{
				container.removeAllViews();

				instagramPicturesSegment = null;
				if (phoneGallerySegment != null) {
					phoneGallerySegment.onDestroy();
				}	
				phoneGallerySegment = null;
				
				facebookSegment = createFacebookSegment();
				facebookSegment.onAddedToActivity(getActivity());
				facebookSegment.setOnLogInClickListener(onLogInClickListener);
				facebookSegment.setOnListScrollListener(onListScrollListener);
				// The content is offset by 45 dp; PhoneGallerySegment ignores this setting, so it
				// is set only for the social segments.
				facebookSegment.setContentTopPadding(45);
				
				View view = facebookSegment.createView(getActivity(), getActivity().getLayoutInflater());
				container.addView(view);	
			}
			break;
		case SOURCE_MODE_INSTAGRAM:
			{
				container.removeAllViews();

				facebookSegment = null;
				if (phoneGallerySegment != null) {
					phoneGallerySegment.onDestroy();
				}	
				phoneGallerySegment = null;
				
				instagramPicturesSegment = createInstagramPicturesSegment();
				instagramPicturesSegment.onAddedToActivity(getActivity());
				// The segment is recreated on every tab switch, so the stored request code has to
				// be applied again each time.
				instagramPicturesSegment.setRequestCode(instagramRequestCode);
				instagramPicturesSegment.setOnListScrollListener(onListScrollListener);
				instagramPicturesSegment.setContentTopPadding(45);
				
				View view = instagramPicturesSegment.createView(getActivity(), getActivity().getLayoutInflater());
				container.addView(view);	
			}
			break;
		default:
			AssertDebug.fail();
			break;
		}
	}
	
	private void onGalleryItemClick(long id) {
		if (mode == MODE_NORMAL) {
			Context context = getActivity();
			CommonApp commonApp = CommonApp.Util.getCommonApp(context);

			Class<?> activityClass = commonApp.projectClasses().getGalleryDetailViewActivityClass();
			Intent intent = new Intent(getActivity(), activityClass);
			// The "image_id" extra carries the MediaStore row id as a long.
			intent.putExtra("image_id", id);
			Activities.startActivity(getActivity(), intent);
		} else if (mode == MODE_SELECT) {
			// E.g. id 42 gives EXTERNAL_CONTENT_URI with "/42" appended. It is set on the
			// activity's own launching intent, returned with RESULT_OK, and the activity then
			// finishes.
			Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.toString(id));
			getActivity().getIntent().setData(uri);
			getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent());
			getActivity().finish();
		} else {
			AssertDebug.fail();
		}
	}
}
