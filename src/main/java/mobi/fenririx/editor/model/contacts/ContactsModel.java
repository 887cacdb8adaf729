/*
 * Defines the contacts table for a local SQLite store: its column names, their SQL types and an
 * index over the four identifier columns. The constants are shared by table creation, the index
 * and any code that queries by column name. TYPE holds one of the TYPE_* codes, which tell which
 * kind of identifier a row stands for.
 */
package mobi.fenririx.editor.model.contacts;

import android.net.Uri;
import android.provider.BaseColumns;

import mobi.fenririx.common.db.DbSpecAbstract;

public class ContactsModel {
    
    public static final Uri CONTENT_URI = Uri.parse("content://mobi.fenririx.editor.model.contacts.ContactsProvider/contacts");

    public static final String TABLE = "contacts";
    public static final String IDENTIFIERS_INDEX = "identifiers_index";
    
    /**
     * BaseColumns._ID is the "_id" column name that Android cursor adapters expect.
     */
    public static final String ID = BaseColumns._ID;
    public static final String TYPE = "type"; // Watch TYPE_* values
    public static final String NAME = "name";
    public static final String BC_ID = "bc_id";
    public static final String FB_ID = "fb_id";
    public static final String EMAIL = "email";
    public static final String PHONE = "phone";
    public static final String PIC = "user_pic";

    /**
     * TYPE_* codes run from 1 to 4 and are stored in the INTEGER type column.
     */
    public static final int TYPE_BRIGHTCAM = 1;
    public static final int TYPE_FACEBOOK = 2;
    public static final int TYPE_EMAIL = 3;
    public static final int TYPE_PHONE = 4;

    ////////////////////////////////////////////////////////////////
    
    public static DbSpecAbstract.Table tableSpec() {
        return new DbSpecAbstract.Table(
            TABLE,
            new DbSpecAbstract.Col[] {
                new DbSpecAbstract.Col(ID, "INTEGER PRIMARY KEY"),
                new DbSpecAbstract.Col(TYPE, "INTEGER"),
                new DbSpecAbstract.Col(NAME, "TEXT"),
                new DbSpecAbstract.Col(BC_ID, "TEXT"),
                new DbSpecAbstract.Col(FB_ID, "TEXT"),
                new DbSpecAbstract.Col(EMAIL, "TEXT"),
                new DbSpecAbstract.Col(PHONE, "TEXT"),
                new DbSpecAbstract.Col(PIC, "TEXT"),
            }
        );
    }

    public static DbSpecAbstract.Index indexSpec() {
        // One composite index over bc_id, fb_id, email and phone, in that order. Lookups that
        // filter on bc_id first can use it fully.
        return new DbSpecAbstract.Index(
            IDENTIFIERS_INDEX,
            TABLE,
            new String[] {
                BC_ID,
                FB_ID,
                EMAIL,
                PHONE
            }
        );
    }

}
