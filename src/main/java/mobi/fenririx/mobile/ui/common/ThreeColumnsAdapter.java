/*
 * Sizes the rows and cells of a three-column GridAdapter so that three square cells and their gaps
 * fill the screen width. The padding is split into two halves that are placed around rows and
 * cells so neighbouring gaps add up to one full padding.
 */
package mobi.fenririx.mobile.ui.common;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import mobi.fenririx.common.Ui;

/**
 * GridAdapter for three columns
 */
public class ThreeColumnsAdapter extends GridAdapter {
    public static final float PADDING_DIPS = 2.0f; 

    private final int halfPaddingStart;
    private final int halfPaddingEnd;
    private final int cellSize;
    private final int padding;

    public ThreeColumnsAdapter(Context context) {
        // -1 for either argument tells the main constructor to compute that value.
        this(context, -1 /* auto-find cell size*/, -1 /* default padding size */);
    }

    public ThreeColumnsAdapter(Context context, int cellSize, int padding) {
        super(context, 3);

        if (padding == -1) {
            padding = Ui.toPixels(context, PADDING_DIPS);
        } 

        this.padding = padding;
        // Odd paddings put the larger half at the start: a padding of 5 gives 3 and 2, and a
        // padding of 4 gives 2 and 2.
        halfPaddingStart = padding - padding / 2;
        halfPaddingEnd = padding - halfPaddingStart;

        if (cellSize == -1) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            int screenWidth = displayMetrics.widthPixels;
            // Four gaps across the width: a width of 1080 with a padding of 6 gives (1080 - 24) /
            // 3 = 352.
            cellSize = (screenWidth - padding * 4) / 3;
        }

        this.cellSize = cellSize;
    }

    /**
     * Same formula without a Context. The padding here comes from truncating 2 dp times the
     * density; at density 3 that is 6, and a width of 1080 again gives 352.
     */
    public static int estimateCellSize(DisplayMetrics displayMetrics) {
        float density = displayMetrics.density;
        int screenWidth = displayMetrics.widthPixels;

        int padding = (int)(PADDING_DIPS * density);
        return (screenWidth - padding * 4) / 3;
    }

    @Override
    protected ViewGroup createRow(int position) {
        LinearLayout row = new LinearLayout(getContext());
        // The row height is the cell size plus one full padding, split above and below by the two
        // halves.
        row.setPadding(halfPaddingStart, halfPaddingEnd, halfPaddingEnd, halfPaddingStart);

        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, cellSize + padding);
        row.setLayoutParams(layoutParams);

        return row;
    }

    @Override
    protected void onCellCreated(View cell) {
        // Each cell is square, with the smaller half on its left and the larger half on its right.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cellSize, cellSize);
        params.setMargins(halfPaddingEnd, 0, halfPaddingStart, 0);
        cell.setLayoutParams(params);        
    }
}
