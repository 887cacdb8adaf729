/*
 * Wraps one key in a private SharedPreferences file. hasReferrer and getReferrer read the key and
 * removeReferrer deletes it; nothing here writes it.
 */
package mobi.fenririx.mobile.ui.dialogs.invite;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the referrer of an invite in a private preferences file until a log-in sends it once.
 */
public final class InviteUtils {

	private static final String PREFERENCES_FILE_NAME = "mobi_fenririx_mobile_invite.prefs";
	private static final String REFERRER_KEY = "referrer";

	private InviteUtils() {
	}

	public static boolean hasReferrer(Context context) {
		return prefs(context).contains(REFERRER_KEY);
	}

	/**
	 * Null when no referrer is stored.
	 */
	public static String getReferrer(Context context) {
		return prefs(context).getString(REFERRER_KEY, null);
	}

	public static void removeReferrer(Context context) {
		// commit() writes synchronously, so the key is gone before this returns and a following
		// hasReferrer gives false.
		prefs(context).edit().remove(REFERRER_KEY).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
	}
}
