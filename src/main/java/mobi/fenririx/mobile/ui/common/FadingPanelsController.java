/*
 * Keeps a list of views that are shown and hidden as one with fades, plus a visible flag. Every
 * show restarts a HIDE_DELAY_MS countdown on the main-thread handler, which ends in hidePanels,
 * and hidePanels cancels any countdown still pending. Because visible starts true and no timer is
 * posted at construction, panels stay up until the caller first calls showPanels,
 * togglePanelsVisibility or resetHideTimer.
 */
package mobi.fenririx.mobile.ui.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;
import java.util.List;

import mobi.fenririx.mobile.common.R;

/**
 * Shows and hides a screen's panels together with a fade. Shown panels fade out by themselves
 * HIDE_DELAY_MS after they were shown or the hide timer was last reset.
 */
public class FadingPanelsController {

    static final long HIDE_DELAY_MS = 3000;

    private final Context context;
    private final List<View> panels = new ArrayList<View>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Starts true, so the first showPanels skips the fade-in and only starts the timer.
     */
    private boolean visible = true;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hidePanels();
        }
    };

    public FadingPanelsController(Context context) {
        this.context = context;
    }

    /**
     * Adds the activity's view with the given id; an id the layout lacks is skipped.
     */
    public void addView(Activity activity, int id) {
        View v = activity.findViewById(id);
        if (v != null) {
            panels.add(v);
        }
    }

    public void showPanels() {
        // Panels already shown are not faded in again; only the timer restarts.
        if (!visible) {
            visible = true;
            for (View v : panels) {
                v.setVisibility(View.VISIBLE);
                v.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));
            }
        }
        doResetHideTimer();
    }

    private void hidePanels() {
        // Cancelled first so that a hide triggered by toggling leaves no timer to fire later.
        handler.removeCallbacks(hideRunnable);
        if (!visible) {
            return;
        }
        visible = false;
        for (View v : panels) {
            // The fade still plays on the invisible view.
            v.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));
            // INVISIBLE, not GONE, keeps the panels' space in the layout.
            v.setVisibility(View.INVISIBLE);
        }
    }

    public void togglePanelsVisibility() {
        if (visible) {
            hidePanels();
        } else {
            showPanels();
        }
    }

    /**
     * Restarts the hide timer while the panels are shown, so a tap on a panel keeps it up.
     */
    public void resetHideTimer() {
        if (visible) {
            doResetHideTimer();
        }
    }

    /**
     * Restarts the hide timer whether the panels are shown or not.
     */
    public void doResetHideTimer() {
        // Removing before posting keeps at most one hide pending, so repeated resets push the hide
        // back rather than stacking. While the panels are hidden, the later hide finds visible
        // false and does nothing.
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, HIDE_DELAY_MS);
    }
}
