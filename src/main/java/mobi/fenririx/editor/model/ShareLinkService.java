/*
 * Binds the base class's share-link logic to this app's auth state and HTTP client, both taken
 * from App.
 */
package mobi.fenririx.editor.model;

import mobi.fenririx.common.http.HttpClient;
import mobi.fenririx.editor.common.App;
import mobi.fenririx.mobile.model.auth.Auth;

public class ShareLinkService extends mobi.fenririx.mobile.model.sharelink.ShareLinkService {

    @Override
    protected Auth getAuth() {
        return App.getAuthStatic();
    }

    @Override
    protected HttpClient getHttpClient() {
        return App.getHttpClient();
    }

}
