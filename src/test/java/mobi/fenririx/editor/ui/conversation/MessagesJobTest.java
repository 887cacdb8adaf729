/*
 * End-to-end Robolectric tests of the messages screen, reached as a user reaches it: the main
 * activity starts, the conversations tab opens and a conversation row is tapped. From there the
 * tests send text, gallery pictures and camera shots, use compose mode, change settings and open
 * the picture gallery, checking the listed messages against the server through ConversationsTest
 * helpers. Each finished screen's result is handed to its caller with receiveResult, and screens
 * are followed with SendToConversationJobTest.follow. The main field is set while opening a
 * conversation and read later by the settings test.
 */
package mobi.fenririx.editor.ui.conversation;

import static mobi.fenririx.editor.ui.gallery.discuss.SendToConversationJobTest.follow;
import static mobi.fenririx.mobile.model.auth.AuthTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.handmark.pulltorefresh.extras.viewpager.PullToRefreshViewPager;

import mobi.fenririx.common.CacheDir;
import mobi.fenririx.editor.R;
import mobi.fenririx.editor.common.App;
import mobi.fenririx.editor.ui.camera.CameraActivity;
import mobi.fenririx.editor.ui.conversation.gallery.PicturesGalleryActivity;
import mobi.fenririx.editor.ui.edit.EditPictureActivity;
import mobi.fenririx.editor.ui.gallery.GalleryActivity;
import mobi.fenririx.editor.ui.gallery.discuss.SendToConversationJobTest;
import mobi.fenririx.editor.ui.main.MainActivity;
import mobi.fenririx.editor.ui.main.Start;
import mobi.fenririx.mobile.model.card.CardData;
import mobi.fenririx.mobile.model.social.bcam.BCCard;
import mobi.fenririx.mobile.model.social.bcam.BCMessage;
import mobi.fenririx.mobile.ui.gallery.MediaStorePictures;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import server.TestServer;

/**
 * The messages screen as a user reaches it: signed in on the device, the conversations tab, a tap
 * on the conversation.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesJobTest {

    /**
     * Set by openConversation and by the compose test; it stays null in tests that never start the
     * main screen.
     */
    private MainActivity main;

    @Before
    public void signIn() throws Exception {
        // Every test starts from a device sign-in with the server running.
        TestServer.start();
        App.getAuthStatic().doPhantomLogIn();
    }

    // ===== helpers

    public static String create(String title) throws Exception {
        // Every conversation made here invites the same single address.
        return ConversationsTest.create(title, "ann@example.com");
    }

    /** The server's messages of the conversation, oldest first, as "text" or "text+picture". */
    public static List<String> onServer(String conversationId) throws Exception {
        List<String> shown = new ArrayList<String>();
        for (BCMessage message : new MessagesLoadTask(conversationId, null).doTask().messagesList) {
            // A picture message has empty text, so it reads as "+picture" alone in the assertions.
            shown.add(message.messageText + (message.card != null && message.card.photo != null ? "+picture" : ""));
        }
        return shown;
    }

    private static List<BCMessage> listed(Activity messages) {
        MessagesListAdapter adapter = (MessagesListAdapter) ((ListView) messages.findViewById(R.id.listView)).getAdapter();
        List<BCMessage> list = new ArrayList<BCMessage>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row of the list adapter is an item adapter that holds its message.
            list.add(((MessagesListItemAdapter) adapter.getAdapter(i)).getMessage());
        }
        return list;
    }

    /** Starts the app, opens the conversations tab and taps the conversation titled so. */
    private MessagesActivity openConversation(final String title) throws Exception {
        main = Start.main().get();
        main.findViewById(R.id.conversation).performClick();
        // The conversation rows load asynchronously, so the test polls until the titled row is
        // shown.
        final ViewGroup list = (ViewGroup) main.findViewById(R.id.feed_pullToRefresh).findViewById(android.R.id.list);
        waitFor(() -> row(list, R.id.title, title) != null);
        // The click goes to the view nested inside the row's cover photo.
        row(list, R.id.title, title).findViewById(R.id.coverPhoto).findViewById(R.id.shadow_content).performClick();
        final MessagesActivity messages = follow(main, MessagesActivity.class);
        // The conversation counts as open once its progress view is gone.
        waitFor(() -> messages.findViewById(R.id.progress).getVisibility() == View.GONE);
        return messages;
    }

    /** The shown row whose text view of that id reads so, or null. */
    private static View row(ViewGroup list, int id, String text) {
        // Only rows currently attached to the list are searched, so a row scrolled out of view is
        // not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            if (view != null && text.contentEquals(((TextView) view).getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Waits until the sent message is listed and the progress panel gone. */
    private static void waitForSent(final Activity messages, final int listedCount) throws Exception {
        // The count includes the messages listed before the send; the hidden upload panel shows
        // that the send has finished.
        waitFor(() -> listed(messages).size() == listedCount
                && messages.findViewById(R.id.post_photo_list).getVisibility() == View.GONE);
    }

    /** Hands the finished screen's result to the screen that started it for one. */
    private static void handBack(Activity finished, Activity caller) {
        // Uses the caller's next started-for-result intent, so each call consumes one started
        // screen, in the order they were started.
        shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent,
                shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Picks the newest phone picture through the picker the gallery button opens. */
    private static void pickFromGallery(Activity messages) throws Exception {
        messages.findViewById(R.id.convers_add_gallery_button).performClick();
        Intent pick = shadowOf(messages).getNextStartedActivity();
        GalleryActivity picker = Robolectric.buildActivity(GalleryActivity.class, new Intent(pick)).setup().get();
        // The main looper is idled so the picker's grid fills before a cell is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup grid = (ViewGroup) picker.findViewById(R.id.listView);
        ((ViewGroup) grid.getChildAt(0)).getChildAt(0).performClick();
        // One tap on a picture finishes the picker straight away with its result.
        assertTrue(picker.isFinishing());
        shadowOf(messages).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Takes a shot with the camera the camera button opens, through the editor's render mode. */
    private static void takeShot(Activity messages) throws Exception {
        // One camera is registered so the camera screen has a camera to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        messages.findViewById(R.id.convers_add_photo_button).performClick();
        Intent capture = shadowOf(messages).getNextStartedActivity();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, capture).setup().get();
        SurfaceView preview = (SurfaceView) ((ViewGroup) camera.findViewById(R.id.preview_layout)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // The surface-created callbacks are invoked by hand on the fake holder, so the preview is
        // ready before the shot.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        camera.findViewById(R.id.takeShotButton).performClick();
        Intent render = shadowOf(camera).getNextStartedActivity();
        final EditPictureActivity editor = Robolectric.buildActivity(EditPictureActivity.class, render).setup().get();
        editor.findViewById(R.id.action_button).performClick();
        // The editor's action button renders the shot and finishes asynchronously.
        waitFor(editor::isFinishing);
        // The editor's result goes to the camera, which then finishes, and the camera's result
        // goes to the messages screen.
        shadowOf(camera).receiveResult(render, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertTrue(camera.isFinishing());
        shadowOf(messages).receiveResult(capture, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
    }

    // ===== jobs

    @Test
    public void messagesLoadAndATextAGalleryPictureAndAShotAreSentWithProgress() throws Exception {
        String id = create("Chat");
        ConversationsTest.post(id, "hello", null);
        MessagesActivity messages = openConversation("Chat");
        // The phone picture is added only now; pickFromGallery below picks it.
        MediaStorePictures.add(App.context(), 1000, null, null);
        assertEquals("hello", listed(messages).get(0).messageText);

        messages.findViewById(R.id.convers_add_text_button).performClick();
        ((EditText) messages.findViewById(R.id.newComment)).setText("hi there");
        messages.findViewById(R.id.sendButton).performClick();
        // The upload panel shows as soon as send is tapped and hides once the message is listed.
        assertEquals(View.VISIBLE, messages.findViewById(R.id.post_photo_list).getVisibility());
        waitForSent(messages, 2);

        pickFromGallery(messages);
        assertEquals(View.VISIBLE, messages.findViewById(R.id.post_photo_list).getVisibility());
        waitForSent(messages, 3);
        // After the gallery upload the progress bar stands at 100.
        assertEquals(100, ((ProgressBar) messages.findViewById(R.id.progress_bar)).getProgress());

        takeShot(messages);
        waitForSent(messages, 4);

        // The server holds the two texts and then two picture-only messages.
        assertEquals(Arrays.asList("hello", "hi there", "+picture", "+picture"), onServer(id));
        List<BCMessage> shown = listed(messages);
        assertEquals(4, shown.size());
        assertEquals("hi there", shown.get(1).messageText);
        // The shot's listed card points to a local file that has content.
        assertTrue(new File(shown.get(3).card.photo).length() > 0);
    }

    @Test
    public void messagesLeftWhileLoadingLoadOnReturn() throws Exception {
        String id = create("Away");
        ConversationsTest.post(id, "hello", null);
        Intent open = new Intent(App.context(), MessagesActivity.class).putExtra(MessagesActivity.EXTRA_CONVERSATION_ID, id);
        final ActivityController<MessagesActivity> messages = Robolectric.buildActivity(MessagesActivity.class, open);
        // The screen is paused and stopped before its load can finish, then restarted and resumed.
        messages.create().start().resume().pause().stop().restart().start().resume();
        // The message posted earlier still gets listed after the return.
        waitFor(() -> listed(messages.get()).size() == 1);
    }

    @Test
    public void aShotAfterATurnedGalleryPictureIsQueuedUnturned() throws Exception {
        MessagesActivity messages = SendToConversationJobTest.composeNewConversation();
        ContentValues turned = new ContentValues();
        turned.put(MediaStore.Images.Media.ORIENTATION, 90);
        // A gallery picture is stored with orientation 90.
        App.context().getContentResolver().update(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStorePictures.add(App.context(), 2000, null, null)), turned, null, null);
        pickFromGallery(messages);
        takeShot(messages);
        List<BCMessage> queued = listed(messages);
        // Index 0 is what the compose screen lists before anything is added; the picked picture
        // keeps 90 while the shot after it gets 0.
        assertEquals(90, queued.get(1).card.orientation);
        assertEquals(0, queued.get(2).card.orientation);
    }

    @Test
    public void composeModeCreatesTheConversationSendsTheQueuedItemsAndBackShowsItInTheChats() throws Exception {
        final MessagesActivity messages = SendToConversationJobTest.composeNewConversation();
        messages.findViewById(R.id.convers_add_text_button).performClick();
        ((EditText) messages.findViewById(R.id.newComment)).setText("for the trip");
        messages.findViewById(R.id.sendButton).performClick();
        MediaStorePictures.add(App.context(), 2000, null, null);
        pickFromGallery(messages);
        // Three items are listed: the one the compose screen starts with, the text and the picked
        // picture.
        assertEquals(3, listed(messages).size());

        messages.findViewById(R.id.settings).performClick();
        final ConversationCreateActivity create = follow(messages, ConversationCreateActivity.class);
        // The create screen is usable only once its three fetch tasks are back to null.
        waitFor(() -> create.contactsFetchingTask == null && create.friendsFetchingTask == null && create.fbFrinedsTask == null);
        ((EditText) create.findViewById(R.id.title_edit)).setText("Trip");
        ((EditText) create.findViewById(R.id.people_edit)).setText("ann@example.com");
        create.findViewById(R.id.peopleAddButton).performClick();
        create.findViewById(R.id.done_button).performClick();
        waitFor(create::isFinishing);
        handBack(create, messages);

        // once sent, the list is the server's copy of the new conversation
        waitFor(() -> listed(messages).size() == 3 && listed(messages).get(0).card.photo.startsWith("http"));
        String id = shadowOf(create).getResultIntent().getStringExtra(MessagesActivity.RESULT_EXTRA_CONVERSATION_ID);
        // The server keeps the queued order: the starting picture, the text, then the picked
        // picture.
        assertEquals(Arrays.asList("+picture", "for the trip", "+picture"), onServer(id));
        assertEquals("Trip", ((TextView) messages.findViewById(R.id.title)).getText().toString());

        // the back button brings the main screen forward, whose conversations reload
        messages.findViewById(R.id.backButton).performClick();
        Intent back = shadowOf(messages).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // The back intent is delivered to the already started main activity as a new intent.
        SendToConversationJobTest.started.newIntent(back);
        // The main looper runs for 100 ms so the main screen handles that intent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        main = SendToConversationJobTest.started.get();
        main.findViewById(R.id.conversation).performClick();
        final ViewGroup chats = (ViewGroup) main.findViewById(R.id.feed_pullToRefresh).findViewById(android.R.id.list);
        waitFor(() -> row(chats, R.id.title, "Trip") != null);
    }

    @Test
    public void settingsRenameAddAPersonAndLeaveFromTheMessagesScreen() throws Exception {
        String id = create("Before");
        MessagesActivity messages = openConversation("Before");
        messages.findViewById(R.id.settings).performClick();
        final ConversationSettings settings = follow(messages, ConversationSettings.class);
        final EditText title = (EditText) settings.findViewById(R.id.title_edit);
        waitFor(() -> "Before".equals(title.getText().toString()));

        title.setText("After");
        ((EditText) settings.findViewById(R.id.people_edit)).setText("bob@example.com");
        settings.findViewById(R.id.peopleAddButton).performClick();
        settings.findViewById(R.id.done_button).performClick();
        waitFor(settings::isFinishing);
        handBack(settings, messages);
        // The handed-back result renames the messages screen's title.
        assertEquals("After", ((TextView) messages.findViewById(R.id.title)).getText().toString());
        assertEquals(Arrays.asList("ann@example.com", "bob@example.com"), ConversationsTest.invites(ConversationsTest.load(id)));

        // leaving closes the messages and the tab lists the conversation no more
        messages.findViewById(R.id.settings).performClick();
        final ConversationSettings again = follow(messages, ConversationSettings.class);
        waitFor(() -> "After".equals(((EditText) again.findViewById(R.id.title_edit)).getText().toString()));
        again.findViewById(R.id.leave_delete_panel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        waitFor(again::isFinishing);
        handBack(again, messages);
        assertTrue(messages.isFinishing());
        final ViewGroup list = (ViewGroup) main.findViewById(R.id.feed_pullToRefresh).findViewById(android.R.id.list);
        // The tab still lists the old title until the messages screen's result reaches the main
        // screen.
        assertTrue(row(list, R.id.title, "Before") != null);
        handBack(messages, main);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // After that result and a short idle, the list reloads without the conversation.
        waitFor(() -> row(list, R.id.title, "Before") == null);
    }

    @Test
    public void theConversationsPicturesSwipeAndOpenInTheEditor() throws Exception {
        String id = create("Pictures");
        for (int i = 1; i <= 3; i++) {
            ConversationsTest.post(id, "p" + i, ConversationsTest.picture());
        }
        MessagesActivity messages = openConversation("Pictures");
        // Listed messages run oldest first, so index 0 holds the oldest card.
        BCCard oldest = listed(messages).get(0).card;
        // Tapping the middle picture message opens the gallery on that picture.
        row((ViewGroup) messages.findViewById(R.id.listView), R.id.message, "p2").performClick();
        final PicturesGalleryActivity gallery = follow(messages, PicturesGalleryActivity.class);
        final ViewPager pager = ((PullToRefreshViewPager) gallery.findViewById(R.id.viewPager)).getRefreshableView();
        waitFor(() -> pager.getAdapter().getCount() == 3);
        // newest first, on the tapped picture
        assertEquals(1, pager.getCurrentItem());

        pager.setCurrentItem(2);
        // The oldest picture is cached under the conversation gallery directory, named after its
        // card id.
        final File file = new File(CacheDir.get(App.context()) + "/conversation/gallery/" + oldest.id + ".jpg");
        waitFor(file::exists);
        gallery.findViewById(R.id.edit).performClick();
        Intent edit = shadowOf(gallery).getNextStartedActivity();
        assertEquals(EditPictureActivity.class.getName(), edit.getComponent().getClassName());
        // The editor receives the cached file's path as the source of its card data.
        assertEquals(file.getPath(), ((CardData) edit.getSerializableExtra("card_data")).source);
    }
}
