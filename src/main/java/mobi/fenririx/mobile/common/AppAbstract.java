/*
 * Base Application that reports network availability through Utils. When an
 * AuthorizationRequiredReceived message reaches its handler, it hands the error to the Auth owned
 * by the CommonApp.
 */
package mobi.fenririx.mobile.common;

import android.app.Application;

import mobi.fenririx.common.Utils;
import mobi.fenririx.common.message.Handler;
import mobi.fenririx.mobile.model.api.AuthorizationRequiredReceived;

public class AppAbstract extends Application {
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	public final boolean isOnline() {
		return Utils.isNetworkAvailable(this);
	}
	
	private final Handler<AuthorizationRequiredReceived> authorizationRequiredReceivedHandler = new Handler<AuthorizationRequiredReceived>(AuthorizationRequiredReceived.class) {
		@Override
		protected void handle(AuthorizationRequiredReceived message) {
			// Goes through CommonApp.Util to reach the Auth, which is what actually handles the
			// authorization error.
			CommonApp app = CommonApp.Util.getCommonApp(AppAbstract.this);
			app.getAuth().handleAuthorizationRequiredError();
		}
	};

}
