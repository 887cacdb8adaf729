package mobi.fenririx.editor.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;

import mobi.fenririx.editor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnTheGridWithItsTabSelected() {
        MainActivity activity = Start.main().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.content);
        assertTrue(activity.findViewById(R.id.grid_mode).isSelected());
        assertEquals(View.GONE, activity.findViewById(R.id.profile).getVisibility());
        assertEquals(5, pager.getAdapter().getCount());
    }
}
