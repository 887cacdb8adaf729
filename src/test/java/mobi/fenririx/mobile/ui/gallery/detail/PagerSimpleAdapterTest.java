/*
 * Checks PagerSimpleAdapter, which pages media-store pictures newest first for the detail screen.
 * Pictures are added through MediaStorePictures. The tests read the mapping between positions and
 * ids, and the tags and message parsed back from each description. They also wait for a page's
 * picture to be decoded in the background and check what updateAdapters picks up after the store
 * changes. The second test covers the tag filter given as the third constructor argument, and
 * pictures whose file is gone.
 */
package mobi.fenririx.mobile.ui.gallery.detail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore.Images.Media;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;

import mobi.fenririx.mobile.common.R;
import mobi.fenririx.mobile.model.card.Tags;
import mobi.fenririx.mobile.ui.gallery.MediaStorePictures;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PagerSimpleAdapterTest {

    private Activity activity;

    @Before
    public void setUp() {
        MediaStorePictures.register();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void pagesThePicturesNewestFirstAndFollowsDeletesAndTagEdits() throws Exception {
        long older = MediaStorePictures.add(activity, 1000, "food", "dinner");
        long newer = MediaStorePictures.add(activity, 2000, null, null);
        // A null third argument means no tag filter.
        PagerSimpleAdapter adapter = new PagerSimpleAdapter(activity, null, null);

        assertEquals(2, adapter.getCount());
        assertEquals(newer, adapter.getItemId(0));
        // getImageIndex maps an id back to its position: older is at 1 because pages run newest
        // first. It gives -1 for an id that is not listed.
        assertEquals(1, adapter.getImageIndex(older));
        assertArrayEquals(new String[] { "food" }, adapter.getTags(1));
        assertEquals("dinner", adapter.getMessage(1));
        // A picture stored without tags gives null, not an empty array.
        assertNull(adapter.getTags(0));

        // A page shows its picture once the loader has decoded it.
        ImageView image = (ImageView) adapter.getView(0, null, new FrameLayout(activity)).findViewById(R.id.zoomable_image);
        // Polls up to 500 times at 10 ms each, about five seconds. Each pass idles the main looper
        // so the decoded picture can be handed to the view.
        for (int i = 0; i < 500 && image.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(image.getDrawable());

        // The detail screen writes edited tags into the description and deletes by id.
        ContentValues values = new ContentValues();
        values.put(Media.DESCRIPTION, Tags.serializeDescription("love,sea", "hi"));
        activity.getContentResolver().update(Media.EXTERNAL_CONTENT_URI, values, "_id=?", new String[] { Long.toString(newer) });
        // The adapter sees changes to the store only when updateAdapters reads it again.
        adapter.updateAdapters();
        assertArrayEquals(new String[] { "love", "sea" }, adapter.getTags(0));
        assertEquals("hi", adapter.getMessage(0));

        activity.getContentResolver().delete(Media.EXTERNAL_CONTENT_URI, "_id=?", new String[] { Long.toString(newer) });
        adapter.updateAdapters();
        assertEquals(1, adapter.getCount());
        assertEquals(-1, adapter.getImageIndex(newer));
    }

    @Test
    public void aTagFilterMatchesPartOfTheTagsAndPicturesWithoutAFileAreLeftOut() throws Exception {
        long cats = MediaStorePictures.add(activity, 1000, "cats,food", null);
        long dogs = MediaStorePictures.add(activity, 2000, "dogs", null);
        long gone = MediaStorePictures.add(activity, 3000, "cat", null);
        Cursor cursor = activity.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, new String[] { Media.DATA }, "_id=?", new String[] { Long.toString(gone) }, null);
        cursor.moveToFirst();
        // Removes the file but keeps its row, so the store still lists a picture the adapter
        // cannot load.
        new File(cursor.getString(0)).delete();
        cursor.close();

        // "cat" matches "cats" in "cats,food", since part of a tag is enough, but not "dogs". The
        // picture tagged exactly "cat" is left out because its file is gone, so the count is 1.
        PagerSimpleAdapter adapter = new PagerSimpleAdapter(activity, null, "cat");
        assertEquals(1, adapter.getCount());
        assertEquals(0, adapter.getImageIndex(cats));
        assertEquals(-1, adapter.getImageIndex(dogs));
        assertEquals(-1, adapter.getImageIndex(gone));
    }
}
