/*
 * Lists phone images from the external MediaStore as a plain list, a grid wrapped in a timeline
 * adapter, or tags. The view mode comes from the constructor; with the no-argument constructor
 * (-1) it comes from a saved preference, falling back to grid. onViewCreated registers a content
 * observer, wires the select panel and delete button, then calls setListMode to build a fresh
 * adapter. The observer calls setListMode again on any media change, so the list is rebuilt.
 * onDestroy must be called to unregister the observer.
 */
package mobi.fenririx.mobile.ui.gallery;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.List;

import mobi.fenririx.common.AssertDebug;
import mobi.fenririx.common.segment.UiSegment;
import mobi.fenririx.mobile.common.R;
import mobi.fenririx.mobile.ui.dialogs.AlertDialog;
import mobi.fenririx.mobile.ui.gallery.grid.GalleryAdapter;
import mobi.fenririx.mobile.ui.gallery.grid.TimelineAdapter;
import mobi.fenririx.mobile.ui.gallery.tags.TagAdapter;

public class PhoneGallerySegment extends UiSegment implements TabCompatiblePage {
	/**
	 * This private preferences file stores the view mode read in onViewCreated and the
	 * tags-tutorial flag written by doNotShowTagsTutorialDialogAgain.
	 */
	private static final String SEGMENT_PREFERENCES_FILE_NAME = "ui.capture.panel";
	private static final String VIEW_MODE = "view_mode";
	
	public PhoneGallerySegment() {
		// -1 means no mode was given, so onViewCreated falls back to the saved preference.
		mode = -1;
	}


	private static final String SHOW_TAGS_TUTORIAL = "show_tags_tutorial";

	public PhoneGallerySegment(int mode) {
		this.mode = mode;
	}

	public static final int GALLERY_MODE_LIST = 0;
	public static final int GALLERY_MODE_GRID = 1;
	public static final int GALLERY_MODE_TAGS = 2;

	private ListView list;
	/**
	 * Updated by setListMode and reused by the content observer to rebuild the same view.
	 */
	private int mode;

	/**
	 * Both listeners must be set before the view is created: the scroll listener is applied in
	 * onViewCreated, and the click listener is passed to each new adapter.
	 */
	private OnItemClickListener onGalleryItemClickListener;
	private AbsListView.OnScrollListener onListScrollListener;
	
	public void setMultiselectMode(boolean isMultiselect) {
		selectPanelController.setSelectMode(isMultiselect);
	}
	
	public void setOnGalleryItemClickListener(OnItemClickListener onGalleryItemClickListener) {
		this.onGalleryItemClickListener = onGalleryItemClickListener;
	}
	
	@Override
	public void setOnListScrollListener(AbsListView.OnScrollListener onListScrollListener) {
		this.onListScrollListener = onListScrollListener;
	}
	
	@Override
	public void setContentTopPadding(float dp) {
	}

	@Override
	public View onCreateView(Context context, LayoutInflater layoutInflater) {
		return layoutInflater.inflate(R.layout.gallery_segment, null);
	}

	/**
	 * The Handler binds to the thread that constructs the segment; a change is ignored once the
	 * segment has lost its activity or view.
	 */
	private final ContentObserver galleryContentObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			if (getActivity() == null || getView() == null) { 
				return;
			}
			setListMode(mode);
		}
	};
	
	protected SelectPanelController selectPanelController;
	private final SelectPanelController.Listener selectPanelControllerListener = new SelectPanelController.Listener() {
		@Override
		public void onSelectModeChanged(boolean selectMode) {
			if (selectModeAdapter != null) {
				selectModeAdapter.setSelectMode(selectMode);
			}
		}
	};
	
	public boolean getMultiselectMode() {
		// Valid only after onViewCreated has created the controller.
		return selectPanelController.getSelectMode();
	}
	
	private final View.OnClickListener onDeleteButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (selectModeAdapter != null) {
				List<Long> checkedItems = selectModeAdapter.getSelectedItemsIds();
				if (checkedItems.size() > 0) {
					// Snapshot of the selection used by the confirm handler below.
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
	
	private List<Long> itemsToDelete;

	private final DialogInterface.OnClickListener onConfirmDeleteDialogConfirmPressedListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Same OR-joined selection as in the tabs segment: two ids give "_id=? OR _id=?" with
			// matching string arguments.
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
			
			selectPanelController.setSelectMode(false);
			if (selectModeAdapter != null) {
				selectModeAdapter.setSelectMode(false);
			}
		}
	};
	
	@Override
	public void onViewCreated(Context context, View view) {
		// notifyForDescendants is true, so changes to individual image rows under the collection
		// URI also trigger a rebuild.
		context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, this.galleryContentObserver);

		list = (ListView) getView().findViewById(R.id.listView);
		
		list.setOnScrollListener(onListScrollListener);
		
		selectPanelController = new SelectPanelController(view);
		selectPanelController.setListener(selectPanelControllerListener);
		view.findViewById(R.id.delete_button).setOnClickListener(onDeleteButtonClickListener);

		SharedPreferences preferences = getActivity().getSharedPreferences(SEGMENT_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		if (mode == -1) {
			// Saved values above GALLERY_MODE_TAGS fall back to grid, e.g. a stored 5 becomes 1.
			int savedMode = preferences.getInt(VIEW_MODE, GALLERY_MODE_GRID);
			if (savedMode > GALLERY_MODE_TAGS) {
				savedMode = GALLERY_MODE_GRID;
			}
			setListMode(savedMode);
		} else {
			setListMode(mode);
		}
	}

	@Override
	public void onDestroy() {
		// Must pair with the registration in onViewCreated; the tabs segment calls this before
		// replacing the gallery.
		getActivity().getContentResolver().unregisterContentObserver(this.galleryContentObserver);
	}

	@Override
	public void onResume() {
	}
	
	protected BaseAdapter listAdapter;
	protected SelectModeAdapter selectModeAdapter;

	public static void doNotShowTagsTutorialDialogAgain(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(SEGMENT_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean(SHOW_TAGS_TUTORIAL, false);
		// commit writes the flag synchronously.
		edit.commit();
	}
	
	
	private void setListMode(int newMode) {
		// Every call builds a new adapter, and the panel's current select mode is copied onto it
		// so that switching views keeps the selection state.
		mode = newMode;
		switch (newMode) {
		case GALLERY_MODE_LIST:
			ListAdapter listAdapter = new ListAdapter(getActivity(), onGalleryItemClickListener);
			list.setAdapter(listAdapter);
			this.listAdapter = listAdapter;
			this.selectModeAdapter = listAdapter;
			this.selectModeAdapter.setSelectMode(selectPanelController.getSelectMode());
			break;
		case GALLERY_MODE_GRID:
			GalleryAdapter gridAdapter = new GalleryAdapter(getActivity(), onGalleryItemClickListener);
			
			// The list shows the TimelineAdapter wrapper, but listAdapter and selectModeAdapter
			// point at the inner grid adapter, so selection and delete act on it.
			TimelineAdapter adapter = new TimelineAdapter(getActivity());
			adapter.setSourceAdapter(gridAdapter);
			list.setAdapter(adapter);

			this.listAdapter = gridAdapter;
			this.selectModeAdapter = gridAdapter;
			this.selectModeAdapter.setSelectMode(selectPanelController.getSelectMode());
			break;
		case GALLERY_MODE_TAGS:
			TagAdapter tagAdapter = new TagAdapter(getActivity(), onGalleryItemClickListener);
			list.setAdapter(tagAdapter);
			this.listAdapter = tagAdapter;
			// The tags view has no selection support, so the delete button and select-mode changes
			// do nothing in this mode.
			this.selectModeAdapter = null;
			break;
		default:
			AssertDebug.fail();
			break;
		}
	}
}
