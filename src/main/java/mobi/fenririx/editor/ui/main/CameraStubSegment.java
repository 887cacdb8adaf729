/*
 * Supplies a placeholder page for the pager. Its view is a plain, empty View that fills its
 * parent, so that slot shows nothing.
 */
package mobi.fenririx.editor.ui.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mobi.fenririx.common.segment.UiSegment;

final class CameraStubSegment extends UiSegment {

	@Override
	protected View onCreateView(Context context, LayoutInflater layoutInflater) {
		// A bare View has no content of its own, so only the parent's background shows through.
		View v = new View(context);
    	v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    	return v;
	}

}
