package mobi.fenririx.mobile.gl;

import android.graphics.RectF;

/**
 * A rectangle read the algebra way, with y growing upwards: bottom() is the smaller y of the
 * wrapped RectF and top() the larger one.
 */
public final class AlgebraRect {
	private final RectF rect = new RectF();

	public RectF getRect() {
		return rect;
	}

	public void set(float left, float bottom, float right, float top) {
		rect.set(left, bottom, right, top);
	}

	public void set(AlgebraRect other) {
		rect.set(other.rect);
	}

	public float left() {
		return rect.left;
	}

	public float right() {
		return rect.right;
	}

	public float bottom() {
		return rect.top;
	}

	public float top() {
		return rect.bottom;
	}
}
