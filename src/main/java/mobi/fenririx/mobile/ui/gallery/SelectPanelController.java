/*
 * Keeps one select-mode flag and mirrors it in the toggle's checked state and the delete button's
 * visibility. Only real changes are reported, to a single listener.
 */
package mobi.fenririx.mobile.ui.gallery;

import android.view.View;
import android.widget.Checkable;

import mobi.fenririx.mobile.common.R;

/**
 * The select panel of a gallery view: the toggleSelectMode_button switches select mode on and off,
 * and the delete_button shows only in select mode. The listener hears each change.
 */
public class SelectPanelController {

	public interface Listener {
		void onSelectModeChanged(boolean selectMode);
	}

	private final View toggleButton;
	private final View deleteButton;
	private Listener listener;
	private boolean selectMode;

	public SelectPanelController(View view) {
		toggleButton = view.findViewById(R.id.toggleSelectMode_button);
		deleteButton = view.findViewById(R.id.delete_button);
		// A click flips the flag through setSelectMode, so the listener hears clicks the same way
		// as changes made in code.
		toggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectMode(!selectMode);
			}
		});
		// Brings the views in line with the initial off state.
		updateViews();
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public boolean getSelectMode() {
		return selectMode;
	}

	public void setSelectMode(boolean selectMode) {
		// Setting the current value again calls no listener but still refreshes the views.
		if (this.selectMode != selectMode) {
			this.selectMode = selectMode;
			if (listener != null) {
				listener.onSelectModeChanged(selectMode);
			}
		}
		updateViews();
	}

	private void updateViews() {
		((Checkable) toggleButton).setChecked(selectMode);
		deleteButton.setVisibility(selectMode ? View.VISIBLE : View.GONE);
	}
}
