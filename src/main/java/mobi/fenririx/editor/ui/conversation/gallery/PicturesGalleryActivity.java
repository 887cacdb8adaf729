/*
 * Shows a conversation's photos as swipeable pages, starting from the card passed in the intent.
 * onCreate requests a window of cards around that card. Reaching the first or last page requests
 * newer or older cards, which are added at that end while the current card stays selected. One
 * callback handles all three requests by their direction and clears the matching task field. Edit
 * and share act on the current page's cached photo file.
 */
package mobi.fenririx.editor.ui.conversation.gallery;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.io.File;
import java.util.Date;
import java.util.List;

import mobi.fenririx.common.AssertDebug;
import mobi.fenririx.common.Log;
import mobi.fenririx.common.async.CallbackAsyncTask;
import mobi.fenririx.editor.R;
import mobi.fenririx.editor.ui.edit.EditPictureActivity;
import mobi.fenririx.mobile.model.card.CardData;
import mobi.fenririx.mobile.model.social.bcam.BCCard;
import mobi.fenririx.mobile.ui.common.PagerGenericAdapter;
import mobi.fenririx.mobile.ui.common.ViewPagerWithHidingPanelsActivity;
import mobi.fenririx.mobile.ui.dialogs.SendImageIntentChooserDialog;

public class PicturesGalleryActivity extends ViewPagerWithHidingPanelsActivity {

	public static final String EXTRA_CONVERSATION_ID = "conversation_id";
	public static final String EXTRA_CARD = "card";
	
	private ListAdapter listAdapter;
	private String conversationId;
	/**
	 * Set once a newer-than request comes back empty, ending further left loads;
	 * rightmostPhotoLoaded does the same for the right end.
	 */
	private boolean leftmostPhotoLoaded;
	private boolean rightmostPhotoLoaded;
	/**
	 * Each task field is non-null only while its request runs, so at most one load per kind is in
	 * flight.
	 */
	private LoadPictureListTask loadMediumTask;
	private LoadPictureListTask loadLeftTask;
	private LoadPictureListTask loadRightTask;
	private View progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conversation_pictures_gallery_activity);
		
		BCCard initialCard = (BCCard)getIntent().getSerializableExtra(EXTRA_CARD);
		conversationId = getIntent().getStringExtra(EXTRA_CONVERSATION_ID);

		// Both extras are required, since the opening card anchors the first request and the
		// conversation id is in every URL.
		if (initialCard == null || conversationId == null) {
			AssertDebug.fail();
			finish();
			return;
		}

		listAdapter = new ListAdapter(this);
		PagerAdapter pagerAdapter = new PagerGenericAdapter(listAdapter);
		getViewPager().setAdapter(pagerAdapter);

		loadMediumTask = new LoadPictureListTask(conversationId, initialCard.id, LoadPictureListTask.DIRECTION_MEDIUM);
		loadMediumTask.execute(pictureListLoadedListener);

		progress = findViewById(R.id.progress);
		progress.setVisibility(View.VISIBLE);
		Animation fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
		progress.startAnimation(fadeInAnimation);

		findViewById(R.id.edit).setOnClickListener(onEditClickListener);
		findViewById(R.id.trash).setOnClickListener(onTrashClickListener);
		findViewById(R.id.share).setOnClickListener(onShareClickListener);
	}

	@Override
	protected void onPageSelected(int position) {
		// A left load starts only on the first page, when that end is not exhausted, no left load
		// is running and there are cards to anchor on.
		if (position == 0 && !leftmostPhotoLoaded && loadLeftTask == null && !listAdapter.isEmpty()) {
			loadLeftTask = new LoadPictureListTask(conversationId, listAdapter.getCard(0).id, LoadPictureListTask.DIRECTION_NEWER_THAN);
			loadLeftTask.execute(pictureListLoadedListener);
			Log.d("Loading left");
		}

		// With a single card, position 0 is also the last page, so both ends start loading
		// together.
		if (position == listAdapter.getCount() - 1 && !rightmostPhotoLoaded && loadRightTask == null && !listAdapter.isEmpty()) {
			loadRightTask = new LoadPictureListTask(conversationId, listAdapter.getCard(listAdapter.getCount() - 1).id, LoadPictureListTask.DIRECTION_OLDER_THAN);
			loadRightTask.execute(pictureListLoadedListener);
			Log.d("Loading right");
		}
	}

	private final CallbackAsyncTask.Callback<List<BCCard>> pictureListLoadedListener =
		new CallbackAsyncTask.Callback<List<BCCard>>() {

			@Override
			public void onFinish(CallbackAsyncTask<List<BCCard>> task, List<BCCard> result, Throwable throwable) {
				LoadPictureListTask loadPictureTask = (LoadPictureListTask)task;
				String direction = loadPictureTask.getDirection();

				if (throwable == null) {
					if (LoadPictureListTask.DIRECTION_MEDIUM.equals(direction)) {
						listAdapter.setCards(result);

						// Once the first window arrives, the pager jumps without animation to the
						// card the activity was opened with.
						BCCard initialCard = (BCCard)getIntent().getSerializableExtra(EXTRA_CARD);
						if (initialCard != null) {
							getViewPager().setCurrentItem(listAdapter.getItemIndex(initialCard.id), false);
						}

						Log.d("Loaded mid");
						Log.d("Added " + result.size());
					} else if (LoadPictureListTask.DIRECTION_NEWER_THAN.equals(direction)) {
						Log.d("Loaded left");
						if (result.size() != 0) {
							// keep the same card selected after items are inserted before it
							int currentItemIndex = getViewPager().getCurrentItem();
							String currentItemId = listAdapter.getCard(currentItemIndex).id;
							listAdapter.addCards(result, ListAdapter.Direction.LEFT);
							int newItemIndex = listAdapter.getItemIndex(currentItemId);
							getViewPager().setCurrentItem(newItemIndex, false);
							Log.d("Added " + result.size());
						} else {
							leftmostPhotoLoaded = true;
							Log.d("Left empty");
						}
					} else if (LoadPictureListTask.DIRECTION_OLDER_THAN.equals(direction)) {
						Log.d("Loaded right");
						if (result.size() != 0) {
							// Appending leaves indices unchanged, but the current card is still
							// reselected by id after the data-set change.
							int currentItemIndex = getViewPager().getCurrentItem();
							String currentItemId = listAdapter.getCard(currentItemIndex).id;
							listAdapter.addCards(result, ListAdapter.Direction.RIGHT);
							int newItemIndex = listAdapter.getItemIndex(currentItemId);
							getViewPager().setCurrentItem(newItemIndex, false);
							Log.d("Added " + result.size());
						} else {
							rightmostPhotoLoaded = true;
							Log.d("Right empty");
						}
					} else {
						AssertDebug.fail();
					}
				}

				// Fields are cleared on failure too, so selecting an end page again can retry that
				// side.
				if (task == loadMediumTask) {
					loadMediumTask = null;
				}

				if (task == loadLeftTask) {
					loadLeftTask = null;
				}

				if (task == loadRightTask) {
					loadRightTask = null;
				}

				// The spinner covers only the first load; any finished task, even a failed one,
				// hides it.
				if (progress.getVisibility() == View.VISIBLE) {
					progress.setVisibility(View.GONE);
					progress.clearAnimation();
				}
			}
		};

	private final View.OnClickListener onEditClickListener =
		new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				if (!listAdapter.isEmpty()) {
					int itemIndex = getViewPager().getCurrentItem();
					String fileName = listAdapter.getCardFileName(itemIndex);
					File file = new File(fileName);
					// Editing needs the photo already downloaded to the cache file; otherwise the
					// tap does nothing.
					if (file.exists()) {
						CardData card = new CardData();
						// The editor gets a new card record timestamped now, whose source is the
						// cached file.
						card.createTime = new Date().getTime();
						card.source = fileName;
						Intent intent = new Intent(PicturesGalleryActivity.this, EditPictureActivity.class);
						intent.putExtra("origin", 7);
						intent.putExtra("card_data", card);
						intent.putExtra("internal_launch", true);
						startActivity(intent);
						overridePendingTransition(R.anim.pull_in_from_right, R.anim.fade_out);
					}
				}
			}
		};

	private final View.OnClickListener onTrashClickListener =
		new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		};

	private final View.OnClickListener onShareClickListener =
		new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!listAdapter.isEmpty()) {
					int itemIndex = getViewPager().getCurrentItem();
					String fileName = listAdapter.getCardFileName(itemIndex);
					File file = new File(fileName);
					// Sharing, like editing, needs the cached file; it is offered as an image
					// stream through a chooser dialog.
					if (file.exists()) {
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("image/*");
						intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
						SendImageIntentChooserDialog dialog = new SendImageIntentChooserDialog(PicturesGalleryActivity.this, intent);
						dialog.setFlurryEventName("Share external default");
						dialog.show();
					}
				}
			}
		};
}
