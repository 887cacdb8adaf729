/*
 * Screen that builds a new conversation from a title, a set of invited people and an optional
 * picture handed in through the launching intent. People are added by clicking a suggestion,
 * typing an email address or picking from the contacts screen. Each one goes into both
 * invitedUsers, which is what gets sent, and invitedAdapter, which only displays them. Done turns
 * the contacts into identifier strings; when any carry a Facebook id, a Facebook request dialog
 * runs first and its request id is passed on. ConversationCreateTask then posts the data, and
 * createTaskListener returns the new id and title to the caller or shows an error.
 */
package mobi.fenririx.editor.ui.conversation;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.facebook.widget.WebDialog.OnCompleteListener;
import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobi.fenririx.common.AssertDebug;
import mobi.fenririx.common.BitmapLoader;
import mobi.fenririx.common.Log;
import mobi.fenririx.common.async.CallbackAsyncTask;
import mobi.fenririx.common.widgets.TextViewShadowDips;
import mobi.fenririx.editor.R;
import mobi.fenririx.editor.ui.common.dialog.LogInDialog;
import mobi.fenririx.mobile.ui.common.CustomToast;

public class ConversationCreateActivity extends ConversationSettingsAbstract {

	private EditText titleEdit;
	private LogInDialog logInDialog;
	private AutoCompleteTextView peopleEdit;
	private ContactListAdapter invitedAdapter;
	private ListView invitedList;
	private ImageView attachedPhoto;
	private View progressView;
	
	private static final int REQUEST_CODE_GET_CONTACTS = 2;
	/**
	 * Handed to LogInDialog in onCreateDialog so the results of its auth screens come back through
	 * onActivityResult.
	 */
	private static final int LOG_IN_AND_GET_REQUEST_CODE_FACEBOOK_AUTH = 102;
	private static final int LOG_IN_AND_GET_REQUEST_CODE_ODNOKLASNIKI_AUTH = 103;
	private ConversationCreateTask createConversationTask;
	
    public static final String EXTRA_IMAGE_FILE_PATH = "EXTRA_IMAGE_FILE_PATH";
	public static final String EXTRA_IMAGE_URI = "image_filename";
	
	private static final int LOG_IN_DIALOG = 1;
	
	/**
	 * Absolute path of the picture to attach, or null; passed to every ConversationCreateTask
	 * started from this screen.
	 */
	private String pictureFileName;
	/**
	 * Facebook request id from the last completed request dialog; null until one succeeds.
	 */
	private String fbRequestId;
		
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(R.layout.conversation_settings, null);
    	
        TextViewShadowDips titleText = (TextViewShadowDips) view.findViewById(R.id.title);
        titleText.setText(R.string.create_conversation);
        
        invitedList = (ListView) view.findViewById(R.id.users_list);
        invitedAdapter = new ContactListAdapter(this, R.layout.contacts_suggest_item, ContactListAdapter.ContactsAdapterMode.MODE_LIST);
        invitedList.setAdapter(invitedAdapter);
        
        attachedPhoto = (ImageView) view.findViewById(R.id.attached_photo);
        
        peopleEdit = (AutoCompleteTextView) view.findViewById(R.id.people_edit);
        // peopleSuggestAdapter is inherited; it feeds the autocomplete drop-down, while
        // invitedAdapter above lists the people already chosen.
        peopleSuggestAdapter = new ContactListAdapter(this, R.layout.contacts_suggest_item, ContactListAdapter.ContactsAdapterMode.MODE_SUGGEST);
        peopleEdit.setAdapter(peopleSuggestAdapter);
        peopleEdit.setOnItemClickListener(onItemClickListener);
        // Labels the keyboard action key "Add"; the action itself is handled by
        // onPeopleEditorActionListener.
        peopleEdit.setImeActionLabel("Add", KeyEvent.KEYCODE_ENTER);
        peopleEdit.setOnEditorActionListener(onPeopleEditorActionListener);
        
        View addPeopleButton = view.findViewById(R.id.peopleAddButton);
        addPeopleButton.setOnClickListener(onAddPeopleButtonListener);
               
        ImageView titleEditButton = (ImageView) view.findViewById(R.id.titleEditOrChooseButton);
        titleEditButton.setImageResource(R.drawable.b_text);
        titleEditButton.setOnClickListener(onTitleEditButtonListener);
        
        titleEdit = (EditText) view.findViewById(R.id.title_edit);
        titleEdit.setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        
        View doneButton = view.findViewById(R.id.done_button);
        doneButton.setOnClickListener(onDoneButtonListener);

        View backButton = view.findViewById(R.id.back_button);
        backButton.setOnClickListener(onBackClickListener);
        
        progressView = view.findViewById(R.id.progressLayout);
        
        View panel = view.findViewById(R.id.panel);
        // The panel section of the shared settings layout is hidden on this create screen.
        panel.setVisibility(View.GONE);
        
        setContentView(view);
        
        {
	        Intent intent = getIntent();
	        // An explicit file path wins and is read on every creation, but no preview is drawn
	        // for it; the URI branch runs only when savedInstanceState is null.
	        if( intent.hasExtra(EXTRA_IMAGE_FILE_PATH) ){
	        	pictureFileName = intent.getStringExtra(EXTRA_IMAGE_FILE_PATH);
	        }else if (savedInstanceState == null) {
		        Uri uri = intent.getParcelableExtra(EXTRA_IMAGE_URI);
		        if(uri != null){
		        	// Resolves the content URI to a file path through the MediaStore DATA column;
		        	// a null or empty cursor leaves pictureFileName null.
		        	String[] proj = { MediaStore.Images.Media.DATA };
		        	Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
		            
		            if((cursor != null) && (cursor.getCount() > 0)) {
		            	int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		                cursor.moveToFirst();
		                pictureFileName = cursor.getString(column_index);
		                cursor.close();
		                
		                try {
		                    // Loads a thumbnail bounded by 200x200 for the preview; a read failure
		                    // is only printed, and the path stays set for upload.
		                    Bitmap bitmap = BitmapLoader.createBitmapThumbnail(pictureFileName, 200, 200, 0, true);
		                    attachedPhoto.setImageBitmap(bitmap);
		                } catch (IOException e) {
		                    e.printStackTrace();
		                }
		            } else if (cursor != null) {
		                cursor.close();
		            }
		        }
	        }
	        
	        // Logged once per screen, not again when the activity is recreated with saved state.
	        if(savedInstanceState == null){
	        	FlurryAgent.logEvent("Create conversation opened");
	        }
        }
       
    }
	
	/**
	 * No action is taken here when contacts finish loading.
	 */
	@Override
	public void onContactsLoaded() {
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Focuses the title and raises the keyboard each time the screen returns to the
		// foreground.
		showKeyboardForTitle();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Starts the analytics session that onStop ends, so the pair brackets each visible period.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// logInDialog exists only after onCreateDialog has built it; every result is offered to it
		// first, whatever the request code.
		if(logInDialog != null){
			logInDialog.processOdnoklasnikiCallback(requestCode, resultCode, data);
		}
		
		// Contacts picked on the contacts screen arrive as a serializable list; each one is added
		// to both the display adapter and invitedUsers so the two stay in step.
		if ((REQUEST_CODE_GET_CONTACTS == requestCode) && (Activity.RESULT_OK == resultCode) && (data != null)) {
			@SuppressWarnings("unchecked")
			ArrayList<Contact> selectedContacts = (ArrayList<Contact>)data.getSerializableExtra("LIST_SELECTED_CONTACTS");
			for(Contact contact : selectedContacts) {
				invitedAdapter.add(contact);
				invitedUsers.add(contact);
			}
		}
	}
	
	@Override
    protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// The dialog is not cancelable, so leaving it goes through
		// onLogInDialogBackPressedListener, which closes the whole screen.
		case (LOG_IN_DIALOG):
			logInDialog = new LogInDialog(this);
			logInDialog.setLoginOriginFlurryParameter("create conversation");
			logInDialog.setRequestCodes(LOG_IN_AND_GET_REQUEST_CODE_FACEBOOK_AUTH, LOG_IN_AND_GET_REQUEST_CODE_ODNOKLASNIKI_AUTH);
			logInDialog.setOnBackPressedListener(onLogInDialogBackPressedListener);
			logInDialog.setPictureResource(R.drawable.log_in_to_chat_picture);
			logInDialog.setCancelable(false);
			dialog = logInDialog;
			break;
		default:
			// Any other id trips the debug assertion, and null is returned.
			AssertDebug.fail();
		}
		return dialog;
    }
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Plays the slide-out animation after the finish triggered by super; the back button
		// listener below does the same.
		overridePendingTransition(R.anim.fade_in, R.anim.pull_out_to_right);
	}
	
	private OnClickListener onBackClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			getActivity().finish();
			overridePendingTransition(R.anim.fade_in, R.anim.pull_out_to_right);
		}
	};
	
	private OnClickListener onTitleEditButtonListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			showKeyboardForTitle();
		}
	};
	
	/**
	 * Sends a synthetic down/up tap at (0,0) to the title field so it takes focus and shows the
	 * keyboard as a real tap would. Both events come from the MotionEvent pool and are recycled
	 * once dispatched.
	 */
	private void showKeyboardForTitle(){
		long when = SystemClock.uptimeMillis();
		MotionEvent downEvent = MotionEvent.obtain(when, when, MotionEvent.ACTION_DOWN, 0.0f, 0.0f, 0);
		MotionEvent upEvent = MotionEvent.obtain(when, when, MotionEvent.ACTION_UP, 0.0f, 0.0f, 0);
		titleEdit.dispatchTouchEvent(downEvent);
		titleEdit.dispatchTouchEvent(upEvent);
		downEvent.recycle();
		upEvent.recycle();
	}
	
	private boolean isEmailValid(String email) {
		boolean isValid = false;
		String expression = ".+@.+\\..+";
		CharSequence inputStr = email;
		Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputStr);
		if (matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}
	
	private final LogInDialog.OnLoginDialogResultListener onLogInDialogBackPressedListener = new LogInDialog.OnLoginDialogResultListener(){
		@Override
		public void onBackPressed(){
			getActivity().finish();
			overridePendingTransition(R.anim.fade_in, R.anim.pull_out_to_right);
		}
		@Override
		public void onLoginDone(){
			Handler handler = new Handler();
	        handler.postDelayed(new Runnable() {
	            @Override
	            public void run() {
	            	refreshFriendsList();
	            	showKeyboardForTitle();
	            }
	        }, 1000);
		}
	};
	
	 private TextView.OnEditorActionListener onPeopleEditorActionListener = new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView tView, int actionId, KeyEvent event) {
				boolean isHandled = false;
				String userToAdd = tView.getEditableText().toString();
				if(userToAdd != null && !userToAdd.equals("") ) {
					if(isEmailValid(userToAdd)) {
						// A typed address becomes a contact with email set and no uid, so Done
						// sends it by email.
						Contact c = new Contact();
						c.name = userToAdd;
						c.email = userToAdd;
						c.uid = null;
	
						invitedAdapter.add(c);
						invitedUsers.add(c);
						
						peopleEdit.setText("");
						isHandled = true;
					} else { // Invalid email
						Toast toast = CustomToast.create(ConversationCreateActivity.this, R.string.invalid_email);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}
				return isHandled;
			}
	};
	
	private OnClickListener onAddPeopleButtonListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The text is read before the synthetic tap below, which focuses the people field.
			String userToAdd = peopleEdit.getEditableText().toString();
			

			// Simulate click by touch
			long when = SystemClock.uptimeMillis();
			MotionEvent downEvent = MotionEvent.obtain(when, when, MotionEvent.ACTION_DOWN, 0.0f, 0.0f, 0);
			MotionEvent upEvent = MotionEvent.obtain(when, when, MotionEvent.ACTION_UP, 0.0f, 0.0f, 0);
			peopleEdit.dispatchTouchEvent(downEvent);
			peopleEdit.dispatchTouchEvent(upEvent);
			downEvent.recycle();
			upEvent.recycle();
			
			
			// With an empty field the button opens the contacts picker; its result is handled in
			// onActivityResult under REQUEST_CODE_GET_CONTACTS.
			if( (userToAdd == null) || (userToAdd.equals("")) ) {
				Intent i  = new Intent(ConversationCreateActivity.this, ContactsActivity.class);
		    	startActivityForResult(i, REQUEST_CODE_GET_CONTACTS);
		    	overridePendingTransition(R.anim.pull_in_from_right, R.anim.fade_out);
			} else {
				if(isEmailValid(userToAdd)) {
					Contact c = new Contact();
					c.name = userToAdd;
					c.email = userToAdd;
					c.uid = null;

					invitedAdapter.add(c);
					invitedUsers.add(c);
					
					peopleEdit.setText("");
				} else { // Invalid email
					Toast toast = CustomToast.create(ConversationCreateActivity.this, R.string.invalid_email);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
			
		}
	};
	
	private OnClickListener onDoneButtonListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String userToAdd = peopleEdit.getEditableText().toString();
			// Refuses only when nothing is invited and nothing is typed; any typed text lets the
			// flow continue, even if it is not a valid address.
			if(invitedUsers.size() == 0 && userToAdd.length() == 0){ // no users added to conversation & and field is empty
				Toast toast = CustomToast.create(ConversationCreateActivity.this, R.string.conv_create_tip_add_friends);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				InputMethodManager in = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				in.hideSoftInputFromWindow(peopleEdit.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				
				// Pending text becomes a contact only if it is a valid address; otherwise it is
				// dropped without a message.
				if(userToAdd != null && !userToAdd.equals("")){
					if(isEmailValid(userToAdd)) {
						Contact c = new Contact();
						c.name = userToAdd;
						c.email = userToAdd;
						c.uid = null;

						invitedAdapter.add(c);
						invitedUsers.add(c);
						peopleEdit.setText("");
					}
				}
				
				ArrayList<String> users = new ArrayList<String>(invitedUsers.size());
				StringBuilder fbUsers = new StringBuilder("");
				for (Contact contact : invitedUsers) {
					if(contact.email != null){
						users.add(contact.email);
					}else if(contact.fbId != null){
						fbUsers.append(contact.fbId);
						fbUsers.append(",");
						users.add("fb:"+contact.fbId);
					}else if(contact.uid!= null){
						users.add(contact.uid);
					}
				}
				
				// Any Facebook recipient defers creation until the request dialog completes, so
				// its request id can be attached.
				if( fbUsers.length() > 0 ) {
					showFBInviteDialog(fbUsers, "" + titleEdit.getText(), users );
				}else{
					startCreateConverssationTask("" + titleEdit.getText(), users ,null);
				}
			}
		}
	};
	
	/**
	 * Sends a Facebook app request to the comma-separated ids through the active session; creation
	 * starts from the completion callback only when a request id comes back.
	 */
	private void showFBInviteDialog( StringBuilder fbUsers, final String title, final ArrayList<String> users ) {
		Bundle params = new Bundle();
		params.putString("method", "apprequests");
		params.putString("message", " ");
		params.putString("to", fbUsers.toString() );
		params.putString("title", "Invitation");
	    WebDialog requestsDialog = new WebDialog.RequestsDialogBuilder(getActivity(), Session.getActiveSession(), params)
        .setOnCompleteListener(new OnCompleteListener() {

            @Override
            public void onComplete(Bundle values, FacebookException error) {
                // An error or cancel only shows a toast; no conversation is created.
                if (error != null) {
                    if (error instanceof FacebookOperationCanceledException) {
                    	Toast.makeText(getActivity()
                                .getApplicationContext(), 
                                "Request cancelled", 
                                Toast.LENGTH_SHORT).show();
                    } else {
                    	Toast.makeText(getActivity()
                                .getApplicationContext(), 
                                "Network Error", 
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A missing request id also skips creation.
                    final String requestId = values.getString("request");
                    fbRequestId = requestId;
                    if (fbRequestId != null) {
                    	Log.d("Request sent");
                    	startCreateConverssationTask( title, users ,fbRequestId );
                    } else {
                    	Log.d("Request cancelled");
                    	progressView.setVisibility(View.GONE);
                    }
                }   
            }

        })
        .build();
	    requestsDialog.show();
	}
	
	/**
	 * Contacts to invite, in the order added; Done reads this list, while invitedAdapter only
	 * shows the same contacts.
	 */
	private final ArrayList<Contact> invitedUsers = new ArrayList<Contact>();
	
	private OnItemClickListener onItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			// Takes the suggestion at the clicked position, adds it to both lists and clears the
			// field for the next entry.
			Contact contact = peopleSuggestAdapter.getItem(position);
			invitedUsers.add(contact);
			
			peopleEdit.setText(null);
			invitedAdapter.add(contact);
			
			// Logs when the click arrives off the main thread, where Android forbids touching
			// views.
			if(Looper.myLooper() != Looper.getMainLooper()){
				Log.d("Not main thread!");
			}
		}
	};

	private CallbackAsyncTask.Callback<ConversationCreateTask.Result> createTaskListener = new CallbackAsyncTask.Callback<ConversationCreateTask.Result>() {
		@Override
		public void onFinish(CallbackAsyncTask<ConversationCreateTask.Result> task, ConversationCreateTask.Result result, Throwable throwable) {
			// The spinner is hidden on every outcome.
			progressView.setVisibility(View.GONE);
			if(throwable != null){
				Log.d("exception: "+throwable.getMessage()+"\n"+ throwable.getStackTrace().toString());
			}
			// A null result or null id counts as failure; the screen stays open so Done can be
			// pressed again.
			if (result != null && result.conversationId != null) {
				Intent data = new Intent();
				data.putExtra("RESULT_EXTRA_CONVERSATION_ID", result.conversationId);
				// The title is read from the field at finish time, not taken from the string that
				// was sent.
				data.putExtra("RESULT_EXTRA_TITLE", titleEdit.getEditableText().toString());
				setResult(MessagesActivity.RESULT_CONVERSATION_CREATED, data);
				getActivity().finish();
			} else {
	            Toast toast = CustomToast.create(ConversationCreateActivity.this, R.string.conversation_creation_error);
	            toast.setGravity(Gravity.CENTER, 0, 0);
	            toast.show();
			}
	    }
	};
	
	/**
	 * Shows the spinner and starts a new task on each call; when pictureFileName is null no image
	 * is uploaded.
	 */
	private void startCreateConverssationTask( final String title, final ArrayList<String> users,String fbRequestId ){
		progressView.setVisibility(View.VISIBLE);
		createConversationTask = new ConversationCreateTask(title, users, pictureFileName, fbRequestId);
		createConversationTask.execute(createTaskListener);
	}
	
	 /**
	  * Lets the anonymous listeners reach this activity without a qualified this.
	  */
	 private Activity getActivity() {
	     return this;
	 }
	
}
