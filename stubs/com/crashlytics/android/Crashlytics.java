/*
 * Stand-in for the Crashlytics SDK's Crashlytics: there is no crash-reporting service here, so
 * starting it does nothing.
 */
package com.crashlytics.android;

import android.content.Context;

public final class Crashlytics {

    private Crashlytics() {
    }

    public static void start(Context context) {
    }
}
