/*
 * Holds a Facebook access token and its expiry time, read from or written to a SharedPreferences
 * file under two fixed keys. One constructor loads the values from preferences the caller has
 * already opened, and the other takes raw values. persist writes both keys to the named file.
 * clear removes both keys and resets the in-memory copy to null and 0.
 */
package mobi.fenririx.mobile.model.auth;

import android.content.Context;
import android.content.SharedPreferences;

public class FacebookAuthData {
	public String accessToken; // the Facebook authentication data
	public long accesExpires;
	
	private static final String FACEBOOK_ACCESS_TOKEN_KEY = "facebook_token"; // the facebook authentication data field 
	private static final String FACEBOOK_ACCESS_EXPIRES_KEY = "facebook_expires";

	/**
	 * The caller opens the preferences, so it must pass the same file that persist and clear are
	 * given a name for.
	 */
	public FacebookAuthData(SharedPreferences prefs) {
		this.accessToken = prefs.getString(FACEBOOK_ACCESS_TOKEN_KEY, null);
		// A missing expiry reads as 0, which is also the value clear leaves behind.
		this.accesExpires = prefs.getLong(FACEBOOK_ACCESS_EXPIRES_KEY, 0);
	}

	public FacebookAuthData(String accessToken, long accessExpires) {
		this.accessToken = accessToken;
		this.accesExpires = accessExpires;
	}

	public void persist(Context context, String prefsFileName) {
		SharedPreferences prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE); 
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(FACEBOOK_ACCESS_TOKEN_KEY, this.accessToken);
		editor.putLong(FACEBOOK_ACCESS_EXPIRES_KEY, this.accesExpires);
		editor.commit();
	}

	public void clear(Context context, String prefsFileName) {
		SharedPreferences prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(FACEBOOK_ACCESS_TOKEN_KEY);
		editor.remove(FACEBOOK_ACCESS_EXPIRES_KEY);
		editor.commit();
		
		accessToken = null;
		accesExpires = 0;
	}
}
