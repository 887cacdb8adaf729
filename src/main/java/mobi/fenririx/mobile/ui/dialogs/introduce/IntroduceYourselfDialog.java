/*
 * Lets a user give a display name and an avatar, and either logs them in with those values or
 * edits the profile of an already logged-in user. The constructor sets up the dialog and the
 * picture loader, and onCreate binds the views and pre-fills them from the profile or from the
 * device owner's contact card. Picking from the gallery, taking a photo and cropping all go
 * through the host activity's startActivityForResult, so that activity must forward its results to
 * onActivityResult. While a log-in is in progress the form is swapped for a progress view.
 */
package mobi.fenririx.mobile.ui.dialogs.introduce;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import mobi.fenririx.common.AssertDebug;
import mobi.fenririx.common.BitmapLoader;
import mobi.fenririx.common.CacheDir;
import mobi.fenririx.common.Log;
import mobi.fenririx.common.Utils;
import mobi.fenririx.common.http.HttpClient;
import mobi.fenririx.common.message.Handler;
import mobi.fenririx.common.ui.CircleDrawable;
import mobi.fenririx.mobile.common.CommonApp;
import mobi.fenririx.mobile.common.R;
import mobi.fenririx.mobile.model.auth.Auth;
import mobi.fenririx.mobile.model.auth.LoggedInChanged;
import mobi.fenririx.mobile.model.auth.LoggingInChanged;
import mobi.fenririx.mobile.model.social.bcam.BCUser;
import mobi.fenririx.mobile.model.social.bcam.Profile;
import mobi.fenririx.mobile.model.social.facebook.FacebookSessionStatusCallback;
import mobi.fenririx.mobile.model.social.facebook.FacebookUtils;
import mobi.fenririx.mobile.ui.common.CustomToast;
import mobi.fenririx.mobile.ui.common.LoadPictureFromUrlCallable;
import mobi.fenririx.mobile.ui.common.PictureLoader;
import mobi.fenririx.mobile.ui.dialogs.AlertDialog;
import mobi.fenririx.mobile.ui.dialogs.MultiLineDialog;

class IntroduceYourselfDialog extends AlertDialog {
    
    /**
     * Host activity; it launches the gallery, camera and crop intents and receives their results.
     */
    private final Activity activity;
    private final Auth auth;

    private EditText userNameEdit;
    private ImageView avatar;
    private PictureLoader pictureLoader;
    private View content;
    private View progress;

    /**
     * Request codes that onActivityResult matches against; they are separate from the menu line
     * IDs further down, which happen to share the same values.
     */
    private static final int GALLERY_REQUEST_CODE = 1;
    private static final int CAMERA_REQUEST_CODE = 2;
    private static final int CROP_REQUEST_CODE = 3;
    
    /**
     * avatarUri is what gets saved; avatarUriSource stays on the uncropped picture, so repeated
     * crops always start from the original image.
     */
    private Uri avatarUri;    // It may differ from 'avatarUriSource' after cropping image
    private Uri avatarUriSource;
    /**
     * Set before the camera is launched and read back when the result arrives.
     */
    private Uri capturedImageUri;

    public IntroduceYourselfDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        auth = CommonApp.Util.getCommonApp(activity).getAuth();
        
        // The listener replaces the avatar image with each bitmap this loader delivers, which is
        // how the remote profile picture appears after onProfileUpdated requests it.
        pictureLoader = new PictureLoader(activity, 320, 2);
        pictureLoader.addOnPictureLoadedListener(new PictureLoader.OnPictureLoadedListener() {
            
            @Override
            public void onPictureLoaded(String pictureId, Bitmap picture) {
                setAvatarBitmap(picture);
            }
        });
        
        setCanceledOnTouchOutside(true);
        setContent(R.layout.introduce_yourself_dialog);
        // The OK action is wired to the negative button; with auto-dismiss turned off, the
        // listener alone decides when the dialog closes.
        setNegativeButton(R.string.dialog_okButton, onOkClickListener);
        setDismissOnNegativeButtonClick(false);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentLayoutParams(layoutParams);
    }


    /**
     * Every result goes to the Facebook session first, because the Facebook log-in dialog also
     * reports back through the activity; a result that is not RESULT_OK leaves the avatar
     * unchanged.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Session session = FacebookUtils.getSession(getContext());
        if (session != null) {
            session.onActivityResult(activity, requestCode, resultCode, data);
        }
        
        switch (requestCode) {
        case GALLERY_REQUEST_CODE:
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            avatarUri = data.getData();
            avatarUriSource = data.getData();
            setAvatarFromUri(avatarUri);
            break;
        case CAMERA_REQUEST_CODE:
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            // The camera wrote the picture to the EXTRA_OUTPUT file; its result may hold no data.
            avatarUri = capturedImageUri;
            avatarUriSource = capturedImageUri;
            setAvatarFromUri(avatarUri);            
            break;
        // A crop changes only avatarUri; avatarUriSource keeps pointing at the uncropped picture
        // for the next edit.
        case CROP_REQUEST_CODE:
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            avatarUri = data.getData();
            setAvatarFromUri(avatarUri);
            break;
        }

    }

    /**
     * When not logged in, a non-empty name starts a phantom log-in and the dialog stays open until
     * loggedInChangedHandler sees the log-in finish; an empty name does nothing. When logged in,
     * the profile edit is requested and the dialog closes at once.
     */
    private DialogInterface.OnClickListener onOkClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (!auth.isLoggedIn()) {
                String newUserName = userNameEdit.getText().toString();
                if (Utils.isNotEmpty(newUserName)) {
                    Auth.ProfileValues profileValues = new Auth.ProfileValues();
                    profileValues.userName = newUserName;
                    profileValues.avatarUri = avatarUri;
                    
                    auth.phantomLogIn(profileValues, "Introduce dialog");
                }
            } else {
                Profile profile = Profile.getInstance(getContext());
                profile.requestEdit(userNameEdit.getText().toString(), avatarUri);
                dismiss();
            }
        }
    };
    
    /**
     * userNameEdit is assigned in onCreate, so calling this before the dialog is created throws a
     * NullPointerException.
     */
    public String getUserName() {
        return userNameEdit.getText().toString();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.login_with_facebook).setOnClickListener(onFacebookLogInClickListener);
        findViewById(R.id.clear_edit_button).setOnClickListener(onClearEditClickListener);
        content = findViewById(R.id.content);
        progress = findViewById(R.id.progress);
        
        userNameEdit = (EditText)findViewById(R.id.userName);
        avatar = (ImageView)findViewById(R.id.avatar);
        avatar.setOnClickListener(onAvatarClickListener);
        
        
        TextView progressLabel = (TextView)findViewById(R.id.progress_label);
        progressLabel.setText(R.string.logging_in);
        
        // Both calls need the views found above, which is why they run here rather than in the
        // constructor.
        onLogginInChanged();
        onProfileUpdated();
    }


    private final View.OnClickListener onFacebookLogInClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            
            // The list is left empty, so no extra permissions are requested.
            List<String> permissions = new ArrayList<String>();
            Session.StatusCallback callback = new FacebookSessionStatusCallback(auth, "Introduce yourself dialog");
            FacebookUtils.showLoginDialog(activity, callback, permissions);
        }
    };
    
    /**
     * A logged-in user whose name is missing or equal to "Anonymous" is handled like a logged-out
     * one, so the fields are pre-filled from the device owner's contact card.
     */
    private void onProfileUpdated() {
        BCUser profile = Profile.getInstance(getContext()).getProfile();
        boolean userHasNoName = (profile == null) || (profile.name == null) || (profile.name.equals("Anonymous"));
        
        if (auth.isLoggedIn() && !userHasNoName) {
            userNameEdit.setText(profile.name);
            if (profile.pic != null) {
                HttpClient httpClient = CommonApp.Util.getCommonApp(getContext()).getDefaultHttpClient();
                Callable<Bitmap> loadAvatarCallable = new LoadPictureFromUrlCallable(profile.pic, getContext(), httpClient);
                pictureLoader.requestPhoto(profile.pic, loadAvatarCallable);
            }
            // The placeholder is shown straight away; the loader listener set up in the
            // constructor swaps in the real picture when it delivers it.
            setPlaceHolderAvatar();
        } else {
            // If user name is not set, get it from Contacts
            UserData userData = getUserDataFromContacts();
            if (userData != null) {
                userNameEdit.setText(userData.name);
                avatarUri = userData.photoUri;
                avatarUriSource = userData.photoUri;
                setAvatarFromUri(avatarUri);
            } else {
                setPlaceHolderAvatar();
            }
        }
    }

    /**
     * Decodes the picture at about 100 by 100 for the circular view; when decoding fails or gives
     * no bitmap, the placeholder is shown and avatarUri keeps whatever value the caller stored.
     */
    private void setAvatarFromUri(Uri uri) {
        Bitmap avatarBitmap = null;
        try {
            avatarBitmap = BitmapLoader.loadOptimizedForCenterCrop(activity, uri, 100, 100, true);
        } catch (IOException e) {
            Log.e(e);
        }
        
        if (avatarBitmap != null) {
            setAvatarBitmap(avatarBitmap);
            avatarUri = uri;
        } else {
            setPlaceHolderAvatar();
        }
    }

    /**
     * Each log-in state change toggles between the form and the progress view.
     */
    private Handler<LoggingInChanged> logginInChangedHandler = new Handler<LoggingInChanged>(LoggingInChanged.class) {
        
        @Override
        protected void handle(LoggingInChanged message) {
            onLogginInChanged();
        }
    };
    
    /**
     * Closes the dialog as soon as a log-in finishes, whether it came from the OK button or from
     * Facebook.
     */
    private Handler<LoggedInChanged> loggedInChangedHandler = new Handler<LoggedInChanged>(LoggedInChanged.class) {

        @Override
        protected void handle(LoggedInChanged message) {
            if (auth.isLoggedIn()) {
                dismiss();
            }
        }
    };

    /**
     * INVISIBLE rather than GONE keeps both views in the layout, so the dialog does not change
     * size while switching.
     */
    private void onLogginInChanged() {
        if (auth.isLoggingIn()) {
            content.setVisibility(View.INVISIBLE);
            progress.setVisibility(View.VISIBLE);
        } else {
            content.setVisibility(View.VISIBLE);
            progress.setVisibility(View.INVISIBLE);
        }
    }

    private View.OnClickListener onClearEditClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            userNameEdit.setText(null);
        }
    };

    /**
     * Builds the avatar menu each time it is clicked; the edit entry is offered only when there is
     * a source picture to crop.
     */
    private View.OnClickListener onAvatarClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            MultiLineDialog multiLineDialog = new MultiLineDialog(activity);
            List<MultiLineDialog.Line> lines = new ArrayList<MultiLineDialog.Line>();
            
            MultiLineDialog.Line galleryLine = new MultiLineDialog.Line(GALLERY_LINE, R.string.introduce_dialog_edit_avatar_gallery, 0);
            lines.add(galleryLine);
            
            MultiLineDialog.Line cameraLine = new MultiLineDialog.Line(CAMERA_LINE, R.string.introduce_dialog_edit_avatar_camera, 0);
            lines.add(cameraLine);

            if (avatarUriSource != null) {
                MultiLineDialog.Line editLine = new MultiLineDialog.Line(EDIT_LINE, R.string.introduce_dialog_edit_avatar_edit, 0);
                lines.add(editLine);
            }
            
            multiLineDialog.setLines(lines);
            multiLineDialog.setOnLineClickListener(onAvatarEditDialogClickListener);
            multiLineDialog.show();
        }
        
    };
    
    private static final int GALLERY_LINE = 1;
    private static final int CAMERA_LINE = 2;
    private static final int EDIT_LINE = 3;
    
    /**
     * Each branch starts an activity whose result comes back through onActivityResult with the
     * matching request code; if the temporary file cannot be reserved, the error is logged and
     * nothing is launched.
     */
    private MultiLineDialog.OnLineClickListener onAvatarEditDialogClickListener = new MultiLineDialog.OnLineClickListener() {

        @Override
        public void onLineClick(MultiLineDialog dialog, long line) {
            switch((int)line) {
            case GALLERY_LINE:
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                photoPickerIntent.setType("image/*");
                activity.startActivityForResult(photoPickerIntent, GALLERY_REQUEST_CODE);
                break;
            case CAMERA_LINE:
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File tempFile;
                try {
                    tempFile = Utils.reserveTempFile(CacheDir.get(getContext()), null);
                } catch (IOException e) {
                    Log.e(e);
                    break;
                }
                // The camera writes the full-size photo to this file, and onActivityResult reads
                // it from the field because the result intent may carry no data.
                capturedImageUri = Uri.fromFile(tempFile);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageUri);
                activity.startActivityForResult(cameraIntent,
                        CAMERA_REQUEST_CODE);
                break;
            case EDIT_LINE:
                try {
                    // This crop action is not a public platform intent, so a device without an app
                    // that handles it throws ActivityNotFoundException, which is caught below and
                    // shown as a toast.
                    Intent cropIntent = new Intent("com.android.camera.action.CROP");
                    cropIntent.setDataAndType(avatarUriSource, "image/*");
                    cropIntent.putExtra("scale", "true");
                    //indicate aspect of desired crop
                    cropIntent.putExtra("aspectX", 1);
                    cropIntent.putExtra("aspectY", 1);

                    cropIntent.putExtra("scaleUpIfNeeded", true);
                    // the cropped image is written to the output file instead
                    cropIntent.putExtra("return-data", false);
                    
                    File cropTempFile;
                    try {
                        cropTempFile = Utils.reserveTempFile(CacheDir.get(getContext()), null);
                    } catch (IOException e) {
                        Log.e(e);
                        // This break leaves the switch, so no crop is started when the output file
                        // cannot be reserved.
                        break;
                    }
                    Uri cropTempFileUri = Uri.fromFile(cropTempFile);
                    cropIntent.putExtra("output", cropTempFileUri);
                    activity.startActivityForResult(cropIntent, CROP_REQUEST_CODE);
                }
                catch(ActivityNotFoundException anfe){
                    CustomToast.create(getContext(), R.string.introduce_dialog_no_crop_toast, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                AssertDebug.fail();    
            }
        }
    };

    /**
     * Wraps the bitmap in a circular drawable and adds a frame background; the placeholder path
     * below clears that background again.
     */
    private void setAvatarBitmap(Bitmap bitmap) {
        CircleDrawable roundedAvatar = new CircleDrawable(bitmap);
        avatar.setImageDrawable(roundedAvatar);
        avatar.setBackgroundResource(R.drawable.ava_new_09_3);
    }
    
    private void setPlaceHolderAvatar() {
        avatar.setImageResource(R.drawable.ava_dialog);
        avatar.setBackgroundDrawable(null);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private UserData getUserDataFromContacts() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            final String[] SELF_PROJECTION = new String[] { ContactsContract.Profile._ID, ContactsContract.Profile.DISPLAY_NAME, ContactsContract.Profile.PHOTO_FILE_ID, ContactsContract.Profile.PHOTO_ID, 
                    ContactsContract.Profile.PHOTO_THUMBNAIL_URI, ContactsContract.Profile.PHOTO_URI };
            Cursor cursor = activity.getContentResolver().query(
                    ContactsContract.Profile.CONTENT_URI, SELF_PROJECTION, null,
                    null, null);
            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();

                final int displayNameColumn = cursor
                        .getColumnIndex(ContactsContract.Profile.DISPLAY_NAME);
                String userName = cursor.getString(displayNameColumn);
                // Index 5 is PHOTO_URI in SELF_PROJECTION (_ID is 0, DISPLAY_NAME 1, PHOTO_FILE_ID
                // 2, PHOTO_ID 3, PHOTO_THUMBNAIL_URI 4), so this is the full-size photo rather
                // than the thumbnail.
                String photoUri = cursor.getString(5);
                cursor.close();

                UserData data = new UserData();
                data.name = userName;
                // A contact card with no photo gives a null URI, which setAvatarFromUri turns into
                // the placeholder.
                data.photoUri = photoUri != null ? Uri.parse(photoUri) : null;
                return data;
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return null;
    }
    
    /**
     * Holds the name and photo read from the contact card; either field may be null.
     */
    private static class UserData {
        
        public String name;
        public Uri photoUri;
    }
}
