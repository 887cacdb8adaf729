/*
 * Only a constructor passing the activity to LogInDialog, so all behaviour is LogInDialog's own.
 */
package mobi.fenririx.mobile.ui.dialogs;

import android.app.Activity;

import mobi.fenririx.editor.ui.common.dialog.LogInDialog;

/**
 * The sign-in offer under the name the editor uses; LogInDialog does the work.
 */
public class LogInAndGetDialog extends LogInDialog {

	public LogInAndGetDialog(Activity activity) {
		super(activity);
	}
}
