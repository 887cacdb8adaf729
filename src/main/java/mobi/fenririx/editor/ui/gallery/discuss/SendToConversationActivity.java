/*
 * Lets the user send one gallery picture, given as the image_uri extra, to a conversation.
 * onCreate lists the conversations from ConversationsListLoader beneath a ListAdapter header.
 * Tapping a conversation opens MessagesActivity for it with the picture, and "new conversation"
 * does the same for a new one once the user is logged in. "Share link" starts ShareLinkService to
 * upload the picture and offers a link through the system chooser. Without a login, a Facebook
 * login runs first; FacebookStatusCallback then passes the session to Auth and sets a flag that
 * authStateChangedhandler checks on auth state changes.
 */
package mobi.fenririx.editor.ui.gallery.discuss;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.facebook.Session;
import com.facebook.SessionState;
import com.flurry.android.FlurryAgent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import mobi.fenririx.common.AssertDebug;
import mobi.fenririx.common.message.Handler;
import mobi.fenririx.editor.R;
import mobi.fenririx.editor.common.App;
import mobi.fenririx.editor.model.ShareLinkService;
import mobi.fenririx.editor.ui.conversation.ConversationListAdapter;
import mobi.fenririx.editor.ui.conversation.ConversationsListLoader;
import mobi.fenririx.editor.ui.conversation.MessagesActivity;
import mobi.fenririx.mobile.model.auth.Auth;
import mobi.fenririx.mobile.model.auth.StateChanged;
import mobi.fenririx.mobile.model.social.bcam.BCConversation;
import mobi.fenririx.mobile.model.social.facebook.FacebookUtils;
import mobi.fenririx.mobile.ui.dialogs.ProgressDialog;

public class SendToConversationActivity extends Activity {
	
	public static final String EXTRA_IMAGE_URI = "image_uri";
	
	private Auth auth;
	private Uri imageUri;
	private ConversationListAdapter conversationListAdapter;
	/**
	 * Set by FacebookStatusCallback when a login starts. The auth state handler sends to a new
	 * conversation while this is true and the user is logged in, then clears it.
	 */
	private boolean sendToNewConversationAfterLogIn;
	/**
	 * Kept so that the auth state handler can dismiss the progress dialog built in onCreateDialog.
	 */
	private ProgressDialog loggingInProgressDialog;
	/**
	 * Null until the first share-link tap; after that it is the id under which ShareLinkService
	 * uploads the picture and from which the link is built.
	 */
	private String photoUuid;
	
	private static final int LOGGING_IN_PROGRESS_DIALOG = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        auth = App.getAuthStatic();
        
        imageUri = getIntent().getParcelableExtra(EXTRA_IMAGE_URI);
        
        // Without a picture there is nothing to send, so the activity closes at once.
        if (imageUri == null) {
        	AssertDebug.fail();
        	finish();
        } else {
            setContentView(R.layout.share_activity);
            
            ListView list = (ListView) findViewById(R.id.list);
            conversationListAdapter = new ConversationListAdapter(this);
			conversationListAdapter.setOnItemClickListener(onConversationClickListener);

            // The conversations adapter is wrapped rather than set directly so the list gains the
            // header row. Taps on conversation rows go to the inner adapter's listener, and header
            // buttons go to the wrapper's listener.
            ListAdapter listAdapter = new ListAdapter(this, conversationListAdapter);
            listAdapter.setOnItemClickListener(onListItemClickListener);
            list.setAdapter(listAdapter);

            findViewById(R.id.back).setOnClickListener(onBackClickListener);

            // Results arrive in conversationsListReloaded, which fills the adapter.
            conversationsListLoader.reloadFeedPage();
        }
    }
    
    
    @Override
    protected void onStart() {
    	super.onStart();
    	
    	FlurryAgent.setReportLocation(false);
        // Each session started here is ended in onStop.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	
    	FlurryAgent.onEndSession(this);
    }
    
    @Override
	protected Dialog onCreateDialog(int id) {
    	Dialog dialog;
    	
    	switch (id) {
		case LOGGING_IN_PROGRESS_DIALOG:
			// Created on the first showDialog for this id and kept in a field so that it can be
			// dismissed from the auth state handler.
			loggingInProgressDialog = new ProgressDialog(this);
			loggingInProgressDialog.setMessage(R.string.logging_in);
			dialog = loggingInProgressDialog;
			break;
		default:
			AssertDebug.fail();
			dialog = null;
		}
    	
		return dialog;
	}
    
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	// The reverse of the slide-in used when screens open.
    	overridePendingTransition(R.anim.fade_in, R.anim.pull_out_to_right);
    }
    
    private void sendToNewConversation() {
		Intent intent = new Intent(this, MessagesActivity.class);
		// MessagesActivity takes the chosen picture as a file path, so the media URI is resolved
		// through its DATA column.
		Cursor cursor = getContentResolver().query(imageUri, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
		cursor.moveToFirst();
		intent.putExtra("EXTRA_CONVERSATION_STARTED_FROM_CHOOSE_IMAGE", cursor.getString(0));
		cursor.close();
		startActivity(intent);
		// RESULT_OK tells the caller that the picture was handed on; the transition is set after
		// finish so it applies to this screen closing.
		setResult(RESULT_OK);
		finish();
		overridePendingTransition(R.anim.pull_in_from_right, R.anim.fade_out);
		
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("source", "fullscreen image in gallery");
		// Logged only on this path; sending to an existing conversation logs no event.
		FlurryAgent.logEvent("New conversation", parameters);
    }
    
    private void sendToExistingConversation(BCConversation conversation) {
		Intent intent = new Intent(this, MessagesActivity.class);
		// Unlike a new conversation, an existing one receives the content URI itself, along with
		// its id and title.
		intent.putExtra("EXTRA_CONVERSATION_ID", conversation.uid);
		intent.putExtra("EXTRA_CONVERSATION_TITLE", conversation.title);
		intent.putExtra("image_uri", imageUri);
		startActivity(intent);
		setResult(RESULT_OK);
		finish();
		overridePendingTransition(R.anim.pull_in_from_right, R.anim.fade_out);
    }
    
    private void shareLink() {
		// Upload the picture only once; later calls reuse the same link
		if (photoUuid == null) {
			photoUuid = UUID.randomUUID().toString();
			Intent uploadImageIntent = new Intent(this, ShareLinkService.class);
			uploadImageIntent.setAction("mobi.fenririx.mobile.SHARE_LINK");
			uploadImageIntent.putExtra("link_id", photoUuid);
			uploadImageIntent.putExtra("photo_uri", imageUri);
			startService(uploadImageIntent);
		}
		
		// The link depends only on photoUuid, so it can be shared at once while the upload started
		// above runs in the service.
		String photoLink = "http://share.example/i/" + photoUuid;
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, photoLink);
		// createChooser makes the user pick a target app on every share.
		intent = Intent.createChooser(intent, getString(R.string.shareActivity_sendLinkTo));
		startActivity(intent);
	}
    
    private final View.OnClickListener onBackClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			finish();
			overridePendingTransition(R.anim.fade_in, R.anim.pull_out_to_right);
		}
	};
    
    private final ListAdapter.OnItemClickListener onListItemClickListener = new ListAdapter.OnItemClickListener() {
		
		@Override
		public void onShareLinkClick() {
			shareLink();
		}
		
		@Override
		public void onNewConversationClick() {
			// A logged-in, non-phantom account can start a conversation at once; any other state
			// goes through the Facebook login dialog first.
			if (auth.isLoggedInNotPhantom()) {
				sendToNewConversation();
			} else {
				Session.StatusCallback statusCallback = new FacebookStatusCallback(SendToConversationActivity.this);
				FacebookUtils.showLoginDialog(SendToConversationActivity.this, statusCallback);
			}
		}
	};
    
private final ConversationListAdapter.OnItemClickListener onConversationClickListener = new ConversationListAdapter.OnItemClickListener() {
		
		@Override
		public void onItemClick(BCConversation conversation) {
			sendToExistingConversation(conversation);
		}
	};
    
    private final ConversationsListLoader.OnConversationsListLoaded conversationsListLoadedListener = new ConversationsListLoader.OnConversationsListLoaded() {

		@Override
		public void conversationsListLoaded(List<BCConversation> conversationsList) {
			// This screen calls only reloadFeedPage, so only the reloaded callback is expected;
			// this one asserts in debug builds.
			AssertDebug.fail();
		}

		@Override
		public void conversationsListReloaded(List<BCConversation> conversationsList) {
			// A null list leaves the adapter's current data unchanged.
			if (conversationsList != null) {
				conversationListAdapter.setData(conversationsList);
			}
		}
	};
	
    /**
     * Declared after conversationsListLoadedListener because Java runs field initializers in
     * textual order; moving this line above the listener would pass null to the loader.
     */
    private ConversationsListLoader conversationsListLoader = new ConversationsListLoader(conversationsListLoadedListener);

private final Handler<StateChanged> authStateChangedhandler = new Handler<StateChanged>(StateChanged.class) {
		
		@Override
		protected void handle(StateChanged message) {
			// The progress dialog is dismissed only once a state change reports that logging in
			// has ended and the dialog is showing.
			if (!message.isLoggingIn && loggingInProgressDialog != null && loggingInProgressDialog.isShowing()) {
				loggingInProgressDialog.dismiss();
			}
			
			// The flag is cleared after the send so that a later state change does not open a
			// second conversation.
			if (auth.isLoggedInNotPhantom() && !auth.isLoggingIn() && sendToNewConversationAfterLogIn) {
				sendToNewConversation();
				sendToNewConversationAfterLogIn = false;
			}
		}
	};
	
	/**
	 * Static, and holding the activity only weakly, so a pending login callback does not keep a
	 * destroyed activity in memory; if the activity has been collected, the callback does nothing.
	 */
	private static class FacebookStatusCallback implements Session.StatusCallback {
		
		private final WeakReference<SendToConversationActivity> activityReference;
		
		public FacebookStatusCallback(SendToConversationActivity activity) {
			activityReference = new WeakReference<SendToConversationActivity>(activity);
		}
		
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			SendToConversationActivity activity = activityReference.get();
			if (activity != null) {
				// Shows progress and arms the flag before login starts. Auth then receives the
				// session's access token, the expiry as epoch milliseconds from Date.getTime, and
				// the "share dialog" source label.
				activity.showDialog(LOGGING_IN_PROGRESS_DIALOG);
				activity.sendToNewConversationAfterLogIn = true;
		    	Auth auth = App.getAuthStatic();
		    	auth.facebookLogIn(session.getAccessToken(), session.getExpirationDate().getTime(), "share dialog");
			}
		}
	};
}
