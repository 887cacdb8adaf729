/*
 * onCreate asks for dialog 1 through the managed-dialog API. onCreateDialog builds an AlertDialog
 * with a content layout and a Later button. The +1 button inside that content is wired in an
 * anonymous subclass's onCreate, once the content exists. Every way the dialog closes ends in the
 * dismiss listener, which finishes the activity.
 */
package mobi.fenririx.mobile.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import mobi.fenririx.mobile.common.R;
import mobi.fenririx.mobile.ui.common.BcamDefaultActivity;

/**
 * Hosts the prompt to give the app a +1. The +1 button opens the app's store page, where the +1
 * is given; it and Later close the prompt, and closing it finishes the activity.
 */
public class PlusDialogActivity extends BcamDefaultActivity {

	/**
	 * Kept so the +1 listener can dismiss the dialog.
	 */
	private AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreateDialog ignores the id and builds the same dialog for any value.
		showDialog(1);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		dialog = new AlertDialog(this) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				// the content is inflated by now
				findViewById(R.id.plus_one_button1).setOnClickListener(onPlusOneClickListener);
			}
		};
		dialog.setContent(R.layout.plus_dialog_content);
		// With no listener, Later only closes the dialog, and the dismiss listener then finishes
		// the activity.
		dialog.setNegativeButton(R.string.later_dialog_button, null);
		dialog.setOnDismissListener(onDialogDismissListener);
		return dialog;
	}

	private final View.OnClickListener onPlusOneClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			RateDialogActivity.openStorePage(PlusDialogActivity.this);
			// The store page is requested first; dismissing then finishes this activity behind it.
			dialog.dismiss();
		}
	};

	private final DialogInterface.OnDismissListener onDialogDismissListener = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			// Also reached when the dialog is cancelled, since cancel dismisses it.
			finish();
		}
	};
}
