/*
 * Checks the Facebook albums segment end to end. A photo is first posted to the test server so the
 * user has a Mobile Uploads album. Then the segment's view is shown in a bare activity, the login
 * button is clicked, and the test waits for the album list to fill. The Segment subclass wires in
 * the app's HTTP client and Auth, and records opened albums in launched instead of starting a
 * screen, which lets the last assertion check which album the tap opened.
 */
package mobi.fenririx.mobile.ui.social.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;

import java.util.ArrayList;
import java.util.List;

import mobi.fenririx.common.http.HttpClient;
import mobi.fenririx.editor.common.App;
import mobi.fenririx.mobile.common.R;
import mobi.fenririx.mobile.model.auth.Auth;
import mobi.fenririx.mobile.model.auth.AuthTest;
import mobi.fenririx.mobile.model.social.facebook.FacebookAlbum;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.TestServer;
import server.Uploads;

@RunWith(RobolectricTestRunner.class)
public class FacebookAlbumsSegmentTest {

    /**
     * Filled by Segment.launchPhotosActivity in tap order; JUnit makes a new test instance per
     * method, so each test starts with it empty.
     */
    private final List<FacebookAlbum> launched = new ArrayList<FacebookAlbum>();

    /** The segment as the app's Facebook tab joins it, recording the albums it opens. */
    private class Segment extends FacebookAlbumsSegmentAbstract {
        @Override
        protected HttpClient getHttpClient() {
            return App.getHttpClient();
        }

        @Override
        protected Auth getAuth() {
            return App.getAuthStatic();
        }

        @Override
        protected void launchPhotosActivity(FacebookAlbum album) {
            launched.add(album);
        }
    }

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @Before
    public void closeTheSessionOfEarlierTests() {
        // The active Facebook Session is static, so one left open elsewhere could carry over and
        // change the login path this test clicks through.
        Session.setActiveSession(null);
    }

    @Test
    public void logInShowsTheAlbumsWithAPostedPhotoAndATapOpensOne() throws Exception {
        // Any token stands for the stand-in user, as the stand-in SDK mints its own.
        Uploads.post("https://graph.facebook.com/me/photos?access_token=posted-before", "source", 30, 20);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Segment segment = new Segment();
        segment.onAddedToActivity(activity);
        activity.setContentView(segment.createView(activity, activity.getLayoutInflater()));
        ListView list = (ListView) activity.findViewById(R.id.albums_list);
        assertEquals(View.GONE, list.getVisibility());

        activity.findViewById(R.id.login_button).performClick();
        // Both conditions are needed: the list can already have rows while the progress view is
        // still visible.
        AuthTest.waitFor(() -> list.getCount() > 0 && activity.findViewById(R.id.progress).getVisibility() == View.GONE);
        assertEquals(View.GONE, activity.findViewById(R.id.login_button).getVisibility());
        // Either state passes, since login may still be finishing when the albums are already on
        // screen.
        assertTrue(App.getAuthStatic().isLoggingIn() || App.getAuthStatic().isLoggedInNotPhantom());

        FacebookAlbum album = (FacebookAlbum) list.getAdapter().getItem(0);
        assertEquals("Mobile Uploads", album.name);
        assertTrue(album.count > 0);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Mobile Uploads", ((TextView) row.findViewById(R.id.title)).getText().toString());
        list.performItemClick(row, 0, 0);
        assertEquals(album.id, launched.get(0).id);
    }
}
