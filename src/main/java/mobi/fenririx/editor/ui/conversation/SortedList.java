/*
 * Keeps an ArrayList sorted: add places one item by binary search, addAll appends and then
 * re-sorts the whole list, and setSorted clears and refills through addAll.
 */
package mobi.fenririx.editor.ui.conversation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * A list kept in the Comparable order of its items. Each added item goes to its sorted place;
 * equal items keep the order they were added in.
 */
public class SortedList<T extends Comparable<? super T>> extends ArrayList<T>
{

	private static final long serialVersionUID = 1L;

	@Override
	public boolean add(T object)
	{
		// When equal items are present binarySearch may land on any of them, hence the loop below.
		int index = Collections.binarySearch(this, object);
		if (index < 0)
		{
			// For an absent item binarySearch returns -(insertion point) - 1; for example -3 gives
			// index 2.
			index = -index - 1;
		}
		// Steps past equal items, so the new one comes after them.
		while (index < size() && get(index).compareTo(object) == 0)
		{
			index++;
		}
		super.add(index, object);
		return true;
	}

	@Override
	public boolean addAll(Collection<? extends T> collection)
	{
		boolean changed = super.addAll(collection);
		// Collections.sort is stable, so equal items keep their earlier order, with the new ones
		// after the old.
		Collections.sort(this);
		return changed;
	}

	/**
	 * Replaces the items with those of the collection.
	 */
	public void setSorted(Collection<? extends T> collection)
	{
		clear();
		addAll(collection);
	}

}
