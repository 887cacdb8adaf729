/*
 * Stand-in for the GCM client library's GCMBaseIntentService, the base of an app's push service:
 * it hands a RECEIVE intent to onMessage and a REGISTRATION intent to onRegistered, onUnregistered
 * or onError, keeping the registration id for GCMRegistrar.getRegistrationId.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

    /**
     * There is no push server to register with, so the sender ids are not used.
     */
    protected GCMBaseIntentService(String... senderIds) {
        super("GCMBaseIntentService");
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    @Override
    protected final void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (ACTION_RECEIVE.equals(action)) {
            // The library sends a RECEIVE intent whose message_type is deleted_messages to
            // onDeletedMessages. Here every RECEIVE intent goes to onMessage.
            onMessage(this, intent);
        } else if (ACTION_REGISTRATION.equals(action)) {
            String error = intent.getStringExtra("error");
            String registrationId = intent.getStringExtra("registration_id");
            String unregistered = intent.getStringExtra("unregistered");
            if (error != null) {
                onError(this, error);
            } else if (registrationId != null) {
                GCMRegistrar.setRegistrationId(this, registrationId);
                onRegistered(this, registrationId);
            } else if (unregistered != null) {
                GCMRegistrar.setRegistrationId(this, null);
                onUnregistered(this, unregistered);
            }
        }
    }
}
