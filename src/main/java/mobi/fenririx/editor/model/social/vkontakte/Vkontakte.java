/*
 * Gives callers app-wide static access to one VKontakte auth state. Every method forwards to a
 * single Implementation, which loads the stored auth data on first use.
 */
package mobi.fenririx.editor.model.social.vkontakte;

/**
 * Static facade over a lazily created {@link Implementation}.
 */
public final class Vkontakte {

    private static Implementation implementation;

    ///////////////////////////////////////////////////////////////

    public static boolean isLoggedIn() {
        return implementation().isLoggedIn();
    }
    
    public static void setAuthData(String accessToken, long expiresIn, String userId) {
        implementation().setAuthData(accessToken, expiresIn, userId);
    }

    public static String getAccessToken() {
        return implementation().getAccessToken();
    }
    
    public static String getUserId() {
        return implementation().getUserId();
    }
    
    ///////////////////////////////////////////////////////////////

    private static synchronized Implementation implementation() {
        if (implementation == null) {
            implementation = new Implementation();
        }
        return implementation;
    }

}
