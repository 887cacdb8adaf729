/*
 * Keeps the signed-in user's profile in one process-wide instance and caches it in private app
 * storage by Java serialisation of BCUser. requestUpdate loads the profile from the server in a
 * LoadProfileTask, and its callback writes the cache and posts an Updated message. requestEdit
 * sends a name or avatar change through an UpdateProfileTask and on success triggers
 * requestUpdate, so the cache and listeners get the profile as the server now holds it. Readers
 * call getProfile, which reads the file anew on each call.
 */
package mobi.fenririx.mobile.model.social.bcam;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

import mobi.fenririx.common.AssertDebug;
import mobi.fenririx.common.BitmapLoader;
import mobi.fenririx.common.CacheDir;
import mobi.fenririx.common.Log;
import mobi.fenririx.common.Utils;
import mobi.fenririx.common.async.CallbackAsyncTask;
import mobi.fenririx.common.http.HttpClient;
import mobi.fenririx.common.message.Message;
import mobi.fenririx.mobile.common.CommonApp;
import mobi.fenririx.mobile.model.auth.Auth;

public class Profile {
    private static final String CACHE_FILE_NAME = "bcam_user_cashed_profile.dat";

    public static class Updated extends Message {
        public final BCUser newProfile;

        public Updated(final BCUser newProfile) {
            this.newProfile = newProfile;
        }
    }

    private static Profile self;

    /**
     * The first caller's context creates the instance and later contexts are ignored. Only its
     * application context is kept.
     */
    public static Profile getInstance(final Context context) {
        if (self == null) {
            self = new Profile(context);
        }
        return self;
    }

    /**
     * Returns a temporary JPEG for upload, scaled for a 500 by 500 center crop and compressed at
     * quality 90. Returns null when source is null or when reading or writing fails. The bitmap is
     * recycled once written, which frees its pixels.
     */
    public static File createAvatarFileForUpload(final Context context, Uri source) {
        if (source == null) {
            return null;
        }

        try {
            // Load the image scaled for a 500x500 center crop
            final Bitmap image = BitmapLoader.loadOptimizedForCenterCrop(context, source, 500, 500, true);
            final File destFile = Utils.reserveTempFile(CacheDir.get(context), "jpg");
            final FileOutputStream out = new FileOutputStream(destFile);
            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            image.recycle();
            return destFile;
        } catch (final IOException e) {
            Log.e(e);
        }

        return null;
    }

    private final CallbackAsyncTask.Callback<BCUser> loadProfileTaskCallback = new CallbackAsyncTask.Callback<BCUser>() {
        @Override
        public void onFinish(final CallbackAsyncTask<BCUser> task, final BCUser result, final Throwable throwable) {
            // On failure the cache and listeners stay as they were, and only the error is logged.
            if (throwable == null) {
                saveProfile(result);
                new Updated(result).post();
            }
            else {
                Log.d(throwable);
            }
            // Cleared whatever the outcome, so the next requestUpdate can start a new load.
            loadProfileTask = null;
        }
    };

    private CallbackAsyncTask.Callback<BCUser> updateProfileTaskCallback = new CallbackAsyncTask.Callback<BCUser>() {
        @Override
        public void onFinish(final CallbackAsyncTask<BCUser> task, final BCUser result, final Throwable throwable) {
            if (throwable == null) {
                // UpdateProfileTask returns no profile, so a fresh load is requested to bring the
                // saved profile in line with the server.
                getInstance(context).requestUpdate();
            }
        }
    };

    private LoadProfileTask loadProfileTask;
    private UpdateProfileTask updateProfileTask;
    private final Context context;

    /**
     * @return the cached profile of the user or <code>null</code> if none is stored
     * or reading it failed.
     */
    public BCUser getProfile() {
        try {
            final InputStream in = context.openFileInput(CACHE_FILE_NAME);
            try {
                final ObjectInputStream obi = new ObjectInputStream(in);
                final BCUser user = (BCUser) obi.readObject();
                obi.close();
                return user;
            } finally {
                in.close();
            }
        } catch (final FileNotFoundException ignored) {
        } catch (final IOException ioe) {
            Log.d(ioe);
        } catch (final ClassNotFoundException e) {
            AssertDebug.fail(e);
        }
        return null;
    }

    /**
     * Overwrites the cache with user. Passing true for doSilently skips the Updated message, so
     * listeners are not told.
     */
    public void setProfile(final BCUser user, final boolean doSilently) {
        saveProfile(user);
        if (!doSilently) {
            new Updated(user).post();
        }
    }

    /**
     * Update profile with the data downloaded from the server.</br> If downloading fails - nothing changes.
     */
    public void requestUpdate() {
        // Only one load runs at a time, and calls made while a load is pending are dropped rather
        // than queued.
        if (loadProfileTask != null) {
            return;
        }
        final CommonApp commonApp = CommonApp.Util.getCommonApp(context);
        final HttpClient httpClient = commonApp.getDefaultHttpClient();
        final Auth auth = commonApp.getAuth();

        final long uid = auth.getUserId();
        // A uid of -1 is treated as no user to load, so nothing starts and loadProfileTask stays
        // null.
        if (uid != -1L) {
            loadProfileTask = new LoadProfileTask(uid, httpClient);
            loadProfileTask.execute(loadProfileTaskCallback);
        }

    }

    /**
     * <i>newAvatarUri</i> is loaded with BitmapLoader inside the update task.
     */
    public void requestEdit(final String newUserName, final Uri newAvatarUri) {
        final BCUser userProfile = getProfile();
        // An edit needs a cached profile with an id to address, and without one the call does
        // nothing. An earlier update that is still running is abandoned in favour of this one.
        if (userProfile != null && userProfile.uid != null) {
            if (updateProfileTask != null) {
                updateProfileTask.abandon();
            }
            final HttpClient httpClient = CommonApp.Util.getCommonApp(context).getDefaultHttpClient();
            updateProfileTask = new UpdateProfileTask(userProfile.uid, httpClient, newUserName, newAvatarUri, context);
            updateProfileTask.execute(updateProfileTaskCallback);
        }
    }

    private Profile(final Context context) {
        this.context = context.getApplicationContext();
    }

    private void saveProfile(final BCUser user) {
        try {
            // MODE_PRIVATE replaces any earlier file, so only the latest profile is kept.
            final OutputStream out = context.openFileOutput(CACHE_FILE_NAME, Context.MODE_PRIVATE);
            final ObjectOutputStream oos = new ObjectOutputStream(out);
            oos.writeObject(user);
            oos.close();
        } catch (final FileNotFoundException e) {
            AssertDebug.fail(e);
        } catch (final IOException e) {
            Log.e(e);
        }
    }
}
