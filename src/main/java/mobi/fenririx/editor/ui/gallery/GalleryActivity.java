/*
 * Gives the shared gallery activity this app's tab content: the parent calls createGallerySegment
 * and receives a new GallerySegment.
 */
package mobi.fenririx.editor.ui.gallery;

import mobi.fenririx.mobile.ui.gallery.GalleryActivityAbstract;
import mobi.fenririx.mobile.ui.gallery.GalleryTabsSegmentAbstract;

public final class GalleryActivity extends GalleryActivityAbstract {

	@Override
	protected GalleryTabsSegmentAbstract createGallerySegment() {
		return new GallerySegment();
	}
}
