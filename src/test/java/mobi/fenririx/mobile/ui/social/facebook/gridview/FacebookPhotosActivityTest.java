/*
 * Runs the Facebook photo grid against the test server. It opens a Facebook session and posts 26
 * small pictures so Mobile Uploads spans two pages. It builds that album's FacebookAlbum from the
 * albums reply and starts the screen with it. Selecting the 25th cell must load the next page.
 * Tapping a cell from that page must start the full-screen picture screen with the photo's source
 * URL, which must load as an 8-pixel-wide bitmap.
 */
package mobi.fenririx.mobile.ui.social.facebook.gridview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.facebook.Session;

import mobi.fenririx.common.http.HttpClient;
import mobi.fenririx.common.http.results.StringResult;
import mobi.fenririx.editor.common.App;
import mobi.fenririx.mobile.common.R;
import mobi.fenririx.mobile.model.auth.AuthTest;
import mobi.fenririx.mobile.model.card.CardData;
import mobi.fenririx.mobile.model.social.facebook.FacebookAlbum;
import mobi.fenririx.mobile.model.social.facebook.FacebookPhoto;
import mobi.fenririx.mobile.ui.common.LoadPictureFromUrlCallable;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.TestServer;
import server.Uploads;

@RunWith(RobolectricTestRunner.class)
public class FacebookPhotosActivityTest {

    /** The screen as the app joins it, with the app's HTTP client. */
    public static class Photos extends FacebookPhotosActivity {
        @Override
        protected HttpClient getHttpClient() {
            return App.getHttpClient();
        }

        /**
         * Left empty: no path in this test edits a card.
         */
        @Override
        protected void launchEditActivity(CardData card) {
        }
    }

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @Test
    public void pagesInWhenScrolledToTheEndAndATapOpensThePictureFromItsUrl() throws Exception {
        Session.openActiveSession(Robolectric.buildActivity(Activity.class).get(), true, null);
        String token = Session.getActiveSession().getAccessToken();
        for (int i = 0; i < 26; i++) {
            Uploads.post("https://graph.facebook.com/me/photos?access_token=" + token, "source", 8, 6);
        }
        String albums = App.getHttpClient().execute("https://graph.facebook.com/me/albums?access_token=" + token, new StringResult());
        // Cuts the Mobile Uploads entry's id and name out of the albums reply and closes it with a
        // brace, giving a small JSON object. nextToken then moves the parser onto its opening
        // brace, where FacebookAlbum's constructor expects it.
        JsonParser parser = new JsonFactory().createJsonParser(albums.replaceAll(".*(\\{\"id\":\"\\d+\",\"name\":\"Mobile Uploads\").*", "$1}"));
        parser.nextToken();
        FacebookAlbum album = new FacebookAlbum(parser);

        Intent intent = new Intent(App.context(), Photos.class).putExtra(FacebookPhotosActivity.EXTRA_ALBUM, album);
        Photos activity = Robolectric.buildActivity(Photos.class, intent).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.gridview);
        AuthTest.waitFor(() -> grid.getCount() == 25);
        // Selecting position 24, the last cell of the first page, brings the grid's end into view,
        // which is what makes the screen ask for the next page.
        grid.setSelection(24);
        AuthTest.waitFor(() -> grid.getCount() > 25);
        // Runs pending main-looper tasks so the grid and adapter show the new page before item 25
        // is read.
        shadowOf(Looper.getMainLooper()).idle();

        FacebookPhoto photo = (FacebookPhoto) grid.getAdapter().getItem(25);
        grid.performItemClick(null, 25, 25);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(mobi.fenririx.mobile.ui.common.PictureFullScreenGenericActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(photo.source, started.getStringExtra("image_url"));
        // 8 is the width the pictures were posted at.
        assertEquals(8, new LoadPictureFromUrlCallable(photo.source, activity, App.getHttpClient()).call().getWidth());
    }
}
