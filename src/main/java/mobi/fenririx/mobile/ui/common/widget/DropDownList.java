/*
 * Stacks the button over an inner LinearLayout of items. The inner list's visibility is the only
 * expanded state. expand and collapse change it and tell the OnExpandListener only on a real
 * change. An item tap finds its index from its position among the list's children, collapses the
 * list, then reports the index.
 */
package mobi.fenririx.mobile.ui.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A button that drops down a column of icons below itself. Picking an icon collapses the list and
 * reports the icon's index; a tap on the button opens or closes the list.
 */
public class DropDownList extends LinearLayout {

	/**
	 * The index is the item's place in the array given to setDrawableIds.
	 */
	public interface OnItemSelectedListener {
		void onItemSelected(DropDownList view, int index);
	}

	/**
	 * Fires only when the list's visibility actually changes, not on calls that change nothing.
	 */
	public interface OnExpandListener {
		void onExpand(DropDownList view);

		void onCollapse(DropDownList view);
	}

	private final ImageView button;
	private final LinearLayout list;

	private OnItemSelectedListener onItemSelectedListener;
	private OnExpandListener onExpandListener;

	private final View.OnClickListener onButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (isExpanded()) {
				collapse();
			} else {
				expand();
			}
		}
	};

	private final View.OnClickListener onListItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Child position equals array index, because setDrawableIds adds items in array order
			// and nothing else is added to list.
			int index = list.indexOfChild(v);
			// Collapsing first means onCollapse reaches its listener before onItemSelected.
			collapse();
			if (onItemSelectedListener != null) {
				onItemSelectedListener.onItemSelected(DropDownList.this, index);
			}
		}
	};

	public DropDownList(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Vertical, so the list falls below the button.
		setOrientation(VERTICAL);

		button = new ImageView(context);
		button.setOnClickListener(onButtonClickListener);
		addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		list = new LinearLayout(context);
		list.setOrientation(VERTICAL);
		// Starts GONE, so the view starts collapsed and the list takes no space.
		list.setVisibility(View.GONE);
		addView(list, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Fills the list with the drawables of an array resource, marks the item at selectedIndex as
	 * selected and shows buttonDrawableId on the button.
	 */
	public void setDrawableIds(int drawablesArrayId, int selectedIndex, int buttonDrawableId) {
		button.setImageResource(buttonDrawableId);

		// Old items are dropped, so a second call replaces the list instead of appending to it.
		list.removeAllViews();
		TypedArray drawables = getResources().obtainTypedArray(drawablesArrayId);
		for (int i = 0; i < drawables.length(); i++) {
			ImageView item = new ImageView(getContext());
			// An entry without a resource id yields the default 0.
			item.setImageResource(drawables.getResourceId(i, 0));
			// An out-of-range selectedIndex, such as -1, marks no item.
			item.setSelected(i == selectedIndex);
			item.setOnClickListener(onListItemClickListener);
			list.addView(item, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
		// The TypedArray is returned to the system once its ids have been read; it must not be
		// used after this.
		drawables.recycle();
	}

	public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
		this.onItemSelectedListener = onItemSelectedListener;
	}

	public void setOnExpandListener(OnExpandListener onExpandListener) {
		this.onExpandListener = onExpandListener;
	}

	public boolean isExpanded() {
		// GONE and INVISIBLE both count as closed; only VISIBLE is expanded.
		return list.getVisibility() == View.VISIBLE;
	}

	/**
	 * Only a button tap opens the list, while collapse is public and can also be called from
	 * outside.
	 */
	private void expand() {
		if (!isExpanded()) {
			list.setVisibility(View.VISIBLE);
			if (onExpandListener != null) {
				onExpandListener.onExpand(this);
			}
		}
	}

	/**
	 * Does nothing when the list is already closed.
	 */
	public void collapse() {
		if (isExpanded()) {
			list.setVisibility(View.GONE);
			if (onExpandListener != null) {
				onExpandListener.onCollapse(this);
			}
		}
	}
}
