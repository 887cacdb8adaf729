/*
 * Shows and edits the settings of one conversation, whose id arrives in the launching intent. A
 * background load fetches the conversation and fills the title field and a member list with its
 * users and pending invites. People can be added by email, by picking a suggestion, or from a
 * contacts screen. Done gathers every entry in the list and, if any has a Facebook id, runs a
 * Facebook requests dialog before the update task sends the title, the contacts and the request
 * id. The loaded conversation gates Done and leave/delete, and a user who created the conversation
 * can delete it, while anyone else can only leave it.
 */
package mobi.fenririx.editor.ui.conversation;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobi.fenririx.common.Log;
import mobi.fenririx.common.async.CallbackAsyncTask;
import mobi.fenririx.editor.R;
import mobi.fenririx.editor.common.App;
import mobi.fenririx.mobile.model.social.bcam.BCConversation;
import mobi.fenririx.mobile.model.social.bcam.BCInvites;
import mobi.fenririx.mobile.model.social.bcam.BCUser;
import mobi.fenririx.mobile.ui.dialogs.AlertDialog;

public class ConversationSettings extends ConversationSettingsAbstract {

	private AutoCompleteTextView peopleEdit;
	private ContactListAdapter adapter;
	private ListView usersList;
	private TextView conversationTitle;
	/**
	 * Read only from the intent extra; when it is absent no load starts, conversation stays null,
	 * and Done and leave/delete do nothing.
	 */
	private String conversationId;
	private LoadConversationListTask loadConversationSettingsTask;
	private BCConversation conversation;
	private View progress;
	private ConversationTasks.Update updateTask;
	private ConversationTasks.Leave leaveTask;
	private ConversationTasks.Delete deleteTask;
	private View leaveOrDeleteButton;
	/**
	 * Holds the id returned by the Facebook requests dialog and is read by
	 * startUpdateConversationTask, so it stays null when no listed contact has a Facebook id.
	 */
	private String fbRequestId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FlurryAgent.logEvent("Open conversation settings");

		Intent intent = getIntent();
		if (intent.hasExtra("EXTRA_CONVERSATION_ID")) {
			conversationId = intent.getStringExtra("EXTRA_CONVERSATION_ID");
		}
		// The load starts before the views exist; its callback fills them later on the UI thread,
		// after setContentView has run.
		if (conversationId != null) {
			String url = "http://photoapp.example/api/v3/conversations/" + conversationId;
			loadConversationSettingsTask = new LoadConversationListTask(url);
			loadConversationSettingsTask.execute(onConversatinoSettingsLoaded);
		}

		View content = getLayoutInflater().inflate(R.layout.conversation_settings, null);
		usersList = (ListView) content.findViewById(R.id.users_list);

		// This adapter is the working member list: the loaded users and invites plus everyone
		// added here, and Done sends exactly its contents.
		adapter = new ContactListAdapter(this, R.layout.contacts_suggest_item, ContactListAdapter.ContactsAdapterMode.MODE_LIST);
		usersList.setAdapter(adapter);

		conversationTitle = (TextView) content.findViewById(R.id.title_edit);
		conversationTitle.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

		ImageView titleEditButton = (ImageView) content.findViewById(R.id.titleEditOrChooseButton);
		titleEditButton.setImageResource(R.drawable.b_text);
		titleEditButton.setOnClickListener(onTitleEditButtonListener);

		peopleEdit = (AutoCompleteTextView) content.findViewById(R.id.people_edit);
		peopleSuggestAdapter = new ContactListAdapter(this, R.layout.contacts_suggest_item, ContactListAdapter.ContactsAdapterMode.MODE_SUGGEST);
		peopleEdit.setAdapter(peopleSuggestAdapter);
		peopleEdit.setOnItemClickListener(onItemClickListener);
		// The keyboard's action key is labelled Add and is handled by
		// onPeopleEditorActionListener.
		peopleEdit.setImeActionLabel("Add", KeyEvent.KEYCODE_ENTER);
		peopleEdit.setOnEditorActionListener(onPeopleEditorActionListener);

		content.findViewById(R.id.panel).setVisibility(View.VISIBLE);

		View peopleAddButton = content.findViewById(R.id.peopleAddButton);
		peopleAddButton.setOnClickListener(onAddPeopleButtonListener);

		View backButton = content.findViewById(R.id.back_button);
		backButton.setOnClickListener(onBackListener);

		View doneButton = content.findViewById(R.id.done_button);
		doneButton.setOnClickListener(onDoneButtonListener);

		leaveOrDeleteButton = content.findViewById(R.id.leave_delete_panel);
		leaveOrDeleteButton.setOnClickListener(onLeaveOrDeleteButtonListener);

		progress = content.findViewById(R.id.progressLayout);

		setContentView(content);
	}
	
	@Override
	public void onContactsLoaded() {
	}

	private View.OnClickListener onBackListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
			overridePendingTransition(R.anim.fade_in, R.anim.pull_out_to_right);
		}
	};

	/**
	 * Mirrors the back button so both exits use the same slide-out animation.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.fade_in, R.anim.pull_out_to_right);
	};

	private CallbackAsyncTask.Callback<LoadConversationListTask.Result> onConversatinoSettingsLoaded = new CallbackAsyncTask.Callback<LoadConversationListTask.Result>() {
		@Override
		public void onFinish(CallbackAsyncTask<LoadConversationListTask.Result> task, LoadConversationListTask.Result result, Throwable throwable) {
			if (throwable != null) {
				Log.d("onConversatinoSettingsLoaded: " + throwable.getMessage());
			} else if (result != null) {
				// Only the first conversation in the result is used; an empty list is treated like
				// a failed load below.
				List<BCConversation> conversationsList = result.conversationsList;
				if (conversationsList != null && conversationsList.size() > 0) {
					conversation = conversationsList.get(0);
					settingsUpdated();
				}
			}
			// Without the conversation there are no settings to show or save.
			if (conversation == null) {
				Toast.makeText(ConversationSettings.this, "Network Error", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	};

	private View.OnClickListener onDoneButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Until the conversation has loaded, the list holds none of its people.
			if (conversation == null) {
				return;
			}

			ArrayList<Contact> contacts = new ArrayList<Contact>();

			// Copies the adapter entries in display order, so old members, invites and newly added
			// people are all sent together.
			int size = adapter.getCount();
			for (int i = 0; i < size; i++) {
				contacts.add(adapter.getItem(i));
			}
			
	        StringBuilder fbUsers = new StringBuilder("");

			// Builds a comma-separated id list with a comma after each id, so contacts with fbId
			// 11 and 22 give "11,22,".
			for (Contact contact : contacts) {
				if (contact.fbId != null) {
					fbUsers.append(contact.fbId).append(",");
				}
			}
			
			// If any contact has a Facebook id, the update waits for the requests dialog to return
			// a request id; otherwise it runs at once.
			if (fbUsers.length() > 0) {
				Log.d(fbUsers.toString());
				showFBInviteDialog(fbUsers, conversationTitle.getEditableText().toString(), contacts);
				
			} else {
				startUpdateConversationTask(conversationTitle.getEditableText().toString(), contacts);
			}			
		}
	};

	private static final int REQUEST_CODE_GET_CONTACTS = 2;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The contacts screen returns its picks as a serializable list under
		// LIST_SELECTED_CONTACTS, and they are appended to the end of the member list; a cancelled
		// screen or null data adds nothing.
		if (REQUEST_CODE_GET_CONTACTS == requestCode) {
			if (RESULT_OK == resultCode && data != null) {
				ArrayList<Contact> selectedContacts = (ArrayList<Contact>) data.getSerializableExtra("LIST_SELECTED_CONTACTS");

				for (Contact contact : selectedContacts) {
					adapter.add(contact);
				}
			}
		}
	}
	
	
	/**
	 * Opens a Facebook apprequests dialog aimed at the given ids on the active session, and starts
	 * the update only if the dialog returns a request id; an error or a cancel leaves the screen
	 * open with its edits.
	 */
	private void showFBInviteDialog(StringBuilder fbUsers, final String title, final List<Contact> users) {
		
		Bundle params = new Bundle();
	    params.putString("method", "apprequests");
	    params.putString("message", "Please join");
	    params.putString("to", fbUsers.toString());
	    params.putString("title", "Invitation");
	    
	    WebDialog requestsDialog = (
	        new WebDialog.RequestsDialogBuilder(this,
	            Session.getActiveSession(),
	            params))
	            .setOnCompleteListener(new WebDialog.OnCompleteListener() {

	                @Override
	                public void onComplete(Bundle values,
	                    FacebookException error) {
	                    if (error != null) {
	                        if (error instanceof FacebookOperationCanceledException) {
	                            Toast.makeText(getApplicationContext(), 
	                                "Request cancelled", 
	                                Toast.LENGTH_SHORT).show();
	                        } else {
	                            Toast.makeText(getApplicationContext(), 
	                                "Network Error", 
	                                Toast.LENGTH_SHORT).show();
	                        }
	                    } else {
	                        // The id is stored before the null check so that
	                        // startUpdateConversationTask, which reads the field, sends it with
	                        // the update.
	                        final String requestId = values.getString("request");
	                        fbRequestId = requestId; 
	                        if (requestId != null) {
	                            Log.d("Request sent");
	        					startUpdateConversationTask(title, users);
	                        } else {
	                            Log.d("Request cancelled");
	                        }
	                    }   
	                }

	            })
	            .build();
	    requestsDialog.show();
	}
	

	private void startUpdateConversationTask(String title, List<Contact> contacts) {
		// fbRequestId is read when the task is built, so it must already be set by the dialog
		// callback when Facebook contacts exist.
		updateTask = new ConversationTasks.Update(conversationId, title, contacts, fbRequestId);
		updateTask.execute(onUpdateTaskListener);

		// The progress overlay stays up until onUpdateTaskListener hides it, whether the update
		// succeeded or failed.
		progress.setVisibility(View.VISIBLE);
	}

	private CallbackAsyncTask.Callback<ConversationTasks.Update.Result> onUpdateTaskListener = new CallbackAsyncTask.Callback<ConversationTasks.Update.Result>() {

		@Override
		public void onFinish(CallbackAsyncTask<ConversationTasks.Update.Result> task, ConversationTasks.Update.Result result, Throwable throwable) {
			progress.setVisibility(View.GONE);
			// A failed update keeps the screen and its edits open for another try.
			if (result == null || !result.isSent) {
				Toast.makeText(ConversationSettings.this, "Network Error", Toast.LENGTH_SHORT).show();
				return;
			}
			// On success the edited title goes back to the caller under the title extra with
			// RESULT_UPDATE_CONVERSATION_TITLE.
			Intent data = new Intent();
			data.putExtra("title", conversationTitle.getEditableText().toString());
			setResult(MessagesActivity.RESULT_UPDATE_CONVERSATION_TITLE, data);
			finish();
		}
	};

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

	private View.OnClickListener onTitleEditButtonListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Simulate a tap on the title field so it gains focus
			MotionEvent mDown = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
					MotionEvent.ACTION_DOWN, 0, 0, 0);
			MotionEvent mUp = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
					MotionEvent.ACTION_UP, 0, 0, 0);
			conversationTitle.dispatchTouchEvent(mDown);
			conversationTitle.dispatchTouchEvent(mUp);
			mDown.recycle();
			mUp.recycle();
		}
	};

	private View.OnClickListener onAddPeopleButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The text is read before the synthetic tap so the add decision uses what the user
			// typed.
			String userToAdd = peopleEdit.getEditableText().toString();
			MotionEvent mDown = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
					MotionEvent.ACTION_DOWN, 0, 0, 0);
			MotionEvent mUp = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
					MotionEvent.ACTION_UP, 0, 0, 0);
			peopleEdit.dispatchTouchEvent(mDown);
			peopleEdit.dispatchTouchEvent(mUp);
			mDown.recycle();
			mUp.recycle();

			// An empty field opens the contacts picker, whose result arrives in onActivityResult
			// under REQUEST_CODE_GET_CONTACTS.
			if (userToAdd == null || userToAdd.equals("")) {
				Intent intent = new Intent(ConversationSettings.this, ContactsActivity.class);
				startActivityForResult(intent, REQUEST_CODE_GET_CONTACTS);

				overridePendingTransition(R.anim.pull_in_from_right, R.anim.fade_out);

			} else if (isEmailValid(userToAdd)) {
				Contact c = new Contact();
				c.name = userToAdd;
				c.email = userToAdd;
				adapter.add(c);
				peopleEdit.setText("");
			} else {
				Log.d("Email invalid");
			}
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// The position refers to the suggestion adapter, not the member list; the chosen
			// contact is put at the top of the member list.
			Contact contact = peopleSuggestAdapter.getItem(position);

			peopleEdit.setText(null);
			adapter.add(0, contact);
		}
	};

	private TextView.OnEditorActionListener onPeopleEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

			// Returns false for an empty field so the default editor action still runs, and false
			// after showing the invalid-email toast; a valid address is consumed and returns true.
			boolean handled = true;
			String userToAdd = v.getEditableText().toString();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Asks for the soft keyboard again so the field stays ready for the next address.
			imm.showSoftInput(peopleEdit, InputMethodManager.SHOW_IMPLICIT);

			if (userToAdd == null || userToAdd.equals("")) {
				handled = false;

			} else if (isEmailValid(userToAdd)) {
				Contact c = new Contact();
				c.name = userToAdd;
				c.email = userToAdd;
				c.uid = null;
				// Unlike the add button, which appends, the keyboard action puts the new email
				// contact at the top of the list.
				adapter.add(0, c);
				peopleEdit.setText("");
			} else {
				Toast.makeText(ConversationSettings.this, R.string.invalid_email, Toast.LENGTH_LONG).show();
				return false;
			}
			return handled;
		}
	};

	private View.OnClickListener onLeaveOrDeleteButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (conversation == null) {
				return;
			}
			long currenUserId = App.getAuthStatic().getUserId();
			// The creator uid is a string, so the signed-in numeric id is turned into text before
			// comparing: user 42 matches only a creator uid of "42", and any other user gets the
			// leave dialog.
			boolean isLeave = !conversation.creator.uid.equals("" + currenUserId);
			if (isLeave) {
				AlertDialog dialog = new AlertDialog(ConversationSettings.this);
				dialog.setMessage(R.string.leave_conversation);
				dialog.setPositiveButton(R.string.ok, onLeaveConfirmListener);
				dialog.setNegativeButton(R.string.dialog_cancelButton, null);
				dialog.show();
			} else {
				AlertDialog dialog = new AlertDialog(ConversationSettings.this);
				dialog.setMessage(R.string.delete_conversation);
				dialog.setPositiveButton(R.string.ok, onDeleteConfirmListener);
				dialog.setNegativeButton(R.string.dialog_cancelButton, null);
				dialog.show();
			}
		}
	};

	private DialogInterface.OnClickListener onLeaveConfirmListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The leave task starts without a callback, and the screen finishes at once with
			// RESULT_LEAVE_CONVERSATION, without waiting for the server reply.
			leaveTask = new ConversationTasks.Leave(conversationId);
			leaveTask.execute(null);
			setResult(MessagesActivity.RESULT_LEAVE_CONVERSATION);
			finish();
		}
	};

	private DialogInterface.OnClickListener onDeleteConfirmListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			deleteTask = new ConversationTasks.Delete(conversationId);
			deleteTask.execute(null);
			// Delete reports the same result code as leave, so the caller treats both the same
			// way.
			setResult(MessagesActivity.RESULT_LEAVE_CONVERSATION);
			finish();
		}
	};

	/**
	 * Fills the screen from the loaded conversation and switches the leave/delete panel by
	 * ownership; it adds to the adapter without clearing it, so it assumes a single successful
	 * load.
	 */
	private void settingsUpdated() {
		long currenUserId = App.getAuthStatic().getUserId();
		conversationTitle.setText(conversation.title);
		for (BCUser user : conversation.users) {
			Contact c = new Contact();
			c.name = user.name;
			c.uid = user.uid;
			c.pic = user.pic;
			adapter.add(c);
		}
		// Invites carry only an account string, which is used as both the name and the email of
		// the listed contact.
		for (BCInvites user : conversation.invites) {
			Contact c = new Contact();
			c.name = user.account;
			c.email = user.account;
			adapter.add(c);
		}
		TextView leaveText = (TextView) findViewById(R.id.leave_conversation);
		TextView deleteText = (TextView) findViewById(R.id.delete_conversation);
		TextView warningText = (TextView) findViewById(R.id.leave_warning_text);
		// Only the creator may rename: for anyone else the title field is disabled and the panel
		// shows the leave text and warning instead of the delete ones.
		if (conversation.creator.uid.equals("" + currenUserId)) {
			leaveText.setVisibility(View.GONE);
			deleteText.setVisibility(View.VISIBLE);
			conversationTitle.setEnabled(true);
			warningText.setText(R.string.warning_text_delete);
		} else {
			deleteText.setVisibility(View.GONE);
			leaveText.setVisibility(View.VISIBLE);
			conversationTitle.setEnabled(false);
			warningText.setText(R.string.warning_text_leave);
		}
	}

}
