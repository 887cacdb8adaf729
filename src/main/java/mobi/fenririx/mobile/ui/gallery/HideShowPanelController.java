/*
 * Hides or shows a panel from a list's scroll callbacks. Each call's first visible position and
 * first child's top are compared with those of the previous call. When the shown state flips, the
 * panel's vertical translation is animated.
 */
package mobi.fenririx.mobile.ui.gallery;

import android.view.View;
import android.widget.AbsListView;

/**
 * Slides a panel off the screen (UP for a bar at the top, DOWN for one at the bottom) while a list
 * scrolls on towards its end, and back as soon as the list scrolls back or is at its top.
 */
public class HideShowPanelController {

	public enum Direction {
		UP, DOWN
	}

	private static final long ANIMATION_DURATION_MS = 200;

	private final View panel;
	private final Direction direction;
	private boolean shown = true;
	private int lastFirstVisibleItem;
	private int lastTop;

	public HideShowPanelController(View root, int panelId, Direction direction) {
		this.panel = root.findViewById(panelId);
		this.direction = direction;
	}

	public void interpretListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		View firstChild = view.getChildAt(0);
		// An empty list has no child, so its top counts as 0 and the panel shows at position 0.
		int top = firstChild != null ? firstChild.getTop() : 0;

		// At the very top the panel always shows, whichever way the list last moved.
		if (firstVisibleItem == 0 && top >= 0) {
			setShown(true);
		} else if (firstVisibleItem > lastFirstVisibleItem || (firstVisibleItem == lastFirstVisibleItem && top < lastTop)) {
			setShown(false);
		} else if (firstVisibleItem < lastFirstVisibleItem || top > lastTop) {
			setShown(true);
		}
		// Kept for the next call's comparison. An unchanged position and top leaves the panel as
		// it is.
		lastFirstVisibleItem = firstVisibleItem;
		lastTop = top;
	}

	private void setShown(boolean shown) {
		if (this.shown != shown) {
			this.shown = shown;
			float translation = 0;
			if (!shown) {
				// Far enough to take the panel with its margins off the parent's edge.
				translation = direction == Direction.UP ? -panel.getBottom() : ((View) panel.getParent()).getHeight() - panel.getTop();
			}
			// For DOWN, a parent 800 px high and a panel top of 700 give a translation of 100.
			// Showing the panel again animates it back to 0.
			panel.animate().translationY(translation).setDuration(ANIMATION_DURATION_MS);
		}
	}
}
