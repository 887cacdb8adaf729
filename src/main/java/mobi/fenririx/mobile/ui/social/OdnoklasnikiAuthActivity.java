/*
 * Runs an OAuth authorization-code flow inside the activity. onCreate loads the authorize page and
 * the WebViewClient watches for the redirect. requestTokens posts the code to the token endpoint
 * on a background task. tokenParser then turns the JSON reply into the result intent. Every
 * outcome, success or error, ends in finishWithResult.
 */
package mobi.fenririx.mobile.ui.social;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobi.fenririx.common.async.AsyncTask;
import mobi.fenririx.common.http.HttpClient;
import mobi.fenririx.common.http.results.JsonResponseHandler;
import mobi.fenririx.mobile.common.CommonApp;
import mobi.fenririx.mobile.common.R;
import mobi.fenririx.mobile.ui.common.BcamDefaultActivity;
import mobi.fenririx.mobile.ui.dialogs.ProgressDialog;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Odnoklasniki sign-in: the OAuth page in a WebView; the code it redirects to REDIRECT_URI with is
 * exchanged at the token endpoint. Finishes with RESULT_OK and the extras access_token, token_type
 * and refresh_token, or error; with RESULT_CANCELED when the user leaves.
 */
public class OdnoklasnikiAuthActivity extends BcamDefaultActivity {

	private static final String CLIENT_ID = "YOUR_CLIENT_ID";
	private static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
	private static final String AUTHORIZE_URL = "https://api.odnoklassniki.ru/oauth/authorize";
	private static final String TOKEN_URL = "https://api.odnoklassniki.ru/oauth/token.do";
	/**
	 * Never loaded: the WebViewClient catches the redirect to it.
	 */
	private static final String REDIRECT_URI = "http://localhost/odnoklasniki_auth";

	/**
	 * Created only once a code arrives, and dismissed when the token request ends.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oauth_activity);
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.setWebViewClient(webViewClient);
		// The redirect URI is percent-encoded because it is itself a query value. Under OAuth it
		// must match the redirect_uri sent with the code later.
		webView.loadUrl(AUTHORIZE_URL + "?client_id=" + CLIENT_ID + "&response_type=code&redirect_uri="
				+ Uri.encode(REDIRECT_URI));
	}

	private final WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Any other URL loads normally in the WebView, so the user can move through the
			// sign-in pages.
			if (!url.startsWith(REDIRECT_URI)) {
				return false;
			}
			Uri uri = Uri.parse(url);
			// The redirect carries either code or error; with neither, the result error is "no
			// code".
			String code = uri.getQueryParameter("code");
			if (code != null) {
				requestTokens(code);
			} else {
				String error = uri.getQueryParameter("error");
				finishWithResult(new Intent().putExtra("error", error != null ? error : "no code"));
			}
			// Returning true keeps the WebView from loading the redirect address.
			return true;
		}
	};

	private void requestTokens(final String code) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(R.string.odnoklasnikiAuth_loggingIn_dialog_title);
		// Not cancelable, so the dialog cannot be dismissed while the exchange runs.
		progressDialog.setCancelable(false);
		progressDialog.show();

		final HttpClient httpClient = CommonApp.Util.getCommonApp(this).getDefaultHttpClient();
		new AsyncTask<Intent>() {
			@Override
			protected Intent doTask() throws Exception {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("code", code));
				params.add(new BasicNameValuePair("redirect_uri", REDIRECT_URI));
				params.add(new BasicNameValuePair("grant_type", "authorization_code"));
				params.add(new BasicNameValuePair("client_id", CLIENT_ID));
				params.add(new BasicNameValuePair("client_secret", CLIENT_SECRET));
				HttpPost request = new HttpPost(TOKEN_URL);
				// The parameters go as a form-encoded body in UTF-8.
				request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				return httpClient.execute(request, JsonResponseHandler.create(tokenParser));
			}

			@Override
			protected void onFinish(Intent data, Throwable error) {
				progressDialog.dismiss();
				// A failed request becomes an intent whose error extra is the exception's text,
				// the same shape as a parsed error reply.
				finishWithResult(error == null ? data : new Intent().putExtra("error", error.toString()));
			}
		}.execute();
	}

	private void finishWithResult(Intent data) {
		// The result is RESULT_OK even for errors, so callers tell success from failure by the
		// extras.
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Copies the fields the callers read into the result intent; a reply without a token is an
	 * error.
	 */
	private static final JsonResponseHandler.Parser<Intent> tokenParser = new JsonResponseHandler.Parser<Intent>() {
		@Override
		public Intent parse(JsonParser jp) throws IOException {
			Intent data = new Intent();
			// Moves onto the object's start so that nextValue below walks its fields.
			jp.nextToken();
			while (jp.nextValue() != JsonToken.END_OBJECT) {
				String name = jp.getCurrentName();
				if (name.equals("access_token") || name.equals("token_type") || name.equals("refresh_token")
						|| name.equals("error")) {
					// Values of these fields are copied as text. Any other field is skipped,
					// including a whole object or array.
					data.putExtra(name, jp.getText());
				} else {
					jp.skipChildren();
				}
			}
			// For example, a reply with only refresh_token gets the error "no access_token".
			if (!data.hasExtra("access_token") && !data.hasExtra("error")) {
				data.putExtra("error", "no access_token");
			}
			return data;
		}
	};
}
