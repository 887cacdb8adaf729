/*
 * Turns touches on an overlay view into either pan and zoom of the picture or moving and resizing
 * of a circular bounding region, and writes the results into the shared CardData and the frame
 * provider. Every event enters through onTouchEvent, which feeds the scale detector and tracks one
 * active pointer. Drags go to onMove and pinches go to onScale. In pan/zoom mode, each delta
 * becomes a view-space matrix that is merged into an image-space transform, shifted back inside
 * the image, then converted to texture space and stored in card.matrix. The matrices are built
 * lazily on the first gesture and rebuilt after resetAlgebra or a rotation change.
 */
package mobi.fenririx.mobile.ui.edit;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import mobi.fenririx.mobile.gl.AlgebraRect;
import mobi.fenririx.mobile.model.card.CardData;

public final class TransformController {

	public interface OnOverlayTouchListener {
		void onOverlayTouch();
	}

	/**
	 * onScale keeps the provider matrix's mapRadius(1) between 1/MAX_SCALE and 1, so zoom-in is
	 * limited to four times.
	 */
	private static final float MAX_SCALE = 4.0f;

	/**
	 * Returning true tells the detector the factor was consumed, so each reported factor is
	 * relative to the previous callback, not to the start of the pinch.
	 */
	private final ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			TransformController.this.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
			return true;
		}
	};

	private final View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return onTouchEvent(event);
		}
	};

	private final PictureRendererFrameProvider frameProvider;
	private final CardData card;
	private ScaleGestureDetector scaleDetector;
	private View gestureOverlay;
	private OnOverlayTouchListener onOverlayTouchListener;

	/**
	 * A null value means the algebra is not built yet; onMove and onScale check this before using
	 * any of the matrices.
	 */
	private Matrix imageToTextureTransition;
	private Matrix textureToImageTransition;
	private Animation boundingStartAnimation, boundingStopAnimation;
	/**
	 * Mirrors every animated value into boundingAnimation, so moves and resizes made during the
	 * fade keep the current alpha. On completion it pins the value to exactly 1 and drops the
	 * reference, so stopAnimation does not stop a finished animation.
	 */
	private Animation.Callback onBoundingStartAnimationListener = new Animation.Callback() {
		@Override
		public void onAnimationComplete() {
			frameProvider.setBounding(card.boundingRadius, card.boundingX, card.boundingY, 1);
			setBoundingAnimation(1);
			boundingStartAnimation = null;
		}

		@Override
		public void onAnimatedPropertyChanged(float animatedPropertyValue) {
			frameProvider.setBounding(card.boundingRadius, card.boundingX, card.boundingY,
					animatedPropertyValue);
			setBoundingAnimation(animatedPropertyValue);
		}
	};

	/**
	 * Counterpart of the start callback; it settles the alpha at exactly 0 and clears its own
	 * reference when done.
	 */
	private Animation.Callback onBoundingStopAnimationListener = new Animation.Callback() {
		@Override
		public void onAnimationComplete() {
			frameProvider.setBounding(card.boundingRadius, card.boundingX, card.boundingY, 0);
			setBoundingAnimation(0);
			boundingStopAnimation = null;
		}
		@Override
		public void onAnimatedPropertyChanged(float animatedPropertyValue) {
			frameProvider.setBounding(card.boundingRadius, card.boundingX, card.boundingY,
					animatedPropertyValue);
			setBoundingAnimation(animatedPropertyValue);			
		}
	};

	/**
	 * True between ACTION_DOWN and ACTION_UP or ACTION_CANCEL; it reaches the provider only in
	 * bounding mode.
	 */
	private boolean isInAction;
	private boolean boundingMode = false;
	private boolean scaleMode = true;
	private float lastTouchX;
	private float lastTouchY;
	private float boundingAnimation;
	private int activePointerId = MotionEvent.INVALID_POINTER_ID;

	/**
	 * viewToImageTransition is the provider matrix expressed in image coordinates, and
	 * imageToViewTransition is its inverse, recomputed on every applyTransform. The last two
	 * matrices are scratch objects reused so touch events do not allocate.
	 */
	private Matrix imageToViewTransition;
	private Matrix viewToImageTransition;
	private Matrix calculationMatrix;
	private Matrix additionViewTransform;

	private AlgebraRect tempRect1, tempRect2;
	private AlgebraRect baseImageRect;
	private AlgebraRect baseViewRect;

	public TransformController(Context context, CardData card, PictureRendererFrameProvider frameProvider) {
		imageToViewTransition = new Matrix();
		calculationMatrix = new Matrix();
		additionViewTransform = new Matrix();
		tempRect1 = new AlgebraRect();
		tempRect2 = new AlgebraRect();
		baseImageRect = new AlgebraRect();
		baseViewRect = new AlgebraRect();

		this.frameProvider = frameProvider;
		this.card = card;

		scaleDetector = new ScaleGestureDetector(context, scaleListener);
	}

	public void setOverlay(View overlay) {
		gestureOverlay = overlay;
		overlay.setOnTouchListener(onTouchListener);
	}

	public void setOnOverlayTouchListener(OnOverlayTouchListener onOverlayTouchListener) {
		this.onOverlayTouchListener = onOverlayTouchListener;
	}

	/**
	 * The matrices are rebuilt only when both the view and the frame have nonzero sizes, because
	 * initializeAlgebra divides by them. Otherwise the old matrices stay in place.
	 */
	public void onRotationChanged() {
		if (gestureOverlay != null && gestureOverlay.getWidth() > 0 && gestureOverlay.getHeight() > 0
				&& frameProvider.getFrameWidth() > 0 && frameProvider.getFrameHeight() > 0) {
			initializeAlgebra();
		}
	}

	/**
	 * The next move or scale then rebuilds everything from the provider's current matrix and
	 * sizes.
	 */
	public void resetAlgebra() {
		imageToTextureTransition = null;
	}

	private void onMove(float dx, float dy) {
		if (gestureOverlay != null && gestureOverlay.getWidth() > 0 && gestureOverlay.getHeight() > 0
				&& frameProvider.getFrameWidth() > 0 && frameProvider.getFrameHeight() > 0) {
			if (imageToTextureTransition == null) {
				initializeAlgebra();
			}

			if (boundingMode) {
				// Turns the finger delta from view axes into frame axes: mirror first, then rotate
				// by -sourceOrientation. For example, at 90 degrees (10, 0) maps to (0, -10), and
				// the y subtraction below then raises boundingY by 10.
				Matrix m = new Matrix();
				m.setRotate(-card.sourceOrientation);
				if (card.isMirrored) {
					m.preScale(-1, 1);
				}
				float[] d = { dx, dy };
				m.mapPoints(d);

				// The centre is stored as a fraction of the frame, so it is converted to pixels,
				// moved, clamped to the frame and converted back. For example, width 1000,
				// fraction 0.5 and a move of +600 gives 1100, which clamps to 1000, stored as 1.0.
				float boundingX = card.boundingX * frameProvider.getFrameWidth();
				float boundingY = card.boundingY * frameProvider.getFrameHeight();

				// move it with finger
				boundingX += d[0];
				boundingY -= d[1];

				// validate and correct
				if (boundingX < 0) {
					boundingX = 0;
				}
				if (boundingY < 0) {
					boundingY = 0;
				}
				if (boundingX > frameProvider.getFrameWidth()) {
					boundingX = frameProvider.getFrameWidth();
				}
				if (boundingY > frameProvider.getFrameHeight()) {
					boundingY = frameProvider.getFrameHeight();
				}

				// apply changes
				card.boundingX = boundingX / frameProvider.getFrameWidth();
				card.boundingY = boundingY / frameProvider.getFrameHeight();
				// Passes the current fade level so a move does not reset the region's alpha.
				frameProvider.setBounding(card.boundingRadius, card.boundingX, card.boundingY, boundingAnimation);
			} else {
				// The view window moves opposite to the finger, so the content appears to follow
				// it.
				additionViewTransform.reset();
				additionViewTransform.postTranslate(-dx, -dy);
				applyTransform(additionViewTransform);
			}
		}
	}

	private void onScale(float scale, float centerX, float centerY) {
		if (gestureOverlay != null && gestureOverlay.getWidth() > 0 && gestureOverlay.getHeight() > 0
				&& frameProvider.getFrameWidth() > 0 && frameProvider.getFrameHeight() > 0) {
			if (imageToTextureTransition == null) {
				initializeAlgebra();
			}

			// The factor is inverted because the matrix maps view into image, so spreading the
			// fingers shrinks the visible region. If the result would leave [1/MAX_SCALE, 1], the
			// candidate is replaced so the result lands exactly on the limit. For example, current
			// 0.3 and scale 1.5 give 0.2, so the candidate becomes 0.25/0.3 ≈ 0.833.
			float scaleCandidate = 1 / scale;

			float finishScale = frameProvider.getMatrix().mapRadius(1) * scaleCandidate;
			if (finishScale > 1) {
				float currentScale = frameProvider.getMatrix().mapRadius(1);
				scaleCandidate = 1 / currentScale;
			}
			if (finishScale < 1.0f / MAX_SCALE) {
				float currentScale = frameProvider.getMatrix().mapRadius(1);
				scaleCandidate = 1.0f / MAX_SCALE / currentScale;
			}

			if (boundingMode) {
				// Integer limits: the maximum is 90% of the frame width and the minimum is a tenth
				// of that. For width 1000 this gives 900 and 90. The radius uses the raw scale, so
				// spreading the fingers enlarges the circle.
				int maxWidth = frameProvider.getFrameWidth();
				maxWidth = maxWidth - maxWidth / 10;
				int minWidth = maxWidth / 10;

				float boundingRadius = card.boundingRadius * frameProvider.getFrameWidth();
				// apply change
				boundingRadius *= scale;
				// validate and correct
				if (boundingRadius < minWidth) {
					boundingRadius = minWidth;
				}
				if (boundingRadius > maxWidth) {
					boundingRadius = maxWidth;
				}
				// apply
				card.boundingRadius = boundingRadius / frameProvider.getFrameWidth();
				frameProvider.setBounding(card.boundingRadius, card.boundingX, card.boundingY, boundingAnimation);
			} else {
				additionViewTransform.reset();
				additionViewTransform.postScale(scaleCandidate, scaleCandidate, centerX, centerY);
				applyTransform(additionViewTransform);
			}
		}
	}

	/**
	 * The three concats reduce to viewToImage·delta, so the view-space delta is applied before the
	 * accumulated mapping. The clamped result becomes the new viewToImage. It is then wrapped as
	 * imageToTexture·M·textureToImage for the provider. Nothing happens when scaleMode is off.
	 */
	private void applyTransform(Matrix additionViewTransform) {
		if (scaleMode) {
			viewToImageTransition.invert(imageToViewTransition);

			calculationMatrix.set(additionViewTransform);
			calculationMatrix.postConcat(viewToImageTransition);
			calculationMatrix.preConcat(imageToViewTransition);
			calculationMatrix.preConcat(viewToImageTransition);

			adjustTransformMatrix(calculationMatrix);
			viewToImageTransition.set(calculationMatrix);

			calculationMatrix.postConcat(imageToTextureTransition);
			calculationMatrix.preConcat(textureToImageTransition);

			if (card.matrix == null) {
				card.matrix = new float[9];
			}
			calculationMatrix.getValues(card.matrix);

			frameProvider.setMatrix(calculationMatrix);
		}
	}

	/**
	 * Image space has view-sized coordinates. imageToTexture mirrors and rotates about the view
	 * centre, then normalizes so the texture fills the unit square. For example, with a 1000×1000
	 * view and a 2000×1000 texture, x is scaled by 1/2000 and y by 1/1000. baseImageRect is the
	 * unit square mapped back, giving the texture's extent in image space.
	 */
	private void initializeAlgebra() {
		float textureWidth = frameProvider.getFrameWidth();
		float textureHeight = frameProvider.getFrameHeight();

		float viewWidth = gestureOverlay.getWidth();
		float viewHeight = gestureOverlay.getHeight();

		imageToTextureTransition = new Matrix();

		if (frameProvider.isMirrored()) {
			imageToTextureTransition.postScale(-1.0f, 1.0f, viewWidth / 2.0f, viewHeight / 2.0f);
		}
		imageToTextureTransition.postRotate(-frameProvider.getRotation(), viewWidth / 2.0f, viewHeight / 2.0f);

		if (textureWidth > textureHeight) {
			float rotatedImageWidth = viewWidth * (textureWidth / textureHeight);
			imageToTextureTransition.postScale(1 / rotatedImageWidth, 1 / viewHeight);
		} else {
			float rotatedImageHeight = viewHeight * (textureHeight / textureWidth);
			imageToTextureTransition.postScale(1 / viewWidth, 1 / rotatedImageHeight);
		}

		textureToImageTransition = new Matrix();
		imageToTextureTransition.invert(textureToImageTransition);

		baseImageRect.set(0, 0, 1, 1);
		textureToImageTransition.mapRect(baseImageRect.getRect());
		baseViewRect.set(0, 0, viewWidth, viewHeight);

		viewToImageTransition = new Matrix();
		viewToImageTransition.set(frameProvider.getMatrix());
		viewToImageTransition.postConcat(textureToImageTransition);
		viewToImageTransition.preConcat(imageToTextureTransition);
	}

	/**
	 * Maps the view rectangle through the candidate matrix and translates it so no edge lies
	 * outside the image rectangle. With zero insets the bounds equal baseImageRect. If the
	 * rectangle is larger than the image along an axis, the later check (right, then top) decides
	 * its final position.
	 */
	private void adjustTransformMatrix(Matrix matrix) {
		AlgebraRect transformedViewRect = tempRect1;
		matrix.mapRect(transformedViewRect.getRect(), baseViewRect.getRect());

		AlgebraRect innerBounds = tempRect2;

		float insetX = 0;
		float insetY = 0;

		innerBounds.set(baseImageRect);
		innerBounds.getRect().inset(insetX, insetY);

		if (transformedViewRect.left() < innerBounds.left()) {
			matrix.postTranslate(innerBounds.left() - transformedViewRect.left(), 0);
		}

		if (transformedViewRect.bottom() < innerBounds.bottom()) {
			matrix.postTranslate(0, innerBounds.bottom() - transformedViewRect.bottom());
		}

		if (transformedViewRect.right() > innerBounds.right()) {
			matrix.postTranslate(innerBounds.right() - transformedViewRect.right(), 0);
		}

		if (transformedViewRect.top() > innerBounds.top()) {
			matrix.postTranslate(0, innerBounds.top() - transformedViewRect.top());
		}
	}

	/**
	 * The detector sees every event first. Drags are skipped while a pinch is in progress, but the
	 * last position is still updated so the first drag after a pinch does not jump.
	 */
	private boolean onTouchEvent(MotionEvent ev) {
		scaleDetector.onTouchEvent(ev);
		final int action = ev.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				isInAction = true;
				if (boundingMode) {
					startAnimation();
				}
				final float x = ev.getX();
				final float y = ev.getY();
				lastTouchX = x;
				lastTouchY = y;
				activePointerId = ev.getPointerId(0);
				break;
			}

			case MotionEvent.ACTION_MOVE: {
				final int pointerIndex = ev.findPointerIndex(activePointerId);
				final float x = ev.getX(pointerIndex);
				final float y = ev.getY(pointerIndex);

				if (!scaleDetector.isInProgress()) {
					final float dx = x - lastTouchX;
					final float dy = y - lastTouchY;
					onMove(dx, dy);
				}

				lastTouchX = x;
				lastTouchY = y;

				break;
			}

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				activePointerId = MotionEvent.INVALID_POINTER_ID;
				isInAction = false;
				if (boundingMode) {
					stopAnimation();
				}
				break;
			}

			// When the tracked finger lifts, tracking switches to the other one (index 1 or 0),
			// and the last position is reset to avoid a jump.
			case MotionEvent.ACTION_POINTER_UP: {
				final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				final int pointerId = ev.getPointerId(pointerIndex);
				if (pointerId == activePointerId) {
					final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
					lastTouchX = ev.getX(newPointerIndex);
					lastTouchY = ev.getY(newPointerIndex);
					activePointerId = ev.getPointerId(newPointerIndex);
				}
				break;
			}
			
			default:
				break;
		}

		// The listener fires for every event of any action type.
		if (onOverlayTouchListener != null) {
			onOverlayTouchListener.onOverlayTouch();
		}

		if (boundingMode) {
			frameProvider.setTouchInAction(isInAction);
		} else {
			frameProvider.setTouchInAction(false);
		}
		
		// Always consumes the event so the overlay keeps receiving the rest of the gesture.
		return true;
	}

	/**
	 * Fades the region in from 0 to 1 and cancels any running fade-out so the two do not overwrite
	 * each other.
	 */
	private void startAnimation() {
		if (boundingMode) {
			boundingStartAnimation = new Animation(onBoundingStartAnimationListener);
			boundingStartAnimation.start(0, 1, 5);
			if (boundingStopAnimation != null) {
				boundingStopAnimation.stop();
				boundingStopAnimation = null;
			}
		}
	}

	/**
	 * The fade-out always runs from 1 to 0, after stopping any fade-in that is still running.
	 */
	private void stopAnimation() {
		if (boundingStartAnimation != null) {
			boundingStartAnimation.stop();
			boundingStartAnimation = null;
		}
		boundingStopAnimation = new Animation(onBoundingStopAnimationListener);
		boundingStopAnimation.start(1, 0, 5);
	}

	public void setScaleMode(boolean scaleMode) {
		this.scaleMode = scaleMode;
	}

	/**
	 * Pushes the current geometry with alpha 0, so the region stays hidden until the next touch
	 * down starts the fade-in.
	 */
	public void setBoundingMode(boolean state) {
		boundingMode = state;
		frameProvider.setBounding(card.boundingRadius, card.boundingX, card.boundingY, 0);
	}

	public float getBoundingAnimation() {
		return boundingAnimation;
	}

	/**
	 * Holds the latest animated alpha, which onMove and onScale pass to the provider.
	 */
	public void setBoundingAnimation(float boundingAnimation) {
		this.boundingAnimation = boundingAnimation;
	}
}
