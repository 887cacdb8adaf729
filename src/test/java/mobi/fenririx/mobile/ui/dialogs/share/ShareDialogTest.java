/*
 * Checks where each row of the share dialog sends a gallery picture, under Robolectric with the
 * test server running. Setup writes a 50×50 JPEG into the cache dir and wraps its file URI in an
 * OriginalImageShareAdapter with two tags. It links adapter and dialog both ways, then shows the
 * dialog. Each test taps one row and inspects the activity or service intent the shadow activity
 * recorded. Rows that share a link also start ShareLinkService for the upload, and one test runs
 * that service to see the link serve the same bytes. Posting to the app's own service is refused
 * until a sign-in.
 */
package mobi.fenririx.mobile.ui.dialogs.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;


import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import mobi.fenririx.common.http.results.BytesResult;
import mobi.fenririx.editor.common.App;
import mobi.fenririx.editor.model.ShareLinkService;
import mobi.fenririx.mobile.common.R;
import mobi.fenririx.mobile.model.auth.AuthTest;
import mobi.fenririx.mobile.model.card.CardData;
import mobi.fenririx.mobile.model.card.post.PostCardParams;
import mobi.fenririx.mobile.model.card.post.PostCardService;
import mobi.fenririx.mobile.model.card.post.PostCardServiceTest;
import mobi.fenririx.mobile.ui.gallery.MediaStorePictures;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {
    private Activity activity;
    private Uri picture;
    private ShareDialog dialog;
    private OriginalImageShareAdapter adapter;

    @BeforeClass
    public static void startServer() {
        // Started once per class; the upload and the link download both go to this server.
        TestServer.start();
    }

    /**
     * The share dialog of a picture from the gallery, joined as the gallery's detail view joins it.
     */
    @Before
    public void showDialog() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bitmap bitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        File file = File.createTempFile("shared", ".jpg", activity.getCacheDir());
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        picture = Uri.fromFile(file);
        // ShareLinkService.class names the service the link rows start, as the SMS test confirms.
        adapter = new OriginalImageShareAdapter(picture, activity, ShareLinkService.class);
        adapter.setTags("sea,sun");
        dialog = new ShareDialog(activity, null, adapter);
        // Adapter and dialog refer to each other, so the adapter can only be given the dialog
        // after the dialog has been built around it.
        adapter.setShareDialog(dialog);
        dialog.show();
    }

    private void tap(int rowId) {
        dialog.findViewById(rowId).performClick();
        // Click handlers may post work to the main looper. Idling runs it, so started intents are
        // recorded before the test reads them.
        shadowOf(activity.getMainLooper()).idle();
    }

    /**
     * Registers an app that answers a plain-text ACTION_SEND under packageName. The package
     * manager then resolves such intents to packageName + ".ShareActivity", which the link test
     * asserts as the started class.
     */
    private static void installApp(String packageName) {
        Intent text = new Intent(Intent.ACTION_SEND).setType("text/plain");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".ShareActivity";
        shadowOf(App.context().getPackageManager()).addResolveInfoForIntent(text, info);
    }

    @Test
    public void instagramGetsThePictureItself() {
        tap(R.id.text_instagram);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, started.getAction());
        // The picture itself goes out as EXTRA_STREAM, with the package set on the intent, and the
        // dialog closes afterwards.
        assertEquals("com.instagram.android", started.getPackage());
        assertEquals(picture, started.getParcelableExtra(Intent.EXTRA_STREAM));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void whatsappGetsALinkThatServesTheUploadedPicture() throws Exception {
        // Without this resolve info the row would have no activity to target.
        installApp("com.whatsapp");
        tap(R.id.text_whatsapp);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.whatsapp.ShareActivity", started.getComponent().getClassName());
        final String link = started.getStringExtra(Intent.EXTRA_TEXT);
        // The link is handed out before any upload runs; it serves the picture only once the
        // service below has run.
        assertTrue(link.startsWith("http://share.example/i/"));

        Intent upload = shadowOf(activity).getNextStartedService();
        // Robolectric records started services but does not run them. The service is therefore
        // built from the recorded intent and given one start command.
        Robolectric.buildService(ShareLinkService.class, upload).create().startCommand(0, 1);
        AuthTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                try {
                    // Any failure, such as the upload not being there yet, counts as not ready.
                    // The wait ends once the downloaded length equals the file's length.
                    return App.getHttpClient().execute(link, new BytesResult()).length == new File(picture.getPath()).length();
                } catch (Exception notYet) {
                    return false;
                }
            }
        });
    }

    @Test
    public void smsGetsTheLinkAsItsText() {
        tap(R.id.text_sms);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, started.getAction());
        assertEquals("smsto", started.getData().getScheme());
        // SMS gets the link in the sms_body extra of an ACTION_SENDTO with a smsto: URI, and the
        // upload service is still started.
        assertTrue(started.getStringExtra("sms_body").startsWith("http://share.example/i/"));
        assertEquals(ShareLinkService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void postingToTheAppsServiceNeedsALogInAndSendsTheOriginalWithItsTags() throws Exception {
        tap(R.id.text_bcam);
        // Without a sign-in the row starts no service, yet it still closes the dialog.
        assertNull(shadowOf(activity).getNextStartedService());
        assertFalse(dialog.isShowing());

        PostCardServiceTest.signInWithFacebook(activity);
        // The first tap closed the dialog, so it is shown again before the second tap.
        dialog.show();
        tap(R.id.text_bcam);

        Intent post = shadowOf(activity).getNextStartedService();
        assertEquals(PostCardService.class.getName(), post.getComponent().getClassName());
        // The post intent carries action 0, params asking for the original, and a card whose
        // source is the picture's path and whose tags are the ones set in setup.
        assertEquals(0, post.getIntExtra("action", -1));
        assertTrue(((PostCardParams) post.getSerializableExtra("params")).postOriginal);
        CardData card = (CardData) post.getSerializableExtra("card");
        assertEquals(picture.getPath(), card.source);
        assertEquals("sea,sun", card.tags);
    }

    @Test
    public void savingAPictureGoneFromTheMediaStoreAddsNothing() {
        // Registers the media provider so the gallery row can query and insert; no row with id 404
        // exists in it.
        MediaStorePictures.register();
        adapter.setUriToShare(ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, 404));
        tap(R.id.text_gallery);

        assertFalse(dialog.isShowing());
        // A count of zero shows that saving a picture missing from the store inserted nothing,
        // while the dialog still closed.
        assertEquals(0, activity.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, null, null, null, null).getCount());
    }
}
