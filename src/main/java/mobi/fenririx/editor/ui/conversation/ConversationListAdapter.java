/*
 * List adapter for conversations that keeps one ConversationListItemAdapter per BCConversation, in
 * display order. The base ListAdapter gets each row's item adapter from getAdapter and its view
 * from createView. All rows share one PictureLoader and one row size: full screen width by 30% of
 * that width. The click listener is handed to each item adapter when it is created, so
 * setOnItemClickListener must be called before data is added for those rows to use it.
 */
package mobi.fenririx.editor.ui.conversation;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.List;

import mobi.fenririx.editor.R;
import mobi.fenririx.mobile.model.social.bcam.BCConversation;
import mobi.fenririx.mobile.ui.common.PictureLoader;
import mobi.fenririx.mobile.ui.common.list.ListAdapter;
import mobi.fenririx.mobile.ui.common.list.ListItemAdapter;

public class ConversationListAdapter extends ListAdapter{
	private final ArrayList<ConversationListItemAdapter> adapters = new ArrayList<ConversationListItemAdapter>();
	private final PictureLoader pictureLoader;
	private final int viewWidth;
	private final int viewHeight;
	private OnItemClickListener onItemClickListener;
	
	public interface OnItemClickListener {
		public void onItemClick(BCConversation conversation);
	}
	
	public ConversationListAdapter(Activity context){
		super(context);
		pictureLoader = new PictureLoader(context, 32, 2);
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		viewWidth = displayMetrics.widthPixels;
		// Row height is 30% of screen width, rounded: a screen 1080 px wide gives 324 px.
		viewHeight = Math.round(viewWidth * 0.3f);
	}
	
	public void setOnItemClickListener(OnItemClickListener onClickListener){
		this.onItemClickListener = onClickListener;
	}
		
	//======================================================================================================
    //    						  ## Loading and creation ##
    //======================================================================================================
	
	@Override
	public int getCount() {
		return adapters != null ? adapters.size() : 0;
	}
	
	@Override
	public BCConversation getItem(int position) {
		return adapters != null ? adapters.get(position).getConversation() : null;
	}
	
	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when items are inserted or removed.
		return position;
	}
	
	@Override
	protected ListItemAdapter getAdapter(int position) {
		return adapters.get(position);
	}
	
	@Override
	protected View createView(LayoutInflater layoutInflater, int position, ViewGroup parent) {
		View feedItemView = layoutInflater.inflate(R.layout.conversation_item, parent, false);
        // Replaces the inflated layout params so every row gets the fixed height.
        AbsListView.LayoutParams layoutParams= new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, viewHeight);
        feedItemView.setLayoutParams(layoutParams);
		return feedItemView;
	}
	
	//======================================================================================================
    //    						  ## Managing data ##
    //======================================================================================================
	
	public void setData(List<BCConversation> list) {
		// A null list is ignored and keeps the current rows; otherwise the rows are replaced, and
		// addData notifies.
		if(list != null){
			adapters.clear();
			addData(list);
		}
	}
	
	public void addData(List<BCConversation> list) {
		if (list != null) {
	    	for (BCConversation c : list) {
	    		adapters.add(new ConversationListItemAdapter(c, pictureLoader, onItemClickListener, viewWidth, viewHeight));
	    	}
    	    
    	    // Notifies even when the list is empty.
    	    notifyDataSetChanged();
		}
	}
	
	public void insertItem(BCConversation conversation, int position){
		// position must be in 0..getCount(), or ArrayList throws.
		adapters.add(position, new ConversationListItemAdapter(conversation, pictureLoader, onItemClickListener, viewWidth, viewHeight));
		notifyDataSetChanged();
	}
	
	public void removeItem(int position){
		// position must be in 0..getCount()-1, or ArrayList throws.
		adapters.remove(position);
		notifyDataSetChanged();
	}
}
