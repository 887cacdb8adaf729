/*
 * Stand-in for the GCM client library's GCMRegistrar. There is no push server here: register gives
 * an id of the stand-in's own at once, and the id last handed to the app's GCMBaseIntentService
 * replaces it. It is kept in the app's SharedPreferences, and "" while there is none.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

    private static final String PREFERENCES_NAME = "gcm_registrar";
    private static final String REGISTRATION_ID_KEY = "registration_id";

    private GCMRegistrar() {
    }

    public static String getRegistrationId(Context context) {
        return preferences(context).getString(REGISTRATION_ID_KEY, "");
    }

    public static void register(Context context, String... senderIds) {
        // The library's id arrives later through the service's onRegistered. Here it is stored at
        // once, and onRegistered is never called.
        setRegistrationId(context, "gcm-" + UUID.randomUUID());
    }

    /**
     * Kept or, with null, removed by GCMBaseIntentService when a registration intent arrives.
     */
    static void setRegistrationId(Context context, String registrationId) {
        SharedPreferences.Editor editor = preferences(context).edit();
        if (registrationId != null) {
            editor.putString(REGISTRATION_ID_KEY, registrationId);
        } else {
            editor.remove(REGISTRATION_ID_KEY);
        }
        editor.commit();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
