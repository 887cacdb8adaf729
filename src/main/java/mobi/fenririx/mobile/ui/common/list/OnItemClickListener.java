/*
 * A single callback that passes the tapped item as a plain Object, left for the receiver to cast.
 */
package mobi.fenririx.mobile.ui.common.list;

/**
 * Told which item of a list was tapped.
 */
public interface OnItemClickListener {
    public void onItemClick(Object item);
}
