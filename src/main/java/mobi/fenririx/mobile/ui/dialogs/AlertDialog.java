/*
 * The setters only store fields. Dialog runs onCreate on the first show, and it reads those fields
 * once to fill R.layout.alert_dialog, so later changes do not reach a dialog already created.
 * Parts left unset are hidden: a null message, a 0 layout, or a 0 button text; with no button text
 * the whole button row goes. Clicks pass through two fixed View listeners that call the
 * DialogInterface listeners with BUTTON_POSITIVE or BUTTON_NEGATIVE.
 */
package mobi.fenririx.mobile.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mobi.fenririx.mobile.common.R;

/**
 * The app's confirmation dialog: an optional message, an optional content layout and up to two
 * buttons. A button calls its listener (if any) and then closes the dialog; the negative button can
 * be told to leave closing to its listener. Everything is set before the dialog is first shown.
 */
public class AlertDialog extends Dialog {

	private CharSequence message;
	/**
	 * 0 means no content; the content area is then hidden.
	 */
	private int contentLayoutId;
	private ViewGroup.LayoutParams contentLayoutParams;

	/**
	 * String resource ids; 0 hides that button.
	 */
	private int positiveTextId;
	private DialogInterface.OnClickListener positiveListener;
	private int negativeTextId;
	private DialogInterface.OnClickListener negativeListener;
	private boolean dismissOnNegativeButtonClick = true;

	public AlertDialog(Context context) {
		super(context, R.style.DialogTheme);
	}

	public AlertDialog setMessage(int messageId) {
		// getText keeps any styling in the string resource.
		return setMessage(getContext().getText(messageId));
	}

	public AlertDialog setMessage(CharSequence message) {
		this.message = message;
		return this;
	}

	/**
	 * listener may be null; the button then only closes the dialog.
	 */
	public AlertDialog setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
		positiveTextId = textId;
		positiveListener = listener;
		return this;
	}

	public AlertDialog setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
		negativeTextId = textId;
		negativeListener = listener;
		return this;
	}

	/**
	 * The layout is inflated into the dialog in onCreate, so subclasses find its views after
	 * super.onCreate.
	 */
	public void setContent(int layoutId) {
		contentLayoutId = layoutId;
	}

	/**
	 * Used only together with a content layout, where it replaces the params the inflater
	 * produced.
	 */
	public void setContentLayoutParams(ViewGroup.LayoutParams layoutParams) {
		contentLayoutParams = layoutParams;
	}

	public void setDismissOnNegativeButtonClick(boolean dismiss) {
		dismissOnNegativeButtonClick = dismiss;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, which search it.
		setContentView(R.layout.alert_dialog);

		TextView messageView = (TextView) findViewById(R.id.message);
		if (message != null) {
			messageView.setText(message);
		} else {
			messageView.setVisibility(View.GONE);
		}

		ViewGroup content = (ViewGroup) findViewById(R.id.dialogContent);
		if (contentLayoutId != 0) {
			// The content group is passed as parent without attaching, so the layout's root params
			// are read against that group before it is added below.
			View view = LayoutInflater.from(getContext()).inflate(contentLayoutId, content, false);
			if (contentLayoutParams != null) {
				view.setLayoutParams(contentLayoutParams);
			}
			content.addView(view);
		} else {
			content.setVisibility(View.GONE);
		}

		bindButton(R.id.positive_button, positiveTextId, onPositiveClickListener);
		bindButton(R.id.negative_button, negativeTextId, onNegativeClickListener);
		// Hides the row that holds both buttons, so no empty strip is left.
		if (positiveTextId == 0 && negativeTextId == 0) {
			findViewById(R.id.buttonContent).setVisibility(View.GONE);
		}
	}

	/**
	 * A 0 text id hides the button and leaves it without a click listener.
	 */
	private void bindButton(int buttonId, int textId, View.OnClickListener listener) {
		TextView button = (TextView) findViewById(buttonId);
		if (textId != 0) {
			button.setText(textId);
			button.setOnClickListener(listener);
		} else {
			button.setVisibility(View.GONE);
		}
	}

	private final View.OnClickListener onPositiveClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (positiveListener != null) {
				positiveListener.onClick(AlertDialog.this, DialogInterface.BUTTON_POSITIVE);
			}
			// Dismissing after the listener lets the listener run while the dialog is still
			// showing.
			dismiss();
		}
	};

	private final View.OnClickListener onNegativeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (negativeListener != null) {
				negativeListener.onClick(AlertDialog.this, DialogInterface.BUTTON_NEGATIVE);
			}
			// With dismissing turned off, the negative listener alone decides whether the dialog
			// closes.
			if (dismissOnNegativeButtonClick) {
				dismiss();
			}
		}
	};
}
