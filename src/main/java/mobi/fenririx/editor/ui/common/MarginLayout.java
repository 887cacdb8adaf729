/*
 * Base for custom ViewGroups that measure and place children while honouring each child's margins.
 * Subclasses call measureChild from their measuring pass and layoutChild from their layout pass.
 * Both cast the child's params to MarginLayoutParams, which generateLayoutParams supplies for
 * children inflated from XML. The optional Size and Rect outputs give the space a child takes
 * including its margins. A subclass can stack children by feeding that used width or height into
 * the next call.
 */
package mobi.fenririx.editor.ui.common;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

public abstract class MarginLayout extends ViewGroup {
	public MarginLayout(Context context) {
		super(context);
	}
	
	public MarginLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MarginLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	protected final void measureChild(final View child, final int parentWidthMeasureSpec,  final int widthUsed, final int parentHeightMeasureSpec, final int heightUsed) {
		measureChild(child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed, null);
	}

	protected final void measureChild(final View child, final int parentWidthMeasureSpec,  final int widthUsed, final int parentHeightMeasureSpec, final int heightUsed, final Size childOccupiedRectSize) {
		final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
        // Margins plus widthUsed are taken from the parent spec's space. For example, with an
        // AT_MOST 300 spec, margins of 10 and 10, widthUsed 50 and a WRAP_CONTENT child, the child
        // is measured with AT_MOST 230.
        final int childWidthMeasureSpec = getChildMeasureSpec(parentWidthMeasureSpec, lp.leftMargin + lp.rightMargin + widthUsed, lp.width);
        final int childHeightMeasureSpec = getChildMeasureSpec(parentHeightMeasureSpec, lp.topMargin + lp.bottomMargin + heightUsed, lp.height);
        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
		// The occupied size is the measured size plus margins, e.g. a child measured at 100px wide
		// with 8px side margins occupies 116.
		if (childOccupiedRectSize != null) {
			childOccupiedRectSize.width = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			childOccupiedRectSize.height = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
		}
	}
	
	protected final void layoutChild(final View child, Rect parentRect, int gravity) {
		layoutChild(child, parentRect.left, parentRect.top, parentRect.right, parentRect.bottom, gravity, null);
	}
	
	protected final void layoutChild(final View child, final int parentLeft, final int parentTop, final int parentRight, final int parentBottom, int gravity) {
		layoutChild(child, parentLeft, parentTop, parentRight, parentBottom, gravity, null);
	}
	
	/**
	 * Positions an already measured child inside the given box. measureChild must run first so the
	 * measured width and height are set. The child keeps its measured size even when the box is
	 * smaller.
	 */
	protected final void layoutChild(final View child, final int parentLeft, final int parentTop, final int parentRight, final int parentBottom, int gravity, final Rect childUsedRect) {
		final MarginLayoutParams childLayoutParams = (MarginLayoutParams) child.getLayoutParams();

		final int width = child.getMeasuredWidth();
		final int height = child.getMeasuredHeight();

		// Default placement, kept as is when gravity is -1: the top-left corner inset by the left
		// and top margins.
		int childLeft = parentLeft + childLayoutParams.leftMargin;
		int childTop = parentTop + childLayoutParams.topMargin;

		if (gravity != -1) {
			final int horizontalGravity = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
			final int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;

			switch (horizontalGravity) {
			case Gravity.LEFT:
				childLeft = parentLeft + childLayoutParams.leftMargin;
				break;
			case Gravity.CENTER_HORIZONTAL:
				// Centres the child, then shifts it by the full margin difference. With a box from
				// 0 to 200, width 100, left margin 10 and right margin 4, this gives 50 + 0 + 10 -
				// 4 = 56.
				childLeft = ((parentRight - parentLeft - width) / 2)
				+ parentLeft + childLayoutParams.leftMargin - childLayoutParams.rightMargin;
				break;
			case Gravity.RIGHT:
				// The child's right edge sits rightMargin inside parentRight.
				childLeft = parentRight - width - childLayoutParams.rightMargin;
				break;
			// Any other horizontal value, including no horizontal bits, falls back to left
			// alignment, and the vertical switch falls back to top the same way.
			default:
				childLeft = parentLeft + childLayoutParams.leftMargin;
				break;
			}
			switch (verticalGravity) {
			case Gravity.TOP:
				childTop = parentTop + childLayoutParams.topMargin;
				break;
			case Gravity.CENTER_VERTICAL:
				childTop = ((parentBottom - parentTop - height) / 2)
				+ parentTop + childLayoutParams.topMargin - childLayoutParams.bottomMargin;
				break;
			case Gravity.BOTTOM:
				childTop = parentBottom - height - childLayoutParams.bottomMargin;
				break;
			default:
				childTop = parentTop + childLayoutParams.topMargin;
				break;
			}
		}
		child.layout(childLeft, childTop, childLeft + width, childTop + height);
		
		if (childUsedRect != null) {
			// Read back from the laid-out child and grown by its margins, so the caller gets the
			// full area the child claims.
			childUsedRect.left = child.getLeft() - childLayoutParams.leftMargin;
			childUsedRect.right = child.getRight() + childLayoutParams.rightMargin;
			childUsedRect.top = child.getTop() - childLayoutParams.topMargin;
			childUsedRect.bottom = child.getBottom() + childLayoutParams.bottomMargin;
		}
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}
	
	/**
	 * Mutable width and height holder that measureChild fills when one is passed.
	 */
	public static class Size {
		public int width;
		public int height;
	}
}
