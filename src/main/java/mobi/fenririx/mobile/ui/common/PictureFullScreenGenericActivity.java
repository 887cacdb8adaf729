/*
 * Shows one picture full screen with top and bottom panels that fade. The picture comes from the
 * first intent source present: a local file path, a URL loaded in the background by
 * LoadPictureTask, or a Facebook post id whose image is fetched into a cache file. The
 * imageFileName field is shared between these paths. It is set from the intent, from the Facebook
 * cache path before the download, or from the URL task's saved file once that task succeeds. Edit
 * and share read that field and do nothing until a file exists there.
 */
package mobi.fenririx.mobile.ui.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import mobi.fenririx.common.CacheDir;
import mobi.fenririx.common.Log;
import mobi.fenririx.common.async.CallbackAsyncTask;
import mobi.fenririx.common.http.HttpClient;
import mobi.fenririx.common.widgets.ZoomableImageView;
import mobi.fenririx.editor.model.ShareLinkService;
import mobi.fenririx.mobile.common.CommonApp;
import mobi.fenririx.mobile.common.R;
import mobi.fenririx.mobile.model.auth.Auth;
import mobi.fenririx.mobile.model.card.CardData;
import mobi.fenririx.mobile.model.social.facebook.FacebookPhotoItem;
import mobi.fenririx.mobile.model.social.facebook.FacebookUtils;
import mobi.fenririx.mobile.ui.dialogs.share.OriginalImageShareAdapter;
import mobi.fenririx.mobile.ui.dialogs.share.ShareDialog;

/**
 * Generic activity for showing full screen picture
 */
public class PictureFullScreenGenericActivity extends BcamDefaultActivity{

    /**
     * Intent extra keys. onCreate checks the file path first, then the URL, then the Facebook post
     * id, so only the first one present is used.
     */
    public static final String IMAGE_URL = "image_url";
    public static final String IMAGE_FILE_NAME = "file_path";
    public static final String FACEBOOK_POST_ID = "facebook_post_id";
    /**
     * Read as an int with -1 when absent, and passed on to the edit screen.
     */
    public final static String EXTRA_IMAGE_ORIGIN = "origin";

    private FadingPanelsController fadingPanelsController;

    private String imageFileName;
    private ZoomableImageView photoView;
    private View progress;
    /**
     * -1 means the intent carried no origin, and onEditClick then sends 10 in its place.
     */
    private int origin;
    /**
     * Ignores both the result and the throwable. It decodes whatever is at imageFileName, which
     * onCreate set to the cache path handed to the task. If nothing readable is there, the view
     * stays empty, but the progress view is still hidden.
     */
    private CallbackAsyncTask.Callback<FacebookPhotoItem> facebookItemLoadedCallback = new CallbackAsyncTask.Callback<FacebookPhotoItem>() {
        @Override
        public void onFinish(CallbackAsyncTask<FacebookPhotoItem> task,
                FacebookPhotoItem result, Throwable throwable) {
            // TODO handle error?
            Drawable picture = null;
            try {
                // createFromPath returns null when the file cannot be decoded, and the catch
                // covers any other failure. Either way, picture stays null.
                picture = Drawable.createFromPath(imageFileName);
            } catch (Exception e) {
                Log.d("Drawable.createFromPath exception: " + e.getMessage());
            }
            if (picture != null) {
                photoView.setImageDrawable(picture);
            }
            progress.setVisibility(View.GONE);
        }
    };

    /**
     * A tap on the photo shows or hides both fading panels.
     */
    private View.OnClickListener onPhotoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            fadingPanelsController.togglePanelsVisibility();
        }
    };

    private final View.OnClickListener onEditClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Editing needs a local file. For a URL load, the path is set only after
            // loadPictureCallback succeeds; a Facebook post's file exists only once downloaded.
            // Until then this click does nothing.
            if (imageFileName == null || !new File(imageFileName).exists()) {
                return;
            }

            // The card carries only the local file path. Orientation and coordinates are set to
            // zero.
            CardData data = new CardData();
            data.source = imageFileName;
            data.sourceOrientation = 0;
            data.latitude = 0;
            data.longitude = 0;

            // The editor activity class is looked up from the application object rather than
            // referenced directly.
            Class<?> editPictureActiityClass = CommonApp.Util.getCommonApp(PictureFullScreenGenericActivity.this).projectClasses().getEditPictureActivityClass();
            Intent intent = new Intent(PictureFullScreenGenericActivity.this, editPictureActiityClass);
            intent.putExtra("card_data", data);
            intent.putExtra("internal_launch", true);

            // Forwards the origin received by this screen, or 10 when the intent had none.
            if (origin != -1) {
                intent.putExtra(EXTRA_IMAGE_ORIGIN, origin);
            } else {
                intent.putExtra(EXTRA_IMAGE_ORIGIN, 10);
            }
            Activities.startActivity(PictureFullScreenGenericActivity.this, intent);
        }
    };

    private final View.OnClickListener onBackClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
            // Called right after finish, so the fade-in and pull-out animation plays as this
            // screen closes.
            overridePendingTransition(R.anim.fade_in, R.anim.pull_out_to_right);
            // When this screen was opened from a notification (the same extra logged in onCreate),
            // it also starts the app's launcher activity in a new or reset task, asking for page 1
            // and the tags tab.
            if (getIntent().getBooleanExtra("notifications", false)) {
                final Intent intent = launcherIntent();
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.putExtra("page", 1);
                intent.putExtra("start_tab", "tags");
                startActivity(intent);
            }
        }
    };

    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showShareDialog();
        }
    };
    /**
     * One adapter serves the whole activity. showShareDialog attaches a new dialog and the current
     * file URI to it each time.
     */
    private final OriginalImageShareAdapter shareAdapter = new OriginalImageShareAdapter(this, ShareLinkService.class);

    /**
     * Subclasses override onPhotoDoubleTap. 
     */
    private final ZoomableImageView.OnDoubleTapListener onPhotoDoubleTapListener = new ZoomableImageView.OnDoubleTapListener() {
        @Override
        public void onDoubleTap() {
            onPhotoDoubleTap();
        }
    };

    /**
     * Subclasses override onPhotoDoubleTap method. 
     */
    protected void onPhotoDoubleTap() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Logs a Flurry event carrying the notification type. The type is null if the extra is
        // missing.
        if (getIntent().getBooleanExtra("notifications", false)) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("type", getIntent().getStringExtra("notifications_type"));
            FlurryAgent.logEvent("Push Notification Clicked", params);
        }

        // The layout must be set before the findViewById calls below, or they would return null.
        setContentView(R.layout.picture_full_screen_generic_activity);

        this.progress = findViewById(R.id.progress);

        photoView = (ZoomableImageView)findViewById(R.id.imageView);
        photoView.setOnClickListener(onPhotoClickListener);

        View v = findViewById(R.id.editIcon);
        v.setOnClickListener(onEditClick);

        v = findViewById(R.id.share_button);
        v.setOnClickListener(shareClickListener);

        v = findViewById(R.id.fullscreen_backbutton);
        v.setOnClickListener(onBackClick);

        // Both panels are registered with the controller, and doResetHideTimer starts the
        // countdown that fades them out.
        fadingPanelsController = new FadingPanelsController(this);
        fadingPanelsController.addView(this, R.id.topPanel);
        fadingPanelsController.addView(this, R.id.bottomPanel);
        fadingPanelsController.doResetHideTimer();

        final Intent intent = getIntent();
        imageFileName = intent.getStringExtra(IMAGE_FILE_NAME);
        String imageUrl = intent.getStringExtra(IMAGE_URL);
        origin = intent.getIntExtra(EXTRA_IMAGE_ORIGIN, -1);
        String facebookPostId = intent.getStringExtra(FACEBOOK_POST_ID);

        // A local file is decoded right away on the calling thread. decodeFile returns null for an
        // unreadable path, which leaves the view empty.
        if (imageFileName != null) {
            Bitmap bitmap = BitmapFactory.decodeFile(imageFileName);
            photoView.setImageBitmap(bitmap);
        } else if (imageUrl != null) {
            HttpClient httpClient = CommonApp.Util.getCommonApp(PictureFullScreenGenericActivity.this).getDefaultHttpClient();
            LoadPictureTask loadPictureTask = new LoadPictureTask(imageUrl, PictureFullScreenGenericActivity.this, httpClient);
            loadPictureTask.execute(loadPictureCallback);

            progress.setVisibility(View.VISIBLE);
        } else if (facebookPostId != null) {
            String accessToken = FacebookUtils.getAccessToken(getApplicationContext());
            // The cache path is built by plain concatenation with no separator added here. Using
            // the post id's hashCode maps the same post to the same file name each time; a hash of
            // -42 gives "img-42.jpg".
            imageFileName = CacheDir.get(getApplicationContext()) + "img" + facebookPostId.hashCode() + ".jpg";

            LoadFacebookItemTask task = new LoadFacebookItemTask(CommonApp.Util.getCommonApp(this).getDefaultHttpClient(),
                    facebookPostId, accessToken, imageFileName);
            task.execute(facebookItemLoadedCallback);
        }
    }

    /**
     * On success, shows the bitmap and adopts the file the task saved, which makes edit and share
     * usable. On failure, the error is only logged and imageFileName stays null, so edit and share
     * keep doing nothing.
     */
    private final CallbackAsyncTask.Callback<Bitmap> loadPictureCallback = new CallbackAsyncTask.Callback<Bitmap>() {
        @Override
        public void onFinish(CallbackAsyncTask<Bitmap> task, Bitmap result,
                Throwable throwable) {
            if (throwable == null) {
                photoView.setImageBitmap(result);

                LoadPictureTask castedTask = (LoadPictureTask)task;
                imageFileName = castedTask.getImageFileName();
            } else {
                Log.e(throwable);
            }
            progress.setVisibility(View.GONE);
        }
    };

    /**
     * A new ShareDialog is built on every call and linked to the shared adapter before the file
     * URI is set and the dialog shown.
     */
    private void showShareDialog() {
        // Sharing silently does nothing until a local file exists.
        if (imageFileName != null && new File(imageFileName).exists()) {
            Auth auth = CommonApp.Util.getCommonApp(this).getAuth();
            final ShareDialog shareDialog = new ShareDialog(this, auth, shareAdapter);
            shareAdapter.setShareDialog(shareDialog);
            final Uri uri = Uri.fromFile(new File(imageFileName));
            shareAdapter.setUriToShare(uri);
            shareDialog.show();
        }
    }

    /**
     * Lists every launcher activity on the device and returns an explicit intent for the first one
     * in this app's package. Returns null if none matches.
     */
    private Intent launcherIntent() {
        final String packageName = getApplicationContext().getPackageName();
        final PackageManager pm = getPackageManager();
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        final List<ResolveInfo> resolveInfos = pm.queryIntentActivities(mainIntent, 0);
        if (resolveInfos != null) {
           for (final ResolveInfo info : resolveInfos) {
               if (packageName.equals(info.activityInfo.packageName)) {
                   final Intent componentIntent = new Intent();
                   componentIntent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));

                  return componentIntent;
               }
           }
        }
        return null;
    }

    /**
     * Runs LoadPictureFromUrlCallable through CallbackAsyncTask. getImageFileName delegates to the
     * callable, so the callback can read the saved path after the load finishes.
     */
    private static class LoadPictureTask extends CallbackAsyncTask<Bitmap> {

        private final LoadPictureFromUrlCallable callable;

        public LoadPictureTask(String imageUrl, Context context, HttpClient httpClient) {
            callable = new LoadPictureFromUrlCallable(imageUrl, context, httpClient);
        }

        public String getImageFileName() {
            return callable.getImageFileName();
        }

        @Override
        protected Bitmap doTask() throws Exception {
            return callable.call();
        }
    }

}
