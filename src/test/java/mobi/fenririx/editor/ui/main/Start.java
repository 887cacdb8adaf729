/*
 * Brings the app up the way a launcher does, so tests can work on a running MainActivity. The test
 * server and the media-store pictures are registered first, and then the activity is built from a
 * MAIN/LAUNCHER intent and taken through its lifecycle by setup().
 */
package mobi.fenririx.editor.ui.main;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import mobi.fenririx.editor.common.App;
import mobi.fenririx.mobile.ui.gallery.MediaStorePictures;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import server.TestServer;

/**
 * Starts the app as a user does: the server replacement and the media store up, then MainActivity
 * from the launcher's MAIN intent.
 */
public final class Start {

    public static ActivityController<MainActivity> main() {
        TestServer.start();
        MediaStorePictures.register();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(App.context(), MainActivity.class);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Drains work that the activity posted to the main looper during start-up, so callers see
        // its state after that work has run.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private Start() {
    }
}
