/*
 * setMessage stores a string id that onCreate puts on progress_label; with 0 the layout's own text
 * stays.
 */
package mobi.fenririx.mobile.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import mobi.fenririx.mobile.common.R;

/**
 * A spinner with a one-line message, which is set before the dialog is first shown.
 */
public class ProgressDialog extends Dialog {

	private int messageId;

	public ProgressDialog(Context context) {
		super(context, R.style.DialogTheme);
	}

	public void setMessage(int messageId) {
		this.messageId = messageId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.progress_dialog);
		if (messageId != 0) {
			((TextView) findViewById(R.id.progress_label)).setText(messageId);
		}
	}
}
