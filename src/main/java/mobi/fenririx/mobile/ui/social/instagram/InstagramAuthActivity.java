/*
 * Runs the Instagram token sign-in inside a WebView. onCreate loads the authorize URL with
 * response_type=token, and the WebViewClient checks each navigation for the redirect URI. When it
 * sees that URI, it turns it into a result Intent and finishes; every other page loads in the
 * WebView as usual.
 */
package mobi.fenririx.mobile.ui.social.instagram;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import mobi.fenririx.mobile.common.R;
import mobi.fenririx.mobile.ui.common.BcamDefaultActivity;

/**
 * Instagram sign-in: the authorize page in a WebView, which redirects to REDIRECT_URI with the
 * access token in the fragment. Finishes with RESULT_OK and the extra access_token, or error;
 * with RESULT_CANCELED when the user leaves.
 */
public class InstagramAuthActivity extends BcamDefaultActivity {

	/**
	 * Also the key the token is read from in the redirect fragment (access_token=...), and the
	 * prefs key InstagramPicturesSegmentAbstract stores it under, so a change here changes all
	 * three.
	 */
	public static final String EXTRA_ACCESS_TOKEN = "access_token";

	private static final String CLIENT_ID = "YOUR_CLIENT_ID";
	private static final String AUTHORIZE_URL = "https://api.instagram.com/oauth/authorize/";
	/**
	 * Never loaded: the WebViewClient catches the redirect to it.
	 */
	private static final String REDIRECT_URI = "http://localhost/instagram_auth";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.instagram_auth_web_activity);
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.setWebViewClient(webViewClient);
		webView.loadUrl(AUTHORIZE_URL + "?client_id=" + CLIENT_ID + "&response_type=token&redirect_uri="
				+ Uri.encode(REDIRECT_URI));
	}

	private final WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView load every other URL itself, including Instagram's
			// own log-in pages.
			if (!url.startsWith(REDIRECT_URI)) {
				return false;
			}
			// The token comes in the fragment, an error in the query.
			Uri uri = Uri.parse(url);
			String fragment = uri.getFragment();
			Intent data = new Intent();
			if (fragment != null && fragment.startsWith(EXTRA_ACCESS_TOKEN + "=")) {
				// Example: the fragment access_token=abc gives abc, since the key's length plus
				// one also skips the '='.
				data.putExtra(EXTRA_ACCESS_TOKEN, fragment.substring(EXTRA_ACCESS_TOKEN.length() + 1));
			} else {
				String error = uri.getQueryParameter("error");
				data.putExtra("error", error != null ? error : "no access_token");
			}
			// RESULT_OK is set on the error path too, so callers must look for the access_token
			// extra, as processInstagramCallback does.
			setResult(RESULT_OK, data);
			finish();
			return true;
		}
	};
}
