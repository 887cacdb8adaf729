/*
 * Builds its dialog from a message and two buttons in onCreateDialog, shown from onCreate. Rate
 * calls openStorePage, which PlusDialogActivity also uses, and AlertDialog then dismisses. The
 * dismiss listener finishes the activity whichever button closed it.
 */
package mobi.fenririx.mobile.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import mobi.fenririx.common.Log;
import mobi.fenririx.mobile.common.R;
import mobi.fenririx.mobile.ui.common.BcamDefaultActivity;

/**
 * Hosts the prompt to rate the app. Rate opens the app's store page; either button closes the
 * prompt, and closing it finishes the activity.
 */
public class RateDialogActivity extends BcamDefaultActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showDialog(1);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = new AlertDialog(this);
		dialog.setMessage(R.string.rateDialog_message);
		dialog.setPositiveButton(R.string.rateDialog_rate, onRateClickListener);
		// No gets no listener, so it only dismisses.
		dialog.setNegativeButton(R.string.rateDialog_no, null);
		dialog.setOnDismissListener(onDialogDismissListener);
		return dialog;
	}

	private final DialogInterface.OnClickListener onRateClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			openStorePage(RateDialogActivity.this);
		}
	};

	private final DialogInterface.OnDismissListener onDialogDismissListener = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			finish();
		}
	};

	/**
	 * Opens the store's page of this app, where it can be rated.
	 */
	static void openStorePage(Activity activity) {
		// A market link is handled by a store app, and the package name makes it this app's page.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
		try {
			// startActivity throws ActivityNotFoundException when no app takes market links; it is
			// logged and nothing opens, while the callers still dismiss their dialog.
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// no store app on the device
			Log.e(e);
		}
	}
}
