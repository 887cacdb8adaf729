/*
 * Adapts a list of ResolveInfo entries to ListView rows. Recycled row views are reused, and each
 * row is filled with the entry's icon and label, both loaded through the package manager.
 */
package mobi.fenririx.mobile.ui.dialogs;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mobi.fenririx.mobile.common.R;

/**
 * One row per activity that takes the send intent: its icon and label. getItem gives the
 * ResolveInfo, which the chooser dialog reads on a tap.
 */
public class SendImageIntentChooserListAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * Held by reference, not copied. The adapter never calls notifyDataSetChanged, so later
	 * changes to this list are not announced to the list view.
	 */
	private final List<ResolveInfo> resolveInfos;

	public SendImageIntentChooserListAdapter(Context context, List<ResolveInfo> resolveInfos) {
		this.context = context;
		this.resolveInfos = resolveInfos;
	}

	@Override
	public int getCount() {
		return resolveInfos.size();
	}

	@Override
	public ResolveInfo getItem(int position) {
		return resolveInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id stays tied to an entry only while the list
		// keeps its order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.app_list_item, parent, false);
		}
		// Icon and label are loaded again on every bind, recycled views included, because a reused
		// row still shows the previous entry's content.
		PackageManager packageManager = context.getPackageManager();
		ResolveInfo resolveInfo = getItem(position);
		((ImageView) view.findViewById(R.id.icon)).setImageDrawable(resolveInfo.loadIcon(packageManager));
		((TextView) view.findViewById(R.id.text)).setText(resolveInfo.loadLabel(packageManager));
		return view;
	}
}
