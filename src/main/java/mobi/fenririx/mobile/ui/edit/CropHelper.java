/*
 * Built from the incoming crop intent, it remembers the requested output URI. onSaveClicked copies
 * the card source file made from the saved picture into that URI, then always finishes with
 * RESULT_OK. If the copy throws, the error is logged and the saved picture's URI is returned
 * instead.
 */
package mobi.fenririx.mobile.ui.edit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import mobi.fenririx.common.Log;
import mobi.fenririx.common.Utils;
import mobi.fenririx.mobile.model.card.CardsUtils;

/**
 * Answers a crop request (com.android.camera.action.CROP): the saved picture is copied into the
 * request's "output" URI when it names one, and that URI, or else the saved picture's, is returned
 * as the result's data.
 */
public class CropHelper {
	private final Activity activity;
	private final Uri output;

	public CropHelper(Activity activity, Intent intent) {
		this.activity = activity;
		this.output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
	}

	public void onSaveClicked(Uri saved) {
		Uri result = saved;
		if (output != null) {
			try {
				InputStream in = new FileInputStream(CardsUtils.createCardFromGalleryImage(activity, saved).source);
				OutputStream out = activity.getContentResolver().openOutputStream(output);
				Utils.copy(in, out);
				in.close();
				out.close();
				// Set only after the copy and both closes succeed, so a failure at any of these
				// steps leaves result as the saved URI.
				result = output;
			} catch (IOException e) {
				Log.e(e);
			}
		}
		activity.setResult(Activity.RESULT_OK, new Intent().setData(result));
		activity.finish();
	}
}
