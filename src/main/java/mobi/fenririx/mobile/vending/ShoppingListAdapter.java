/*
 * Backs the shop ListView with a list of ShopItemAdapter objects, one per Group, and position
 * lookups and views go through that list. Each item adapter is built with the shared context,
 * decorations, picture loader, click listener and row size. The listener is captured when an item
 * is created, so it must be set before addData or insertItem.
 */
package mobi.fenririx.mobile.vending;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.List;

import mobi.fenririx.mobile.common.R;
import mobi.fenririx.mobile.decorations.Decorations;
import mobi.fenririx.mobile.decorations.Group;
import mobi.fenririx.mobile.ui.common.PictureLoader;
import mobi.fenririx.mobile.ui.common.list.ListAdapter;
import mobi.fenririx.mobile.ui.common.list.ListItemAdapter;

public class ShoppingListAdapter extends ListAdapter {
  private final Activity context;
  private final Decorations decorations;
  private final ArrayList<ShopItemAdapter> adapters = new ArrayList<ShopItemAdapter>();
  private final PictureLoader pictureLoader;
  private final int viewWidth;
  private final int viewHeight;
  /**
   * Replacing this later does not affect rows already created; only later addData or insertItem
   * calls use the new value.
   */
  private OnItemClickListener onItemClickListener;

  public ShoppingListAdapter(Activity context, Decorations decorations) {
    super(context);
    this.context = context;
    this.pictureLoader = new PictureLoader(context, 32, 2);
    final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    viewWidth = metrics.widthPixels;
    // Rows are 30% of the screen width, rounded; a screen 1080 px wide gives rows 324 px tall.
    viewHeight = Math.round(viewWidth * 0.3f);
    this.decorations = decorations;
  }

  public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
    this.onItemClickListener = onItemClickListener;
  }

  @Override
  public int getCount() {
    return (adapters != null) ? adapters.size() : 0;
  }

  @Override
  public Group getItem(int position) {
    return (adapters != null) ? adapters.get(position).getItem() : null;
  }

  @Override
  public long getItemId(int position) {
    // The id is just the position, so an item's id shifts after insertItem or removeItem.
    return position;
  }

  @Override
  protected ListItemAdapter getAdapter(int position) {
    return adapters.get(position);
  }

  @Override
  protected View createView(LayoutInflater layoutInflater, int position, ViewGroup parent) {
    View itemView = layoutInflater.inflate(R.layout.shopping_item, parent, false);
    // Rows fill the list's width and use the fixed height computed in the constructor, whatever
    // the layout file declares.
    AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, viewHeight);
    itemView.setLayoutParams(layoutParams);
    return itemView;
  }

  public void setData(List<Group> list) {
    // A null list leaves the current rows untouched, while an empty list clears them all.
    if (list != null) {
      adapters.clear();
      addData(list);
    }
  }

  public void addData(List<Group> list) {
    if (list != null) {
      for (Group c : list) {
        adapters.add(new ShopItemAdapter(context, decorations, c, pictureLoader, onItemClickListener, viewWidth, viewHeight));
      }
      notifyDataSetChanged();
    }
  }

  /**
   * index must be between 0 and getCount() inclusive, or ArrayList.add throws
   * IndexOutOfBoundsException.
   */
  public void insertItem(Group item, int index) {
    adapters.add(index, new ShopItemAdapter(context, decorations, item, pictureLoader, onItemClickListener, viewWidth, viewHeight));
    notifyDataSetChanged();
  }

  public void removeItem(int index) {
    adapters.remove(index);
    notifyDataSetChanged();
  }

  /**
   * ShoppingListActivity maps onItemClick to a purchase-details dialog and onItemBuy to starting
   * the purchase flow directly.
   */
  public interface OnItemClickListener {
    void onItemClick(Group item);

    void onItemBuy(Group item);
  }

}
