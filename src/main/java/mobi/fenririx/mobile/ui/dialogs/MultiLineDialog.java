/*
 * setLines and setOnLineClickListener only store state. onCreate builds a ListView of fixed width
 * over lines with the inner adapter. Each row is inflated from multiline_dialog_list_item and
 * shows the line's text and optional icon. The id that ListView passes on a click is the line's
 * own id from getItemId, not its position.
 */
package mobi.fenririx.mobile.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mobi.fenririx.common.Ui;
import mobi.fenririx.mobile.common.R;

/**
 * A list of choices. Tapping a line reports its id to the listener and closes the dialog.
 */
public class MultiLineDialog extends Dialog {

	public interface OnLineClickListener {
		void onLineClick(MultiLineDialog dialog, long line);
	}

	public static class Line {
		/**
		 * This id, not the row position, is what the listener receives.
		 */
		public final long id;
		/**
		 * A string resource id, set on the row with setText.
		 */
		public final int textId;
		/** 0 for a line without an icon */
		public final int iconId;

		public Line(long id, int textId, int iconId) {
			this.id = id;
			this.textId = textId;
			this.iconId = iconId;
		}
	}

	/**
	 * Starts empty, so a dialog shown without setLines has no rows.
	 */
	private List<Line> lines = new ArrayList<Line>();
	private OnLineClickListener onLineClickListener;

	public MultiLineDialog(Activity activity) {
		super(activity, R.style.DialogTheme);
	}

	public void setLines(List<Line> lines) {
		// The given list itself is kept and read whenever rows are drawn.
		this.lines = lines;
	}

	public void setOnLineClickListener(OnLineClickListener listener) {
		onLineClickListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView list = new ListView(getContext());
		// A cache color hint of 0 is transparent, so no solid color is painted under the rows over
		// the drawable background.
		list.setCacheColorHint(0);
		list.setDivider(getContext().getResources().getDrawable(R.drawable.separator_gray));
		list.setBackgroundResource(R.drawable.background_dialogue_2);

		// The width is 278 converted by Ui.toPixels; the height wraps the rows.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(Ui.toPixels(getContext(), 278), FrameLayout.LayoutParams.WRAP_CONTENT);
		setContentView(list, layoutParams);

		list.setAdapter(adapter);
		list.setOnItemClickListener(onItemClickListener);
	}

	private final BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return lines.size();
		}

		@Override
		public Line getItem(int position) {
			return lines.get(position);
		}

		@Override
		public long getItemId(int position) {
			// ListView passes this value as the id argument of onItemClick.
			return lines.get(position).id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// A recycled row already has the layout, so only its text and icon are reset below.
			if (view == null) {
				view = LayoutInflater.from(getContext()).inflate(R.layout.multiline_dialog_list_item, parent, false);
			}
			Line line = getItem(position);
			((TextView) view.findViewById(R.id.text)).setText(line.textId);
			ImageView icon = (ImageView) view.findViewById(R.id.icon);
			// Visibility is set in both branches, because a recycled row may come from a line of
			// the other kind.
			if (line.iconId != 0) {
				icon.setImageResource(line.iconId);
				icon.setVisibility(View.VISIBLE);
			} else {
				icon.setVisibility(View.GONE);
			}
			return view;
		}
	};

	private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (onLineClickListener != null) {
				onLineClickListener.onLineClick(MultiLineDialog.this, id);
			}
			// The dialog closes even when no listener is set.
			dismiss();
		}
	};
}
