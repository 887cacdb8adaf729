/*
 * Shows one conversation's messages, loads them page by page, and sends text or photo messages; it
 * also composes the first messages of a conversation that does not exist yet. onResume calls
 * doRefresh, which starts a MessagesLoadTask whose result arrives in messagesLoaded, and scrolling
 * to the top loads older pages through nextPageUrl. A send goes from sendMessage through
 * MessageSend to messageSendCallback, which appends the sent message locally. In compose mode
 * (startedFromChooseImage), photos and texts are only collected in unsentMessages until the next
 * button creates a conversation, and then all of them are sent to its id. A non-null
 * messagesLoadTask marks a load in progress and blocks any new load.
 */
package mobi.fenririx.editor.ui.conversation;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import mobi.fenririx.common.CacheDir;
import mobi.fenririx.common.Log;
import mobi.fenririx.common.async.AsyncTask;
import mobi.fenririx.common.async.CallbackAsyncTask;
import mobi.fenririx.common.message.Handler;
import mobi.fenririx.common.widgets.TextViewShadowDips;
import mobi.fenririx.editor.R;
import mobi.fenririx.editor.common.App;
import mobi.fenririx.editor.model.auth.ProfileTask;
import mobi.fenririx.editor.ui.camera.CameraActivity;
import mobi.fenririx.editor.ui.common.ConnectionFragment;
import mobi.fenririx.editor.ui.common.ConnectionFragment.OnRetryListener;
import mobi.fenririx.editor.ui.conversation.gallery.PicturesGalleryActivity;
import mobi.fenririx.editor.ui.gallery.GalleryActivity;
import mobi.fenririx.editor.ui.main.MainActivity;
import mobi.fenririx.mobile.model.social.bcam.BCCard;
import mobi.fenririx.mobile.model.social.bcam.BCMessage;
import mobi.fenririx.mobile.model.social.bcam.BCUser;

/**
 * Implements TextWatcher so that afterTextChanged can enable the send button only while the text
 * box holds non-blank text.
 */
public class MessagesActivity extends FragmentActivity implements TextWatcher {

	/**
	 * Either extra puts the activity into compose mode: this one carries a single image path, the
	 * list extra a serializable ArrayList of paths.
	 */
	public static final String EXTRA_CONVERSATION_STARTED_FROM_CHOOSE_IMAGE = "EXTRA_CONVERSATION_STARTED_FROM_CHOOSE_IMAGE";
	public static final String EXTRA_CONVERSATION_STARTED_FROM_CHOOSE_IMAGES_LIST = 
			"EXTRA_CONVERSATION_STARTED_FROM_CHOOSE_IMAGES_LIST";
	/**
	 * Gallery and camera both use code 1; onActivityResult tells them apart by whether the result
	 * carries a data Uri.
	 */
	private static final int REQUEST_CODE_GET_IMAGE_FROM_GALLERY = 1;
	private static final int REQUEST_CODE_UPDATE_SETTINGS = 2;
	private static final int REQUEST_CODE_CREATE_CONVERSATION = 3;

	public static final String EXTRA_CONVERSATION_ID = "EXTRA_CONVERSATION_ID";
	public static final String EXTRA_CONVERSATION_TITLE = "EXTRA_CONVERSATION_TITLE";
	/**
	 * The same literal key is read in onCreate to log the notification-click analytics event.
	 */
	public static final String EXTRA_CONVERSATION_STARTED_FROM_NOTIFICATION = "notifications";
	public static final String EXTRA_IMAGE_URI = "image_uri";
	public static final String RESULT_EXTRA_CONVERSATION_ID = "RESULT_EXTRA_CONVERSATION_ID";
	public static final String RESULT_EXTRA_TITLE = "RESULT_EXTRA_TITLE";

	/**
	 * Result codes expected back from ConversationSettings and ConversationCreateActivity.
	 */
	public static final int RESULT_LEAVE_CONVERSATION = 100;
	public static final int RESULT_UPDATE_CONVERSATION_TITLE = 101;
	public static final int RESULT_CONVERSATION_CREATED = 102;
	
	/**
	 * Preferences holding the cached user id, name and picture, used as the author of messages
	 * built locally before the server returns them.
	 */
	private static final String PREFERENCES_FILE_NAME = "model.auth_prefs";
	private static final String USER_ID_KEY = "user_id";
	private static final String USER_NAME_KEY = "user_name";
	private static final String USER_PIC_KEY = "user_pic";
	
	/**
	 * Compose-mode queue, kept in the order the user adds photos and texts; it is shown through
	 * setData and later sent in one MessageSend.
	 */
	private ArrayList<BCMessage> unsentMessages;
	private MessagesListAdapter listAdapter;
	private EditText messageTextEdit;
	private ImageView sendButton;
	
	/**
	 * Path of the photo attached to the next send; messageSendCallback clears it after a
	 * successful send.
	 */
	private String pictureFileName;
	/**
	 * Rotation in degrees, taken from the MediaStore ORIENTATION column or, failing that, from
	 * EXIF.
	 */
	private int pictureRotation = 0;
	
	private String conversationTitle;
	private String conversationId;
	/**
	 * Older-page URL from the last load; null means there is nothing older, so onScroll stops
	 * loading.
	 */
	private String nextPageUrl;
	/**
	 * Set true at the start of every load result and false only when a message list came back;
	 * updateRetryVisibility reads it.
	 */
	private boolean wasNetworkProblems;
	private BroadcastReceiver receiver;
	private boolean startedFromNotification;
	private boolean startedFromChooseImage;
	/**
	 * Set once a conversation is created from compose mode; like startedFromNotification, it makes
	 * back navigation relaunch MainActivity.
	 */
	private boolean newConversationWasCreated;
	
	private View connectionLostLayout;
	private View spinner;
	private TextViewShadowDips titleView;
	private View textComposerBar;
	private View buttonsComposerBar;
	private View postProgressPannel;
	private ProgressBar progressBar;
	/**
	 * Non-null only while a load runs; doRefresh, onScroll and profileCallback start a load only
	 * when it is null, and messagesLoaded and onPause reset it.
	 */
	private MessagesLoadTask messagesLoadTask;
	private ListView listView;
	private ImageView settingsButton;

	private final OnClickListener onBackClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent data = new Intent();
			data.putExtra("PARAM_CONVERSATION_ID", conversationId);
			data.putExtra("title", conversationTitle);
			// After a notification or a new conversation, MainActivity is brought forward with
			// CLEAR_TOP and gets the id, the title and EXTRA_FORCE_UPDATE as extras instead of a
			// result, as from onBackPressed.
			if (startedFromNotification || newConversationWasCreated) {
				data.putExtra("EXTRA_FORCE_UPDATE", true);
				data.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				data.setClass(MessagesActivity.this, MainActivity.class);
				startActivity(data);
			} else {
				getActivity().setResult(RESULT_OK, data);
				getActivity().finish();
			}

			overridePendingTransition(R.anim.fade_in, R.anim.pull_out_to_right);
		}
	};
	
	/**
	 * Turns MessagePostProgess messages into the upload progress bar value; the cast drops any
	 * fractional part of the progress.
	 */
	private final Handler<MessagePostProgess> postPhotoProgressHandler = new Handler<MessagePostProgess>(MessagePostProgess.class) {
		
		@Override
		protected void handle(MessagePostProgess message) {
			progressBar.setProgress((int) message.progress);
		}
	};

	private OnRetryListener onRetryListener = new OnRetryListener() {
		@Override
		public void onRetry() {
			doRefresh();
		}
	};

	private OnClickListener sendButtonListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			sendMessage();
		}
	};

	/**
	 * Runs when MessageSend ends; before checking the outcome it re-enables input, hides the
	 * progress panel and returns to the buttons bar.
	 */
	private CallbackAsyncTask.Callback<MessageSend.Result> messageSendCallback = new CallbackAsyncTask.Callback<MessageSend.Result>() {
		
		@Override
		public void onFinish(CallbackAsyncTask<MessageSend.Result> task, MessageSend.Result result, Throwable throwable) {
			messageTextEdit.setEnabled(true);
			sendButton.setEnabled(true);
			
			postProgressPannel.setVisibility(View.GONE);
			textComposerBar.setVisibility(View.GONE);
			buttonsComposerBar.setVisibility(View.VISIBLE);
			// On an exception, nothing is added to the list and the typed text and attached
			// picture are kept for another try.
			if (throwable != null) {
				Toast.makeText(getActivity(), "Message send failed", Toast.LENGTH_LONG).show();
				return;
			}
			if (result == null || !result.isSent) {
				Toast.makeText(getActivity(), "Message send failed", Toast.LENGTH_LONG).show();
				messageTextEdit.setEnabled(true);
				messageTextEdit.setClickable(true);
				listView.setSelection(listAdapter.getCount() - 1);
				return;
			}
			// Messages Display
			ArrayList<BCMessage> newMessage = new ArrayList<>();
			// The sent message is rebuilt from the current text and picture, so it appears at once
			// without a reload from the server.
			BCMessage message = new BCMessage(messageTextEdit.getText().toString(), pictureFileName);

			SharedPreferences prefs = App.context().getSharedPreferences(PREFERENCES_FILE_NAME, MODE_PRIVATE);
			message.user = new BCUser();
			message.user.name = prefs.getString(USER_NAME_KEY, "");
			message.user.pic = prefs.getString(USER_PIC_KEY, "");
			message.created = new Date();

			// With no cached name but a nonzero cached user id, ProfileTask fetches the profile,
			// and profileCallback stores it and reloads the list.
			if (message.user.name.equals("")) {
				long userId = prefs.getLong(USER_ID_KEY, 0);
				if (userId != 0) {
					ProfileTask profileTask = new ProfileTask("" + userId);
					profileTask.execute(profileCallback);
				}
			}

			if (pictureFileName != null) {
				message.card = new BCCard();
				message.card.photo = pictureFileName;
			}

			// In compose mode the send was the batch of unsent messages to the new conversation,
			// so compose mode ends and the list is reloaded from the server instead of appending.
			if (startedFromChooseImage) {
				startedFromChooseImage = false; 
				doRefresh();
			} else {
				newMessage.add(message);
				listAdapter.addData(newMessage);
			}
			// Clearing the path stops the next text-only send from reusing this photo.
			pictureFileName = null;
			messageTextEdit.setText("");
			listView.setSelection(listAdapter.getCount() - 1);
		}
	};
	
	/**
	 * Commits the editor even when no user came back; it reloads only if no load is running, so
	 * the server's copy replaces the locally built message.
	 */
	protected CallbackAsyncTask.Callback<ProfileTask.Result> profileCallback = new CallbackAsyncTask.Callback<ProfileTask.Result>() {

		@Override
		public void onFinish(CallbackAsyncTask<ProfileTask.Result> task, ProfileTask.Result result, Throwable throwable) {
			SharedPreferences prefs = getActivity().getSharedPreferences(PREFERENCES_FILE_NAME, MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			if (result != null && result.user != null) {
				editor.putString(USER_NAME_KEY, result.user.name);
				editor.putString(USER_PIC_KEY, result.user.pic);
			}
			editor.commit();
			if (messagesLoadTask == null) {
				messagesLoadTask = new MessagesLoadTask(conversationId, null);
				messagesLoadTask.execute(messagesLoaded);
			}
		}
	};

	/**
	 * GalleryActivity is started with ACTION_PICK, and its pick comes back under request code 1
	 * with a data Uri.
	 */
	private OnClickListener onGalleryButtonClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(),GalleryActivity.class);
			intent.setAction(Intent.ACTION_PICK);
			startActivityForResult(intent, REQUEST_CODE_GET_IMAGE_FROM_GALLERY);
			overridePendingTransition(R.anim.pull_in_from_right, R.anim.fade_out);
		}
	};

	private OnClickListener onCameraButtonClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Uses one fixed file path for every photo; mkdirs also creates tmp.jpg itself as an
			// empty directory, which delete removes before createNewFile makes the empty file.
			String directory = CacheDir.get(getApplicationContext());
			directory += "/tmp/tmp.jpg";
			File f = new File(directory);
			f.mkdirs();
			try {
				f.delete();
				f.createNewFile();
			} catch (IOException e) {
			}

			Uri imageUri = Uri.fromFile(f);
			Intent intent = new Intent(getActivity(), CameraActivity.class);
			intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes to this file, and its result is read back by path in the else
			// branch of onActivityResult.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

			startActivityForResult(intent, REQUEST_CODE_GET_IMAGE_FROM_GALLERY);
			overridePendingTransition(R.anim.pull_in_from_right, R.anim.fade_out);
		}
	};
	
	/**
	 * Clears the spinner and messagesLoadTask first, so a later scroll or refresh can start a new
	 * load whatever the outcome.
	 */
	private CallbackAsyncTask.Callback<MessagesLoadTask.Result> messagesLoaded = new CallbackAsyncTask.Callback<MessagesLoadTask.Result>() {

		@Override
		public void onFinish(CallbackAsyncTask<MessagesLoadTask.Result> task, MessagesLoadTask.Result result, Throwable throwable) {
			spinner.clearAnimation();
			spinner.setVisibility(View.GONE);
			messagesLoadTask = null;
			wasNetworkProblems = true;

			if (result != null) {
				nextPageUrl = result.nextPageUrl;
				if (result.messagesList != null) {
					// Older messages go above the current ones, so the selection shifts by their
					// count to keep the same row in view: first visible 0 at top -20 with 15
					// inserted gives setSelectionFromTop(15, -20).
					if (result.isLoadMore) {
						int oldfirstItemIndex = listView.getFirstVisiblePosition();
						int newFirstItemIndex = oldfirstItemIndex + result.messagesList.size();
						// capture top offset of first visible item
						View firstVisibleView = listView.getChildAt(0);
						int firstVisibleTop = (firstVisibleView == null) ? 0 : firstVisibleView.getTop();
						listAdapter.insertData(result.messagesList);
						listView.setSelectionFromTop(newFirstItemIndex, firstVisibleTop);
					} else {
						// A full load replaces all data and scrolls to the newest message at the
						// bottom.
						listAdapter.setData(result.messagesList);
						listView.setSelection(listAdapter.getCount() - 1);
					}
					wasNetworkProblems = false;
				} else if (result.error != 0) {
					Log.d("MessagesLoadTask error: " + result.error);
				}
			}
			updateRetryVisibility();
		}
	};

	private View.OnClickListener onSettingsClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), ConversationSettings.class);
			intent.putExtra(EXTRA_CONVERSATION_ID, conversationId);
			startActivityForResult(intent, REQUEST_CODE_UPDATE_SETTINGS);
			overridePendingTransition(R.anim.pull_in_from_right, R.anim.fade_out);
		}
	};

	/**
	 * Swaps to the text bar and sends a synthetic down and up touch at (0, 0) to the text box so
	 * it reacts as if tapped; both events are recycled afterwards.
	 */
	private OnClickListener onTextButtonListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			textComposerBar.setVisibility(View.VISIBLE);
			buttonsComposerBar.setVisibility(View.GONE);
			long eventTime = SystemClock.uptimeMillis();

			MotionEvent downEvent = MotionEvent.obtain(eventTime, eventTime, MotionEvent.ACTION_DOWN, 0, 0, 0);
			MotionEvent upEvent = MotionEvent.obtain(eventTime, eventTime, MotionEvent.ACTION_UP, 0, 0, 0);

			messageTextEdit.dispatchTouchEvent(downEvent);
			messageTextEdit.dispatchTouchEvent(upEvent);

			downEvent.recycle();
			upEvent.recycle();
		}
	};

	private OnScrollListener onScrollListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Loads only at the very top of a list longer than the screen. With 20 items, 8
			// visible and first item 0, it loads; with 5 items all visible, it does not.
			if (visibleItemCount > 0 && totalItemCount > visibleItemCount && firstVisibleItem == 0) {
				if (nextPageUrl != null && messagesLoadTask == null) {
					Log.d("Load previous page");
					messagesLoadTask = new MessagesLoadTask(conversationId, nextPageUrl);
					messagesLoadTask.execute(messagesLoaded);
				}
			}
		}
	};

	/**
	 * Ignored in compose mode and for messages without a photo; otherwise opens
	 * PicturesGalleryActivity with the conversation id and the message's card.
	 */
	private final MessagesListAdapter.OnItemClickListener onPhotoItemClickListener = new MessagesListAdapter.OnItemClickListener() {

		@Override
		public void onItemClick(BCMessage message) {
			if (startedFromChooseImage) {
				return;
			}
			if (message.card == null || message.card.photo == null) {
				return;
			}
			Intent intent = new Intent(MessagesActivity.this, PicturesGalleryActivity.class);
	        intent.putExtra("conversation_id", conversationId);
	        intent.putExtra("card", message.card);
	        startActivity(intent);
	        overridePendingTransition(R.anim.pull_in_from_right, R.anim.fade_out);
		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		unsentMessages = new ArrayList<BCMessage>();

		FlurryAgent.logEvent("View conversation messages");
		// A notification launch also logs an analytics event with the notifications_type extra.
		if (getIntent().getBooleanExtra("notifications", false)) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("type", getIntent().getStringExtra("notifications_type"));
			FlurryAgent.logEvent("Push Notification Clicked", params);
		}

		// The layout is inflated first and set as content only at the end, so every view lookup
		// goes through content.
		View content = getLayoutInflater().inflate(R.layout.messages_activity, null);

		titleView = (TextViewShadowDips) content.findViewById(R.id.title);

		Intent intent = getIntent();
		if (intent.hasExtra(EXTRA_CONVERSATION_ID)) {
			conversationId = intent.getStringExtra(EXTRA_CONVERSATION_ID);
		}
		if (intent.hasExtra(EXTRA_CONVERSATION_TITLE)) {
			conversationTitle = intent.getStringExtra(EXTRA_CONVERSATION_TITLE);
			titleView.setText(conversationTitle);
		}
		if (intent.hasExtra(EXTRA_CONVERSATION_STARTED_FROM_NOTIFICATION)) {
			startedFromNotification = true;
		}

		listView = (ListView) content.findViewById(R.id.listView);
		listAdapter = new MessagesListAdapter(this,onPhotoItemClickListener);
		listView.setAdapter(listAdapter);
		listView.setOnScrollListener(onScrollListener);
		
		postProgressPannel = content.findViewById(R.id.post_photo_list);
		progressBar = (ProgressBar)content.findViewById(R.id.progress_bar);
		messageTextEdit = (EditText) content.findViewById(R.id.newComment);
		messageTextEdit.addTextChangedListener(this);
		sendButton = (ImageView) content.findViewById(R.id.sendButton);
		sendButton.setOnClickListener(sendButtonListener);
		sendButton.setEnabled(false);
		textComposerBar = content.findViewById(R.id.message_compose_text);
		buttonsComposerBar = content.findViewById(R.id.message_compose_buttons);

		View cameraButton = content.findViewById(R.id.convers_add_photo_button);
		cameraButton.setOnClickListener(onCameraButtonClick);
		View galleryButton = content.findViewById(R.id.convers_add_gallery_button);
		galleryButton.setOnClickListener(onGalleryButtonClick);

		View textButton = content.findViewById(R.id.convers_add_text_button);
		textButton.setOnClickListener(onTextButtonListener);
		View backButton = content.findViewById(R.id.backButton);
		backButton.setOnClickListener(onBackClickListener);

		settingsButton = (ImageView) content.findViewById(R.id.settings);
		settingsButton.setOnClickListener(onSettingsClickListener);

		FragmentManager fm = getSupportFragmentManager();
		// The ConnectionFragment's view is the retry layout, and its retry button calls doRefresh.
		ConnectionFragment fragment = (ConnectionFragment) fm.findFragmentById(R.id.connectionLostLayout);
		fragment.setOnRetryListener(onRetryListener);
		connectionLostLayout = fragment.getView();

		spinner = content.findViewById(R.id.progress);
		// Online, the retry layout is hidden and the spinner fades in; offline, both stay as the
		// layout defines them until doRefresh in onResume.
		if (App.context().isOnline()) {
			connectionLostLayout.setVisibility(View.GONE);

			Animation anim = AnimationUtils.loadAnimation(this, R.anim.anti_blink_progress_fade_in);
			anim.setDuration(1000);
			spinner.startAnimation(anim);
		}
		// Compose mode: the title changes, loading is suppressed (doRefresh checks
		// startedFromChooseImage) and the chosen photos are shown as unsent messages.
		if (intent.hasExtra(EXTRA_CONVERSATION_STARTED_FROM_CHOOSE_IMAGE) || 
				intent.hasExtra(EXTRA_CONVERSATION_STARTED_FROM_CHOOSE_IMAGES_LIST)) {
			titleView.setText(R.string.compose_moment);
			// With neither a full nor a phantom login, a phantom login runs in the background and
			// its outcome is ignored.
			if (!App.getAuthStatic().isLoggedInNotPhantom() && !App.getAuthStatic().isPhantomLoggedIn()) {
				new AsyncTask<Void>() {
					@Override
					protected Void doTask() throws Exception {
						App.getAuthStatic().doPhantomLogIn();
						return null;
					}

					@Override
					protected void onFinish(Void result, Throwable exception) {
					}
				}.execute();
			}
			startedFromChooseImage = true;
			spinner.setVisibility(View.GONE);
			connectionLostLayout.setVisibility(View.GONE);
			
			SharedPreferences prefs = App.context().getSharedPreferences(PREFERENCES_FILE_NAME, MODE_PRIVATE);
			
			ArrayList<String> paths = new ArrayList<String>();
			if (intent.hasExtra(EXTRA_CONVERSATION_STARTED_FROM_CHOOSE_IMAGE)) {
				pictureFileName = intent.getStringExtra(EXTRA_CONVERSATION_STARTED_FROM_CHOOSE_IMAGE);
				paths.add(pictureFileName);
			}
			else if (intent.hasExtra(EXTRA_CONVERSATION_STARTED_FROM_CHOOSE_IMAGES_LIST)) 
				paths = (ArrayList<String>) intent.getSerializableExtra(EXTRA_CONVERSATION_STARTED_FROM_CHOOSE_IMAGES_LIST);
			
			// Each path becomes one unsent photo message with empty text, authored by the cached
			// user.
			for (String filePath : paths) {
				BCMessage message = new BCMessage("", filePath);
				message.user = new BCUser();
				message.user.name = prefs.getString(USER_NAME_KEY, "");
				message.user.pic = prefs.getString(USER_PIC_KEY, "");
				unsentMessages.add(message);
			}
			listAdapter.setData(unsentMessages);
			
			// The settings button becomes the next button, which starts conversation creation.
			settingsButton.setImageResource(R.drawable.button_text_next);
            settingsButton.setBackgroundResource(R.drawable.pressable_button);
			settingsButton.setOnClickListener(onNextClickListener);
		}
		setContentView(content);

		// savedInstanceState is null only on first creation, so a picture passed in
		// EXTRA_IMAGE_URI is sent once and not again after the activity is recreated.
		if (savedInstanceState == null) {
			Uri picUri = getIntent().getParcelableExtra(EXTRA_IMAGE_URI);
			if (picUri != null) {
				String[] proj = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION};

				Cursor cursor = getContentResolver().query(picUri, proj, null, null, null);

				// Reads the file path and orientation of the picture from MediaStore, then
				// sendMessage sends it, or queues it in compose mode.
				if (cursor != null && cursor.getCount() > 0) {
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					int rotation_column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION);
					cursor.moveToFirst();
					pictureFileName = cursor.getString(column_index);
					String rotation = cursor.getString(rotation_column_index);
					if (rotation != null) {
						pictureRotation = Integer.parseInt(rotation);
					}
					cursor.close();
					sendMessage();
				} else if (cursor != null) {
					cursor.close();
				}
			}
		}
	}

	/**
	 * Reloads every time the activity returns to the foreground; the receiver exists only between
	 * onResume and onPause.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		doRefresh();

		IntentFilter filter = new IntentFilter("CONVERSATION_NOTIFICATION");
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String conversationId = intent.getStringExtra("CONVERSATION_ID");
				String message = intent.getStringExtra("NOTIFICATION_MESSAGE");
				Integer notificationId  = intent.getIntExtra("NOTIFICATION_ID",0);

				// Only a notification for the shown conversation triggers a reload, but the toast
				// appears for every notification.
				if (MessagesActivity.this.conversationId != null && conversationId.equals(MessagesActivity.this.conversationId)) {
					doRefresh();
				}
				// Cancels the notification the broadcast names, since the user is already in the
				// app; id 0 means none was given.
				if (notificationId != 0) {
					NotificationManager mNotificationManager = (NotificationManager) App.context().getSystemService(Context.NOTIFICATION_SERVICE);
					mNotificationManager.cancel(notificationId);
				}
				Toast.makeText(MessagesActivity.this.getActivity(), message, Toast.LENGTH_SHORT).show();
			}
		};
		// RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from this app.
		getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
	}

	/**
	 * Online, starts a full load unless one is running, there is no conversation id, or compose
	 * mode is on; offline, shows the retry layout.
	 */
	private void doRefresh() {
		if (App.context().isOnline()) {
			connectionLostLayout.setVisibility(View.GONE);
			if (messagesLoadTask == null && conversationId != null && ! startedFromChooseImage) {
				spinner.setVisibility(View.VISIBLE);

				Animation anim = AnimationUtils.loadAnimation(this, R.anim.anti_blink_progress_fade_in);
				anim.setDuration(1000);
				spinner.startAnimation(anim);
				if (messagesLoadTask != null) messagesLoadTask.abandon();
				messagesLoadTask = new MessagesLoadTask(conversationId, null);
				messagesLoadTask.execute(messagesLoaded);
			}
		} else {
			spinner.setVisibility(View.GONE);
			connectionLostLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The abandoned load reports nothing, so onResume's doRefresh starts it again.
		if (messagesLoadTask != null) {
			messagesLoadTask.abandon();
			messagesLoadTask = null;
		}
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
	}

	/**
	 * Only updates the id and title; the onResume that follows a new intent calls doRefresh for
	 * the new conversation.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		if (intent.hasExtra(EXTRA_CONVERSATION_ID)) {
			conversationId = intent.getStringExtra(EXTRA_CONVERSATION_ID);
		}
		if (intent.hasExtra(EXTRA_CONVERSATION_TITLE)) {
			conversationTitle = intent.getStringExtra(EXTRA_CONVERSATION_TITLE);
			titleView.setText(conversationTitle);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

			// Gallery and camera results both arrive here under request code 1.
			if (REQUEST_CODE_GET_IMAGE_FROM_GALLERY == requestCode && resultCode == RESULT_OK) {
				if (data != null && data.getData() != null) {
					pictureRotation = 0;
					Uri selectedImage = data.getData();
					String[] proj = {MediaStore.Images.Media.DATA,MediaStore.Images.Media.ORIENTATION};
					Cursor cursor = managedQuery(selectedImage, proj, null, null, null);
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					int rotation_column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION);
					cursor.moveToFirst();
					pictureFileName = cursor.getString(column_index);
					String rotation = cursor.getString(rotation_column_index);
					// The MediaStore orientation comes first; otherwise EXIF values map to 90, 180
					// or 270 degrees, and any other EXIF value leaves 0.
					if (rotation != null) {
						pictureRotation = Integer.parseInt(rotation);
					}else{
						try {
							File file = new File(pictureFileName);
							ExifInterface exif = new ExifInterface(file.getAbsolutePath());
							int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
							switch (orientation) {
								case ExifInterface.ORIENTATION_NORMAL:
									break;
								case ExifInterface.ORIENTATION_ROTATE_90:
									pictureRotation = 90; 
									break;        
								case ExifInterface.ORIENTATION_ROTATE_270:
									pictureRotation = 270; 
									break; 
								case ExifInterface.ORIENTATION_ROTATE_180:
									pictureRotation = 180; 
									break;     
							}             
						} catch (IOException e) {
							Log.d("Exception on reading photo EXIF information: " + e.getMessage());
						}
					}
				} else {
					// The camera shares request code 1 with the gallery but returns no picture Uri.
					// Its image is the fixed tmp file that onCameraButtonClick passed as EXTRA_OUTPUT.
					pictureRotation = 0;
					String path = CacheDir.get(getApplicationContext());
					pictureFileName = path + "/tmp/tmp.jpg";
				}
				// In compose mode the photo is queued with its rotation; otherwise it is sent at
				// once.
				if (startedFromChooseImage) {
					SharedPreferences prefs = App.context().getSharedPreferences(PREFERENCES_FILE_NAME, MODE_PRIVATE);
					
					BCMessage message = new BCMessage("", pictureFileName);
					message.user = new BCUser();
					message.user.name = prefs.getString(USER_NAME_KEY, "");
					message.user.pic = prefs.getString(USER_PIC_KEY, "");
					message.card.orientation = pictureRotation;
					unsentMessages.add(message);
					listAdapter.setData(unsentMessages);
				}
				else
					sendMessage();
			} else if (REQUEST_CODE_UPDATE_SETTINGS == requestCode) {
				// Leaving is passed on as this activity's own result, and the activity finishes.
				if (resultCode == RESULT_LEAVE_CONVERSATION) {
					setResult(RESULT_LEAVE_CONVERSATION);
					finish();
				} 
				if (resultCode == RESULT_UPDATE_CONVERSATION_TITLE && data != null) {
					conversationTitle = data.getStringExtra("title");
					titleView.setText(conversationTitle);
				}
			} else if (REQUEST_CODE_CREATE_CONVERSATION == requestCode) {
				// The next button goes back to being the settings button, and all unsent messages
				// are sent to the new id; the callback then leaves compose mode and reloads.
				if (resultCode == RESULT_CONVERSATION_CREATED) {
					newConversationWasCreated = true;
					settingsButton.setBackgroundColor(Color.TRANSPARENT);
					settingsButton.setImageResource(R.drawable.setting);
                    settingsButton.setOnClickListener(onSettingsClickListener);
					if (data != null) {
						this.conversationId = data.getStringExtra(RESULT_EXTRA_CONVERSATION_ID);
						titleView.setText(data.getStringExtra(RESULT_EXTRA_TITLE));
						MessageSend task = new MessageSend(this, this.conversationId, unsentMessages);
						task.execute(messageSendCallback);
					}
				}
			}
	}

	/**
	 * Does not call super; it finishes or relaunches MainActivity itself.
	 */
	@Override
	public void onBackPressed() {
		Intent data = new Intent();
		data.putExtra("PARAM_CONVERSATION_ID", conversationId);
		data.putExtra("title", conversationTitle);
		// Same rule as the back button.
		if (startedFromNotification || newConversationWasCreated) {
			data.putExtra("EXTRA_FORCE_UPDATE", true);
			data.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			data.setClass(MessagesActivity.this, MainActivity.class);
			startActivity(data);
		} else {
			getActivity().setResult(RESULT_OK, data);
			getActivity().finish();
		}

		overridePendingTransition(R.anim.fade_in, R.anim.pull_out_to_right);
	}

	/**
	 * Needs non-blank text or an attached picture; a blank text such as three spaces with no
	 * picture does nothing.
	 */
	private void sendMessage() {
		String message = messageTextEdit.getText().toString();
		if( message != null && ( ! message.trim().equals("") || pictureFileName!=null) ) {
			// In compose mode a text becomes a local message with no picture and an empty author
			// name and is queued, not sent.
			if (startedFromChooseImage) {
				BCMessage newMessage = new BCMessage(message, null);
				newMessage.user = new BCUser();
				newMessage.user.name = "";
				unsentMessages.add(newMessage);
				listAdapter.setData(unsentMessages);
				messageTextEdit.setText("");
			}
			else {
				// Sends the current text, picture and rotation; input stays disabled until
				// messageSendCallback runs.
				MessageSend task = new MessageSend(this, conversationId, message, pictureFileName, pictureRotation);
				task.execute(messageSendCallback);
			
				messageTextEdit.setEnabled(false);
				sendButton.setEnabled(false);
				// Shows the upload progress until messageSendCallback hides it again.
				postProgressPannel.setVisibility(View.VISIBLE);
			}

			// Hides the keyboard in both branches.
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(messageTextEdit.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Gives the anonymous listeners a short way to refer to this activity.
	 */
	private Activity getActivity() {
		return this;
	}

	/**
	 * The retry layout shows only when the last load failed and the list is empty; otherwise it is
	 * made INVISIBLE, which keeps its space, unlike the GONE used elsewhere.
	 */
	private void updateRetryVisibility() {
		if (wasNetworkProblems && listAdapter.getCount() == 0) {
			connectionLostLayout.setVisibility(View.VISIBLE);
		} else {
			connectionLostLayout.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Enables send only for non-blank text; a picture alone is sent through sendMessage from the
	 * image flows, not through this button.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		String text = s.toString();
		if (text != null ) {
			if (!text.trim().equals(""))
				sendButton.setEnabled(true);
			else
				sendButton.setEnabled(false);
		} else
			sendButton.setEnabled(false);
	}

	/**
	 * Opens ConversationCreateActivity; its result is handled under
	 * REQUEST_CODE_CREATE_CONVERSATION in onActivityResult.
	 */
	private OnClickListener onNextClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getBaseContext(),
	                ConversationCreateActivity.class);
			startActivityForResult(intent, REQUEST_CODE_CREATE_CONVERSATION);
		}
	};
	
}
