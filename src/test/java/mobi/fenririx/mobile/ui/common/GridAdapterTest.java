/*
 * Checks ThreeColumnsAdapter, which groups the items of a source adapter into rows of three cells.
 * With 7 source items the grid reports 3 rows, the last row holding item 6 with its two spare
 * cells hidden. Rebinding the same recycled row view after an eighth item is added keeps 3 rows
 * and brings the second cell back.
 */
package mobi.fenririx.mobile.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GridAdapterTest {

    @Test
    public void cellsFillRowsOfThreeAndAShortRowHidesItsEmptyCells() {
        Context context = RuntimeEnvironment.getApplication();
        ThreeColumnsAdapter grid = new ThreeColumnsAdapter(context, 30, 2);
        ArrayAdapter<String> cells = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
        cells.addAll("0", "1", "2", "3", "4", "5", "6");
        grid.setSourceAdapter(cells);
        assertEquals(3, grid.getCount());

        ViewGroup parent = new FrameLayout(context);
        // Row 1 covers source positions 3, 4 and 5, so its third cell shows "5".
        ViewGroup row = (ViewGroup) grid.getView(1, null, parent);
        assertEquals(3, row.getChildCount());
        assertEquals("5", ((TextView) row.getChildAt(2)).getText().toString());

        // Handing the row back as convertView must return that same view, now bound to row 2.
        assertSame(row, grid.getView(2, row, parent));
        assertEquals("6", ((TextView) row.getChildAt(0)).getText().toString());
        // Row 2 has only item 6, so cells 1 and 2 are INVISIBLE; they are not removed, so the row
        // keeps its width.
        assertEquals(View.INVISIBLE, row.getChildAt(1).getVisibility());
        assertEquals(View.INVISIBLE, row.getChildAt(2).getVisibility());

        // The grid sees the new item without another setSourceAdapter; 8 items still fill 3 rows
        // (3 + 3 + 2).
        cells.add("7");
        assertEquals(3, grid.getCount());
        grid.getView(2, row, parent);
        assertEquals("7", ((TextView) row.getChildAt(1)).getText().toString());
        assertEquals(View.VISIBLE, row.getChildAt(1).getVisibility());
    }
}
