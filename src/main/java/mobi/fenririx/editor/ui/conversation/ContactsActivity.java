/*
 * Shows the cached contacts in choose mode, narrows the list as the search text changes, and lets
 * the user toggle contacts by tapping. Tapped contacts collect in selectedContacts. Done returns
 * that list as a serializable extra under LIST_SELECTED_CONTACTS, while Back returns RESULT_OK
 * with no data.
 */
package mobi.fenririx.editor.ui.conversation;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;

import java.util.ArrayList;

import mobi.fenririx.editor.R;

public class ContactsActivity extends ConversationSettingsAbstract
{

	public static final String LIST_SELECTED_CONTACTS = "LIST_SELECTED_CONTACTS";

	/**
	 * Loading indicator, hidden once onContactsLoaded is called.
	 */
	private View progress;

	private final ArrayList<Contact> selectedContacts = new ArrayList<Contact>();


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		LayoutInflater layoutInflater = getLayoutInflater();

		View content = layoutInflater.inflate(R.layout.contacts_activity, null);

		// peopleSuggestAdapter is declared in the superclass; MODE_CHOOSE gives each row an add or
		// checked icon that reflects Contact.selected.
		peopleSuggestAdapter = new ContactListAdapter(this,
				mobi.fenririx.editor.R.layout.contacts_suggest_item, ContactListAdapter.ContactsAdapterMode.MODE_CHOOSE);

		ListView contacts_list = (ListView)content.findViewById(R.id.contacts_list);

		contacts_list.setAdapter(peopleSuggestAdapter);
		contacts_list.setOnItemClickListener(onContactClickListener);

		View backButton = content.findViewById(R.id.back_button);

		backButton.setOnClickListener(this.onBackClickListener);

		EditText searchText = (EditText)content.findViewById(R.id.serch_text);

		searchText.addTextChangedListener(this.searchTextWatcher);

		View doneButton = content.findViewById(R.id.done_button);

		doneButton.setOnClickListener(this.onDoneListener);

		progress = content.findViewById(R.id.progressLayout);

		setContentView(content);

	}

	@Override
	public void onContactsLoaded()
	{
		progress.setVisibility(View.GONE);
	}

	private View.OnClickListener onBackClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The back button reports RESULT_OK but attaches no Intent, so the caller gets no
			// selection list; the transition is overridden after finish.
			setResult(RESULT_OK);
			finish();

			overridePendingTransition(R.anim.fade_in, R.anim.pull_out_to_right);
		}
	};

	private View.OnClickListener onDoneListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent data = new Intent();
			// ArrayList and Contact are both Serializable, so the list travels as a serializable
			// extra.
			data.putExtra(LIST_SELECTED_CONTACTS, selectedContacts);
			setResult(RESULT_OK, data);
			finish();

			overridePendingTransition(R.anim.fade_in, R.anim.pull_out_to_right);
		}
	};

	private TextWatcher searchTextWatcher = new TextWatcher()
	{

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			// Each edit re-runs the adapter filter with the full text; Filter.filter works
			// asynchronously and publishes its result back on the UI thread.
			Filter filter = peopleSuggestAdapter.getFilter();
			filter.filter(s.toString());
		}
	};

	private AdapterView.OnItemClickListener onContactClickListener =
			new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// getItem reads the currently shown list, so a position in a filtered list maps to the
			// right contact.
			Contact contact = peopleSuggestAdapter.getItem(position);

			// The flag lives on the shared Contact instance, so a selection survives filtering.
			// remove matches by identity, because Contact does not override equals.
			if (contact.selected)
			{
				contact.selected = false;
				selectedContacts.remove(contact);
			}
			else
			{
				contact.selected = true;
				selectedContacts.add(contact);
			}

			// Redraws the rows so the add or checked icon follows the new flag.
			peopleSuggestAdapter.notifyDataSetChanged();
		}
	};


	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		overridePendingTransition(R.anim.fade_in, R.anim.pull_out_to_right);
	}
}
