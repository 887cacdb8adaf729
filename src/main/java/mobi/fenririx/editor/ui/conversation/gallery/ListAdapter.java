/*
 * Holds one ItemAdapter per card in page order and exposes them as a BaseAdapter for the gallery
 * pager. All items share one PictureLoader and decode to at most the screen size. setCards
 * replaces the list, addCards prepends or appends, and each change ends with notifyDataSetChanged.
 * getView reuses page views and their tagged AdapterSocket, plugging in whichever ItemAdapter now
 * owns the position.
 */
package mobi.fenririx.editor.ui.conversation.gallery;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import mobi.fenririx.common.AssertDebug;
import mobi.fenririx.common.ui.ViewTags;
import mobi.fenririx.editor.R;
import mobi.fenririx.mobile.model.social.bcam.BCCard;
import mobi.fenririx.mobile.ui.common.PictureLoader;
import mobi.fenririx.mobile.ui.common.list.AdapterSocket;

public final class ListAdapter extends BaseAdapter {

	public enum Direction {
		LEFT,
		RIGHT,
	}

	private final int suggestedMaxWidth;
	private final int suggestedMaxHeight;
	private final PictureLoader pictureLoader;
	private final LayoutInflater layoutInflater;
	private final ArrayList<ItemAdapter> itemAdapters = new ArrayList<ItemAdapter>();

	public ListAdapter(Context context) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// Screen pixels become the suggested decode bound, so full-screen pages never get bitmaps
		// larger than the display.
		this.suggestedMaxWidth = displayMetrics.widthPixels;
		this.suggestedMaxHeight = displayMetrics.heightPixels;
		this.pictureLoader = new PictureLoader(context, 8, 1);
		layoutInflater = LayoutInflater.from(context);
	}

	public void setCards(List<BCCard> cards) {
		itemAdapters.clear();
		for (BCCard card : cards) {
			ItemAdapter itemAdapter = new ItemAdapter(pictureLoader, card, suggestedMaxWidth, suggestedMaxHeight);
			itemAdapters.add(itemAdapter);
		}
		this.notifyDataSetChanged();
	}

	public void addCards(List<BCCard> cards, Direction direction) {
		List<ItemAdapter> newAdapters = new ArrayList<ItemAdapter>();
		for (BCCard card : cards) {
			ItemAdapter itemAdapter = new ItemAdapter(pictureLoader, card, suggestedMaxWidth, suggestedMaxHeight);
			newAdapters.add(itemAdapter);
		}
		if (direction == Direction.LEFT) {
			// Prepending shifts every existing index; with the current card at 0 and 3 cards added
			// on the left, it moves to 3, so callers must reselect by id.
			itemAdapters.addAll(0, newAdapters);
		} else if (direction == Direction.RIGHT) {
			itemAdapters.addAll(newAdapters);
		} else {
			AssertDebug.fail();
		}
		this.notifyDataSetChanged();
	}

	/**
	 * @return position or -1 if not found
	 */
	public int getItemIndex(String cardId) {
		// Linear scan returning the first match, so with duplicate ids only the earlier position
		// is found.
		for (int i = 0; i < itemAdapters.size(); ++i) {
			ItemAdapter item = itemAdapters.get(i);
			if (item.getCard().id.equals(cardId)) {
				return i;
			}
		}
		return -1;
	}

	public BCCard getCard(int position) {
		return itemAdapters.get(position).getCard();
	}

	public String getCardFileName(int position) {
		return itemAdapters.get(position).getPhotoFileName();
	}

	@Override
	public int getCount() {
		return itemAdapters.size();
	}

	@Override
	public Object getItem(int position) {
		return itemAdapters.get(position).getCard();
	}

	@Override
	public long getItemId(int position) {
		// Ids come from the card id's hashCode, so they stay stable when cards are inserted before
		// an item.
		return itemAdapters.get(position).getCard().id.hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewGroup view;
		AdapterSocket adapterSocket;
		// A non-null convertView is assumed to come from this adapter, so its tag already holds an
		// AdapterSocket.
		if (convertView == null) {
			view = (ViewGroup)layoutInflater.inflate(R.layout.gallery_detail_photo_item, null);
			adapterSocket = new AdapterSocket(view);
			ViewTags.setTag(view, R.id.adapterSocket, adapterSocket);
		} else {
			view = (ViewGroup)convertView;
			adapterSocket = (AdapterSocket)ViewTags.getTag(view, R.id.adapterSocket);
		}

		ItemAdapter adapter = itemAdapters.get(position);
		// A recycled view keeps its socket but is given the ItemAdapter for its new position.
		adapterSocket.plugAdapter(adapter);

		return view;
	}
}
