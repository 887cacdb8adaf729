/*
 * Turns a one-item-per-cell adapter into rows for a ListView, so the list shows a grid. It listens
 * to the source adapter and re-sends its change and invalidate notices as its own, so the list
 * refreshes when the source changes. getView asks the source for each cell of a row, keeps any
 * view the source reuses, and swaps in any new view it returns.
 */
package mobi.fenririx.mobile.ui.common;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Lays the views of a source adapter out in rows of columnsCount cells, for a ListView. Row n
 * holds the source's positions n * columnsCount to n * columnsCount + columnsCount - 1; in a short
 * last row the cells without a position are hidden. A recycled row hands its cells back to the
 * source as its convert views. Subclasses make the rows and size the cells.
 */
public abstract class GridAdapter extends BaseAdapter {
    private final Context context;
    private final int columnsCount;
    /**
     * Null until setSourceAdapter is called; getCount reports no rows until then.
     */
    private BaseAdapter sourceAdapter;

    /**
     * Registered on one source at a time; setSourceAdapter moves it from the old source to the new
     * one.
     */
    private final DataSetObserver sourceObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public GridAdapter(Context context, int columnsCount) {
        this.context = context;
        this.columnsCount = columnsCount;
    }

    public void setSourceAdapter(BaseAdapter sourceAdapter) {
        if (this.sourceAdapter != null) {
            this.sourceAdapter.unregisterDataSetObserver(sourceObserver);
        }
        this.sourceAdapter = sourceAdapter;
        // Must not be null, since the observer is registered on it at once.
        sourceAdapter.registerDataSetObserver(sourceObserver);
        notifyDataSetChanged();
    }

    protected Context getContext() {
        return context;
    }

    /**
     * An empty row; the cells are added to it in column order.
     */
    protected abstract ViewGroup createRow(int position);

    /**
     * Runs once for each new cell view, before it is added to its row.
     */
    protected abstract void onCellCreated(View cell);

    @Override
    public int getCount() {
        // Rounds up: 7 cells in 3 columns make 3 rows.
        return sourceAdapter != null ? (sourceAdapter.getCount() + columnsCount - 1) / columnsCount : 0;
    }

    @Override
    public Object getItem(int position) {
        // Rows have no item of their own; the items belong to the source adapter.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only one view type is reported, so any convertView is a row this adapter built earlier,
        // and its children are reused.
        ViewGroup row = convertView != null ? (ViewGroup) convertView : createRow(position);
        // Read once per row; the source count decides which cells exist.
        int cellsCount = sourceAdapter.getCount();
        for (int column = 0; column < columnsCount; ++column) {
            // Example with 3 columns and 7 cells: row 2 covers positions 6, 7 and 8, and only 6
            // exists, so columns 1 and 2 are hidden.
            int cellPosition = position * columnsCount + column;
            // Null for a column this row has never filled, such as the empty tail of a short last
            // row it once showed.
            View cell = row.getChildAt(column);
            if (cellPosition < cellsCount) {
                View newCell = sourceAdapter.getView(cellPosition, cell, row);
                // The source returned a different view instead of reusing the old one, so the old
                // cell is swapped out at the same index, which keeps the column order.
                if (newCell != cell) {
                    if (cell != null) {
                        row.removeViewAt(column);
                    }
                    onCellCreated(newCell);
                    row.addView(newCell, column);
                }
                // A reused cell may still be hidden from when this row showed a short last row.
                newCell.setVisibility(View.VISIBLE);
            } else if (cell != null) {
                // INVISIBLE keeps the empty cell's space in the row.
                cell.setVisibility(View.INVISIBLE);
            }
        }
        return row;
    }
}
