/*
 * Chooses and tracks a cache directory path: the external cache when external storage is mounted
 * and available, otherwise the internal cache. The first get resolves both paths once, registers a
 * receiver for media mount and removal on file URIs, and picks the directory. Later broadcasts
 * re-pick it, and the methods that touch the shared fields are synchronized on the instance.
 */
package mobi.fenririx.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import java.io.File;

class CacheDirImpl {
    private String dir;
    private String externalDir;
    private String internalDir;

    public synchronized String get(final Context context) {
        if (dir == null) {
            File externalDirFile = context.getExternalCacheDir();
            File internalDirFile = context.getCacheDir();
            externalDir = externalDirFile != null ? externalDirFile.toString() : null;
            internalDir = internalDirFile != null ? internalDirFile.toString() : null;
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_REMOVED);
            filter.addDataScheme("file");
            context.registerReceiver(mExternalStorageReceiver, filter);
            updateDir(context);
        }
        return dir;
    }

    private synchronized void updateDir(Context context) {
        // Throws a RuntimeException when external storage cannot be used and no internal cache
        // directory exists.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && externalDir != null) {
            dir = externalDir;
        } else {
            if (internalDir == null) {
                throw new RuntimeException("No cache dir available");
            }
            dir = internalDir;
        }
    }

    private final BroadcastReceiver mExternalStorageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent receivedIntent) {
            updateDir(context);
        }
    };
}
