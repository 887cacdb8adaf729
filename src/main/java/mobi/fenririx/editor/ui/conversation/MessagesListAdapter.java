/*
 * Backs the conversation list with one MessagesListItemAdapter per message, all sharing a single
 * PictureLoader and click listener. Messages can replace the list, be appended at the end or be
 * inserted before the existing ones, and each of these changes notifies the list. Item views are
 * inflated from one layout, and the image area of each gets a minimum height of three quarters of
 * the display width.
 */
package mobi.fenririx.editor.ui.conversation;

import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.LinkedList;
import java.util.List;

import mobi.fenririx.editor.R;
import mobi.fenririx.mobile.model.social.bcam.BCMessage;
import mobi.fenririx.mobile.ui.common.PictureLoader;
import mobi.fenririx.mobile.ui.common.list.ListAdapter;
import mobi.fenririx.mobile.ui.common.list.ListItemAdapter;

public class MessagesListAdapter extends ListAdapter {

    /**
     * Holds the rows in position order. insertData replaces this list with a new one instead of
     * changing it in place.
     */
    private LinkedList<MessagesListItemAdapter> adapters = new LinkedList<MessagesListItemAdapter>();
    private final OnItemClickListener onItemClickListener;
    private final PictureLoader pictureLoader;
    private final int width;
    private final int height;

    interface OnItemClickListener {
        void onItemClick(BCMessage message);
    }

    public MessagesListAdapter(Context context, OnItemClickListener onItemClickListener) {
        super(context);
        this.onItemClickListener = onItemClickListener;
        // One loader is shared by every item adapter. Each adapter registers its own listener on
        // it and picks out the pictures it needs by URL.
        this.pictureLoader = new PictureLoader(context, 8, 1);

        final Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        width = display.getWidth();
        // Picture height is three quarters of the width, so 1080 gives 810, matching the height
        // the item adapters compute.
        height = width * 3 / 4;

    }

    /**
     * A null list leaves the current items untouched. Otherwise all items are dropped and the list
     * is rebuilt from the new messages.
     */
    public void setData(List<BCMessage> list) {
        if (list != null) {
            adapters.clear();
            addData(list);
            notifyDataSetChanged();
        }
    }

    public void addData(List<BCMessage> list) {
        if (list != null) {
            for (BCMessage message : list) {
                adapters.add(new MessagesListItemAdapter(message, pictureLoader, onItemClickListener, width));
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Puts the new messages ahead of the existing ones, in their given order; for example,
     * existing [C, D] with [A, B] becomes [A, B, C, D].
     */
    public void insertData(List<BCMessage> list) {
        LinkedList<MessagesListItemAdapter> newAdapters = new LinkedList<MessagesListItemAdapter>();
        if (list != null) {
            for (BCMessage message : list) {
                newAdapters.add(new MessagesListItemAdapter(message, pictureLoader, onItemClickListener, width));
            }
            newAdapters.addAll(adapters);
            adapters = newAdapters;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return adapters != null ? adapters.size() : 0;
    }

    /**
     * No item object is exposed; rows are reached through getAdapter instead.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    protected ListItemAdapter getAdapter(int position) {
        return adapters.get(position);
    }

    @Override
    protected View createView(LayoutInflater layoutInflater, int position, ViewGroup parent) {
        View feedItemView = layoutInflater.inflate(R.layout.messages_item, parent, false);
        View itemImage = feedItemView.findViewById(R.id.itemImage);
        itemImage.setMinimumHeight(height);

        return feedItemView;
    }
}
