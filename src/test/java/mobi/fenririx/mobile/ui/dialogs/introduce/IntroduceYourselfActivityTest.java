/*
 * Drives the introduce-yourself dialog under Robolectric, with the test server answering HTTP.
 * Each test starts from a cleared profile, opens the activity and takes the dialog it shows. It
 * then taps the avatar, picks a source from the menu that opens, and hands a picture back as that
 * source's result. The gallery test follows the result to a phantom log-in and a profile whose
 * picture the server serves. The camera test only checks the avatar view once the camera's output
 * file has been filled.
 */
package mobi.fenririx.mobile.ui.dialogs.introduce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import mobi.fenririx.common.http.results.BytesResult;
import mobi.fenririx.common.ui.CircleDrawable;
import mobi.fenririx.editor.common.App;
import mobi.fenririx.mobile.common.R;
import mobi.fenririx.mobile.model.auth.AuthTest;
import mobi.fenririx.mobile.model.social.bcam.BCUser;
import mobi.fenririx.mobile.model.social.bcam.Profile;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class IntroduceYourselfActivityTest {

    private IntroduceYourselfActivity activity;
    private Dialog dialog;

    @BeforeClass
    public static void startServer() {
        // Started once for the class, before any activity talks to the server.
        TestServer.start();
    }

    @Before
    public void showTheDialog() throws Exception {
        // Clears any profile an earlier test left behind, so the profile wait below can only be
        // met by this test's own sign-in.
        new AuthTest().forgetProfileOfEarlierTests();
        activity = Robolectric.buildActivity(IntroduceYourselfActivity.class).setup().get();
        // The activity shows its dialog during setup, so the latest dialog is the one under test.
        dialog = ShadowDialog.getLatestDialog();
    }

    /**
     * Taps the avatar and the given line of the menu it opens; returns the intent started for a
     * result.
     */
    private Intent chooseAvatarSource(int line) {
        dialog.findViewById(R.id.avatar).performClick();
        ListView lines = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        lines.performItemClick(lines.getAdapter().getView(line, null, lines), line, lines.getAdapter().getItemId(line));
        // Throws NullPointerException if the tapped line started nothing for a result.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private static void writePicture(File file) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        // A blank 60×40 bitmap compressed to JPEG gives a real, decodable file without needing any
        // resource.
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    @Test
    public void signsInADeviceUserWithTheNameAndTheGalleryAvatar() throws Exception {
        ((EditText) dialog.findViewById(R.id.userName)).setText("Ann Device");
        Intent pick = chooseAvatarSource(0);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Kept in the activity's cache dir so the file URI handed back below points at a file the
        // app can read.
        File picture = File.createTempFile("avatar", ".jpg", activity.getCacheDir());
        writePicture(picture);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        dialog.findViewById(R.id.negative_button).performClick();
        // Sign-in does not finish at once, so the test polls until the activity finishes and then
        // until a profile exists.
        AuthTest.waitFor(() -> activity.isFinishing());
        assertTrue(App.getAuthStatic().isPhantomLoggedIn());
        AuthTest.waitFor(() -> Profile.getInstance(App.context()).getProfile() != null);
        BCUser user = Profile.getInstance(App.context()).getProfile();
        assertEquals("Ann Device", user.name);
        // Downloading the profile's pic URL and getting bytes back shows the chosen picture
        // reached the server, not just the local view.
        assertTrue(App.getHttpClient().execute(user.pic, new BytesResult()).length > 0);
    }

    @Test
    public void theCameraAvatarIsReadFromTheFileTheCameraWasGiven() throws Exception {
        Intent capture = chooseAvatarSource(1);
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera's result carries no data, so the activity has to read the file it named in
        // EXTRA_OUTPUT. The picture is written there before the result arrives.
        writePicture(new File(output.getPath()));
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        assertTrue(((ImageView) dialog.findViewById(R.id.avatar)).getDrawable() instanceof CircleDrawable);
    }
}
