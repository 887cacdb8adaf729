/*
 * Drives OdnoklasnikiAuthActivity's sign-in screen against the test server. resultOfRedirect
 * fetches the authorize URL that the screen's WebView last loaded, without following redirects,
 * and hands the Location target to the screen's WebViewClient, as the WebView would. A successful
 * result then goes through LogInDialog's callback and must leave Auth logged in with that login
 * type. A made-up code must come back as an error result instead.
 */
package mobi.fenririx.mobile.ui.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import mobi.fenririx.editor.common.App;
import mobi.fenririx.editor.ui.common.dialog.LogInDialog;
import mobi.fenririx.mobile.common.R;
import mobi.fenririx.mobile.model.auth.Auth;
import mobi.fenririx.mobile.model.auth.AuthTest;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.util.EntityUtils;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class OdnoklasnikiAuthActivityTest {

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    /**
     * Hands the activity's WebViewClient the redirect that the page at the given URL answers with,
     * as the WebView would, and returns the activity's result.
     */
    private static Intent resultOfRedirect(OdnoklasnikiAuthActivity activity, String pageUrl) throws Exception {
        HttpGet page = new HttpGet(pageUrl);
        // Redirects are turned off so the response keeps its Location header; following it would
        // load the target page instead and leave no URL to hand the WebViewClient.
        HttpClientParams.setRedirecting(page.getParams(), false);
        HttpResponse response = App.getHttpClient().client().execute(page);
        // Drains the body so the shared client's connection is released for later requests.
        EntityUtils.consume(response.getEntity());
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        // A true return means the client claimed the redirect itself instead of letting the
        // WebView load it. The activity only finishes afterwards, so the next line waits for
        // isFinishing before the result code is read.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, response.getFirstHeader("Location").getValue()));
        AuthTest.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    private static String authorizeUrl(OdnoklasnikiAuthActivity activity) {
        // The authorize URL is whatever the activity loaded into its WebView during setup(), so
        // this must be called on a set-up activity.
        return shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void theTokensFromTheTokenEndpointSignTheUserIn() throws Exception {
        OdnoklasnikiAuthActivity activity = Robolectric.buildActivity(OdnoklasnikiAuthActivity.class).setup().get();
        Intent result = resultOfRedirect(activity, authorizeUrl(activity));
        assertNull(result.getStringExtra("error"));

        LogInDialog dialog = new LogInDialog(Robolectric.buildActivity(Activity.class).setup().get());
        dialog.setLoginOriginFlurryParameter("test");
        dialog.show();
        dialog.processOdnoklasnikiCallback(101, Activity.RESULT_OK, result);
        AuthTest.waitFor(() -> App.getAuthStatic().isLoggedIn());
        assertEquals(Auth.LoginType.ODNOKLASNIKI, App.getAuthStatic().getLoginType());
        assertTrue(App.getAuthStatic().hasAuthData(Auth.LoginType.ODNOKLASNIKI));
    }

    @Test
    public void aCodeTheServerDidNotIssueComesBackAsAnError() throws Exception {
        OdnoklasnikiAuthActivity activity = Robolectric.buildActivity(OdnoklasnikiAuthActivity.class).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        // Takes the redirect_uri that the authorize URL names, so the made-up code arrives at the
        // address the client watches for.
        String redirectUri = Uri.parse(authorizeUrl(activity)).getQueryParameter("redirect_uri");
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirectUri + "?code=made-up");
        AuthTest.waitFor(activity::isFinishing);
        assertEquals("invalid_grant", shadowOf(activity).getResultIntent().getStringExtra("error"));
    }
}
