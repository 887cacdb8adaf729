/*
 * Stand-in for the Facebook SDK's Session. There is no Facebook here: opening a session signs in at
 * once, with an access token made by the stand-in and an expiry in the future, and posts OPENED to
 * the status callback on the main thread. The active session lives in memory for the process.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    /**
     * Permissions asked of an open session; the stand-in grants them all.
     */
    public static class NewPermissionsRequest {
        private final List<String> permissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = permissions != null ? new ArrayList<String>(permissions) : new ArrayList<String>();
        }
    }

    private static final long TOKEN_LIFETIME_MILLIS = 60L * 24 * 60 * 60 * 1000;

    private static Session activeSession;

    private SessionState state = SessionState.CREATED;
    private String accessToken;
    private Date expirationDate;
    private final List<String> permissions = new ArrayList<String>();
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

    /**
     * A session that is not open yet.
     */
    public Session(Context context) {
    }

    public static synchronized Session getActiveSession() {
        return activeSession;
    }

    public static synchronized void setActiveSession(Session session) {
        activeSession = session;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        return openActiveSession(activity, allowLoginUI, null, callback);
    }

    /**
     * Opens a new active session at once, granting the given permissions. Without the login UI
     * nothing new is opened: the active session is returned if it is open, else null.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions,
            StatusCallback callback) {
        if (!allowLoginUI) {
            Session active = getActiveSession();
            return active != null && active.isOpened() ? active : null;
        }
        Session session = new Session(activity);
        setActiveSession(session);
        session.open(permissions, callback);
        return session;
    }

    private synchronized void open(List<String> readPermissions, StatusCallback callback) {
        // The SDK's callbacks see OPENING before OPENED. Here no login runs, so the state goes
        // from CREATED straight to OPENED and only OPENED is posted.
        state = SessionState.OPENED;
        accessToken = "fb-" + UUID.randomUUID().toString();
        expirationDate = new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS);
        if (readPermissions != null) {
            permissions.addAll(readPermissions);
        }
        if (callback != null) {
            callbacks.add(callback);
        }
        postStatus();
    }

    /**
     * Grants the requested permissions to this open session and tells its callbacks.
     */
    public synchronized void requestNewPublishPermissions(NewPermissionsRequest request) {
        if (!isOpened()) {
            throw new UnsupportedOperationException("Session: new permissions need an open session");
        }
        for (String permission : request.permissions) {
            if (!permissions.contains(permission)) {
                permissions.add(permission);
            }
        }
        // The SDK moves to OPENED_TOKEN_UPDATED once new permissions are granted. Here the state
        // stays OPENED, so the callbacks hear OPENED again.
        postStatus();
    }

    /**
     * Posts the current state to the callbacks on the main thread, unless the session has been
     * closed by then.
     */
    private void postStatus() {
        final List<StatusCallback> targets = new ArrayList<StatusCallback>(callbacks);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!isOpened()) {
                    return;
                }
                for (StatusCallback callback : targets) {
                    callback.call(Session.this, getState(), null);
                }
            }
        });
    }

    /**
     * The stand-in starts no login activity, so no result is its own.
     */
    public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Closes the session and drops its token, permissions and callbacks; the callbacks are not
     * called.
     */
    public synchronized void closeAndClearTokenInformation() {
        // The SDK reports the change to CLOSED to the status callbacks; here nothing is posted.
        state = SessionState.CLOSED;
        accessToken = null;
        expirationDate = null;
        permissions.clear();
        callbacks.clear();
    }

    public synchronized boolean isOpened() {
        return state == SessionState.OPENED;
    }

    public synchronized SessionState getState() {
        return state;
    }

    public synchronized String getAccessToken() {
        return accessToken;
    }

    public synchronized Date getExpirationDate() {
        return expirationDate;
    }

    public synchronized List<String> getPermissions() {
        return new ArrayList<String>(permissions);
    }
}
