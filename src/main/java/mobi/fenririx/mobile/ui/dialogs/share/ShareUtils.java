/*
 * Builds a share link from a random UUID and asks the given service class to upload the picture
 * under that id through a started-service intent. The link is returned without waiting for the
 * upload. onSmsShare reuses that link as the body of an SMS compose intent.
 */
package mobi.fenririx.mobile.ui.dialogs.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.UUID;

import mobi.fenririx.mobile.model.sharelink.ShareLinkService;

/**
 * Share links: a picture is uploaded in the background by the share-link service under a new id,
 * and its link can be handed on at once.
 */
public final class ShareUtils {
	private ShareUtils() {
	}

	/**
	 * Starts the upload of the picture and returns the link that will serve it. The timeout is
	 * the one chosen in the share dialog and plays no part in the link.
	 */
	public static String createLinkForSharing(Activity activity, Class<?> shareLinkServiceClass, Uri picture, int timeout) {
		// A fresh UUID per call means sharing the same picture twice uploads it twice, under two
		// different ids.
		final String linkId = UUID.randomUUID().toString();
		final Intent intent = new Intent(activity, shareLinkServiceClass);
		intent.setAction(ShareLinkService.ACTION_SHARE_LINK);
		intent.putExtra(ShareLinkService.EXTRA_LINK_ID, linkId);
		intent.putExtra(ShareLinkService.EXTRA_PHOTO_URI, picture);
		// startService returns at once, so the link can reach its recipient before the upload has
		// finished.
		activity.startService(intent);
		return "http://share.example/i/" + linkId;
	}

	/**
	 * Opens the messaging app with the picture's link as the text.
	 */
	public static void onSmsShare(Activity activity, Class<?> shareLinkServiceClass, Uri picture, int timeout) {
		final String link = createLinkForSharing(activity, shareLinkServiceClass, picture, timeout);
		// The smsto: scheme with no number leaves the recipient to the user, and sms_body is the
		// extra that messaging apps read as the text.
		final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", link);
		activity.startActivity(intent);
	}
}
