/*
 * Hosts the picture editor screen, where a GL preview, a gesture-driven transform controller and a
 * scrolling decoration selector all work on one shared card. Each listener here changes that card
 * and then asks the preview to redraw. onCreate must run first, because it builds the renderer,
 * frame provider and controllers that the later callbacks use, and it binds the decorations sync
 * service; the selector gets that service's binder only once the connection arrives. The next
 * button branches on the activity mode to open the share dialog, crop, render and save, or send
 * on. Rendering runs in a background task whose callback finishes the screen with a result, passes
 * the saved Uri on, and then closes the progress dialog.
 */
package mobi.fenririx.editor.ui.edit;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import com.facebook.Session;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;

import mobi.fenririx.common.Log;
import mobi.fenririx.common.async.CallbackAsyncTask;
import mobi.fenririx.common.widgets.customfonttext.Fonts;
import mobi.fenririx.editor.R;
import mobi.fenririx.editor.common.App;
import mobi.fenririx.editor.common.DecorationsSyncService;
import mobi.fenririx.editor.model.ShareLinkService;
import mobi.fenririx.editor.ui.main.MainActivity;
import mobi.fenririx.mobile.decorations.Decorations;
import mobi.fenririx.mobile.decorations.DecorationsSyncServiceAbstract;
import mobi.fenririx.mobile.gl.PreviewRenderer;
import mobi.fenririx.mobile.model.card.CardData;
import mobi.fenririx.mobile.model.card.post.RenderAndSaveCardTask;
import mobi.fenririx.mobile.model.social.facebook.FacebookUtils;
import mobi.fenririx.mobile.ui.common.widget.DropDownList;
import mobi.fenririx.mobile.ui.dialogs.LogInAndGetDialog;
import mobi.fenririx.mobile.ui.dialogs.ProgressDialog;
import mobi.fenririx.mobile.ui.dialogs.share.RenderAndShareAdapter;
import mobi.fenririx.mobile.ui.dialogs.share.ShareDialog;
import mobi.fenririx.mobile.ui.edit.CropHelper;
import mobi.fenririx.mobile.ui.edit.EditPictureActivityAbstract;
import mobi.fenririx.mobile.ui.edit.PictureRendererFrameProvider;
import mobi.fenririx.mobile.ui.edit.ScrollingSelectorController;
import mobi.fenririx.mobile.ui.edit.TransformController;
import mobi.fenririx.mobile.ui.edit.widget.CaptionEditText;

public class EditPictureActivity extends EditPictureActivityAbstract {
    /**
     * Ids for the managed dialogs built in onCreateDialog; showDialog and dismissDialog use the
     * same numbers.
     */
    private static final int SHARE_DIALOG = 2;
    private static final int LOG_IN_AND_GET_DIALOG = 3;
    private static final int SAVE_CARD_PROGRESS_DIALOG = 11;

    private CropHelper cropHelper;
    private GLSurfaceView glSurfaceView;
    private PreviewRenderer renderer;
    private PictureRendererFrameProvider frameProvider;
    private TransformController transformController;

    private ScrollingSelectorController selectorController;
    private RenderAndShareAdapter shareAdapter;

    /**
     * Keeps card.caption in step with the caption field: after every edit the full text replaces
     * the caption and the selector leaves caption editing. onCreate attaches it only after
     * setText, so filling the field at start does not fire it.
     */
    private final TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        }

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        }

        @Override
        public void afterTextChanged(final Editable s) {
            card.caption = s.toString();
            selectorController.setEditingCaption(false);
        }
    };

    private final View.OnClickListener onNextButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            sharePhoto();
        }
    };

    private final DropDownList.OnItemSelectedListener onRotateCropSelectedListener = new DropDownList.OnItemSelectedListener() {
        @Override
        public void onItemSelected(final DropDownList view, final int index) {
            // Each choice first clears bounding, selection and caption editing, so only the chosen
            // geometry action stays active.
            transformController.setBoundingMode(false);
            selectorController.exitSelectMode();
            selectorController.setEditingCaption(false);

            // Index 0 crops, 1 rotates and 2 mirrors. Each sets its own bit in
            // card.geometryOperations with OR, so earlier bits are kept: rotating and then
            // mirroring gives 0x02 | 0x04 = 0x06. Any other index changes nothing beyond the reset
            // above.
            if (index == 0) {
                card.geometryOperations |= 0x01;
                transformController.setScaleMode(true);
                showCropResizeArrowsAnimation();
            } else if (index == 1) {
                card.geometryOperations |= 0x02;
                // The orientation grows by 90 on each pick, for example 0 to 90 to 180. It is
                // passed to the frame provider before the transform controller recomputes for the
                // new rotation.
                card.sourceOrientation += 90;
                frameProvider.setRotation(card.sourceOrientation);
                transformController.onRotationChanged();
            } else if (index == 2) {
                card.geometryOperations |= 0x04;
                // Each pick flips the mirror flag, so two picks restore the original image.
                card.isMirrored = !card.isMirrored;
                frameProvider.setMirrored(card.isMirrored);
                transformController.onRotationChanged();
            }
        }
    };

    private final TransformController.OnOverlayTouchListener onTransformOverlayTouchListener = new TransformController.OnOverlayTouchListener() {
        @Override
        public void onOverlayTouch() {
        }
    };

    /**
     * Called when the render-and-save task ends. In RENDER_AND_SAVE mode a success returns
     * RESULT_OK with the launching intent and closes the screen. In other modes the saved Uri goes
     * to the share adapter. A failure is only logged, and the progress dialog is dismissed in
     * every case.
     */
    private final CallbackAsyncTask.Callback<Uri> renderAndSaveCardTaskProgressListener = new CallbackAsyncTask.Callback<Uri>() {
        @Override
        public void onFinish(final CallbackAsyncTask<Uri> task, final Uri result, final Throwable exception) {
            if (exception == null) {
                if (activityMode == ActivityMode.RENDER_AND_SAVE) {
                    final Intent intent = getIntent();
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    shareAdapter.postRenderAction(result);
                }
            } else {
                Log.e(exception);
            }
            try {
                dismissDialog(SAVE_CARD_PROGRESS_DIALOG);
            } catch (final Exception e) {
                // an error is thrown if the dialog doesn't exist (was destroyed)
            }
        }
    };

    private final CallbackAsyncTask.Callback<Uri> cropListener = new CallbackAsyncTask.Callback<Uri>() {
        @Override
        public void onFinish(final CallbackAsyncTask<Uri> task, final Uri result, final Throwable exception) {
            // The rendered Uri goes to the crop helper, which onCreate creates only in CROP mode.
            // resultCrop does not show the progress dialog itself, so the catch below absorbs the
            // error when there is none to dismiss.
            if (exception == null) {
                cropHelper.onSaveClicked(result);
            } else {
                Log.e(exception);
            }

            try {
                dismissDialog(SAVE_CARD_PROGRESS_DIALOG);
            } catch (final Exception e) {
                // an error is thrown if the dialog doesn't exist (was destroyed)
            }
        }
    };

    /**
     * Hides the placeholder over the preview once the first frame has been drawn. The view work
     * goes through runOnUiThread because views may only be changed on the UI thread. After the
     * first call runnedOnce turns every later frame into a no-op.
     */
    private final PreviewRenderer.onFrameDrawnListener onFrameDrawnListener = new PreviewRenderer.onFrameDrawnListener() {
        private boolean runnedOnce;

        @Override
        public void onFrameDrawn() {
            if (!runnedOnce) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.placeholder).setVisibility(View.GONE);
                        Animation animation = AnimationUtils.loadAnimation(EditPictureActivity.this, android.R.anim.fade_out);
                        animation.setDuration(150);
                        findViewById(R.id.placeholder).startAnimation(animation);
                    }
                });

                runnedOnce = true;
            }
        }
    };

    @Override
    protected ScrollingSelectorController getSelectorController() {
        return selectorController;
    }

    private ServiceConnection decorationsSyncServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // isBound is set here as well, so onDestroy unbinds after any connection that
            // succeeded.
            isBound = true;
            DecorationsSyncServiceAbstract.Binder localBinder = (DecorationsSyncServiceAbstract.Binder) service;
            selectorController.setDecorationsSyncServiceBinder(localBinder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The selector gets null so it stops using the old binder. The binding itself stays
            // until onDestroy unbinds it.
            selectorController.setDecorationsSyncServiceBinder(null);
        }
    };

    private boolean isBound;

    private final ScrollingSelectorController.OnButtonClickListener onLogInClickListener = new ScrollingSelectorController.OnButtonClickListener() {
        @Override
        public void onButtonClick() {
            showLogInAndGetDialog();
        }
    };

    private int sharpenIndex = 0;

    /**
     * Toggles sharpening between 0 and 1: Math.abs(0 - 1) = 1 and Math.abs(1 - 1) = 0. The new
     * value goes to the card, the button's selected state and the renderer, after the other
     * editing modes have been cleared.
     */
    private final View.OnClickListener onSharpenListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sharpenIndex = Math.abs(sharpenIndex - 1);
            toggleSharpenButton.setSelected(sharpenIndex != 0);
            card.sharpness = sharpenIndex;
            transformController.setBoundingMode(false);
            selectorController.exitSelectMode();
            selectorController.setEditingCaption(false);
            selectorController.onCardParamsChanged();

            // The renderer gets the new sharpness, and a single redraw is requested so the preview
            // shows it.
            renderer.useSharpness(sharpenIndex);
            glSurfaceView.requestRender();
        }
    };

    private final View.OnClickListener onToggleShapeButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleSourceShape();
        }
    };

    private View toggleSharpenButton;

    private final Fonts fonts = new Fonts(this);

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only crop mode needs the helper; cropListener is the one place it is used.
        if (activityMode == ActivityMode.CROP) {
            cropHelper = new CropHelper(this, getIntent());
        }
        // The field is filled from the card before the watcher is attached, so the initial text
        // does not count as an edit.
        final EditText captionEditText = (CaptionEditText) findViewById(R.id.edittext);
        captionEditText.setText(card.caption);
        captionEditText.addTextChangedListener(watcher);
        final View nextButton = findViewById(R.id.action_button);
        nextButton.setOnClickListener(onNextButtonClickListener);

        glSurfaceView = (GLSurfaceView) findViewById(R.id.preview);

        final Decorations decorations = App.getDecorations();

        // The renderer, frame provider and surface are linked, and the frame-drawn listener is
        // set, before setRenderer. setRenderer starts the GL thread, which can then draw frames at
        // once.
        renderer = PreviewRenderer.create(decorations, this);
        frameProvider = new PictureRendererFrameProvider(this, card, glSurfaceView);

        renderer.setFrameProvider(frameProvider);
        renderer.setOnFrameDrawnListener(onFrameDrawnListener);

        glSurfaceView.setRenderer(renderer);

        // The transform controller and selector share the same card and frame provider. The
        // selector also drives the renderer and the transform controller.
        transformController = new TransformController(this, card, frameProvider);
        transformController.setOverlay(findViewById(R.id.gestureOverlay));
        transformController.setOnOverlayTouchListener(onTransformOverlayTouchListener);

        selectorController = new ScrollingSelectorController(this, renderer, frameProvider, transformController, card, decorations,
                App.getAuthStatic(), DecorationsSyncService.class);
        selectorController.setOnLogInClickListener(onLogInClickListener);

        DropDownList cropResizeDropdownList = (DropDownList) findViewById(R.id.cropResize_dropDownList);
        cropResizeDropdownList.setDrawableIds(R.array.cropResize_dropdownList, 0, R.drawable.edit_crop_turn_ico);
        cropResizeDropdownList.setOnItemSelectedListener(onRotateCropSelectedListener);

        toggleSharpenButton = findViewById(R.id.toggleSharpen_button);
        toggleSharpenButton.setOnClickListener(onSharpenListener);
        // The button starts from the card's stored sharpness, so a card restored with sharpening
        // on shows the button as selected.
        sharpenIndex = card.sharpness;
        toggleSharpenButton.setSelected(sharpenIndex != 0);

        findViewById(R.id.toggle_shape_button).setOnClickListener(onToggleShapeButtonClickListener);

        // bind to the decorations sync service
        final Intent intent = new Intent(this, DecorationsSyncService.class);
        // BIND_AUTO_CREATE starts the service if it is not running. The selector has no binder
        // until onServiceConnected. isBound tells onDestroy whether to unbind.
        isBound = bindService(intent, decorationsSyncServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Starts an analytics session; onStop ends it.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

        // The start event is logged only when the screen was opened through ACTION_SEND.
        if (Intent.ACTION_SEND.equals(getIntent().getAction())) {
            HashMap<String, String> eventParams = new HashMap<String, String>();
            eventParams.put("Start type", "Editor");
            FlurryAgent.logEvent("Start", eventParams);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds only if bindService or onServiceConnected reported a binding.
        if (isBound) {
            unbindService(decorationsSyncServiceConnection);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The surface renders only on request. After 100 ms the delayed task restores the card's
        // effect, beautifier and bounding, which onPause set to 0, and asks for one frame.
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        glSurfaceView.onResume();

        glSurfaceView.postDelayed(new Runnable() {
            @Override
            public void run() {
                renderer.useEffect(card.effect);
                renderer.useBeautifier(card.beautifier);
                renderer.useBounding(card.bounding);
                glSurfaceView.requestRender();
            }
        }, 100);
    }

    @Override
    protected void onPause() {
        super.onPause();
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        glSurfaceView.onPause();

        // Unloads the GL programs and sets the effect, beautifier and bounding to 0; onResume puts
        // the card's values back.
        renderer.unloadPrograms();
        renderer.useBeautifier(0);
        renderer.useEffect(0);
        renderer.useBounding(0);
        glSurfaceView.requestRender();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // The whole card is stored as a Serializable under the key card_data.
        outState.putSerializable("card_data", card);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes activity results to the Facebook session, if one exists, so its login flow can
        // finish.
        final Session session = FacebookUtils.getSession(getApplicationContext());
        if (session != null) {
            session.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        final Dialog dialog;
        if (id == SAVE_CARD_PROGRESS_DIALOG) {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(R.string.editCard_saveCard_dialog_message);
        } else if (id == LOG_IN_AND_GET_DIALOG) {
            dialog = new LogInAndGetDialog(this);
        } else if (id == SHARE_DIALOG) {
            // The share adapter is created once and reused. Each new share dialog is registered
            // with it, so the adapter always refers to the dialog currently built.
            if (shareAdapter == null) {
                shareAdapter = new RenderAndShareAdapter(this, App.getAuthStatic(), this, ShareLinkService.class);
            }

            final ShareDialog shareDialog = new ShareDialog(this, App.getAuthStatic(), shareAdapter);
            shareDialog.setShowSendToBcamButton(false);
            shareAdapter.setShareDialog(shareDialog);
            dialog = shareDialog;
        } else {
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public Fonts getFonts() {
        return fonts;
    }

    public void showLogInAndGetDialog() {
        showDialog(LOG_IN_AND_GET_DIALOG);
    }

    @Override
    public void renderAndSave() {
        // With no output Uri the task picks its own destination; the callback then hands the
        // result to the share adapter unless the mode is RENDER_AND_SAVE.
        renderAndSave(card, null);
    }

    @Override
    protected void onShareFinish(final boolean justSavedToGallery, final String requestKey) {
        // Returns to the main screen on its grid page. FLAG_ACTIVITY_CLEAR_TOP clears the
        // activities above a running main activity instead of stacking a new one.
        final Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(MainActivity.EXTRA_SHOW_PAGE, MainActivity.PAGE_ID_GRID);
        startActivity(intent);
    }

    private void sharePhoto() {
        // Selection mode is left before any branch runs. A mode not listed in the switch does
        // nothing here.
        selectorController.exitSelectMode(true);

        switch (activityMode) {
            case SHARE:
            case DEFAULT:
                showDialog(SHARE_DIALOG);
                break;

            case CROP:
                resultCrop(card, resultOutputUri);
                break;

            case RENDER_AND_SAVE:
                renderAndSave(card, resultOutputUri);
                break;

            case SEND_TO_GAME_FEED:
                proceedShare(false, false);
                break;
        }
    }

    private void renderAndSave(final CardData card, final Uri outputUri) {
        // The progress dialog is shown before the task starts;
        // renderAndSaveCardTaskProgressListener dismisses it when the task ends.
        showDialog(SAVE_CARD_PROGRESS_DIALOG);

        onPictureSavedOrQueuedForSend();

        final RenderAndSaveCardTask renderAndSaveCardTask = new RenderAndSaveCardTask(this, App.getDecorations(), card, outputUri);
        renderAndSaveCardTask.execute(renderAndSaveCardTaskProgressListener);
    }

    private void resultCrop(CardData card, Uri outputUri) {
        // Same task as renderAndSave but without a progress dialog. The result goes to
        // cropListener and on to the crop helper.
        final RenderAndSaveCardTask renderAndSaveCardTask = new RenderAndSaveCardTask(this, App.getDecorations(), card, outputUri);
        renderAndSaveCardTask.execute(cropListener);
    }

    private void toggleSourceShape() {
        // Switches sourceType between 0 and 1; any value other than 0 becomes 0.
        if (card.sourceType == 0) {
            card.sourceType = 1;
        } else {
            card.sourceType = 0;
        }

        // The stored matrix is cleared so the frame provider reloads the card without the old
        // transform. The transform controller then resets its own state to match.
        card.matrix = null;

        frameProvider.load(EditPictureActivity.this, card);
        transformController.resetAlgebra();
    }
}
