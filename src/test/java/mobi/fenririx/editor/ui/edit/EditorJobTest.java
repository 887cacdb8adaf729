/*
 * Robolectric tests that drive the picture editor the way a user reaches it. Before each test,
 * startApp starts the main screen and adds one media-store picture with tags "sea" and message
 * "hi". editIntent then opens the gallery detail view on that picture and follows its edit button
 * to get the intent for EditPictureActivity. Results are read from three places: the card the
 * editor writes into its saved instance state, the activities and services the editor started, and
 * the newest media-store row after a save. Tests that use frames, groups or sign-in filters first
 * run the decorations sync and wait until frame 201 is loaded.
 */
package mobi.fenririx.editor.ui.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore.Images.Media;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import mobi.fenririx.editor.R;
import mobi.fenririx.editor.common.App;
import mobi.fenririx.editor.common.DecorationsSyncService;
import mobi.fenririx.editor.ui.gallery.GalleryDetailViewActivity;
import mobi.fenririx.editor.ui.main.MainActivity;
import mobi.fenririx.editor.ui.main.Start;
import mobi.fenririx.mobile.decorations.Group;
import mobi.fenririx.mobile.model.auth.AuthTest;
import mobi.fenririx.mobile.model.card.CardData;
import mobi.fenririx.mobile.model.card.CardsUtils;
import mobi.fenririx.mobile.model.card.post.PostCardParams;
import mobi.fenririx.mobile.model.card.post.PostCardService;
import mobi.fenririx.mobile.model.card.post.PostCardServiceTest;
import mobi.fenririx.mobile.ui.dialogs.LogInAndGetDialog;
import mobi.fenririx.mobile.ui.dialogs.PlusDialogActivity;
import mobi.fenririx.mobile.ui.dialogs.RateDialogActivity;
import mobi.fenririx.mobile.ui.edit.ScrollingSelectorControllerTest;
import mobi.fenririx.mobile.ui.gallery.MediaStorePictures;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The editor opened on a gallery picture from its detail view, its tools, saving, sharing and the
 * exit confirmation. The card's crop needs correct Matrix maths.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorJobTest {
    /**
     * Set fresh by startApp before every test; the helpers use main's content resolver and package
     * manager, and picture holds the media-store id that editIntent opens.
     */
    private MainActivity main;
    private long picture;

    @Before
    public void startApp() throws Exception {
        main = Start.main().get();
        picture = MediaStorePictures.add(main, 1000, "sea", "hi");
        // the first start's tutorial
        shadowOf(main).clearNextStartedActivities();
    }

    /**
     * The detail view as a tap on the grid opens it, then its edit button.
     */
    private Intent editIntent() {
        // Builds the detail view directly from the "image_id" extra instead of tapping the grid,
        // so no grid layout or looper idling is needed.
        Intent detailIntent = new Intent(main, GalleryDetailViewActivity.class).putExtra("image_id", picture);
        GalleryDetailViewActivity detail = Robolectric.buildActivity(GalleryDetailViewActivity.class, detailIntent).setup().get();
        detail.findViewById(R.id.edit).performClick();
        // getNextStartedActivity removes the intent from the queue, so each call to editIntent
        // builds a new detail activity and returns a separate intent with its own "card_data"
        // extra.
        return shadowOf(detail).getNextStartedActivity();
    }

    private static ActivityController<EditPictureActivity> open(Intent intent) {
        // setup() takes the editor through create, start, resume and visible, so its views are
        // attached and can be clicked as soon as this returns.
        return Robolectric.buildActivity(EditPictureActivity.class, intent).setup();
    }

    /**
     * The card as the editor keeps it across a recreation.
     */
    private static CardData keptCard(ActivityController<EditPictureActivity> editor) {
        Bundle state = new Bundle();
        // Runs the activity's own onSaveInstanceState, so the card is read as the editor would
        // keep it across a recreation rather than through its fields.
        editor.saveInstanceState(state);
        return (CardData) state.getSerializable("card_data");
    }

    /**
     * Taps the editor's next button and a row of the share dialog that it shows, and waits for
     * the rendering to be handed on.
     */
    private static void share(EditPictureActivity editor, int rowId, Callable<Boolean> done) throws Exception {
        // The next button shows the share dialog, and getLatestDialog is read straight after the
        // click so that it returns that dialog and not an older one.
        editor.findViewById(R.id.action_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(rowId).performClick();
        AuthTest.waitFor(done);
    }

    private static void save(final EditPictureActivity editor) throws Exception {
        // Choosing the gallery row saves the picture, and the editor finishes once that is done,
        // so isFinishing is the signal to stop waiting.
        share(editor, R.id.text_gallery, new Callable<Boolean>() {
            public Boolean call() {
                return editor.isFinishing();
            }
        });
    }

    /**
     * The screens the editor started, in the order it started them.
     */
    private static List<String> startedScreens(EditPictureActivity editor) {
        List<String> started = new ArrayList<String>();
        // getNextStartedActivity hands out the most recent start first, so each intent is inserted
        // at index 0 to restore start order. For example, starts of Main then Rate come out as
        // Rate then Main and end up as [Main, Rate]. The loop empties the queue.
        for (Intent intent; (intent = shadowOf(editor).getNextStartedActivity()) != null;) {
            started.add(0, intent.getComponent().getClassName());
        }
        return started;
    }

    private Uri newestPicture() {
        // Sorting by _ID in descending order puts the highest id, which is the latest insert, in
        // the first row. At least one picture must exist, and startApp always adds one.
        Cursor cursor = main.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, new String[] { Media._ID }, null, null, Media._ID + " DESC");
        try {
            cursor.moveToFirst();
            return Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI, Long.toString(cursor.getLong(0)));
        } finally {
            // The cursor is closed even when moveToFirst finds no row and getLong throws.
            cursor.close();
        }
    }

    private static void syncDecorations() throws Exception {
        // The sync service is built and started by hand, with flags 0 and startId 1, because
        // Robolectric does not run started services on its own.
        Robolectric.buildService(DecorationsSyncService.class, new Intent(App.context(), DecorationsSyncService.class)).create().startCommand(0, 1);
        AuthTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Frame 201 is the one the tests tap, so its presence means the synced catalog can
                // be used.
                return App.getDecorations().getFrames().containsKey(201);
            }
        });
    }

    @Test
    public void anEffectAFrameAndACaptionAreSavedAsANewPicture() throws Exception {
        // The sync must finish before the editor opens, so that frame 201 appears among the
        // selector rows.
        syncDecorations();
        ActivityController<EditPictureActivity> controller = open(editIntent());
        EditPictureActivity editor = controller.get();
        editor.findViewById(R.id.selectEffect_button).performClick();
        // tapRow selects the effect row whose id is 20; the frame at 158 is chosen the same way by
        // its id, 201.
        ScrollingSelectorControllerTest.tapRow(editor, 20);
        editor.findViewById(R.id.selectFrame_button).performClick();
        ScrollingSelectorControllerTest.tapRow(editor, 201);
        editor.findViewById(R.id.toggleTextMode_button).performClick();
        ((EditText) editor.findViewById(R.id.edittext)).setText("WWWWWW");
        // The card is checked before saving, so a failure here points at the editor's state and
        // not at rendering.
        CardData card = keptCard(controller);
        assertEquals(20, card.effect);
        assertEquals(201, card.frame);
        assertTrue(card.withCaption);
        assertEquals("WWWWWW", card.caption);

        save(editor);
        // Saving returns to MainActivity with a "page" extra of 2; the default of -1 makes a
        // missing extra fail the check.
        Intent back = shadowOf(editor).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(2, back.getIntExtra("page", -1));

        Uri saved = newestPicture();
        // Reading the saved picture back as a card shows that the original tags and message were
        // copied into the new media-store entry.
        CardData savedCard = CardsUtils.createCardFromGalleryImage(main, saved);
        assertEquals("sea", savedCard.tags);
        assertEquals("hi", savedCard.message);
        Bitmap result = BitmapFactory.decodeFile(savedCard.source);
        assertEquals(640, result.getWidth());
        assertEquals(640, result.getHeight());
        // The frame's border lies on the picture's edge, the white caption on baseline 560.
        int border = App.getDecorations().getFrames().get(201).getImage(main).getPixel(0, 0);
        int corner = result.getPixel(0, 0);
        // The corner is compared with the frame image's top-left pixel on red and blue only, with
        // a tolerance of 24 per channel rather than exact equality.
        assertTrue(Math.abs(Color.blue(corner) - Color.blue(border)) < 24 && Math.abs(Color.red(corner) - Color.red(border)) < 24);
        boolean captionDrawn = false;
        // Searches x from 20 to 619 and the 40 rows above baseline 560 for any pixel with every
        // channel above 200; both loop conditions stop at the first hit.
        for (int x = 20; x < 620 && !captionDrawn; x++) {
            for (int y = 520; y < 560 && !captionDrawn; y++) {
                int p = result.getPixel(x, y);
                captionDrawn = Color.red(p) > 200 && Color.green(p) > 200 && Color.blue(p) > 200;
            }
        }
        assertTrue(captionDrawn);
    }

    @Test
    public void instagramGetsTheRenderedPicture() throws Exception {
        final EditPictureActivity editor = open(editIntent()).get();
        // peekNextStartedActivity leaves the intent in the queue, so getNextStartedActivity below
        // can still take it.
        share(editor, R.id.text_instagram, new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(editor).peekNextStartedActivity() != null;
            }
        });
        Intent sent = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.instagram.android", sent.getPackage());
        Uri rendered = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // Instagram receives the rendered picture, which was first stored as the newest
        // media-store row and is 640 wide, and not the original picture.
        assertEquals(newestPicture(), rendered);
        assertEquals(640, BitmapFactory.decodeFile(CardsUtils.createCardFromGalleryImage(main, rendered).source).getWidth());
        // Unlike saving, sharing keeps the editor open.
        assertFalse(editor.isFinishing());
    }

    @Test
    public void leavingAnEditedPictureAsksFirst() {
        // An editor whose card was never changed closes on back without asking.
        EditPictureActivity untouched = open(editIntent()).get();
        untouched.findViewById(R.id.backButton).performClick();
        assertTrue(untouched.isFinishing());

        EditPictureActivity editor = open(editIntent()).get();
        editor.findViewById(R.id.selectEffect_button).performClick();
        ScrollingSelectorControllerTest.tapRow(editor, 20);
        // After one effect change, back shows a confirmation; the negative button keeps the editor
        // open.
        editor.findViewById(R.id.backButton).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.negative_button).performClick();
        assertFalse(editor.isFinishing());

        // A second back press shows a new dialog, so the latest dialog is read again before its
        // positive button is clicked.
        editor.findViewById(R.id.backButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void theSharpenToggleShowsAndFlipsTheCardsSharpness() {
        Intent intent = editIntent();
        // The card is taken from the edit intent, changed to sharpness 1 and beautifier 0, and put
        // back, so the editor starts from that state.
        CardData card = (CardData) intent.getSerializableExtra("card_data");
        card.sharpness = 1;
        card.beautifier = 0;
        ActivityController<EditPictureActivity> controller = open(intent.putExtra("card_data", card));
        View toggle = controller.get().findViewById(R.id.toggleSharpen_button);
        // With that card the toggle starts out selected; one click deselects it and sets the kept
        // sharpness to 0.
        assertTrue(toggle.isSelected());

        toggle.performClick();
        assertFalse(toggle.isSelected());
        assertEquals(0, keptCard(controller).sharpness);
    }

    @Test
    public void theThirdPictureAsksForARatingAndTheFifthOffersPlus() throws Exception {
        // The count is seeded with 2, so the three saves below make the third, fourth and fifth
        // pictures.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putInt("pictures_created_count", 2).commit();
        String mainScreen = MainActivity.class.getName();
        List<List<String>> prompts = new ArrayList<List<String>>();
        for (int i = 0; i < 3; i++) {
            EditPictureActivity editor = open(editIntent()).get();
            save(editor);
            prompts.add(startedScreens(editor));
        }
        // Each entry lists the screens one editor started, in order: every save returns to the
        // main screen, the third picture also starts the rate dialog, the fourth starts nothing
        // more, and the fifth starts the Plus dialog.
        assertEquals(Arrays.asList(
                Arrays.asList(mainScreen, RateDialogActivity.class.getName()),
                Arrays.asList(mainScreen),
                Arrays.asList(mainScreen, PlusDialogActivity.class.getName())), prompts);
    }

    @Test
    public void theTopBarThePreviewAndTheModeButtonsAreOnScreen() {
        EditPictureActivity editor = open(editIntent()).get();
        View screen = editor.getWindow().getDecorView();
        // The preview is the parent of the content view, and the top bar at 270 is the grandparent
        // of the back button.
        View preview = (View) editor.findViewById(R.id.content).getParent();
        View frames = editor.findViewById(R.id.selectFrame_button);
        int[] at = new int[2];
        frames.getLocationInWindow(at);

        View topBar = (View) editor.findViewById(R.id.backButton).getParent().getParent();
        assertEquals(editor.getResources().getDimensionPixelSize(R.dimen.edit_topbar_height), topBar.getHeight());
        assertTrue(preview.getHeight() > 0);
        // The frames button must lie fully inside the window vertically: its top is below 0 and
        // its bottom is no lower than the decor view's height.
        assertTrue(at[1] > 0 && at[1] + frames.getHeight() <= screen.getHeight());

        frames.performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.filterSelector).getVisibility());
    }

    @Test
    public void openingAClosedGroupShowsItsFrames() throws Exception {
        syncDecorations();
        EditPictureActivity editor = open(editIntent()).get();
        editor.findViewById(R.id.selectFrame_button).performClick();
        ListAdapter rows = ((HListView) editor.findViewById(R.id.filterSelector)).getAdapter();
        int summer = 0;
        // Finds the first row that is a Group with id 22. There is no bound, so the group must be
        // among the adapter's rows.
        while (!(rows.getItem(summer) instanceof Group) || ((Group) rows.getItem(summer)).id != 22) {
            summer++;
        }

        // The row view is built with getView and clicked directly, which opens the group without
        // laying out the list.
        rows.getView(summer, null, null).performClick();
        // The group's frame is a row now, after its header.
        ScrollingSelectorControllerTest.tapRow(editor, 203);
    }

    @Test
    public void otherAppsSendViewAndCropTheirPicturesInTheEditor() {
        Uri uri = Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI, Long.toString(picture));
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, uri);
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/jpeg");
        Intent crop = new Intent("com.android.camera.action.CROP").setDataAndType(uri, "image/*");
        // Each of SEND, VIEW and CROP must resolve to exactly one activity, the editor. The intent
        // is then made explicit so Robolectric can build that activity.
        for (Intent intent : Arrays.asList(send, view, crop)) {
            List<ResolveInfo> found = main.getPackageManager().queryIntentActivities(intent, 0);
            assertEquals(1, found.size());
            assertEquals(EditPictureActivity.class.getName(), found.get(0).activityInfo.name);
            intent.setClassName(main, found.get(0).activityInfo.name);
            ActivityController<EditPictureActivity> editor = open(intent);
            assertFalse(editor.get().isFinishing());
            // Every external intent opens the editor with a kept card whose origin is 8.
            assertEquals(8, keptCard(editor).origin);
        }
        // A plain-text SEND resolves to nothing, so the editor only claims images.
        assertTrue(main.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_SEND).setType("text/plain"), 0).isEmpty());
    }

    @Test
    public void postingToFacebookAsksForPublishingAndStartsThePost() throws Exception {
        // Signing in first lets the Facebook row go on to post.
        PostCardServiceTest.signInWithFacebook(main);
        final EditPictureActivity editor = open(editIntent()).get();
        final List<Intent> posts = new ArrayList<Intent>();
        share(editor, R.id.text_fb, new Callable<Boolean>() {
            public Boolean call() {
                // Scans every service the editor started and collects PostCardService intents that
                // carry "params" into the outer list, so they can be read after the wait.
                for (Intent started : shadowOf(editor).getAllStartedServices()) {
                    if (PostCardService.class.getName().equals(started.getComponent().getClassName()) && started.hasExtra("params")) {
                        posts.add(started);
                    }
                }
                return !posts.isEmpty();
            }
        });
        // The post's params must have sendToSocialNetwork set.
        assertTrue(((PostCardParams) posts.get(0).getSerializableExtra("params")).sendToSocialNetwork);
    }

    @Test
    public void aSignInFilterOpensTheSignInDialogAndSigningInThereUnlocksIt() throws Exception {
        syncDecorations();
        ActivityController<EditPictureActivity> controller = open(editIntent());
        EditPictureActivity editor = controller.get();
        editor.findViewById(R.id.selectGlory_button).performClick();
        // Before sign-in, tapping filter 102 shows LogInAndGetDialog and leaves the kept filter at
        // 0.
        ScrollingSelectorControllerTest.tapRow(editor, 102);
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LogInAndGetDialog && dialog.isShowing());
        assertEquals(0, keptCard(controller).filter);

        // Facebook login closes the dialog; tapping the same row afterwards applies filter 102.
        dialog.findViewById(R.id.facebook_login_button).performClick();
        AuthTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !dialog.isShowing();
            }
        });
        ScrollingSelectorControllerTest.tapRow(editor, 102);
        assertEquals(102, keptCard(controller).filter);
    }

    @Test
    @Config(qualifiers = "h640dp")
    public void onATallScreenThePictureIsCentredInTheRoomAboveTheSelector() {
        EditPictureActivity editor = open(editIntent()).get();
        View content = editor.findViewById(R.id.content);
        // The room is the preview's height minus the selector's item size and bottom margin, which
        // is the space above the selector.
        int room = ((View) content.getParent()).getHeight() - editor.getResources().getDimensionPixelSize(R.dimen.editPicture_selector_itemSize)
                - editor.getResources().getDimensionPixelSize(R.dimen.editPicture_selector_bottomMargin);
        assertTrue(room > content.getHeight());
        // The content's top is half the spare space, rounded down by integer division. For
        // example, a room of 1000 and a content height of 640 give a top of 180.
        assertEquals((room - content.getHeight()) / 2, content.getTop());
    }
}
