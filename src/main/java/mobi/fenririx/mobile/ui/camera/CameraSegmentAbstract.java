/*
 * Drives one camera through the screen's lifecycle and each shot through its steps. onResume opens
 * the camera at cameraId and onPause releases it; the preview starts only once both the camera and
 * the SurfaceView's surface exist, whichever arrives second. A shot runs from onShotClick through
 * countdownTick (one tick per second of the chosen DELAYS entry) to shootWhenSteady, which may
 * wait on steadyListener, and then to takePicture. From there pictureCallback writes the JPEG
 * bytes to a cache file and passes a CardData to the subclass through proceedFrameSaved. The
 * shooting flag blocks a second shot until the picture arrives or the screen pauses, and
 * deviceOrientation, kept current by an orientation listener, becomes part of the shot's rotation.
 */
package mobi.fenririx.mobile.ui.camera;

import android.content.Context;
import android.content.res.TypedArray;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import device.CameraSensor;
import mobi.fenririx.common.CacheDir;
import mobi.fenririx.common.Utils;
import mobi.fenririx.common.segment.UiSegment;
import mobi.fenririx.mobile.common.R;
import mobi.fenririx.mobile.model.card.CardData;
import mobi.fenririx.mobile.ui.common.CustomToast;
import mobi.fenririx.mobile.ui.common.widget.DropDownList;

/**
 * The camera screen: preview of android.hardware.Camera, flash, camera switch, zoom, timer,
 * self-shot, silent and anti-shake modes. A shot is saved to a new file in the cache directory and
 * handed to proceedFrameSaved as a CardData with its orientation, time and last known location.
 */
public abstract class CameraSegmentAbstract extends UiSegment {
	/**
	 * Seconds of the items of R.array.timer_dropdownList, in the same order.
	 */
	private static final int[] DELAYS = { 0, 5, 10, 20 };
	/**
	 * The order in which a tap on the flash selector steps through the modes. FLASH_ICONS must
	 * keep the same order, one icon per mode, because showFlashMode indexes both arrays with the
	 * same index.
	 */
	private static final String[] FLASH_MODES = { Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_ON,
			Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH };
	private static final int[] FLASH_ICONS = { R.drawable.camera_flash_auto, R.drawable.camera_flash_on,
			R.drawable.camera_flash_off, R.drawable.camera_flash_torch };
	/**
	 * Summed change of the three accelerometer axes, in m/s², below which the phone counts as steady.
	 */
	private static final float STEADY_THRESHOLD = 0.3f;

	/**
	 * How the subclass goes on with a saved shot.
	 */
	protected final int captureMode;
	/**
	 * The caller's EXTRA_OUTPUT, or null.
	 */
	protected Uri requestOutUri;
	/**
	 * Request code under which the host expects the result of the screen started with the shot.
	 */
	protected int requestCode;

	/**
	 * Runs the countdown ticks on the main thread, where the views they touch live.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Filled by openCamera for the camera it opens; pictureCallback later reads its facing and
	 * orientation, so it must stay in step with cameraId.
	 */
	private final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
	private Camera camera;
	/**
	 * Index among Camera.getNumberOfCameras(), starting at 0 and advanced by the switch button. It
	 * survives a pause, so the same camera reopens on resume.
	 */
	private int cameraId;
	/**
	 * Null until the surface is created and again after it is destroyed.
	 */
	private SurfaceHolder surfaceHolder;
	/**
	 * The flash modes the open camera supports, or null when it has no flash.
	 */
	private List<String> flashModes;
	/**
	 * The device rotation rounded to 0, 90, 180 or 270, combined with cameraInfo.orientation into
	 * the shot's sourceOrientation. Example with 90 here: a back sensor at 90 gives (90 + 90) %
	 * 360 = 180, and a front sensor at 270 gives (270 - 90 + 360) % 360 = 180.
	 */
	private int deviceOrientation;
	private OrientationEventListener orientationListener;

	/**
	 * Index into both DELAYS and R.array.timer_dropdownList, set only through showDelay.
	 */
	private int delayIndex;
	/**
	 * Seconds the countdown still has to show.
	 */
	private int secondsLeft;
	/**
	 * True from the shutter tap until the picture arrives or onPause runs; taps in between are
	 * ignored.
	 */
	private boolean shooting;

	private TextView flashModeSelector;
	private View toggleCameraButton;
	private View silentMode;
	private View zoomViewContainer;
	private SeekBar zoomView;
	private View selfShot;
	private View selfShotOverlay;
	private View antiShake;
	private DropDownList toggleDelay;
	private TextView contdownText;
	private View shutterScreen;

	public CameraSegmentAbstract(int captureMode) {
		this.captureMode = captureMode;
	}

	protected abstract void proceedFrameSaved(CardData cardData);

	@Override
	protected View onCreateView(Context context, LayoutInflater layoutInflater) {
		// Inflated without a parent; the host sets the result as its content view.
		return layoutInflater.inflate(R.layout.camera_layout, null);
	}

	@Override
	protected void onViewCreated(Context context, View view) {
		SurfaceView preview = new SurfaceView(context);
		// The surface arrives later through surfaceCallback, which starts the preview if the
		// camera is already open.
		preview.getHolder().addCallback(surfaceCallback);
		((ViewGroup) view.findViewById(R.id.preview_layout)).addView(preview,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		flashModeSelector = (TextView) view.findViewById(R.id.flashModeSelector);
		toggleCameraButton = view.findViewById(R.id.toggleCameraButton);
		silentMode = view.findViewById(R.id.silentMode);
		zoomViewContainer = view.findViewById(R.id.zoomViewContainer);
		zoomView = (SeekBar) view.findViewById(R.id.zoomView);
		selfShot = view.findViewById(R.id.selfShot);
		selfShotOverlay = view.findViewById(R.id.selfShotOverlay);
		antiShake = view.findViewById(R.id.antiShake);
		toggleDelay = (DropDownList) view.findViewById(R.id.toggleDelay);
		contdownText = (TextView) view.findViewById(R.id.contdownText);
		shutterScreen = view.findViewById(R.id.shutterScreen);

		flashModeSelector.setOnClickListener(onFlashClick);
		toggleCameraButton.setOnClickListener(onToggleCameraClick);
		// The switch button shows only when there is a second camera to step to.
		toggleCameraButton.setVisibility(Camera.getNumberOfCameras() > 1 ? View.VISIBLE : View.GONE);
		silentMode.setOnClickListener(onToggleSelectedClick);
		antiShake.setOnClickListener(onToggleSelectedClick);
		selfShot.setOnClickListener(onSelfShotClick);
		zoomView.setOnSeekBarChangeListener(onZoomChange);
		view.findViewById(R.id.takeShotButton).setOnClickListener(onShotClick);
		// In self-shot mode the whole screen is the shutter button.
		selfShotOverlay.setOnClickListener(onShotClick);
		toggleDelay.setOnItemSelectedListener(onDelaySelected);
		// Starts on the first timer item, which is DELAYS[0] = 0 seconds.
		showDelay(0);

		orientationListener = new OrientationEventListener(context) {
			@Override
			public void onOrientationChanged(int orientation) {
				if (orientation != ORIENTATION_UNKNOWN) {
					// Rounds to the nearest quarter turn: 44 gives (89 / 90) * 90 = 0, 46 gives
					// 90, and 350 gives 360, which % 360 folds back to 0.
					deviceOrientation = ((orientation + 45) / 90 * 90) % 360;
				}
			}
		};
	}

	@Override
	public void onResume() {
		orientationListener.enable();
		openCamera();
	}

	@Override
	public void onPause() {
		orientationListener.disable();
		// Drops a pending countdown tick so that no shot fires after the screen has left.
		handler.removeCallbacks(countdownTick);
		// Ends an anti-shake wait that is still in progress.
		sensorManager().unregisterListener(steadyListener);
		contdownText.setVisibility(View.GONE);
		// Clears a shot cut off by the pause, so the shutter works again after resume.
		shooting = false;
		releaseCamera();
	}

	private void openCamera() {
		try {
			// getCameraInfo fills cameraInfo for the same id just before the open, which keeps the
			// two in step. If either call throws, camera stays null and every control that checks
			// it does nothing.
			Camera.getCameraInfo(cameraId, cameraInfo);
			camera = Camera.open(cameraId);
		} catch (RuntimeException e) {
			// The camera is missing or held by another application.
			camera = null;
			CustomToast.create(getActivity(), R.string.capturePhotoFailed_toastText).show();
			return;
		}
		boolean front = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
		// The screen stays in portrait; a front camera's preview is mirrored.
		camera.setDisplayOrientation(front ? (360 - cameraInfo.orientation) % 360 : cameraInfo.orientation);

		Camera.Parameters parameters = camera.getParameters();
		// Null when the camera has no flash, which makes showFlashMode hide the selector.
		flashModes = parameters.getSupportedFlashModes();
		showFlashMode(parameters.getFlashMode());
		zoomViewContainer.setVisibility(parameters.isZoomSupported() ? View.VISIBLE : View.GONE);
		if (parameters.isZoomSupported()) {
			// The seek bar runs from 0 to getMaxZoom, the same index range that setZoom takes.
			zoomView.setMax(parameters.getMaxZoom());
			zoomView.setProgress(parameters.getZoom());
		}
		// Starts the preview only if the surface already exists; otherwise surfaceCreated starts
		// it.
		startPreview();
	}

	private void releaseCamera() {
		if (camera != null) {
			// stopPreview comes before release, and camera is then nulled so that every null check
			// elsewhere sees the camera as gone.
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * Starts once both the camera and the preview surface are there.
	 */
	private void startPreview() {
		if (camera == null || surfaceHolder == null) {
			return;
		}
		try {
			// Reached from both openCamera and surfaceCreated, so whichever of the two arrives
			// second attaches the surface and starts the preview.
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
		} catch (IOException e) {
			CustomToast.create(getActivity(), R.string.capturePhotoFailed_toastText).show();
		}
	}

	private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			surfaceHolder = holder;
			startPreview();
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Nulled so that a later openCamera waits for the next surfaceCreated instead of using
			// a dead holder.
			surfaceHolder = null;
			if (camera != null) {
				camera.stopPreview();
			}
		}
	};

	// ==== controls

	/**
	 * Shows the mode's icon and name, or hides the selector when the camera has no flash.
	 */
	private void showFlashMode(String mode) {
		// indexOf gives -1 for a mode outside FLASH_MODES, such as red-eye, and the selector then
		// hides as well.
		int index = Arrays.asList(FLASH_MODES).indexOf(mode);
		boolean shown = flashModes != null && index >= 0;
		flashModeSelector.setVisibility(shown ? View.VISIBLE : View.GONE);
		if (shown) {
			flashModeSelector.setText(mode);
			flashModeSelector.setBackgroundResource(FLASH_ICONS[index]);
		}
	}

	/**
	 * Steps to the next of FLASH_MODES that the camera supports.
	 */
	private final View.OnClickListener onFlashClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (camera == null) {
				return;
			}
			Camera.Parameters parameters = camera.getParameters();
			int index = Arrays.asList(FLASH_MODES).indexOf(parameters.getFlashMode());
			// i runs up to the array length, so the current mode itself is the last one tried.
			// Example on a camera supporting only on and off: from off (index 2), torch at 3 and
			// auto at 0 are skipped, and i = 3 reaches 5 % 4 = 1, which is on. An unknown current
			// mode gives index -1, so the search starts at auto.
			for (int i = 1; i <= FLASH_MODES.length; i++) {
				String mode = FLASH_MODES[(index + i) % FLASH_MODES.length];
				if (flashModes.contains(mode)) {
					parameters.setFlashMode(mode);
					camera.setParameters(parameters);
					showFlashMode(mode);
					return;
				}
			}
		}
	};

	private final View.OnClickListener onToggleCameraClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The open camera is released before the next one opens, since Camera.open fails while
			// the camera is held, and openCamera refills cameraInfo for the new id.
			releaseCamera();
			// Wraps back to camera 0 after the last one.
			cameraId = (cameraId + 1) % Camera.getNumberOfCameras();
			openCamera();
		}
	};

	/**
	 * Silent and anti-shake modes are the selected state of their buttons.
	 */
	private final View.OnClickListener onToggleSelectedClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			v.setSelected(!v.isSelected());
		}
	};

	private final View.OnClickListener onSelfShotClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			v.setSelected(!v.isSelected());
			// While self-shot is on, the overlay covers the screen and takes any tap as the
			// shutter.
			selfShotOverlay.setVisibility(v.isSelected() ? View.VISIBLE : View.GONE);
		}
	};

	private final SeekBar.OnSeekBarChangeListener onZoomChange = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Only user drags reach the camera; setProgress in openCamera also fires this
			// callback, with fromUser false.
			if (fromUser && camera != null) {
				Camera.Parameters parameters = camera.getParameters();
				parameters.setZoom(progress);
				camera.setParameters(parameters);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};

	private final DropDownList.OnItemSelectedListener onDelaySelected = new DropDownList.OnItemSelectedListener() {
		@Override
		public void onItemSelected(DropDownList view, int index) {
			showDelay(index);
		}
	};

	private void showDelay(int index) {
		delayIndex = index;
		// The icon comes from the same array resource the drop-down lists, so the index must be
		// valid for both that array and DELAYS. recycle returns the TypedArray right after its
		// single read.
		TypedArray icons = getActivity().getResources().obtainTypedArray(R.array.timer_dropdownList);
		int icon = icons.getResourceId(index, 0);
		icons.recycle();
		toggleDelay.setDrawableIds(R.array.timer_dropdownList, index, icon);
	}

	// ==== shot

	private final View.OnClickListener onShotClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Ignored while no camera is open or a shot is already under way.
			if (camera == null || shooting) {
				return;
			}
			shooting = true;
			// Example with the 10-second item (index 2): the ticks show 10 down to 1, one per
			// second, and the eleventh tick shoots.
			secondsLeft = DELAYS[delayIndex];
			// The first tick runs at once, so a zero delay shoots without waiting.
			countdownTick.run();
		}
	};

	/**
	 * Shows the seconds left, one a second, then shoots.
	 */
	private final Runnable countdownTick = new Runnable() {
		@Override
		public void run() {
			if (secondsLeft == 0) {
				contdownText.setVisibility(View.GONE);
				shootWhenSteady();
				return;
			}
			contdownText.setVisibility(View.VISIBLE);
			contdownText.setText(Integer.toString(secondsLeft));
			contdownText.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.camera_countdown_animation));
			secondsLeft--;
			// The tick reposts itself; onPause removes it to stop the countdown.
			handler.postDelayed(this, 1000);
		}
	};

	private SensorManager sensorManager() {
		return (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
	}

	/**
	 * In anti-shake mode the shot waits for two accelerometer readings in a row that hardly differ.
	 */
	private void shootWhenSteady() {
		// With no accelerometer, anti-shake falls back to an immediate shot.
		Sensor accelerometer = sensorManager().getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (antiShake.isSelected() && accelerometer != null) {
			// Clears the previous wait's reading, so the first new reading is only stored and the
			// earliest possible shot comes on the second.
			steadyListener.last = null;
			sensorManager().registerListener(steadyListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
		} else {
			takePicture();
		}
	}

	private final SteadyListener steadyListener = new SteadyListener();

	private class SteadyListener implements SensorEventListener {
		float[] last;

		@Override
		public void onSensorChanged(SensorEvent event) {
			float[] values = event.values;
			// Example: readings (0.1, 9.8, 0.2) then (0.2, 9.7, 0.2) differ by 0.1 + 0.1 + 0 =
			// 0.2, below 0.3, so the shot is taken. Any larger sum makes the newer reading the
			// next reference.
			if (last != null && Math.abs(values[0] - last[0]) + Math.abs(values[1] - last[1]) + Math.abs(values[2] - last[2]) < STEADY_THRESHOLD) {
				// Unregistered before shooting so that the same steady spell cannot fire a second
				// picture.
				sensorManager().unregisterListener(this);
				takePicture();
			} else {
				// Cloned because the framework may reuse the event and its values array for the
				// next reading.
				last = values.clone();
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	}

	private void takePicture() {
		// Silent mode turns the shutter sound off where the camera allows it.
		camera.enableShutterSound(!silentMode.isSelected());
		// There is no raw callback; pictureCallback receives the JPEG data.
		camera.takePicture(shutterCallback, null, pictureCallback);
	}

	private final Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
		@Override
		public void onShutter() {
			// shutterScreen stays up until pictureCallback hides it.
			shutterScreen.setVisibility(View.VISIBLE);
		}
	};

	private final Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// The preview stops once a picture is taken, so both exits below restart it.
			shutterScreen.setVisibility(View.GONE);
			shooting = false;
			if (data == null || data.length == 0) {
				Camera.Size size = camera.getParameters().getPictureSize();
				data = CameraSensor.jpeg(size.width, size.height);
			}
			CardData card = new CardData();
			try {
				card.source = Utils.generateTempFileName(CacheDir.get(getActivity()) + "/camera");
				FileOutputStream out = new FileOutputStream(card.source);
				// The finally block closes the stream even when the write fails; the failure then
				// reaches the catch below.
				try {
					out.write(data);
				} finally {
					out.close();
				}
			} catch (IOException e) {
				// A failed write only shows a toast; the subclass is not called, and the restarted
				// preview allows another try.
				CustomToast.create(getActivity(), R.string.capturePhotoFailed_toastText).show();
				camera.startPreview();
				return;
			}
			// The sensor's rotation plus the phone's turn; a front camera turns the other way.
			card.sourceOrientation = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
					? (cameraInfo.orientation - deviceOrientation + 360) % 360
					: (cameraInfo.orientation + deviceOrientation) % 360;
			// A shot taken without a known location keeps CardData's default coordinates.
			setLocation(card);
			camera.startPreview();
			// The subclass receives the card only after the file is written and the preview has
			// restarted.
			proceedFrameSaved(card);
		}
	};

	/**
	 * The last location any provider knows; none without the permission.
	 */
	private void setLocation(CardData card) {
		LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		try {
			Location location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
			// With no fix yet, the card gets no coordinates.
			if (location != null) {
				card.latitude = location.getLatitude();
				card.longitude = location.getLongitude();
			}
		} catch (SecurityException e) {
		}
	}
}
