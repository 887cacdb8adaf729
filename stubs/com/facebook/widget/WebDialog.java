/*
 * Stand-in for the Facebook SDK's WebDialog, app-request dialog only. There is no Facebook here, so
 * showing it sends the request at once: the listener gets, on the main thread, a Bundle with a
 * "request" id of the stand-in's own and "to[0]", "to[1]"... for the ids in the "to" parameter, or a
 * FacebookOperationCanceledException when that parameter names no one.
 */
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class WebDialog {

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    public static class RequestsDialogBuilder {
        private final Bundle parameters;
        private OnCompleteListener listener;

        /**
         * The context and session are not used: no dialog is drawn, and show completes on its own.
         */
        public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
            this.parameters = parameters;
        }

        public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(parameters, listener);
        }
    }

    private static final Random random = new Random();

    private final Bundle parameters;
    private final OnCompleteListener listener;

    private WebDialog(Bundle parameters, OnCompleteListener listener) {
        this.parameters = parameters;
        this.listener = listener;
    }

    public void show() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                complete();
            }
        });
    }

    private void complete() {
        if (listener == null) {
            return;
        }
        // "to" holds the ids separated by commas, possibly with a trailing one.
        List<String> recipients = new ArrayList<String>();
        String to = parameters != null ? parameters.getString("to") : null;
        if (to != null) {
            for (String id : to.split(",")) {
                if (id.trim().length() > 0) {
                    recipients.add(id.trim());
                }
            }
        }
        // The SDK's request dialog lets the user pick friends when "to" names no one. Here no one
        // can be picked, so this ends as a cancel.
        if (recipients.isEmpty()) {
            listener.onComplete(null, new FacebookOperationCanceledException("WebDialog: no recipients"));
            return;
        }
        Bundle values = new Bundle();
        values.putString("request", String.valueOf(random.nextLong() & Long.MAX_VALUE));
        for (int i = 0; i < recipients.size(); i++) {
            values.putString("to[" + i + "]", recipients.get(i));
        }
        listener.onComplete(values, null);
    }
}
