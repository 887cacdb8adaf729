/*
 * Exercises row recycling in ListAdapter, where each position has its own ListItemAdapter.
 * NamesAdapter gives each name a NameItemAdapter and creates bare TextViews. getView is expected
 * to attach the item adapter to the view and bind its text. When a recycled view moves to another
 * item, the old item must be told it lost its last view. The events list records attach and leave
 * in order, and the clicked list records which name each click reached.
 */
package mobi.fenririx.mobile.ui.common.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListAdapterTest {

    /**
     * Holds "attach X" and "leave X" entries in the order the item adapters report them.
     */
    private final List<String> events = new ArrayList<String>();
    private final List<Object> clicked = new ArrayList<Object>();

    private final OnItemClickListener onItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(Object item) {
            clicked.add(item);
        }
    };

    /** Shows its name and reports clicks on the view it is attached to. */
    private class NameItemAdapter extends ListItemAdapter {
        final String name;
        /**
         * When null the view shows name; tests set it to see which views updateViews rebinds.
         */
        String shownName;

        NameItemAdapter(String name) {
            this.name = name;
        }

        /**
         * A new click listener is set on every attach, so after recycling a click reports the new
         * item's name, not the old one.
         */
        @Override
        protected void onViewAttached(View view) {
            events.add("attach " + name);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(name);
                }
            });
        }

        @Override
        protected void onViewUpdate(View view) {
            ((TextView) view).setText(shownName != null ? shownName : name);
        }

        /**
         * Logged so the test can see the old item leave before the new one attaches.
         */
        @Override
        protected void onLastViewDeattached() {
            events.add("leave " + name);
        }
    }

    private class NamesAdapter extends ListAdapter {
        final List<NameItemAdapter> items = new ArrayList<NameItemAdapter>();

        NamesAdapter(Context context, String... names) {
            super(context);
            for (String name : names) {
                items.add(new NameItemAdapter(name));
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the name rather than the item adapter.
            return items.get(position).name;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        protected ListItemAdapter getAdapter(int position) {
            return items.get(position);
        }

        @Override
        protected View createView(LayoutInflater layoutInflater, int position, ViewGroup parent) {
            // Only a bare TextView; onViewUpdate casts the view to TextView, so another view type
            // here would fail there.
            return new TextView(parent.getContext());
        }
    }

    @Test
    public void aRecycledRowLeavesItsOldItemAndClicksReachTheNewOne() {
        Context context = RuntimeEnvironment.getApplication();
        NamesAdapter adapter = new NamesAdapter(context, "a", "b");
        ViewGroup parent = new FrameLayout(context);

        TextView row = (TextView) adapter.getView(0, null, parent);
        assertEquals("a", row.getText().toString());
        row.performClick();

        // Reusing the row for position 1 must return the same view, now showing "b".
        assertSame(row, adapter.getView(1, row, parent));
        assertEquals("b", row.getText().toString());
        row.performClick();

        // "a" leaves before "b" attaches, and "a" is never attached a second time.
        assertEquals(List.of("attach a", "leave a", "attach b"), events);
        assertEquals(List.of((Object) "a", "b"), clicked);
    }

    @Test
    public void updateViewsRebindsOnlyTheViewsThatShowTheItem() {
        Context context = RuntimeEnvironment.getApplication();
        NamesAdapter adapter = new NamesAdapter(context, "a", "b");
        ViewGroup parent = new FrameLayout(context);
        TextView row = (TextView) adapter.getView(0, null, parent);
        // The row now shows "b", so "a" has no view left.
        adapter.getView(1, row, parent);

        NameItemAdapter a = adapter.items.get(0);
        a.shownName = "A";
        // The row now belongs to "b", so a's updateViews must leave it showing "b" and not "A".
        a.updateViews();
        assertEquals("b", row.getText().toString());

        NameItemAdapter b = adapter.items.get(1);
        b.shownName = "B";
        b.updateViews();
        assertEquals("B", row.getText().toString());
    }
}
