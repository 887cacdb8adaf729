/*
 * Inserts an email contact and a Facebook contact through the app's ContentResolver, renames one
 * through a raw fb_id selection, and reads both back sorted by name to check that the provider
 * stores, updates and orders rows.
 */
package mobi.fenririx.editor.model.contacts;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import mobi.fenririx.editor.common.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactsProviderTest {

    @Test
    public void contactsAreKeptAndListedByName() {
        ContentResolver resolver = App.context().getContentResolver();
        ContentValues zed = new ContentValues();
        zed.put(ContactsModel.NAME, "Zed");
        zed.put(ContactsModel.TYPE, ContactsModel.TYPE_EMAIL);
        zed.put(ContactsModel.EMAIL, "zed@example.com");
        resolver.insert(ContactsModel.CONTENT_URI, zed);
        ContentValues amy = new ContentValues();
        amy.put(ContactsModel.NAME, "Amy");
        amy.put(ContactsModel.TYPE, ContactsModel.TYPE_FACEBOOK);
        amy.put(ContactsModel.FB_ID, "42");
        resolver.insert(ContactsModel.CONTENT_URI, amy);

        ContentValues renamed = new ContentValues();
        renamed.put(ContactsModel.NAME, "Amy B");
        // Selecting on the fb_id column with the argument 42 must update exactly one row, the
        // Facebook contact.
        assertEquals(1, resolver.update(ContactsModel.CONTENT_URI, renamed, "fb_id=?", new String[] {"42"}));

        // Sorting by the name column puts the renamed Facebook contact first, so its new name
        // shows at row one and the email contact's address at row two.
        Cursor cursor = resolver.query(ContactsModel.CONTENT_URI, null, null, null, "name");
        assertEquals(2, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("Amy B", cursor.getString(cursor.getColumnIndex(ContactsModel.NAME)));
        cursor.moveToNext();
        assertEquals("zed@example.com", cursor.getString(cursor.getColumnIndex(ContactsModel.EMAIL)));
        cursor.close();
    }
}
