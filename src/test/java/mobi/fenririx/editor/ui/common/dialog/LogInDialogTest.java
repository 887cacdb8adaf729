/*
 * Shows a LogInDialog on a bare activity, taps its Facebook button, and expects the dialog to
 * close with the app's Auth recording a Facebook login.
 */
package mobi.fenririx.editor.ui.common.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import mobi.fenririx.editor.R;
import mobi.fenririx.editor.common.App;
import mobi.fenririx.mobile.model.auth.Auth;
import mobi.fenririx.mobile.model.auth.AuthTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class LogInDialogTest {

    @BeforeClass
    public static void startServer() {
        // Started once for the whole class, before any dialog sends a sign-in request.
        TestServer.start();
    }

    @Test
    public void facebookSignInReachesTheServerAndClosesTheDialog() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LogInDialog dialog = new LogInDialog(activity);
        dialog.setLoginOriginFlurryParameter("test");
        dialog.show();

        dialog.findViewById(R.id.facebook_login_button).performClick();
        // The dialog closing marks the end of sign-in, and only then is the login type read.
        AuthTest.waitFor(() -> !dialog.isShowing());
        assertEquals(Auth.LoginType.FACEBOOK, App.getAuthStatic().getLoginType());
    }
}
