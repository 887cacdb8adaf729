/*
 * Hosts IntroduceYourselfDialog as a standalone screen. It shows the dialog when created and
 * finishes when the dialog is dismissed. It also passes activity results to the dialog, so the
 * dialog can handle the results of activities it started.
 */
package mobi.fenririx.mobile.ui.dialogs.introduce;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import mobi.fenririx.mobile.ui.common.BcamDefaultActivity;

public class IntroduceYourselfActivity extends BcamDefaultActivity {

	private IntroduceYourselfDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only one dialog exists, so onCreateDialog ignores the id.
		showDialog(1);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		dialog = new IntroduceYourselfDialog(this);
		dialog.setOnDismissListener(onDialogDismissListener);
		return dialog;
	}

	private DialogInterface.OnDismissListener onDialogDismissListener = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			// Dismissing the dialog ends the activity, so no empty screen is left behind.
			finish();
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		dialog.onActivityResult(this, requestCode, resultCode, data);
	}
}
