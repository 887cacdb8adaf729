/*
 * Wraps CardsUtils.renderCard in CallbackAsyncTask so the render runs in the background and its
 * Uri goes to the task's callback. The application context is kept rather than the one passed in,
 * so a finished screen is not held by a running task.
 */
package mobi.fenririx.mobile.model.card.post;

import android.content.Context;
import android.net.Uri;

import mobi.fenririx.common.async.CallbackAsyncTask;
import mobi.fenririx.mobile.decorations.Decorations;
import mobi.fenririx.mobile.model.card.CardData;
import mobi.fenririx.mobile.model.card.CardsUtils;

/**
 * Renders a card into a JPEG in the background. Without an output URI the picture goes into the
 * app's pictures folder and is recorded in the media store, whose URI is the result; with one, the
 * picture is written to that file and the URI itself is the result.
 */
public class RenderAndSaveCardTask extends CallbackAsyncTask<Uri> {
    private final Context context;
    private final Decorations decorations;
    private final CardData card;
    private final Uri outputUri;

    public RenderAndSaveCardTask(Context context, Decorations decorations, CardData card, Uri outputUri) {
        this.context = context.getApplicationContext();
        this.decorations = decorations;
        this.card = card;
        this.outputUri = outputUri;
    }

    @Override
    protected Uri doTask() throws Exception {
        if (outputUri != null) {
            // Only the URI's path is used, so outputUri must be a file URI for the picture to land
            // where the caller expects.
            CardsUtils.renderCard(card, outputUri.getPath(), context, decorations);
            return outputUri;
        }
        final String fileName = CardsUtils.generateCardFileName(CardsUtils.CARDS_FOLDER);
        CardsUtils.renderCard(card, fileName, context, decorations);
        // Location is always kept here (true), while PostCardService follows the params'
        // keepLocation.
        return CardsUtils.saveInCameraRoll(card, true, fileName, false, context);
    }
}
