/*
 * Plays the conversations tab as a user meets it from the main screen, against the test server.
 * The user signs in from its banner, pages to older conversations by scrolling, pulls down to
 * reload, opens a conversation, and takes pushes both in front and in the background.
 * Conversations are made by calling ConversationCreateTask.doTask directly, the list is read back
 * through its adapter, and pushes are fed to GCMIntentService as hand-made receive intents. Checks
 * that follow server work pass waitFor a condition instead of asserting at once.
 */
package mobi.fenririx.editor.ui.conversation;

import static mobi.fenririx.mobile.model.auth.AuthTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.fenririx.editor.GCMIntentService;
import mobi.fenririx.editor.R;
import mobi.fenririx.editor.common.App;
import mobi.fenririx.editor.ui.main.MainActivity;
import mobi.fenririx.editor.ui.main.Start;
import mobi.fenririx.mobile.model.social.bcam.BCConversation;
import mobi.fenririx.mobile.model.social.facebook.FacebookSessionStatusCallback;
import mobi.fenririx.mobile.model.social.facebook.FacebookUtils;
import mobi.fenririx.mobile.ui.social.OdnoklasnikiAuthActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import server.TestServer;

/** The conversations tab as a user reaches it from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ConversationTabJobTest {

    // ===== helpers

    private static MainActivity openTab() {
        MainActivity main = Start.main().get();
        main.findViewById(R.id.conversation).performClick();
        // Idling the main looper runs the work the tap posted before the caller looks for the
        // tab's views.
        shadowOf(main.getMainLooper()).idle();
        return main;
    }

    private static void signInWithFacebook(MainActivity main) throws Exception {
        main.findViewById(R.id.facebookLoginButton).performClick();
        // Sign-in counts as done only when a non-phantom account is logged in and no login is
        // still in progress.
        waitFor(() -> App.getAuthStatic().isLoggedInNotPhantom() && !App.getAuthStatic().isLoggingIn());
    }

    /** Signs in with Facebook before the app is started, as a user who signed in on an earlier run. */
    private static void signedInEarlier() throws Exception {
        TestServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The bare activity only hosts the Facebook login dialog; the callback reports to the
        // app's Auth with test as its origin.
        FacebookUtils.showLoginDialog(activity, new FacebookSessionStatusCallback(App.getAuthStatic(), "test"));
        waitFor(() -> App.getAuthStatic().isLoggedInNotPhantom() && !App.getAuthStatic().isLoggingIn());
    }

    private static String create(String title) throws Exception {
        // doTask is called on the test thread instead of executing the task, so creation has
        // finished when this returns the conversationId that later pushes and intents are checked
        // against.
        return new ConversationCreateTask(title, Arrays.asList("ann@example.com"), null, null).doTask().conversationId;
    }

    private static ListView list(MainActivity main) {
        return ((PullToRefreshListView) main.findViewById(R.id.feed_pullToRefresh)).getRefreshableView();
    }

    /** The titles of the conversations the list holds, headers left out. */
    private static List<String> titles(MainActivity main) {
        ListView list = list(main);
        List<String> titles = new ArrayList<String>();
        // While the tab is still loading, the adapter may be null, and that yields an empty list
        // instead of an exception.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof BCConversation) {
                titles.add(((BCConversation) item).title);
            }
        }
        return titles;
    }

    /** The row on screen that shows the conversation of that title. */
    private static View row(MainActivity main, String title) {
        ListView list = list(main);
        // Only rows laid out as children are searched, so the wanted row must already be scrolled
        // into view; children without a title view are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.title);
            if (text != null && title.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** A finger scrolls the list by that many screens, down for a positive count. */
    private static void scroll(ListView list, int screens) {
        for (int i = 0; i < Math.abs(screens); i++) {
            // One step moves the list by its own height; for example, -10 gives ten steps of minus
            // the height, back toward the top.
            list.scrollListBy(Integer.signum(screens) * list.getHeight());
        }
    }

    /** A finger pulls the list down from its top and lets go. */
    private static void pullDown(MainActivity main) {
        View view = main.findViewById(R.id.feed_pullToRefresh);
        // The finger lands at y 10 and moves in steps of 20 from 30 to 650, which is 32 moves,
        // each event y milliseconds after the down. It lifts at 650, 640 pixels below where it
        // landed.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 30; y <= 660; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 650, 0));

    }

    private static void push(String conversationId, String type) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("conversation_id", conversationId).putExtra("message", "New in " + conversationId)
                .putExtra("type", type);
        // create and handleIntent run the service on the test thread, so the push has been handled
        // when this method returns.
        Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
    }

    // ===== jobs

    @Test
    public void signedOutTheTabOffersSignInAndFacebookSignInFillsIt() throws Exception {
        MainActivity main = openTab();
        View banner = main.findViewById(R.id.login_banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        signInWithFacebook(main);
        assertEquals(View.GONE, banner.getVisibility());
        // One conversation is made while signed in; logout must then bring the banner back and
        // empty the list.
        create("Waiting");
        App.getAuthStatic().logout();
        waitFor(() -> banner.getVisibility() == View.VISIBLE && titles(main).isEmpty());

        // The Odnoklasniki button only has to start OdnoklasnikiAuthActivity for a result; that
        // sign-in is not carried out.
        main.findViewById(R.id.odnoklasnikiLoginButton).performClick();
        assertEquals(OdnoklasnikiAuthActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        signInWithFacebook(main);
        waitFor(() -> banner.getVisibility() == View.GONE && !titles(main).isEmpty());
        assertEquals("Waiting", titles(main).get(0));
    }

    @Test
    public void pullToRefreshReloadsScrollingPagesAndARowOpensItsMessages() throws Exception {
        // Twelve conversations exist before the tab opens. The first load must show ten, newest
        // first, and five screens of scrolling must bring in c2 and c1.
        signedInEarlier();
        List<String> ids = new ArrayList<String>();
        for (int i = 1; i <= 12; i++) {
            ids.add(create("c" + i));
        }
        MainActivity main = openTab();
        waitFor(() -> titles(main).size() == 10);
        assertEquals("c12", titles(main).get(0));

        ListView list = list(main);
        scroll(list, 5);
        waitFor(() -> titles(main).size() > 10);
        assertEquals(Arrays.asList("c12", "c11", "c10", "c9", "c8", "c7", "c6", "c5", "c4", "c3", "c2", "c1"),
                titles(main).subList(0, 12));

        scroll(list, 5);
        // c1's row is on screen after the further scroll, and tapping it must open
        // MessagesActivity for the oldest id, ids.get(0).
        row(main, "c1").findViewById(R.id.shadow_content).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MessagesActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(ids.get(0), started.intent.getStringExtra("EXTRA_CONVERSATION_ID"));

        scroll(list, -10);
        create("c13");
        // Back at the top, c13, made after the load, must appear first once the pull-down gesture
        // reloads the list.
        pullDown(main);
        waitFor(() -> "c13".equals(titles(main).get(0)));
    }

    @Test
    public void aDeviceUserScrollsToOlderConversationsToo() throws Exception {
        TestServer.start();
        // A phantom device login also owns conversations; eleven of them exceed the first page of
        // ten, so d1 appears only after scrolling loads more.
        App.getAuthStatic().doPhantomLogIn();
        for (int i = 1; i <= 11; i++) {
            create("d" + i);
        }
        MainActivity main = openTab();
        waitFor(() -> titles(main).size() == 10);
        scroll(list(main), 5);
        waitFor(() -> titles(main).contains("d1"));
    }

    @Test
    public void aPushBumpsTheNewMessageCountAndAnInvitationReloadsTheList() throws Exception {
        signedInEarlier();
        String id = create("Pushed");
        MainActivity main = openTab();
        waitFor(() -> titles(main).contains("Pushed"));
        TextView count = (TextView) row(main, "Pushed").findViewById(R.id.count);
        assertEquals(View.GONE, count.getVisibility());

        // Two new-message pushes for a listed conversation must show +2 on its row.
        push(id, "conversation_new_message");
        push(id, "conversation_new_message");
        waitFor(() -> count.getVisibility() == View.VISIBLE);
        assertEquals("+2", count.getText().toString());

        String invited = create("Invited");
        // An invitation push must reload the list, bringing in a conversation made after the tab
        // loaded.
        push(invited, "conversation_new_invitation");
        waitFor(() -> titles(main).contains("Invited"));
    }

    @Test
    public void aPushInTheBackgroundLeavesANotificationThatOpensTheConversation() throws Exception {
        TestServer.start();
        App.getAuthStatic().doPhantomLogIn();
        String id = create("Pushed");
        ActivityController<MainActivity> started = Start.main();
        MainActivity main = started.get();
        main.findViewById(R.id.conversation).performClick();
        waitFor(() -> titles(main).contains("Pushed"));
        // Pausing and stopping the main screen puts the app in the background, where a push must
        // leave a notification.
        started.pause().stop();
        NotificationManager notifications = (NotificationManager) App.context().getSystemService(Context.NOTIFICATION_SERVICE);

        push(id, "conversation_new_message");
        assertEquals(1, shadowOf(notifications).size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("New in " + id, shadowOf(notification).getContentText().toString());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // the system drops the notification on its tap
        notifications.cancelAll();
        // The notification's saved intent sets up MessagesActivity, as a tap would.
        ActivityController<MessagesActivity> messages = Robolectric.buildActivity(MessagesActivity.class, tap).setup();

        // in front, the conversation and the Chats tab take the push themselves
        push(id, "conversation_new_message");
        // No notification may be added while the conversation is open; the push shows as a toast
        // with the same text instead.
        waitFor(() -> shadowOf(notifications).size() == 0);
        assertEquals("New in " + id, ShadowToast.getTextOfLatestToast());

        // Made while the messages screen is in front, so the main screen must pick it up once the
        // user returns.
        create("Meanwhile");
        messages.get().onBackPressed();
        // Pressing back in messages starts an intent carrying the conversation id, and the test
        // then delivers it as a new intent to the existing main activity.
        Intent back = shadowOf(messages.get()).getNextStartedActivity();
        assertEquals(id, back.getStringExtra(MainActivity.PARAM_CONVERSATION_ID));
        messages.pause().stop();
        started.newIntent(back).restart().resume();
        // the main screen reloads the conversations 100 ms after the new intent
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitFor(() -> titles(main).contains("Meanwhile"));
        // The conversation tab must still be the selected one.
        assertTrue(main.findViewById(R.id.conversation).isSelected());
        // With the toast count reset, one more push in front must give exactly one toast and no
        // notification.
        ShadowToast.reset();
        push(id, "conversation_new_message");
        waitFor(() -> shadowOf(notifications).size() == 0 && ShadowToast.shownToastCount() == 1);
    }
}
