/*
 * Hosts a subclass-made CameraSegmentAbstract in a title-less, full-screen activity that keeps the
 * screen on, and forwards resume, pause and destroy to the segment. The segment is fully wired
 * (output URI, request code, attachment to this activity) before its view is created. Only a
 * result under REQUEST_CODE_PROCEED ends the activity.
 */
package mobi.fenririx.mobile.ui.camera;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Window;
import android.view.WindowManager;

import mobi.fenririx.mobile.ui.common.BcamDefaultActivity;

/**
 * Full-screen host of a camera segment. The caller's EXTRA_OUTPUT goes on to the segment as
 * requestOutUri; what the screen the segment starts with REQUEST_CODE_PROCEED returns is passed
 * back to the caller and closes the camera.
 */
public abstract class CameraActivityAbstract extends BcamDefaultActivity {
	private static final int REQUEST_CODE_PROCEED = 1;

	private CameraSegmentAbstract segment;

	protected abstract CameraSegmentAbstract createSegment();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView below, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		segment = createSegment();
		// Null when the caller gave no EXTRA_OUTPUT.
		segment.requestOutUri = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		segment.requestCode = REQUEST_CODE_PROCEED;
		// The segment is attached before its view is made, because the segment's view setup calls
		// getActivity through showDelay.
		segment.onAddedToActivity(this);
		setContentView(segment.createView(this, getLayoutInflater()));
	}

	@Override
	protected void onResume() {
		super.onResume();
		segment.onResume();
	}

	@Override
	protected void onPause() {
		// The segment is paused and destroyed before the activity's own teardown, which is the
		// reverse of the order in onCreate and onResume.
		segment.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		segment.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results under any other request code leave the camera open.
		if (requestCode == REQUEST_CODE_PROCEED) {
			// resultCode and data pass through unchanged, cancellation included, so a cancelled
			// follow-up screen also closes the camera.
			setResult(resultCode, data);
			finish();
		}
	}
}
