/*
 * Supplies two tutorial pages to an adapter view, each inflated from tutorial_page with the lesson
 * picture in its image view and the text drawable in its text view. PICTURES and TEXTS are read at
 * the same position, so they must be the same length; getCount follows PICTURES alone.
 */
package mobi.fenririx.editor.ui.main.tutorial;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import mobi.fenririx.editor.R;

/**
 * The tutorial's two pages: a lesson picture with its text below.
 */
final class Adapter extends BaseAdapter {

	private static final int[] PICTURES = { R.drawable.tutorial_lesson_1, R.drawable.tutorial_lesson_2 };
	private static final int[] TEXTS = { R.drawable.tutorial_text_screen_1_down, R.drawable.tutorial_text_screen_2_down };

	private final LayoutInflater layoutInflater;

	public Adapter(Context context) {
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return PICTURES.length;
	}

	@Override
	public Object getItem(int position) {
		// The item is the drawable id of the page's picture, boxed.
		return PICTURES[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled view is reused; both image views are set every time, so nothing from a
		// previous page stays visible.
		if (view == null) {
			view = layoutInflater.inflate(R.layout.tutorial_page, parent, false);
		}
		((ImageView) view.findViewById(R.id.image)).setImageResource(PICTURES[position]);
		((ImageView) view.findViewById(R.id.text)).setImageResource(TEXTS[position]);
		return view;
	}
}
