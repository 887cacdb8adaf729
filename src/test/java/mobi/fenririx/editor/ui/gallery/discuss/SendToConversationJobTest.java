/*
 * Covers sending a phone-gallery picture to a conversation, reaching the screen through the UI.
 * openSendTo starts MainActivity, adds a picture to the media store, then taps the first grid cell
 * and the detail view's bottom centre button. Each hop uses follow to turn a started intent into
 * the next activity. composeNewConversation goes one step further, through the new-conversation
 * button. openSendTo also leaves its MainActivity controller in the static field started, so other
 * tests can drive its lifecycle. The tests check three cases: a picture reaching an existing
 * conversation on the server, one whose orientation column is null, and a new conversation opening
 * with the picture queued.
 */
package mobi.fenririx.editor.ui.gallery.discuss;

import static mobi.fenririx.mobile.model.auth.AuthTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.Arrays;

import mobi.fenririx.editor.R;
import mobi.fenririx.editor.common.App;
import mobi.fenririx.editor.ui.conversation.ConversationCreateActivity;
import mobi.fenririx.editor.ui.conversation.MessagesActivity;
import mobi.fenririx.editor.ui.conversation.MessagesJobTest;
import mobi.fenririx.editor.ui.gallery.GalleryDetailViewActivity;
import mobi.fenririx.editor.ui.main.MainActivity;
import mobi.fenririx.editor.ui.main.Start;
import mobi.fenririx.mobile.ui.gallery.MediaStorePictures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.TestServer;

/**
 * Sending a phone picture to a conversation from its detail view, as a user reaches it: the grid
 * tab, a tap on the picture, the send-to-conversation button.
 */
@RunWith(RobolectricTestRunner.class)
public class SendToConversationJobTest {

    /**
     * Takes the latest intent the source activity started, asserts it targets the expected class,
     * then builds and sets up that activity. If nothing was started, the intent is null and
     * getComponent throws.
     */
    public static <A extends Activity> A follow(Activity from, Class<A> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The main screen that openSendTo started last. */
    public static ActivityController<MainActivity> started;

    /** Starts the app, takes a picture into the phone gallery and opens its send-to screen. */
    public static SendToConversationActivity openSendTo() throws Exception {
        started = Start.main();
        MainActivity main = started.get();
        // Idling lets the gallery grid pick up the new media-store row before its first cell is
        // clicked.
        MediaStorePictures.add(main, 1000, null, null);
        shadowOf(Looper.getMainLooper()).idle();

        // The first child of the grid's first row is the added picture's cell.
        ViewGroup grid = (ViewGroup) main.findViewById(R.id.listView);
        ((ViewGroup) grid.getChildAt(0)).getChildAt(0).performClick();
        GalleryDetailViewActivity detail = follow(main, GalleryDetailViewActivity.class);
        // On the detail view the bottom centre button is the send-to-conversation action.
        detail.findViewById(R.id.bottomCenterButton).performClick();
        return follow(detail, SendToConversationActivity.class);
    }

    /** From the send-to screen, signed out: new conversation signs in with Facebook first. */
    public static MessagesActivity composeNewConversation() throws Exception {
        final SendToConversationActivity sendTo = openSendTo();
        sendTo.findViewById(R.id.new_conversation).performClick();
        // The send-to screen finishes itself after the sign-in and the start of MessagesActivity,
        // so the test waits for that before following the intent.
        waitFor(sendTo::isFinishing);
        return follow(sendTo, MessagesActivity.class);
    }

    @Test
    public void thePictureGoesToAnExistingConversationAtOnce() throws Exception {
        sendToAnExistingConversation(false);
    }

    @Test
    public void aPictureWithNoOrientationInTheMediaStoreIsSentToo() throws Exception {
        sendToAnExistingConversation(true);
    }

    private static void sendToAnExistingConversation(boolean noOrientation) throws Exception {
        TestServer.start();
        // A phantom login lets MessagesJobTest.create make the "Trip" conversation on the server
        // before the send-to screen opens.
        App.getAuthStatic().doPhantomLogIn();
        String id = MessagesJobTest.create("Trip");
        final SendToConversationActivity sendTo = openSendTo();
        // Setting ORIENTATION to null on every external image row exercises sending a picture that
        // has no orientation value.
        if (noOrientation) {
            ContentValues values = new ContentValues();
            values.putNull(MediaStore.Images.Media.ORIENTATION);
            sendTo.getContentResolver().update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values, null, null);
        }
        final ListView list = (ListView) sendTo.findViewById(R.id.list);
        // Waits until both rows are counted and laid out. Row 1 is the "Trip" conversation, since
        // the picture sent by tapping it is found on the server under that id.
        waitFor(() -> list.getCount() == 2 && list.getChildCount() == 2);
        list.getChildAt(1).findViewById(R.id.coverPhoto).findViewById(R.id.shadow_content).performClick();
        MessagesActivity messages = follow(sendTo, MessagesActivity.class);

        // The posting list goes to GONE once the upload ends, after which the server holds exactly
        // one "+picture" entry for the conversation.
        waitFor(() -> messages.findViewById(R.id.post_photo_list).getVisibility() == View.GONE);
        assertEquals(Arrays.asList("+picture"), MessagesJobTest.onServer(id));
    }

    @Test
    public void aNewConversationIsComposedWithThePictureQueued() throws Exception {
        MessagesActivity messages = composeNewConversation();
        // The new-conversation path leaves a real sign-in, not a phantom one.
        assertEquals(true, App.getAuthStatic().isLoggedInNotPhantom());
        // the queued picture shows in the list, read from its file
        ListView list = (ListView) messages.findViewById(R.id.listView);
        // Exactly one row: the queued picture, not yet sent.
        assertEquals(1, list.getCount());
        ImageView picture = (ImageView) list.getChildAt(0).findViewById(R.id.itemImage);
        assertEquals(View.VISIBLE, picture.getVisibility());
        assertNotNull(picture.getDrawable());

        // next asks for the conversation's title and people
        messages.findViewById(R.id.settings).performClick();
        // settings opens ConversationCreateActivity for a result rather than sending anything.
        assertEquals(ConversationCreateActivity.class.getName(),
                shadowOf(messages).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
