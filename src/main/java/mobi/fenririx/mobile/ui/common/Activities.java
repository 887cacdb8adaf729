/*
 * Pairs startActivity and finish with the app's fixed enter and exit animations, so every screen
 * opens and closes alike.
 */
package mobi.fenririx.mobile.ui.common;

import android.app.Activity;
import android.content.Intent;

import mobi.fenririx.mobile.common.R;

/**
 * Starts and finishes activities with the app's transitions: a new screen slides in from the right,
 * a finished one slides out to the right.
 */
public final class Activities {

    private Activities() {
    }

    public static void startActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
        // must follow startActivity to apply to that transition
        activity.overridePendingTransition(R.anim.pull_in_from_right, R.anim.fade_out);
    }

    public static void finishActivity(Activity activity) {
        activity.finish();
        // As with startActivity, overridePendingTransition must come right after finish to replace
        // the closing animation.
        activity.overridePendingTransition(R.anim.fade_in, R.anim.pull_out_to_right);
    }
}
