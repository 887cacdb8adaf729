/*
 * ShareDialog calls these from its rows' click handler, on the main thread, one call per tap.
 */
package mobi.fenririx.mobile.ui.dialogs.share;

/**
 * What the share dialog's rows do; each row calls one method.
 */
public interface ShareDialogController {
	void onGameShare();

	void onFacebookShare();

	void onBcamShare();

	void onFacebookChatShare();

	void onWhatsappShare();

	void onSendlinkShare();

	void setTimeout(int timeout);

	void onExternalShare();

	void onInstagramShare();

	void onSaveToGallery();

	void onSmsShare();
}
