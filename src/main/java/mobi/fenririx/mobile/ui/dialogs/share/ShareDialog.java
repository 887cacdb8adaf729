/*
 * Builds its rows in onCreate from the share_dialog layout. The bcam flag and the login type
 * therefore take effect only if they are set before the dialog is first created. All nine rows
 * share one click listener that maps the view id to a controller call. Nothing here dismisses the
 * dialog, so what follows a tap is left to the controller.
 */
package mobi.fenririx.mobile.ui.dialogs.share;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import mobi.fenririx.mobile.common.R;
import mobi.fenririx.mobile.model.auth.Auth;

/**
 * The list of places to share a picture to. Each row hands its tap to the controller; the social
 * row names Odnoklassniki for a user logged in with it and Facebook otherwise.
 */
public class ShareDialog extends Dialog {
	private final Auth auth;
	private final ShareDialogController controller;
	/**
	 * Defaults to showing the row; it is read only in onCreate.
	 */
	private boolean showSendToBcamButton = true;

	public ShareDialog(Activity activity, Auth auth, ShareDialogController controller) {
		super(activity, R.style.DialogTheme);
		this.auth = auth;
		this.controller = controller;
	}

	public void setShowSendToBcamButton(boolean show) {
		showSendToBcamButton = show;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_dialog);

		// Hiding the separator along with the row keeps a stray divider from standing where the
		// row was.
		final int bcamVisibility = showSendToBcamButton ? View.VISIBLE : View.GONE;
		findViewById(R.id.text_bcam).setVisibility(bcamVisibility);
		findViewById(R.id.separator_bcam).setVisibility(bcamVisibility);
		// A null auth counts as any other login, so the row keeps its layout's text and icon. The
		// swapped row keeps its id, so its tap still reaches onFacebookShare.
		if (auth != null && auth.getLoginType() == Auth.LoginType.ODNOKLASNIKI) {
			final TextView social = (TextView) findViewById(R.id.text_fb);
			social.setText(R.string.editCard_share_dialog_odnoklasniki);
			// Places the icon on the left side only; the zeros clear the other three sides.
			social.setCompoundDrawablesWithIntrinsicBounds(R.drawable.share_dialog_odnoklassniki, 0, 0, 0);
		}

		// The hidden bcam row gets a listener too; a GONE view receives no taps.
		final int[] rows = {R.id.text_bcam, R.id.text_fb, R.id.text_instagram, R.id.text_fb_messenger, R.id.text_whatsapp,
				R.id.text_sendlink, R.id.text_sms, R.id.text_gallery, R.id.text_other};
		for (int id : rows) {
			findViewById(id).setOnClickListener(onRowClickListener);
		}
	}

	private final View.OnClickListener onRowClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final int id = v.getId();
			if (id == R.id.text_bcam) {
				controller.onBcamShare();
			} else if (id == R.id.text_fb) {
				controller.onFacebookShare();
			} else if (id == R.id.text_instagram) {
				controller.onInstagramShare();
			} else if (id == R.id.text_fb_messenger) {
				controller.onFacebookChatShare();
			} else if (id == R.id.text_whatsapp) {
				controller.onWhatsappShare();
			} else if (id == R.id.text_sendlink) {
				controller.onSendlinkShare();
			} else if (id == R.id.text_sms) {
				controller.onSmsShare();
			} else if (id == R.id.text_gallery) {
				controller.onSaveToGallery();
			} else {
				controller.onExternalShare();
			}
		}
	};
}
