/*
 * A shared Activity base whose only addition is a finish that plays the app's closing animation.
 */
package mobi.fenririx.mobile.ui.common;

import android.app.Activity;

/**
 * Base activity of the app's screens.
 */
public abstract class BcamDefaultActivity extends Activity {

    /**
     * Finishes with the same slide-out transition as Activities.finishActivity.
     */
    protected void finishWithAnimation() {
        Activities.finishActivity(this);
    }
}
