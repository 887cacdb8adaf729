/*
 * Each show() asks CustomToast for a toast with the share progress label and shows it over the
 * given activity.
 */
package mobi.fenririx.mobile.ui.dialogs.share;

import android.app.Activity;

import mobi.fenririx.mobile.common.R;
import mobi.fenririx.mobile.ui.common.CustomToast;

/**
 * Tells the user that the picture is on its way to the app's service.
 */
public class Popup {
	private final Activity activity;

	public Popup(Activity activity) {
		this.activity = activity;
	}

	public void show() {
		CustomToast.create(activity, R.string.editCard_share_dialog_progress_label).show();
	}
}
