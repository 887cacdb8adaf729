/*
 * Shows a connection-lost view whose whole layout acts as a retry button. A tap checks App's
 * online state. When online it calls the OnRetryListener registered through setOnRetryListener.
 * When offline it opens an alert that offers to open the system settings screen. The listener must
 * be set before the user taps, or an online tap only trips the debug assertion.
 */
package mobi.fenririx.editor.ui.common;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mobi.fenririx.common.AssertDebug;
import mobi.fenririx.editor.R;
import mobi.fenririx.editor.common.App;
import mobi.fenririx.mobile.ui.dialogs.AlertDialog;

public class ConnectionFragment extends Fragment {

	public static interface OnRetryListener {
		public void onRetry();
	}

	public OnRetryListener onRetryListenerDelegate;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the root's layout attributes are not resolved against a
		// container.
		return inflater.inflate(R.layout.connection_fragment, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Wired here rather than in onCreateView because getView() only returns the inflated view
		// once onCreateView has returned.
		View allConnectionLayout = getView().findViewById(R.id.all_connection_layout);
		if (allConnectionLayout != null) {
			allConnectionLayout.setOnClickListener(onRetryClickListener);
		} else {
			AssertDebug.fail("ConnectionFragment.onRetryClickListener not attached to any view.");
		}
	}

	public void setOnRetryListener(OnRetryListener onRetryListener) {
		onRetryListenerDelegate = onRetryListener;
	}

	private View.OnClickListener onRetryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Online state is checked again at tap time, so a retry is only delegated when a
			// connection exists.
			if (App.context().isOnline()) {
				if (onRetryListenerDelegate != null) {
					onRetryListenerDelegate.onRetry();
				} else {
					AssertDebug.fail("Use ConnectionFragment.setOnRetryListener() to attach listener");
				}
			} else {
				AlertDialog dialog = new AlertDialog(getActivity());
				dialog.setMessage(R.string.connectionLost);
				dialog.setPositiveButton(R.string.dialog_openSettingsButton,
						onConfirmOpenSettingsListener);
				dialog.setNegativeButton(R.string.dialog_cancelButton, null);
				dialog.show();
			}
		}
	};
	
	private DialogInterface.OnClickListener onConfirmOpenSettingsListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Opens the general system settings screen, not a specific network page.
			Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
			getActivity().startActivity(intent);
			// Applies the slide-in animation to the settings launch just started, then closes the
			// alert.
			getActivity().overridePendingTransition(R.anim.pull_in_from_right, R.anim.fade_out);
			dialog.dismiss();
		}
	};
}
