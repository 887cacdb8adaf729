/*
 * Builds one Apache DefaultHttpClient with 120-second connect and read timeouts, HTTP/1.1, an
 * app-specific user agent, and http and https schemes on a thread-safe connection manager. The
 * execute methods wrap a URL in a GET, POST or DELETE, or take a prepared request, and pass the
 * response to a ResponseHandler. Variants without a handler use NoResult, which discards the body.
 */
package mobi.fenririx.common.http;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.IOException;

import mobi.fenririx.common.AssertDebug;
import mobi.fenririx.common.http.results.NoResult;

import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class HttpClient {
    private final DefaultHttpClient client;

    public HttpClient(Context context) {
        final HttpParams params = new BasicHttpParams();

        // Set the timeout in milliseconds until a connection is established.
        // The default value is zero, that means the timeout is not used.
        final int timeoutConnection = 120 * 1000; // milliseconds
        HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
        // Set the default socket timeout (SO_TIMEOUT) in milliseconds which is
        // the timeout for waiting for data.
        final int timeoutSocket = 120 * 1000; // milliseconds
        HttpConnectionParams.setSoTimeout(params, timeoutSocket);

        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.DEFAULT_CONTENT_CHARSET);
        // Requests with a body first send "Expect: 100-continue" and wait for the server's
        // go-ahead before sending the body.
        HttpProtocolParams.setUseExpectContinue(params, true);

        String userAgent = createUserAgentString(context);
        HttpProtocolParams.setUserAgent(params, userAgent);

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        final SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
        // Host names in server certificates are checked with the library's browser-compatible
        // matching rule.
        sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));

        // The thread-safe manager lets this one shared client serve requests from several threads
        // at once.
        ClientConnectionManager conManager = new ThreadSafeClientConnManager(params, schemeRegistry);

        client = new DefaultHttpClient(conManager, params);

    }

    /**
     * Format uses the default locale, hence the lint suppression; version code 12, name "1.2", API
     * 19, release "4.4" and model "X" give the fixed product prefix followed by
     * "/12/1.2/19/4.4/X".
     */
    @SuppressLint("DefaultLocale")
    private String createUserAgentString(Context context) {
        String packageName = context.getPackageName();
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Execution continues with pInfo still null, so the fallbacks below give "unknown" and
            // 0.
            AssertDebug.fail();
        }
        String version = pInfo != null ? pInfo.versionName : "unknown";
        int versionCode = pInfo != null ? pInfo.versionCode : 0;
        int androidApi = Build.VERSION.SDK_INT;
        // Slashes separate the fields, so they are removed from the release string and replaced by
        // a marker in the model name to keep the field count fixed.
        String build = Build.VERSION.RELEASE.replace("/", "");
        String model = Build.MODEL.replace("/", "<slash>");
        // The release string is capped at 40 characters.
        if (build.length() > 40) {
            build = build.substring(0, 40);
        }
        return String.format("Bright Camera for Android/%d/%s/%d/%s/%s", versionCode, version, androidApi, build, model);
    }

    public <R> R execute(HttpUriRequest aRequest, ResponseHandler<R> responseHandler) throws ClientProtocolException, IOException {
        // The request is passed through unchanged, so callers can set headers or a body first.
        return client.execute(aRequest, responseHandler);
    }

    public <R> R execute(String url, ResponseHandler<R> responseHandler) throws ClientProtocolException, IOException {
        return client.execute(new HttpGet(url), responseHandler);
    }

    public void execute(String url) throws ClientProtocolException, IOException {
        // With a handler, the library consumes the response entity after the handler returns, so
        // the connection is released even though NoResult ignores the body.
        client.execute(new HttpGet(url), new NoResult());
    }

    public <R> R executePost(String url, ResponseHandler<R> responseHandler) throws ClientProtocolException, IOException {
        return client.execute(new HttpPost(url), responseHandler);
    }

    public void executePost(String url) throws ClientProtocolException, IOException {
        client.execute(new HttpPost(url), new NoResult());
    }

    public <R> R executeDelete(String url, ResponseHandler<R> responseHandler) throws ClientProtocolException, IOException {
        return client.execute(new HttpDelete(url), responseHandler);
    }

    public void executeDelete(String url) throws ClientProtocolException, IOException {
        client.execute(new HttpDelete(url), new NoResult());
    }

    /**
     * Exposes the underlying client; any setting changed on it affects every request sent through
     * this wrapper.
     */
    public DefaultHttpClient client() {
        return client;
    }
}
