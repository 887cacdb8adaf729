/*
 * Tests sign-in and the signed-in user's profile against TestServer, using App's Auth, Profile and
 * HTTP client. Tests start background work and then call waitFor, which other test classes also
 * use, to pump the main looper until a condition holds. The tests cover device (phantom) sign-in
 * with a name and an avatar, Facebook sign-in, sign-out after an unauthorized reply, a profile
 * edit round trip, a share link serving the uploaded picture, and Odnoklassniki token handling.
 */
package mobi.fenririx.mobile.model.auth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import mobi.fenririx.common.http.results.BytesResult;
import mobi.fenririx.editor.common.App;
import mobi.fenririx.editor.model.ShareLinkService;
import mobi.fenririx.mobile.model.social.bcam.BCUser;
import mobi.fenririx.mobile.model.social.bcam.Profile;
import mobi.fenririx.mobile.model.social.facebook.FacebookSessionStatusCallback;
import mobi.fenririx.mobile.model.social.facebook.FacebookUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class AuthTest {

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    /**
     * Profile is a process-wide singleton that keeps the application it was made with; each test
     * has an application of its own.
     */
    @Before
    public void forgetProfileOfEarlierTests() throws Exception {
        Field self = Profile.class.getDeclaredField("self");
        self.setAccessible(true);
        // The field is static, so the null target in set(null, null) is accepted, and the value
        // written is null.
        self.set(null, null);
    }

    /**
     * Runs the main looper until the condition holds, while background tasks work.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each round idles the looper, checks the condition, and sleeps 10 ms. That gives up to
        // 1000 rounds, about 10 seconds of sleep, before the AssertionError. The idle comes before
        // each check so callbacks posted by background threads have already run.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("condition not met in time");
    }

    private static Uri picture() throws Exception {
        // Writes a 60×40 JPEG into the cache dir and returns it as a file Uri. It is used as the
        // avatar and as the shared photo.
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        File file = File.createTempFile("pic", ".jpg", App.context().getCacheDir());
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return Uri.fromFile(file);
    }

    private static BCUser profileNamed(final String name) throws Exception {
        // The wait is on the expected name, not just on a non-null profile, so a profile loaded
        // before the sign-in or the edit does not end the wait early.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                BCUser user = Profile.getInstance(App.context()).getProfile();
                return user != null && name.equals(user.name);
            }
        });
        return Profile.getInstance(App.context()).getProfile();
    }

    /**
     * The wait ends only once Auth is logged in and no longer logging in.
     */
    private static final Callable<Boolean> loggedIn = new Callable<Boolean>() {
        public Boolean call() {
            return App.getAuthStatic().isLoggedIn() && !App.getAuthStatic().isLoggingIn();
        }
    };

    @Test
    public void deviceSignInSendsNameAndAvatarAndLoadsTheProfile() throws Exception {
        Auth auth = App.getAuthStatic();
        Auth.ProfileValues values = new Auth.ProfileValues();
        values.userName = "Ann Device";
        values.avatarUri = picture();
        auth.phantomLogIn(values, "test");
        // phantomLogIn returns at once with isLoggingIn set, and the rest of the sign-in runs in
        // the background.
        assertTrue(auth.isLoggingIn());
        waitFor(loggedIn);

        BCUser user = profileNamed("Ann Device");
        assertTrue(auth.isPhantomLoggedIn());
        assertFalse(auth.isLoggedInNotPhantom());
        // The profile's uid is a string and must equal Auth's numeric user id written in decimal.
        assertEquals(Long.toString(auth.getUserId()), user.uid);
        assertEquals("Ann Device", App.context().getSharedPreferences("model.auth_prefs", 0).getString("user_name", null));
        // The profile's picture address must return a non-empty body, which shows the avatar was
        // uploaded.
        assertTrue(App.getHttpClient().execute(user.pic, new BytesResult()).length > 0);
    }

    @Test
    public void facebookSignInGoesThroughTheStandInSessionToTheServer() throws Exception {
        Auth auth = App.getAuthStatic();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FacebookUtils.showLoginDialog(activity, new FacebookSessionStatusCallback(auth, "test"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return App.getAuthStatic().isLoggedInNotPhantom() && FacebookUtils.getCurrentUserName(App.context()) != null;
            }
        });
        // The login type and the stored auth data must both name Facebook, and the loaded profile
        // must report the "facebook" service.
        assertEquals(Auth.LoginType.FACEBOOK, auth.getLoginType());
        assertTrue(auth.hasAuthData(Auth.LoginType.FACEBOOK));
        BCUser user = profileNamed(FacebookUtils.getCurrentUserName(App.context()));
        assertEquals("facebook", user.service);
    }

    @Test
    public void anUnauthorizedReplySignsTheUserOut() throws Exception {
        App.getAuthStatic().doPhantomLogIn();
        waitFor(loggedIn);
        // Clearing the client's cookies drops the server session, so the next profile request is
        // expected to be refused. That refusal must sign the user out and reset the user id to -1.
        App.getHttpClient().client().getCookieStore().clear();
        Profile.getInstance(App.context()).requestUpdate();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !App.getAuthStatic().isLoggedIn();
            }
        });
        assertEquals(-1L, App.getAuthStatic().getUserId());
    }

    @Test
    public void aProfileEditReachesTheServerAndComesBack() throws Exception {
        App.getAuthStatic().doPhantomLogIn();
        waitFor(loggedIn);
        // A fresh phantom account is named Anonymous. Waiting for that name first makes sure the
        // edit is made after the profile has loaded.
        profileNamed("Anonymous");
        Profile.getInstance(App.context()).requestEdit("Bob Edited", null);
        profileNamed("Bob Edited");
        assertEquals("Bob Edited", App.context().getSharedPreferences("model.auth_prefs", 0).getString("user_name", null));
    }

    @Test
    public void aSharedLinkServesTheUploadedPicture() throws Exception {
        Uri picture = picture();
        Intent intent = new Intent(App.context(), ShareLinkService.class)
                .setAction("mobi.fenririx.mobile.SHARE_LINK")
                .putExtra("link_id", "link-for-test")
                .putExtra("photo_uri", picture);
        // handleIntent runs the service's work on this thread, so the checks below need no wait.
        Robolectric.buildIntentService(ShareLinkService.class, intent).create().handleIntent();

        // Sharing without an earlier sign-in must leave a phantom sign-in behind.
        assertTrue(App.getAuthStatic().isPhantomLoggedIn());
        byte[] served = App.getHttpClient().execute("http://share.example/i/link-for-test", new BytesResult());
        // The bytes served for the link id must be identical to the picture file that was shared.
        assertArrayEquals(Files.readAllBytes(new File(picture.getPath()).toPath()), served);
    }

    @Test
    public void odnoklassnikiKeepsAFreshTokenAndRefusesAnUnknownRefreshToken() throws Exception {
        OdnoklasnikiAuthData data = new OdnoklasnikiAuthData(App.context());
        data.setAuthData("access", "session", "unknown-refresh-token");
        // With refresh set to false, the stored access token is returned as it is.
        assertEquals("access", data.obtainAccessToken(false));
        try {
            // With refresh set to true, the unknown refresh token is sent, and the refusal arrives
            // as OdnoklasnikiResponseException. The stored data still counts as logged in
            // afterwards.
            data.obtainAccessToken(true);
            throw new AssertionError("an unknown refresh token must be refused");
        } catch (mobi.fenririx.mobile.model.social.odnoklasniki.OdnoklasnikiResponseException expected) {
        }
        assertTrue(data.isLoggedIn());
    }
}
