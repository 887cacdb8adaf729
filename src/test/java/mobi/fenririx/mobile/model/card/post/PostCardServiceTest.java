/*
 * Runs PostCardService against TestServer with real rendering. Cards come from
 * RenderAndSaveCardTaskTest.card, and the service is started with an action code, a card, posting
 * params and a request id. The tests then poll the server's list of the user's cards, or the Graph
 * albums and photos, for the result. They cover a plain post with its tags, a post also sent to
 * Facebook, and a failed post that stays in pending_cards until action 3 sends it. Before each
 * test, the media provider is registered and preview capturing is turned off.
 */
package mobi.fenririx.mobile.model.card.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobi.fenririx.editor.common.App;
import mobi.fenririx.mobile.common.R;
import mobi.fenririx.mobile.gl.PreviewRenderer;
import mobi.fenririx.mobile.model.auth.AuthTest;
import mobi.fenririx.mobile.model.card.CardData;
import mobi.fenririx.mobile.model.social.facebook.FacebookSessionStatusCallback;
import mobi.fenririx.mobile.model.social.facebook.FacebookUtils;

import org.apache.http.impl.client.BasicResponseHandler;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import server.TestServer;

/**
 * The card's crop needs Matrix.invert, which Robolectric's legacy graphics get wrong.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostCardServiceTest {

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @Before
    public void registerMediaStore() {
        // The provider is registered under the "media" authority, so saved cards can be recorded
        // in the media store.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        PreviewRenderer.disableCapturing();
    }

    /**
     * Signs in through the stand-in Facebook session, as the log-in dialogs do.
     */
    public static void signInWithFacebook(Activity activity) throws Exception {
        // This is public so other tests can reuse it. It waits only for a non-phantom login, not
        // for the Facebook user name.
        FacebookUtils.showLoginDialog(activity, new FacebookSessionStatusCallback(App.getAuthStatic(), "test"));
        AuthTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return App.getAuthStatic().isLoggedInNotPhantom();
            }
        });
    }

    private static void start(int action, CardData card, PostCardParams params, String requestId) {
        Intent intent = new Intent(App.context(), PostCardService.class);
        intent.putExtra("action", action);
        intent.putExtra("card", card);
        intent.putExtra("params", params);
        intent.putExtra("request_id", requestId);
        // create() and then startCommand(0, 1) run the service once with these extras. The post
        // completes in the background, so callers must wait for it.
        Robolectric.buildService(PostCardService.class, intent).create().startCommand(0, 1);
    }

    private static String get(String url) throws Exception {
        return App.getHttpClient().execute(url, new BasicResponseHandler());
    }

    private static String userCards() throws Exception {
        // The user id is read on every call, so the URL follows whichever account is signed in at
        // that moment.
        return get("https://photoapp.example/api/v3/users/" + App.getAuthStatic().getUserId() + "/cards");
    }

    private static void waitForCard(final String message) throws Exception {
        AuthTest.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // isLoggedIn is checked first, and the && skips the request until there is a
                // signed-in user id for the path. The message is matched as the JSON fragment
                // "message":"<text>".
                return App.getAuthStatic().isLoggedIn() && userCards().contains("\"message\":\"" + message + "\"");
            }
        });
    }

    @Test
    public void postsTheRenderedCardWithItsMessageAndTagsToTheAppsService() throws Exception {
        start(0, RenderAndSaveCardTaskTest.card("sea,sun", "First post"), new PostCardParams(false, false, false), "r1");
        waitForCard("First post");

        // The tags must come back as the single string "sea,sun".
        assertTrue(userCards().contains("\"tags\":\"sea,sun\""));
    }

    @Test
    public void aFacebookPostIsListedInTheUsersFacebookPhotos() throws Exception {
        signInWithFacebook(Robolectric.buildActivity(Activity.class).setup().get());

        start(0, RenderAndSaveCardTaskTest.card(null, "To Facebook"), new PostCardParams(true, false, false), "r2");
        waitForCard("To Facebook");
        AuthTest.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Both Graph requests carry the current access token as a query parameter.
                String token = "?access_token=" + FacebookUtils.getAccessToken(App.context());
                String albums = get("https://graph.facebook.com/me/albums" + token);
                // Takes the first digits-only id from the albums listing and looks for the card's
                // message as a photo name in that album.
                Matcher album = Pattern.compile("\"id\":\"(\\d+)\"").matcher(albums);
                return album.find() && get("https://graph.facebook.com/" + album.group(1) + "/photos" + token)
                        .contains("\"name\":\"To Facebook\"");
            }
        });
    }

    @Test
    public void aPostThatFailsStaysPendingUntilActionThreeResumesIt() throws Exception {
        CardData card = RenderAndSaveCardTaskTest.card("later", "Sent later");
        File source = new File(card.source);
        File moved = new File(source.getPath() + ".away");
        // With the source file moved away, the post is expected to fail, so the test can see it
        // queued.
        assertTrue(source.renameTo(moved));
        PostCardParams params = new PostCardParams(false, false, false);
        params.postOriginal = true;
        start(0, card, params, "r3");
        AuthTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.shownToastCount() > 0;
            }
        });
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text);
        assertEquals(App.context().getString(R.string.post_card_fail), toast.getText().toString());
        // The failed post must leave exactly one entry in pending_cards.
        assertEquals(1, new File(App.context().getFilesDir(), "pending_cards").list().length);

        assertTrue(moved.renameTo(source));
        // With the source back in place, action 3 is started with no card, params or request id.
        // It must pick up the queued post, send it, and empty the directory.
        start(3, null, null, null);
        waitForCard("Sent later");
        AuthTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return new File(App.context().getFilesDir(), "pending_cards").list().length == 0;
            }
        });
    }
}
