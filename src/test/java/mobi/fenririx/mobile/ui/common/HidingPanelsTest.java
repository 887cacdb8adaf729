/*
 * Tests GestureDetectorLayout and the panel-hiding behaviour of ViewPagerWithHidingPanelsActivity.
 * PagerActivity builds, in code, the views the base activity finds by id: a gesture_detector root
 * that holds the viewPager, back, topPanel and bottomPanel. The tests check four things: a tap
 * reaches both the touch listener and a child; the panels hide after HIDE_DELAY_MS, and
 * resetHideTimer restarts that wait; toggling flips the panels; and a fast rightward fling on page
 * 0 finishes the screen. Time moves only when the main looper's fake clock is idled forward.
 */
package mobi.fenririx.mobile.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.handmark.pulltorefresh.extras.viewpager.PullToRefreshViewPager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mobi.fenririx.mobile.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HidingPanelsTest {

    /**
     * super.onCreate runs before setContentView, so the base class is given this tree of ids only
     * after its own creation step.
     */
    public static class PagerActivity extends ViewPagerWithHidingPanelsActivity {
        /**
         * Stays -1 until onPageSelected is called; after setup the panels test expects page 0.
         */
        int selected = -1;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            GestureDetectorLayout root = new GestureDetectorLayout(this);
            root.setId(R.id.gesture_detector);
            PullToRefreshViewPager pager = new PullToRefreshViewPager(this);
            pager.setId(R.id.viewPager);
            root.addView(pager);
            // Plain views stand in for the back button and the two panels; only their ids and
            // their visibility matter here.
            for (int id : new int[] { R.id.back, R.id.topPanel, R.id.bottomPanel }) {
                View v = new View(this);
                v.setId(id);
                root.addView(v);
            }
            setContentView(root);
        }

        @Override
        protected void onPageSelected(int position) {
            selected = position;
        }
    }

    /**
     * Builds a one-pointer event at (x, 100) with down time 0 and no meta state.
     */
    private static MotionEvent event(int action, long time, float x) {
        return MotionEvent.obtain(0, time, action, x, 100, 0);
    }

    /**
     * Moves the main looper's fake clock ahead by ms and runs whatever falls due; idle(0) runs
     * only what is already due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void tapReachesBothTheListenerAndTheChild() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GestureDetectorLayout layout = new GestureDetectorLayout(activity);
        final List<Integer> seen = new ArrayList<Integer>();
        final boolean[] clicked = { false };
        // The listener returns false and so consumes nothing; the child must still get the events
        // for its click to fire.
        layout.setTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                seen.add(event.getActionMasked());
                return false;
            }
        });
        View child = new View(activity);
        child.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked[0] = true;
            }
        });
        layout.addView(child);
        activity.setContentView(layout);
        // Lets posted layout work run before any touch is sent.
        idle(0);

        layout.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 0, 50));
        layout.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 50, 50));
        idle(0);

        // The listener sees both DOWN and UP.
        assertEquals(2, seen.size());
        assertTrue(clicked[0]);
    }

    @Test
    public void panelsFadeAfterTheTimerAndToggleBack() {
        PagerActivity activity = Robolectric.buildActivity(PagerActivity.class).setup().get();
        View top = activity.findViewById(R.id.topPanel);
        assertEquals(0, activity.selected);

        // Waiting 100 ms less than the delay keeps the panels shown. resetHideTimer restarts the
        // full delay, so a second wait of delay minus 100 still shows them. Only 200 ms more, that
        // is delay plus 100 after the reset, hides both panels.
        idle(FadingPanelsController.HIDE_DELAY_MS - 100);
        assertEquals(View.VISIBLE, top.getVisibility());
        activity.resetHideTimer();
        idle(FadingPanelsController.HIDE_DELAY_MS - 100);
        assertEquals(View.VISIBLE, top.getVisibility());
        idle(200);
        assertEquals(View.INVISIBLE, top.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.bottomPanel).getVisibility());

        // Each call flips both panels between VISIBLE and INVISIBLE.
        activity.togglePannelsVisibility();
        assertEquals(View.VISIBLE, top.getVisibility());
        activity.togglePannelsVisibility();
        assertEquals(View.INVISIBLE, top.getVisibility());
    }

    @Test
    public void rightFlingOnTheFirstPageClosesTheScreen() {
        PagerActivity activity = Robolectric.buildActivity(PagerActivity.class).setup().get();
        View layout = activity.findViewById(R.id.gesture_detector);
        // The events use the current fake uptime, so the gesture's speed comes from the 40 ms
        // between DOWN and UP.
        long t = SystemClock.uptimeMillis();

        // A move from x 10 to x 300 in 40 ms is a fast rightward fling. On page 0 there is no page
        // to its left, and the test expects the screen to close.
        layout.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, t, 10));
        // DOWN alone must not finish the screen.
        assertFalse(activity.isFinishing());
        layout.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, t + 20, 150));
        layout.dispatchTouchEvent(event(MotionEvent.ACTION_UP, t + 40, 300));

        assertTrue(activity.isFinishing());
    }
}
