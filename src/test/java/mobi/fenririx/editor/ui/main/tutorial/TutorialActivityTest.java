/*
 * Checks the two-page tutorial. The pager starts on the first lesson picture with a next button,
 * one click moves to the second page and swaps the button to done, and a second click finishes the
 * activity. shownPicture tells which page is visible by matching a child's left edge to the
 * pager's scroll offset.
 */
package mobi.fenririx.editor.ui.main.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mobi.fenririx.editor.R;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

	@Test
	public void nextShowsTheSecondPageAndDoneFinishes() {
		TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		ImageView button = (ImageView) activity.findViewById(R.id.button);

		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		assertEquals(R.drawable.tutorial_lesson_1, shownPicture(pager));
		assertEquals(R.drawable.button_text_next, shadowOf(button.getDrawable()).getCreatedFromResId());

		button.performClick();
		// The click asks for a page change, and idling the main looper lets the pager settle
		// before its current item and the button drawable are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(R.drawable.button_done, shadowOf(button.getDrawable()).getCreatedFromResId());
		assertFalse(activity.isFinishing());

		button.performClick();
		assertTrue(activity.isFinishing());
	}

	/** The picture of the page the pager shows now. */
	private static int shownPicture(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			ImageView image = (ImageView) pager.getChildAt(i).findViewById(R.id.image);
			// The visible page is the child whose left edge equals the pager's horizontal scroll.
			// For example, before any paging the scroll is 0, so the child laid out at left 0 is
			// picked.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return shadowOf(image.getDrawable()).getCreatedFromResId();
			}
		}
		// Resource ids are never 0, so reaching this line makes the caller's assertEquals fail.
		return 0;
	}
}
