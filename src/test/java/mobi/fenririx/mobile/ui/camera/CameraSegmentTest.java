/*
 * Runs the camera screen under Robolectric with two fake cameras and checks what one press of the
 * shot button produces. Each test builds the screen through startCamera. startCamera fires
 * surfaceCreated on every callback of the fake preview holder, which stands in for the device
 * creating the surface. TestCameraActivity's segment stores the saved CardData in a field and then
 * starts an edit screen for a result. The tests read that field to see whether a shot was stored,
 * and with which orientation and location. The cameras are registered before each test: id 0 faces
 * back at 90 degrees and id 1 faces front at 270, and the orientation asserts depend on exactly
 * these numbers.
 */
package mobi.fenririx.mobile.ui.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import mobi.fenririx.mobile.common.R;
import mobi.fenririx.mobile.model.card.CardData;

@RunWith(RobolectricTestRunner.class)
public class CameraSegmentTest {

	/**
	 * Keeps the saved shot and, as capture mode 1 does, asks for a result under requestCode.
	 */
	public static class TestCameraActivity extends CameraActivityAbstract {
		/**
		 * The segment built in createSegment, kept so tests can read its requestOutUri.
		 */
		CameraSegmentAbstract segment;
		/**
		 * Stays null until proceedFrameSaved runs, so the tests read null as "no shot was taken".
		 */
		CardData saved;

		@Override
		protected CameraSegmentAbstract createSegment() {
			// Capture mode 1 goes to the segment constructor. The override records the card and
			// starts a result request under the segment's requestCode, so the first test can later
			// feed a result back.
			segment = new CameraSegmentAbstract(1) {
				@Override
				protected void proceedFrameSaved(CardData cardData) {
					saved = cardData;
					// The result test expects that answering this started intent finishes the
					// camera screen.
					getActivity().startActivityForResult(new Intent(Intent.ACTION_EDIT), requestCode);
				}
			};
			return segment;
		}
	}

	/**
	 * Passed as EXTRA_OUTPUT; the first test expects the segment to take it over as requestOutUri.
	 */
	private static final Uri OUTPUT = Uri.parse("file:///tmp/out.jpg");

	@Before
	public void addCameras() {
		// Starts from an empty camera table so the two ids registered below are the only cameras
		// present.
		ShadowCamera.clearCameraInfo();
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
	}

	/**
	 * Registers a CameraInfo under id with only facing and orientation set; no other fields are
	 * filled in.
	 */
	private static void addCamera(int id, int facing, int orientation) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		info.orientation = orientation;
		ShadowCamera.addCameraInfo(id, info);
	}

	/**
	 * Starts the screen and lets the device create the preview surface.
	 */
	private static TestCameraActivity startCamera() {
		// An image-capture intent with an output Uri, as an outside caller asking for a picture
		// would send.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, OUTPUT);
		TestCameraActivity activity = Robolectric.buildActivity(TestCameraActivity.class, intent).setup().get();
		// The preview is expected to be the first child of preview_layout; a different child order
		// would break this cast.
		SurfaceView preview = (SurfaceView) ((ViewGroup) activity.findViewById(R.id.preview_layout)).getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		// Robolectric's fake holder never creates a surface by itself, so every registered
		// callback is told by hand.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		return activity;
	}

	@Test
	public void shotIsSavedAndHandedOnWithItsOrientationAndLocation() {
		// A last known passive location is planted so the saved card can be checked for latitude
		// 52.5 and longitude 13.4.
		Location location = new Location(LocationManager.PASSIVE_PROVIDER);
		location.setLatitude(52.5);
		location.setLongitude(13.4);
		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, location);

		TestCameraActivity activity = startCamera();
		assertEquals(OUTPUT, activity.segment.requestOutUri);
		// With no delay chosen, the click is expected to save the shot at once, so saved is read
		// without idling the looper.
		activity.findViewById(R.id.takeShotButton).performClick();

		CardData card = activity.saved;
		assertNotNull(card);
		// The card's source must name a file that has bytes in it.
		assertTrue(new File(card.source).length() > 0);
		// 90 is camera 0's orientation from addCameras, since no camera switch was made.
		assertEquals(90, card.sourceOrientation);
		assertEquals(52.5, card.latitude, 0);
		assertEquals(13.4, card.longitude, 0);

		// The result of the screen started with the shot goes back to the camera's caller.
		Intent started = shadowOf(activity).getNextStartedActivity();
		// RESULT_OK for the started edit intent is expected to finish the camera screen and pass
		// RESULT_OK on to its own caller.
		shadowOf(activity).receiveResult(started, Activity.RESULT_OK, null);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void timerCountsDownBeforeTheShot() {
		TestCameraActivity activity = startCamera();
		// The first child of toggleDelay opens the choice and the second child holds the options;
		// option 1 there is the 5-second one, and the five countdown steps asserted below confirm
		// it.
		ViewGroup delay = (ViewGroup) activity.findViewById(R.id.toggleDelay);
		delay.getChildAt(0).performClick();
		((ViewGroup) delay.getChildAt(1)).getChildAt(1).performClick(); // 5 seconds
		TextView countdown = (TextView) activity.findViewById(R.id.contdownText);
		// Records every text the countdown view shows, in order.
		final List<String> shown = new ArrayList<String>();
		countdown.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				shown.add(s.toString());
			}
		});
		long start = SystemClock.uptimeMillis();
		activity.findViewById(R.id.takeShotButton).performClick();
		// With a delay set, the click only starts the countdown, so nothing is saved yet.
		assertNull(activity.saved);

		// Moving the fake main-looper clock ahead by exactly 5 seconds must run every countdown
		// step and the delayed shot: one step per second gives 5, 4, 3, 2, 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNotNull(activity.saved);
		assertEquals(Arrays.asList("5", "4", "3", "2", "1"), shown);
		// uptimeMillis reads the shadowed clock, so this difference measures how far idleFor
		// advanced it, not real time.
		assertTrue(SystemClock.uptimeMillis() - start >= 5000);
		assertEquals(View.GONE, countdown.getVisibility());
	}

	@Test
	public void switchedCameraShootsWithItsOwnOrientation() {
		TestCameraActivity activity = startCamera();
		// The toggle switches to camera 1, so the last opened id is 1 and the card carries that
		// camera's 270.
		activity.findViewById(R.id.toggleCameraButton).performClick();
		activity.findViewById(R.id.takeShotButton).performClick();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertEquals(270, activity.saved.sourceOrientation);
	}

	@Test
	public void missingCameraIsReportedAndTakesNoShot() {
		// Clearing the table again after the before-method leaves no camera at all: startup must
		// show a toast, and a click must save nothing.
		ShadowCamera.clearCameraInfo();
		TestCameraActivity activity = startCamera();
		assertNotNull(ShadowToast.getLatestToast());
		activity.findViewById(R.id.takeShotButton).performClick();
		assertNull(activity.saved);
	}
}
