/*
 * Robolectric tests that drive the conversation screens and tasks against a local test server,
 * which is started once for the class. Helpers sign in, then create and load conversations through
 * the app's own tasks, and post messages as multipart requests through the app's shared HTTP
 * client. Screens are started only after their contact and friend fetch tasks have cleared. The
 * tests check what the server then holds, the result codes and extras that screens finish with,
 * how the loaders page, and how the contact cache fills. The server must be running and a user
 * signed in before create, load or post are called; MessagesJobTest reuses these package-visible
 * helpers.
 */
package mobi.fenririx.editor.ui.conversation;

import static mobi.fenririx.mobile.model.auth.AuthTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.Reference;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import mobi.fenririx.common.async.CallbackAsyncTask;
import mobi.fenririx.editor.R;
import mobi.fenririx.editor.common.App;
import mobi.fenririx.editor.model.contacts.ContactsModel;
import mobi.fenririx.editor.ui.conversation.gallery.LoadPictureListTask;
import mobi.fenririx.mobile.model.auth.Auth;
import mobi.fenririx.mobile.model.card.post.CountingMultipartEntity;
import mobi.fenririx.mobile.model.social.bcam.BCCard;
import mobi.fenririx.mobile.model.social.bcam.BCConversation;
import mobi.fenririx.mobile.model.social.bcam.BCInvites;
import mobi.fenririx.mobile.model.social.bcam.BCMessage;
import mobi.fenririx.mobile.model.social.facebook.FacebookSessionStatusCallback;
import mobi.fenririx.mobile.model.social.facebook.FacebookUtils;

import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ConversationsTest {

    /**
     * Base of the conversation endpoints: load appends "/" and the id, and post appends
     * "/messages" after that.
     */
    private static final String API = "https://photoapp.example/api/v3/conversations";
    private static final String FRIEND_FB_ID = "100004271590401";

    @BeforeClass
    public static void startServer() {
        // Every helper below issues real requests, so the server is up before any test in the
        // class runs.
        TestServer.start();
    }

    // ===== helpers

    private static long signInDevice() throws Exception {
        // Phantom login on the device; the returned user id is what the create test compares with
        // the conversation's creator uid.
        App.getAuthStatic().doPhantomLogIn();
        return App.getAuthStatic().getUserId();
    }

    private static long signInFacebook() throws Exception {
        // A bare activity is enough to host the Facebook login dialog.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FacebookUtils.showLoginDialog(activity, new FacebookSessionStatusCallback(App.getAuthStatic(), "test"));
        // Polls until the login type has become FACEBOOK and no login is still running, so the
        // user id read next belongs to the Facebook session.
        waitFor(() -> App.getAuthStatic().getLoginType() == Auth.LoginType.FACEBOOK && !App.getAuthStatic().isLoggingIn());
        return App.getAuthStatic().getUserId();
    }

    static String create(String title, String... users) throws Exception {
        // Both trailing arguments are null, and only the conversation id of the task's result is
        // kept; a failing task throws straight to the test.
        return new ConversationCreateTask(title, Arrays.asList(users), null, null).doTask().conversationId;
    }

    /** The conversation as the signed-in user gets it, or null when the server has none for them. */
    static BCConversation load(String id) throws Exception {
        // The URL names one conversation, so the list holds at most that one; an empty list means
        // the server no longer has it for this user, which the delete and leave tests poll for.
        List<BCConversation> list = new LoadConversationListTask(API + "/" + id).doTask().conversationsList;
        return list.isEmpty() ? null : list.get(0);
    }

    static List<String> invites(BCConversation conversation) {
        List<String> accounts = new ArrayList<String>();
        // Accounts are kept in the server's invite order, because the assertions compare ordered
        // lists.
        for (BCInvites invite : conversation.invites) {
            accounts.add(invite.account);
        }
        return accounts;
    }

    static void post(String conversationId, String text, File picture) throws Exception {
        HttpPost request = new HttpPost(API + "/" + conversationId + "/messages");
        CountingMultipartEntity entity = new CountingMultipartEntity();
        // The picture part, named "card[file]", is added only when a file is given, so a null
        // picture posts a text-only message.
        if (picture != null) {
            entity.addPart("card[file]", new FileBody(picture));
        }
        entity.addPart("message", new StringBody(text, Charset.forName("UTF-8")));
        request.setEntity(entity);
        HttpResponse response = App.getHttpClient().client().execute(request);
        // The body is consumed before the status is checked, so the connection is released to the
        // client's connection manager even when the assertion fails.
        EntityUtils.consume(response.getEntity());
        assertEquals(200, response.getStatusLine().getStatusCode());
    }

    static File picture() throws Exception {
        // A 30 by 20 pixel JPEG at quality 90 in the app's cache directory; the stream is closed
        // before returning, so the file is fully written when posted.
        File file = File.createTempFile("pic", ".jpg", App.context().getCacheDir());
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    private static Contact contact(String name, String email, String fbId, String uid) {
        Contact c = new Contact();
        c.name = name;
        c.email = email;
        c.fbId = fbId;
        c.uid = uid;
        return c;
    }

    /**
     * The bound is ConversationSettingsAbstract because the three fetch-task fields polled below
     * live on that type.
     */
    private static <A extends ConversationSettingsAbstract> A start(Class<A> type, Intent intent) throws Exception {
        ActivityController<A> controller = Robolectric.buildActivity(type, intent).setup();
        final A activity = controller.get();
        // setup() has already run create, start and resume; the fetch tasks are treated as
        // finished once each field is back to null.
        waitFor(() -> activity.contactsFetchingTask == null && activity.friendsFetchingTask == null
                && activity.fbFrinedsTask == null);
        return activity;
    }

    private static ConversationSettings openSettings(String conversationId, final String title) throws Exception {
        // The id goes in under the "EXTRA_CONVERSATION_ID" key that the settings screen is opened
        // with here.
        Intent intent = new Intent(App.context(), ConversationSettings.class).putExtra("EXTRA_CONVERSATION_ID", conversationId);
        final ConversationSettings settings = start(ConversationSettings.class, intent);
        // The title arrives asynchronously, so seeing the expected title in the field is the sign
        // that the conversation has loaded.
        waitFor(() -> title.equals(((EditText) settings.findViewById(R.id.title_edit)).getText().toString()));
        return settings;
    }

    /**
     * The same panel serves both leave and delete; which one happens depends on whether the
     * signed-in user created the conversation.
     */
    private static void confirmLeaveOrDelete(Activity settings) throws Exception {
        settings.findViewById(R.id.leave_delete_panel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        // Result code 100 and a finishing activity show that the action was confirmed; whether the
        // server dropped the conversation is checked by the callers, which poll load.
        assertEquals(100, shadowOf(settings).getResultCode());
        assertTrue(settings.isFinishing());
    }

    // ===== create, settings, contacts

    @Test
    public void createsAConversationWithTitleEmailAndPickedContactOnTheServer() throws Exception {
        // The returned id is compared with the creator uid at the end.
        long me = signInDevice();
        ConversationCreateActivity activity = start(ConversationCreateActivity.class,
                new Intent(App.context(), ConversationCreateActivity.class));
        ((EditText) activity.findViewById(R.id.title_edit)).setText("Trip");
        ((EditText) activity.findViewById(R.id.people_edit)).setText("ann@example.com");
        // A filled people field plus the add button adds the typed e-mail address as an invite.
        activity.findViewById(R.id.peopleAddButton).performClick();

        // an empty field opens the contact picker, whose result adds the picked friend
        activity.findViewById(R.id.peopleAddButton).performClick();
        // The picker is captured as a started-for-result intent, and its result is fed back by
        // hand with one contact that has only a Facebook id.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ContactsActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<Contact> picked = new ArrayList<Contact>();
        picked.add(contact("Dana Friend", null, FRIEND_FB_ID, null));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(ContactsActivity.LIST_SELECTED_CONTACTS, picked));

        // a Facebook friend is asked through the app-request dialog before the conversation is made
        activity.findViewById(R.id.done_button).performClick();
        // Done starts asynchronous work, so the test waits for the screen to finish before reading
        // its result.
        waitFor(activity::isFinishing);
        // The create screen finishes with code 102 and puts the new id under
        // "RESULT_EXTRA_CONVERSATION_ID".
        assertEquals(102, shadowOf(activity).getResultCode());
        String id = shadowOf(activity).getResultIntent().getStringExtra("RESULT_EXTRA_CONVERSATION_ID");

        BCConversation conversation = load(id);
        assertEquals("Trip", conversation.title);
        assertEquals(Long.toString(me), conversation.creator.uid);
        // Invites keep the order they were added in: the typed address first, then the picked
        // friend as "fb:" followed by the Facebook id.
        assertEquals(Arrays.asList("ann@example.com", "fb:" + FRIEND_FB_ID), invites(conversation));
    }

    @Test
    public void settingsRenameAddAPersonAndDeleteTheConversation() throws Exception {
        signInDevice();
        // The device user creates the conversation, so the settings show the delete control rather
        // than the leave one.
        String id = create("Before", "ann@example.com");
        ConversationSettings settings = openSettings(id, "Before");
        assertEquals(View.VISIBLE, settings.findViewById(R.id.delete_conversation).getVisibility());

        ((EditText) settings.findViewById(R.id.title_edit)).setText("After");
        ((EditText) settings.findViewById(R.id.people_edit)).setText("bob@example.com");
        // The new address is added after the existing invite and is sent together with the new
        // title by done.
        settings.findViewById(R.id.peopleAddButton).performClick();
        settings.findViewById(R.id.done_button).performClick();
        waitFor(settings::isFinishing);
        // A successful update finishes with code 101 and hands the new title back under "title".
        assertEquals(101, shadowOf(settings).getResultCode());
        assertEquals("After", shadowOf(settings).getResultIntent().getStringExtra("title"));
        BCConversation conversation = load(id);
        assertEquals("After", conversation.title);
        assertEquals(Arrays.asList("ann@example.com", "bob@example.com"), invites(conversation));

        // The settings are reopened, waiting for the renamed title, and delete is confirmed; then
        // the test polls until the server no longer returns the conversation.
        confirmLeaveOrDelete(openSettings(id, "After"));
        waitFor(() -> load(id) == null);
    }

    @Test
    public void aMemberWhoDidNotCreateTheConversationLeavesIt() throws Exception {
        // The Facebook user id is recorded first, then the device user creates a conversation that
        // invites a Facebook account.
        long member = signInFacebook();
        signInDevice();
        String id = create("Theirs", "fb:100004271590338");
        signInFacebook();
        // Signing in through Facebook again must give back the same user id, so the settings open
        // for a member rather than for the creator.
        assertEquals(member, App.getAuthStatic().getUserId());

        ConversationSettings settings = openSettings(id, "Theirs");
        assertEquals(View.VISIBLE, settings.findViewById(R.id.leave_conversation).getVisibility());
        // A member who is not the creator sees leave instead of delete and cannot edit the title.
        assertFalse(settings.findViewById(R.id.title_edit).isEnabled());
        confirmLeaveOrDelete(settings);
        waitFor(() -> load(id) == null);
    }

    @Test
    public void settingsThatCannotLoadCloseWithoutActingOnTheConversation() throws Exception {
        // The conversation is deleted before its settings open, so their load fails.
        signInDevice();
        String id = create("Gone", "ann@example.com");
        new ConversationTasks.Delete(id).doTask();
        Intent intent = new Intent(App.context(), ConversationSettings.class).putExtra("EXTRA_CONVERSATION_ID", id);
        // The activity is built directly rather than through openSettings, because its title never
        // arrives.
        ConversationSettings settings = Robolectric.buildActivity(ConversationSettings.class, intent).setup().get();
        settings.findViewById(R.id.leave_delete_panel).performClick();
        // With nothing loaded, the panel click opens no confirmation dialog, and the screen closes
        // on its own with RESULT_CANCELED.
        assertNull(ShadowDialog.getLatestDialog());
        waitFor(settings::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
    }

    @Test
    public void aFailedUpdateKeepsTheSettingsOpen() throws Exception {
        // The conversation is deleted only after its settings have loaded, so done sends an update
        // that the server cannot apply.
        signInDevice();
        String id = create("Kept", "ann@example.com");
        ConversationSettings settings = openSettings(id, "Kept");
        new ConversationTasks.Delete(id).doTask();
        ((EditText) settings.findViewById(R.id.title_edit)).setText("Lost");
        settings.findViewById(R.id.done_button).performClick();
        // The failure shows as a "Network Error" toast, and the screen stays open so the edit is
        // not lost.
        waitFor(() -> "Network Error".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(settings.isFinishing());
    }

    @Test
    public void contactPickerReturnsTheTickedContacts() throws Exception {
        // Three cached contacts, one with only an e-mail, one with only a Facebook id and one with
        // only a uid; "Adam" is expected in the first row although it was cached last.
        ConversationSettingsAbstract.addContactToCache(contact("Zoe", "zoe@example.com", null, null));
        ConversationSettingsAbstract.addContactToCache(contact("erin", null, "42", null));
        ConversationSettingsAbstract.addContactToCache(contact("Adam", null, null, "7"));
        ContactsActivity picker = start(ContactsActivity.class, new Intent(App.context(), ContactsActivity.class));
        ListView list = (ListView) picker.findViewById(R.id.contacts_list);
        final ContactListAdapter adapter = (ContactListAdapter) list.getAdapter();
        assertEquals(View.GONE, picker.findViewById(R.id.progressLayout).getVisibility());
        assertEquals("Adam", adapter.getItem(0).name);

        // ticking twice unticks
        shadowOf(list).performItemClick(0);
        // The second click on the same row unticks Adam, so he is absent from the result.
        shadowOf(list).performItemClick(0);
        // the search narrows the list to the matching contacts
        ((EditText) picker.findViewById(R.id.serch_text)).setText("ZOE");
        waitFor(() -> adapter.getCount() == 1);
        shadowOf(list).performItemClick(0);
        ((EditText) picker.findViewById(R.id.serch_text)).setText("<42>");
        waitFor(() -> "erin".equals(adapter.getItem(0).name));
        shadowOf(list).performItemClick(0);

        picker.findViewById(R.id.done_button).performClick();
        @SuppressWarnings("unchecked")
        List<Contact> ticked = (List<Contact>) shadowOf(picker).getResultIntent()
                .getSerializableExtra(ContactsActivity.LIST_SELECTED_CONTACTS);
        // Only the two contacts still ticked come back, in the order they were ticked.
        assertEquals("[Zoe<zoe@example.com>, erin<42>]", ticked.toString());
    }

    @Test
    public void aSearchTellsTheListOnceItShowsTheMatches() throws Exception {
        // Two names start with "Quil" and one does not, so the search below should leave two rows.
        ConversationSettingsAbstract.addContactToCache(contact("Quill One", "q1@example.com", null, null));
        ConversationSettingsAbstract.addContactToCache(contact("Quill Two", "q2@example.com", null, null));
        ConversationSettingsAbstract.addContactToCache(contact("Quinn", "q3@example.com", null, null));
        ContactsActivity picker = start(ContactsActivity.class, new Intent(App.context(), ContactsActivity.class));
        final ContactListAdapter adapter = (ContactListAdapter) ((ListView) picker.findViewById(R.id.contacts_list)).getAdapter();
        final List<Integer> told = new ArrayList<Integer>();
        // Each change notification records the row count the adapter reports at that moment.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                told.add(adapter.getCount());
            }
        });
        ((EditText) picker.findViewById(R.id.serch_text)).setText("QUIL");
        waitFor(() -> !told.isEmpty());
        // A single notification carrying the count of 2: the adapter is told once, after the
        // matches are in, and not before with another count.
        assertEquals(Arrays.asList(2), told);
    }

    /** Phone contacts: one with an e-mail address, one without. */
    public static class PhoneContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The contacts query returns two people, with ids 7 and 8 and a photo id of 0.
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                MatrixCursor contacts = new MatrixCursor(new String[] {"_id", "display_name", "photo_id"});
                contacts.addRow(new Object[] {7, "Hana Phone", 0});
                contacts.addRow(new Object[] {8, "Ivo NoMail", 0});
                return contacts;
            }
            // Every other URI is answered as the e-mail query: only the exact selection
            // "contact_id = 7" gets a row, so contact 8 has no address.
            MatrixCursor emails = new MatrixCursor(new String[] {"contact_id", "data1"});
            if ("contact_id = 7".equals(selection)) {
                emails.addRow(new Object[] {7, "hana@example.com"});
            }
            return emails;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void contactCacheFillsFromPhoneContactsFollowingsAndFacebookFriends() throws Exception {
        // From here on, phone contact queries reach the PhoneContacts provider above.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        long me = signInFacebook();
        // The test server makes a followed user for the signed-in account and returns its id.
        String followed = Long.toString(TestServer.follow(me, "Gina Followed"));

        ContactsActivity picker = start(ContactsActivity.class, new Intent(App.context(), ContactsActivity.class));
        ListView list = (ListView) picker.findViewById(R.id.contacts_list);
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            shown.add(list.getItemAtPosition(i).toString());
        }
        // The two Facebook friends, the followed user and the phone contact with an address are
        // listed by name; the phone contact without an e-mail is left out.
        assertEquals(Arrays.asList("Dana Friend<" + FRIEND_FB_ID + ">", "Erik Friend<100004271590402>",
                "Gina Followed<" + followed + ">", "Hana Phone<hana@example.com>"), shown);

        // Rows of the contacts model are read sorted by name.
        Cursor rows = App.context().getContentResolver().query(ContactsModel.CONTENT_URI, null, null, null, "name");
        List<String> types = new ArrayList<String>();
        while (rows.moveToNext()) {
            types.add(rows.getString(rows.getColumnIndex("type")));
        }
        rows.close();
        // In name order the rows line up with the four shown entries, so the two Facebook friends
        // carry type "2", the followed user "1" and the phone contact "3".
        assertEquals(Arrays.asList("2", "2", "1", "3"), types);
    }

    // ===== list, messages and pictures paging

    @Test
    public void listLoaderPagesOlderConversationsNewestFirst() throws Exception {
        signInDevice();
        // Twelve conversations: a page of 10 plus a page of 2, followed by an empty page.
        for (int i = 1; i <= 12; i++) {
            create("c" + i, "ann@example.com");
        }
        final List<List<BCConversation>> pages = new ArrayList<List<BCConversation>>();
        ConversationsListLoader.OnConversationsListLoaded listener = new ConversationsListLoader.OnConversationsListLoaded() {
            public void conversationsListLoaded(List<BCConversation> list) {
                pages.add(list);
            }

            public void conversationsListReloaded(List<BCConversation> list) {
                pages.add(list);
            }
        };
        // The listener records every delivered page, whether it comes from a reload or from a
        // next-page load.
        final ConversationsListLoader loader = new ConversationsListLoader(listener);
        loader.reloadFeedPage();
        // Each wait also requires that the loader is no longer loading, so the next request never
        // overlaps the one before it.
        waitFor(() -> pages.size() == 1 && !loader.isLoading());
        loader.requestNextPage();
        waitFor(() -> pages.size() == 2 && !loader.isLoading());
        // After the short page of 2, a next page is still reported; hasNextPage turns false only
        // once a page comes back empty.
        assertTrue(loader.hasNextPage());
        loader.requestNextPage();
        waitFor(() -> pages.size() == 3 && !loader.isLoading());

        // The first page runs newest first, from c12 down to c3, and the second page holds c2 and
        // c1.
        assertEquals(10, pages.get(0).size());
        assertEquals("c12", pages.get(0).get(0).title);
        assertEquals("c3", pages.get(0).get(9).title);
        assertEquals("c2", pages.get(1).get(0).title);
        assertEquals("c1", pages.get(1).get(1).title);
        assertEquals(0, pages.get(2).size());
        assertFalse(loader.hasNextPage());
    }

    @Test
    public void messagesTaskPagesOlderMessagesInOrder() throws Exception {
        signInDevice();
        String id = create("Chat", "ann@example.com");
        // Thirteen messages are posted from m1 to m13.
        for (int i = 1; i <= 13; i++) {
            post(id, "m" + i, null);
        }
        // A null URL loads the newest page, and its nextPageUrl leads to older messages, which the
        // result marks as isLoadMore.
        MessagesLoadTask.Result last = new MessagesLoadTask(id, null).doTask();
        MessagesLoadTask.Result older = new MessagesLoadTask(id, last.nextPageUrl).doTask();
        assertTrue(older.isLoadMore);

        MessagesListAdapter adapter = new MessagesListAdapter(App.context(), null);
        adapter.setData(last.messagesList);
        // setData followed by insertData puts the older page ahead of the newer one, so the
        // adapter reads m1 through m13 in order.
        adapter.insertData(older.messagesList);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            texts.add(((MessagesListItemAdapter) adapter.getAdapter(i)).getMessage().messageText);
        }
        assertEquals(Arrays.asList("m1", "m2", "m3", "m4", "m5", "m6", "m7", "m8", "m9", "m10", "m11", "m12", "m13"), texts);
        // Following the next URL past the oldest message gives an empty list.
        assertTrue(new MessagesLoadTask(id, older.nextPageUrl).doTask().messagesList.isEmpty());
    }

    @Test
    public void loadsEndOnAnEmptyBodyOrADataThatIsNoList() throws Exception {
        signInDevice();
        final String id = create("Odd", "ann@example.com");
        // An empty body makes LoadDataTask throw exactly a JsonParseException.
        assertSame(JsonParseException.class, answeredWith("", () -> new LoadDataTask(API).doTask()).getClass());
        // A body whose data is null is not an error: the messages load ends with an empty list.
        MessagesLoadTask.Result result = (MessagesLoadTask.Result) answeredWith("{\"data\":null,\"error_code\":0}",
                () -> new MessagesLoadTask(id, null).doTask());
        assertTrue(result.messagesList.isEmpty());
    }

    /** What the load returns or throws while every body the server sends reads so; fails if it never ends. */
    private static Object answeredWith(final String body, Callable<Object> load) throws Exception {
        // Swaps the body of every response the shared client receives for the given text,
        // consuming the real body first.
        HttpResponseInterceptor replace = (response, context) -> {
            EntityUtils.consume(response.getEntity());
            response.setEntity(new StringEntity(body));
        };
        DefaultHttpClient client = App.getHttpClient().client();
        client.addResponseInterceptor(replace);
        ExecutorService thread = Executors.newSingleThreadExecutor();
        try {
            // The load runs on its own thread with a 10-second limit, so a load that never ends
            // fails with a TimeoutException.
            return thread.submit(load).get(10, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            // A failure is returned rather than thrown, so callers can compare the exception's
            // class.
            return e.getCause();
        } finally {
            thread.shutdownNow();
            // Removal by the lambda's class takes the interceptor off the shared client, so later
            // requests get real bodies again.
            client.removeResponseInterceptorByClass(replace.getClass());
        }
    }

    @Test
    public void picturesLoadAroundACardAndEndPastTheOldest() throws Exception {
        signInDevice();
        String id = create("Pictures", "ann@example.com");
        for (int i = 1; i <= 3; i++) {
            post(id, "p" + i, picture());
        }
        // Messages come oldest first, so index 2 holds the newest picture card.
        List<BCMessage> messages = new MessagesLoadTask(id, null).doTask().messagesList;
        List<String> newestFirst = Arrays.asList(messages.get(2).card.id, messages.get(1).card.id, messages.get(0).card.id);

        // Around the middle card the medium direction returns all three, newest first.
        assertEquals(newestFirst, cardIds(id, messages.get(1).card.id, LoadPictureListTask.DIRECTION_MEDIUM));
        // Newer than the middle card leaves only the newest card, and older than it only the
        // oldest.
        assertEquals(newestFirst.subList(0, 1), cardIds(id, messages.get(1).card.id, LoadPictureListTask.DIRECTION_NEWER_THAN));
        assertEquals(newestFirst.subList(2, 3), cardIds(id, messages.get(1).card.id, LoadPictureListTask.DIRECTION_OLDER_THAN));
        // Older than the oldest card gives an empty list rather than an error.
        assertEquals(new ArrayList<String>(), cardIds(id, messages.get(0).card.id, LoadPictureListTask.DIRECTION_OLDER_THAN));
    }

    private static List<String> cardIds(String conversationId, String cardId, String direction) throws Exception {
        final List<List<BCCard>> result = new ArrayList<List<BCCard>>();
        CallbackAsyncTask.Callback<List<BCCard>> callback = new CallbackAsyncTask.Callback<List<BCCard>>() {
            public void onFinish(CallbackAsyncTask<List<BCCard>> task, List<BCCard> cards, Throwable error) {
                // Any error fails the test from inside the callback.
                assertNull(error);
                result.add(cards);
            }
        };
        // The task runs asynchronously, and its single result is collected by the callback.
        new LoadPictureListTask(conversationId, cardId, direction).execute(callback);
        waitFor(() -> !result.isEmpty());
        // the task holds its callback weakly
        Reference.reachabilityFence(callback);
        List<String> ids = new ArrayList<String>();
        for (BCCard card : result.get(0)) {
            ids.add(card.id);
        }
        return ids;
    }

    // ===== connections

    @Test
    public void updatesHandTheirConnectionsBackToThePool() throws Exception {
        signInDevice();
        final String id = create("Pool", "ann@example.com");
        final List<Boolean> sent = new ArrayList<Boolean>();
        CallbackAsyncTask.Callback<ConversationTasks.Update.Result> callback = new CallbackAsyncTask.Callback<ConversationTasks.Update.Result>() {
            public void onFinish(CallbackAsyncTask<ConversationTasks.Update.Result> task, ConversationTasks.Update.Result result, Throwable error) {
                // An update counts as sent only when it returns a result whose isSent is true; a
                // failure records false.
                sent.add(result != null && result.isSent);
            }
        };
        // the pool holds two connections to a host: a third update waits for one of them
        for (int i = 1; i <= 3; i++) {
            new ConversationTasks.Update(id, "Pool " + i, new ArrayList<Contact>(), null).execute(callback);
            // Each update finishes before the next starts, so the third one runs only after the
            // first two are done.
            final int done = i;
            waitFor(() -> sent.size() == done);
        }
        assertEquals(Arrays.asList(true, true, true), sent);
        // The last title reaching the server shows that the third update really went out.
        assertEquals("Pool 3", load(id).title);
    }

    @Test
    public void aLikeSkipsItsUnknownNestedFieldsWhole() throws Exception {
        JsonParser parser = new JsonFactory().createJsonParser("{\"likes\":[{\"source\":\"fb\",\"meta\":{\"source\":\"x\"},\"user\":{\"id\":\"3\"}}],\"message\":\"hi\"}");
        // The parser is moved onto the opening brace before BCCard reads the object.
        parser.nextToken();
        BCCard card = new BCCard(parser);
        assertEquals(1, card.likes.size());
        // The nested "meta" object has its own "source", yet the like keeps "fb", so the unknown
        // object is skipped whole rather than read field by field.
        assertEquals("fb", card.likes.get(0).source);
        assertEquals("3", card.likes.get(0).user.uid);
        // The message after the likes array is still read, so skipping leaves the parser at the
        // right place.
        assertEquals("hi", card.message);
    }
}
