/*
 * Base activity for editing a picture card. onCreate inflates the layout and wires the tag button,
 * the back button and the gesture detector, then extractParams picks an ActivityMode from the
 * intent action and gets the CardData from saved state, an intent extra or a shared, viewed or
 * cropped image URI. The back button and back key ask for confirmation when the card has edits,
 * while a rightward fling finishes at once. proceedShare may queue the card with PostCardService
 * and lets subclasses react through onShareFinish. It then may show rate or plus prompts, driven
 * by a picture counter in default shared preferences, and finishes.
 */
package mobi.fenririx.mobile.ui.edit;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

import mobi.fenririx.common.AssertDebug;
import mobi.fenririx.common.Utils;
import mobi.fenririx.common.widgets.customfonttext.FontsProvider;
import mobi.fenririx.mobile.common.R;
import mobi.fenririx.mobile.gl.PreviewRenderer;
import mobi.fenririx.mobile.model.card.CardData;
import mobi.fenririx.mobile.model.card.CardsUtils;
import mobi.fenririx.mobile.model.card.post.PostCardParams;
import mobi.fenririx.mobile.model.card.post.PostCardService;
import mobi.fenririx.mobile.ui.common.Activities;
import mobi.fenririx.mobile.ui.common.BcamDefaultActivity;
import mobi.fenririx.mobile.ui.common.GestureDetectorLayout;
import mobi.fenririx.mobile.ui.dialogs.AlertDialog;
import mobi.fenririx.mobile.ui.dialogs.PlusDialogActivity;
import mobi.fenririx.mobile.ui.dialogs.RateDialogActivity;
import mobi.fenririx.mobile.ui.dialogs.edittags.EditTagsDialog;
import mobi.fenririx.mobile.ui.dialogs.share.RenderAndShareAdapter;
import mobi.fenririx.mobile.ui.edit.adapter.Mode;

/**
 * Subclasses supply the selector controller, which back handling and activity results rely on, and
 * onShareFinish, which proceedShare calls before finishing.
 */
public abstract class EditPictureActivityAbstract extends BcamDefaultActivity implements FontsProvider, RenderAndShareAdapter.RenderActivityActions {

    public static final String EXTRA_PREVIEW = "preview";
    /**
     * Holds the same string as SAVE_CARD_DATA, so the intent extra and the saved-state entry share
     * one key name.
     */
    public static final String EXTRA_CARD_DATA = "card_data";
    public static final String SAVE_CARD_DATA = "card_data";

    public static final String EXTRA_INTERNAL_LAUNCH = "internal_launch";
    public static final String EXTRA_OUTPUT_URI = "output_uri";
    /**
     * Preference key for a counter that onPictureSavedOrQueuedForSend increments and proceedShare
     * reads to decide on the rate and plus prompts.
     */
    public static final String PICTURES_COUNT_KEY = "pictures_created_count";
    /**
     * Dialog id passed to showDialog and matched in onCreateDialog.
     */
    private static final int CONFIRM_EXIT_DIALOG = 0;
    public static final String ACTION_RENDER_AND_SAVE = "mobi.fenririx.mobile.ui.EditPictureActivity.action.render";
    /**
     * An intent with this action selects CROP mode and logs an analytics event.
     */
    private static final String ACTION_CROP = "com.android.camera.action.CROP";
    public static final String ACTION_SEND_TO_GAME_FEED = "mobi.fenririx.mobile.ui.EditPictureActivity.action.game";
    public static final String EXTRA_ORIGIN = "origin";

    /**
     * Read from EXTRA_OUTPUT_URI only in RENDER_AND_SAVE mode and left null in every other mode.
     */
    protected Uri resultOutputUri;
    /**
     * After extractParams this is null only when no source could be found, and in that case the
     * activity is finishing.
     */
    protected CardData card;
    protected ActivityMode activityMode;
    /**
     * Taken from EXTRA_INTERNAL_LAUNCH, default false; proceedShare shows the rate and plus
     * prompts only when it is true.
     */
    protected boolean internalLaunch;

    /**
     * Hint overlay that showCropResizeArrowsAnimation shows on every resume and hides after 1.5 s.
     */
    private View cropResizeOverlay;

    private GestureDetector gestureDetector;

    public enum ActivityMode {
        DEFAULT, RENDER_AND_SAVE, SHARE, CROP, SEND_TO_GAME_FEED
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.edit_picture_layout);

        cropResizeOverlay = findViewById(R.id.cropResizeOverlay);

        findViewById(R.id.editTags_button).setOnClickListener(onEditTagsClickListener);
        findViewById(R.id.backButton).setOnClickListener(onBackClickListener);

        GestureDetectorLayout v  = (GestureDetectorLayout)findViewById(R.id.gesture_detector);
        // With double tap and long press turned off, only this listener's onDown and onFling
        // overrides affect touch handling.
        gestureDetector = new GestureDetector(this, onGestureListener);
        //disable double tap handler
        gestureDetector.setOnDoubleTapListener(null);
        gestureDetector.setIsLongpressEnabled(false);
        // Every touch on the layout goes to the detector, and the detector's result becomes the
        // touch result.
        v.setTouchListener(onTouchListener);

        // This may call finish() when no card is found, but onCreate still returns normally with
        // the views already wired.
        extractParams(getIntent(), savedInstanceState);
    }

    private void extractParams(Intent intent, Bundle savedInstanceState) {
        String action = intent.getAction();
        boolean actionSend = Intent.ACTION_SEND.equals(action);
        boolean actionView = Intent.ACTION_VIEW.equals(action);
        boolean actionCrop = ACTION_CROP.equals(action);
        if (ACTION_RENDER_AND_SAVE.equals(action)) {
            activityMode = ActivityMode.RENDER_AND_SAVE;
            resultOutputUri = intent.getParcelableExtra(EXTRA_OUTPUT_URI);
        } else if (ACTION_SEND_TO_GAME_FEED.equals(action)) {
            activityMode = ActivityMode.SEND_TO_GAME_FEED;
        } else if ( actionSend || actionView ) {
            activityMode = ActivityMode.SHARE;
        } else if (actionCrop ) {
            FlurryAgent.logEvent("CropTool");
            activityMode = ActivityMode.CROP;
        } else {
            activityMode = ActivityMode.DEFAULT;
        }
        internalLaunch = intent.getBooleanExtra(EXTRA_INTERNAL_LAUNCH, false);

        // Saved state wins over the intent, so a recreated activity keeps the edited card rather
        // than reloading it from the launch extras.
        if (savedInstanceState != null) {
            card = (CardData) savedInstanceState.getSerializable(SAVE_CARD_DATA);
        } else if (intent.hasExtra(EXTRA_CARD_DATA)) {
            card = (CardData) intent.getSerializableExtra(EXTRA_CARD_DATA);
        } else if ( actionSend || actionView || actionCrop ) {
            final Uri uri;
            // SEND carries the image in EXTRA_STREAM, while VIEW and crop carry it in the intent
            // data.
            if (actionSend) {
                uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            } else {
                uri = intent.getData();
            }

            // A null URI, any other scheme, or a file path that does not exist leaves card null.
            if (uri != null) {
                if ("content".equals(uri.getScheme())) {
                    // content://media/external/images/media/132366
                    card = CardsUtils.createCardFromGalleryImage(this, uri);
                } else if ("file".equals(uri.getScheme())) {
                    if (new File(uri.getPath()).exists()) {
                        card = new CardData();
                        card.source = uri.getPath();
                    }
                }
            }
        }

        // With no card, a debug assertion fires, the activity finishes and no origin is set.
        if (card == null) {
            AssertDebug.fail();
            finish();
        } else {
            if (intent.hasExtra(EXTRA_ORIGIN)) {
                // The extra is read as a Serializable and cast to Integer, so the caller must put
                // a boxed int under EXTRA_ORIGIN.
                card.origin = (Integer) intent.getSerializableExtra(EXTRA_ORIGIN);
            } else if ( actionSend || actionView || actionCrop ) {
                // origin for pictures opened from outside the app
                card.origin = 8;
            } else {
                // Other launches without EXTRA_ORIGIN only trip a debug assertion, and card.origin
                // keeps whatever value the card already had.
                AssertDebug.fail("Specify card origin when starting edit picture activity");
            }
        }
    }

    /**
     * Opens the tag editor seeded with the card's current tags; the edited tags reach the card
     * only through the dismiss listener.
     */
    private View.OnClickListener onEditTagsClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            EditTagsDialog dlg = new EditTagsDialog(EditPictureActivityAbstract.this);
            dlg.setOnDismissListener(onEditTagsDialogDismissListener);
            dlg.setTags(card.tags);
            dlg.show();
        }
    };

    /**
     * Every dismissal copies the dialog's tag string into card.tags, whichever way the dialog was
     * closed.
     */
    private final DialogInterface.OnDismissListener onEditTagsDialogDismissListener = new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {
            EditTagsDialog dlg = (EditTagsDialog)dialog;
            card.tags = dlg.getTagsString();
        }
    };

    /**
     * Same exit rule as the back key but without the selector-mode check: confirm when the card is
     * dirty, otherwise finish.
     */
    private final View.OnClickListener onBackClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (cardIsDirty()) {
                showDialog(CONFIRM_EXIT_DIALOG);
            } else {
                Activities.finishActivity(EditPictureActivityAbstract.this);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the hint reappears when the user returns from another activity.
        showCropResizeArrowsAnimation();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        if (id == CONFIRM_EXIT_DIALOG) {
            AlertDialog dlg = new AlertDialog(this);
            dlg.setMessage(R.string.editCard_confirmExit_dialog_message);
            dlg.setPositiveButton(R.string.dialog_exitButton, onConfirmExitDialogConfirmPressedListener);
            dlg.setNegativeButton(R.string.dialog_cancelButton, onExitDialogCancelPressedListener);
            dialog = dlg;
        } else {
            AssertDebug.fail();
        }
        return dialog;
    }

    private final DialogInterface.OnClickListener onConfirmExitDialogConfirmPressedListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Finishes first and then logs the choice with result Exit.
            Activities.finishActivity(EditPictureActivityAbstract.this);
            HashMap<String, String> flurryParams = new HashMap<String, String>();
            flurryParams.put("result", "Exit");
            FlurryAgent.logEvent("Edit-Back", flurryParams);
        }
    };

    private final DialogInterface.OnClickListener onExitDialogCancelPressedListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only logs the choice with result Cancel; editing continues.
            HashMap<String, String> flurryParams = new HashMap<String, String>();
            flurryParams.put("result", "Cancel");
            FlurryAgent.logEvent("Edit-Back", flurryParams);
        }
    };

    @Override
    public void onBackPressed() {
        if (getSelectorController().getMode() != Mode.OFF) {
            getSelectorController().exitSelectMode();
        } else {
            if (cardIsDirty()) {
                showDialog(CONFIRM_EXIT_DIALOG);
            } else {
                super.onBackPressed();
                // Same transition as the rightward fling exit.
                overridePendingTransition(R.anim.fade_in, R.anim.pull_out_to_right);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Capturing is a static renderer switch, turned off each time this activity stops.
        PreviewRenderer.disableCapturing();
    }

    @Override
    public void proceedShare(boolean justSavedToGallery, boolean sendToSocialNetwork) {
        String requestId = UUID.randomUUID().toString();
        if(!justSavedToGallery) {
            final PostCardParams params = new PostCardParams(sendToSocialNetwork, true, true);
            Intent intent = new Intent(this, PostCardService.class);
            intent.putExtra("action", PostCardService.ACTION_POST);
            intent.putExtra("card", card);
            intent.putExtra("params", params);
            intent.putExtra("request_id", requestId);
            startService(intent);
        }

        // In RENDER_AND_SAVE, SHARE and CROP modes the subclass hook is skipped and the activity
        // only finishes.
        if (activityMode == ActivityMode.DEFAULT || activityMode == ActivityMode.SEND_TO_GAME_FEED) {
            onShareFinish(justSavedToGallery, requestId);
        }

        // Prompts need an internal launch and network access. The rate prompt starts at a count of
        // 3. The plus prompt starts at 5, and rateDialogShown is read before it is set, so the
        // rate prompt must have shown on an earlier call. For example, with a count of 5 and
        // neither prompt shown, only the rate prompt appears now, and the plus prompt waits for a
        // later share.
        if (internalLaunch) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            int picturesCreatedCount = sp.getInt(PICTURES_COUNT_KEY, 0);
            boolean rateDialogShown = sp.getBoolean("rate_dialog_shown", false);
            if (picturesCreatedCount >= 3 && !rateDialogShown && Utils.isNetworkAvailable(this)) {
                Intent intent = new Intent(this, RateDialogActivity.class);
                startActivity(intent);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("rate_dialog_shown", true);
                editor.commit();
            }
            boolean plusDialogShown = sp.getBoolean("plus_dialog_shown", false);
            if (picturesCreatedCount >= 5 && !plusDialogShown && rateDialogShown && Utils.isNetworkAvailable(this)) {
                Intent intent = new Intent(this, PlusDialogActivity.class);
                startActivity(intent);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("plus_dialog_shown", true);
                editor.commit();
            }
        }
        // Finishes in every mode, even right after starting a prompt activity.
        finish();
    }

    /**
     * proceedShare calls this only in DEFAULT and SEND_TO_GAME_FEED modes, just before finish().
     */
    protected abstract void onShareFinish(boolean justSavedToGallery, String requestId);

    /**
     * Back handling and activity results call methods on the result directly, without a null
     * check.
     */
    protected abstract ScrollingSelectorController getSelectorController();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 0 resumes the selector; every other result is ignored.
        if (requestCode == 0) {
            getSelectorController().onResume();
        }
    }

    /**
     * Fades the overlay in, then after 1500 ms fades it out over 800 ms and sets it GONE, unless
     * it was already hidden. The Handler posts to the looper of the calling thread.
     */
    protected void showCropResizeArrowsAnimation() {
        cropResizeOverlay.setVisibility(View.VISIBLE);
        cropResizeOverlay.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
        Handler fadeOutCropResizeOverlayHandler = new Handler();
        fadeOutCropResizeOverlayHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (cropResizeOverlay.getVisibility() == View.VISIBLE) {
                    Animation anim = AnimationUtils.loadAnimation(EditPictureActivityAbstract.this, android.R.anim.fade_out);
                    anim.setDuration(800);
                    cropResizeOverlay.startAnimation(anim);
                    cropResizeOverlay.setVisibility(View.GONE);
                }
            }
        }, 1500);
    }

    /**
     * Adds one to the counter proceedShare reads; commit writes the new value synchronously. The
     * counter is only advanced here.
     */
    protected void onPictureSavedOrQueuedForSend() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        int count = sp.getInt(PICTURES_COUNT_KEY, 0);
        count++;
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(PICTURES_COUNT_KEY, count);
        editor.commit();
    }

    /**
     * The card counts as dirty when any effect, filter, frame, beautifier or bounding value is
     * non-zero, a caption is set, or the bit with value 2 in geometryOperations is set. No other
     * geometry bits count.
     */
    private boolean cardIsDirty() {
        return card.effect != 0 || card.filter != 0
                || card.frame != 0
                || card.beautifier != 0
                || card.bounding != 0
                || Utils.isNotEmpty(card.caption) || (card.geometryOperations & 2) == 2;
    }

    /**
     * Finishes without the dirty check when a fling moves right faster than it moves vertically
     * and travels farther right than vertically. For example, dx 200, dy 30, vx 1500, vy 200
     * exits, while dx -200 never does.
     */
    private final GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            float xDistance = e2.getX() - e1.getX();
            float yDistance = e2.getY() - e1.getY();
            if (Math.abs(velocityX) > Math.abs(velocityY) && velocityX > 0 && Math.abs(xDistance) > Math.abs(yDistance) && xDistance > 0) {
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.pull_out_to_right);
            }
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // GestureDetector only reports a later fling when onDown returns true.
            return true;
        }
    };

    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }
    };
}
