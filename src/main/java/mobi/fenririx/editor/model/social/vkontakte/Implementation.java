/*
 * Keeps the VKontakte access token, its expiry time and the user id in private shared preferences
 * and mirrors them in fields. The constructor loads the stored values once. setAuthData writes new
 * values to preferences and then to the fields, and the getters and isLoggedIn read the fields
 * only.
 */
package mobi.fenririx.editor.model.social.vkontakte;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import mobi.fenririx.editor.common.App;

/**
 * Implementation of Vkontakte integration. Stores auth data in preferences.
 */
class Implementation {
    
    private static final String PREFERENCES_FILE_NAME = "model.vkontakte_prefs";

    private static final String ACCESS_TOKEN_KEY = "access_token";
    private static final String ACCESS_EXPIRES_KEY = "access_expires";
    private static final String USER_ID_KEY = "user_id";

    ///////////////////////////////////////////////////////////////
    
    private String accessToken;
    private long accessExpires;
    private String userId;
    
    ///////////////////////////////////////////////////////////////

    public Implementation() {
        SharedPreferences preferences = App.context().getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        accessToken = preferences.getString(ACCESS_TOKEN_KEY, null);
        // -1 marks an expiry that was never stored. isLoggedIn treats it as expired, since it is
        // neither 0 nor in the future.
        accessExpires = preferences.getLong(ACCESS_EXPIRES_KEY, -1);
        userId = preferences.getString(USER_ID_KEY, null);
    }

    ///////////////////////////////////////////////////////////////

    public boolean isLoggedIn() {
        // Being logged in needs a token, a user id, and an expiry that is either 0 (no expiry) or
        // still in the future.
        return accessToken != null && userId != null
                && ( accessExpires == 0 || accessExpires > System.currentTimeMillis() );
    }
    
    public void setAuthData(String accessToken, long expiresIn, String userId) {
        // An expiresIn of 0 means the token never expires
        long accessExpires = 0;
        if (expiresIn != 0) {
            // expiresIn is in seconds and is stored as an absolute time in milliseconds. For
            // example, an expiresIn of 86400 gives now plus 86,400,000 ms.
            accessExpires = System.currentTimeMillis() + expiresIn * 1000;
        }

        SharedPreferences preferences = App.context().getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString(ACCESS_TOKEN_KEY, accessToken);
        editor.putLong(ACCESS_EXPIRES_KEY, accessExpires);
        editor.putString(USER_ID_KEY, userId);
        // commit writes synchronously on the calling thread, before the fields are changed.
        editor.commit();
        
        this.accessToken = accessToken;
        this.accessExpires = accessExpires;
        this.userId = userId;
    }

    public String getAccessToken() {
        return accessToken;
    }
    
    public String getUserId() {
        return userId;
    }
    
}
