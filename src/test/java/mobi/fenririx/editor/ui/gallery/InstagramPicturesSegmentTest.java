/*
 * Drives the Instagram pictures segment under Robolectric against a local test server, which is
 * started once for the whole class. segmentIn hosts the segment in a plain activity. authorize
 * plays the sign-in activity's web step: it fetches the authorize URL without following redirects,
 * then hands the Location header to the WebView client. thumbnail reads the first grid cell's
 * bitmap. The first test follows the login button through authorize and the callback to a loaded
 * grid and an Instagram login. The second passes a token the server never issued and expects the
 * could-not-load message.
 */
package mobi.fenririx.editor.ui.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import mobi.fenririx.editor.R;
import mobi.fenririx.editor.common.App;
import mobi.fenririx.mobile.model.auth.Auth;
import mobi.fenririx.mobile.model.auth.AuthTest;
import mobi.fenririx.mobile.ui.social.instagram.InstagramAuthActivity;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.util.EntityUtils;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import server.TestServer;
import server.Uploads;

@RunWith(RobolectricTestRunner.class)
public class InstagramPicturesSegmentTest {

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    /**
     * onAddedToActivity runs before createView, and the created view becomes the activity's
     * content, so findViewById on the activity reaches the segment's login button, grid and empty
     * text.
     */
    private static InstagramPicturesSegment segmentIn(Activity activity) {
        InstagramPicturesSegment segment = new InstagramPicturesSegment();
        segment.onAddedToActivity(activity);
        activity.setContentView(segment.createView(activity, activity.getLayoutInflater()));
        return segment;
    }

    /**
     * getChildAt(0) is null on an empty grid, so callers first wait for getChildCount() > 0. The
     * drawable in shadow_content is assumed to be a BitmapDrawable.
     */
    static Bitmap thumbnail(GridView grid) {
        return ((BitmapDrawable) ((ImageView) grid.getChildAt(0).findViewById(R.id.shadow_content)).getDrawable()).getBitmap();
    }

    /**
     * The sign-in activity with the WebView's part done: the authorize page fetched and its redirect
     * handed to the activity, which has finished with its result.
     */
    static InstagramAuthActivity authorize(Intent started) throws Exception {
        InstagramAuthActivity auth = Robolectric.buildActivity(InstagramAuthActivity.class, started).setup().get();
        WebView webView = (WebView) auth.findViewById(R.id.webView);
        HttpGet page = new HttpGet(shadowOf(webView).getLastLoadedUrl());
        // With redirects off, the response is the redirect itself, and its Location header carries
        // the callback URL the activity's WebViewClient must see. A followed redirect would leave
        // no Location header to read.
        HttpClientParams.setRedirecting(page.getParams(), false);
        HttpResponse response = App.getHttpClient().client().execute(page);
        // Consuming the entity releases the connection held by the app's shared client.
        EntityUtils.consume(response.getEntity());
        // True means the client handled the callback URL itself instead of letting the WebView
        // load it, which is also what finishes the activity.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, response.getFirstHeader("Location").getValue()));
        assertTrue(auth.isFinishing());
        return auth;
    }

    @Test
    public void signsInThroughTheRedirectThenShowsTheUsersPictures() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InstagramPicturesSegment segment = segmentIn(activity);
        activity.findViewById(R.id.login_button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(InstagramAuthActivity.class.getName(), started.intent.getComponent().getClassName());

        InstagramAuthActivity auth = authorize(started.intent);
        Intent result = shadowOf(auth).getResultIntent();
        String token = result.getStringExtra("access_token");
        assertNotNull(token);

        // The picture is posted under the returned token before the callback, so the segment's
        // media request finds it; the 24 is read back below as the thumbnail width.
        Uploads.post("https://api.instagram.com/v1/users/self/media?access_token=" + token, "photo", 24, 16);
        // The request code, result code and data are passed straight to the segment, as a host
        // activity's result handling would.
        segment.processInstagramCallback(started.requestCode, shadowOf(auth).getResultCode(), result);
        GridView grid = (GridView) activity.findViewById(R.id.gridview);
        assertEquals(View.GONE, activity.findViewById(R.id.login_button).getVisibility());
        // Pictures load asynchronously, so the test polls until the first cell holds a bitmap.
        AuthTest.waitFor(() -> grid.getChildCount() > 0 && thumbnail(grid) != null);
        assertEquals(24, thumbnail(grid).getWidth());
        // The sign-in state is set asynchronously as well, so it gets its own wait.
        AuthTest.waitFor(() -> App.getAuthStatic().isLoggedIn());
        assertEquals(Auth.LoginType.INSTAGRAM, App.getAuthStatic().getLoginType());
    }

    @Test
    public void aTokenTheServerDidNotIssueShowsThatThePicturesCouldNotBeLoaded() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InstagramPicturesSegment segment = segmentIn(activity);
        // No auth activity is involved: the callback is given a token the server never issued, so
        // the media request fails and the empty text shows the error.
        segment.processInstagramCallback(202, Activity.RESULT_OK, new Intent().putExtra("access_token", "made-up"));
        TextView empty = (TextView) activity.findViewById(R.id.listEmptyText);
        AuthTest.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.socialPictures_couldntLoadPhotos), empty.getText().toString());
    }
}
