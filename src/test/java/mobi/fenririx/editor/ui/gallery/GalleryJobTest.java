/*
 * Robolectric tests of the phone gallery. Each test starts the main screen, adds pictures through
 * MediaStorePictures.add, then idles the main looper so the grid and pager reflect the media store
 * before any taps. Static helpers find a page's list by its adapter type, a grid cell by its
 * index, and the detail view a tapped cell opens; openDetail is public and is also used by the
 * shop test. Results are checked in the media store itself, in the intents the activities start,
 * and in the picker's activity result.
 */
package mobi.fenririx.editor.ui.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore.Images.Media;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.extras.viewpager.PullToRefreshViewPager;

import mobi.fenririx.editor.R;
import mobi.fenririx.editor.common.App;
import mobi.fenririx.editor.ui.conversation.MessagesActivity;
import mobi.fenririx.editor.ui.edit.EditPictureActivity;
import mobi.fenririx.editor.ui.main.MainActivity;
import mobi.fenririx.editor.ui.main.Start;
import mobi.fenririx.mobile.model.card.CardData;
import mobi.fenririx.mobile.model.card.Tags;
import mobi.fenririx.mobile.ui.gallery.MediaStorePictures;
import mobi.fenririx.mobile.ui.gallery.grid.TimelineAdapter;
import mobi.fenririx.mobile.ui.gallery.tags.TagAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The phone gallery as the user reaches it from the start: the grid and tags tabs, the detail view
 * a tapped picture opens, and the picker a conversation opens.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryJobTest {

    private static void idle() {
        // Runs every task posted to the main looper. Tests call this after each store change or
        // page switch, because adapters and pagers update through posted work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list of the page whose list holds the given kind of adapter. */
    static ListView list(ViewGroup pages, Class<?> adapterClass) {
        // Checks each page for a listView whose adapter is an instance of the given class and
        // returns the first match; it fails with the class name if no page has one.
        for (int i = 0; i < pages.getChildCount(); i++) {
            ListView list = (ListView) pages.getChildAt(i).findViewById(R.id.listView);
            if (list != null && adapterClass.isInstance(list.getAdapter())) {
                return list;
            }
        }
        throw new AssertionError("no page lists a " + adapterClass.getSimpleName());
    }

    /** The picture at the index of a grid, three to a row, newest first. */
    static View cell(ListView grid, int index) {
        // Each row of three pictures is one child of the list, so index 4 maps to row 1, column 1.
        // getChildAt counts only attached rows, so the index must fall on a row that is on screen.
        ViewGroup row = (ViewGroup) grid.getChildAt(index / 3);
        return row.getChildAt(index % 3);
    }

    private static Uri uri(long id) {
        return ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, id);
    }

    /**
     * Taps the picture at the index of the start page's grid and opens the detail view it starts.
     */
    public static GalleryDetailViewActivity openDetail(MainActivity main, int index) {
        // Taps the cell, checks that the started intent targets the detail view, builds it, and
        // then idles so the pager has loaded its pages.
        cell(list((ViewGroup) main.findViewById(R.id.content), TimelineAdapter.class), index).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(GalleryDetailViewActivity.class.getName(), started.getComponent().getClassName());
        GalleryDetailViewActivity detail = Robolectric.buildActivity(GalleryDetailViewActivity.class, started).setup().get();
        idle();
        return detail;
    }

    private static ViewPager pager(Activity detail) {
        // The detail view wraps its ViewPager in a pull-to-refresh container; the pages are read
        // from the inner pager.
        return ((PullToRefreshViewPager) detail.findViewById(R.id.viewPager)).getRefreshableView();
    }

    private static String shownMessage(Activity detail) {
        TextView text = (TextView) detail.findViewById(R.id.imageDescriptionText);
        // A hidden description returns null, so a picture with no message can be told apart from
        // one whose text is empty.
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : null;
    }

    private static long count() {
        // Counts every media-store image row, using no projection or filter.
        Cursor cursor = App.context().getContentResolver().query(Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /** Shares the shown picture to Instagram and returns what was handed to it. */
    private static Uri shareToInstagram(Activity detail) {
        detail.findViewById(R.id.share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.text_instagram).performClick();
        // Returns the EXTRA_STREAM of the most recently started activity, which is the one the
        // Instagram row started.
        return shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
    }

    @Test
    public void aTappedPictureOpensInTheDetailViewWhichPagesThroughTheOthers() throws Exception {
        MainActivity main = Start.main().get();
        MediaStorePictures.add(App.context(), 1000, null, "oldest");
        MediaStorePictures.add(App.context(), 2000, null, "middle");
        // Pictures are listed newest first, so grid index 1 is "middle" and the pager opens on the
        // same index.
        MediaStorePictures.add(App.context(), 3000, null, "newest");
        idle();

        Activity detail = openDetail(main, 1);
        assertEquals(1, pager(detail).getCurrentItem());
        assertEquals("middle", shownMessage(detail));

        // Pager item 2 is the oldest picture.
        pager(detail).setCurrentItem(2);
        idle();
        assertEquals("oldest", shownMessage(detail));
    }

    @Test
    public void deleteRemovesTheShownPictureOnlyAfterTheConfirmAndTheLastOneClosesTheView() throws Exception {
        MainActivity main = Start.main().get();
        MediaStorePictures.add(App.context(), 1000, null, "older");
        MediaStorePictures.add(App.context(), 2000, null, "newer");
        idle();
        Activity detail = openDetail(main, 0);

        detail.findViewById(R.id.trash).performClick();
        // Cancelling the confirmation deletes nothing.
        ShadowDialog.getLatestDialog().findViewById(R.id.negative_button).performClick();
        assertEquals(2, count());

        detail.findViewById(R.id.trash).performClick();
        // Confirming deletes the shown newer picture; the view stays open and moves on to the
        // remaining older one.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        idle();
        assertEquals(1, count());
        assertEquals("older", shownMessage(detail));
        assertFalse(detail.isFinishing());

        detail.findViewById(R.id.trash).performClick();
        // Deleting the last picture closes the detail view.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        idle();
        assertEquals(0, count());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void editedTagsAreWrittenToTheMediaStoreAndTheTagsTabListsThePictureUnderThem() throws Exception {
        MainActivity main = Start.main().get();
        long id = MediaStorePictures.add(App.context(), 1000, "love", "hello");
        idle();
        Activity detail = openDetail(main, 0);

        detail.findViewById(R.id.tagIcons).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText edit = (EditText) dialog.findViewById(R.id.edit);
        // The tag editor opens with the current tags, each followed by a space. Appending "food "
        // gives "love food ", which is saved as "love,food".
        assertEquals("love ", edit.getText().toString());
        edit.append("food ");
        dialog.findViewById(R.id.ok_button).performClick();
        idle();

        Cursor cursor = App.context().getContentResolver().query(uri(id), new String[] { Media.DESCRIPTION }, null, null, null);
        cursor.moveToFirst();
        Tags.Description description = Tags.parseDescription(cursor.getString(0));
        cursor.close();
        assertEquals("love,food", description.tagsString);
        // Editing tags keeps the description's message unchanged.
        assertEquals("hello", description.message);

        main.findViewById(R.id.tags_mode).performClick();
        idle();
        ListView tags = list((ViewGroup) main.findViewById(R.id.content), TagAdapter.class);
        ListAdapter adapter = tags.getAdapter();
        // The known tags come first in their own order: love is the third, food the fourth.
        assertEquals("food", adapter.getItem(3));
        // Tapping the first photo under the "food" tag opens the detail view on the edited
        // picture's id.
        adapter.getView(3, null, tags).findViewById(R.id.photo1).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(id, started.getLongExtra(GalleryDetailViewActivity.EXTRA_IMAGE_ID, -1));
    }

    @Test
    public void shareHandsOnThePictureShownEachTime() throws Exception {
        MainActivity main = Start.main().get();
        long older = MediaStorePictures.add(App.context(), 1000, null, null);
        long newer = MediaStorePictures.add(App.context(), 2000, null, null);
        idle();
        Activity detail = openDetail(main, 0);

        // Page 0 shares the newer picture; after switching to page 1 and idling, the share hands
        // on the older one, so the shared picture follows the current page.
        assertEquals(uri(newer), shareToInstagram(detail));

        pager(detail).setCurrentItem(1);
        idle();
        assertEquals(uri(older), shareToInstagram(detail));
    }

    @Test
    public void editOpensTheEditorOnThePictureShown() throws Exception {
        MainActivity main = Start.main().get();
        MediaStorePictures.add(App.context(), 1000, "food", "older");
        MediaStorePictures.add(App.context(), 2000, null, "newer");
        idle();
        Activity detail = openDetail(main, 0);
        // Page 1 is the older picture, which was added with 1000 and the tag "food".
        pager(detail).setCurrentItem(1);
        idle();

        detail.findViewById(R.id.edit).performClick();

        Intent started = shadowOf(detail).getNextStartedActivity();
        assertEquals(EditPictureActivity.class.getName(), started.getComponent().getClassName());
        CardData card = (CardData) started.getSerializableExtra("card_data");
        // The editor's card carries the shown picture's file path, tags and message, not those of
        // the page first opened.
        assertTrue(card.source.endsWith("/IMG_1000.jpg"));
        assertEquals("food", card.tags);
        assertEquals("older", card.message);
    }

    @Test
    public void thePickerAConversationOpensReturnsTheTappedPicture() throws Exception {
        // Only the app start is needed here; the main activity itself is not used.
        Start.main();
        MediaStorePictures.add(App.context(), 1000, null, null);
        long newer = MediaStorePictures.add(App.context(), 2000, null, null);
        Intent conversation = new Intent(App.context(), MessagesActivity.class)
                .putExtra(MessagesActivity.EXTRA_CONVERSATION_ID, "1")
                .putExtra(MessagesActivity.EXTRA_CONVERSATION_TITLE, "Friends");
        Activity messages = Robolectric.buildActivity(MessagesActivity.class, conversation).setup().get();

        messages.findViewById(R.id.convers_add_gallery_button).performClick();
        // The conversation's gallery button starts an ACTION_PICK for a result, which opens
        // GalleryActivity as a picker.
        Intent pick = shadowOf(messages).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Activity picker = Robolectric.buildActivity(GalleryActivity.class, pick).setup().get();
        idle();

        // Cell 0 is the newest picture. Tapping it in the picker finishes with RESULT_OK and
        // returns that picture's uri, instead of opening the detail view.
        cell((ListView) picker.findViewById(R.id.listView), 0).performClick();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(uri(newer), shadowOf(picker).getResultIntent().getData());
    }
}
