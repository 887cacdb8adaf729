/*
 * Exercises the Facebook and Instagram tabs end to end, starting from MainActivity. openTab taps a
 * tab button, drains the main looper and searches the pager's children for the page holding a
 * given view. The Facebook test posts a photo to the test server and signs in through the tab. It
 * then turns each started intent into the next activity by hand: album list, photos grid,
 * full-screen picture, editor and share dialog. The Instagram test reuses
 * InstagramPicturesSegmentTest.authorize and thumbnail, but delivers the sign-in result through
 * MainActivity, so the activity's routing of the result is covered.
 */
package mobi.fenririx.editor.ui.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.facebook.Session;

import mobi.fenririx.editor.R;
import mobi.fenririx.editor.common.App;
import mobi.fenririx.editor.ui.edit.EditPictureActivity;
import mobi.fenririx.editor.ui.main.MainActivity;
import mobi.fenririx.editor.ui.main.Start;
import mobi.fenririx.editor.ui.social.FacebookPhotosActivity;
import mobi.fenririx.mobile.model.auth.Auth;
import mobi.fenririx.mobile.model.auth.AuthTest;
import mobi.fenririx.mobile.model.card.CardData;
import mobi.fenririx.mobile.ui.common.PictureFullScreenGenericActivity;
import mobi.fenririx.mobile.ui.dialogs.share.ShareDialog;
import mobi.fenririx.mobile.ui.social.instagram.InstagramAuthActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import server.TestServer;
import server.Uploads;

/**
 * The Facebook and Instagram tabs (jobs 15 and 16), started from MainActivity as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialTabsJobTest {

    @Before
    public void closeTheSessionOfEarlierTests() {
        // The active session is static state that lives across tests in the same process, so each
        // test starts with none.
        Session.setActiveSession(null);
    }

    /** Taps the tab and answers the pager's page that holds the view of the given id. */
    private static View openTab(MainActivity main, int tabId, int viewIdOnPage) {
        main.findViewById(tabId).performClick();
        // Idling the main looper lets the page change and any posted work run before the pager's
        // children are searched.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) main.findViewById(R.id.content);
        // Pages are matched by content rather than by index, because the pager's children are only
        // the pages it has created, in its own order.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.findViewById(viewIdOnPage) != null) {
                return page;
            }
        }
        // Reached when no created page holds the id, for instance when the tap did not switch
        // tabs.
        throw new AssertionError("tab page not shown");
    }

    @Test
    public void facebookTabSignsInListsTheAlbumAndOpensAPhotoToEditAndShare() throws Exception {
        // Any token stands for the stand-in user, as the stand-in SDK mints its own.
        TestServer.start();
        // 30 and 20 come back later as the full-screen image's width and the edited file's height.
        Uploads.post("https://graph.facebook.com/me/photos?access_token=posted-before", "source", 30, 20);
        MainActivity main = Start.main().get();
        View page = openTab(main, R.id.facebook_mode, R.id.albums_list);
        assertTrue(main.findViewById(R.id.facebook_mode).isSelected());

        page.findViewById(R.id.login_button).performClick();
        ListView albums = (ListView) page.findViewById(R.id.albums_list);
        // The album list and a non-phantom Facebook login both arrive asynchronously, so the test
        // waits for both.
        AuthTest.waitFor(() -> albums.getCount() > 0 && App.getAuthStatic().isLoggedInNotPhantom());
        assertEquals(Auth.LoginType.FACEBOOK, App.getAuthStatic().getLoginType());
        assertTrue(main.findViewById(R.id.facebook_mode).isSelected());

        // A real row view from the adapter is passed, so the list's click listener gets a view as
        // it would from a tap.
        albums.performItemClick(albums.getAdapter().getView(0, null, albums), 0, 0);
        Intent toAlbum = shadowOf(main).getNextStartedActivity();
        assertEquals(FacebookPhotosActivity.class.getName(), toAlbum.getComponent().getClassName());
        // Robolectric records started intents without starting them, so each next screen is built
        // from its intent by hand.
        Activity photos = Robolectric.buildActivity(FacebookPhotosActivity.class, toAlbum).setup().get();
        GridView grid = (GridView) photos.findViewById(R.id.gridview);
        AuthTest.waitFor(() -> grid.getCount() > 0);

        grid.performItemClick(null, 0, 0);
        Intent toPicture = shadowOf(photos).getNextStartedActivity();
        assertEquals(PictureFullScreenGenericActivity.class.getName(), toPicture.getComponent().getClassName());
        Activity picture = Robolectric.buildActivity(PictureFullScreenGenericActivity.class, toPicture).setup().get();
        ImageView image = (ImageView) picture.findViewById(R.id.imageView);
        // The progress view going to GONE marks the full-size download as finished.
        AuthTest.waitFor(() -> picture.findViewById(R.id.progress).getVisibility() == View.GONE);
        assertEquals(30, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        picture.findViewById(R.id.editIcon).performClick();
        Intent toEditor = shadowOf(picture).getNextStartedActivity();
        assertEquals(EditPictureActivity.class.getName(), toEditor.getComponent().getClassName());
        // The editor receives the picture as a CardData whose source is a local file; decoding
        // that file gives back the posted height of 20.
        CardData card = (CardData) toEditor.getSerializableExtra("card_data");
        assertEquals(20, BitmapFactory.decodeFile(card.source).getHeight());
        // Setting up the editor with this intent and seeing it not finish shows that the card data
        // was accepted.
        assertFalse(Robolectric.buildActivity(EditPictureActivity.class, toEditor).setup().get().isFinishing());

        picture.findViewById(R.id.share_button).performClick();
        // Share opens a ShareDialog in place rather than starting another activity.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void instagramTabSignsInThroughTheRedirectAndListsTheUsersPictures() throws Exception {
        MainActivity main = Start.main().get();
        View page = openTab(main, R.id.instagram_mode, R.id.gridview);
        page.findViewById(R.id.login_button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(InstagramAuthActivity.class.getName(), started.intent.getComponent().getClassName());

        InstagramAuthActivity auth = InstagramPicturesSegmentTest.authorize(started.intent);
        Intent result = shadowOf(auth).getResultIntent();
        String token = result.getStringExtra("access_token");
        assertNotNull(token);
        Uploads.post("https://api.instagram.com/v1/users/self/media?access_token=" + token, "photo", 24, 16);

        // Unlike the segment test, the result goes to MainActivity through receiveResult, so the
        // activity itself must route the request code to the Instagram page.
        shadowOf(main).receiveResult(started.intent, shadowOf(auth).getResultCode(), result);
        GridView grid = (GridView) page.findViewById(R.id.gridview);
        AuthTest.waitFor(() -> grid.getChildCount() > 0 && InstagramPicturesSegmentTest.thumbnail(grid) != null);
        assertEquals(24, InstagramPicturesSegmentTest.thumbnail(grid).getWidth());
        // The login button hides once the token is accepted, and the Instagram tab stays selected
        // through the whole round trip.
        assertEquals(View.GONE, page.findViewById(R.id.login_button).getVisibility());
        AuthTest.waitFor(() -> App.getAuthStatic().isLoggedInNotPhantom());
        assertEquals(Auth.LoginType.INSTAGRAM, App.getAuthStatic().getLoginType());
        assertTrue(main.findViewById(R.id.instagram_mode).isSelected());
    }
}
