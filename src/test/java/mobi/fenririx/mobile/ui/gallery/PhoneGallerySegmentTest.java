/*
 * Checks PhoneGallerySegment's grid and tag list over pictures added through MediaStorePictures.
 * show builds a segment in the given mode and gives it the activity and a listener that records
 * tapped ids. It then sets the segment's view as the activity's content and idles the main looper
 * so loading completes. Tests assert the order in which taps are reported, the select-mode delete
 * flow with its confirm dialog, and the tag rows with their counts and thumbnails.
 */
package mobi.fenririx.mobile.ui.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore.Images.Media;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.fenririx.mobile.common.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PhoneGallerySegmentTest {

    private Activity activity;
    /**
     * Ids in the order the segment reported plain taps; long taps and double taps are not
     * recorded.
     */
    private final List<Long> clicked = new ArrayList<Long>();

    private final OnItemClickListener listener = new OnItemClickListener() {
        @Override
        public void onItemClick(long id, Bitmap returnedThumbnail) {
            clicked.add(id);
        }

        @Override
        public void onItemLongClick(long id) {
        }

        @Override
        public void onItemDoubleTap(long id, Bitmap bitmap) {
        }
    };

    @Before
    public void setUp() {
        // Registered before the activity is built, so the segment's first query finds the
        // provider.
        MediaStorePictures.register();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private View show(int mode) {
        // The activity and the listener are set before createView builds the view.
        PhoneGallerySegment segment = new PhoneGallerySegment(mode);
        segment.onAddedToActivity(activity);
        segment.setOnGalleryItemClickListener(listener);
        View view = segment.createView(activity, activity.getLayoutInflater());
        activity.setContentView(view);
        // Idling runs the posted loading work, so list rows exist before cells are read from them.
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    private static View cell(View view, int index) {
        ListView list = (ListView) view.findViewById(R.id.listView);
        // The grid is a ListView of rows three cells wide. For example, index 4 is row 4 / 3 = 1,
        // cell 4 % 3 = 1.
        ViewGroup row = (ViewGroup) list.getChildAt(index / 3);
        return row.getChildAt(index % 3);
    }

    @Test
    public void theGridListsThePicturesNewestFirstAndATapReportsThePicture() throws Exception {
        long oldest = MediaStorePictures.add(activity, 1000, null, null);
        long newest = MediaStorePictures.add(activity, 3000, null, null);
        // Added in the order 1000, 3000, 2000, so the expected taps 3000, 2000, 1000 follow
        // dateAdded rather than insertion order.
        long middle = MediaStorePictures.add(activity, 2000, null, null);

        View view = show(PhoneGallerySegment.GALLERY_MODE_GRID);
        for (int i = 0; i < 3; i++) {
            cell(view, i).performClick();
        }
        assertEquals(Arrays.asList(newest, middle, oldest), clicked);
    }

    @Test
    public void selectModeDeletesTheCheckedPicturesAfterTheConfirm() throws Exception {
        MediaStorePictures.add(activity, 1000, null, null);
        long second = MediaStorePictures.add(activity, 2000, null, null);
        MediaStorePictures.add(activity, 3000, null, null);
        View view = show(PhoneGallerySegment.GALLERY_MODE_GRID);
        View deleteButton = view.findViewById(R.id.delete_button);
        // The delete button is hidden as GONE outside select mode.
        assertEquals(View.GONE, deleteButton.getVisibility());

        view.findViewById(R.id.toggleSelectMode_button).performClick();
        assertEquals(View.VISIBLE, deleteButton.getVisibility());
        // Nothing checked yet: no confirm dialog.
        deleteButton.performClick();
        assertNull(ShadowDialog.getLatestDialog());

        cell(view, 0).performClick();
        // In select mode a tap checks a cell instead of reporting it. Cells 0 and 2 are the newest
        // and the oldest picture.
        cell(view, 2).performClick();
        assertEquals(0, clicked.size());
        deleteButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        // Idling lets the deletion and the grid reload run before the store is queried.
        shadowOf(Looper.getMainLooper()).idle();

        Cursor cursor = activity.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, new String[] { Media._ID }, null, null, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        // Only the middle picture, added at 2000, survives the delete.
        assertEquals(second, cursor.getLong(0));
        cursor.close();

        // The grid reloads, out of select mode: a tap reports the picture again.
        assertEquals(View.GONE, deleteButton.getVisibility());
        cell(view, 0).performClick();
        assertEquals(Arrays.asList(second), clicked);
    }

    @Test
    public void theTagsListGroupsPicturesByTheirTagsWithTheCounts() throws Exception {
        long olderFood = MediaStorePictures.add(activity, 1000, "food,cats", "dinner");
        long newerFood = MediaStorePictures.add(activity, 2000, "food", null);
        MediaStorePictures.add(activity, 3000, "love", null);
        MediaStorePictures.add(activity, 4000, null, "no tags here");

        View view = show(PhoneGallerySegment.GALLERY_MODE_TAGS);
        ListView list = (ListView) view.findViewById(R.id.listView);
        ListAdapter adapter = list.getAdapter();

        // The twelve known tags first, in their order, then the others.
        assertEquals(13, adapter.getCount());
        // The known tags are listed even with no pictures, e.g. "friends" reads "No photos".
        // "cats" is the only other tag, which gives 12 + 1 = 13 rows. The picture with no tags
        // appears in no row.
        assertEquals(Arrays.asList("friends", "family", "love", "food"), Arrays.asList(adapter.getItem(0), adapter.getItem(1), adapter.getItem(2), adapter.getItem(3)));
        assertEquals("cats", adapter.getItem(12));
        assertEquals("No photos", countText(adapter, list, 0));
        assertEquals("1 photo", countText(adapter, list, 2));
        assertEquals("2 photos", countText(adapter, list, 3));
        assertEquals("1 photo", countText(adapter, list, 12));

        View foodRow = adapter.getView(3, null, list);
        // "food" has two pictures, so its third slot is INVISIBLE. Its slots run newest first, as
        // the reported ids show.
        assertEquals(View.INVISIBLE, foodRow.findViewById(R.id.photo3).getVisibility());
        foodRow.findViewById(R.id.photo1).performClick();
        foodRow.findViewById(R.id.photo2).performClick();
        assertEquals(Arrays.asList(newerFood, olderFood), clicked);
    }

    private static String countText(ListAdapter adapter, ListView list, int position) {
        // Builds the row at this position and returns the text of its count view.
        return ((TextView) adapter.getView(position, null, list).findViewById(R.id.count)).getText().toString();
    }
}
