/*
 * Tests ProfileSegment hosted in a plain Activity rather than a screen of its own. The first test
 * attaches the segment, sets its view as the content, and drives the Facebook row through sign-in,
 * the name line, and the logout confirm dialog. The second test reaches the segment's static
 * sessionStatusCallback by reflection and feeds it a session in CREATED state, to show that this
 * starts no sign-in. Both tests rely on TestServer, which is started once for the class.
 */
package mobi.fenririx.editor.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.SessionState;

import java.lang.reflect.Field;

import mobi.fenririx.editor.R;
import mobi.fenririx.editor.common.App;
import mobi.fenririx.mobile.model.auth.AuthTest;
import mobi.fenririx.mobile.model.social.facebook.FacebookUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileSegmentTest {

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @Test
    public void showsTheFacebookNameAndLogsOutAfterTheConfirmDialog() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProfileSegment segment = new ProfileSegment();
        // The segment gets its activity before createView is called, in the order a host would
        // use; only then is its view made the content.
        segment.onAddedToActivity(activity);
        activity.setContentView(segment.createView(activity, activity.getLayoutInflater()));

        activity.findViewById(R.id.facebook).performClick();
        // Sign-in finishes in the background. waitFor pumps the main looper until there is both a
        // non-phantom login and a stored Facebook user name.
        AuthTest.waitFor(() -> App.getAuthStatic().isLoggedInNotPhantom() && FacebookUtils.getCurrentUserName(App.context()) != null);
        // onResume is called by hand after sign-in, so the rows are refreshed before
        // facebook_line2 is read.
        segment.onResume();
        String name = FacebookUtils.getCurrentUserName(App.context());
        assertEquals(name, ((TextView) activity.findViewById(R.id.facebook_line2)).getText().toString());

        activity.findViewById(R.id.facebook_logout).performClick();
        // The logout click only opens a dialog. Pressing that dialog's positive button is what
        // signs out, and after it the logout row must be GONE.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        assertFalse(App.getAuthStatic().isLoggedIn());
        assertEquals(View.GONE, activity.findViewById(R.id.facebook_logout).getVisibility());
    }

    @Test
    public void aSessionThatIsNotOpenSignsNobodyIn() throws Exception {
        Field field = ProfileSegment.class.getDeclaredField("sessionStatusCallback");
        // The callback is a private static field, so it has to be opened with setAccessible before
        // get(null) can read it.
        field.setAccessible(true);
        Session session = new Session(App.context());
        ((Session.StatusCallback) field.get(null)).call(session, SessionState.CREATED, null);
        // A session that is only CREATED, not opened, must leave Auth not logging in.
        assertFalse(App.getAuthStatic().isLoggingIn());
    }
}
