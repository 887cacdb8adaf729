/*
 * Hosts the app's main screen: a ViewPager of segments (profile, conversations, phone gallery grid
 * and tags, Facebook, Instagram) switched by a top bar of radio buttons, plus a camera button.
 * Pages are named by fixed page ids, but their pager positions depend on whether the user is
 * logged in as a non-phantom, so getPageIndex and getPageId translate in both directions.
 * updatePagerAdapter rebuilds the pager when the login state changes. Restart, pause, resume,
 * save-state and destroy calls are forwarded to every registered segment. Results from camera,
 * gallery, conversation, messages and social login screens return through onActivityResult, and
 * the selected page id is saved in preferences and restored on the next start.
 */
package mobi.fenririx.editor.ui.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.crashlytics.android.Crashlytics;
import com.facebook.Session;
import com.flurry.android.FlurryAgent;

import it.sephiroth.android.library.widget.AbsHListView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import mobi.fenririx.common.AssertDebug;
import mobi.fenririx.common.CacheDir;
import mobi.fenririx.common.Log;
import mobi.fenririx.common.Utils;
import mobi.fenririx.common.message.Handler;
import mobi.fenririx.common.segment.Segment;
import mobi.fenririx.common.segment.SegmentPagerAdapter;
import mobi.fenririx.common.segment.UiSegment;
import mobi.fenririx.common.ui.RadioButtonController;
import mobi.fenririx.editor.R;
import mobi.fenririx.editor.common.App;
import mobi.fenririx.editor.common.DecorationsSyncService;
import mobi.fenririx.editor.ui.conversation.ConversationSegment;
import mobi.fenririx.editor.ui.conversation.MessagesActivity;
import mobi.fenririx.editor.ui.edit.EditPictureActivity;
import mobi.fenririx.editor.ui.gallery.FacebookSegment;
import mobi.fenririx.editor.ui.gallery.InstagramPicturesSegment;
import mobi.fenririx.editor.ui.main.tutorial.TutorialActivity;
import mobi.fenririx.editor.ui.profile.ProfileSegment;
import mobi.fenririx.mobile.common.CommonApp;
import mobi.fenririx.mobile.model.auth.LoggedInChanged;
import mobi.fenririx.mobile.model.card.CardData;
import mobi.fenririx.mobile.model.card.CardsUtils;
import mobi.fenririx.mobile.model.card.post.PostCardService;
import mobi.fenririx.mobile.model.social.facebook.FacebookSessionStatusBroadcast;
import mobi.fenririx.mobile.model.social.facebook.FacebookSessionStatusCallback;
import mobi.fenririx.mobile.model.social.facebook.FacebookUtils;
import mobi.fenririx.mobile.ui.common.Activities;
import mobi.fenririx.mobile.ui.common.CustomToast;
import mobi.fenririx.mobile.ui.dialogs.AlertDialog;
import mobi.fenririx.mobile.ui.gallery.HideShowPanelController;
import mobi.fenririx.mobile.ui.gallery.OnItemClickListener;
import mobi.fenririx.mobile.ui.gallery.PhoneGallerySegment;
import mobi.fenririx.mobile.ui.social.OdnoklasnikiAuthActivity;
import mobi.fenririx.mobile.ui.social.facebook.FacebookAlbumsSegmentAbstract;
import mobi.fenririx.mobile.ui.social.instagram.InstagramPicturesSegmentAbstract;

public class MainActivity extends FragmentActivity {
	/**
	 * Only the presence of this extra matters, not its value: it makes onMessagesActivityData
	 * refresh the whole conversation list.
	 */
	public static final String EXTRA_FORCE_UPDATE = "EXTRA_FORCE_UPDATE";
	/**
	 * Read by onNewIntent as a page id, one of the PAGE_ID values; it is the same key string as
	 * KEY_PAGE.
	 */
	public static final String EXTRA_SHOW_PAGE = "page";

	/**
	 * onActivityResult tells results apart by these request codes alone, so each code must stay
	 * distinct from the others.
	 */
	private static final int REQUEST_CODE_CAMERA = 0; 
	private static final int REQUEST_CODE_GALLERY = 1;
	private static final int REQUEST_CODE_PLUS_ONE = 10;
	private static final int REQUEST_CODE_CREATE_CONVERSATION = 11;
	/**
	 * A MessagesActivity result arriving under this code is passed to onMessagesActivityData.
	 */
	public static final int REQUEST_CODE_MESSAGES_ACTIVITY = 12;
    private static final int REQUEST_CODE_ODNOKLASNIKI_AUTH = 3;

	
    /**
     * Page ids are stable names for the pages and equal their pager positions when logged in; the
     * logged-out pager has no profile page and shifts the rest down by one, as handled in
     * getPageIndex.
     */
    public static final int PAGE_ID_PROFILE = 0;
    public static final int PAGE_ID_CONVERSATION = 1;
    public static final int PAGE_ID_GRID = 2;
    public static final int PAGE_ID_TAGS = 3;
    public static final int PAGE_ID_FACEBOOK = 4;
    public static final int PAGE_ID_INSTAGRAM = 5;

    /**
     * Key for the page id in both the launch intent extras and this activity's preferences.
     */
    private static final String KEY_PAGE = "page";
    /**
     * Serves both as the options menu item id and as the showDialog id of the logout confirmation.
     */
    private static final int LOG_OUT_DIALOG = 2;

    private static final String FIRST_START_KEY = "first_start";
    /**
     * showDialog id of the exit confirmation; it must differ from LOG_OUT_DIALOG because
     * onCreateDialog switches on it.
     */
    private static final int CONFIRM_EXIT_DIALOG = 0;
	
    /**
     * Extra that carries a conversation id from MessagesActivity, either in a result or in a new
     * intent.
     */
    public static final String PARAM_CONVERSATION_ID = "PARAM_CONVERSATION_ID";

	
	private ViewPager viewPager;
	/**
	 * Its selection is a page id, not a pager position.
	 */
	private RadioButtonController topBarController;
	private ViewGroup topBar;
	
	
	private ProfileSegment profileSegment;
	
	private ConversationSegment conversationSegment;
	private PhoneGallerySegment phoneGridSegment;
	private PhoneGallerySegment phoneTagsSegment;
	private FacebookAlbumsSegmentAbstract facebookSegment;
	private InstagramPicturesSegmentAbstract instagramPicturesSegment;
	
	/**
	 * Hides or shows the camera button as the gallery lists scroll.
	 */
	private HideShowPanelController cameraButtonHideShowController;	
	private HideShowPanelController tabsHideShowController;	

	/**
	 * Holds every segment added with addSegment, in that order; lifecycle calls reach each one,
	 * including segments that the current pager does not show.
	 */
	private final ArrayList<Segment> segments = new ArrayList<Segment>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Started before anything else so that a crash during the rest of setup is reported.
		Crashlytics.start(this);
		

		// Launched from a push notification: the click is logged together with its type extra.
		if(getIntent().getBooleanExtra("notifications", false)){
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("type", getIntent().getStringExtra("notifications_type"));
			FlurryAgent.logEvent("Push Notification Clicked", params);
		}

        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // The flag is read and false is stored right away, so later creations read false.
        boolean firstStart = preferences.getBoolean(FIRST_START_KEY, true);
        editor.putBoolean(FIRST_START_KEY, false);
        editor.commit();


        // Segments are built and registered before any view exists; all list segments share one
        // scroll listener and both phone gallery segments share one item-click listener.
        profileSegment = new ProfileSegment();

		phoneGridSegment = new PhoneGallerySegment(PhoneGallerySegment.GALLERY_MODE_GRID);
		phoneGridSegment.setOnGalleryItemClickListener(onGalleryItemClickListener);
		phoneGridSegment.setOnListScrollListener(onListScrollListener);
		
		phoneTagsSegment = new PhoneGallerySegment(PhoneGallerySegment.GALLERY_MODE_TAGS);
		phoneTagsSegment.setOnGalleryItemClickListener(onGalleryItemClickListener);
		phoneTagsSegment.setOnListScrollListener(onListScrollListener);
		
		facebookSegment = new FacebookSegment();
		facebookSegment.setOnLogInClickListener(onFacebookLogInClickFromConversationsListener);
		facebookSegment.setOnListScrollListener(onListScrollListener);
		
		instagramPicturesSegment = new InstagramPicturesSegment();
		instagramPicturesSegment.setOnListScrollListener(onListScrollListener);
		
		conversationSegment = new ConversationSegment();
		conversationSegment.setOnFacebookLogInClickListener(onFacebookLogInClickFromConversationsListener);
        conversationSegment.setOnOdnoklasnikiLogInClickListener(onOdnoklasnikiLogInClickListener);
		
		// Registration order sets the order of lifecycle forwarding; the pager order is set
		// separately in updatePagerAdapter.
		addSegment(profileSegment);
		addSegment(phoneGridSegment);
		addSegment(phoneTagsSegment);
		addSegment(facebookSegment);
		addSegment(instagramPicturesSegment);
		addSegment(conversationSegment);

		
		View content = getLayoutInflater().inflate(R.layout.main_activity, null);

        topBar = (ViewGroup)content.findViewById(R.id.topBar);
        
		// Maps each page id to its top bar button, so the controller selects and reports page ids.
		SparseIntArray map = new SparseIntArray();
		map.put(PAGE_ID_CONVERSATION, R.id.conversation);
		map.put(PAGE_ID_FACEBOOK, R.id.facebook_mode);
		map.put(PAGE_ID_INSTAGRAM, R.id.instagram_mode);
		map.put(PAGE_ID_PROFILE, R.id.profile);
		map.put(PAGE_ID_GRID, R.id.grid_mode);
		map.put(PAGE_ID_TAGS, R.id.tags_mode);
		topBarController = new RadioButtonController(topBar, map);
		topBarController.setOnItemSelectedListener(onTopBarItemSelectedListener);

		viewPager = (ViewPager)content.findViewById(R.id.content);
		viewPager.setDrawingCacheEnabled(false);
		viewPager.setDrawingCacheBackgroundColor(0);
		viewPager.setOnPageChangeListener(onPageChangedListener);

		// Shows or hides the profile button inside topBar, so it must run after topBar is found.
		updatePagerAdapter();

		addContentView(content, new AbsHListView.LayoutParams(AbsHListView.LayoutParams.MATCH_PARENT, AbsHListView.LayoutParams.MATCH_PARENT));


		// The start page is the launch intent's page extra on a fresh start, otherwise the saved
		// page, otherwise the grid. A stored id that isValidPage rejects, including profile, also
		// falls back to the grid; for example, a saved 0 (profile) opens the grid.
		int page = -1;
		if(savedInstanceState==null){
			page = getIntent().getIntExtra(KEY_PAGE, -1);
		}
		if(page==-1){
			page = preferences.getInt(KEY_PAGE, -1);
		}
		if(page==-1){
            page = PAGE_ID_GRID;
		}
		if (!isValidPage(page)) {
            page = PAGE_ID_GRID;
		}
		
		// ViewPager does not report a selection when the position is unchanged, so the listener is
		// called directly to set the top bar and saved page.
		int pageIndex = getPageIndex(page);
		viewPager.setCurrentItem(pageIndex);
		onPageChangedListener.onPageSelected(pageIndex);
		

		Intent startIntent = getIntent();
        // Background services start only on a fresh ACTION_MAIN start, not on recreation or for
        // other intents.
        if (savedInstanceState == null && Intent.ACTION_MAIN.equals(startIntent.getAction())) {
            Intent i = new Intent(this, PostCardService.class);
            i.putExtra("action", PostCardService.ACTION_RESUME);
            startService(i);

            final Intent decorationsSyncIntent = new Intent(this, DecorationsSyncService.class);
            startService(decorationsSyncIntent);
        }

        // Runs only on the first run: it adds a launcher shortcut, creates .nomedia in the cache
        // dir, then opens the tutorial on top.
        if (firstStart && savedInstanceState == null) {
            installShortcut();
            createNomediaFile();
            startActivity(new Intent(this, TutorialActivity.class));
        }

		setupForeground(this);

		findViewById(R.id.camera).setOnClickListener(onCameraClickListener);

		// The hide/show controllers look up views under the window content root, so they are
		// created after the content view has been added.
		View root = getWindow().getDecorView().findViewById(android.R.id.content);
		tabsHideShowController = new HideShowPanelController(root, R.id.topBar, HideShowPanelController.Direction.UP);
		cameraButtonHideShowController = new HideShowPanelController(root, R.id.camera, HideShowPanelController.Direction.DOWN);
	}

	/**
	 * Static and takes any Activity. It lays background_0 over the whole content frame as a
	 * foreground, and does nothing when the content view is not a FrameLayout.
	 */
	public static void setupForeground(Activity activity) {
		View content = activity.getWindow().findViewById(android.R.id.content);
		if(content instanceof FrameLayout){
			FrameLayout frame = (FrameLayout)content;
			Drawable foreground = activity.getResources().getDrawable(R.drawable.background_0);
			frame.setForeground(foreground);
			frame.setForegroundGravity(Gravity.FILL);
		}
	}

	/**
	 * Opens the project's gallery detail activity for the tapped image, passing its id as
	 * image_id.
	 */
	private void onGalleryItemClick(long imageId) {
		CommonApp commonApp = CommonApp.Util.getCommonApp(this);
		Class<?> cls = commonApp.projectClasses().getGalleryDetailViewActivityClass();
		Intent intent = new Intent(this, cls);
		intent.putExtra("image_id", imageId);
		Activities.startActivity(this, intent);
	}

    /**
     * These segment-forwarding callbacks call super first, then forward to every segment in
     * registration order.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        for (Segment segment : segments) {
            segment.onRestart();
        }
    }

    @Override
	protected void onPause() {
		super.onPause();
		for(Segment segment : segments){
			segment.onPause();
		}
	}

    @Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		for(Segment segment : segments){
			segment.onSaveInstanceState(outState);
		}
	}

    @Override
	protected void onDestroy() {
		super.onDestroy();
		for (Segment segment : segments){
			segment.onDestroy();
		}
	}

    @Override
	protected void onResume() {
		super.onResume();

        // The decorations corruption check runs on every resume, before the segments resume.
        App.getDecorations().runCorruptionCheck(getApplicationContext(), DecorationsSyncService.class);

		for(Segment segment : segments){
			segment.onResume();
		}
	}
	
    @Override
	protected void onStart() {
    	super.onStart();
    	// Location reporting is switched off before the session starts; onStop ends the session,
    	// so each start is paired with a stop.
    	FlurryAgent.setReportLocation(false);
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }
	
    @Override
    protected void onStop() {
    	super.onStop();
		FlurryAgent.onEndSession(this);
    }

	@Override
	public void onBackPressed() {
		// Back never finishes the activity directly; only the exit dialog's positive button calls
		// finish.
		showDialog(CONFIRM_EXIT_DIALOG);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt on each prepare, so the logout item appears only while the user is
		// logged in.
		menu.clear();
		if (App.getAuthStatic().isLoggedIn()) {
			menu.add(Menu.NONE, LOG_OUT_DIALOG, Menu.NONE, R.string.profile_logout_label);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == LOG_OUT_DIALOG) {
			showDialog(LOG_OUT_DIALOG);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id){
		case CONFIRM_EXIT_DIALOG:
			{
				AlertDialog alertDialog = new AlertDialog(this);
				alertDialog.setMessage(R.string.main_confirmExit_dialogMessage);
				alertDialog.setPositiveButton(R.string.dialog_exitButton, onConfirmExitDialogConfirmPressedListener);
				alertDialog.setNegativeButton(R.string.dialog_cancelButton, null);
				dialog = alertDialog;
			}
			break;
		case LOG_OUT_DIALOG:
			{
				AlertDialog alertDialog = new AlertDialog(this);
				alertDialog.setMessage(R.string.logOutDialog_message);
				alertDialog.setPositiveButton(R.string.logOutDialog_yes, onLogOutConfirmed);
				alertDialog.setNegativeButton(R.string.logOutDialog_no, null);
				dialog = alertDialog;
			}
			break;
		default:
			AssertDebug.fail();
			dialog = null;
			break;
		}
		return dialog;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A value of -1 means no page was requested.
		int pageNo = intent.getIntExtra(EXTRA_SHOW_PAGE, -1);
		if(pageNo!=-1){
			// the extra holds a page id, the pager expects an index
			viewPager.setCurrentItem(getPageIndex(pageNo));
		}
		// Conversation data is handled even when a page switch was also requested.
		if (intent.hasExtra(PARAM_CONVERSATION_ID)) {
			onMessagesActivityData(intent);
		}
	}

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    	// Every result passes first to the Instagram segment and then to any Facebook session,
    	// whatever the request code.
    	instagramPicturesSegment.processInstagramCallback(requestCode, resultCode, data);

        Session session = FacebookUtils.getSession(getApplicationContext());
        if (session != null) {
            session.onActivityResult(this, requestCode, resultCode, data);
            // An opened session logs in with its token and its expiry in milliseconds, unless a
            // non-phantom login already exists. Otherwise the status handler is registered so that
            // a later session broadcast can complete the login.
            if (session.isOpened()) {
            	if (!App.getAuthStatic().isLoggedInNotPhantom())
            		App.getAuthStatic().facebookLogIn(session.getAccessToken(), session.getExpirationDate().getTime(), "MainActivity");
            }
            else {
                Log.d("Sessoin state: " + session.getState().name());
            	facebookSessionStatusHandler.register();
            }
        }
        
		if(resultCode == RESULT_OK) {
    		if(requestCode==REQUEST_CODE_GALLERY || requestCode==REQUEST_CODE_CAMERA){
    			// Camera and gallery results build a card from the image URI, or fall back to an
    			// empty card whose source is the URI path, then open the editor marked as an
    			// internal launch.
    			Uri uri = data.getData();
    			if(uri!=null){
    				CardData cardData = CardsUtils.createCardFromGalleryImage(this, uri);
    				if(cardData==null){
    					cardData = new CardData();
    					cardData.source = uri.getPath();
    				}
    				Intent intent = new Intent(this, EditPictureActivity.class);
    				intent.putExtra("card_data", cardData);
    				intent.putExtra("internal_launch", true);
    				startActivity(intent);
    			}
    					
    		} else if (requestCode == REQUEST_CODE_CREATE_CONVERSATION) {
    			// Switches to conversations without animation; the refresh runs 100 ms later from
    			// the main thread's queue rather than inside this callback.
    			viewPager.setCurrentItem(getPageIndex(PAGE_ID_CONVERSATION), false);
    			final android.os.Handler h = new android.os.Handler();
    			h.postDelayed(new Runnable() {
					
					@Override
					public void run() {
		    			conversationSegment.doRefresh();
					}
				}, 100);
    		} else if (requestCode == REQUEST_CODE_MESSAGES_ACTIVITY) {
    			onMessagesActivityData(data);
    		} else if (requestCode == REQUEST_CODE_ODNOKLASNIKI_AUTH) {
    			// A null error extra means success; the three token extras are passed on as given
    			// and are null if absent.
    			final String error = data.getStringExtra("error");
    			if (error == null) {
    				final String accessToken = data.getStringExtra("access_token");
    				final String tokenType = data.getStringExtra("token_type");
    				final String refreshToken = data.getStringExtra("refresh_token");
    				
    				App.getAuthStatic().odnoklasnikiLogIn(accessToken, tokenType, refreshToken, "conversations");
    			} else {
    				Log.e("OdnoklasnikiAuthData auth error: " + error);
    			}
    		}
    	} else if (REQUEST_CODE_PLUS_ONE == requestCode) {
    		Log.d("Plus one completed successfully");
		} else if (MessagesActivity.RESULT_LEAVE_CONVERSATION == resultCode) {
			final android.os.Handler h = new android.os.Handler();
			h.postDelayed(new Runnable() {
				
				@Override
				public void run() {
	    			conversationSegment.doRefresh();
				}
			}, 100);
    	}
	}

	/**
	 * The conversation that MessagesActivity hands back, as a result or, when it brings this
	 * activity forward, as the extras of the new intent.
	 */
	private void onMessagesActivityData(Intent data) {
		// Missing extras arrive as null. When EXTRA_FORCE_UPDATE is present the whole list
		// refreshes after 100 ms; otherwise only this conversation is updated, with the title
		// extra as its name.
		final String conversationId = data.getStringExtra(PARAM_CONVERSATION_ID);
		final String username = data.getStringExtra("title");
		
		final android.os.Handler h = new android.os.Handler();
		if (data.hasExtra(EXTRA_FORCE_UPDATE)) {
			h.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					conversationSegment.doRefresh();
				}
			}, 100);
		} else {
			h.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					updateConversation(conversationId, username);
				}
			}, 100);
		}
	}

	/**
	 * Adds the segment to the lifecycle list and attaches it to this activity; it does not place
	 * the segment in the pager.
	 */
	protected void addSegment(Segment segment) {
		segments.add(segment);
		segment.onAddedToActivity(this);
	}
	

	/**
	 * Builds a fresh adapter whose page order must match getPageIndex and getPageId. A non-phantom
	 * login gets six pages with profile first; otherwise there are five pages without profile, and
	 * the profile button is shown or hidden to match.
	 */
	private void updatePagerAdapter() {
		SegmentPagerAdapter adapter;
		if (App.getAuthStatic().isLoggedInNotPhantom()) {
			adapter = new PagerAdapter(this, new UiSegment[] {
				profileSegment,
				conversationSegment,
				phoneGridSegment,
				phoneTagsSegment,
				facebookSegment,
				instagramPicturesSegment
			});
			
			topBar.findViewById(R.id.profile).setVisibility(View.VISIBLE);
		} else {
			adapter = new PagerAdapter(this, new UiSegment[] {
				conversationSegment,
				phoneGridSegment,
				phoneTagsSegment,
				facebookSegment,
				instagramPicturesSegment
			});
			
			topBar.findViewById(R.id.profile).setVisibility(View.GONE);
		}
		viewPager.setAdapter(adapter);
	}

	private void updateConversation(String conversationId, String username) {
		conversationSegment.updateConversation(conversationId, username);
	}

	/**
	 * Maps a page id to a pager position under the current login state, or -1 when that page has
	 * no position. When logged in the position equals the id; when logged out, ids 1 to 5 move
	 * down by one, so PAGE_ID_TAGS (3) gives 2 and PAGE_ID_PROFILE gives -1.
	 */
	private int getPageIndex(int pageId) {
		int index;
		if (App.getAuthStatic().isLoggedInNotPhantom()) {
			switch(pageId){
			case PAGE_ID_PROFILE:
			case PAGE_ID_CONVERSATION:
			case PAGE_ID_GRID:
			case PAGE_ID_TAGS:
			case PAGE_ID_FACEBOOK:
			case PAGE_ID_INSTAGRAM:
				index = pageId;
				break;
			default:
				index = -1;
			}
		} else {
			switch(pageId){
			case PAGE_ID_CONVERSATION:
				index = 0;
				break;
			case PAGE_ID_GRID:
				index = 1;
				break;
			case PAGE_ID_TAGS:
				index = 2;
				break;
			case PAGE_ID_FACEBOOK:
				index = 3;
				break;
            case PAGE_ID_INSTAGRAM:
                index = 4;
                break;
			default:
				index = -1;
			}
		}
		return index;
	}

	private boolean isValidPage(int page) {
		// Rejects profile even when logged in, so the start page is never profile.
		return getPageIndex(page)!=-1  &&  page!=PAGE_ID_PROFILE;
	}
	
	/**
	 * Inverse of getPageIndex for the same login state. A position outside the current adapter
	 * throws IllegalArgumentException; for example, 5 throws when logged out.
	 */
	private int getPageId(int pageIndex){
		int id;
		if (App.getAuthStatic().isLoggedInNotPhantom()) {
			switch(pageIndex){
			case 0:
				id = PAGE_ID_PROFILE;
				break;
			case 1:
				id = PAGE_ID_CONVERSATION;
				break;
			case 2:
				id = PAGE_ID_GRID;
				break;
			case 3:
				id = PAGE_ID_TAGS;
				break;
			case 4:
				id = PAGE_ID_FACEBOOK;
				break;
            case 5:
                id = PAGE_ID_INSTAGRAM;
                break;
			default:
				throw new IllegalArgumentException();
			}
		} else {
			switch(pageIndex){
			case 0:
				id = PAGE_ID_CONVERSATION;
				break;
			case 1:
				id = PAGE_ID_GRID;
				break;
			case 2:
				id = PAGE_ID_TAGS;
				break;
			case 3:
				id = PAGE_ID_FACEBOOK;
				break;
            case 4:
                id = PAGE_ID_INSTAGRAM;
                break;
			default:
				throw new IllegalArgumentException();
			}
		}
		return id;
	}

	/**
	 * Stores the page id rather than the position, so it stays meaningful if the login state
	 * changes before the next start; it also clears keep-screen-on on each page change.
	 */
	private void onPageChanged(int page){
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        preferences.edit().putInt(KEY_PAGE, page).commit();

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	private View.OnClickListener onCameraClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens whatever camera class the project configuration names.
			CommonApp commonApp = CommonApp.Util.getCommonApp(MainActivity.this);
			Intent intent = new Intent(MainActivity.this, commonApp.projectClasses().getCameraClass());
			Activities.startActivity(MainActivity.this, intent);
		}
	};

	private final OnItemClickListener onGalleryItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(long imageId, Bitmap defaultPreviewBitmap) {
			onGalleryItemClick(imageId);
		}

		@Override
		public void onItemLongClick(long imageId) {

		}

		@Override
		public void onItemDoubleTap(long imageId, Bitmap defaultPreviewBitmap) {
		}
	};

	private AbsListView.OnScrollListener onListScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			cameraButtonHideShowController.interpretListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	};

	private final ViewPager.OnPageChangeListener onPageChangedListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int index) {
			// Turns the position back into an id for the id-keyed top bar and the saved
			// preference.
			int id = getPageId(index);
			topBarController.setSelection(id);
			onPageChanged(id);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	private final RadioButtonController.OnItemSelectedListener onTopBarItemSelectedListener = new RadioButtonController.OnItemSelectedListener() {

		@Override
		public void onItemSelected(int id, View item) {
			// The top bar reports a page id, but the pager needs a position.
			int index = getPageIndex(id);
			viewPager.setCurrentItem(index);
		}

        @Override
        public void onItemSecondClick(int selectionId, View view) {

        }
    };

	private final DialogInterface.OnClickListener onConfirmExitDialogConfirmPressedListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}
	};

    private final DialogInterface.OnClickListener onLogOutConfirmed = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            // The logout is recorded as an analytics event before it is performed.
            FlurryAgent.logEvent("Logout pressed");
            App.getAuthStatic().logout();
        }
    };

	private final View.OnClickListener onFacebookLogInClickFromConversationsListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The string tells the login callback where the login started.
			handleFacebookLoginClick("conversations");
			
		}
	};

	private final View.OnClickListener onFacebookLogInClickFromGalleryListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			handleFacebookLoginClick("gallery");
			
		}
	};

    private final View.OnClickListener onOdnoklasnikiLogInClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a network a toast is shown instead; a successful start returns under
            // REQUEST_CODE_ODNOKLASNIKI_AUTH.
            if (Utils.isNetworkAvailable(MainActivity.this)) {
                Intent intent = new Intent(MainActivity.this, OdnoklasnikiAuthActivity.class);

                startActivityForResult(intent, REQUEST_CODE_ODNOKLASNIKI_AUTH);
            } else {
                CustomToast.create(MainActivity.this, R.string.network_not_available).show();
            }
        }
    };

	/**
	 * Registered from onActivityResult when the session is not yet open. It logs in once a
	 * broadcast reports an opened session; otherwise it only writes a log line.
	 */
	private final Handler<FacebookSessionStatusBroadcast> facebookSessionStatusHandler = new Handler<FacebookSessionStatusBroadcast>(FacebookSessionStatusBroadcast.class, false) {

		@Override
		protected void handle(FacebookSessionStatusBroadcast message) {
            if (message.exception == null) {
            	if (message.session.isOpened())
            		App.getAuthStatic().facebookLogIn(
                        message.session.getAccessToken(),
                        message.session.getExpirationDate().getTime(), "MainActivity");
            	else
	                Log.d("Session state: " + message.state.name());
            } else {
                Log.d("Main activity FB login exception: " + message.exception.getMessage());
            }
		}
	};
	
	private final Handler<LoggedInChanged> loggedInChangedHandler = new Handler<LoggedInChanged>(LoggedInChanged.class) {

		@Override
		protected void handle(LoggedInChanged message) {
			// The adapter is rebuilt first so that getPageIndex and the pager agree. The top bar
			// selection, a page id, is kept, except that a logged-out user on profile moves to
			// conversations.
			updatePagerAdapter();
			int selection = topBarController.getSelection();
			if (!message.isLoggedIn) {
				if (selection == PAGE_ID_PROFILE) {
					selection = PAGE_ID_CONVERSATION;
				}
			}
			viewPager.setCurrentItem(getPageIndex(selection));
			// The pager reports no change when the index stays the same (profile and
			// conversation are both index 0), so the top bar is updated here as in onCreate.
			onPageChangedListener.onPageSelected(getPageIndex(selection));
		}
	};

	/**
	 * Shows the Facebook login dialog with a callback tagged by the click's origin, or a toast
	 * when offline.
	 */
	private void handleFacebookLoginClick(String from) {
		if (Utils.isNetworkAvailable(this)) {
            Session.StatusCallback facebookCallback = new FacebookSessionStatusCallback(App.getAuthStatic(), from);
            FacebookUtils.showLoginDialog(this, facebookCallback);
        } else {
            CustomToast.create(this, R.string.network_not_available).show();
        }
	}

    /**
     * Asks the launcher, by broadcast, to add a shortcut that opens this activity as a launcher
     * start; the duplicate extra set to false asks it not to add a second copy.
     */
    private void installShortcut() {
        Intent shortcutIntent = new Intent();

        shortcutIntent.setClassName(getApplicationInfo().packageName, MainActivity.class.getName());
        shortcutIntent.setAction(Intent.ACTION_MAIN);
        shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        Intent addIntent = new Intent();
        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.app_icon));
        addIntent.putExtra("duplicate", false);

        getApplicationContext().sendBroadcast(addIntent);
    }

    /**
     * Creates an empty .nomedia file in the cache directory so the media scanner skips it. Errors
     * are ignored, and because this runs only on first start, a failure is not retried.
     */
    private void createNomediaFile() {
        File nomediaFile = new File(CacheDir.get(App.context()) + "/.nomedia");
        if (!nomediaFile.exists()) {
            try {
                nomediaFile.createNewFile();
            } catch (IOException e) {
            }
        }
    }
}
