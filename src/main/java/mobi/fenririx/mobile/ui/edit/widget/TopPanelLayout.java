/*
 * Coordinates the DropDownList children of this panel. When one list expands, the others collapse
 * and the panel is stretched to fill its parent. When a list collapses, the panel goes back to
 * wrapping its content. While a list is open, a touch outside it closes the list instead of
 * reaching other children. The list of dropdowns is built in onFinishInflate, and hasExpandedList,
 * getExpandedList and touch dispatch all depend on it, so they need inflation to have finished
 * first.
 */
package mobi.fenririx.mobile.ui.edit.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

import mobi.fenririx.mobile.ui.common.widget.DropDownList;

public class TopPanelLayout extends LinearLayout {

	private ArrayList<DropDownList> dropDownLists;

	/**
	 * A single listener instance is shared by every registered list; the view argument tells which
	 * one fired.
	 */
	private final DropDownList.OnExpandListener onDropDownListExpandListener = new DropDownList.OnExpandListener() {
		@Override
		public void onExpand(DropDownList view) {
			// Collapsing every list other than the one that expanded keeps at most one list open
			// through this path.
			for (DropDownList list : dropDownLists) {
				if (list != view) {
					list.collapse();
				}
			}
			
			// Stretches the panel to its parent's height while a list is open; onAllCollapsed
			// restores WRAP_CONTENT.
			ViewGroup.LayoutParams params = getLayoutParams();
			params.height = LayoutParams.FILL_PARENT;
			setLayoutParams(params);
		}
		
		@Override
		public void onCollapse(DropDownList view) {
			onAllCollapsed();
		}
	};

	private final Rect tempRect = new Rect();

	public TopPanelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Scans the registered lists in child order and stops at the first expanded one; it returns
	 * false when there are no dropdown children.
	 */
	public boolean hasExpandedList() {
		for (DropDownList list : dropDownLists) {
			if (list.isExpanded()) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Only direct children that are DropDownList instances are collected, each getting the
		// shared listener; nested lists are not found.
		dropDownLists = new ArrayList<DropDownList>();
		final int n = getChildCount();
		for (int i = 0; i < n; i++) {
			View view = getChildAt(i);
			if (view instanceof DropDownList) {
				DropDownList list = (DropDownList)view;
				list.setOnExpandListener(onDropDownListExpandListener);
				dropDownLists.add(list);
			}
		}
		dropDownLists.trimToSize();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		DropDownList list = getExpandedList();

		// Every action is checked, not only ACTION_DOWN, and the hit rect and event coordinates
		// are both in this layout's coordinate space.
		if (list != null) {
			final int x = (int)event.getX();
			final int y = (int)event.getY();
			
			Rect rect = tempRect;
			list.getHitRect(rect);
			if (rect.contains(x, y)) {
				return super.dispatchTouchEvent(event);
			}
			else {
				// A touch outside the open list collapses it, restores the panel height and
				// consumes the event, so no child sees the touch.
				list.collapse();
				onAllCollapsed();
				return true;
			}
		}
		
		return super.dispatchTouchEvent(event);
	}

	private DropDownList getExpandedList() {
		for (DropDownList list : dropDownLists) {
			if (list.isExpanded()) {
				return list;
			}
		}
		return null;
	}
	
	/**
	 * Resets the height to WRAP_CONTENT; it is called both from the listener's onCollapse and
	 * directly after collapsing a list on an outside touch.
	 */
	private void onAllCollapsed() {
		ViewGroup.LayoutParams params = getLayoutParams();
		params.height = LayoutParams.WRAP_CONTENT;
		setLayoutParams(params);
		requestLayout();
	}

}
