/*
 * Lays out a content view and three buttons that straddle its corners: one on the top-left, one on
 * the bottom-left and one on the bottom-right. The content is centred horizontally, and vertically
 * within the height left after reserving a selector strip at the bottom. onFinishInflate finds the
 * four children by id, and both measuring and layout use those references, so the inflated layout
 * must contain all four views.
 */
package mobi.fenririx.mobile.ui.edit.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import mobi.fenririx.common.ui.LayoutUtils;
import mobi.fenririx.mobile.common.R;

public final class PreviewHolder extends ViewGroup {

	private final int selectorHeight;

	private View content;
	private View topLeftButton;
	private View bottomLeftButton;
	private View bottomRightButton;

	public PreviewHolder(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		Resources r = getResources();

		// Reserved strip height is the selector item size plus its bottom margin, so the content
		// centres in the space above the selector and not over it.
		selectorHeight = (
				r.getDimensionPixelSize(R.dimen.editPicture_selector_itemSize) +
				r.getDimensionPixelOffset(R.dimen.editPicture_selector_bottomMargin));
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		content = findViewById(R.id.content);
		topLeftButton = findViewById(R.id.toggle_shape_button);
		bottomLeftButton = findViewById(R.id.editTags_button);
		bottomRightButton = findViewById(R.id.showOriginal_button);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// super.onMeasure sizes this view from the specs, then each child is measured against the
		// same parent specs.
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		int h = b - t;
		
		final int left = (w - content.getMeasuredWidth()) / 2;
		// For example, h=1000, selectorHeight=200 and a content height of 500 give top=150;
		// content taller than the free space is pinned to 0 instead of going negative.
		final int top = Math.max((h - selectorHeight - content.getMeasuredHeight()) / 2, 0);
		
		LayoutUtils.layoutChild(content, left, top);
		
		// These edges are read after content has been placed, so the buttons follow its final
		// position.
		final int bottom = content.getBottom();
		final int right = content.getRight();
		
		{
			// The button's top-left corner sits half its size up and left of the content corner,
			// so the button is centred on that corner, but clamped to stay inside this view.
			final int l2 = Math.max(left - topLeftButton.getMeasuredWidth() / 2, 0);
			final int t2 = Math.max(top - topLeftButton.getMeasuredHeight() / 2, 0);
			LayoutUtils.layoutChild(topLeftButton, l2, t2);
		}
		
		{
			final int l2 = Math.max(left - bottomLeftButton.getMeasuredWidth() / 2, 0);
			// The bottom edge lands half the button height below the content bottom, capped at h;
			// the top is then derived from that bottom.
			final int b2 = Math.min(bottom + bottomLeftButton.getMeasuredHeight() / 2, h);
			LayoutUtils.layoutChild(bottomLeftButton, l2, b2 - bottomLeftButton.getMeasuredHeight());
		}
		
		{
			// The same rule applies on both axes, capped at w and h, so the button centres on the
			// content's bottom-right corner without spilling past the right or bottom edge.
			final int r2 = Math.min(right + bottomRightButton.getMeasuredWidth() / 2, w);
			final int b2 = Math.min(bottom + bottomRightButton.getMeasuredHeight() / 2, h);
			LayoutUtils.layoutChild(bottomRightButton, r2 - bottomRightButton.getMeasuredWidth(), b2 - bottomRightButton.getMeasuredHeight());
		}
		
	}
	
}
