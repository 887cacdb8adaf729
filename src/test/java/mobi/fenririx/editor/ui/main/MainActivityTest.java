/*
 * Checks MainActivity's tabs, first-start work, sign-in changes, back handling and menu. Each test
 * starts through Start.main; relaunch then builds further instances from a launcher intent. That
 * is how the stored last page, the page extra and the one-time first-start work are observed
 * across starts within one test. tap idles the main looper after each click so posted work settles
 * before assertions. Signed out, the pager has five pages: conversations 0, grid 1, tags 2,
 * Facebook 3, Instagram 4. A real sign-in adds the profile at index 0 and moves every other page
 * up by one.
 */
package mobi.fenririx.editor.ui.main;

import static mobi.fenririx.mobile.model.auth.AuthTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mobi.fenririx.common.CacheDir;
import mobi.fenririx.editor.R;
import mobi.fenririx.editor.common.App;
import mobi.fenririx.editor.ui.main.tutorial.TutorialActivity;
import mobi.fenririx.mobile.model.social.facebook.FacebookUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The launcher's broadcast action for adding a home-screen shortcut; it picks shortcut
     * requests out of everything the app broadcast.
     */
    private static final String INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

    /** MainActivity again from the launcher, with the page extra when it is not -1. */
    private static MainActivity relaunch(int page) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(App.context(), MainActivity.class);
        // -1 means no extra at all, so MainActivity falls back to its stored page. Any other value
        // is sent as is, even one matching no page, such as 42.
        if (page != -1) {
            intent.putExtra(MainActivity.EXTRA_SHOW_PAGE, page);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Idling lets work posted during setup finish before the caller inspects the pager.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static ViewPager pager(MainActivity activity) {
        return (ViewPager) activity.findViewById(R.id.content);
    }

    private static void tap(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<Intent> shortcutBroadcasts() {
        List<Intent> found = new ArrayList<Intent>();
        // Broadcasts are recorded on the application context across all starts in the test, so a
        // second count shows whether a later start sent another.
        for (Intent intent : shadowOf(App.context()).getBroadcastIntents()) {
            if (INSTALL_SHORTCUT.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    /** The options menu as the window prepares it, then a tap on its log-out item. */
    private static void tapLogOutInTheMenu(MainActivity activity) {
        // The menu is built as the window would build it: create, then prepare. It is empty when
        // signed out, so item 0 is the log-out item only when signed in.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.getItem(0));
    }

    @Test
    public void startsOnTheGridWithItsTabSelected() {
        MainActivity activity = Start.main().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.content);
        assertTrue(activity.findViewById(R.id.grid_mode).isSelected());
        assertEquals(View.GONE, activity.findViewById(R.id.profile).getVisibility());
        // Five pages while signed out, with the profile button hidden.
        assertEquals(5, pager.getAdapter().getCount());
        // the pages start below the tab bar
        assertEquals(activity.findViewById(R.id.topBar).getBottom(), pager.getTop());
    }

    @Test
    public void tappingATabShowsItsPageAndTheNextStartReopensIt() {
        MainActivity activity = Start.main().get();

        tap(activity, R.id.tags_mode);
        // From the grid at 1, the tags tab moves the pager to 2 and moves the selection with it.
        assertEquals(2, pager(activity).getCurrentItem());
        assertTrue(activity.findViewById(R.id.tags_mode).isSelected());
        assertFalse(activity.findViewById(R.id.grid_mode).isSelected());

        tap(activity, R.id.facebook_mode);
        assertEquals(3, pager(activity).getCurrentItem());
        assertTrue(activity.findViewById(R.id.facebook_mode).isSelected());

        // With no extra, a new start reopens the last tab shown, Facebook at 3.
        MainActivity again = relaunch(-1);
        assertEquals(3, pager(again).getCurrentItem());
        assertTrue(again.findViewById(R.id.facebook_mode).isSelected());
    }

    @Test
    public void thePageExtraWinsOverTheStoredPage() {
        tap(Start.main().get(), R.id.facebook_mode);

        // The stored page is Facebook at 3, but the extra asks for Instagram, so the pager lands
        // on 4.
        MainActivity activity = relaunch(MainActivity.PAGE_ID_INSTAGRAM);

        assertEquals(4, pager(activity).getCurrentItem());
        assertTrue(activity.findViewById(R.id.instagram_mode).isSelected());
    }

    @Test
    public void anUnknownPageOrTheProfileWhileSignedOutOpensTheGrid() {
        Start.main();

        // 42 matches no page, and the profile has no page while signed out, so both starts fall
        // back to the grid at index 1.
        MainActivity unknown = relaunch(42);
        assertEquals(1, pager(unknown).getCurrentItem());
        assertTrue(unknown.findViewById(R.id.grid_mode).isSelected());

        MainActivity profile = relaunch(MainActivity.PAGE_ID_PROFILE);
        assertEquals(1, pager(profile).getCurrentItem());
        assertTrue(profile.findViewById(R.id.grid_mode).isSelected());
    }

    @Test
    public void theFirstStartInstallsTheShortcutAndTheNomediaFileAndShowsTheTutorialOnce() {
        MainActivity activity = Start.main().get();
        // The first start opens the tutorial; the relaunch below starts nothing.
        assertEquals(TutorialActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        List<Intent> broadcasts = shortcutBroadcasts();
        assertEquals(1, broadcasts.size());
        Intent shortcut = broadcasts.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(MainActivity.class.getName(), shortcut.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, shortcut.getAction());
        assertEquals(activity.getString(R.string.app_name), broadcasts.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        // The default of true makes this fail when the extra is missing, so the shortcut must say
        // explicitly that no duplicate is wanted.
        assertFalse(broadcasts.get(0).getBooleanExtra("duplicate", true));
        // A .nomedia file keeps Android's media scanner from indexing the cached images.
        assertTrue(new File(CacheDir.get(App.context()), ".nomedia").exists());

        MainActivity again = relaunch(-1);
        assertEquals(1, shortcutBroadcasts().size());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void signingInAddsTheProfileTabAndSigningOutLeavesItForTheConversations() throws Exception {
        final MainActivity activity = Start.main().get();
        tap(activity, R.id.facebook_mode);
        tap(activity, R.id.login_button);
        // Waits until the login is done and the pager has grown to six pages.
        waitFor(() -> App.getAuthStatic().isLoggedInNotPhantom() && pager(activity).getAdapter().getCount() == 6);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.profile).getVisibility());
        // The page stays the one shown, at its new index.
        assertEquals(4, pager(activity).getCurrentItem());
        assertTrue(activity.findViewById(R.id.facebook_mode).isSelected());

        tap(activity, R.id.profile);
        // After sign-in the profile is page 0; Facebook moved from 3 to 4 when it was added.
        assertEquals(0, pager(activity).getCurrentItem());
        assertTrue(activity.findViewById(R.id.profile).isSelected());

        App.getAuthStatic().logout();
        shadowOf(Looper.getMainLooper()).idle();

        // The profile page is removed and index 0 now belongs to conversations, so the pager,
        // still at 0, selects that tab.
        assertEquals(5, pager(activity).getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.profile).getVisibility());
        assertEquals(0, pager(activity).getCurrentItem());
        assertTrue(activity.findViewById(R.id.conversation).isSelected());
    }

    @Test
    public void backAsksBeforeLeavingTheApp() {
        MainActivity activity = Start.main().get();

        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Back shows a confirmation dialog instead of finishing; only its positive button finishes
        // the activity.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.negative_button).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theMenuOffersLogOutOnlyWhenSignedInAndItAsksFirst() throws Exception {
        MainActivity activity = Start.main().get();
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        // Signed out, the prepared menu has no items at all.
        assertEquals(0, menu.size());

        // A phantom login is enough to make the log-out item appear.
        App.getAuthStatic().doPhantomLogIn();
        shadowOf(Looper.getMainLooper()).idle();
        tapLogOutInTheMenu(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.negative_button).performClick();
        // The negative button leaves the sign-in in place.
        assertTrue(App.getAuthStatic().isLoggedIn());

        tapLogOutInTheMenu(activity);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(App.getAuthStatic().isLoggedIn());
        // Confirming log-out also clears the login type.
        assertNull(App.getAuthStatic().getLoginType());
    }

    @Test
    public void aFacebookLogOutLastsWhenAScreenReturnsAResult() throws Exception {
        ActivityController<MainActivity> started = Start.main();
        final MainActivity activity = started.get();
        tap(activity, R.id.facebook_mode);
        tap(activity, R.id.login_button);
        // isLoggingIn must also be false, so the log-out below acts on a sign-in that has fully
        // finished.
        waitFor(() -> App.getAuthStatic().isLoggedInNotPhantom() && !App.getAuthStatic().isLoggingIn());
        tapLogOutInTheMenu(activity);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        tap(activity, R.id.conversation);
        // Starts a sign-in screen for a result from the conversations tab. The cancelled result is
        // delivered between pause and resume, as when returning from another activity.
        tap(activity, R.id.odnoklasnikiLoginButton);
        started.pause();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        started.resume();
        shadowOf(Looper.getMainLooper()).idle();

        // The cancelled result must not bring back the Facebook sign-in that was logged out above.
        assertFalse(App.getAuthStatic().isLoggedIn() || App.getAuthStatic().isLoggingIn());
        tap(activity, R.id.facebook_mode);
        // The Facebook tab shows its login button again, so the log-out held.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_button).getVisibility());
    }

    @Test
    public void theProfileTabShowsTheFacebookNameOnEachSignIn() throws Exception {
        ActivityController<MainActivity> started = Start.main();
        final MainActivity activity = started.get();
        // Two rounds, each of sign in, read the name on the profile tab, and log out. The second
        // round checks that a profile view kept from the first still shows the name.
        for (int signIn = 1; signIn <= 2; signIn++) {
            tap(activity, R.id.facebook_mode);
            tap(activity, R.id.login_button);
            waitFor(() -> App.getAuthStatic().isLoggedInNotPhantom() && FacebookUtils.getCurrentUserName(App.context()) != null);
            if (signIn == 2) {
                // the tab keeps its view from the first sign-in and reads the state on resume
                started.pause().resume();
            }
            tap(activity, R.id.profile);
            TextView name = (TextView) activity.findViewById(R.id.facebook_line2);
            // The line shows the current Facebook user name and is actually on screen.
            assertEquals(FacebookUtils.getCurrentUserName(App.context()), name.getText().toString());
            assertTrue(name.isShown());

            // The profile tab's own log-out button, once confirmed, leaves the next round signed
            // out.
            tap(activity, R.id.facebook_logout);
            ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
