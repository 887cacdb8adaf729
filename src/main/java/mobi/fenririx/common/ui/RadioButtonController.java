/*
 * The constructor attaches a click listener to each mapped view, and each listener calls
 * onItemClick with its item id. onItemClick either reports a second click or moves the selection
 * through setSelection and then reports it. Views are found under the container by their view id
 * on every use.
 */
package mobi.fenririx.common.ui;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Checkable;

/**
 * Makes the item views inside a container behave as one radio group. The map gives, for each
 * item id, the view id of its view; the controller works in item ids, selecting one at a time.
 * A tap on another item selects it and reports onItemSelected, a tap on the selected item reports
 * onItemSecondClick. setSelection changes the selection without reporting.
 */
public class RadioButtonController {

    public interface OnItemSelectedListener {
        void onItemSelected(int id, View item);

        void onItemSecondClick(int selectionId, View view);
    }

    private final SparseIntArray idToViewId;
    private final View container;
    /**
     * -1 stands for no selection, so an item id of -1 would look unselected.
     */
    private int selection = -1;
    private OnItemSelectedListener onItemSelectedListener;

    public RadioButtonController(View container, SparseIntArray idToViewId) {
        this.container = container;
        this.idToViewId = idToViewId;
        for (int i = 0; i < idToViewId.size(); ++i) {
            // The item id is captured per listener, so every click reports its own item's id.
            final int id = idToViewId.keyAt(i);
            // A view id that cannot be found under the container returns null, and the next call
            // then throws NullPointerException.
            View item = container.findViewById(idToViewId.valueAt(i));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(id, v);
                }
            });
        }
    }

    /**
     * The container is looked up under root by containerId.
     */
    public RadioButtonController(View root, int containerId, SparseIntArray idToViewId) {
        this(root.findViewById(containerId), idToViewId);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    /**
     * -1 while nothing is selected.
     */
    public int getSelection() {
        return selection;
    }

    /**
     * Marks the item's view selected (and checked, if it is Checkable) and all others not. An id
     * the map does not hold leaves no item selected.
     */
    public void setSelection(int id) {
        // Stored even when the map lacks the id, so getSelection returns it although no view shows
        // it.
        selection = id;
        for (int i = 0; i < idToViewId.size(); ++i) {
            boolean selected = idToViewId.keyAt(i) == id;
            View item = container.findViewById(idToViewId.valueAt(i));
            item.setSelected(selected);
            if (item instanceof Checkable) {
                ((Checkable) item).setChecked(selected);
            }
        }
    }

    private void onItemClick(int id, View item) {
        // Example: with items 1 and 2 and item 1 selected, tapping item 2 selects it and reports
        // onItemSelected(2, view). Tapping item 2 again reports onItemSecondClick(2, view) and
        // changes nothing.
        if (id == selection) {
            // The listener field is read at click time, so one set after construction still
            // receives clicks.
            if (onItemSelectedListener != null) {
                onItemSelectedListener.onItemSecondClick(id, item);
            }
        } else {
            // The selection changes before the listener runs, so getSelection inside
            // onItemSelected already returns the new id.
            setSelection(id);
            if (onItemSelectedListener != null) {
                onItemSelectedListener.onItemSelected(id, item);
            }
        }
    }
}
