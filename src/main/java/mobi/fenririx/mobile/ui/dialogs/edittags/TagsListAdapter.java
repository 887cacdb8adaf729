/*
 * An ArrayAdapter over the tag names from TagUiUtils whose rows reflect a separately held
 * selection. setSelectedTags swaps in a new selection and rebinds every row. getView marks each
 * row selected or not, picks the selected or small icon, and stores the tag name in the view's
 * tag. One shared click listener then reads that name to report which tag was tapped.
 */
package mobi.fenririx.mobile.ui.dialogs.edittags;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mobi.fenririx.mobile.common.R;
import mobi.fenririx.mobile.ui.common.TagUiUtils;
import mobi.fenririx.mobile.ui.common.list.OnItemClickListener;

/**
 * Lists the known tags with their icons; the selected ones show their chosen icon. A tap on a row
 * hands its tag to the click listener.
 */
public class TagsListAdapter extends ArrayAdapter<String> {

	private final TagUiUtils tagUiUtils;

	/**
	 * Held by reference; changes to the caller's list show only after the next
	 * notifyDataSetChanged. contains() makes each bind scan the whole list.
	 */
	private List<String> selectedTags = new ArrayList<String>();

	private OnItemClickListener onItemClickListener;

	/**
	 * One listener serves every row. It reads the tag from the clicked view instead of capturing a
	 * position, so a recycled row reports the tag it shows now.
	 */
	private final View.OnClickListener onRowClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (onItemClickListener != null) {
				// v.getTag() is the String set in getView; a tap made before any listener is set
				// is dropped.
				onItemClickListener.onItemClick(v.getTag());
			}
		}
	};

	public TagsListAdapter(Context context, int resource, TagUiUtils tagUiUtils) {
		super(context, resource, tagUiUtils.getTags());
		this.tagUiUtils = tagUiUtils;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public void setSelectedTags(List<String> selectedTags) {
		this.selectedTags = selectedTags;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(R.layout.edit_tags_list_item, parent, false);
			// Attached once, at inflation; recycled rows keep the same listener.
			view.setOnClickListener(onRowClickListener);
		}

		String tag = getItem(position);
		boolean selected = selectedTags.contains(tag);

		// Set on every bind, because a recycled row still carries its previous position's tag.
		view.setTag(tag);
		view.setSelected(selected);
		ImageView icon = view.findViewById(R.id.tagIcon);
		icon.setImageResource(selected ? tagUiUtils.getSelectedIcon(tag) : tagUiUtils.getSmallIcon(tag));
		TextView name = view.findViewById(R.id.tagName);
		name.setText(tag);

		return view;
	}
}
