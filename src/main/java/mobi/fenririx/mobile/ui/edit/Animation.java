/*
 * start resets the state and posts step on the main looper. step runs about every 16 ms and
 * advances value by speed times the real elapsed time, so a late frame moves further instead of
 * slowing the animation down. It reposts itself until value reaches to, then reports completion in
 * place of a final change.
 */
package mobi.fenririx.mobile.ui.edit;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Moves a value from one number to another at a given speed (units per second) on the main
 * thread, reporting each step and the end.
 */
public class Animation {
	private static final long FRAME_MILLIS = 16;

	public interface Callback {
		void onAnimationComplete();

		void onAnimatedPropertyChanged(float value);
	}

	private final Callback callback;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private float value;
	private float to;
	private float speed;
	private long lastTime;

	private final Runnable step = new Runnable() {
		@Override
		public void run() {
			final long now = SystemClock.uptimeMillis();
			// With speed 300 and 20 ms since the last frame, delta is 300*20/1000 = 6 units.
			final float delta = speed * (now - lastTime) / 1000f;
			lastTime = now;
			// Clamping lands value exactly on to, so the equality test ends the loop. When from
			// already equals to, the first step completes at once.
			value = value < to ? Math.min(value + delta, to) : Math.max(value - delta, to);
			if (value == to) {
				callback.onAnimationComplete();
			} else {
				callback.onAnimatedPropertyChanged(value);
				handler.postDelayed(this, FRAME_MILLIS);
			}
		}
	};

	public Animation(Callback callback) {
		this.callback = callback;
	}

	public void start(float from, float to, float speed) {
		stop();
		this.value = from;
		this.to = to;
		// Direction comes from comparing from with to, so the sign of speed is dropped.
		this.speed = Math.abs(speed);
		this.lastTime = SystemClock.uptimeMillis();
		handler.postDelayed(step, FRAME_MILLIS);
	}

	/**
	 * Ends the animation where it is, without calling onAnimationComplete.
	 */
	public void stop() {
		handler.removeCallbacks(step);
	}
}
