/*
 * Slides a two-child panel horizontally. The first child, a TopPanelLayout, fills the width, and
 * the second is laid out just past the right edge. A shared offset between maxOffset (minus the
 * second child's width) and 0 shifts both children left. Drags move the panel directly through a
 * GestureDetector. Flings, releases and taps outside start an Animator, a Handler that steps the
 * offset until it reaches an end. A background and a shadow are drawn behind the children across
 * the top bar height.
 */
package mobi.fenririx.mobile.ui.edit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

import mobi.fenririx.mobile.common.R;

public class TopPanelSlider extends ViewGroup {

	/**
	 * The current horizontal shift applied to both children: 0 shows the first child in place, and
	 * maxOffset slides the second child fully into view.
	 */
	private int offset;
	private int maxOffset;

	private TopPanelLayout firstView;
	private View secondView;
	private final Drawable background;
	private final Drawable shadow;

	/**
	 * Set by open() and consumed on the next onLayout, which jumps straight to maxOffset without
	 * animating.
	 */
	private boolean forceOpen;

	private final GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			move(-Math.round(distanceX));
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// The fling velocity is scaled down by 10 before the Animator applies its minimum
			// speed; its sign picks the direction, with negative values opening.
			animator.start(offset, maxOffset, velocityX / 10.0f);
			return true;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// Stops a running animation on touch-down so the finger takes over from the current
			// offset.
			animator.stop();
			return true;
		}
	};
	private final GestureDetector gestureDetector = new GestureDetector(onGestureListener);

	private boolean downTaken;
	private boolean moving;
	private boolean afterExpandedListMode;

	private final Animator animator = new Animator(this);

	private final Rect tempRect1 = new Rect();
	private final Rect tempRect2 = new Rect();

	public TopPanelSlider(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		gestureDetector.setIsLongpressEnabled(false);
		gestureDetector.setOnDoubleTapListener(null);
		
		background = context.getResources().getDrawable(R.drawable.topbar_background);
		shadow = context.getResources().getDrawable(R.drawable.topbar_shadow);
		
		// ViewGroups skip onDraw unless this flag is cleared, and onDraw is what paints the
		// background and shadow.
		setWillNotDraw(false);
	}
	
	public void open() {
		forceOpen = true;
		requestLayout();
	}
	
	@Override
	protected void onFinishInflate() {
		firstView = (TopPanelLayout)getChildAt(0);
		secondView = getChildAt(1);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChild(firstView, widthMeasureSpec, heightMeasureSpec);
		
		int width = firstView.getMeasuredWidth();
		
		int height = getDefaultSize(0, heightMeasureSpec);

		// The second child gets an unspecified width so it measures at its natural width, which
		// sets how far the panel can slide.
		int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		measureChild(secondView, spec, heightMeasureSpec);

		setMeasuredDimension(
			resolveSize(width, widthMeasureSpec), 
			resolveSize(height, heightMeasureSpec));

		// For example, a second child 300px wide gives maxOffset=-300.
		maxOffset = -secondView.getMeasuredWidth();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (forceOpen) {
			offset = maxOffset;
			forceOpen = false;
		}
		
		// Layout puts the children back at their unshifted positions, then reapplies offset so the
		// slide position survives a relayout.
		firstView.layout(0, 0, r - l, firstView.getMeasuredHeight());
		firstView.offsetLeftAndRight(offset);
		secondView.layout(r - l, 0, r - l + secondView.getMeasuredWidth(), secondView.getMeasuredHeight());
		secondView.offsetLeftAndRight(offset);

		int backgroundHeight = getResources().getDimensionPixelSize(R.dimen.edit_topbar_height);
		background.setBounds(0, 0, r - l, backgroundHeight);
		shadow.setBounds(0, backgroundHeight, r - l, backgroundHeight + shadow.getIntrinsicHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		background.draw(canvas);
		shadow.draw(canvas);
	}

	/**
	 * A down outside both children starts a close animation and sets downTaken false, so the rest
	 * of that touch stream is refused. While a dropdown list is expanded, events pass straight to
	 * the children, and afterExpandedListMode keeps gestures off until the up event.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();

		if (action == MotionEvent.ACTION_DOWN) {
			int x = (int)event.getX();
			int y = (int)event.getY();
			Rect tempRect1 = this.tempRect1;
			Rect tempRect2 = this.tempRect2;
			firstView.getHitRect(tempRect1);
			secondView.getHitRect(tempRect2);

			if (tempRect1.contains(x, y) || tempRect2.contains(x, y)) {
				downTaken = true;
			}
			else {
				downTaken = false;
				animator.close(offset, maxOffset);
			}
		}

		if (downTaken) {
			if (firstView.hasExpandedList()) {
				afterExpandedListMode = true;
				return super.dispatchTouchEvent(event);
			}

			// onDown, onScroll and onFling return true, so on a move, true means a scroll was
			// applied.
			boolean gesture = !afterExpandedListMode && gestureDetector.onTouchEvent(event);

			if (action == MotionEvent.ACTION_DOWN) {
				downTaken = true;
				super.dispatchTouchEvent(event);
			}
			else if (action == MotionEvent.ACTION_MOVE) {
				if (gesture) {
					moving = true;
					// Once dragging starts, the children get a cancel in place of the move, so
					// their press state and clicks are dropped; this changes the event object
					// itself.
					event.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(event);
				}
			}
			else if (action == MotionEvent.ACTION_UP) {
				afterExpandedListMode = false;
				downTaken = false;
				if (moving) {
					// A true result here means onFling has already started an animation. Otherwise
					// the panel snaps: with maxOffset=-300, an offset of -200 is past -150 and
					// opens, while -100 closes.
					if (!gesture) {
						if (offset < maxOffset / 2.0f) {
							animator.open(offset, maxOffset);
						}
						else {
							animator.close(offset, maxOffset);
						}
					}
					moving = false;
				}
				else {
					// A touch without a drag closes the panel quickly and still passes the up
					// event to the children so their clicks fire.
					animator.fastClose(offset, maxOffset);
					return super.dispatchTouchEvent(event);
				}
			}

			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Applies a relative delta, clamped so the result stays in [maxOffset, 0]. For example, offset
	 * -250 with delta -100 and maxOffset -300 gives to=-300, so both children shift by only -50.
	 */
	private void move(int offset) {
		if (offset == 0) {
			return;
		}

		int to = this.offset + offset;
		if (to > 0) {
			to = 0;
		}
		if (to < maxOffset) {
			to = maxOffset;
		}

		offset = to - this.offset;

		final int n = getChildCount();
		for (int i = 0; i < n; i++) {
			View view = getChildAt(i);
			view.offsetLeftAndRight(offset);
		}
		this.offset = to;
		invalidate();
	}

	/**
	 * This is the absolute form of move, used by the Animator, with the same clamping; it does
	 * nothing when the target equals the current offset.
	 */
	private void moveTo(int to) {
		if (to == offset) {
			return;
		}

		if (to > 0) {
			to = 0;
		}
		if (to < maxOffset) {
			to = maxOffset;
		}

		int offset = to - this.offset;

		final int n = getChildCount();
		for (int i = 0; i < n; i++) {
			View view = getChildAt(i);
			view.offsetLeftAndRight(offset);
		}
		this.offset = to;
		invalidate();
	}

	/**
	 * Steps the slide by sending itself message 0 repeatedly; the weak reference means a queued
	 * message does not keep the slider reachable, and a cleared reference ends the loop.
	 */
	private static class Animator extends Handler {
		private static final float DEFAULT_VELOCITY = 75.0f;
		private static final float FAST_VELOCITY = 100.0f;

		private final WeakReference<TopPanelSlider> viewReference;

		private final float minPosition;

		private float velocity;
		private float position;
		private float maxPosition;

		private long lastFrameTime;

		public Animator(TopPanelSlider view) {
			super();
			this.minPosition = 0.0f;
			this.viewReference = new WeakReference<TopPanelSlider>(view);
		}

		public void start(int position, int maxPosition, float velocity) {
			stop();
			this.position = position;
			// Enforces a minimum speed while keeping the sign: 30 becomes 75 and -500 stays -500.
			this.velocity = (Math.abs(velocity) >= DEFAULT_VELOCITY) ? velocity : Math.signum(velocity) * DEFAULT_VELOCITY;
			this.maxPosition = maxPosition;
			this.lastFrameTime = System.nanoTime();
			sendMessage(obtainMessage(0));
		}

		public void open(int position, int maxPosition) {
			start(position, maxPosition, -DEFAULT_VELOCITY);
		}

		public void close(int position, int maxPosition) {
			start(position, maxPosition, DEFAULT_VELOCITY);
		}

		public void fastClose(int position, int maxPosition) {
			start(position, maxPosition, FAST_VELOCITY);
		}

		public void stop() {
			removeMessages(0);
		}

		@Override
		public void handleMessage(Message msg) {
			TopPanelSlider view = viewReference.get();

			if (view == null) {
				stop();
				return;
			}

			long time = System.nanoTime();
			// The elapsed nanoseconds times 1e-8 gives units of 100ms, so a 16ms gap gives 0.16,
			// and velocity 75 moves 12px, about 750px per second.
			float delta = (time - lastFrameTime) * 0.00000001f;
			lastFrameTime = time;

			position += velocity * delta;
			view.moveTo(Math.round(position));

			// The animation ends once the position reaches either end, closed at 0 or fully open
			// at maxPosition; moveTo clamps any overshoot. Each next step is queued with no delay.
			if (position <= maxPosition || position >= minPosition) {
				stop();
			}
			else {
				sendMessage(this.obtainMessage(0));
			}
		}
	}
}
