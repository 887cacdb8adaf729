/*
 * Places one fixed header row above the rows of a wrapped conversations adapter. Position 0 is the
 * header, with new-conversation and share-link buttons whose clicks go to the registered
 * OnItemClickListener. Every other position is shifted down by one and delegated to the inner
 * adapter. The inner adapter's data changes are forwarded so that the list refreshes.
 */
package mobi.fenririx.editor.ui.gallery.discuss;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import mobi.fenririx.editor.R;

public class ListAdapter extends BaseAdapter {
	
	private final BaseAdapter conversationsAdapter;
	private OnItemClickListener onItemClickListener;
	private final LayoutInflater layoutInflater;
	
	private static final int HEADER_POSITION = 0;
	private static final int HEADER_TYPES_COUNT = 1;
	
	/**
	 * View type 0 is reserved for the header; inner types are shifted up by HEADER_TYPES_COUNT so
	 * the two sets never collide.
	 */
	private static final int HEADER = 0;

	public ListAdapter(Context context, BaseAdapter conversationsAdapter) {
		layoutInflater = LayoutInflater.from(context);
		this.conversationsAdapter = conversationsAdapter;
		// The observer field is already set at this point, because field initializers run before
		// the constructor body.
		conversationsAdapter.registerDataSetObserver(conversationsAdapterDatasetObserver);
	}
	
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener; 
	}
	
	private final DataSetObserver conversationsAdapterDatasetObserver = new DataSetObserver() {
		
		@Override
		public void onChanged() {
			// Re-announces the inner adapter's change through this wrapper, which is the adapter
			// the ListView actually observes.
			notifyDataSetChanged();
		}
	};

	@Override
	public int getViewTypeCount() {
		return HEADER_TYPES_COUNT + conversationsAdapter.getViewTypeCount();
	}
	
	@Override
	public int getCount() {
		// For example, three conversations give a count of four.
		return HEADERS_COUNT + conversationsAdapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		// For example, position 3 asks the inner adapter about its position 2; if that is inner
		// type 0, the result is 1.
		return (position == HEADER_POSITION) ? HEADER : HEADER_TYPES_COUNT + conversationsAdapter.getItemViewType(position - HEADERS_COUNT);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		
		// A recycled view of header type was already inflated and wired, so the listeners and
		// hidden rows are set only on first inflation.
		if (type == HEADER) {
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.share_header_item, null);
				convertView.findViewById(R.id.new_conversation).setOnClickListener(onNewConversationClickListener);
				convertView.findViewById(R.id.share_link).setOnClickListener(onShareLinkClickListener);
				convertView.findViewById(R.id.save_to_gallery).setVisibility(View.GONE);
				convertView.findViewById(R.id.third_line).setVisibility(View.GONE);
			}
		} else {
			// Conversation positions, along with any recycled view of a conversation type, go to
			// the inner adapter with the header offset removed.
			convertView = conversationsAdapter.getView(position - HEADERS_COUNT, convertView, parent);
		}
		
		return convertView;
	}
	
	private static final int HEADERS_COUNT = 1;

	private final View.OnClickListener onNewConversationClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// Taps before a listener is set, or after null is set, are dropped.
			if (onItemClickListener != null) {
				onItemClickListener.onNewConversationClick();
			}
		}
	};
	
	private final View.OnClickListener onShareLinkClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			if (onItemClickListener != null) {
				 onItemClickListener.onShareLinkClick();
			}
		}
	};

	public interface OnItemClickListener {
		void onNewConversationClick();
		void onShareLinkClick();
	}
}
