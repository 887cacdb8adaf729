/*
 * Adds up the corrupt-file counts of every filter, heart and frame from Decorations in doTask. The
 * result counts files, not decorations: a frame missing both its top and bottom image adds 2.
 * Effects and group icons are not checked.
 */
package mobi.fenririx.mobile.decorations;

import android.content.Context;

import mobi.fenririx.common.async.CallbackAsyncTask;

/**
 * Counts the downloaded files of the filters, hearts and frames that are missing or damaged.
 */
public class CorruptionCheckTask extends CallbackAsyncTask<Integer> {
	private final Context context;
	private final Decorations decorations;

	public CorruptionCheckTask(Context context, Decorations decorations) {
		this.context = context;
		this.decorations = decorations;
	}

	@Override
	protected Integer doTask() throws Exception {
		int count = 0;
		for (Filter filter : decorations.getFilters().values()) {
			count += filter.countCorruptFiles(context);
		}
		for (Heart heart : decorations.getHearts().values()) {
			count += heart.countCorruptFiles(context);
		}
		for (Frame frame : decorations.getFrames().values()) {
			count += frame.countCorruptFiles(context);
		}
		return count;
	}
}
