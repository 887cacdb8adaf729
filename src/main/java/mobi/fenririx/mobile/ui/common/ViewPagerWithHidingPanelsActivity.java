/*
 * Abstract base for pager screens with a back button and top and bottom panels that fade. All
 * wiring happens in onContentChanged, so a subclass layout must contain back, viewPager (a
 * PullToRefreshViewPager), topPanel, bottomPanel and gesture_detector (a GestureDetectorLayout).
 * Page events are forwarded to overridable hooks that do nothing by default. Touches on the
 * gesture layout feed a detector that closes the screen on a rightward fling while the first page
 * is showing.
 */
package mobi.fenririx.mobile.ui.common;

import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.handmark.pulltorefresh.extras.viewpager.PullToRefreshViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import mobi.fenririx.common.Ui;
import mobi.fenririx.mobile.common.R;

public abstract class ViewPagerWithHidingPanelsActivity extends BcamDefaultActivity {

    private final View.OnClickListener onBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.pull_out_to_right);
        }
    };

    /**
     * Passes each pager event to the protected hooks below, so subclasses override methods instead
     * of registering listeners.
     */
    private final ViewPager.OnPageChangeListener onPageChangedListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            ViewPagerWithHidingPanelsActivity.this.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            ViewPagerWithHidingPanelsActivity.this.onPageSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            ViewPagerWithHidingPanelsActivity.this.onPageScrollStateChanged(state);
        }
    };

    protected FadingPanelsController fadingPanelsController;
    protected PullToRefreshViewPager viewPagerPullToRefresh;
    private GestureDetector gestureDetector;

    /**
     * Runs whenever the content view is set, so the views above exist here. Each call rebuilds the
     * panel controller and the gesture detector.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();

        findViewById(R.id.back).setOnClickListener(onBackClickListener);

        viewPagerPullToRefresh = (PullToRefreshViewPager)findViewById(R.id.viewPager);

        ViewPager viewPager = viewPagerPullToRefresh.getRefreshableView();
        viewPager.setOnPageChangeListener(onPageChangedListener);
        viewPager.setPageMargin(Ui.toPixels(this, 10.0f));

        // Pull-to-refresh is set to MANUAL_REFRESH_ONLY, so the user cannot trigger a refresh by
        // pulling; only code can start one.
        viewPagerPullToRefresh.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);

        fadingPanelsController = new FadingPanelsController(this);
        fadingPanelsController.addView(this, R.id.topPanel);
        fadingPanelsController.addView(this, R.id.bottomPanel);

        GestureDetectorLayout gestureDetectorLayout = (GestureDetectorLayout) findViewById(R.id.gesture_detector);
        gestureDetector = new GestureDetector(this, onGestureListener);
        // Double-tap and long-press are switched off, leaving the detector to handle flings.
        gestureDetector.setOnDoubleTapListener(null);
        gestureDetector.setIsLongpressEnabled(false);

        gestureDetectorLayout.setTouchListener(onTouchListener);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reports the current page as selected on every resume, so a subclass sees the current
        // page even when no page-change event has fired.
        final int currentItem = viewPagerPullToRefresh.getRefreshableView().getCurrentItem();
        onPageSelected(currentItem);
        fadingPanelsController.showPanels();
    }

    protected void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
    }

    protected void onPageSelected(int position) {
    }

    protected void onPageScrollStateChanged(int state) {
    }

    private final GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            float dx = e2.getX() - e1.getX();
            float dy = e2.getY() - e1.getY();

            // a horizontal swipe to the right on the first page closes the screen
            if (Math.abs(velocityX) > Math.abs(velocityY) && velocityX > 0 &&
                    Math.abs(dx) > Math.abs(dy) && dx > 0 &&
                    ViewPagerWithHidingPanelsActivity.this.viewPagerPullToRefresh.getRefreshableView().getCurrentItem() == 0) {
                ViewPagerWithHidingPanelsActivity.this.finishWithAnimation();
            }
            // Returns true for every fling, whether or not the screen closes.
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true makes onTouchEvent report the down event as handled.
            return true;
        }
    };

    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }
    };

    /**
     * Shows or hides both panels for subclasses.
     */
    protected void togglePannelsVisibility() {
        fadingPanelsController.togglePanelsVisibility();
    }

    protected void resetHideTimer() {
        fadingPanelsController.resetHideTimer();
    }

    protected ViewPager getViewPager() {
        return viewPagerPullToRefresh.getRefreshableView();
    }

}
