/*
 * A base class holding only the host activity, which onAddedToActivity sets. The remaining hooks
 * are empty and are named after the activity callbacks; the host decides when each one runs.
 */
package mobi.fenririx.common.segment;

import android.app.Activity;
import android.os.Bundle;

/**
 * A part of a screen with a fragment-like life. The activity that hosts it passes its own
 * lifecycle calls on to it; the hooks here do nothing, subclasses override those they need.
 */
public abstract class Segment {
    private Activity activity;

    /**
     * Called once by the host before any other call, so getActivity() is set from then on.
     */
    public void onAddedToActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Null until onAddedToActivity.
     */
    public Activity getActivity() {
        return activity;
    }

    /**
     * Empty by default, like every hook below, so a subclass overrides just the ones it needs.
     */
    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Segments of one host write into the same bundle, so each needs keys of its own.
     */
    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
    }
}
