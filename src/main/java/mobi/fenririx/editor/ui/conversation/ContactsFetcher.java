/*
 * doTask walks every device contact and adds one Contact per email address to the shared cache
 * through ConversationSettingsAbstract.addContactToCache. Contacts with no email add nothing.
 */
package mobi.fenririx.editor.ui.conversation;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.List;

import mobi.fenririx.common.async.CallbackAsyncTask;
import mobi.fenririx.editor.common.App;

public class ContactsFetcher extends CallbackAsyncTask<ContactsFetcher.ContactsFetchResult>
{

	class ContactsFetchResult
	{
		public List<Contact> contactsList;
	}

	@Override
	protected ContactsFetchResult doTask() throws Exception
	{
		ContactsFetchResult result = new ContactsFetchResult();

		Context context = App.context();

		Cursor cursor = context.getContentResolver().query(
				ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
		// Each row is one aggregated contact; its id, photo id and display name are read by column
		// name.
		while (cursor.moveToNext())
		{
			String contactId = cursor.getString(
					cursor.getColumnIndex(ContactsContract.Contacts._ID));

			// The contact's photo id is appended to the Data URI, and ContactListAdapter later
			// queries that URI for its PHOTO blob.
			long photoId = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO_ID));
			Uri photoBaseUri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, photoId);

			int nameFieldColumnIndex = cursor.getColumnIndex(
					ContactsContract.PhoneLookup.DISPLAY_NAME);
			String name = cursor.getString(nameFieldColumnIndex);

			// Runs one email query per contact. Each email row becomes its own Contact sharing
			// uid, name and photo URI, so a contact with two addresses appears twice.
			Cursor emails = context.getContentResolver().query(
					ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + contactId, null, null);
			while (emails.moveToNext())
			{
				String emailAddress = emails.getString(
						emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));

				if (emailAddress != null)
				{
					Contact contact = new Contact();
					contact.uid = contactId;
					contact.name = name;
					contact.email = emailAddress;
					contact.pic = photoBaseUri.toString();

					ConversationSettingsAbstract.addContactToCache(contact);
				}
			}
			emails.close();
		}

		cursor.close();

		return result;
	}

}
